/*
 * Implements the scenario editor screen, which places, selects and configures friendly and enemy
 * ships on a Google map. Button presses, popup dialogs and context-menu items mostly set
 * `act.action` to a mode, and `onMapClick` then reads that mode to finish the step on the next map
 * tap, such as placing a ship, adding waypoints, setting a bearing or measuring. All edits go
 * straight into the lists and fields of `act.currentScenario`. `UpdateShips` redraws the ship
 * overlays, the shared highlight circle, the waypoint line and the point markers after each
 * change. `setActivity` must be called before the view is created, because `onCreateView` and
 * `LoadScenarioShips` use `act` at once.
 */
package ralravan.fleetcommander;

import android.app.Fragment;
import android.app.Service;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextMenu;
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
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import ralravan.fleetcommander.data.ExclusionZone;
import ralravan.fleetcommander.data.Graphic;
import ralravan.fleetcommander.data.GunTurret;
import ralravan.fleetcommander.data.SerializableLatLng;
import ralravan.fleetcommander.data.Ship;
import ralravan.fleetcommander.utils.EditNumberDialog;
import ralravan.fleetcommander.utils.EditTextDialog;
import ralravan.fleetcommander.utils.QuestionDialog;
import ralravan.fleetcommander.utils.ShipInfoDialog;
import ralravan.fleetcommander.utils.ShipOrdersDialog;
import ralravan.fleetcommander.utils.ShipPicker;
import ralravan.fleetcommander.utils.SpeedDialog;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditFragment extends Fragment implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener,
	GoogleMap.OnMapLongClickListener, FleetCommanderFrag {
	
    /**
     * Comes from the MapView in `onCreateView` and receives every overlay that this fragment
     * draws.
     */
    private GoogleMap map;
    /**
     * Each lifecycle callback below forwards to this view, since a MapView needs its host to pass
     * on create, resume, pause, destroy and low-memory events.
     */
    private MapView mapView;
    private ProgressBar wait;	
    /**
     * Supplies the current scenario, the action mode, toasts and the context menu. It must be set
     * through `setActivity` before `onCreateView` runs.
     */
    MainActivity act = null;
    View currentView = null;
    /**
     * One circle shared by all ships and moved to whichever ship is selected, drawn blue for
     * friendly and red for enemy. The first `CreateShip` call creates it.
     */
    protected  Circle shipHighlight = null;
    /**
     * One polyline reused for the waypoints of the selected ship only. The first `CreateShip` call
     * creates it.
     */
    private  Polyline shipWayPoints = null;
    private  Polygon exclusionZone = null;
    /**
     * Steering-wheel image, hidden until a Set Heading or Set Bearing request places it at the bow
     * of the selected ship.
     */
    protected  GroundOverlay shipWheel = null;
    /**
     * Point overlays for waypoints and pending exclusion-zone corners. `UpdateShips` deletes and
     * rebuilds them on every redraw.
     */
    private List<Graphic> graphicList = new ArrayList<>();
    /**
     * Chosen by `onMapLongClick` just before it opens the context menu, so that
     * `onCreateContextMenu` knows which item set to build.
     */
    private Utilities.MENU menu = Utilities.MENU.NONE;
    /**
     * Filled by `CreateShip` so that the info-window adapter can find the ship behind a touched
     * marker.
     */
    private HashMap<Marker, Ship> markerMap = new HashMap<>();
    long lastTime = -1;
    int followSelectedIndex = -1;
    /**
     * Index of `selectedShip` within the friendly list when `isFriendly` is true, or within the
     * enemy list when it is false. Delete Ship removes by this index.
     */
    int shipIndex = -1;
    /**
     * Position in the selected ship's waypoint list picked by a long press, or -1 when none is
     * picked. It is never 0, because entry 0 is the ship's own start point.
     */
    int wayPointIndex = -1;
    private Ship selectedShip = null;
    /**
     * Last camera zoom seen by `onCameraChange`. It sets point-graphic sizes and is passed to the
     * ship redraws.
     */
    private float zoom = 15;
    /**
     * Tells which side `selectedShip` belongs to. `CreateShip` also reads it to decide which
     * scenario list receives a new ship.
     */
    boolean isFriendly = true;
    private LatLng measurePt = null;
    /**
     * Corners collected in AddExclusionPoints mode. End Exclusion Zone turns them into a zone once
     * there are at least three.
     */
    private List<LatLng> exclusionPoints = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("mapOverlayView_FRAG", "onCreate");		
	}

	/**
	 * Builds the layout, sets up the map and its listeners, wires the edit buttons and then
	 * rebuilds the scenario's ships on the map. `initDrawView` has to run before `setupActions`,
	 * because the button lookup uses `currentView`.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.edit_master, container, false);
		Log.d("MAP_FRAG", "onCreateView");		
		initDrawView(view);
		
		mapView = (MapView) view.findViewById(R.id.mapview);
		mapView.onCreate(savedInstanceState);
		map = mapView.getMap();			
		MapsInitializer.initialize(act);
		// Sets a fixed starting view. `LoadScenarioShips` replaces it when the scenario has a
		// saved camera position.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(40.565755, -74.035843), 9);
		map.animateCamera(cameraUpdate);
		ImageControl.InitGoogle();
		registerForContextMenu(view);			
		map.setOnCameraChangeListener(this);
		map.setOnMapClickListener(this);
		map.setOnMapLongClickListener(this);
		setupActions();
		// Recreates every stored ship as live map overlays. The first ship created here also
		// creates the highlight circle, the waypoint line and the wheel.
		LoadScenarioShips();
		// Suppress the map toolbar which appears when you click a marker.
		map.getUiSettings().setMapToolbarEnabled(false);
		
		// Setting popup adapters
		
		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
		    // Runs when a ship marker's popup is built. It also makes that ship the active one, so
		    // showing a popup changes the selection.
		    @Override
		    public View getInfoWindow(Marker marker) {
		    	// Builds the popup for a touched ship marker and makes that ship the active one
		    	View v = act.getLayoutInflater().inflate(R.layout.info_window, null);
		    	Ship ship = markerMap.get(marker);
		    	ChangeActiveShip(ship);
		    	// Unicode degree sign, added after the course value.
		    	char degree = 0x00B0; 		    	
		    	TextView txt = (TextView)v.findViewById(R.id.txtShipName);
		    	txt.setText(ship.getName());
		    	ImageView image =  (ImageView)v.findViewById(R.id.imgShip);		    	
			    image.setImageBitmap(BitmapFactory.decodeResource(act.getResources(), 
			    		ship.displayimageId));
		    	TextView txt1 = (TextView)v.findViewById(R.id.txtSnippet);
		    	// Speed and course are cast to int, so the fractions are dropped: a speed of 12.9
		    	// shows as 12 knots.
		    	txt1.setText("Speed: " + (int)ship.getSpeed() + " knots");
		    	TextView txt2 = (TextView)v.findViewById(R.id.txtSnippet2);
		    	txt2.setText("Course: " + (int)ship.getBearing() + degree);
		        return v;
		    }

		    // Returning null here is allowed because `getInfoWindow` already supplies the whole
		    // popup view.
		    @Override
		    public View getInfoContents(Marker marker) {
		        return null;
		    }
		});

		// The popup will be opened in the InfoWindowAdapter unless onMarkerClick returns true
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
		        @Override
		        public boolean onMarkerClick(Marker marker) {            
		            // Treats a marker tap like a map tap at the marker's position, so the usual
		            // selection logic runs. Returning false keeps the default marker handling,
		            // which shows the popup above.
		            onMapClick(marker.getPosition());		            
		            return false;
		        }
		    });
		
		return view;		
	}
	

	/**
	 * Looks for `ship` in the friendly list and then in the enemy list using `equals`. On a match
	 * it records the list index and the side, moves the highlight, reports the change and redraws.
	 * It returns false when `ship` is null, when it is already selected, or when it is in neither
	 * list.
	 */
	public boolean ChangeActiveShip(Ship ship ) {
		
		boolean retVal = false;
		int i = 0;
		if ( ship != null && !selectedShip.equals(ship))
		{
			for (Ship s : act.currentScenario.getFriendlyShips())	
			{
				if (!s.equals(ship))
				{
					i++;
					continue;
				}
				// Match !		
				selectedShip = s;
				shipIndex = i;
				shipHighlight.setCenter(selectedShip.getPos());
				isFriendly = true;
				UpdateStatus("Active Ship Changed to " + selectedShip.getName());
				Vibrate(25);
				retVal = true;
				break;
			}	
			
			// The enemy search restarts the counter, because `shipIndex` is always an index into
			// the list of the matched side.
			if (!retVal)
			{
				i = 0;
				for (Ship s : act.currentScenario.getEnemyShips())
				{
					if (!s.equals(ship))
					{
						i++;
						continue;
					}
	
					// Match !		
					selectedShip = s;
					shipIndex = i;
					shipHighlight.setCenter(selectedShip.getPos());
					isFriendly = false;
					UpdateStatus("Active Ship Changed to " + selectedShip.getName());
					Vibrate(25);
					retVal = true;
					break;
				}
			}
		}
		
		if (retVal)
		{
			UpdateShips();
		}
		
		return retVal;
	}	
	
	public void setActivity(MainActivity act) {
        this.act = act;
    }	
	
	public void cleanUp() {

		
	}	


	
	
	/**
	 * Handles the edit toolbar. `button` is the offset of the pressed button from `btnEdit0`, as
	 * computed in `setupActions`. Most cases only switch the mode in `act.action` and show a hint,
	 * and the next map tap completes the step.
	 */
	public void EditButtonPressed(int button){


		switch (button) {
			
		case 0: // Add Friendly Unit
		{
			isFriendly = true;
    		act.makeToast("Add Friendly Ship", 5000);
    		new ShipPicker(act);
			act.action = Utilities.ACTION.None;
		}			
		break;	
		
		case 1: // Add Enemy Unit
		{
			isFriendly = false;
    		act.makeToast("Add Enemy Ship", 5000);
    		new ShipPicker(act);
			act.action = Utilities.ACTION.None;
		}			
		break;	
		
		case 2: // Zoom In
		{
			// Reads the live camera zoom, not the cached field, then steps it by one level around
			// the current centre.
			float zoom = map.getCameraPosition().zoom;
			zoom +=1;
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, zoom);
			map.animateCamera(cameraUpdate);
			act.action = Utilities.ACTION.None;
		}
		break;		
		
		case 3: // Zoom Out
		{
			float zoom = map.getCameraPosition().zoom;
			zoom -=1;
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, zoom);
			map.animateCamera(cameraUpdate);	
			act.action = Utilities.ACTION.None;
		}
		break;
		
		case 4: // Orders
		{
			if (selectedShip != null)
			{
				ShipOrdersDialog soDlg = new ShipOrdersDialog(act, selectedShip, this, null);
				soDlg.show();
			}
		}
		break;
		
		case 5: // Set Heading
		{
			
			if (selectedShip != null) { 
				act.makeToast("Touch Screen to Set Bearing", 5000);
				// The wheel is centred on the bow point, half a ship length ahead along the
				// current bearing.
				LatLng bow = GetPositionOnShip(selectedShip, Ship.SECTION.BOW);
				shipWheel.setPosition(bow);
				shipWheel.setVisible(true);
				act.action = Utilities.ACTION.Wheel;
			}
			else
				act.makeToast("Add Ship First!", 5000);
		}
		break;			
		
		case 6: // Set Speed
		{
			if (selectedShip != null) { 
				SpeedDialog sd = new SpeedDialog(this, selectedShip);
				sd.show();
			}
			else
				act.makeToast("Add Ship First!", 5000);	
			act.action = Utilities.ACTION.None;
		}
		break;				
		
		case 7: // Reposition Ship
		{
			if (selectedShip != null) { 
				act.makeToast("Touch the Map to Reposition the Ship", 5000);
				act.action = Utilities.ACTION.Reposition;
			}
		}
		break;	
		
		case 8: // Ship Info
		{
			if (selectedShip != null) { 
				ShipInfoDialog dlg = new ShipInfoDialog(act, "Ship Information", selectedShip, this, null);				
				dlg.show();
			}
		}
		break;		
		
		case 9: // Add Waypoints
		{
			if (selectedShip != null) { 
	    		
				// Works as a toggle: pressing the button while already in WayPoints_Add mode ends
				// the mode and redraws.
				if (act.action == Utilities.ACTION.WayPoints_Add)
				{
					UpdateShips();
					act.action = Utilities.ACTION.None;
					act.makeToast("Done Adding WayPoints", 5000);
	    		}
	    		else
	    		{
	    			act.makeToast("Touch Map to Add New..Press Again to End", 5000);
	    			// Seeds an empty route with the ship's own position, so entry 0 is always the
	    			// start and the line is drawn from the ship.
	    			if (selectedShip.getWayPoints().isEmpty())
	    			{
	    				selectedShip.getWayPoints().add(new SerializableLatLng(selectedShip.getPos()));
	    			}
	    			act.action = Utilities.ACTION.WayPoints_Add;
	    		}
			}
			else
				act.makeToast("Add Ship First!", 5000);	
		}
		break;		
		
		case 10: // Remove Last Waypoint
		{ 
			if (selectedShip != null) { 
				act.makeToast("Removing Last WayPoint", 5000);
				// Removes only when more than one entry exists, so the start point at index 0
				// stays. With k = 1 nothing is removed.
				int k = selectedShip.getWayPoints().size();
				if (k > 1)
				{
					selectedShip.getWayPoints().remove(k -1);
				}
				UpdateShips();
			}
			else
				act.makeToast("Add Ship First!", 5000);	
		}
		break;
		
		case 11: // Measure
		{
			act.action = Utilities.ACTION.Measure1;
			act.makeToast("Measure: Touch Map to set Base Pt", 5000);
		}
		break;
		
		case 12: // Add Exclusion Zone
		{
				act.action = Utilities.ACTION.AddExclusionPoints;
				act.makeToast("Add Exclusion Points: Touch Map to add zone points", 5000);
		}
		break;
		
		case 13: // End Exclusion Zone
		{
			// A zone needs a polygon of at least three corners. With two points a toast is shown
			// and the points are kept for further taps.
			if (exclusionPoints.size() > 2)
			{
				// The new zone is built from `exclusionPoints` before that list is cleared on the
				// next line.
				act.currentScenario.getExclusionZones().add(new ExclusionZone("zone", map, exclusionPoints));
				act.makeToast("Exclusion Zone Added", 5000);
				exclusionPoints.clear();
				act.action = Utilities.ACTION.None;
				UpdateShips();
			}
			else
			{
				act.makeToast("Need at least 3 points to make an exclusion zone!", 5000);
			}				
		}
		break;
		
		}		
	}
	
	/**
	 * Stores the picked ship as a template in `selectedShip` and opens the info dialog. The dialog
	 * is given the `PlaceShip` method to call back on confirmation.
	 */
	public void SetPickedShip(Ship ship)
	{
		selectedShip = ship;
		
		try
		{
			// PlaceShip is called back once the ship info dialog is confirmed
			Method callback = EditFragment.class.getMethod("PlaceShip", (Class<?>[]) null);
			
			// The dialog is only constructed once `getMethod` succeeds, so `PlaceShip` must stay
			// public and take no arguments. If it is renamed, the lookup throws and no dialog
			// appears.
			ShipInfoDialog dlg = new ShipInfoDialog(act, "Ship Information", ship, this, callback);	
			dlg.show();
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Arms PlaceShip mode, and `onMapClick` then builds the template held in `selectedShip` at the
	 * next tapped position.
	 */
	public void PlaceShip()
	{
	
		act.makeToast("Touch the Map to Place the Ship", 5000);
		act.action = Utilities.ACTION.PlaceShip;
	}
	
	/**
	 * Adds a small ground-overlay dot at `pos`, sized from the current zoom, and keeps it in
	 * `graphicList` so the next redraw can remove it.
	 */
	public void CreatePoint(LatLng pos)
	{
		
		// `zoom - 1` is raised as a power of two and truncated to int before multiplying, so each
		// zoom level halves the size. At zoom 15, f = 16384 * 400 = 6553600 and size = 90. At zoom
		// 16, f = 13107200 and size = 45.
		int f = (int) Math.pow(2, zoom-1) * 400;
		int size = 591657550/f;

		Graphic point = new Graphic(act, Graphic.TYPE.POINT, pos, size, size);
		
		GroundOverlayOptions boption = new GroundOverlayOptions()
        .image(ImageControl.point)
        .position(pos, size, size)
        .transparency((float) .05)
        .zIndex(Utilities.SHOW_ORDER.POINT.getId()); 
		
		point.setOverlayOptions(boption);
		point.createOverlay(map);
		graphicList.add(point);		
	}
	
	/**
	 * Keeps the inflated root view so that later button and progress-bar lookups can search it.
	 */
	protected void initDrawView(View view) {
    	wait = (ProgressBar)view.findViewById(R.id.progressMap);
    	currentView = view;
    }
	

	
	public void UpdateToolLabel(String label)
	{

		
	}	
	
	/**
	 * Gives each edit button its bitmap and a shared listener, then hides spare buttons up to id
	 * offset 19. The button ids must be consecutive starting at `btnEdit0`.
	 */
	public void setupActions()
	{ 
		// Edit buttons have consecutive ids; the offset is the button number
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For example, the button with id `btnEdit0 + 5` maps to case 5, Set Heading, in
				// `EditButtonPressed`.
				int buttonNo = (v.getId() - R.id.btnEdit0);
				EditButtonPressed(buttonNo);				
			}
		};	
		
		int i;
		for (i = 0; i < ImageControl.EditIDs.length; i++) {
			ImageButton btn = (ImageButton)currentView.findViewById(R.id.btnEdit0 + i);
			btn.setImageBitmap(ImageControl.edit_bitmaps[i]);
			btn.setOnClickListener(listener);
		}	
		
		// Unused buttons for eventual expansion		
		for (i = ImageControl.EditIDs.length; i < 20; i++) {
			// Spare slots may have no view in the layout, so a null lookup is skipped.
			ImageButton btn = (ImageButton)currentView.findViewById(R.id.btnEdit0 + i);
			if (btn != null)
				btn.setVisibility(View.GONE);
		}
		
		// Shows the button strip and hides the play progress bar.
		setPlayMode(false);
		
	}	
	
	/**
	 * Toggles enabled state on the first `PlayIDs.length` buttons, counting from `btnEdit0`.
	 */
	public void enableActions(boolean enable)
	{
		int i;
		for (i = 0; i < ImageControl.PlayIDs.length; i++) {
			ImageButton btn = (ImageButton)currentView.findViewById(R.id.btnEdit0 + i);
			btn.setEnabled(enable);
		}
		
		
		
	}

	/**
	 * Builds the menu that matches the `menu` field set by `onMapLongClick`. Each item uses
	 * `menu.getId()` as its group, which lets `onContextItemSelected` tell the three menus apart.
	 * The ship and waypoint menus show the name of the selected ship.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		switch (this.menu) {

		case SCENARIO_MENU:
		{
			menu.setHeaderTitle("Scenario Menu");
			menu.setHeaderIcon(R.drawable.admiral_image);
			menu.add(this.menu.getId(), 1, 1, "Change Title..");
			menu.add(this.menu.getId(), 2, 2, "Change Description..");
			menu.add(this.menu.getId(), 3, 3, "Visibility..");
			menu.add(this.menu.getId(), 4, 4, "God Mode..");
			menu.add(this.menu.getId(), 5, 5, "Save As..");	
			menu.add(this.menu.getId(), 6, 6, "Delete");
			menu.add(this.menu.getId(), 7, 7, "Remove last Excl Zone");
			menu.add(this.menu.getId(), 8, 8, "Map: Normal");
			menu.add(this.menu.getId(), 9, 9, "Map: Satellite");
			menu.add(this.menu.getId(), 10, 10, "Map: Hybrid");
							
			
		}
		break;
		
		case SHIP_MENU:
		{
			menu.setHeaderTitle(selectedShip.getName() + " Menu");
			menu.setHeaderIcon(R.drawable.admiral_image);
			menu.add(this.menu.getId(), 1, 1, "Add WayPoints");	
			menu.add(this.menu.getId(), 2, 2, "Clear WayPoints");						
			menu.add(this.menu.getId(), 3, 3, "Set Speed..");	
			menu.add(this.menu.getId(), 4, 4, "Set Bearing");	
			menu.add(this.menu.getId(), 5, 5, "Set Orders");	
			menu.add(this.menu.getId(), 6, 6, "Set as Flagship");	
			menu.add(this.menu.getId(), 7, 7, "Delete Ship");
		}	
							
		break;
		
		case WAYPOINT_MENU:
		{
			menu.setHeaderTitle(selectedShip.getName() + " WayPoint Menu");
			menu.setHeaderIcon(R.drawable.admiral_image);				
			menu.add(this.menu.getId(), 1, 1, "Insert WayPoint Before");
			menu.add(this.menu.getId(), 2, 2, "Remove WayPoint");
			menu.add(this.menu.getId(), 3, 3, "Clear All WayPoints");
			
		}
		
		break;
		
		default:
			break;
		}
	}	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final EditTextDialog etDialog;
		final EditNumberDialog enDialog;
		final QuestionDialog d;	
		final EditTextDialog et;
		int i = 0;		
		LatLng bow;

		// Recovers the menu kind from the item's group id, then dispatches on the item id given in
		// `onCreateContextMenu`. Every path ends in `UpdateShips`, so changes appear on the map at
		// once.
		switch (Utilities.MENU.fromInt(item.getGroupId())) {

		case SCENARIO_MENU:
		{
			switch (item.getItemId()) {
			case 1: // Change Scenario Title
			{
				etDialog = new EditTextDialog(act,"Change Scenario Title", 
						act.currentScenario.getName(),"Ok", "Cancel");					
				
				View.OnClickListener  listener = new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						etDialog.dismiss();
						
						if (view.getId() == R.id.btnOK)
							// Ok pressed
						{
							// The dialog fields are final locals so that the anonymous listeners
							// can read them. The OK button writes the entered text back to the
							// scenario.
							act.currentScenario.name = etDialog.getEditText();
						}
					}
				};
				
				etDialog.setListener(listener);
				etDialog.show();
								
			}
			break;
			
			case 2: // Change Scenario Description
			{
				et = new EditTextDialog(act, "Change Scenario Description", 
						act.currentScenario.desc, "Ok","Cancel");	
				View.OnClickListener l2 = new View.OnClickListener() {
		
					@Override
					public void onClick(View view) {
						et.dismiss();
						
						if (view.getId() == R.id.btnOK)
						{
							act.currentScenario.desc = et.getEditText();						
						}
					}
				};				
				et.setListener(l2);
				et.show();	
			}
			break;	
			
			case 3: // Visibility Distance
			{
    			enDialog = new EditNumberDialog(act, "Visibility Distance (km)", 
    					String.valueOf(act.currentScenario.kmVisibility), "Ok", "Cancel");	
    			View.OnClickListener  listener1 = new View.OnClickListener() {
    										
					@Override
					public void onClick(View view) {
												
						enDialog.dismiss();
						
						if (view.getId() == R.id.btnOK)
						{
							// The value from the number dialog is truncated to whole kilometres:
							// 7.8 becomes 7.
							act.currentScenario.kmVisibility = (int)enDialog.getEditText();							
						}
						
						act.action = Utilities.ACTION.None;
					}
				};	
			
				enDialog.setListener(listener1);
				enDialog.show();
			}
			break;	
			
			case 4: // God Mode
			{
				if (act.currentScenario.godMode){
    				Utilities.Alert(act, "God Mode: Deactived !");
    				act.currentScenario.godMode = false;				
    			}
    			else{
    				Utilities.Alert(act, "God Mode: Active !");
    				act.currentScenario.godMode = true;				
    			}
			}
			break;			
			
			case 5: // Save As..
			{
	
				etDialog = new EditTextDialog(act, "Scenario Save", 
						act.currentScenario.getName(),"Ok", "Cancel");
				View.OnClickListener  listener3 = new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						etDialog.dismiss();
						if (view.getId() == R.id.btnOK)
						{
							// If they change the name of the scenario, and it is not a new scenario
							// then do a save as.  We do this by clearing the ID, so it is like a new scenario
							if (!act.currentScenario.name.equals(etDialog.getEditText()))
							{
								// A changed name on a scenario not called "New Scenario" clears
								// the id before the save command is sent.
								if (!act.currentScenario.name.equals("New Scenario"))
									act.currentScenario.id = "";	// This is a new Scenario
							}
								
							act.currentScenario.name = etDialog.getEditText();
							act.SendCommandMessage(Utilities.cmd_SAVEASSCENARIO, null);
						}
					}
				};						
				etDialog.setListener(listener3);
				etDialog.show();
								
			}
			break;	
			
			case 6: // Delete Scenario	
			{
			
				d = new QuestionDialog(act, "Scenario Editing", "Delete Scenario ?", "Yes", "No",true);
				View.OnClickListener  listen4 = new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						d.dismiss();
						if (view.getId() == R.id.btnCancel)
						{
							
						}
						else if (view.getId() == R.id.btnPositive)
						{
							act.SendCommandMessage(Utilities.cmd_DELETESCENARIO, null);
						}
					}	
				};		
				d.setListener(listen4);
				d.show();
			}
			break;	
			
			case 7: // Remove last Exclusion Zone
				// Hides the newest zone on the map before removing it from the list, so its
				// polygon does not stay drawn.
				i = act.currentScenario.getExclusionZones().size();
				if (i >= 1)
				{
					act.currentScenario.getExclusionZones().get(i - 1).showZone(false);
					act.currentScenario.getExclusionZones().remove(i - 1);
				}
			break;
			
			case 8: // Map: Normal
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				// The map type is stored in the scenario as well as applied to the map.
				act.currentScenario.mapType = GoogleMap.MAP_TYPE_NORMAL;
			break;
			
			case 9: // Map: Satellite
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				act.currentScenario.mapType = GoogleMap.MAP_TYPE_SATELLITE;
			break;
			
			case 10: // Map: Hybrid
				map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				act.currentScenario.mapType = GoogleMap.MAP_TYPE_HYBRID;
			break;	
		
			}		
		}
		break;
		
		case SHIP_MENU:
		{
			switch (item.getItemId()) {
			
			case 1: // Add WayPoints
				act.makeToast("Touch Map to Add New..Press Again to End", 5000);
				// Same start-point seeding as toolbar button 9, so index 0 holds the ship's own
				// position.
				if (selectedShip.getWayPoints().isEmpty())
				{
					selectedShip.getWayPoints().add(new SerializableLatLng(selectedShip.getPos()));
				}
				act.action = Utilities.ACTION.WayPoints_Add;
				break;
			
			case 2: // Clear WayPoints
				selectedShip.getWayPoints().clear();	
				// Resets the picked waypoint, because its index no longer exists after clearing.
				wayPointIndex = -1;				
				break;
				
			case 3: // Set Speed
			{
				SpeedDialog sd = new SpeedDialog(this, selectedShip);
				sd.show();
			}
			break;

			case 4: // Set Bearing
			{
				bow = GetPositionOnShip(selectedShip, Ship.SECTION.BOW);
				shipWheel.setPosition(bow);
				shipWheel.setVisible(true);
				act.action = Utilities.ACTION.Wheel;
			}
				break;

			case 5: // Set Orders
			{
				if (selectedShip != null) { 
					ShipOrdersDialog soDlg = new ShipOrdersDialog(act, selectedShip, this, null);
					soDlg.show();
				}
			}
			break;			
			
			case 6: // Set FlagShip
			{
				// Clears the flag on every ship of the selected ship's side and then sets it on
				// that ship, leaving one flagship per side.
				if (isFriendly)
				{
					for (Ship ship : act.currentScenario.getFriendlyShips())		
							ship.setFlagShip(false);
				}
				else
				{
					for (Ship ship : act.currentScenario.getEnemyShips())		
						ship.setFlagShip(false);
				}
				
				selectedShip.setFlagShip(true);						
				break;
			}
			case 7: // Delete Ship	
			{
				// Removes by the stored index from the list chosen by `isFriendly`, then deletes
				// the ship's overlays and clears the selection. `CheckforFlagShips` then gives a
				// side without a flagship its first ship as flagship.
				if (shipIndex >= 0)
				{
					if (isFriendly)
					{
						act.currentScenario.getFriendlyShips().remove(shipIndex);
					}
					else
					{
						act.currentScenario.getEnemyShips().remove(shipIndex);
					}
					
					selectedShip.RemoveOverlays();
					selectedShip = null;
					shipIndex = -1;
					CheckforFlagShips();
				}
			}
			break;
			
			}			
		}			
		break;
		
		case WAYPOINT_MENU:
		{
			switch (item.getItemId()) {
			
			case 1: // Add WayPoint Before
				
				// Insert only arms WayPoints_Insert mode, and the next map tap puts the new point
				// at `wayPointIndex`, before the picked one.
				if (wayPointIndex >= 0)
				{
					act.makeToast("Touch Map to Insert New WayPoint", 5000);
					act.action = Utilities.ACTION.WayPoints_Insert;
				}
				break;	
				
			case 2: // Remove WayPoint
				
				if (wayPointIndex >= 0)
				{
					// Removing an entry shifts later entries down, so the stored index is reset
					// instead of reused.
					selectedShip.getWayPoints().remove(wayPointIndex);
					wayPointIndex = -1;
				}
				break;
				
			case 3: // Clear All WayPoints
				selectedShip.getWayPoints().clear();	
				wayPointIndex = -1;
				break;
			}
		}
		break;
		
		default:
			break;
		}		
		
		UpdateShips();
		return false;
	}


	/**
	 * Pause, destroy, low-memory and resume are each passed to `mapView`, as a MapView must be
	 * told about them by its host.
	 */
	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}



	@Override
	public void onLowMemory() {
		Utilities.Alert(act, "Low Memory");
		super.onLowMemory();
		mapView.onLowMemory();
	}


	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}	
	
	/**
	 * Shows either the edit button strip (false) or the play progress bar (true), never both.
	 */
	private void setPlayMode(boolean set)
	{
		HorizontalScrollView scroll = (HorizontalScrollView)currentView.findViewById(R.id.horizontalScrollView1);
		ProgressBar bar = (ProgressBar)currentView.findViewById(R.id.playProgress);
		
		if (set)
		{
			bar.setVisibility(View.VISIBLE);
			scroll.setVisibility(View.GONE);
		}
		else
		{
			bar.setVisibility(View.GONE);
			scroll.setVisibility(View.VISIBLE);			
		}			
	}

	

	/**
	 * Saves the camera centre and zoom into the scenario so that `LoadScenarioShips` can restore
	 * them, then redraws so that sizes follow the zoom. The zoom is stored truncated: 14.8 is
	 * saved as 14.
	 */
	@Override
	public void onCameraChange(CameraPosition pos) {
		zoom = pos.zoom;
		act.currentScenario.pos = new SerializableLatLng(pos.target);
		act.currentScenario.zoom = (int)zoom;
		UpdateShips();
	}
	
	/**
	 * Short haptic feedback, skipped when the system returns no vibrator service.
	 */
	private void Vibrate(int milliseconds)
    {
    	Vibrator myVib = (Vibrator) act.getSystemService(Service.VIBRATOR_SERVICE);
    	
    	if (myVib != null)
    		myVib.vibrate(milliseconds);
    }	
	
	/**
	 * Swaps each stored ship for a live copy with map overlays. Each list is copied, cleared, and
	 * refilled through `CreateShip`, which appends to the side chosen by `isFriendly`. For that
	 * reason `isFriendly` is set before each loop: enemy ships are done first, then friendly ones.
	 */
	private void LoadScenarioShips()
	{
		// The copy is needed because `CreateShip` adds to the very list being rebuilt, and
		// iterating that list while adding to it would fail.
		List<Ship> list = new ArrayList<>();
		
		for (Ship ship : act.currentScenario.getEnemyShips())			
			list.add(ship);
		
		isFriendly = false;
		act.currentScenario.getEnemyShips().clear();
		for (Ship ship : list)	
		{
			CreateShip(ship, ship.getPos());			
		}
		
		list.clear();
		
		isFriendly = true;
		for (Ship ship : act.currentScenario.getFriendlyShips())			
			list.add(ship);

		act.currentScenario.getFriendlyShips().clear();
		for (Ship ship : list)	
		{
			CreateShip(ship, ship.getPos());			
		}		

		act.action = Utilities.ACTION.None;
		
		// `CreateShip` leaves the last created ship selected, so the selection is reset and then
		// set to the first friendly ship, or the first enemy ship if there are no friendly ones.
		selectedShip = null;
				
		// if no ship is selected, pick one first friendly, then enemy
		if (act.currentScenario.getFriendlyShips().size() > 0)
			selectedShip = act.currentScenario.getFriendlyShips().get(0);
		if (selectedShip == null && act.currentScenario.getEnemyShips().size() > 0)
		{
			selectedShip = act.currentScenario.getEnemyShips().get(0);
			isFriendly = false;
		}
		
		if (selectedShip != null)
		{
			if (isFriendly)
				shipHighlight.setStrokeColor(Color.BLUE);
			else
				shipHighlight.setStrokeColor(Color.RED);
		}
		
		// Restores the camera saved by `onCameraChange`, replacing the default view set in
		// `onCreateView`.
		if (act.currentScenario.pos != null)
		{		
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(act.currentScenario.pos.getLatLng(), act.currentScenario.zoom);
			map.animateCamera(cameraUpdate);	
		}
		
		// Exclusion zones are drawn after the ships, once the map is ready.
		act.currentScenario.InitExclusionZones(map, true);
		
		UpdateShips();
		
    	Vibrate(25); 
		
	}	
	
	/**
	 * Finishes whichever step `act.action` has armed. In None mode a tap selects a ship within 0.5
	 * of the touch (the same distance unit that Measure reports as km), friendly ships before
	 * enemy ones. Most other modes act once and return to None. WayPoints_Add and
	 * AddExclusionPoints stay active, so that several points can be added.
	 */
	@Override
	public void onMapClick(LatLng pos) {

		int i = 0;
		boolean found = false;
		
		switch (act.action) {
		
			case None:
			{
				for (Ship ship : act.currentScenario.getFriendlyShips())					
				{
					// The selected ship is skipped, so a tap near overlapping ships can move the
					// selection to another ship. `i` counts the list position so that `shipIndex`
					// matches the list used.
					if (!ship.equals(selectedShip) && Utilities.GetDistance(ship.getPos(), pos) <= .5)
					{
						selectedShip = ship;
						shipIndex = i;
						shipHighlight.setCenter(selectedShip.getPos());
						shipHighlight.setStrokeColor(Color.BLUE);
						// Radius is 1.25 times the ship length, halved and truncated: a 100-long
						// ship gives (int)62.5 = 62.
						shipHighlight.setRadius((int)((selectedShip.getLength() * 1.25) / 2));
						Vibrate(25);
						found = true;
						isFriendly = true;
						break;
					}
					i++;
				}
				
				if (!found)
				{
					i = 0;
					for (Ship ship : act.currentScenario.getEnemyShips())		
					{
						if (!ship.equals(selectedShip) && Utilities.GetDistance(ship.getPos(), pos) <= .5)
						{
							selectedShip = ship;
							shipIndex = i;
							shipHighlight.setCenter(selectedShip.getPos());
							shipHighlight.setStrokeColor(Color.RED);		
							shipHighlight.setRadius((int)((selectedShip.getLength() * 1.25) / 2));
							Vibrate(25);
							found = true;
							isFriendly = false;
							break;
						}
						i++;
					}
				}
				
				if (found)
				{
					act.makeToast("Selecting " + selectedShip.getName(), 5000);
					UpdateShips();
				}
			}
			break;
			
			case PlaceShip:		// Finish Placing A Ship
			{
				// Zooms to level 16 on the placement point. `CreateShip` then reads the new zoom
				// for turret sizing.
				zoom = 16;
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(pos, zoom);
				map.animateCamera(cameraUpdate);			
				// `selectedShip` still holds the template chosen in the picker. `CreateShip`
				// builds the live ship from it at the tapped position and makes the new ship the
				// selection.
				CreateShip(selectedShip, pos);
				CheckforFlagShips();
				Vibrate(25);
				act.action = Utilities.ACTION.None;
			
			}			
			break;
			
			case WayPoints_Add:
			{
				selectedShip.getWayPoints().add(new SerializableLatLng(pos));	
				UpdateShips();
			}
			break;
			
			case WayPoints_Insert:
			{
				// Inserts before the long-pressed waypoint, pushing it and the later points one
				// place back, then leaves insert mode.
				selectedShip.getWayPoints().add(wayPointIndex, new SerializableLatLng(pos));	
				wayPointIndex = -1;
				act.action = Utilities.ACTION.None;
				UpdateShips();
			}
			break;			
			
			case Wheel:
			{
				shipWheel.setVisible(false);
				char degree = 0x00B0;
				// Set Ship to New Bearing
				double bearing = Utilities.GetBearing(selectedShip.getPos(), pos);
				// Sets both the current and the target bearing, so the ship turns at once instead
				// of steering toward the new heading. The fraction of the computed bearing is
				// dropped.
				selectedShip.setTarget_bearing((int)bearing);
				selectedShip.setBearing((int)bearing);
				act.action = Utilities.ACTION.None;
				UpdateStatus("Setting Bearing to " + (int) bearing + degree);
				UpdateShips();
			}
			break;
			
			case Reposition:
			{
				selectedShip.setPos(pos);				
				UpdateShips();
				Vibrate(25);
				act.action = Utilities.ACTION.None;	
			}
			break;
			
			case Measure1:
			{
				// Measuring takes two taps: the first stores the base point here and moves to
				// Measure2.
				measurePt = pos;
				UpdateStatus("Base Pt Set: Touch again to Measure");
				act.action = Utilities.ACTION.Measure2;	
			}
			break;	
			
			case Measure2:
			{
				double distance = Utilities.GetDistance(measurePt, pos);
				// The distance is shown rounded to whole km, for example 3.6 shows as 4.
				DecimalFormat ifmt = new DecimalFormat("0");
				UpdateStatus("Distance: " + ifmt.format(distance) + " km");
				act.action = Utilities.ACTION.None;
			}
			break;
			
			case AddExclusionPoints:		// Adding points to an exclusion Zones
			{
				// Each corner is drawn as a point by the following redraw. The polygon is only
				// built by End Exclusion Zone.
				exclusionPoints.add(pos);
				UpdateShips();
			}			
			break;
			
		default:
			break;		
			
		}				
	}

	/**
	 * Decides which context menu to open. Waypoints of the selected ship within 0.25 take
	 * priority, then friendly and then enemy ships within 0.5, which also become selected. If
	 * nothing matches, or a mode other than None is active, the scenario menu opens.
	 */
	@Override
	public void onMapLongClick(LatLng pos) {
		int i = 0;
		boolean found = false;
		
		switch (act.action) {
		
			case None:
			{
				if (selectedShip != null)
				{
					int ii = 0;
					for (SerializableLatLng sll : selectedShip.getWayPoints())	
					{
						// Waypoint 0 is the ship's start, so a press there is left to the ship menu.
						if (ii > 0 && Utilities.GetDistance(sll.getLatLng(), pos) <= .25)
						{
							// The first waypoint found within range wins, even if a later one is
							// closer.
							wayPointIndex = ii;
							found = true;
							menu = Utilities.MENU.WAYPOINT_MENU;
							break;
						}
						else
						{
							ii++;
						}
					}
				
					if (!found)
					{
						for (Ship ship : act.currentScenario.getFriendlyShips())					
						{
							{			
								if (Utilities.GetDistance(ship.getPos(), pos) <= .5)
								{
									selectedShip = ship;
									shipIndex = i;
									shipHighlight.setCenter(selectedShip.getPos());
									shipHighlight.setStrokeColor(Color.BLUE);
									shipHighlight.setRadius((int)((selectedShip.getLength() * 1.25) / 2));
									found = true;
									isFriendly = true;
									menu = Utilities.MENU.SHIP_MENU;								
									break;
								}
								else
								{
									i++;
								}
							}
						}
					}
					
					if (!found)
					{
						i = 0;
						for (Ship ship : act.currentScenario.getEnemyShips())		
						{
							{
								if(Utilities.GetDistance(ship.getPos(), pos) <= .5)
								{
									selectedShip = ship;
									shipIndex = i;
									shipHighlight.setCenter(selectedShip.getPos());
									shipHighlight.setStrokeColor(Color.RED);		
									shipHighlight.setRadius((int)((selectedShip.getLength() * 1.25) / 2));
									found = true;
									isFriendly = false;
									menu = Utilities.MENU.SHIP_MENU;
									break;
								}
								else
								{
									i++;						
								}
							}
						}
					}				
				}
			}
			break;
			
		default:
			break;						
		}
		
		// The scenario menu is the fallback for a long press that hits neither a waypoint nor a
		// ship.
		if (!found)
		{
			menu = Utilities.MENU.SCENARIO_MENU;
		}
		
		// The menu shown depends on the `menu` field set just above, which `onCreateContextMenu`
		// reads.
		act.openContextMenu(this.getView());
	}	
	
	/**
	 * Makes sure each non-empty side has a flagship, promoting the first ship in the list when
	 * none is flagged. Empty sides are left alone.
	 */
	private void CheckforFlagShips()
	{
		boolean hasFlagShip = false;		
		
		for (Ship ship : act.currentScenario.getFriendlyShips())		
			if (ship.isFlagShip())
			{
				hasFlagShip = true;
				break;	
			}
		if (!hasFlagShip && act.currentScenario.getFriendlyShips().size() > 0)
			act.currentScenario.getFriendlyShips().get(0).setFlagShip(true);
		
		hasFlagShip = false;
		for (Ship ship : act.currentScenario.getEnemyShips())		
			if (ship.isFlagShip())
			{
				hasFlagShip = true;
				break;	
			}
		if (!hasFlagShip && act.currentScenario.getEnemyShips().size() > 0)
			act.currentScenario.getEnemyShips().get(0).setFlagShip(true);
		
	}		

    /**
     * Redraws every ship at the current zoom and falls back to the first ship as the selection
     * when none is set. It then moves the highlight, resets the waypoint line to the selected
     * ship, and rebuilds point graphics for its waypoints after the start point and for any
     * pending exclusion corners.
     */
    private void UpdateShips()
    {
    	for (Ship ship : act.currentScenario.getFriendlyShips())		
		{
			
			ship.getOverlay().setBearing((int)ship.getBearing());
			ship.UpdateShip(null, map, 0, (int)zoom);
			// Chooses the first friendly ship if there is one, else the first enemy ship, and sets
			// `isFriendly` to match.
			if (selectedShip == null)
			{
				selectedShip = ship;
				isFriendly = true;
			}
		}		
		
		for (Ship ship : act.currentScenario.getEnemyShips())		
		{
			ship.getOverlay().setBearing((int)ship.getBearing());
			ship.UpdateShip(null, map, 0, (int)zoom);
			if (selectedShip == null)
			{
				selectedShip = ship;
				isFriendly = false;
			}
		}	
		
		if (selectedShip != null && selectedShip.getPos() != null)
		{
			shipHighlight.setCenter(selectedShip.getPos());
			int color = Color.BLUE;
			if (!isFriendly)
				color = Color.RED;
			
			shipHighlight.setStrokeColor(color);		
			// The line includes waypoint 0, the start point, but the dots drawn below skip it.
			shipWayPoints.setPoints(selectedShip.getWayPointsLatLng());	
			
			// Remove all ground overlays
			for (Graphic g : graphicList)
				g.deleteOverlay();

			graphicList.clear();			
			
			// With only the start point there are no dots to draw. With three waypoints, indexes 1
			// and 2 get dots.
			if (selectedShip.getWayPoints().size() > 1)
			{
				int i = 0;
				for (LatLng ll : selectedShip.getWayPointsLatLng())	
				{
					if (i > 0)
						CreatePoint(ll);
					i++;
				}		
			}
		}
		else
		{
			for (Graphic g : graphicList)
				g.deleteOverlay();

			graphicList.clear();
		}
		
		// Pending exclusion corners are drawn whether or not a ship is selected, on top of the
		// freshly cleared graphic list.
		if (exclusionPoints.size() > 0)
		{
			for (LatLng ll : exclusionPoints)
			{
				CreatePoint(ll);
			}
		}
    }	
    
    /**
     * Builds a new live Ship at `ll` from the template `orgShip`, copying speed, bearing, damage,
     * orders, flag, size and waypoints. It adds overlays for the hull, the turrets and a hidden
     * marker, appends the ship to the list chosen by `isFriendly`, and makes it the selection.
     * Callers must set `isFriendly` first.
     */
    private void CreateShip(Ship orgShip, LatLng ll)
    {
    	
		// Speed and bearing are read from the template before the new Ship is built, and then
		// copied onto both the current and the target values.
		int bearing = (int) orgShip.getBearing(); 
		int speed = orgShip.getTarget_Speed();
		Ship ship = new Ship(orgShip.getName(), orgShip.getShipType(), ll, (int)orgShip.getBearing());		
		GroundOverlayOptions boption = new GroundOverlayOptions()
        .image(BitmapDescriptorFactory.fromResource(ship.imageId))
        .position(ship.getPos(), ship.getBeam(), ship.getLength())
        .bearing(bearing)
        .zIndex(Utilities.SHOW_ORDER.SHIP.getId());
		ship.setOverlay(map.addGroundOverlay(boption));

		ship.setSpeed(speed);
		ship.setTarget_Speed(speed);		
		ship.setBearing(bearing);
		ship.setTarget_bearing(bearing);		
		ship.setDamage(orgShip.getDamage());
		ship.setMaxDamage(orgShip.getMaxDamage());
		ship.setShipOrders(orgShip.getShipOrders());
		ship.setFlagShip(orgShip.isFlagShip());
		ship.setLength(orgShip.getLength());
		ship.setBeam(orgShip.getBeam());
		ship.getShipOrders().setRejoinFormation(orgShip.getShipOrders().isRejoinFormation());
		ship.getShipOrders().setCloseOnTarget(orgShip.getShipOrders().isCloseOnTarget());
		ship.getShipOrders().setEngageDistance(orgShip.getShipOrders().getEngageDistance());
		ship.getShipOrders().setEngageOnlyWithAdvantage(orgShip.getShipOrders().isEngageOnlyWithAdvantage());
		ship.getShipOrders().setFollowFlagship(orgShip.getShipOrders().isFollowFlagship());
		ship.getShipOrders().setMakeTorpedoRun(orgShip.getShipOrders().isMakeTorpedoRun());
		ship.getShipOrders().setTargetClosest(orgShip.getShipOrders().isTargetClosest());
		ship.getShipOrders().setTargetHighestValue(orgShip.getShipOrders().isTargetHighestValue());
		ship.getShipOrders().setTargetMostDangerous(orgShip.getShipOrders().isTargetMostDangerous());
		ship.getShipOrders().setTargetLikeShipType(orgShip.getShipOrders().isTargetLikeShipType());
		
		// Turret image size comes from the hull: half the beam wide and a third of the length
		// high. Small classes (class id above 2 or beam below 28) shrink it to 0.66. For beam 20
		// and length 150 that gives 10 × 50, then 6.6 × 33.
		float w = ship.getBeam() / 2.0f;
		float h = ship.getLength() / 3.0f;
	
		if (ship.getClassType().getId() > 2 || ship.getBeam() < 28)
		{
			w *= .66;
			h *= .66;
		}
		
		ship.setVisibleToFriendly(true);
			
		for (GunTurret gt : ship.getGunTurrets())
		{				
			// The turret offset is converted from meters to the kilometre units that the position
			// helper takes: 30 m becomes 0.03.
			LatLng ll2 = Utilities.calculateNewPostionFromBearingDistance(ship.getPos(), gt.getBearing(), gt.getMetersForward() / 1000.0);		
			// Wraps past 360: a hull bearing of 300 plus 90 gives 30. A sum of exactly 360 is left
			// as 360.
			int turretBearing =  bearing + (int) (gt.getBearing());
			if (turretBearing > 360)
				turretBearing -= 360;
			
			boption = new GroundOverlayOptions()
	        .image(BitmapDescriptorFactory.fromResource(gt.imageId))
	        .position(ll2, w, h)
	        .bearing(turretBearing)
	        .zIndex(Utilities.SHOW_ORDER.GUN_TURRET.getId());
			
			gt.setOverlay(map.addGroundOverlay(boption));	
			gt.setTarget_bearing(bearing);
		}
		ship.UpdateTurrets(null, 0, (int)zoom);
		ship.setWayPoints(orgShip.getWayPoints());		
		selectedShip = ship;
		int highlightColor = Color.BLUE;
		// The side of the new ship comes from the shared `isFriendly` flag, which also sets the
		// highlight colour: blue for friendly, red for enemy.
		if (isFriendly)			
			act.currentScenario.getFriendlyShips().add(ship);	
		else
		{
			act.currentScenario.getEnemyShips().add(ship);
			highlightColor = Color.RED;
		}

		// The first time we will need to create the polylines and highlight circle
		if (shipWayPoints == null)
		{
			// White line, 5 wide, drawn at the waypoint-line z order. It is created once and
			// reused for whichever ship is selected.
			PolylineOptions plOpts = new PolylineOptions()
			.width(5).color(Color.WHITE)
			.zIndex(Utilities.SHOW_ORDER.WAYPOINTLINE.getId());
			
			shipWayPoints = map.addPolyline(plOpts);				
		}			
		
		shipWayPoints.setPoints(selectedShip.getWayPointsLatLng());		
		
		// The highlight circle and the wheel overlay are created once, on the first ship, and then
		// moved around for later selections.
		if (shipHighlight == null)
		{ 
			CircleOptions coption = new CircleOptions()
			.center(selectedShip.getPos())
			.radius((int)((selectedShip.getLength() * 1.25) / 2)) 
			.strokeColor(Color.YELLOW)
			.strokeWidth(2)
			.visible(true)
			.zIndex(Utilities.SHOW_ORDER.HIGHLIGHT.getId()); 

			shipHighlight = map.addCircle(coption);
			
			GroundOverlayOptions boption2 = new GroundOverlayOptions()
	        .image(BitmapDescriptorFactory.fromResource(R.drawable.shipwheel))
	        .position(selectedShip.getPos(), 100, 100)
	        .visible(false)
	        .zIndex(Utilities.SHOW_ORDER.SHIPWHEEL.getId());
			
			shipWheel = map.addGroundOverlay(boption2);				
		}
		
		// Moves the highlight to the new ship and sizes it at 1.25 times the length, halved, as in
		// the selection code.
		shipHighlight.setCenter(ll);
		shipHighlight.setStrokeColor(highlightColor);		
		shipHighlight.setRadius((int)((selectedShip.getLength() * 1.25) / 2));

		// Each ship gets its own marker, created hidden, with a blue or red icon by side.
		// `markerMap` links it back to the ship for the info window.
		ship.shipMarker = map.addMarker(new MarkerOptions()
	    .position(ll)
	    .visible(false)
	    .anchor(.5f, .5f)
	    .title(ship.getName()));
		
		
		if (isFriendly)	
			ship.shipMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue));
		else
			ship.shipMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red));				
				
		markerMap.put(ship.shipMarker, ship);
    }
    
    private LatLng calculateNewPostionTurretPosition(Ship ship, GunTurret gt)
    {
    	double meters = gt.getMeters_forward();
    	
    	return Utilities.calculateNewPostionFromBearingDistance(ship.getPos(), ship.getBearing(), meters / 1000);
    } 
    
    /**
     * This routine is to move the ship postion so overlays can be placed on the ship
     * @param ship
     * @param section
     * @return
     */
    private LatLng GetPositionOnShip(Ship ship, Ship.SECTION section)
    { 
    	// Offsets from the ship centre are given in meters and divided by 1000 for the position
    	// helper. For a length of 120, BOW is 60 m along the bearing, STERN is 60 m the other way,
    	// and the aft points are 54 m out at bearing +176 or +184. Any other section returns null.
    	LatLng retVal = null;
    	int length = ship.getLength();
    	
    	switch (section) {
		case BOW:
			double dist = (length / 2.0);
			retVal = Utilities.calculateNewPostionFromBearingDistance(ship.getPos(), ship.getBearing(), dist / 1000);
			break;
			
		case STERN:
			dist = (length / 2.0) * -1.0;
			retVal = Utilities.calculateNewPostionFromBearingDistance(ship.getPos(), ship.getBearing(), dist / 1000);
			break;			
			
		case AFT_STARBOARD:
			dist = (length / 2.0) * .9;
			// Wraps past 360: a bearing of 270 plus 176 is 446, which becomes 86.
			double bearing = ship.getBearing() + 176;
			if (bearing > 360)
				bearing -= 360;
			
			retVal = Utilities.calculateNewPostionFromBearingDistance(ship.getPos(), bearing, dist / 1000);
			break;
			
		case AFT_PORT:
			dist = (length / 2.0) * .9;
			bearing = ship.getBearing() + 184;
			if (bearing > 360)
				bearing -= 360;
			
			retVal = Utilities.calculateNewPostionFromBearingDistance(ship.getPos(), bearing, dist / 1000);
			break;			
			
		default:
			break;
		}
    	return retVal;    		
    }
    
    /**
     * Status messages are shown as 5-second toasts through the activity.
     */
    @Override
    public void UpdateStatus(String message)
    {
    	// There is no status area on this page
    	// simply echo to toast message since
    	// action area is still in place
    	act.makeToast(message, 5000);
    }
}
