/*
 * Models one gun turret on a ship: each tick it turns toward an aim bearing, checks whether a
 * target is lined up and in range, and fires salvos that create one Shell per gun. The host
 * advances the turret's clock with UpdateTime, rotates and shows or hides its map overlay with
 * UpdateTurret, gates firing with isReadyToFire, then calls Fire. Fire sets target_bearing, which
 * UpdateTurret steers toward and isInRange compares with the overlay's bearing. The overlay and
 * ship must be set before any of these run, since each reads them.
 */
package ralravan.fleetcommander.data;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;

import ralravan.fleetcommander.R;
import ralravan.fleetcommander.Utilities;
import ralravan.fleetcommander.utils.SphericalUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.EnumSet;
import java.util.UUID;

public class GunTurret implements Serializable {

	/**
	 * fromInt indexes by ordinal, and each id equals its ordinal, so fromInt(getId()) gives back
	 * the same constant; an index outside 0–3 throws ArrayIndexOutOfBoundsException.
	 */
	public enum FACING {
		BOW(0),
		STERN(1),
		STARBOARD(2),
		PORT(3);
		
		private final int id;
		private static final int amount = EnumSet.allOf(FACING.class).size();
		private static FACING[] val = new FACING[FACING.amount];
		 
		static {
			for ( FACING f:EnumSet.allOf(FACING.class)) {
				FACING.val[f.ordinal()] = f;
			}
		 };
		
		FACING (int id) {
			this.id = id;
		}
		
		public int getId() {
			return this.id;
		}
		
		public static FACING fromInt(int i) {
			return val[i];
		}
	}
	
	protected String id;
	protected String name;
	
	protected int nbrGuns;
	protected Shell.SIZE shellSize;
	/**
	 * Current traverse in degrees relative to the ship's heading, kept within 0–360 by
	 * UpdateTurret.
	 */
	protected double bearing;
	/**
	 * Compass heading from the turret to the target's predicted position, written by Fire and
	 * steered toward by UpdateTurret.
	 */
	protected double target_bearing;
	protected int meters_forward;
	/**
	 * Value of totalElapsedTime at the last salvo; isReadyToFire measures the reload delay from
	 * it.
	 */
	protected double lastFired;
	protected int roundsAvailable;
	protected int reloadTime;
	public int status;
	private int minZoom;

	public int imageId;
	public int imageFireId;
	public int destroyedimageId;
	public int original_bearing;
	/**
	 * Traverse arc relative to the ship; when minBearing is greater than maxBearing the arc wraps
	 * through 0.
	 */
	private int minBearing;
	private int maxBearing;
	private int maxRange;
	
	protected Ship	ship;
	protected long totalElapsedTime = 0;
	
	/**
	 * Transient, so after deserialization these come back as null and 0 and the next salvo starts
	 * a fresh count.
	 */
	private  transient Ship prevGunTarget = null;
	private  transient int shotsOnTarget = 0;
	
	protected transient GroundOverlay	overlay;
	
	/**
	 * This running clock is the only time base for lastFired and the reload check.
	 */
	public void UpdateTime(long elapsedTime) {
		totalElapsedTime += elapsedTime;
	}
	/**
	 * Returns 0 when there is no gunnery target; otherwise the distance is scaled by 1000, and
	 * Fire divides that scaled value by 820 to get flight time.
	 */
	public double RangeToTarget() {
		double dist = 0;
		if ( ship.gunneryTarget != null) {
			LatLng pos = this.overlay.getPosition();
			dist = SphericalUtil.computeDistanceBetween(pos, ship.gunneryTarget.getPos());
		}
		
		return dist * 1000;
	}
	public void Fire() {
		LatLng originalPos = this.overlay.getPosition();
		int accuracy = ship.baseAccuracy;
		double spd = ship.gunneryTarget.speed;
		char DEG = '\u00B0';
        DecimalFormat ifmt = new DecimalFormat("0");

		long flight_time_ms = (long) (((this.RangeToTarget() /820) * (1000))); 
		double flight_time_hr = flight_time_ms / (60.0 * 60.0 * 1000.0);
		// With target speed 20 and 0.00556 hours this is 1.852 × 20 × 0.00556 ≈ 0.206, and the
		// 0.75 factor below cuts it to ≈ 0.154.
		double distance_traveled = 1.852 * ship.gunneryTarget.getSpeed() * flight_time_hr;

		distance_traveled *= .75;
		
		// lead the target: aim at where it will be when the shells arrive
		LatLng t_calcPos = Utilities.calculateNewPostionFromBearingDistance(	
								ship.gunneryTarget.getPos(), ship.gunneryTarget.getBearing(), distance_traveled);
		
		// Range to the led aim point, scaled by 1000 like RangeToTarget; it selects the accuracy
		// bands and is handed to each Shell.
		double calcRange = SphericalUtil.computeDistanceBetween(originalPos, t_calcPos) * 1000;

		target_bearing = SphericalUtil.computeHeading(originalPos, t_calcPos);

		// The bands add up: each threshold the range is under subtracts again, so 12,000 subtracts
		// 60 (six bands) and anything under 5,000 subtracts 90.
		if ( calcRange < 40000) {
			accuracy -= 10;
		}
		if ( calcRange < 35000) {
			accuracy -= 10;
		}
		if ( calcRange < 30000) {
			accuracy -= 10;
		}
		if ( calcRange < 25000) {
			accuracy -= 10;
		}
		if ( calcRange < 20000) {
			accuracy -= 10;
		}
		if ( calcRange < 15000) {
			accuracy -= 10;
		}
		if ( calcRange < 10000) {
			accuracy -= 15;
		}
		if ( calcRange < 5000) {
			accuracy -= 15;
		}
		// Compound assignment narrows back to int, so a target at speed 21 adds 31.5 and the
		// fraction is dropped.
		accuracy += 1.5 * spd;
	
		// The counter restarts when the target changes; it rises by nbrGuns per salvo, so each
		// further salvo at the same target lowers accuracy by the number of shells already fired,
		// down to the floor of 10.
		if ( ship.gunneryTarget.equals(prevGunTarget) == false) {
			shotsOnTarget = 0;
		}
		accuracy -= shotsOnTarget;
		
		if ( accuracy < 10) {
			accuracy = 10;
		}
		ship.makeLogEntry(this.name + " Turret: Firing salvo at " + ship.gunneryTarget.getName() 
					  + " bearing " + ifmt.format(target_bearing) + DEG + " range " + ifmt.format(calcRange) + "m");
		// Each gun gets its own Shell, registered on the target's shellsTargetedOn list.
		for (int ix=0; ix < this.nbrGuns; ix++) {
			Shell shell = new Shell(this.shellSize, originalPos, ship, this.id, 
					ship.gunneryTarget, target_bearing, calcRange, flight_time_ms, accuracy);
			
			ship.gunneryTarget.shellsTargetedOn.add(shell);

			shotsOnTarget += 1;
		}
		prevGunTarget = ship.gunneryTarget;
		lastFired = totalElapsedTime;
		roundsAvailable -= nbrGuns;
		
		// Logged once fewer rounds remain than a full salvo, the same limit isReadyToFire uses to
		// refuse firing.
		if ( roundsAvailable < nbrGuns) {
			ship.makeLogEntry(this.name + " Turret: Reports Empty Magazine");
		}

		// Swaps the overlay to the firing picture; nothing in this class switches it back.
		this.overlay.setImage(BitmapDescriptorFactory.fromResource(this.imageFireId));
		return;
	}
	
	/**
	 * Scales maxRange by the engagement-distance order (100%, 80%, 60%, 40%), truncating to long,
	 * so maxRange 38 at MEDIUM gives (long) 22.8 = 22; any other value keeps the full maxRange.
	 */
	private long OrdersRange() {
		long retVal = this.maxRange;
		
		switch (ship.getShipOrders().getEngageDistance()) {
		case EXTREME:
			retVal = this.maxRange;
			break;
		case LONG:
			retVal = (long) (this.maxRange * .8);
			break;
		case MEDIUM:
			retVal = (long) (this.maxRange * .6);
			break;
		case SHORT:
			retVal = (long) (this.maxRange * .4);
			break;
		default:
			break;
		}
		
		
		return retVal;
	}
	public boolean isInRange(Ship target) {
		boolean retVal = false;
		
		if ( target == null) {
			return retVal;
		}
		// Range is checked only once the overlay is within 2 degrees of the aim bearing, either way
		// round the compass, and never for a sinking target.
		double off = Math.abs(this.overlay.getBearing() - this.target_bearing) % 360;
		if ( Math.min(off, 360 - off) < 2.0 && !target.isSinking()) {
			double rng = Utilities.GetDistance(this.overlay.getBounds().getCenter(), target.getPos());
			if ( rng <= this.maxRange && rng <= this.OrdersRange()) {
				retVal = true;
			}
		}
		return retVal;
	}
	
	public boolean isReadyToFire(Ship target) {
		boolean retVal = false;
		
		// A salvo needs a round for each gun.
		if ( isInRange(target) && this.roundsAvailable >= this.nbrGuns) {
			// reloadTime is multiplied by 1000 before comparing with the clock, so reloadTime 30
			// needs more than 30,000 clock units since lastFired; with lastFired starting at 0 the
			// first salvo also waits that long.
			if (this.totalElapsedTime - this.lastFired > this.reloadTime * 1000) {
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * Moves bearing at most one class-dependent step toward the ship-relative aim, falls back to
	 * original_bearing when the aim lies outside the arc, then sets the overlay's bearing and
	 * visibility.
	 */
	public void UpdateTurret(double shipBearing, int zoom) {
		
		boolean inArc = false;
		double real_bearing = shipBearing + this.bearing;
        if ( real_bearing > 360.0) {
        	real_bearing -= 360.0;
        }
		double inc = 3.0; //degrees per timer tick we can turn on
		
		// Classes not listed keep the 3-degree step.
		switch ( ship.getClassType()) {
		case BATTLECRUISER:
			inc = 3.0;
			break;
		case BATTLESHIP:
			inc = 3.0;
			break;
		case DESTROYER:
			inc = 10.0;
			break;
		case HEAVY_CRUISER:
			inc = 5.0;
			break;
		case LIGHT_CRUISER:
			inc = 6.5;
			break;
		default:
			break;
		}
		
		// Converts the compass aim to ship-relative and wraps it once, so aim 30° on heading 350°
		// gives −320 + 360 = 40°.
		double newBearing = this.target_bearing - shipBearing;

		if ( newBearing < 0) {
			newBearing += 360;
		}
		if ( newBearing > 360) {
			newBearing -= 360;
		}
		// For the stern arc 50–310 this is a plain range test (180 in, 20 out); for the bow arc
		// 230–130 it excludes only bearings strictly between 130 and 230, so 40 is in and 180 is
		// out.
		if ( this.minBearing < this.maxBearing) {
			if ( newBearing <= this.maxBearing && newBearing >= this.minBearing) {
				inArc = true; 
			}
		}
		else {
			if ( newBearing > this.maxBearing && newBearing < this.minBearing) {
				//no good
			}
			else {inArc = true; }
		}
		if ( inArc == false) {
			newBearing = this.original_bearing;
		}

		// Within one step it snaps; otherwise it steps the shorter way round, so bearing 350
		// aiming at 10 has a gap of 340 ≥ 180 and goes up by inc, then wraps past 360.
		if ( Math.abs(this.bearing - newBearing) <= inc ) {
			this.bearing = newBearing;
		}
		else {
			if (newBearing > this.bearing) {
				if ( newBearing - bearing < 180.0) {
					this.bearing += inc;
				}
				else {
					this.bearing -= inc;
				}
			}
			else {
				if ( this.bearing - newBearing < 180.0) {
					this.bearing -= inc;
				}
				else {
					this.bearing += inc;
				}
			}
			if ( this.bearing  < 0) {
				this.bearing += 360.0;
			}
			if (this.bearing > 360.0) {
				this.bearing -= 360;
			}
		}
		// The cast truncates the traverse to a whole degree before it is drawn.
		real_bearing = shipBearing + (int)this.bearing;
        if ( real_bearing > 360.0) {
        	real_bearing -= 360.0;
        }
		getOverlay().setBearing((float)real_bearing);
		// Shown only at zoom ≥ minZoom (14 from the full constructor) and while the ship is
		// visible to the friendly side.
		if ( zoom >= this.minZoom && ship.isVisibleToFriendly() == true) {
			this.getOverlay().setVisible(true);
		}
		else {
			this.getOverlay().setVisible(false);
		}
	}
	
	/**
	 * Leaves ship, overlay and ranges unset, so ship and overlay must be supplied before the
	 * turret is updated or fired.
	 */
	public GunTurret() {
		name = "Gun Turret";
		id = UUID.randomUUID().toString();
	}
	
	public GunTurret(Ship s, String name2, int meters_forward2, int nbrGuns2, Shell.SIZE shellSize2, int magSize, int bearing2, int reloadTime2) {
		id = UUID.randomUUID().toString();
		ship = s;
		nbrGuns = nbrGuns2;
		shellSize = shellSize2;
		roundsAvailable = magSize;
		bearing = bearing2;
		name = name2;
		original_bearing = bearing2;
		lastFired = 0.0;
		minZoom = 14; //default
		
		// traverse limits relative to the ship's heading
		if (bearing2 == 0) {
			minBearing = 230;
			maxBearing = 130;
		}
		if ( bearing2 == 180) {
			minBearing = 50;
			maxBearing = 310;
		}
		
		reloadTime = reloadTime2;
		meters_forward = meters_forward2;

		// Gun counts other than 1–4 leave all three image ids at 0.
		switch (nbrGuns) {
		case 1:
			this.imageId = R.drawable.turret_1;
			this.imageFireId = R.drawable.turret_1_fire;
			this.destroyedimageId = R.drawable.turret_1_destroyed;
			break;
		case 2:
			this.imageId = R.drawable.turret_2;
			this.imageFireId = R.drawable.turret_2_fire;
			this.destroyedimageId = R.drawable.turret_2_destroyed;
			break;
		case 3:
			this.imageId = R.drawable.turret_3;
			this.imageFireId = R.drawable.turret_3_fire;
			this.destroyedimageId = R.drawable.turret_3_destroyed;
			break;
		case 4:
			this.imageId = R.drawable.turret_4;
			this.imageFireId = R.drawable.turret_4_fire;
			this.destroyedimageId = R.drawable.turret_4_destroyed;
			break;
		}
		// Sizes not listed keep maxRange 0, so isInRange passes only at distance 0 or less.
		switch (shellSize2) {
		case INCH_11:
			maxRange = 28;
			break;
		case INCH_12:
			maxRange = 29;
			break;
		case INCH_13:
			maxRange = 30;
			break;
		case INCH_14:
			maxRange = 33;
			break;
		case INCH_15:
			maxRange = 34;
			break;
		case INCH_16:
			maxRange = 38;
			break;
		case INCH_18:
			maxRange = 42;
			break;
		case INCH_4:
			maxRange = 10;
			break;
		case INCH_5:
			maxRange = 15;
			break;
		case INCH_6:
			maxRange = 19;
			break;
		case INCH_7:
			maxRange = 25;
			break;
		case INCH_8:
			maxRange = 27;
			break;
		default:
			break;
		}
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getNbrGuns() {
		return nbrGuns;
	}
	public void setNbrGuns(int nbrGuns) {
		this.nbrGuns = nbrGuns;
	}
	public Shell.SIZE getShellSize() {
		return shellSize;
	}
	public void setShellSize(Shell.SIZE shellSize) {
		this.shellSize = shellSize;
	}
	public double getBearing() {
		return bearing;
	}
	public void setBearing(double bearing) {
		this.bearing = bearing;
	}

	public double getMetersForward() {
		return meters_forward;
	}
	public double getLastFired() {
		return lastFired;
	}

	public Ship getShip() {
		return ship;
	}

	public void setLastFired(double lastFired) {
		this.lastFired = lastFired;
	}

	public int getRoundsAvailable() {
		return roundsAvailable;
	}

	public void setRoundsAvailable(int roundsAvailable) {
		this.roundsAvailable = roundsAvailable;
	}

	public double getTarget_bearing() {
		return target_bearing;
	}

	public void setTarget_bearing(double target_bearing) {
		this.target_bearing = target_bearing;
	}
	public int getMeters_forward() {
		return meters_forward;
	}
	public void setMeters_forward(int meters_forward) {
		this.meters_forward = meters_forward;
	}
	public int getReloadTime() {
		return reloadTime;
	}
	public void setReloadTime(int reloadTime) {
		this.reloadTime = reloadTime;
	}
	/**
	 * The overlay is transient, so after deserialization this returns null until setOverlay is
	 * called again.
	 */
	public GroundOverlay getOverlay() {
		return overlay;
	}
	public void setOverlay(GroundOverlay overlay) {
		this.overlay = overlay;
	}
	public void setShip(Ship ship) {
		this.ship = ship;
	}
	public int getMaxRange() {
		return maxRange;
	}
	public void setMaxRange(int maxRange) {
		this.maxRange = maxRange;
	}

}
