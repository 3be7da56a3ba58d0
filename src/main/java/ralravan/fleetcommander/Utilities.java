/*
 * Collects shared constants, enums and static helpers. These cover menu command codes, action,
 * formation, order, menu and draw-order enums, geodesic math on LatLng points, ship hit testing,
 * simple dialogs and a one-shot device location lookup. Angles are in degrees and distances in
 * kilometres, and calculateIntercept chains the distance and destination helpers to aim at a
 * moving ship. Most enums map an int back to a constant through a table indexed by declaration
 * order. _getLocation writes the shared lat and lon fields, which hold -1 when no location was
 * obtained.
 */
package ralravan.fleetcommander;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import ralravan.fleetcommander.data.Ship;
import ralravan.fleetcommander.utils.QuestionDialog;
import ralravan.fleetcommander.utils.SphericalUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class Utilities {
	
	public static final int DEFAULT_BUFFER_SIZE = 4096;
	public static final Market market = Market.GOOGLE;
	/**
	 * -1 is both the starting value and what _getLocation stores when it gets no location.
	 */
	public static double lat = -1;
	public static double lon = -1;
	public final static String PREFS_NAME = "WCSPrefFile";
	
	/**
	 * Integer command codes 0 to 8, each value distinct.
	 */
	public final static int cmd_MAINMENU = 0;
	public final static int cmd_LOADSCENARIO = 1;
	public final static int cmd_EDITSCENARIO = 2;
	public final static int cmd_CREATESCENARIO = 3;
	public final static int cmd_LOADMAPVIEW = 4;
	public final static int cmd_PICKSHIP = 5;
	public final static int cmd_SAVEASSCENARIO = 6;
	public final static int cmd_DELETESCENARIO = 7;
	public final static int cmd_RATEIT = 8;
	
	public enum ACTION {
		None(0), CreateNew(1), PickShip(2), PlaceShip(3), WayPoints_Add(4), WayPoints_Insert(5), Target(6),
		Wheel(7), Reposition(8), Measure1(9), Measure2(10), AddExclusionPoints(11),
		Play(12);
		
		private final int id;
		ACTION(int id) { this.id = id; }
		public int getId() { 
			return id;
		}
		
		/**
		 * Sized from the constant count, so adding a constant grows the lookup table with it.
		 */
		private static final int amount = EnumSet.allOf(ACTION.class).size();
		private static ACTION[] val = new ACTION[amount];
		static {
			for( ACTION q : EnumSet.allOf(ACTION.class) ) {
			    val[ q.ordinal() ] = q;
			}
		}
		/**
		 * Each id equals its declaration position, so indexing by ordinal returns the constant
		 * whose id is i. An i outside 0 to 12 throws ArrayIndexOutOfBoundsException.
		 */
		public static ACTION fromInt( int i ) {
		    return val[i];
		}
	}
	
	public enum Formation {
		
		COLUMN(0), LINE(1), DBL_LINE(2), CIRCLE(3), DEPTH(4), PHALANX(5);
		
		private final int id;
		Formation(int id){ this.id = id; }
		public int getId() { return id; }
		private static final int amount = EnumSet.allOf(Formation.class).size();
		private static Formation[] val = new Formation[amount];
		static { for( Formation q : EnumSet.allOf(Formation. class) ) {
		    val[ q.ordinal() ] = q;
		}}
		public static Formation fromInt( int i ){
		    return val[i];
		}
		/**
		 * Names match the constants by position, so getName(3) gives "Circle". A constant added
		 * without a name here makes its index throw.
		 */
		public static String getName(int index)
		{
			String[] form_names = {"Column","Line","Dbl Line","Circle","Depth","Phalanx"};
			return form_names[index];
		}
	}
	
	public enum StrategicStatus {
		
		StrongOffensive, Offensive, Neutral, Defensive, StrongDefensive
		
	}
	
	public enum Orders {
		
		MOVE(0), ATTACK(1), DEFEND(2), RETREAT(3), SKIRMISH(4), SCOUT(5), RANGED_ATTACK(6), RESERVE(7);
		
		private final int id;
		Orders(int id){ this.id = id; }
		public int getId() { return id; }
		private static final int amount = EnumSet.allOf(Orders.class).size();
		private static Orders[] val = new Orders[amount];
		static { for( Orders q : EnumSet.allOf(Orders. class) ) {
		    val[ q.ordinal() ] = q;
		}}
		public static Orders fromInt( int i ){
		    return val[i];
		}
		/**
		 * Matched by position to the constants, so getName(6) gives "Ranged Attack"; valid indexes
		 * are 0 to 7.
		 */
		public static String getName(int index)
		{
			String[] order_names = {"Move","Attack","Defend","Retreat","Skirmish","Scout","Ranged Attack", "Reserve"};
			return order_names[index];
		}
	}
	
    public enum MENU {
    	NONE(0), SCENARIO_MENU(1), SHIP_MENU(2), WAYPOINT_MENU(3), ORDERS_MENU(4);
    	
		private final int id;
		MENU(int id){ this.id = id;}
		public int getId() { return id; }
		private static final int amount = EnumSet.allOf(MENU.class).size();
		private static MENU[] val = new MENU[amount];  // Must come after the constants, otherwise they'll all be null
		static { 
			for( MENU q : EnumSet.allOf(MENU. class) ) {
			    val[ q.ordinal() ] = q;
			}
			
		}
		/**
		 * Ids equal declaration positions here, so lookup by id works for 0 to 4.
		 */
		public static MENU fromInt( int i ){
		    return val[i];
		}
    }
    
    public enum Market {
        GOOGLE, AMAZON
    }
    

    public enum SHOW_ORDER {
        WAKE(0), HIGHLIGHT(1), WAYPOINTLINE(2),
    	SPLASH(5), POINT(9), 
    	SHIP(10), GUN_TURRET(20), FIRE(300), SHIPSMOKE(310), SMOKE(320), HIT(400), GUNSMOKE(499), SHIPWHEEL(500);
    	
		private final int id;
		SHOW_ORDER(int id){ this.id = id;}
		public int getId() { return id; }
		private static final int amount = EnumSet.allOf(SHOW_ORDER.class).size();
		private static SHOW_ORDER[] val = new SHOW_ORDER[amount];  // Must come after the constants, otherwise they'll all be null
		static { 
			for( SHOW_ORDER q : EnumSet.allOf(SHOW_ORDER. class) ) {
			    val[ q.ordinal() ] = q;
			}
			
		}
		/**
		 * Indexes by declaration position, not by id, because the ids are sparse. fromInt(5)
		 * returns SHIP (id 10), while SPLASH, whose id is 5, sits at position 3.
		 */
		public static SHOW_ORDER fromInt( int i ){
		    return val[i];
		}
        
    }
	
	/**
	 * Flat-plane angle on raw degrees, with longitude as x and latitude as y. Negating atan2 makes
	 * angles grow clockwise, and negatives are wrapped, giving a result in [0, 360). Due east
	 * gives 0, and due north gives -90, which wraps to 270.
	 */
	public static double GetAngle(LatLng start_point, LatLng end_point )
	{
		//First get the distance delta as a slope. 
		final double dY = end_point.latitude-start_point.latitude; 
		final double dX = end_point.longitude-start_point.longitude;
		//Get the angle relative to a line that is parrallel with the 'X' axis.
		double angle = Math.toDegrees(Math.atan2(dY, dX)) * -1;
		//Normalise the angle from 0 to 360 so we can determine the quadrant.
 		if ( angle < 0 )
			angle = 360 + angle;
		return angle;		
	}
	
	/**
	 * Rotates GetAngle so 0 points north: east gives 90, south 180 and west 270. Due north gives
	 * 270 + 90 = 360, which stays 360 because only values above 360 wrap, so the result lies in
	 * (0, 360].
	 */
	public static double GetBearing(LatLng start_point, LatLng end_point )
	{
		double angle = GetAngle(start_point, end_point);
		//Rotate the result 90 because we really want 0 NOT to point horizontally, but vertically.
		angle += 90;
		//Wrap values above 360
		if (angle > 360) angle -= 360;
		return angle;	
	}

	/**
	 * Haversine great-circle distance in kilometres on a sphere; identical points give 0.
	 */
	public static double GetDistance(LatLng start, LatLng end)
	{
		double R = 6371; // km
		double dLat = (end.latitude-start.latitude)*Math.PI/180;
		double dLon = (end.longitude-start.longitude)*Math.PI/180;
		double lat1 = start.latitude*Math.PI/180;
		double lat2 = end.latitude*Math.PI/180;

		double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
		        Math.cos(lat1) * Math.cos(lat2) * 
		        Math.sin(dLon/2) * Math.sin(dLon/2); 
		double c = 2 * Math.asin(Math.sqrt(a)); 
		return R * c;
	}
	

	/**
	 * Destination on a sphere of the same 6371 km radius as GetDistance, from a bearing in degrees
	 * clockwise from north and a distance in km. From 0,0 with bearing 90 and 111.19 km it gives
	 * about 0,1. The longitude is not wrapped into -180 to 180.
	 */
	public static LatLng calculateNewPostionFromBearingDistance(LatLng pointA, double bearing, double distance) {

		double R = 6371; // km
		double d = distance;

		double lat1 = Math.toRadians(pointA.latitude), //Current lat point converted to radians
		lon1 = Math.toRadians(pointA.longitude); //Current long point converted to radians
		double lat = Math.asin( Math.sin(lat1)*Math.cos(d/R) + 
		Math.cos(lat1)*Math.sin(d/R)*Math.cos(Math.toRadians(bearing)) );  
		double lon = lon1 + Math.atan2(Math.sin(Math.toRadians(bearing))*Math.sin(d/R)*Math.cos(lat1), 
		Math.cos(d/R)-Math.sin(lat1)*Math.sin(lat));

		lat = Math.toDegrees(lat); // back to degrees
		lon = Math.toDegrees(lon); // back to degrees
		
		return new LatLng(lat, lon);
	}
	
    /**
     * Estimates the heading to fire at ship.gunneryTarget so that a shot at shipSpeed knots meets
     * it. First it times the flight over the current distance to target. Then it moves the gunnery
     * target along its bearing for that time, re-times the flight to the moved point, and moves it
     * again by the extra time only. Example: 10 km at 20 knots (10.288 m/s) takes about 972 s, in
     * which a 30-knot target covers about 15 km. The first distance uses the target argument,
     * while all motion uses ship.gunneryTarget.
     */
    public static double calculateIntercept(Ship ship, double shipSpeed, Ship target)
    {
    	double distance = GetDistance(ship.getPos(), target.getPos()) * 1000;  //get in meters
    	double speed  = shipSpeed * 0.5144;  //convert to m/s
    	// A zero shipSpeed makes distance/speed infinite, and the long cast turns that into
    	// Long.MAX_VALUE.
    	long timetoTarget = (long)((distance/speed) * 1000);  //convert to ms

    	double hours = timetoTarget/ (1000.0 *60 * 60);
    	// 1.852 turns knots into km/h, so distance_moved is in km, the unit
    	// calculateNewPostionFromBearingDistance expects.
    	double distance_moved = ship.gunneryTarget.getSpeed() * 1.852 * hours;  //speed is in knots, convert it to kmh and get distance
    	
    	LatLng newPos = calculateNewPostionFromBearingDistance(ship.gunneryTarget.getPos(), ship.gunneryTarget.getBearing(), distance_moved);
    	
    	// Scaled by 1000 like the first distance, so both flight times are computed the same way.
    	double newdistance = SphericalUtil.computeDistanceBetween(ship.getPos(), newPos) * 1000;
    	
    	long newtimetoTarget = (long)((newdistance/speed) * 1000);  //convert to ms
    	// Only the time beyond the first estimate is used, so the second move adds to the first. A
    	// shorter new distance gives a negative time and moves the target back along its bearing.
    	long ms_difference = newtimetoTarget - timetoTarget;
    	hours = ms_difference/ (1000.0 *60 * 60);
    	distance_moved = ship.gunneryTarget.getSpeed() * 1.852 * hours;
    	newPos = calculateNewPostionFromBearingDistance(newPos, ship.gunneryTarget.getBearing(), distance_moved);
    	
    	return SphericalUtil.computeHeading(ship.getPos(), newPos);
    }
	
    /**
     * True only when point lies inside the quadrilateral formed by the ship's four corner
     * positions.
     */
    public static boolean collisionWithShip(LatLng point, Ship ship)
	{
		
		boolean retVal = false;
		if (GetDistance(point, ship.getPos()) <= 0.5)  //don't do the hard stuff if it less than 500 meters away
		{
			List<Double> lat = new ArrayList<Double>();
			List<Double> lon = new ArrayList<Double>();
			
			// Corners go in order around the hull (bow port, bow starboard, aft starboard, aft
			// port) so that consecutive entries form the edges. Swapping two would make the edges
			// cross and change the inside test.
			LatLng ll_bowPort = ship.GetPositionOnShip(ralravan.fleetcommander.data.Ship.SECTION.BOW_PORT);
			lat.add(ll_bowPort.latitude);
			lon.add(ll_bowPort.longitude);
			LatLng ll_bowStarboard = ship.GetPositionOnShip(ralravan.fleetcommander.data.Ship.SECTION.BOW_STARBOARD);
			lat.add(ll_bowStarboard.latitude);
			lon.add(ll_bowStarboard.longitude);
			LatLng ll_aftStarboard = ship.GetPositionOnShip(ralravan.fleetcommander.data.Ship.SECTION.AFT_STARBOARD);
			lat.add(ll_aftStarboard.latitude);
			lon.add(ll_aftStarboard.longitude);
			LatLng ll_aftPort = ship.GetPositionOnShip(ralravan.fleetcommander.data.Ship.SECTION.AFT_PORT);
			lat.add(ll_aftPort.latitude);
			lon.add(ll_aftPort.longitude);
			
			retVal = PointInBounds(point, lat, lon);
 		}
		return retVal;
 	}

	/**
	 * Even-odd ray cast over exactly four vertices, with latitude as y and longitude as x. Each
	 * edge (j, i) that straddles point.latitude and crosses east of the point flips the result, so
	 * an odd crossing count means inside. j starts at 3, which makes the first edge the closing
	 * one from the last vertex to the first. Both lists need at least four entries, and any extra
	 * ones are ignored.
	 */
	public static boolean PointInBounds(LatLng point, List<Double> lat, List<Double> lon)
	{
		
		boolean retVal = false;
		for (int i = 0, j = 4 - 1; i < 4; j = i++) {
	        // The straddle test is evaluated first, so the division runs only when the two
	        // latitudes differ.
	        if ((lat.get(i) > point.latitude) != (lat.get(j) > point.latitude) && (point.longitude < (lon.get(j) - lon.get(i)) * (point.latitude - lat.get(i)) / (lat.get(j) - lat.get(i)) + lon.get(i)) ){
	            if (retVal)
	            	retVal = false;
	            else
	            	retVal = true;
	            	
	        }
	    }
		return retVal;
	}

	/**
	 * Starts from 40075004 m across a 256-pixel tile, about 156543 m per pixel. The loop includes
	 * zoomLevel, so it halves zoomLevel + 1 times: zoom 0 gives about 78271 m and zoom 10 about
	 * 76.4 m. A negative zoomLevel skips the loop.
	 */
	public static double getMetersPerPixel(int zoomLevel)
	{
		double equatorLength = 40075004; // in meters
		double widthInPixels = 256;
		double metersPerPixel = equatorLength / widthInPixels;
		for (int i = 0; i <= zoomLevel; i++)
		{
			metersPerPixel /= 2;
		}
		return metersPerPixel;	
	}
	
	/**
	 * Shows message under a fixed title; turnOffPositive is called before the listener is set, and
	 * the listener only dismisses the dialog.
	 */
	public static void Alert(final MainActivity act, String message)
	{
		// Final so the anonymous listener can capture it and dismiss this same dialog.
		final QuestionDialog d;
		d = new QuestionDialog(act,"Fleet Commander Alert",message,"OK","Close", false);
		d.turnOffPositive();
		View.OnClickListener listen2 = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		
		};
		d.setListener(listen2);
		d.show();
	}

	/**
	 * Same dialog as Alert, but with a title supplied by the caller.
	 */
	public static void Victory(final MainActivity act, String title, String message)
	{
		final QuestionDialog d;
		d = new QuestionDialog(act,title,message,"OK","Close",false);
		d.turnOffPositive();
		View.OnClickListener listen2 = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		
		};
		d.setListener(listen2);
		d.show();
	}


	/**
	 * Briefly registers a listener that ignores every callback, reads the last known fix of the
	 * best provider, then unregisters. The false flag lets a disabled provider be picked. A fix is
	 * stored in lat and lon. With none, getLastKnownLocation returns null, and the caught
	 * NullPointerException resets both to -1.
	 */
	public static void _getLocation(Context c)
	{
		// Get the location manager
		LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		// Define the criteria how to select the locatioin provider -> use
		// default
		Criteria criteria = new Criteria();
		String bestProvider = locationManager.getBestProvider(criteria, false);
		// This result is discarded; only the read after requesting updates is used.
		locationManager.getLastKnownLocation(bestProvider);

		LocationListener loc_listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location l) {}
			@Override
			public void onProviderEnabled(String p) {}
			@Override
			public void onProviderDisabled(String p) {}
			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {}
		};

		// A minimum time and distance of 0 ask for updates as often as possible, though the
		// listener is removed right after the next read.
		locationManager.requestLocationUpdates(bestProvider, 0, 0, loc_listener);
		Location location  = locationManager.getLastKnownLocation(bestProvider);
		locationManager.removeUpdates(loc_listener);
		try
		{
			lat = location.getLatitude();
			lon = location.getLongitude();
		}
			catch (NullPointerException e)
		{
			lat = -1;
			lon = -1;
		}
	}

}
