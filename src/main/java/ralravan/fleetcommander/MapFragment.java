/*
 * Runs the battle simulation on a Google map. It turns the scenario's friendly and enemy ships
 * into map overlays and markers, then moves them on a repeating main-thread handler loop. Each
 * ship is steered by its orders, exclusion zones, targets and waypoints, and short-lived graphics
 * such as smoke, splashes, hits, wakes, torpedoes and waypoint points are animated alongside.
 * onCreateView inflates the layout and requests the map; onMapReady then wires the buttons,
 * recreates the ships and sets the camera, and the update runnable, posted by onResume or setPlay,
 * calls UpdateShips each tick until play is paused. Buttons, map taps and context menus change the
 * shared selectedShip and the activity's action mode, and the working flag keeps ticks and taps
 * out while a camera animation or tap is in progress.
 */
package ralravan.fleetcommander;

import android.app.Fragment;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import ralravan.fleetcommander.Utilities.ACTION;
import ralravan.fleetcommander.Utilities.MENU;
import ralravan.fleetcommander.Utilities.SHOW_ORDER;
import ralravan.fleetcommander.data.ExclusionZone;
import ralravan.fleetcommander.data.Graphic;
import ralravan.fleetcommander.data.Graphic.TYPE;
import ralravan.fleetcommander.data.GunTurret;
import ralravan.fleetcommander.data.LogEntry.ENTRY_TYPE;
import ralravan.fleetcommander.data.Orders;
import ralravan.fleetcommander.data.Orders.ENGAGE_DISTANCE;
import ralravan.fleetcommander.data.SerializableLatLng;
import ralravan.fleetcommander.data.Ship;
import ralravan.fleetcommander.data.Ship.SECTION;
import ralravan.fleetcommander.data.TorpedoMount;
import ralravan.fleetcommander.utils.EditNumberDialog;
import ralravan.fleetcommander.utils.EditTextDialog;
import ralravan.fleetcommander.utils.LogDisplay;
import ralravan.fleetcommander.utils.QuestionDialog;
import ralravan.fleetcommander.utils.ShipInfoDialog;
import ralravan.fleetcommander.utils.ShipOrdersDialog;
import ralravan.fleetcommander.utils.SpeedDialog;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own map-ready, camera, click and long-click listener, so every map callback lands on
 * this instance's shared state.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, OnCameraChangeListener, OnMapClickListener, OnMapLongClickListener, FleetCommanderFrag {

	public MainActivity act = null; // reference to MainActivity
	View currentView = null; // reference to the inflated view
	/**
	 * One player is reused for every sound effect, so starting a new effect stops the one playing;
	 * it is released in onDestroy.
	 */
	final MediaPlayer mp = new MediaPlayer();
	/**
	 * Base point of a two-tap distance measurement, set in Measure1 mode and read in Measure2.
	 */
	private LatLng measurePt = null;
	private MapView mapView;
	private ProgressBar wait;
	private Handler handler;
	/**
	 * Target tick length in milliseconds; the loop subtracts the time spent working from it when
	 * scheduling the next tick.
	 */
	private int delay = 1000;
	/**
	 * Wall-clock start of the previous tick; negative means none has run yet, so the first tick
	 * sees zero elapsed time. It is reset on play and resume so time spent paused is not
	 * simulated.
	 */
	private long lastRunTime = -1;
    /**
     * Holds every transient overlay (smoke, hits, splashes, wakes, torpedoes, waypoint points) so
     * UpdateShips can age, fade and remove each one per tick.
     */
    private List<Graphic> graphicList = new ArrayList<Graphic>();  
    /**
     * Lets the info window adapter find the ship behind a tapped marker; filled by CreateShip.
     */
    private HashMap<Marker, Ship> markerMap = new HashMap<Marker, Ship>();
    /**
     * A single white polyline reused for whichever ship is selected; its points are replaced on
     * every redraw.
     */
    private Polyline shipWayPoints = null;
    /**
     * A single steering-wheel overlay, created hidden with the first ship and shown at the
     * selected ship's bow in Wheel mode.
     */
    protected GroundOverlay shipWheel = null; 
	/**
	 * Decides which scenario list CreateShip adds a new ship to; LoadScenarioShips sets it before
	 * the enemy and friendly passes.
	 */
	private boolean isFriendly = true;
	/**
	 * Current camera zoom, kept in step by onCameraChange and by the zoom buttons, which clamp it
	 * to 0..18.
	 */
	public float zoom = 15;
	public GoogleMap map;
    /**
     * Multiplier on real elapsed time; the accelerate button cycles it 1, 2, 4, 8, 16 and back to
     * 1, and pausing resets it to 1.
     */
    private int timeCompression = 1;
    private long lastTime = -1;
    /**
     * Tick counter that decides when FollowSelected recenters the camera; see the update runnable.
     */
    private int followSelectedIndex = 0;
    /**
     * Index of the selected ship in the friendly list, used by the next-friendly button.
     */
    private int shipIndex = 0;
    /**
     * Index of the last selected enemy in the enemy list, used by the next-enemy button.
     */
    private int e_shipIndex = 0;
    /**
     * Waypoint chosen for the waypoint menu, or -1 for none; insert and remove do nothing while it
     * is negative.
     */
    private int wayPointIndex = -1;
    private Ship selectedShip = null;
    private boolean paused = false;
    /**
     * Busy flag, set before each camera animation and while a tap is handled; ticks skip the
     * simulation and onMapClick ignores taps while it is true.
     */
    private boolean working = false;
    /**
     * Ship the status pane last showed, so UpdateStatus(String) keeps the same ship on screen when
     * it only refreshes numbers.
     */
    private Ship statusShip = null;
    /**
     * Which context menu the next onCreateContextMenu builds.
     */
    private MENU menu = MENU.NONE;
    /**
     * Makes EvaluateGameOver announce the result only once.
     */
    private boolean gameOverShown = false;
    
	/**
	 * Main simulation tick. Elapsed time is real time since the last tick multiplied by
	 * timeCompression, so one real second at x8 simulates eight. The runnable reposts itself only
	 * while not paused, so pausing ends the loop and setPlay or onResume must post it again.
	 */
	public Runnable update = new Runnable() {
		@Override
		public void run() {

			if (!paused) {

				long start = System.currentTimeMillis();
				if (lastRunTime < 0)
					lastRunTime = start;

				long elapsedTime = (start - lastRunTime) * timeCompression;
				// While a camera animation is running the simulation is skipped for this tick, and
				// because lastRunTime still moves forward below, that interval is not simulated
				// later.
				if (!working) {
					working = true;
					try {
						UpdateShips(elapsedTime);
						Thread.yield();
						working = false;
                        // Follows the selected ship only when zoomed past its minZoom.
                        // FollowSelected fires once followSelectedIndex × timeCompression + zoom
                        // reaches 25: at zoom 15 and x2 that is every 5 ticks, at zoom 17 and x1
                        // every 8, so faster time and closer zoom recenter more often.
                        if(zoom > selectedShip.minZoom)  {
                        	++followSelectedIndex;
                        	if( followSelectedIndex * timeCompression + zoom >= 25.0f )
                        		FollowSelected();
                        }
                        if(!gameOverShown)
                        	EvaluateGameOver();
					} 
					catch (Exception e) {
						Alert("Main Loop", e.getMessage());
					}
				}
				lastRunTime = start;
				long end = System.currentTimeMillis();
				// Schedules the next tick so ticks start about delay ms apart: 300 ms of work
				// gives a 700 ms wait. The wait never drops below 500 ms, so 800 ms of work still
				// waits 500.
				long next = delay - (end - start);
				handler.postDelayed(update, Math.max(next, 500));
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("mapOverlayView_FRAG", "onCreate");
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
	// The map exists only from this callback on; everything below that adds overlays depends on
	// it.
	map = googleMap;
	MapsInitializer.initialize(act);
	ImageControl.InitGoogle();
	
	map.setOnMapLongClickListener(this);
	map.setOnCameraChangeListener(this);
	map.setOnMapClickListener(this);
	map.getUiSettings().setMapToolbarEnabled(true);
	map.getUiSettings().setAllGesturesEnabled(true);

	map.setOnMapLongClickListener(this);
	map.setOnCameraChangeListener(this);
	map.setOnMapClickListener(this);
	// This later call wins, so the map toolbar ends up disabled.
	map.getUiSettings().setMapToolbarEnabled(false);
	map.setMapType(act.currentScenario.mapType);
	// A fixed starting view, replaced by the scenario and selected-ship views that
	// LoadScenarioShips animates to.
	CameraUpdate  cameraUpdate = CameraUpdateFactory.newLatLngZoom( new LatLng(40.565755, -74.035843), 15.0f);
	// Raised before each animateCamera and cleared when onCameraChange reports the move, keeping
	// ticks and taps out during the animation.
	working = true;
	map.animateCamera(cameraUpdate);
	// setupActions and LoadScenarioShips look up child views through currentView, which
	// onCreateView filled before requesting the map.
	setupActions();
	LoadScenarioShips();
	// Gestures stay off during play and are turned back on only by setPaused, so while playing the
	// camera is driven by the buttons and the follow logic.
	map.getUiSettings().setAllGesturesEnabled(false);

	//************************* SET UP INFO WINDOW  *********************************** 
	map.setInfoWindowAdapter(new InfoWindowAdapter() {
		@Override
		public View getInfoWindow(Marker marker) {
		    char degree = '\u00b0';
		    View v  = act.getLayoutInflater().inflate(R.layout.info_window,
	                null);
		    Ship ship = markerMap.get(marker);
		    ChangeActiveShip(ship);
		    TextView txt = (TextView)v.findViewById(R.id.txtShipName);
		    txt.setText(ship.getName());
		    ImageView image = (ImageView)v.findViewById(R.id.imgShip);
		    image.setImageBitmap(BitmapFactory.decodeResource(act.getResources(), ship.displayimageId));
		    TextView txt1 = (TextView)v.findViewById(R.id.txtSnippet);
		    txt1.setText("Speed: " + (int)ship.getSpeed() + " knots"); 
		    TextView txt2 = (TextView)v.findViewById(R.id.txtSnippet2);
		    txt2.setText("Course: " + (int)ship.getBearing() + degree);
		return v;
		}
	
		@Override
		public View getInfoContents(Marker marker) {

		return null;
		}
	});
	
	
	//************************* SET UP MARKER CLICK LISTENER  *********************************** 
	 map.setOnMarkerClickListener(new OnMarkerClickListener() {
	    @Override
	    public boolean onMarkerClick(Marker marker) {
	    	onMapClick(marker.getPosition());
	        return false;    
	    }});   

    }
	//*************************  INITIALIZES GOOGLE MAP
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.play_master, container, false);
		Log.d("MAP_FRAG", "onCreateView");
		// Stores the root view in currentView before anything looks up child views.
		initDrawView(view);
		currentView = view;
		mapView = (MapView)view.findViewById(R.id.mapview);
		// MapView needs its lifecycle forwarded; onPause, onResume, onDestroy and onLowMemory
		// below pass on the rest.
		mapView.onCreate(savedInstanceState);
		TextView txtStatus = (TextView) currentView.findViewById(R.id.txtStatus);
		txtStatus.setText("Play Scenario!");
		// Registers the root view for the context menu that onMapLongClick opens.
		this.registerForContextMenu(view);
		mapView.setKeepScreenOn(true);
		// onMapReady runs later, once the map has loaded.
		mapView.getMapAsync(this);
		// The loop handler runs on the main looper, so ticks run on the same thread as taps, map
		// callbacks and view updates.
		handler = new Handler(Looper.getMainLooper());
 		
		return view;
	}

	//*************************  CHANGE ACTIVE SHIP  *********************************** 
    public boolean ChangeActiveShip(Ship ship) {

        // Makes ship the selected one, searching friendly ships first and enemy ships second using
        // equals. A friendly match records shipIndex and refreshes the status pane and waypoint
        // line; an enemy match records e_shipIndex and updates status only in god mode. Either way
        // the torpedo button image shows whether the ship can fire. Returns false, changing
        // nothing, for null or for a ship in neither list.
        int i = 0; boolean retVal = false;
        if (ship != null) {
            for (Ship s : act.currentScenario.getFriendlyShips()) {
                if (!s.equals(ship)) {
                    ++i;
                } else {
                    selectedShip = s; shipIndex = i;
                    UpdateStatus(selectedShip,  "Active Ship: " + selectedShip.getName());
                    UpdatePoints(!paused);
                    Vibrate(25);
                    // button9 is the torpedo-run button (case 9 in PlayButtonPressed), so its
                    // image tracks CanFireTorpedo.
                    ImageButton btn = (ImageButton)currentView.findViewById(R.id.button9);
                    if( selectedShip.CanFireTorpedo() )
                    	btn.setImageBitmap(ImageControl.play_bitmaps[9]);
                    else
                    	btn.setImageBitmap(ImageControl.torpedo_disabled);
                    retVal = true;
                    break;
                }
            }
           if (!retVal) {
            	i = 0;                 // check enemy ships
                for (Ship s : act.currentScenario.getEnemyShips()) {
                    if (s.equals(ship)) {
                        selectedShip = s; e_shipIndex = i;
                        if(act.currentScenario.godMode) {
                            UpdateStatus(selectedShip, "Active Ship: " + selectedShip.getName());
                             UpdatePoints(!paused);
                        }
                        Vibrate(25);
                        ImageButton btn = (ImageButton)currentView.findViewById(R.id.button9);
                        if( selectedShip.CanFireTorpedo() )
                        	btn.setImageBitmap(ImageControl.play_bitmaps[9]);
                        else
                        	btn.setImageBitmap(ImageControl.torpedo_disabled);
                        retVal = true; break;
                     }
                    ++i;
                 }
            }                   
        }
         return retVal;
	}
	
	//*************************  SET CONTROLLING ACTIVITY *********************************** 
	public void setActivity(MainActivity act) {
		// Needed before onMapReady runs, since it and nearly every method read act and its
		// currentScenario.
		this.act = act;
	}

	//*************************  CLEAR GRAPHICS *********************************** 
	public void cleanUp() {
		
		graphicList.clear();
	}

	//*************************  UPDATE PANE WITH ACTIVE SHIP *********************************** 
    public void UpdateStatus(Ship ship, String status) {

        char degree = '\u00b0';
        try {
        	// Rewrites the four detail lines for ship. An empty status leaves the headline text
        	// unchanged, which is how UpdateShips refreshes the numbers each tick without
        	// overwriting a message. Any exception, including one from a null ship, is shown
        	// through Alert.
        	statusShip = ship;
            if (status.length() > 0) {
                TextView txtTool = (TextView) currentView.findViewById(R.id.txtStatus);
                txtTool.setText(status);
            }
            
            TextView txt = (TextView)currentView.findViewById(R.id.txtLine1);
            DecimalFormat ifmt = new DecimalFormat("0");
            String target = "(none)";
            String range = "n/a";

            // Without a gun target the target and range fields read "(none)" and "n/a".
            if(ship.gunneryTarget != null) { 
            	target = ship.gunneryTarget.getName();
                range = ifmt.format(ship.RangeToTarget()) + "m";
            }
            
            // Damage is shown as a whole percent of maxDamage; above 90 % the field reads Sinking!
            // instead.
            int damage = (int)((ship.getDamage() / ship.getMaxDamage()) * 100);
            String sDamage = ifmt.format(damage) + "%";
            if( damage > 90 )
            	sDamage = "Sinking!";
            String flag = "";
            if (ship.isFlagShip() )
            	flag = " (flag)";
            // The class name is looked up by the ship type's id in Ship.className.
            txt.setText(ship.getName() + flag +  "\t\tclass: " + Ship.className[ship.getShipType().getId()]);
            
            TextView txt1 = (TextView)currentView.findViewById(R.id.txtLine2);
            txt1.setText("Course: " + ifmt.format((int)ship.getBearing()) + degree + "\t\t"  +  "Target: " + ifmt.format((int)ship.getTarget_bearing()) + degree
            		 +  "\t\tDamage: " + sDamage);
            
            TextView txt2 = (TextView)currentView.findViewById(R.id.txtLine3);
            txt2.setText("Speed: " + ifmt.format(ship.getSpeed()) + "kts" + "\t\t" + "Target: " + ifmt.format(ship.getTarget_Speed()) + "kts" );
    
            TextView txt3 = (TextView)currentView.findViewById(R.id.txtLine4);
            txt3.setText("Gun Target: " + target  + "\t\t"  + "Range: " + range);
            
        } catch (Exception e) {
            Alert("Update Status", e.getMessage());
        }
    }
    
    //*************************  GAMES OVER  *********************************** 
	public void GameOver() {
	// Ends the whole activity, not only the game view.
	act.finish();	
	}
	//*************************  FOLLOW SELECTED SHIP  *********************************** 
	public void FollowSelected() {
    // Recenters on the selected ship at the current zoom and restarts the follow counter.
    CameraUpdate  cameraUpdate = CameraUpdateFactory.newLatLngZoom( selectedShip.getPos(), zoom);
    working = true;
    map.animateCamera(cameraUpdate);
	followSelectedIndex = 0;	
	}
	
	//*************************  SET PAUSED  *********************************** 
	public void setPaused() {
		// Pausing only sets the flag; the next tick sees it and does not repost. It also shows the
		// waypoints, re-enables gestures for free panning and resets time compression to x1.
		ImageButton btn1 = (ImageButton) currentView.findViewById(R.id.button0);
		paused = true;
		btn1.setImageBitmap(ImageControl.play_button);
		UpdatePoints(true);
		map.getUiSettings().setAllGesturesEnabled(true);
		timeCompression = 1;
	}
	//*************************  SET PLAYING MODE *********************************** 
	public void setPlay() {
		ImageButton btn1 = (ImageButton) currentView.findViewById(R.id.button0);
		// Restarts the clock so paused time is not simulated, then removes any queued tick before
		// posting a new one, so only one loop runs.
		lastRunTime = System.currentTimeMillis();
		UpdatePoints(false);
		act.action = ACTION.Play;
		paused = false;
		lastTime = System.currentTimeMillis();
		handler.removeCallbacks(update);
		handler.post(update);
		btn1.setImageBitmap(ImageControl.play_bitmaps[0]);	
		map.getUiSettings().setAllGesturesEnabled(false);
	}
	
	//*************************  PLAY BUTTONS *********************************** 
	public void PlayButtonPressed(int button) {

		ImageButton btn1;
		// Handles the bottom button bar; button is the clicked view's id offset from button0, as
		// computed in setupActions.
		TextView txtTool = (TextView) currentView.findViewById(R.id.txtStatus);
		LatLng ll;
		
		 switch (button) {
		 
         case 0:    // Play/Pause button.  

              btn1 = (ImageButton)currentView.findViewById(R.id.button1);
          	
              if( paused ) {
                  txtTool.setText("Play - Real Time");
            	  setPlay();
              }
              else {
                  txtTool.setText("Pause");
                  setPaused();
              }
               // After play or pause the action mode goes back to None, cancelling any pending tap
               // mode such as Wheel or Measure.
               act.action = ACTION.None;
               break;

         case 1:  // Accelerate Time

              // Doubles the compression and wraps past 16 back to 1.
              timeCompression *= 2;
              if (timeCompression > 16)
                  timeCompression = 1;
             String message = "";
              switch (timeCompression) {

                  case 1:
                      message = "Real Time";
                      break;
                  case 2:
                      message = "Time acceleration (x2)";
                      break;
                  case 4:
                      message = "Time acceleration (x4)";
                      break;
                  case 8:
                      message = "Time acceleration (x8)";
                      break;
                  case 16:
                      message = "Time acceleration (x16)";
                      break;
              } 
              UpdateStatus(selectedShip, message);
              
              break;

         case 2:  // Next Friendly Ship  

              if (selectedShip != null) {
                  // Steps to the next friendly ship that is not sinking, wrapping at the end of
                  // the list and stopping on a return to the starting index k. With an enemy
                  // selected the index is not advanced first, so the ship at shipIndex is chosen.
                  // Three ships, ship 2 selected and ship 0 sinking: the index goes to 3, wraps to
                  // 0, skips to 1, and ship 1 is chosen.
                  int k = shipIndex;
                  if(isFriendly(selectedShip)) 
                      shipIndex++;
                  while( shipIndex != k) {
                	  if(shipIndex >=  act.currentScenario.getFriendlyShips().size())
                          shipIndex = 0;
                      Ship ship = act.currentScenario.getFriendlyShips().get(shipIndex);
                      if(ship != null && ship.isSinking() && shipIndex != k) 
                          ++shipIndex;
                      else break;
                  }
                  Ship ship = act.currentScenario.getFriendlyShips().get(shipIndex);
                  if ( ship != null) {
                      ChangeActiveShip(ship);
                      UpdateStatus(ship, "Active Ship: " + ship.getName());
                      ll = map.getCameraPosition().target;
                      CameraUpdate  cameraUpdate = CameraUpdateFactory.newLatLngZoom( ship.getPos(), zoom);
                      working = true;
                      map.animateCamera(cameraUpdate);
                  }
                  followSelectedIndex = 0;
                  act.action = ACTION.None;
              }
              break;

         case 3:  // Next Enemy Ship
  	
              if (selectedShip != null) {
                  // With an enemy selected, advances through the enemy list with wrapping,
                  // skipping ships that are sinking or unseen by friendlies unless god mode shows
                  // them all.
                  int k = e_shipIndex;
                  Ship  ship2 = null;
                  if (!isFriendly(selectedShip)) {
                      e_shipIndex++;
                      while (k !=  e_shipIndex) {
                    	  if( e_shipIndex >= act.currentScenario.getEnemyShips().size())
                            e_shipIndex = 0;
                        ship2 = act.currentScenario.getEnemyShips().get(e_shipIndex);
                        if(ship2 == null) break;
                        if (((!ship2.isVisibleToFriendly() && !act.currentScenario.godMode) || ship2.isSinking()) && e_shipIndex != k)
                        	e_shipIndex++;
                        else break;
                      }
                  }
                  
                  // With a friendly ship selected, ship2 is still null here, so the first enemy in
                  // list order that is visible (any in god mode) and not sinking is taken.
                  // ChangeActiveShip then stores that ship's real list index in e_shipIndex.
                  int i = e_shipIndex;
                  if(ship2 == null) {
                      
                      for( Ship s : act.currentScenario.getEnemyShips() ) {
                    	  if ((s.isVisibleToFriendly() || act.currentScenario.godMode) && !s.isSinking()) {
                              ship2 = s;
                              break;
                          } 
                    	  ++e_shipIndex;
                    	  if(  e_shipIndex >= act.currentScenario.getEnemyShips().size())
                              e_shipIndex = 0;
                          if(i == e_shipIndex) break;
                      }
                  }
                  
                  if (ship2 != null)  {
                      ChangeActiveShip(ship2);
                      UpdateStatus(ship2, "Data on Enemy Ship");
                      ll = map.getCameraPosition().target;
                      CameraUpdate  cameraUpdate = CameraUpdateFactory.newLatLngZoom( ship2.getPos(), zoom);
                      working = true;
                      map.animateCamera(cameraUpdate);
                  }
                  followSelectedIndex = 0;
                  act.action = ACTION.None;
              }
              break;

         case 4:  // Zoom In
             // Zooms in by one level, capped at 18, keeping the camera's current center.
             txtTool.setText("Zoom in");
            	++zoom;
              if(zoom > 18.0f) zoom = 18.0f;
              ll = map.getCameraPosition().target;
              CameraUpdate  cameraUpdate = CameraUpdateFactory.newLatLngZoom( ll, zoom);
              working = true;
              map.animateCamera(cameraUpdate);
              break;

         case 5:  // Zoom Out

              // Zooms out by one level, not below 0, keeping the current center.
              txtTool.setText("Zoom Out");
              --zoom;
              if(zoom < 0) zoom = 0;
              ll = map.getCameraPosition().target;
              CameraUpdate  cameraUpdate2 = CameraUpdateFactory.newLatLngZoom( ll, zoom);
              working = true;
              map.animateCamera(cameraUpdate2);
             break;

         case 6:  // View Ship Orders

              // The orders, course, speed, torpedo and waypoint buttons act only on friendly ships
              // unless god mode is on.
              if (selectedShip != null && (act.currentScenario.godMode || isFriendly(selectedShip))) {
      				Method callback = null;
      				try {
    					// The setPlay method is passed to ShipOrdersDialog as a callback only when
    					// play was running; if the game was already paused the callback is null.
    					// Either way the game is paused while the dialog is open.
    					callback = MapFragment.class.getMethod("setPlay", null);
    				} catch (NoSuchMethodException e) {
    					e.printStackTrace();
    				}
    				if( paused )
    					callback = null;
    				else
                    	setPaused();
      				new ShipOrdersDialog(act, selectedShip, this, callback).show();
              	paused = true;
              }
              break;

         case 7:  // Manually Set Course

              if (selectedShip != null &&  (act.currentScenario.godMode || isFriendly(selectedShip))) {
                  // The new course comes from the next map tap, handled in the Wheel case of
                  // onMapClick.
                  UpdateStatus(selectedShip, "Touch Screen to Set Course");
                  act.action = ACTION.Wheel; 
              }
              break;

         case 8:  //  Set Speed

              if (selectedShip != null && (act.currentScenario.godMode || isFriendly(selectedShip))) {
                  new SpeedDialog(this, selectedShip).show();
                  act.action = ACTION.None; 	
                  // Setting a speed by hand cancels following the flagship.
                  selectedShip.getShipOrders().setFollowFlagship(false);
              }
              break;

         case 9:  //  Make Torpedo Run

              if (selectedShip != null && (act.currentScenario.godMode || isFriendly(selectedShip)) && selectedShip.CanFireTorpedo() ) {
                  UpdateStatus(selectedShip, "Make Torpedo Run");
                  // The gun target is cleared so selectGunneryTarget picks again next tick, this
                  // time by highest value, because a torpedo run forces that rule.
                  selectedShip.getShipOrders().setMakeTorpedoRun(true); 
                  selectedShip.gunneryTarget = null;
              }
              break;

         case 10:

              if (selectedShip != null) {
            	  new ShipInfoDialog(act, "Ship Information", selectedShip, this, null).show();
                  // A single space is non-empty, so it blanks the headline rather than keeping it.
                  UpdateStatus(selectedShip, " ");
              }
              break;

         case 11:  //  Set WayPoints

              if (selectedShip != null && (act.currentScenario.godMode || isFriendly(selectedShip))) {
                  UpdateStatus(selectedShip, "Paused: Touch Map to Add New WayPoints");
                  setPaused();
                  // An empty list is seeded with the ship's position; taps in WayPoints_Add mode
                  // then append after it, and UpdatePoints draws point markers only from index 1.
                  if (selectedShip.getWayPoints().isEmpty())
                      selectedShip.getWayPoints().add(0, new SerializableLatLng( selectedShip.getPos()));
                  
                  // always add current loc to front of array
                  LatLng currentLL = selectedShip.getWayPoints().get(0).getLatLng();
                  // Compares exact coordinates, so any movement since the first waypoint was
                  // stored puts a fresh start point in front.
                  if(currentLL.latitude != selectedShip.getPos().latitude || currentLL.longitude != selectedShip.getPos().longitude) {
                      selectedShip.getWayPoints().add(0, new SerializableLatLng( selectedShip.getPos()));
                  }
                  UpdatePoints(true); 
                  act.action = ACTION.WayPoints_Add;
              }
              break;

         case 12:

              if (selectedShip != null && (act.currentScenario.godMode || isFriendly(selectedShip))) {
                  UpdateStatus(selectedShip, "Paused: Removing Last WayPoint");
                  setPaused();
                  // Keeps at least the start point, so a single waypoint is left alone.
                  int wayPointCount = selectedShip.getWayPoints().size();
                  if (wayPointCount > 1)
                      selectedShip.getWayPoints().remove(wayPointCount - 1);
                  UpdatePoints(true);
              }
              break;

         case 13:

              // The first tap sets the base point and the second reports the distance; see
              // onMapClick.
              act.action = ACTION.Measure1;
              UpdateStatus(selectedShip, "Measure: Touch Map to set Base Pt");
              break;
              
         case 14:

        	  // The log viewer gets every friendly ship, plus enemy ships only in god mode; the
        	  // game is paused while it is shown.
        	  List<Ship> list = new ArrayList<Ship>();
        	  for( Ship s : act.currentScenario.getFriendlyShips() )
        		  list.add(s);
        	  if(act.currentScenario.godMode) {
        		  for( Ship s : act.currentScenario.getEnemyShips() )
        			  list.add(s);
        	  }
        	  new LogDisplay(act, list);
        	  setPaused();
        	  break;
      }
        
	}
	
	protected void initDrawView(View view) {
		// Keeps the map progress bar and the root view for later lookups.
		wait = (ProgressBar) view.findViewById(R.id.progressMap);
		currentView = view;
	    }
	

	public void UpdateToolLabel(String label) {
	}

	public void setupActions() {
 
		
		// One listener serves every button and turns the clicked id back into a button number,
		// which relies on the button ids being consecutive from button0.
		View.OnClickListener listener = new View.OnClickListener() {
	         public void onClick(View v) {
	           
	           int buttonNo = v.getId() - R.id.button0;
	           
	           PlayButtonPressed(buttonNo);

	         }
	       };
	       
		int i;
	     // Buttons below PlayIDs.length get their images and the listener; any further buttons up
	     // to button19 that exist are hidden.
	     for( i = 0; i < ImageControl.PlayIDs.length; ++i) {
	    	   ImageButton btn = (ImageButton)currentView.findViewById(R.id.button0 + i);
	    	   btn.setImageBitmap(ImageControl.play_bitmaps[i]);
		        btn.setOnClickListener(listener);
	    	 
	       }  
	     for ( i = ImageControl.PlayIDs.length; i < 20; ++i) {
	        	 
	        	 ImageButton btn = (ImageButton)currentView.findViewById(R.id.button0 + i);
	        	 if(btn != null)
	                btn.setVisibility(View.GONE); 
	         }
	         // Shows the button strip and hides the play progress bar.
	         setPlayMode(false);
	     

	}

    public void enableActions(boolean enable) {
    	int i;
	     // Enables or disables all wired play buttons together.
	     for (i = 0; i < ImageControl.PlayIDs.length; ++i) {
	           ImageButton btn = (ImageButton)currentView.findViewById(R.id.button0 + i);
	            btn.setEnabled(enable);
	         }	
	
	}

	@Override
	public void onPause() {
		// The tick loop stops while the fragment is paused; onResume posts it again.
		mapView.onPause();
		super.onPause();
		handler.removeCallbacks(update);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		mp.release();
	}

	@Override
	public void onLowMemory() {
		// Low memory is reported through Alert, whose Yes button quits.
		Alert("Low Memory", "Low Memory");
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
		// Restarts the clock and posts a tick; if the game is paused that tick returns without
		// reposting, so the loop stays stopped.
		lastRunTime = System.currentTimeMillis();
		handler.post(update);
	}


	//************** Shows either the progress bar or the button bar ***************/

	private void setPlayMode(boolean set) {
		
		// Swaps between the play progress bar and the button strip.
		HorizontalScrollView scroll = (HorizontalScrollView) currentView.findViewById(R.id.horizontalScrollView1);
		ProgressBar bar = (ProgressBar) currentView.findViewById(R.id.playProgress);
		if(set) {
			bar.setVisibility(View.VISIBLE);
			scroll.setVisibility(View.GONE);
		}
		else {
			bar.setVisibility(View.GONE);
			scroll.setVisibility(View.VISIBLE);
		}
	}
	
	private void FireGuns(boolean big) {
		
		// Every shot vibrates for 50 ms; sound plays only when enabled. The shared player is
		// stopped, reset, loaded from the big- or small-gun asset, prepared synchronously and
		// started, so a new shot cuts off the previous sound. Failures are shown through Alert.
		Vibrate(50);
		if(act.sounds) {
			if(mp.isPlaying())
				mp.stop();
			try {
				   mp.reset();
				   AssetFileDescriptor afd;
				   if( big )
	                  afd = act.getAssets().openFd("biggun.wav");
				   else 
	                  afd = act.getAssets().openFd("smallgun.wav");
	               mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
	               afd.close();
	               mp.prepare();
	               mp.start();
	         } catch(Exception e) {
	        	 Alert("Music", e.getMessage());
	         }
		}

	}

	private void HitSound() {
		
		// Same sequence as FireGuns, using the explosion asset.
		Vibrate(50);
		if(act.sounds) {
			if(mp.isPlaying())
				mp.stop();
			try {
				   mp.reset();
				   AssetFileDescriptor afd;
	               afd = act.getAssets().openFd("explosion.wav");
	               mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
	               afd.close();
	               mp.prepare();
	               mp.start();
	         } catch(Exception e) {
	        	 Alert("Music", e.getMessage());
	         }
		}

	}

	@Override
	public void onCameraChange(CameraPosition pos) {
		
	    // Records the new zoom and redraws at it, then clears working so ticks and taps resume.
	    // While paused it passes 1 ms so the ship passes, which need positive time, still run
	    // UpdateShip for every ship at the new zoom; at 30 knots that moves a ship about 1.5 cm.
	    // While playing it passes 0, which skips the ship passes and runs only the graphics,
	    // torpedo, collision and status steps.
	    zoom = pos.zoom;
	    int et = 0;
	    if(paused) et = 1;
	    UpdateShips(et);
	    working = false;
	}
	  
    private void Vibrate(int milliseconds) {
          
              // When the vibrator service is not available, vibrating is simply skipped.
              Vibrator myVib = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
              if( myVib != null)
                  myVib.vibrate(milliseconds);

          }
     
    private void LoadScenarioShips() {
    	
        // Recreates every scenario ship on the map: each list is copied, cleared and refilled by
        // CreateShip, which builds a fresh Ship with overlays and adds it to the list chosen by
        // isFriendly. Enemies are built first and friendlies last, leaving isFriendly true.
        List<Ship> list = new ArrayList<Ship>();
         for( Ship ship : act.currentScenario.getEnemyShips()) 
        	list.add(ship);
         isFriendly = false;
         act.currentScenario.getEnemyShips().clear();
         for(Ship ship : list)
      	   CreateShip(ship, ship.getPos());
         list.clear();
         isFriendly = true;
         for( Ship ship : act.currentScenario.getFriendlyShips()) 
         	list.add(ship);
         act.currentScenario.getFriendlyShips().clear();
         for(Ship ship : list)
      	   CreateShip(ship, ship.getPos());
        
        
         act.action = ACTION.None;
          // CreateShip leaves selectedShip on the last ship built, so the first friendly ship is
          // selected here; a scenario with no friendly ships is reported and the game quits.
          selectedShip = null;
          if (act.currentScenario.getFriendlyShips().size() > 0) {
              selectedShip = act.currentScenario.getFriendlyShips().get(0);
          } else {
              Alert("Fleet Commander", "Unfinished Scenario:  No Friendly Ships");
              act.Quit();}
              
          // The camera moves to the scenario's saved view, then further down to the selected ship
          // at zoom 15.
          if (act.currentScenario.pos != null) {
            CameraUpdate  cameraUpdate = CameraUpdateFactory.newLatLngZoom( act.currentScenario.pos.getLatLng(), act.currentScenario.zoom);
            working = true;
            map.animateCamera(cameraUpdate);
        	}
       
          InitializeShips();
          act.currentScenario.InitExclusionZones(map, false);
          
          if( selectedShip != null) {
              CameraUpdate  cameraUpdate = CameraUpdateFactory.newLatLngZoom( selectedShip.getPos(), 15.0f);
              working = true;
              map.animateCamera(cameraUpdate);
              Vibrate(25);
          }
	}
     
	private void InitializeShips() {

    	// Draws every ship once with zero elapsed time, then shows the selected ship's waypoint
    	// line and replaces all transient graphics with its waypoint points. Point size is (19 −
    	// zoom) × 25, giving 100 at zoom 15 and 25 at zoom 18; index 0, the start position, gets
    	// no point.
    	int i = 0;
        for (Ship ship : act.currentScenario.getFriendlyShips()) {
        	ship.getOverlay().setBearing((int)ship.getBearing());
            ship.UpdateShip(null, map,0, (int)zoom);
            if (selectedShip == null) {
                selectedShip = ship;
                isFriendly = true;
            }
        }
        for(  Ship ship : act.currentScenario.getEnemyShips() ) {
        	ship.getOverlay().setBearing((int)ship.getBearing());
            ship.UpdateShip(null, map, 0, (int)zoom);
        }
        if(selectedShip != null ) {
        	shipWayPoints.setPoints( selectedShip.getWayPointsLatLng());
        	for( Graphic g : graphicList) {
        		g.deleteOverlay();
        	}
        	graphicList.clear();
        	
        if (selectedShip.getWayPoints().size() > 1 ){
            i = 0;
            int size =  (19 - (int)zoom) * 25;
            for( LatLng ll : selectedShip.getWayPointsLatLng() ) {
                if( i >= 1 )
                    CreatePoint(ll, size, size, (int)zoom);
                ++i;
            }
        }
        }
        
        
        
	}
 	
 @Override
public void onMapClick(LatLng pos) {

  // Interprets a tap by the activity's action mode. Taps are dropped while working is set, which
  // covers camera animations and a tap still being handled.
  int i = 0; 
  boolean found = false;

  if ( !working ) {
      working = true;
      switch(act.action) {
          case None:
          case Play:

              // In the normal modes, a tap within 0.5 km of a friendly ship other than the
              // selected one selects it, and god mode also allows enemy ships; the first match in
              // list order wins.
              for ( Ship  ship : act.currentScenario.getFriendlyShips() ) {
                  if(!ship.equals(selectedShip)) {
                      if( Utilities.GetDistance(ship.getPos(), pos) <= .5 ) {
                          ChangeActiveShip(ship);
                          found = true; break; }
                      ++i;
                  }
              }
              if(act.currentScenario.godMode && !found) {
                  i = 0;
                  for( Ship  ship : act.currentScenario.getEnemyShips()) {
                      if(!ship.equals(selectedShip)) {
                          if(Utilities.GetDistance(ship.getPos(), pos) <= .5) {
                        	 ChangeActiveShip(ship);
                             break; }
                          ++i;
                      }
                  }
              }
              break;

          case WayPoints_Add:

              // Each tap appends a waypoint after the existing ones and cancels follow-flagship
              // and close-on-target, since the waypoint rule in UpdateShips steers only when
              // neither is set.
              selectedShip.getWayPoints().add(new SerializableLatLng(pos));
              selectedShip.getShipOrders().setFollowFlagship(false);
              selectedShip.getShipOrders().setCloseOnTarget(false);
              UpdatePoints(true);
              break;

          case Target:

              // An enemy within 0.5 km of the tap becomes the gun target, is logged, and play mode
              // resumes.
              for( Ship  ship : act.currentScenario.getEnemyShips()) {
                  if( Utilities.GetDistance(ship.getPos(), pos) <= .5 ) {
                      selectedShip.gunneryTarget = ship; 
                      UpdateStatus(selectedShip, "Gun Target set to  " + ship.getName());
                      selectedShip.makeLogEntry( "Set Gun Target to " + ship.getName() );
                      Vibrate(25); 
                      act.action = ACTION.Play;
                      found = true;  
                      break;
                  }
              }
              
              if(act.currentScenario.godMode && !found) {
                  for( Ship  ship : act.currentScenario.getEnemyShips()) {
                      if( Utilities.GetDistance(ship.getPos(), pos) <= .5) {
                      	selectedShip.gunneryTarget = ship;
                          UpdateStatus(selectedShip, "Gun Target set to  " + ship.getName());
                          selectedShip.makeLogEntry( "Set Gun Target to " + ship.getName());
                          Vibrate(25);
                          act.action = ACTION.Play;
                          break;
                      }
                      
                  }
              }
              break;

          case Wheel:

              // The bearing from the ship to the tap becomes the target bearing. Waypoints,
              // follow-flagship and close-on-target are all cancelled, because each would steer
              // the ship elsewhere on the next tick.
              shipWheel.setVisible(false);
              char degree = '\u00b0';
              double bearing = Utilities.GetBearing(selectedShip.getPos(), pos);
              selectedShip.setTarget_bearing((int)bearing);
              selectedShip.getWayPoints().clear();
              act.action = ACTION.Play;
              UpdateStatus(selectedShip, "Come to Course " + (int)bearing + degree);
              DecimalFormat ifmt = new DecimalFormat("0");
              selectedShip.makeLogEntry("Change Course to " + ifmt.format(bearing)+ degree );
              selectedShip.getShipOrders().setFollowFlagship(false);
              selectedShip.getShipOrders().setCloseOnTarget(false);
      	      selectedShip.getWayPoints().clear();
              break;

          case Measure1:

              measurePt = pos;
              UpdateStatus(selectedShip, "Base Pt Set: Touch again to Measure");
              act.action = ACTION.Measure2;
              break;

          case Measure2:

              // Distance from the base point to the tap in km, rounded to a whole number: 1.6 km
              // shows as 2.
              double distance = Utilities.GetDistance(measurePt, pos);
              DecimalFormat ifmt2 = new DecimalFormat("0");
              UpdateStatus(selectedShip,  "Distance: " + ifmt2.format(distance) + " km");
              act.action = ACTION.None;
              break;
      }
  	  working = false;

  }
}
    /**
     * Resets the waypoint line to the selected ship's waypoints and shows or hides it, then
     * deletes every POINT graphic. When show is set and there is more than the start point, it
     * draws a point for each waypoint after the first. Deletion runs back to front, so removing
     * one index does not shift the ones still to go.
     */
    private void UpdatePoints(boolean show) {
    	shipWayPoints.setPoints( selectedShip.getWayPointsLatLng());
    	shipWayPoints.setVisible(show);
    	List<Integer> deleteList = new ArrayList<Integer>();
    	// Point size uses the camera's live zoom rather than the field: (19 − zoom) × 25, so 75 at
    	// zoom 16.
    	float zoom =  map.getCameraPosition().zoom;
    	try {
	    	int zoom1 = (int)zoom;
	        int i = 0;
	        for( Graphic g : graphicList) {
	            if (g.type == Graphic.TYPE.POINT) {
	                deleteList.add(i);
	            }
	            ++i;
	        }
	        Collections.sort(deleteList);
	        for (int k = deleteList.size() - 1; k >= 0; k--) {
	        	 i = deleteList.get(k);
	             Graphic graphic = graphicList.get(i);
	             graphic.deleteOverlay();
	             graphicList.remove(i);
	        }
	 
	        if( show && selectedShip.getWayPoints().size() > 1 ) {
	
	            i = 0;
	            int size = (19 - zoom1) * 25;
	            for( LatLng ll : selectedShip.getWayPointsLatLng() ) {
	                if (i >= 1) 
	                    CreatePoint(ll, size, size, zoom1);
	                ++i;
	            }
	        }
    	} catch(Exception e) { Alert("UpdatePoints", e.getMessage());}
    }

    private void CreateShip(Ship orgShip, LatLng ll) {

    	// Builds a new Ship from orgShip's name, type, position and bearing, then copies speed,
    	// bearing, damage, size, flag and ammunition into it. Speed and bearing are also set as
    	// targets, so the ship starts on a steady course.
    	int bearing = (int) orgShip.getBearing();
    	int speed = (int)orgShip.getSpeed();
        Ship ship = new Ship(orgShip.getName(), orgShip.getShipType(), ll, (int)orgShip.getBearing());
        GroundOverlayOptions boption = new GroundOverlayOptions()
               .image(BitmapDescriptorFactory.fromResource(ship.imageId))
               .position(ship.getPos(), ship.getBeam(), ship.getLength())
               .bearing(bearing)
               .zIndex(SHOW_ORDER.SHIP.getId());
        // The hull overlay is as wide as the beam and as high as the length, rotated to the
        // bearing.
        ship.setOverlay( map.addGroundOverlay(boption));
        ship.setSpeed(speed); ship.setTarget_Speed(speed);
        ship.setBearing(bearing); ship.setTarget_bearing(bearing);
        ship.setDamage(orgShip.getDamage()); ship.setMaxDamage(orgShip.getMaxDamage());
        ship.setShipOrders(orgShip.getShipOrders());
        ship.setFlagShip( orgShip.isFlagShip());
        ship.setLength(orgShip.getLength()); ship.setBeam(orgShip.getBeam());
        ship.setFlagShip(orgShip.isFlagShip());
        // Orders are cloned twice: one copy for the ship to change during play, and one kept as
        // originalOrders, which the enemy pass restores together with originalBearing and
        // originalSpeed when a ship loses its target.
        ship.setShipOrders(orgShip.getShipOrders().Clone());
        ship.originalOrders = ship.getShipOrders().Clone();
        ship.originalBearing = ship.getTarget_bearing();
        ship.originalSpeed = ship.getTarget_Speed();
            
        // Turret overlays are half the beam wide and a third of the length high, shrunk to 66 %
        // for ships with a beam under 26: beam 30 and length 180 give 15 × 60, beam 20 and length
        // 120 give about 6.6 × 26.4.
        float w = ship.getBeam()  / 2.0f;
        float h = ship.getLength() / 3.0f;
        if( ship.getBeam() < 26 ) {
        	w *= .66;
        	h *= .66;
        }
        int i_gt = 0;
        // Turrets are matched to orgShip's by list position, so both must list the same turrets in
        // the same order. Each overlay is offset from the ship by the turret's bearing and
        // metersForward in km, rotated by ship bearing plus turret bearing (wrapped above 360),
        // and given its own z-index so turrets stack in order.
        for ( GunTurret gt : ship.getGunTurrets()) {
        	GunTurret org_gt = orgShip.getGunTurrets().get(i_gt);
        	gt.setRoundsAvailable(org_gt.getRoundsAvailable() );
            LatLng ll2 = Utilities.calculateNewPostionFromBearingDistance(ship.getPos(), gt.getBearing(), gt.getMetersForward() / 1000.0);
            int turretBearing = bearing + (int) gt.getBearing();
            if( turretBearing > 360)
                turretBearing -= 360;
            boption = new GroundOverlayOptions()
                    .image(BitmapDescriptorFactory.fromResource(org_gt.imageId))
                    .position(ll2, w , h)
                    .bearing(turretBearing)
                    .zIndex(SHOW_ORDER.GUN_TURRET.getId() + i_gt++);
            gt.setOverlay( map.addGroundOverlay(boption));
            gt.setTarget_bearing(bearing);
            gt.status = org_gt.status;
        }

        i_gt = 0;
        // Torpedo mounts copy their remaining rounds by the same list position.
        for ( TorpedoMount tm : ship.getTorpedoMounts()) {
        	TorpedoMount org_tm = orgShip.getTorpedoMounts().get(i_gt);
        	tm.setRoundsAvailable(org_tm.getRoundsAvailable() );
        	i_gt++;
        }
        
        ship.UpdateTurrets(null,0, (int)zoom);
        ship.setWayPoints( orgShip.getWayPoints());
        // Marks the new ship as selected so the shared waypoint line and wheel below can be
        // placed; LoadScenarioShips chooses the real selection afterwards.
        selectedShip = ship;
        if (isFriendly) {
        	ship.setVisibleToFriendly(true);
        	act.currentScenario.getFriendlyShips().add(ship);
        }
        else {
        	ship.setVisibleToFriendly(false);
        	act.currentScenario.getEnemyShips().add(ship);
        }
         
        // The waypoint polyline and the wheel overlay are created once, with the first ship, and
        // shared by all ships after that.
        if (shipWayPoints == null) {
		      PolylineOptions plOpts = new PolylineOptions()
		              .width(5)
		              .color(Color.WHITE)
		              .zIndex(SHOW_ORDER.WAYPOINTLINE.getId());
		              shipWayPoints = map.addPolyline(plOpts);
        }
	    
	    shipWayPoints.setPoints( selectedShip.getWayPointsLatLng());
   
        if (shipWheel == null) {
            boption = new GroundOverlayOptions()
                  .image(BitmapDescriptorFactory.fromResource(R.drawable.shipwheel))
                  .position(selectedShip.getPos(), 100.0f, 100.0f)
                  .visible(false)
                  .zIndex(SHOW_ORDER.SHIPWHEEL.getId());
            shipWheel = map.addGroundOverlay(boption);
        }
        // Each ship gets a hidden, centre-anchored marker, blue for friendly and red for enemy,
        // registered in markerMap for the info window.
        ship.shipMarker = map.addMarker(new MarkerOptions()
	      .position(ll)
	      .visible(false)
	      .anchor(0.5f, 0.5f)
	      .title(ship.getName()));
        if( isFriendly )
          ship.shipMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue));
        else
          ship.shipMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red));
 
        markerMap.put(ship.shipMarker, ship);
   }
     
    @SuppressWarnings("unused")
	private LatLng calculateNewPostionTurretPosition(Ship ship, GunTurret gt){
        double meters = gt.getMeters_forward();
        return Utilities.calculateNewPostionFromBearingDistance(ship.getPos(), ship.getBearing(), meters / 1000);
    }
 
    private LatLng GetPositionOnShip(Ship ship, SECTION section) {

        // Returns a point on the hull from the ship's centre and length in meters, converted to
        // km. The bow lies half a length ahead, the stern half a length behind (a negative
        // distance), and the two aft points lie 90 % of half a length out at bearing +176 and
        // +184, just either side of dead astern. For a 200 m ship heading 90, the bow is 0.1 km
        // east and the aft starboard point is 0.09 km out at 266. Other sections give null.
        LatLng retVal = null;
        double dist; double bearing;

        int length = ship.getLength();
        switch (section) {

            case BOW:

                dist = length / 2.0;
                retVal = Utilities.calculateNewPostionFromBearingDistance(ship.getPos(), ship.getBearing(), dist / 1000.0);
                break;

            case STERN:

                dist = (length / 2.0) * -1.0;
                retVal = Utilities.calculateNewPostionFromBearingDistance(ship.getPos(), ship.getBearing(), dist / 1000.0);
                break;

            case AFT_STARBOARD:

                dist = (length / 2.0) * .90;
                bearing = ship.getBearing() + 176;
                if( bearing > 360) bearing -= 360;
                retVal = Utilities.calculateNewPostionFromBearingDistance(ship.getPos(), bearing, dist / 1000.0);
                break;

            case AFT_PORT:

                dist = (length / 2.0) * .90;
                bearing = ship.getBearing() + 184;
                if(bearing > 360) bearing -= 360;
                retVal = Utilities.calculateNewPostionFromBearingDistance(ship.getPos(), bearing, dist / 1000.0);
                break;

        }
        return retVal;
    }
 
    public void CreateGunSmoke( Ship ship, GunTurret gt, int zoom) {
    	
    	
        // Places a smoke puff ahead of the turret's overlay along ship bearing plus turret
        // bearing. Size, offset and sound depend on class: by default 70 × 140 at 80 m with the
        // big-gun sound; heavy cruisers 50 × 100 at 60 m; light cruisers 40 × 80 at 50 m and
        // destroyers 30 × 65 at 40 m, both with the small-gun sound.
        double bearing = ship.getBearing() + gt.getBearing();
        if( bearing > 360) bearing -= 360; int sizeX = 70; int sizeY = 140;
        double metersFromGT = 80.0;
        boolean biggun = true;
        switch (ship.getClassType()) {
            case HEAVY_CRUISER:
                sizeX = 50; sizeY = 100; metersFromGT = 60.0;
                break;
            case LIGHT_CRUISER:
                metersFromGT = 50.0; sizeX = 40; sizeY = 80;
                biggun = false;
                break;
            case DESTROYER:
                metersFromGT = 40.0; sizeX = 30; sizeY = 65;
                biggun = false;
                break;
        }
        
        LatLng ll = Utilities.calculateNewPostionFromBearingDistance(gt.getOverlay().getPosition(), bearing, metersFromGT / 1000.0);
        
        Graphic smoke = new Graphic(act, Graphic.TYPE.GUNSMOKE, ll, sizeX, sizeY);
        boolean isVisible;
        // The puff is drawn only when the zoom reaches the graphic's minZoom, the same rule every
        // Create method uses.
        if( zoom >= smoke.minZoom)
        	isVisible = true;
        else
        	isVisible = false;
        GroundOverlayOptions   boption = new GroundOverlayOptions()
                .image(ImageControl.smoke)
                .position(ll, sizeX, sizeY)
                .bearing((int)bearing)
                .transparency(0.05f)
                .visible(isVisible)
                .zIndex(SHOW_ORDER.GUNSMOKE.getId());
        smoke.setOverlayOptions(boption); 
        // The puff starts part-aged, at half its dissipation time for offsets of 50 m or less and
        // a third otherwise, so light cruiser and destroyer puffs begin further along.
        if(metersFromGT <= 50)
        	smoke.totalElapsedTime =  smoke.getTimeTillDisapated()/2;
        else
        	smoke.totalElapsedTime = smoke.getTimeTillDisapated()/3;
        smoke.createOverlay(map);
        graphicList.add(smoke);
        FireGuns(biggun);
    }
    
    public void CreateShipHit( Ship ship, LatLng pos, int sizeX, int sizeY, int zoom) {
    
    	// Plays the explosion and vibrates, then adds an unrotated hit graphic of the given size
    	// at pos.
    	HitSound();
        Graphic hit = new Graphic( act, Graphic.TYPE.HIT,  pos, sizeX, sizeY);
        boolean z = (zoom >= hit.minZoom);
        GroundOverlayOptions   boption = new GroundOverlayOptions()
                .image(ImageControl.hit)
                .position(pos, sizeX, sizeY)
                .bearing(0f)
                .transparency(0.05f)
                .visible(z)
                .zIndex(SHOW_ORDER.HIT.getId());    
        hit.setOverlayOptions(boption); 
        hit.createOverlay(map);
        graphicList.add(hit);
    }
 
    public void CreateSplash( LatLng pos, int sizeX, int sizeY, int zoom) {
    
        // Adds an unrotated splash graphic of the given size at pos, without sound.
        Graphic splash = new Graphic( act, Graphic.TYPE.SPLASH,  pos, sizeX, sizeY);
        
        boolean z = (zoom >= splash.minZoom);
        GroundOverlayOptions   boption = new GroundOverlayOptions()
                .image(ImageControl.splash_1)
                .position(pos, sizeX, sizeY)
                .bearing(0f)
                .transparency(0.05f)
                .visible(z)
                .zIndex(SHOW_ORDER.SPLASH.getId()); 
        splash.setOverlayOptions(boption); 
        splash.createOverlay(map);
        graphicList.add(splash);
    }

    public void CreatePoint(LatLng pos, int sizeX, int sizeY, int zoom) {
        
        // Waypoint marker graphic; UpdatePoints and every UpdateShips pass remove all POINT
        // graphics, so a point lasts only until the next redraw or tick.
        Graphic point = new Graphic( act, Graphic.TYPE.POINT,  pos, sizeX, sizeY);
      
        boolean z = (zoom >= point.minZoom);
 
         GroundOverlayOptions   boption = new GroundOverlayOptions()
        .image(ImageControl.point) 
        .position(pos, sizeX, sizeY)
        .transparency(.05f)
        .visible(z)
        .zIndex(SHOW_ORDER.POINT.getId());        
        point.setOverlayOptions(boption);
        point.createOverlay(map);
        graphicList.add(point);
    }
 
    public void CreateWake( LatLng pos, float bearing, int sizeX, int sizeY, int zoom) {
  
        // Adds a wake graphic rotated to the ship's bearing.
        Graphic wake = new Graphic( act, Graphic.TYPE.WAKE,  pos, sizeX, sizeY);
      
        boolean z = (zoom >= wake.minZoom);
        GroundOverlayOptions   boption = new GroundOverlayOptions()
                .image(ImageControl.wake)
                .position(pos, sizeX, sizeY)
                .bearing(bearing)
                .transparency(.05f)
                .visible(z)
                .zIndex(SHOW_ORDER.WAKE.getId());
        wake.setOverlayOptions(boption); 
        wake.createOverlay(map);
        graphicList.add(wake);
    }
 
    public void CreateTorpedo( LatLng pos, double bearing, double speed, double maxRange) {
      
        // A torpedo is a moving graphic with bearing, speed and maxRange, drawn with the wake
        // image as a 5 × 30 strip. Visibility uses the zoom field, since no zoom is passed in.
        // UpdateShips ages it, checks it for hits and removes it once distanceTraveled reaches
        // maxRange.
        Graphic torpedo = new Graphic( act, Graphic.TYPE.TORPEDO,  pos, bearing, speed,  maxRange);
        
        boolean z = (zoom >= torpedo.minZoom);
        GroundOverlayOptions   boption = new GroundOverlayOptions()
                .image(ImageControl.wake)
                .position(pos, 5, 30)
                .bearing((float)bearing)
                .transparency(.25f)
                .visible(z)
                .zIndex(SHOW_ORDER.WAKE.getId());
        torpedo.setOverlayOptions(boption); 
        torpedo.createOverlay(map);
        graphicList.add(torpedo);
    }
 
    public void CreateStackSmoke( LatLng pos, float bearing, int sizeX, int sizeY, int zoom) {

        // Funnel smoke is drawn at 0.75 transparency, much fainter than gun smoke at 0.05.
        Graphic smoke = new Graphic( act, Graphic.TYPE.STACKSMOKE,  pos, sizeX, sizeY);
        
        boolean z = ( zoom >= smoke.minZoom);
        GroundOverlayOptions   boption = new GroundOverlayOptions()
                .image(ImageControl.smoke)
                .position(pos, sizeX, sizeY)
                .bearing(bearing)
                .transparency(.75f)
                .visible(z)
                .zIndex(SHOW_ORDER.SMOKE.getId());
        smoke.setOverlayOptions(boption); 
        smoke.createOverlay(map);
        graphicList.add(smoke);
    }
 
    private boolean isFriendly(Ship s) {
    	
        // Checks membership in the friendly list using equals, so any ship not in it counts as not
        // friendly.
        boolean retVal = false;
        for(Ship ship : act.currentScenario.getFriendlyShips()) {
            if (s.equals(ship)) {
                retVal = true ; break; }
        }
        
        return retVal;
    }
 
    public Ship findNewFlagship(Ship currentFlag) {
    	
        // Looks in the side that holds currentFlag (friendly if found there, otherwise enemy) for
        // the first other ship at no more than half its maxDamage, moves the flag to it and
        // returns it. Returns null, leaving the flag where it is, when no ship qualifies.
        Ship newFlag = null; List<Ship> list = null;
        for (Ship ship : act.currentScenario.getFriendlyShips() ) {
            if(ship.equals(currentFlag)) {
                list = act.currentScenario.getFriendlyShips(); 
                break; }
        }
        if (list == null)
            list = act.currentScenario.getEnemyShips();
        for( Ship ship : list) {
            if(!ship.equals(currentFlag) && ship.getDamage()  / ship.getMaxDamage() <= .5) {
                newFlag = ship;
                newFlag.setFlagShip(true);
                currentFlag.setFlagShip(false);
                break;
            }
        }
        return newFlag;
    }
 
    private double GetAdvantageRatio( boolean isFriendly ) {

        // Compares fleet strength, each ship worth value × (100 − damage). The asking side counts
        // all its own ships but only the opposing ships it can see. Friendly ships worth 2000
        // against one visible enemy of value 15 at damage 20 (1200) give a friendly ratio of about
        // 1.67. Returns 99 when no opposing strength is counted.
        double retVal = 0.0;
        double totalValueFriendly = 0.0, totalValueEnemy = 0.0;
        for (Ship s : act.currentScenario.getFriendlyShips())
            if ((!isFriendly && s.isVisibleToEnemy()) || isFriendly )
                totalValueFriendly += (s.getValue() * (100.0 - s.getDamage()));
        for(Ship s : act.currentScenario.getEnemyShips()) 
            if ((isFriendly && s.isVisibleToFriendly()) || !isFriendly)
                totalValueEnemy += (s.getValue() * (100.0 - s.getDamage()));
        
        if(isFriendly) {
            if(totalValueEnemy > 0)
                retVal = totalValueFriendly / totalValueEnemy;
            else    
                retVal = 99.0;
        }
        else {
        	if(totalValueFriendly > 0)
                retVal = totalValueEnemy / totalValueFriendly;
            else    
                retVal = 99.0;
        }
        return retVal;
    }

    private void AdjustEnemyAttackOrders(Ship ship) {

        Orders orders = ship.getShipOrders();
        // Re-tunes an enemy ship's orders from the enemy side's ratio, bucketed into av: 0 up to
        // 0.75, 1 up to 0.9, 2 up to 1.1, 3 up to 1.25, 4 up to 1.5, and 5 above that, so a ratio
        // of 1.2 gives 3.
        double advantageValue = GetAdvantageRatio(false);
        int av = 0;
        if (advantageValue > .75) av = 1;
        if (advantageValue > .9)  av = 2;
        if (advantageValue > 1.1) av = 3;
        if (advantageValue > 1.25) av = 4;
        if (advantageValue > 1.5) av = 5;
        if( orders.isEngageOnlyWithAdvantage() && ship.gunneryTarget != null && advantageValue < 0.0) {
            ship.getShipOrders().setEngageDistance(ship.gunneryTarget.getShipOrders().getEngageDistance());
        }
        else {
            
            getFlagship(false);
            // A ship that can fire torpedoes and has a target goes on a torpedo run, engaging from
            // further out the weaker its side: EXTREME at 0, LONG at 1, MEDIUM at 2–3, SHORT at
            // 4–5.
            if (ship.CanFireTorpedo() && ship.gunneryTarget !=null) {
                ship.getShipOrders().setMakeTorpedoRun(true);
                switch (av) {

                    case 0:

                        ship.getShipOrders().setEngageDistance(ENGAGE_DISTANCE.EXTREME);
                        break;

                    case 1:

                        ship.getShipOrders().setEngageDistance(ENGAGE_DISTANCE.LONG);
                        break;

                    case 2:
                    case 3:

                        ship.getShipOrders().setEngageDistance(ENGAGE_DISTANCE.MEDIUM);
                        break;

                    case 4:
                    case 5:

                        ship.getShipOrders().setEngageDistance(ENGAGE_DISTANCE.SHORT);
                        break;

                }

            }

            else {

                // Otherwise gun ships change orders only at the ends of the scale. At 0 they fight
                // only with advantage, at full speed; at 4 or 5 they close at full speed and
                // switch to EXTREME range if the target's top speed beats their own. Levels 1 to 3
                // leave the orders as they are.
                int speed = (int) ship.getSpeed();
                if (ship.gunneryTarget != null)
                    speed = ship.gunneryTarget.getMaxSpeed();

                switch (av) {

                    case 0:

                        ship.getShipOrders().setEngageOnlyWithAdvantage(true);
                        ship.setTarget_Speed(ship.getMaxSpeed());
                        break;

                    case 4:

                        ship.getShipOrders().setCloseOnTarget(true);
                        ship.setTarget_Speed(ship.getMaxSpeed());
                        if (speed > ship.getMaxSpeed())
                        	 ship.getShipOrders().setEngageDistance(ENGAGE_DISTANCE.EXTREME);
                        break;

                    case 5:

                        ship.getShipOrders().setCloseOnTarget(true);
                        ship.setTarget_Speed(ship.getMaxSpeed());
                        if (speed > ship.getMaxSpeed())
                        	 ship.getShipOrders().setEngageDistance(ENGAGE_DISTANCE.EXTREME);
                        break;

                }
            }
        }

    }

    private boolean selectGunneryTarget( Ship ship, boolean isFriendly) {

        // Picks a gun target from the opposing side among ships this side can see that are not
        // sinking and are within the first turret's maximum range, so the ship needs at least one
        // turret. The enabled rules run in order for each candidate and a later match overwrites
        // targetIndex; highest value and most dangerous share maxValue, while closest and
        // like-type share minValue.
        boolean retVal = false;
        int targetIndex = -1;
        int i = 0;
        int maxValue = -1;
        int minValue = 9999999;
         Orders orders = ship.getShipOrders();
         List<Ship> list;
         if(isFriendly)
            list = act.currentScenario.getEnemyShips();
         else
            list = act.currentScenario.getFriendlyShips();
       
        // A torpedo run switches on highest-value targeting and treats every candidate as at
        // distance 0, so range never rules one out.
        if (orders.isMakeTorpedoRun())
            orders.setTargetHighestValue(true);
            
         for( Ship s : list) {
        	
            boolean vis;
             if(isFriendly) 
                 vis = s.isVisibleToFriendly();
             else
                 vis = s.isVisibleToEnemy();
             if( vis && !s.isSinking()) {
                 double distance = Utilities.GetDistance(ship.getPos(), s.getPos());
                 if (orders.isMakeTorpedoRun())
                     distance = 0.0;
                 if (distance <= ship.getGunTurrets().get(0).getMaxRange()) {
                     if (orders.isTargetHighestValue() && s.getValue() > maxValue) {
                         maxValue = s.getValue(); targetIndex = i;
                     }
                     if (orders.isTargetClosest() && distance < minValue) {
                         minValue = (int)distance; targetIndex = i;
                     }
                     // Like-type doubles the distance to ships of another class, so a same-class
                     // ship at 6 km beats a different class at 4 km, which counts as 8.
                     if (orders.isTargetLikeShipType()) {
                         if (s.getClassType() != ship.getClassType())
                             distance *= 2.0;
                         if( distance < minValue) {
                             minValue = (int) distance; targetIndex = i;
                         }
                     }
                     if(orders.isTargetMostDangerous() && s.getDangerValue() > maxValue) {
                         maxValue = s.getDangerValue(); targetIndex = i;
                     }
                }
             }
             ++i;
         }
        
         // A log entry is written only when the target changes; with no candidate the target is
         // cleared and false is returned.
         if (targetIndex >= 0) {
             retVal = true;
             if (ship.gunneryTarget != list.get(targetIndex)) {
                 ship.gunneryTarget = list.get(targetIndex);
                 if (ship.getShipOrders().isMakeTorpedoRun())
                	 ship.makeLogEntry("Starting torpedo run at "  +  ship.gunneryTarget.getName());
                 else
                	 ship.makeLogEntry("Ordering turrets to target "  +  ship.gunneryTarget.getName());
             }
         }
         else
             ship.gunneryTarget = null;
         return retVal;
    }
        
    private boolean isEnemyShipVisible( Ship e_ship) {

        // An enemy is seen when any friendly ship is within kmVisibility scaled by the enemy's
        // class: 1.0 battleship, 0.9 battlecruiser, 0.75 heavy cruiser, 0.6 light cruiser, 0.4
        // destroyer, and 1.0 for any other class. With 20 km visibility a destroyer is seen inside
        // 8 km. In god mode every enemy is seen.
        boolean retVal = false;
        char degree = '\u00b0';
        DecimalFormat ifmt = new DecimalFormat("0");
        double vFactor = 1.0;
        for(  Ship ship : act.currentScenario.getFriendlyShips()) {
            switch( e_ship.getClassType()) {

                case BATTLESHIP:
                    vFactor = 1.0;
                    break;
                case BATTLECRUISER:
                    vFactor = .9;
                    break;
                case HEAVY_CRUISER:
                    vFactor = .75;
                    break;
                case LIGHT_CRUISER:
                    vFactor = .6;
                    break;
                case DESTROYER:
                    vFactor = .4;
                    break;
            }
        double distance = Utilities.GetDistance(ship.getPos(), e_ship.getPos());
         if( distance <= act.currentScenario.kmVisibility * vFactor || act.currentScenario.godMode ) {
          retVal = true;
          // The sighting is reported by toast and log from the first friendly in range, and only
          // when the enemy was not already visible, so it is announced once until contact is lost.
          if( !e_ship.isVisibleToFriendly() ) {
        	  MakeMessage(ship,  e_ship.getName() + " sighted!");
              distance = Utilities.GetDistance(ship.getPos(), e_ship.getPos());
              double bearing = Utilities.GetBearing(ship.getPos(), e_ship.getPos());
              MakeMessage(ship, "Distance: " + ifmt.format(distance) + " km   Bearing: " + ifmt.format(bearing) + degree);
              ship.makeLogEntry(e_ship.getName() + " sighted!." +
                         " Distance: "  + ifmt.format(distance) + " km   Bearing: " + ifmt.format(bearing) + degree );
          }
          break;
        }
    }
    return retVal;
    }
 
    private boolean isFriendlyShipVisibleToEnemy( Ship f_ship) {
    
    	
        // Mirror of isEnemyShipVisible for the enemy's view of f_ship; a new sighting is only
        // logged on the spotting enemy ship, with no toast.
        boolean retVal = false;
        char degree = '\u00b0';
        DecimalFormat ifmt = new DecimalFormat("0");
        double vFactor = 1;
        for( Ship ship : act.currentScenario.getEnemyShips()) {
            double distance = Utilities.GetDistance(ship.getPos(), f_ship.getPos());
            switch (f_ship.getClassType()) {

                case BATTLESHIP:
                    vFactor = 1.0;
                    break;
                case BATTLECRUISER:
                    vFactor = .90;
                    break;
                case HEAVY_CRUISER:
                    vFactor = .75;
                    break;
                case LIGHT_CRUISER:
                    vFactor = .60;
                    break;
                case DESTROYER:
                    vFactor = .40;
                    break;
            }  
            if(distance <= act.currentScenario.kmVisibility * vFactor || act.currentScenario.godMode) {
                retVal = true;
                if( !f_ship.isVisibleToEnemy() ) {
                    distance = Utilities.GetDistance(ship.getPos(), f_ship.getPos());
                    double bearing = Utilities.GetBearing(ship.getPos(), f_ship.getPos());
                    ship.makeLogEntry(f_ship.getName() + " sighted!." +
                            " Distance: "  + ifmt.format(distance) + " km   Bearing: " + ifmt.format(bearing) + degree );
                }
                break;
            }
        }
        return retVal;
    } 

    public void MakeMessage(Ship ship, String message)  {
        
	  // Shows a 10-second toast prefixed with the reporting ship's name.
	  act.makeToast(ship.getName() + " reports: " + message, 10000);
	}

    private Ship getFlagship(boolean isFriendly) {  
        // Returns the first flagged ship in that side's list, or null when none is flagged.
        Ship ship = null;
        if(isFriendly) {
                for( Ship s : act.currentScenario.getFriendlyShips()) {
                if(s.isFlagShip() ) {
                    ship = s; break;
                }
            }
        }
    else {
            for( Ship s : act.currentScenario.getEnemyShips()) {
            if(s.isFlagShip() ) {
                ship = s; break;
            }
        }
      }
      return ship;
    }

    private boolean hasAdvantage( boolean isFriendly) {
      // Uses the same strength totals as GetAdvantageRatio; a side has the advantage when its
      // total is at least 90 % of the opposing one, so 900 against 1000 qualifies and 899 does
      // not.
      boolean retVal;
      double totalValueFriendly = 0.0, totalValueEnemy = 0.0;
      for( Ship s : act.currentScenario.getFriendlyShips())
        if((!isFriendly && s.isVisibleToEnemy()) || isFriendly )
          totalValueFriendly += (s.getValue() * (100.0 - s.getDamage()));
      for( Ship s : act.currentScenario.getEnemyShips()) 
        if((isFriendly && s.isVisibleToFriendly()) || !isFriendly)
          totalValueEnemy += (s.getValue() * (100.0 - s.getDamage()));
      if(isFriendly) {
        if(totalValueFriendly >= 0.9 * totalValueEnemy)
            retVal = true;
        else
            retVal = false;
      }
      else {
        if(totalValueEnemy >= 0.9 * totalValueFriendly)
            retVal = true;
        else    
            retVal = false;
      }
      return retVal;
    }

    private boolean HeadedIntoExclusionZone(Ship ship, double bearing) {

		// Projects one point 5 km out along bearing and reports whether any exclusion zone
		// contains it; with no zones it is false.
		boolean retVal = false;
		if (!act.currentScenario.getExclusionZones().isEmpty()) {
			LatLng pos = Utilities.calculateNewPostionFromBearingDistance(ship.getPos(), bearing, 5.0); // five km out
			for (ExclusionZone zone : act.currentScenario.getExclusionZones()) {
				if (zone.ContainsPoint(pos)) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}

    private boolean InExclusionZone(Ship ship) {

		// True when the ship's current position lies inside any exclusion zone.
		boolean retVal = false;
		if (!act.currentScenario.getExclusionZones().isEmpty()) {
			LatLng pos = ship.getPos();
			for (ExclusionZone zone : act.currentScenario.getExclusionZones()) {
				if (zone.ContainsPoint(pos)) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}

    private void TurnOffFollowFlagShipOrders(boolean friendly) {
 
      // Clears follow-flagship on every ship of one side; used when that side's flagship turns to
      // fight.
      List<Ship> list;
      if (friendly)
        list = act.currentScenario.getFriendlyShips();
      else
        list = act.currentScenario.getEnemyShips();
      for( Ship ship : list) {
        ship.getShipOrders().setFollowFlagship(false);
      }
    }

    private void CheckForShipCollisions() {

        // Checks every ordered pair of ships from both sides. A pair closer than 0.2 km where
        // neither has collided collides when s1's bow point lies inside s2's hull; both stop dead,
        // get hit graphics and log entries, and take 140 × the other's average armor ÷ their own.
        // With armor 150 against 300, the 150 ship takes 280 and the other 70. Nothing in this
        // class clears hasCollided, so each ship collides at most once here.
        List<Ship> masterList = new ArrayList<Ship>();
        for( Ship ship : act.currentScenario.getFriendlyShips()) 
            masterList.add(ship);
        for( Ship ship : act.currentScenario.getEnemyShips()) 
            masterList.add(ship);
        
        int j = masterList.size(); int k;
        
        for (int i = 0; i < j; ++i) {
        	Ship s1 = masterList.get(i);
            for ( k = 0; k < j; ++k) {
                Ship s2 = masterList.get(k);
                if( s1 == s2) continue;
	               if( !s1.hasCollided && !s2.hasCollided && Utilities.GetDistance(s1.getPos(), s2.getPos()) < .2) {
	                LatLng pos = s1.GetPositionOnShip(SECTION.BOW);
	                if( Utilities.collisionWithShip(pos, s2)) {
                        CreateShipHit(s1, pos, 100, 100, (int)zoom);
                        s1.makeLogEntry("Collision with " + s2.getName() + ", heavy damage");
                        s1.setTarget_Speed(0); s1.setSpeed(0.0);
                        s1.hasCollided = true;
                        double damage = ((double)s2.getAveArmor() / s1.getAveArmor()) * 140.0;
                        s1.ApplyDamage( this, damage);
                        
                        CreateShipHit(s2, pos,100,100, (int)zoom);
                        s2.makeLogEntry ("Collision with " + s1.getName() + ", heavy damage");
                        s2.setTarget_Speed(0); s2.setSpeed(0.0);
                        s2.hasCollided = true;
                        damage = ((double)s1.getAveArmor() / s2.getAveArmor()) * 140.0;
                        s2.ApplyDamage(this, damage);
                   }
	            }
            }
        }
    }

    private void UpdateShips( long elapsedTime ) {
      
    	
    Ship flagShip; int i;
    
    // The core tick. With positive elapsed time it moves and steers every friendly ship and then
    // every enemy ship; it then ages all graphics, resolves torpedo hits and collisions, keeps the
    // wheel at the bow in Wheel mode and refreshes the status lines. Zero elapsed time skips both
    // ship passes.
    int zoom = (int)map.getCameraPosition().zoom;
    	
 	if( elapsedTime > 0) {
    	
      flagShip = null;
      
      DecimalFormat ifmt = new DecimalFormat("0");
      ENTRY_TYPE type = ENTRY_TYPE.NONE;
      // Converts milliseconds to hours: one tick at x4 is 4000 ms, about 0.00111 h.
      double hours = (double) elapsedTime / (60.0 * 60.0 * 1000.0);
      if( hours < 0) hours = 0;
      // Advantage is judged once per pass, before any ship moves.
      boolean advantage = hasAdvantage(true);
      
      for( Ship ship : act.currentScenario.getFriendlyShips()) {
      
            // The flagship is looked up lazily and cached for the pass; a disengaging ship clears
            // it, so the next ship looks it up again.
            if (flagShip == null)
                flagShip = getFlagship(true);
            type = ENTRY_TYPE.NONE;
            boolean isHeadedIntoExclusionZone = false;
            double new_target_bearing = ship.getTarget_bearing();
            // A ship inside a zone is stopped and skipped for this tick: no steering, targeting,
            // logging or visibility update.
            if ( InExclusionZone(ship)) {
                ship.setTarget_Speed(0);
                ship.setSpeed(0.0);
                continue;
            }
            if(!ship.isSinking()) {
                // If the current course meets a zone within 5 km, turn 10° away: subtract 10 when
                // the flagship's course is lower, otherwise add 10, wrapping around 0/360. This
                // sets isHeadedIntoExclusionZone, which blocks every other steering rule this
                // tick.
                if (HeadedIntoExclusionZone(ship, new_target_bearing)) {
                    if (flagShip != null && flagShip.getTarget_bearing() < new_target_bearing) {
                            new_target_bearing -= 10.0;
                            if(new_target_bearing < 0.0)
                                new_target_bearing += 360.0;
                        } else {
                            new_target_bearing += 10.0;
                            if( new_target_bearing > 360 )
                                new_target_bearing -= 360.0;
                        }
                    ship.setTarget_bearing(new_target_bearing);
                    type = ENTRY_TYPE.EXCLUSIONZONE;
                    isHeadedIntoExclusionZone = true;
                }

                // Movement uses the current bearing and speed; the rules below only choose
                // new_target_bearing and target speed. At 30 knots over 0.00111 h a ship advances
                // 30 × 1.852 × 0.00111 ≈ 0.062 km.
                double distance = ship.getSpeed() * 1.852 * hours;  // speed in knots/hr, converted here to km/hr
                LatLng shipPos = Utilities.calculateNewPostionFromBearingDistance(ship.getPos(), ship.getBearing(), distance);
                // Steering rules run in a fixed order and each may overwrite new_target_bearing
                // and the log type, so later ones win: follow flagship, close on target, bring
                // guns to bear, rejoin formation, disengage, torpedo run, waypoints.
                if (ship.getShipOrders().isFollowFlagship() && !isHeadedIntoExclusionZone) {
                    if (flagShip != null) {
                        // Matches the flagship's course unless that course heads into a zone; only
                        // a difference above 5° is logged.
                        if (ship.getTarget_bearing() != flagShip.getTarget_bearing()) {
                            if(Math.abs(ship.getTarget_bearing() - flagShip.getTarget_bearing()) > 5.0)
                                type = ENTRY_TYPE.MATCH_FLAGSHIP;
                            if(!HeadedIntoExclusionZone(ship, flagShip.getTarget_bearing()))
                                new_target_bearing = flagShip.getTarget_bearing();
                        }
                        // Matches the flagship's target speed, except when this ship is already at
                        // its maximum and the flagship wants at least this ship's target speed.
                        if (ship.getTarget_Speed() != flagShip.getTarget_Speed()) {
                            if (ship.getSpeed() != ship.getMaxSpeed() || flagShip.getTarget_Speed() < ship.getTarget_Speed() )
                                ship.setTarget_Speed(flagShip.getTarget_Speed());
                        }
                    }
                }
                if (ship.gunneryTarget != null) {
                    // Closing steers straight at the target at maximum speed.
                    if (ship.getShipOrders().isCloseOnTarget() && !isHeadedIntoExclusionZone) {
                        double bearing = Utilities.GetBearing(ship.getPos(), ship.gunneryTarget.getPos());
                        if (Math.abs(ship.getTarget_bearing() - bearing) > 2.0)
                            type = ENTRY_TYPE.CLOSE_ON_TARGET;
                         if(!HeadedIntoExclusionZone(ship, bearing))
                            new_target_bearing = bearing;
                         ship.setTarget_Speed(ship.getMaxSpeed());
                    }
                    // The first ready turret (status 0) with the target in range turns the ship
                    // broadside, unless it is closing, disengaging, on the previous tick's torpedo
                    // run or avoiding a zone. Of the two perpendiculars it takes the one nearer
                    // the current bearing by plain difference: target at 30 and heading 100 give
                    // 120 and 300, so 120.
                    for( GunTurret gt : ship.getGunTurrets()) {
                        if (gt.status == 0 && gt.isInRange(ship.gunneryTarget) && 
                        		!ship.getShipOrders().isCloseOnTarget() && !ship.disengaging && !ship.torpedoRun && !isHeadedIntoExclusionZone) {
                            double bearing = Utilities.GetBearing(ship.getPos(), ship.gunneryTarget.getPos());
                            int b1 = (int)bearing + 90;
                            if(b1 > 360) b1 -= 360;
                            int b2 = (int)bearing - 90;
                            if(b2 < 0) b2 += 360;
                            if (Math.abs(b1 - (int)ship.getBearing()) > Math.abs(b2 - (int)ship.getBearing())) {
                                if (Math.abs(ship.getTarget_bearing() - b2) > 10.0)
                                    type = ENTRY_TYPE.BRING_GUNS_TO_BEAR;
                                new_target_bearing = b2;
                            } 
                            else {
                                if (Math.abs(ship.getTarget_bearing() - b1) > 10.0)
                                    type = ENTRY_TYPE.BRING_GUNS_TO_BEAR;
                                new_target_bearing = b1;
                            }
                            
                            // If that broadside heads into a zone the other one is tried; if both
                            // do, the course stays as it was and nothing is logged.
                            if (HeadedIntoExclusionZone(ship, new_target_bearing)) {
                                if( new_target_bearing == b2 )
                                    new_target_bearing = b1;
                                else
                                    new_target_bearing = b2 ;
                                if (HeadedIntoExclusionZone(ship, new_target_bearing)) {
                                    type = ENTRY_TYPE.NONE;
                                    new_target_bearing = ship.getTarget_bearing();
                                }
                            } 
                            // Turning to fight cancels following the flagship, and when the
                            // flagship itself turns, every friendly ship stops following.
                            ship.getShipOrders().setFollowFlagship(false);
                            if(ship.equals(flagShip))
                            	TurnOffFollowFlagShipOrders(true);
                            break;
                        }
                    }
                }
 
                // Rejoining applies only when another ship holds the flag. A ship with any torpedo
                // salvo left turns to a torpedo run instead; otherwise within 2 km it goes back to
                // following, and further out it steers to intercept the flagship.
                if (ship.getShipOrders().isRejoinFormation() && !isHeadedIntoExclusionZone && flagShip != null && !flagShip.equals(ship)) {
                    boolean making_run = false;
                    for( TorpedoMount mount : ship.getTorpedoMounts() ) {
                        if( mount.isSalvoAvailable()) {
                            ship.getShipOrders().setMakeTorpedoRun(true);
                            making_run = true;
                            break;
                        }
                    }
                    if (!making_run) {
                        if(Utilities.GetDistance(ship.getPos(), flagShip.getPos()) < 2.0)
                            ship.getShipOrders().setFollowFlagship(true);
                        else {
                            double bearing = Utilities.calculateIntercept(ship, ship.getSpeed(), flagShip);
	                        if (Math.abs(ship.getTarget_bearing() - bearing) > 2.0)
	                            type = ENTRY_TYPE.RESUME_STATION;
	                        new_target_bearing = bearing;
                        }
                     }
                  }
                  // Ships following a flagship other than themselves are skipped here. The rest,
                  // when their side lacks the advantage and the enemy has a flagship, run directly
                  // away from that flagship at full speed, drop their waypoints and are marked
                  // disengaging.
                  if(ship.getShipOrders().isEngageOnlyWithAdvantage() && !isHeadedIntoExclusionZone) {
                      if(ship.getShipOrders().isFollowFlagship() && !ship.equals(flagShip)){
                      }
                      else {
                          if(!advantage && getFlagship(false) != null) {
                              double bearing = Utilities.GetBearing(getFlagship(false).getPos(), ship.getPos());
                              if (Math.abs(ship.getTarget_bearing() - bearing) > 2.0)
                                  type = ENTRY_TYPE.DISENGAGING;
                              ship.disengaging = true;
                             if(!HeadedIntoExclusionZone(ship, bearing))
                            	 new_target_bearing = bearing;
                              ship.setTarget_Speed(ship.getMaxSpeed());
	                          ship.getWayPoints().clear();
	                          // Clearing flagShip makes the next ship look it up again and passes
	                          // null to this ship's log entry.
	                          flagShip = null;
	                      }
                      }
                }
                
                ship.getOverlay().setBearing((int)ship.getBearing());
                // Friendly ships are always visible to their own side; visibility to the enemy is
                // recomputed every tick.
                ship.setPos(shipPos);
                ship.setVisibleToFriendly(true);
                ship.setVisibleToEnemy(isFriendlyShipVisibleToEnemy(ship));
                ship.UpdateShip(this, map, elapsedTime, zoom);
                // The gun target is refreshed after UpdateShip has run with the previous one.
                selectGunneryTarget(ship,true);
                ship.torpedoRun = false;
                // A torpedo run takes full speed and an intercept course on the target, then hands
                // firing to FigureTorpedoFiring.
                if (ship.getShipOrders().isMakeTorpedoRun() && ship.gunneryTarget != null  && !isHeadedIntoExclusionZone) { // Make Torpedo Run
                	ship.setTarget_Speed(ship.getMaxSpeed());
                    double bearing = Utilities.calculateIntercept(ship, ship.getSpeed(), ship.gunneryTarget);
                    if (Math.abs(ship.getTarget_bearing() - bearing) > 2.0)
                        type = ENTRY_TYPE.TORPEDO_RUN;
                    ship.torpedoRun = true;
                 	if(!HeadedIntoExclusionZone(ship, bearing))
                 		new_target_bearing = bearing;
                    ship.FigureTorpedoFiring(this);
                }
           
                Thread.yield();

                // Waypoints steer only when no other order or target applies. The first waypoint
                // is dropped once the ship is within 0.25 km of it, and the ship then heads for
                // the next.
                if (!ship.getWayPoints().isEmpty() && !ship.getShipOrders().isFollowFlagship() && !ship.getShipOrders().isCloseOnTarget() &&
                		ship.gunneryTarget == null && !ship.getShipOrders().isRejoinFormation() && !isHeadedIntoExclusionZone) {
                    LatLng wpPos = ship.getWayPointsLatLng().get(0);
                    if (Utilities.GetDistance(shipPos, wpPos) <= .25) {
                        ship.getWayPoints().remove(0);
                    }
                    if (!ship.getWayPoints().isEmpty()) {
                        wpPos = ship.getWayPointsLatLng().get(0);
                        double bearing = Utilities.GetBearing(shipPos, wpPos);
                        if (Math.abs(ship.getTarget_bearing() - bearing) > 2.0)
                            type = ENTRY_TYPE.WAYPOINT_CHANGE;
                         if(!HeadedIntoExclusionZone(ship, bearing))
                        	 new_target_bearing = bearing;
                    }
                }
            }
            // The chosen course and the last log type are applied even to sinking ships, whose
            // target bearing is left as it was.
            ship.setTarget_bearing(new_target_bearing);
            ship.addLogEntry(type, flagShip);
      }
      
      
      // The enemy pass mirrors the friendly one; the comments below cover only where it differs.
      advantage = hasAdvantage(false);
      flagShip = null;
      
      for( Ship ship : act.currentScenario.getEnemyShips()) {
	  
            if (flagShip == null)
                flagShip = getFlagship(false);
            type = ENTRY_TYPE.NONE;
            boolean isHeadedIntoExclusionZone = false;
            double new_target_bearing = ship.getTarget_bearing();
            if ( InExclusionZone(ship)) {
                ship.setTarget_Speed(0);
                ship.setSpeed(0.0);
                continue;
            }
            if(!ship.isSinking()) {
                if (HeadedIntoExclusionZone(ship, new_target_bearing)) {
                    if (flagShip != null && flagShip.getTarget_bearing() < new_target_bearing) {
                            new_target_bearing -= 10.0;
                            if (new_target_bearing < 0.0)
                                new_target_bearing += 360.0;
                        } else {
                            new_target_bearing += 10.0;
                            if(new_target_bearing > 360)
                                new_target_bearing -= 360.0;
                        }
                    ship.setTarget_bearing(new_target_bearing);
                    type = ENTRY_TYPE.EXCLUSIONZONE;
                    isHeadedIntoExclusionZone = true;
                }

                double distance = ship.getSpeed() * 1.852 * hours;  // speed in knots/hr, converted here to km/hr
                LatLng shipPos = Utilities.calculateNewPostionFromBearingDistance(ship.getPos(), ship.getBearing(), distance);
                if (ship.getShipOrders().isFollowFlagship() && !isHeadedIntoExclusionZone) {
                    if (flagShip != null) {
                        if (ship.getTarget_bearing() != flagShip.getTarget_bearing()) {
                            if (!HeadedIntoExclusionZone(ship, flagShip.getTarget_bearing()))
                                new_target_bearing = flagShip.getTarget_bearing();
                            if (Math.abs(ship.getTarget_bearing() - flagShip.getTarget_bearing()) > 5.0)
                                type = ENTRY_TYPE.MATCH_FLAGSHIP;
                            }
                         if (ship.getTarget_Speed() != flagShip.getTarget_Speed()) {
                            if (ship.getSpeed() != ship.getMaxSpeed() || flagShip.getTarget_Speed() < ship.getTarget_Speed() )
                                ship.setTarget_Speed(flagShip.getTarget_Speed());
                            }
                    }
                }
      
                if (ship.gunneryTarget != null) {
                    if (ship.getShipOrders().isCloseOnTarget() && !isHeadedIntoExclusionZone) {
                        double bearing = Utilities.GetBearing(ship.getPos(), ship.gunneryTarget.getPos());
                        if (Math.abs(ship.getTarget_bearing() - bearing) > 2.0)
                            type = ENTRY_TYPE.CLOSE_ON_TARGET;
                        if(!HeadedIntoExclusionZone(ship, bearing))
                        	new_target_bearing = bearing;
                          ship.setTarget_Speed(ship.getMaxSpeed());
                    }
                    for (GunTurret gt : ship.getGunTurrets() ) {
                        if (gt.status == 0 && gt.isInRange(ship.gunneryTarget) && !ship.getShipOrders().isCloseOnTarget() && 
                        		!ship.disengaging && !ship.torpedoRun && !isHeadedIntoExclusionZone) {
                            double bearing = Utilities.GetBearing(ship.getPos(), ship.gunneryTarget.getPos());
                            int b1 = (int) bearing + 90;
                            if(b1 > 360) b1 -= 360;
                            int b2 = (int) bearing - 90;
                            if (b2 < 0) b2 += 360;
                            if (Math.abs(b1 - (int)ship.getBearing()) > Math.abs(b2 - (int)ship.getBearing())) {
                                if (Math.abs(ship.getTarget_bearing() - b2) > 10.0)
                                    type = ENTRY_TYPE.BRING_GUNS_TO_BEAR;
                                new_target_bearing = b2;
                            } 
                            else {
                                if (Math.abs(ship.getTarget_bearing() - b1 ) > 10.0)
                                    type = ENTRY_TYPE.BRING_GUNS_TO_BEAR;
                                new_target_bearing = b1;
                            }
                            if(HeadedIntoExclusionZone(ship, new_target_bearing)) {
                                if( new_target_bearing == b2 )
                                 new_target_bearing = b1;
                                else
                                 new_target_bearing = b2 ;
                                if( HeadedIntoExclusionZone(ship, new_target_bearing)) {
                                	type = ENTRY_TYPE.NONE;
                                	new_target_bearing = ship.getTarget_bearing();
                                }
                            } 
                            ship.getShipOrders().setFollowFlagship(false); 
                            if(ship.equals(flagShip))
                            	TurnOffFollowFlagShipOrders(false);
                            break;
                        }
                    }
                }
 
                // Enemy rejoin tries the torpedo run even without a flagship, and its intercept
                // course respects zones.
                if (ship.getShipOrders().isRejoinFormation() && !isHeadedIntoExclusionZone) {
                    boolean making_run = false;
                    for (TorpedoMount mount : ship.getTorpedoMounts()) {
                        if (mount.isSalvoAvailable()) {
                            ship.getShipOrders().setMakeTorpedoRun(true);
                            making_run = true;
                            break;
                        }
                    }
                    if (!making_run && flagShip != null && !flagShip.equals(ship)) {
                        if (Utilities.GetDistance(ship.getPos(), flagShip.getPos()) < 2.0)
                            ship.getShipOrders().setFollowFlagship(true);
                        else {
                            double bearing = Utilities.calculateIntercept(ship, ship.getSpeed(), flagShip);
                            if (Math.abs(ship.getTarget_bearing() - bearing) > 2.0)
                                type = ENTRY_TYPE.RESUME_STATION;
                            if(!HeadedIntoExclusionZone(ship, bearing))
                            	new_target_bearing = bearing;
                        }
                    }
                }
                if (ship.getShipOrders().isEngageOnlyWithAdvantage() && !isHeadedIntoExclusionZone) {
                    if (ship.getShipOrders().isFollowFlagship() && !ship.equals(flagShip)) {

                    } else {
                        if (!advantage && getFlagship(true) != null) {
                            double bearing = Utilities.GetBearing(getFlagship(true).getPos(), ship.getPos());
                            // Disengaging is logged only past 5° here, against 2° for friendly
                            // ships.
                            if (Math.abs(ship.getTarget_bearing() - bearing) > 5.0)
                                type = ENTRY_TYPE.DISENGAGING;
                            ship.disengaging = true;
                            if(!HeadedIntoExclusionZone(ship, bearing))
                             new_target_bearing = bearing;
                            ship.setTarget_Speed(ship.getMaxSpeed());
                        }
                    }
                }
                
              // Enemy overlays and markers are moved here explicitly. Visibility to friendlies is
              // recomputed, and enemies always count as seen by their own side.
              ship.getOverlay().setPosition(shipPos);
              ship.shipMarker.setPosition(shipPos);
              ship.getOverlay().setBearing((int)ship.getBearing());
              ship.setPos(shipPos);
              ship.setVisibleToFriendly(isEnemyShipVisible(ship));
              ship.setVisibleToEnemy(true);
              ship.UpdateShip(this, map, elapsedTime, zoom);
              Ship oldTarget = ship.gunneryTarget;
              selectGunneryTarget(ship, false);
              // An enemy that just lost its target goes back to its orders, course and speed from
              // the start of the scenario.
              if(ship.gunneryTarget == null && oldTarget != null) {
            	  ship.setShipOrders(ship.originalOrders.Clone());
            	  new_target_bearing = ship.originalBearing;
            	  ship.setTarget_Speed(ship.originalSpeed);
              }
              ship.torpedoRun = false;
              if(ship.getShipOrders().isMakeTorpedoRun() && ship.gunneryTarget != null && !isHeadedIntoExclusionZone) {
            	  ship.setTarget_Speed(ship.getMaxSpeed());
            	  double bearing = Utilities.calculateIntercept(ship, ship.getSpeed(), ship.gunneryTarget);
            	  if(Math.abs(ship.getTarget_bearing() - bearing) > 2.0)
            		  type = ENTRY_TYPE.TORPEDO_RUN;
            	  ship.torpedoRun = true;
                  if(!HeadedIntoExclusionZone(ship, bearing))
                  	new_target_bearing = bearing;
                  ship.FigureTorpedoFiring(this);
              }
              
              Thread.yield();

              if (!ship.getWayPoints().isEmpty() && !ship.getShipOrders().isFollowFlagship()&& 
            		  ship.gunneryTarget == null && !ship.getShipOrders().isCloseOnTarget() && 
            		  !ship.getShipOrders().isRejoinFormation() && !isHeadedIntoExclusionZone) {
                // Walks the waypoints while each is nearer than the last and farther than 0.25 km,
                // heads for the nearest one found, and deletes all before it. With distances 3.0,
                // 2.0 and 2.5 km it heads for the second and deletes the first.
                double prevD = 99999;
                i = 0; int index =0;
                for( LatLng ll : ship.getWayPointsLatLng() ) {
                 	  double distance2 = Utilities.GetDistance(shipPos, ll);
                       if(distance2 < prevD &&  distance2 > .25) {
                          prevD = distance2; index = i;
                       }
                       else break;
                       i++;
                }
                LatLng wpPos = ship.getWayPointsLatLng().get(index);
                for( i = index -1;  i >= 0; --i )
                   ship.getWayPoints().remove(i);
                 double bearing = Utilities.GetBearing(shipPos, wpPos);
                 if (Math.abs(ship.getTarget_bearing() - bearing) > 2.0)
                         type = ENTRY_TYPE.WAYPOINT_CHANGE;
                 if(!HeadedIntoExclusionZone(ship, bearing))
              	   new_target_bearing = bearing;
                }
              // Outside god mode the enemy's orders are re-tuned from the balance of forces every
              // tick; in god mode they are left to the player.
              if(!act.currentScenario.godMode)
            	  AdjustEnemyAttackOrders(ship);
          }
            ship.setTarget_bearing(new_target_bearing);
            // The flagship is read again after each enemy, so a flag change this tick is seen by
            // the next ship and by the log.
            flagShip = getFlagship(false);
            ship.addLogEntry(type, flagShip);
        }
        // The waypoint line is hidden after every moving pass; setPaused shows it again through
        // UpdatePoints.
        shipWayPoints.setVisible(false);
     }
    
    
      // Graphics pass: each graphic ages by elapsedTime. Graphics faded past 0.95 transparency,
      // all waypoint points, and torpedoes that have run their maxRange are collected and removed
      // back to front.
      i = 0;
      List<Integer> deleteList = new ArrayList<Integer>();
      boolean runningTorpedos = false;
      try {
          for( Graphic g : graphicList) { 	  
        	  g.UpdateTime(map, elapsedTime, zoom);
	          if(g.transparency > .95 || g.type == TYPE.POINT)
	              deleteList.add(i);
              if( g.type == TYPE.TORPEDO )
	              if( g.distanceTraveled >= g.maxRange)
	            	  deleteList.add(i);
	              else
	            	  runningTorpedos = true;
                ++i;
        }
 
        Collections.sort(deleteList);
        for (int k = deleteList.size() - 1; k >= 0; k--) {
        	i = deleteList.get(k);
            Graphic graphic = graphicList.get(i);
            graphic.deleteOverlay();
            graphicList.remove(i);
        }
 
        // Torpedoes carry no side, so running torpedoes are tested against every ship of both
        // sides. Only those with distanceTraveled above 0.5 can hit; each hit adds a hit graphic
        // (100 for enemies, 80 for friendlies), logs severe damage when it exceeds 5, applies the
        // damage and removes the torpedo.
        if( runningTorpedos) {
        	for(Ship ship : act.currentScenario.getEnemyShips()) {
	        	deleteList.clear();
	        	// An index loop is used because CreateShipHit appends to graphicList during the
	        	// scan.
	        	for( int ii = 0; ii < graphicList.size(); ++ii) {
	        		Graphic g = graphicList.get(ii);
	        	 if( g.type == TYPE.TORPEDO && g.distanceTraveled > .5 && Utilities.collisionWithShip(g.position, ship)) {
	                 CreateShipHit(ship, g.position, 100,100, zoom);
	                 double damage = ship.FigureNewTorpedoDamage();
	                 if(damage > 5.0)
	                     ship.makeLogEntry("Hit by Torpedo!, severe damage reported");
	                 else
	                     ship.makeLogEntry("Hit by Torpedo!, minimal damage reported");
	                 ship.ApplyDamage(this, damage);
	                 deleteList.add(ii);
	        	 	}
	        	}
                Collections.sort(deleteList);
                for (int k = deleteList.size() - 1; k >= 0; k--) {
                	i = deleteList.get(k);
                    Graphic graphic = graphicList.get(i);
                    graphic.deleteOverlay();
                    graphicList.remove(i);
                }
        	}
        	for(Ship ship : act.currentScenario.getFriendlyShips()) {
	        	deleteList.clear();
	        	for(  int ii = 0; ii < graphicList.size(); ++ii) {
	        		Graphic g = graphicList.get(ii);
	       			if( g.type == TYPE.TORPEDO && g.distanceTraveled > .5 && Utilities.collisionWithShip(g.position, ship)) {
	                 CreateShipHit(ship, g.position, 80,80, zoom);
	                 double damage = ship.FigureNewTorpedoDamage();
	                 if(damage > 5.0)
	                     ship.makeLogEntry("Hit by Torpedo!, severe damage reported");
	                 else
	                     ship.makeLogEntry("Hit by Torpedo!, minimal damage reported");
	                 ship.ApplyDamage(this, damage);
	                 deleteList.add(ii);
	       			}
	        	}
                Collections.sort(deleteList);
                for (int k = deleteList.size() - 1; k >= 0; k--) {
                	i = deleteList.get(k);
                    Graphic graphic = graphicList.get(i);
                    graphic.deleteOverlay();
                    graphicList.remove(i);
    	        }
	        }
        }
        
        // Collisions are checked after torpedoes; any exception in this pass is shown through
        // Alert instead of ending the tick.
        CheckForShipCollisions();
      } catch(Exception e) { 
    	  Alert("MapFrag UpdateShips", e.getMessage());
      }
      
      // In Wheel mode the wheel overlay follows the selected ship's bow each tick.
      if(act.action == ACTION.Wheel) {
    		LatLng bow = GetPositionOnShip(selectedShip, SECTION.BOW);
    		shipWheel.setPosition(bow);
    		shipWheel.setVisible(true);
    	}
     
     // An empty message refreshes the numbers without changing the headline.
     UpdateStatus("");
 
     }
 
    public void Alert( String title, String message) {
       
    	// Shows the title and message in a Yes/No dialog; Yes quits the activity and No only
    	// closes it. The catch blocks in this class report through here.
    	QuestionDialog d = new QuestionDialog(act, title, message, "Yes", "No", false);
		View.OnClickListener listen = new View.OnClickListener() {
		public void onClick(View v ) {
			d.dismiss();
			int id = v.getId();
			if (id == R.id.btnPositive) {
					act.Quit();
					}
			}
		};
		d.setListener(listen);
		d.show();

    }

    private void EvaluateGameOver() {
    	
    // A side has lost when every ship on it is sinking. Either result shows a message, stops
    // further checks and turns on god mode, which lets the player select, steer and see every
    // ship; both messages can appear in the same tick.
    boolean activeFriendly = false; boolean activeEnemy = false;
    for( Ship ship : act.currentScenario.getFriendlyShips() )
    	if(!ship.isSinking() ) {
    		activeFriendly = true;
    		break;
    	}
    for( Ship ship : act.currentScenario.getEnemyShips() )
    	if(!ship.isSinking() ) {
    		activeEnemy = true;
    		break;
    	}
	if(!activeEnemy) {
		Utilities.Alert(act, "Congratulations!  All Enemy Ships have been Sunk");
		gameOverShown = true;
		act.currentScenario.godMode = true;
	}
	if(!activeFriendly) {
		Utilities.Alert(act, "Draats!  All Friendly Ships have been Sunk");
		gameOverShown = true;
		act.currentScenario.godMode = true;
		}
    }

	@Override
	public void UpdateStatus(String message) {
		
		// Keeps showing the last status ship, falling back to the selected ship when there is
		// none.
		if( statusShip == null)
			statusShip = selectedShip;
		UpdateStatus(statusShip, message);
	}
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

		// Builds the menu named by the menu field. Each item's group id is that menu's id, which
		// onContextItemSelected decodes with MENU.fromInt, and item ids from 1 identify the
		// choice.
		super.onCreateContextMenu(menu, v, menuInfo);
    	switch( this.menu) {
    	case SCENARIO_MENU:
	 		menu.setHeaderTitle("Scenario Menu");
			menu.setHeaderIcon(R.drawable.admiral_image);
			menu.add(this.menu.getId(), 1, 1, "Change Title..");
			menu.add(this.menu.getId(), 2, 2, "Change Description..");
			menu.add(this.menu.getId(), 3, 3, "Change Visibility..");
			menu.add(this.menu.getId(), 4, 4, "Set God Mode..");
			menu.add(this.menu.getId(), 5, 5, "Toggle Sound");
			menu.add(this.menu.getId(), 6, 6, "Map: Normal");
			menu.add(this.menu.getId(), 7, 7, "Map: Satellite");
			menu.add(this.menu.getId(), 8, 8, "Map: Hybrid");
			break;
	    	case SHIP_MENU:
		 		menu.setHeaderTitle(selectedShip.getName() + " Menu");
				menu.setHeaderIcon(R.drawable.admiral_image);
				menu.add(this.menu.getId(), 1, 1, "Add WayPoints");
				menu.add(this.menu.getId(), 2, 2, "Clear WayPoints");
				menu.add(this.menu.getId(), 3, 3, "Set Speed..");
				menu.add(this.menu.getId(), 4, 4, "Set Bearing");
				menu.add(this.menu.getId(), 5, 5, "Set Orders");
				menu.add(this.menu.getId(), 6, 6, "Set as Flagship");
				break;
	    	case WAYPOINT_MENU:	
	    		menu.setHeaderTitle(selectedShip.getName() + " WayPoint Menu");
				menu.setHeaderIcon(R.drawable.admiral_image);
				menu.add(this.menu.getId(), 1, 1, "Insert WayPoint Before");
				menu.add(this.menu.getId(), 2, 2, "Remove WayPoint");
				menu.add(this.menu.getId(), 3, 3, "Clear All WayPoints");
				menu.add(this.menu.getId(), 4, 4, "Set WayPoint Speed");
				menu.add(this.menu.getId(), 5, 5, "Set WayPoint Orders");
				break;
	    	}
	}
    
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Dispatches on group id and then item id; it always returns false.
		switch( MENU.fromInt(item.getGroupId()) ) {
    	case SCENARIO_MENU:
	    	switch(item.getItemId()) {
	    	case 1: // ChangeTitle 
	    		
				// Title and description edits apply only when OK is pressed.
				final EditTextDialog etDialog2 = new EditTextDialog(act, "Change Scenario Title",  act.currentScenario.getName(),  "Ok", "Cancel");	
		 		View.OnClickListener listener = new View.OnClickListener() {
		 			public void onClick(View v ) {
		 				etDialog2.dismiss();
		 				int id = v.getId();
		 				if (id == R.id.btnOK) 
		 					act.currentScenario.name = etDialog2.getEditText();
		 			}
		 		};
		 		etDialog2.setListener(listener); etDialog2.show();
		 		break;
		 	case 2: //Change Description
		 		final EditTextDialog et = new EditTextDialog(act, "Change Scenario Description", act.currentScenario.desc,  "Ok", "Cancel");	
		 		View.OnClickListener listener2 = new View.OnClickListener() {
		 			public void onClick(View v ) {
		 				et.dismiss();
		 				int id = v.getId();
		 				if (id == R.id.btnOK) 
		 					act.currentScenario.desc = et.getEditText();
		 			}
		 		};
		 		et.setListener(listener2);et.show();
		 		break;
		 	case 3:	// Change Visibility
		 		
				final EditNumberDialog enDialog = new EditNumberDialog(act, "Battleship Visibility Distance (km)", String.valueOf(act.currentScenario.kmVisibility), "Ok", "Cancel");
				View.OnClickListener listener1 = new View.OnClickListener() {
				public void onClick(View v ) {
					enDialog.dismiss();
					int id = v.getId();
					if (id == R.id.btnOK) 
						act.currentScenario.kmVisibility = (int) enDialog.getEditText();
					act.action = ACTION.None;
					}
				};
				enDialog.setListener(listener1); enDialog.show();
				break;
		 	case 4: //God Mode
		 		// God mode lets the player select, steer and see enemy ships, and stops
		 		// AdjustEnemyAttackOrders from running.
		 		if( act.currentScenario.godMode) {
		 			Utilities.Alert(act, "God Mode: Deactived !");
			 		act.currentScenario.godMode = false;
		 		}
		 		else {
		 			Utilities.Alert(act, "God Mode: Active !");
		 			act.currentScenario.godMode = true;
		 		}
		 		break;
		 	case 5:	//Toggle Sound
	    	
		 		if( act.sounds ) {
		 			Utilities.Alert(act, "Sound Off");
		 			act.sounds = false;
		 		}
				else {
		 			Utilities.Alert(act, "Sound On");
				act.sounds = true;
				}
			 	break;
		 	case 6:	// Normal Mode
		 		// The map type is saved on the scenario as well as applied.
		 		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		 		act.currentScenario.mapType = GoogleMap.MAP_TYPE_NORMAL;
			 	break;
		 	case 7: // Satellite Mode
		 		map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		 		act.currentScenario.mapType = GoogleMap.MAP_TYPE_SATELLITE;
			 	break;
		 	case 8:	// Hybrid Mode
		 		map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		 		act.currentScenario.mapType = GoogleMap.MAP_TYPE_HYBRID;
			 	break;
	    	}	
	    	break;
 	case SHIP_MENU: 
 		// Ship menu choices act only on friendly ships unless god mode is on.
 		if(act.currentScenario.godMode || isFriendly(selectedShip)) {
 		 	switch(item.getItemId()) {
 		 	case 1: // Add More WayPoints

 		 		// As with the waypoint button, an empty list is seeded with the ship's position so
 		 		// taps append after it.
 		 		act.makeToast("Touch Map to Add New..Press Again to End", 5000);
	    		if( selectedShip.getWayPoints().isEmpty() )
	                selectedShip.getWayPoints().add( new SerializableLatLng(selectedShip.getPos()));
	            act.action = ACTION.WayPoints_Add;
	            break;
	    	case 2: // Clear WayPoints
	    		selectedShip.getWayPoints().clear();
	    		// Clearing waypoints also drops the waypoint menu selection.
	    		wayPointIndex = -1;
	    		break;
	    	case 3: // Set Speed
	    		SpeedDialog sd = new SpeedDialog(this, selectedShip);
	    		sd.show();
	    		break;
	    	case 4: // Manual Course
	    		// Works like the course button, but the wheel is shown at once at the bow.
	    		LatLng bow = GetPositionOnShip(selectedShip, SECTION.BOW);
	    		shipWheel.setPosition(bow);
	    		shipWheel.setVisible(true);
	    		act.action = ACTION.Wheel;
	    		break;
	    	case 6: // Set Flagship
		 		// Every friendly flagship gives up the flag before the selected ship takes it,
		 		// with log entries on both ships.
		 		for( Ship s : act.currentScenario.getFriendlyShips() ) 
		 			if(s.isFlagShip()) {
		 				s.setFlagShip(false);
		 				s.makeLogEntry("Transferring Flag to " + selectedShip.getName());
		 			}
		 		selectedShip.setFlagShip(true);
		 		selectedShip.makeLogEntry("Assuming title of Flagship");
		 		break;
	    	}
 		}
    	break;
    
	    case WAYPOINT_MENU: 
	 		switch(item.getItemId()) {
	    	case 1: // Insert WayPt
	    		// Waypoint actions need a chosen waypoint; nothing happens and false is returned
	    		// while wayPointIndex is negative.
	    		if( wayPointIndex < 0 ) return false;
	    			act.makeToast("Touch Map to Insert New WayPoint", 5000);
	    			act.action = ACTION.WayPoints_Insert;
	    		break;
	    	case 2: // Remove WayPt
	    		if( wayPointIndex < 0 ) return false;
	    		selectedShip.getWayPoints().remove(wayPointIndex);
	    		wayPointIndex = -1;
	    		break;
	    	case 3: // Clear WayPoints
	    		selectedShip.getWayPoints().clear();
	    		wayPointIndex = -1;
	    		break;
	    	}
	    	break;
	    	
	    }
		return false;
	}
	
	@Override
	public void onMapLongClick(LatLng pos) 
	{
		
		// A long press opens the scenario context menu on the fragment's root view, which
		// onCreateView registered.
		menu = MENU.SCENARIO_MENU;
		act.openContextMenu(this.getView()); 
	}

}
