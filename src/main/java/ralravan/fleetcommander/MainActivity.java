/*
 * Runs the game's single activity. On Android 6 and later it first asks for write access to
 * external storage, then loads bitmaps, opens the database, reads the sound setting and builds
 * shipMap before showing the welcome fragment. Screens are swapped in one container by
 * setFragment, which tracks the shown screen in curFrag and the live fragment in fragment.
 * Fragments report back through SendCommandMessage, whose delayed messages mResponseHandler turns
 * into changes to currentScenario, action, the title, the database and the shown screen. The back
 * key asks a per-screen question about quitting or saving, and only curFrag and action are carried
 * through instance state.
 */
package ralravan.fleetcommander;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import ralravan.fleetcommander.Utilities.ACTION;
import ralravan.fleetcommander.data.DatabaseHandler;
import ralravan.fleetcommander.data.Scenario;
import ralravan.fleetcommander.data.Ship;
import ralravan.fleetcommander.data.Ship.ShipType;
import ralravan.fleetcommander.data.ShipClass;
import ralravan.fleetcommander.data.ShipClass.CLASS_TYPE;
import ralravan.fleetcommander.data.ShipClass.NATIONALITY;
import ralravan.fleetcommander.utils.QuestionDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.TreeMap;
import java.util.UUID;

public class MainActivity extends FragmentActivity {
	/**
	 * Tags under which setFragment adds each fragment to the container.
	 */
	private final static String WELCOME_FRAGMENT_TAG = "welcome";
	private final static String MAP_FRAGMENT_TAG = "map";
    private final static String EDIT_FRAGMENT_TAG = "edit";

	/**
	 * Public pan and zoom values, starting at identity: offsets 0 and scale 1. They live on the
	 * activity, so they outlast any one fragment that setFragment swaps out.
	 */
	public float mInitialX = (float) 0.0;
	public float mInitialY = (float) 0.0;
	public float mScaleFactor = (float) 1.0;
	public float mPrevScaleFactor = (float) 1.0;	
	public float mTranslateX = (float) 0.0;
	public float mTranslateY = (float) 0.0;
	public float mPreviousTranslateX = (float) 0.0;
	public float mPreviousTranslateY = (float) 0.0;	

	/**
	 * Current mode, restored from instance state by its id and set to Play, CreateNew or None by
	 * the command handler.
	 */
	public ACTION action =  ACTION.None;
	
	/**
	 * Screen ids saved in instance state. Each id equals its ordinal (0 to 4), which fromInt
	 * relies on: it indexes val by the number, so fromInt(getId()) returns the same constant only
	 * while ids stay in declaration order.
	 */
	public enum VIEW {
		WELCOME(0), 
		MAP(1), 
		EDIT(2),  
		MAPSETUP(3), 
		NONE(4);  
		
		/**
		 * amount and val are declared before the static block, so both exist when it fills the
		 * table; here amount is 5.
		 */
		private static final int amount = EnumSet.allOf(VIEW.class).size();
		private static VIEW[] val = new VIEW[amount];
		static {
			// lookup table indexed by ordinal
			for (VIEW q : EnumSet.allOf(VIEW.class)) {
				val[q.ordinal()] = q;
			}
		}
		
		private final int id;
		VIEW(int id) { this.id = id; }
		public int getId() { return id; }
		/**
		 * A number outside 0 to amount-1 throws ArrayIndexOutOfBoundsException.
		 */
		public static VIEW fromInt(int i) { return val[i]; }
	}

	/**
	 * Screen now shown, NONE until continueInit shows the welcome screen; setFragment also reads
	 * it to pick which cleanUp to call on the outgoing fragment.
	 */
	VIEW curFrag = VIEW.NONE;
	/**
	 * Replaced whole by the load, create and edit commands; the back-key dialogs and the save
	 * command write it to the database.
	 */
	public Scenario currentScenario = new Scenario(); //the current scenario
	
	/**
	 * Created in continueInit, so it stays null until the permission step has finished.
	 */
	public DatabaseHandler db;
	public boolean sounds = true;
	MainActivity act = null;
	/**
	 * Fragment now in the container, or null; setFragment removes it before adding the next one.
	 */
	private Fragment fragment = null;
	
	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";	
	
	/**
	 * Raw map from ShipType to ShipClass, filled by LoadShips; as a TreeMap over enum keys it
	 * iterates in ShipType's declaration order.
	 */
	public TreeMap shipMap = new TreeMap<Ship.ShipType, ShipClass>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity starts over on the welcome screen (continueInit), so the fragments of an
		// earlier instance are not restored.
		super.onCreate(null);
		setContentView(R.layout.main);

		act = this;
		
		// on Android 6 and above - need to check permissions - Marshmallow
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Before Android 6 the permission is granted at install time, so setup runs straight
			// away.
			continueInit();
		} else if (savedInstanceState == null || savedInstanceState.getInt("curFrag") != VIEW.NONE.getId()) {
			// An instance saved before setup ran still has its request open, and the answer
			// comes to onRequestPermissionsResult.
			requestPermission();
		}		
	}
	
	// continue your initialization steps
	private void continueInit() {
		// load images
		ImageControl.initBitmaps(getResources());

		// open the Database
		db = new DatabaseHandler(this);

		// Fragment stuff
		curFrag = VIEW.NONE;

		// Set the metrics manager for scaling screen
		ImageControl.SetMetrics(this);

		// get shared prefs
		SharedPreferences settings = getSharedPreferences("FleetCommander", MODE_PRIVATE);
		// Defaults to true when no value has been saved yet; Quit writes it back under the same
		// file name and key.
		sounds = settings.getBoolean("sounds", true);

		// Ship classes are built before the welcome screen, which is added last, after the
		// database and sound setting are in place.
		LoadShips();

		// start first on the Welcome Fragment
		setFragment(VIEW.WELCOME, VIEW.NONE);
	}

	// android 6 and above - request WRITE_EXTERNAL_STORAGE
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.M) 
	private void requestPermission() {
		// Already granted: skip the prompt and finish setup now; otherwise the answer arrives
		// later in onRequestPermissionsResult.
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Request code 100 must match the case in onRequestPermissionsResult.
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
		} else {
			continueInit();
		}
	}
	
	@Override 
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Answers with any code other than 100 are ignored.
		switch (requestCode) {
			case 100: {
				// An empty result array counts as a denial, the same as an explicit refusal.
				if ((grantResults.length >= 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					continueInit();
				} else {
					// Denied: the activity closes rather than running setup.
					closeNow();
				}
				break;
			}
		}
	}
	
	private void closeNow() {
		// Above Jelly Bean (API 16), finishAffinity also ends activities below this one in the
		// same task; otherwise only this activity finishes.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			finishAffinity();
		} else {
			finish();
		}
	}

	/**
	 * Walks ids 0 up to, but not including, END's id, so END itself gets no entry. A type with no
	 * case in GetShipList is stored with a null value.
	 */
	private void LoadShips() {
		for (int i = 0; i < ShipType.END.getId(); i++) {
			ShipClass sc = GetShipList(Ship.ShipType.fromInt(i));
			shipMap.put(Ship.ShipType.fromInt(i), sc);
		}
	}

	/**
	 * Returns the nationality, class type, id and member ship names for one type, or null when the
	 * switch has no case for it. Each ShipClass is given the id of the same type it was built for.
	 */
	private ShipClass GetShipList(Ship.ShipType type) {
		ShipClass sc = null;
		
		switch(type) {
			case IOWA:
				sc = new ShipClass(NATIONALITY.UNITED_STATES, CLASS_TYPE.BATTLESHIP, ShipType.IOWA.getId());
				// Arrays.asList gives a fixed-size list, so adding or removing names later throws
				// UnsupportedOperationException.
				sc.shipNames = Arrays.asList("USS Iowa", "USS Wisconsin", "USS Missouri", "USS New Jersey");
				break;
			case NELSON:
				sc = new ShipClass(NATIONALITY.UK, CLASS_TYPE.BATTLESHIP, ShipType.NELSON.getId());
				sc.shipNames = Arrays.asList("HMS Nelson", "HMS Rodney");
				break;
			case LITTORIO:
				sc = new ShipClass(NATIONALITY.ITALY, CLASS_TYPE.BATTLESHIP, ShipType.LITTORIO.getId());
				sc.shipNames = Arrays.asList("RN Littorio", "RN Vittorio Veneto", "RN Roma", "RN Impero");
				break;
			case KING_GEORGE_V:
				sc = new ShipClass(NATIONALITY.UK, CLASS_TYPE.BATTLESHIP, ShipType.KING_GEORGE_V.getId());
				sc.shipNames = Arrays.asList("HMS King George V", "HMS Prince of Wales", "HMS Duke of York", "HMS Anson",
						"HMS Howe");
				break;
			case BISMARK:
				sc = new ShipClass(NATIONALITY.GERMANY, CLASS_TYPE.BATTLESHIP, ShipType.BISMARK.getId());
				sc.shipNames = Arrays.asList("Bismark", "Tirpitz");
				break;
			case DUNKERQUE:
				sc = new ShipClass(NATIONALITY.FRANCE, CLASS_TYPE.BATTLECRUISER, ShipType.DUNKERQUE.getId());
				sc.shipNames = Arrays.asList("Dunkerque", "Strasbourg");
				break;
			case SOUTH_DAKOTA:
				sc = new ShipClass(NATIONALITY.UNITED_STATES, CLASS_TYPE.BATTLESHIP, ShipType.SOUTH_DAKOTA.getId());
				sc.shipNames = Arrays.asList("USS South Dakota", "USS Indiana", "USS Massachusetts", "USS Alabama");
				break;
			case VANGUARD:
				sc = new ShipClass(NATIONALITY.UK, CLASS_TYPE.BATTLESHIP, ShipType.VANGUARD.getId());
				sc.shipNames = Arrays.asList("HMS Vanguard");
				break;
			case YAMATO:
				sc = new ShipClass(NATIONALITY.JAPAN, CLASS_TYPE.BATTLESHIP, ShipType.YAMATO.getId());
				sc.shipNames = Arrays.asList("Yamato", "Musashi");
				break;
			case RICHELIEU:
				sc = new ShipClass(NATIONALITY.FRANCE, CLASS_TYPE.BATTLESHIP, ShipType.RICHELIEU.getId());
				sc.shipNames = Arrays.asList("Richelieu", "Jean Bart");
				break;
			case QE:
				sc = new ShipClass(NATIONALITY.UK, CLASS_TYPE.BATTLESHIP, ShipType.QE.getId());
				sc.shipNames = Arrays.asList("HMS Queen Elizabeth", "HMS Warspite", "HMS Valiant", "HMS Barham", "HMS Malaya");
				break;
			case NAGATO:
				sc = new ShipClass(NATIONALITY.JAPAN, CLASS_TYPE.BATTLESHIP, ShipType.NAGATO.getId());
				sc.shipNames = Arrays.asList("Nagato", "Mitsu");
				break;
			case SCHARNHORST:
				sc = new ShipClass(NATIONALITY.GERMANY, CLASS_TYPE.BATTLECRUISER, ShipType.SCHARNHORST.getId());
				sc.shipNames = Arrays.asList("Scharnhorst", "Gneisenau");
				break;
			case ADMIRAL:
				sc = new ShipClass(NATIONALITY.UK, CLASS_TYPE.BATTLECRUISER, ShipType.ADMIRAL.getId());
				sc.shipNames = Arrays.asList("HMS Hood");
				break;
			case RENOWN:
				sc = new ShipClass(NATIONALITY.UK, CLASS_TYPE.BATTLECRUISER, ShipType.RENOWN.getId());
				sc.shipNames = Arrays.asList("HMS Renown", "HMS Repulse");
				break;
			case INVINCIBLE:
				sc = new ShipClass(NATIONALITY.UK, CLASS_TYPE.BATTLECRUISER, ShipType.INVINCIBLE.getId());
				sc.shipNames = Arrays.asList("HMS Invincible");
				break;
			case MONTANA:
				sc = new ShipClass(NATIONALITY.UNITED_STATES, CLASS_TYPE.BATTLESHIP, ShipType.MONTANA.getId());
				sc.shipNames = Arrays.asList("USS Montana");
				break;
			case HIPPER:
				sc = new ShipClass(NATIONALITY.GERMANY, CLASS_TYPE.HEAVY_CRUISER, ShipType.HIPPER.getId());
				sc.shipNames = Arrays.asList("Admiral Hipper", "Blucher", "Prinz Eugen", "Seydlitz", "Lutzow");
				break;
			case TAKAO:
				sc = new ShipClass(NATIONALITY.JAPAN, CLASS_TYPE.HEAVY_CRUISER, ShipType.TAKAO.getId());
				sc.shipNames = Arrays.asList("Takao", "Atago", "Maya", "Chokai");
				break;
			case MOGAMI:
				sc = new ShipClass(NATIONALITY.JAPAN, CLASS_TYPE.HEAVY_CRUISER, ShipType.MOGAMI.getId());
				sc.shipNames = Arrays.asList("Mogami", "Mikuma", "Kumano", "Suzuya");
				break;
			case PORTLAND:
				sc = new ShipClass(NATIONALITY.UNITED_STATES, CLASS_TYPE.HEAVY_CRUISER, ShipType.PORTLAND.getId());
				sc.shipNames  = Arrays.asList("USS Portland", "USS Indianapolis");
				break;
			case COUNTY:
				sc = new ShipClass(NATIONALITY.UK, CLASS_TYPE.HEAVY_CRUISER, ShipType.COUNTY.getId());
				sc.shipNames = Arrays.asList("HMS Berwick", "HMS Cornwall", "HMS Cumberland", "HMS Kent", "HMS Suffolk", "HMAS Australia", "HMAS Canberra", "HMS Devonshire", "HMS London",
						"HMS Shropshire", "HMS Sussex", "HMS Norfolk", " HMS Dorsetshire");
				break;
			case BALTIMORE:
				sc = new ShipClass(NATIONALITY.UNITED_STATES, CLASS_TYPE.HEAVY_CRUISER, ShipType.BALTIMORE.getId());
				sc.shipNames = Arrays.asList("USS Baltimore", "USS St Paul", "USS Macon", "USS Toledo", "USS Columbus", "USS Bremerton", "USS Helena", "USS Albany", "USS Rochester");
				break;
			case TRENTO:
				sc = new ShipClass(NATIONALITY.ITALY, CLASS_TYPE.HEAVY_CRUISER, ShipType.TRENTO.getId());
				sc.shipNames = Arrays.asList("RN Trento", "RN Trieste", "RN Bolzano");
				break;
			case LA_GALISSONNIERE:
				sc = new ShipClass(NATIONALITY.FRANCE, CLASS_TYPE.LIGHT_CRUISER, ShipType.LA_GALISSONNIERE.getId());
				sc.shipNames = Arrays.asList("La Galissonniere", "Georges Leygues", "Montcalm", "Gloire");
				break;
			case FLETCHER:
				sc = new ShipClass(NATIONALITY.UNITED_STATES, CLASS_TYPE.DESTROYER, ShipType.FLETCHER.getId());
				sc.shipNames = Arrays.asList("USS Fletcher", "USS Radford", "USS Jenkins", "USS La Vallette", "USS Nicholas", "USS O'Bannon", "USS Chevalier", "USS Saufley", 
                       "USS Waller", "USS Strong", "USS Taylor", "USS Bache", "USS Bennett", "USS Guest", "USS Fullam");
				break;
			case TRIBAL:
				sc = new ShipClass(NATIONALITY.UK, CLASS_TYPE.DESTROYER, ShipType.TRIBAL.getId());
				sc.shipNames = Arrays.asList("HMS Afridi", "HMS Ashanti", "HMS Bedouin", "HMS Cossack", "HMS Gurka", "HMS Maori", "HMS Mashona", "HMS Mohawk", 
						"HMS Nubian", "HMS Punjabi", "HMS Sikh", "HMS Somali", "HMS Tartar", "HMS Zulu", "HMCS Iroquois", "HMCS Huron", 
						"HMAS Arunta");
				break;
			case GERMANTYPE:
				sc = new ShipClass(NATIONALITY.GERMANY, CLASS_TYPE.DESTROYER, ShipType.GERMANTYPE.getId());
				sc.shipNames = Arrays.asList("Diether von Roeder", "Hans Ludemann", "Hermann Kunne", "Karl Galster", "Wilhelm Heidkamp", "Anon Schmitt");
				break;
			case MOGADOR:
				sc = new ShipClass(NATIONALITY.FRANCE, CLASS_TYPE.DESTROYER, ShipType.MOGADOR.getId());
				sc.shipNames = Arrays.asList("Mogador", "Volta");
				break;
			case MAESTRAL:
				sc = new ShipClass(NATIONALITY.ITALY, CLASS_TYPE.DESTROYER, ShipType.MAESTRAL.getId());
				sc.shipNames = Arrays.asList("RN Maestral", "RN Grecale", "RN Libeccio", "RN Scirocco");
				break;
			case AKIZUKI:
				sc = new ShipClass(NATIONALITY.JAPAN, CLASS_TYPE.DESTROYER, ShipType.AKIZUKI.getId());
				sc.shipNames = Arrays.asList("Akizuki", "Teruzuki", "Suzutsuki", "Hatsuzuki", "Niizuki", "Wakatsuki", "Shimotsuki");
				break;
			case KIROV:
				sc = new ShipClass(NATIONALITY.SOVIET, CLASS_TYPE.HEAVY_CRUISER, ShipType.KIROV.getId());
				sc.shipNames = Arrays.asList("Kirov", "Voroshilov", "Maxim Gorky", "Molotov", "Kaganovich", "Kalinin");
				break;
			case GNEVNY:
				sc = new ShipClass(NATIONALITY.SOVIET, CLASS_TYPE.DESTROYER, ShipType.GNEVNY.getId());
				sc.shipNames = Arrays.asList("Bodry", "Bystry", "Gnevny", "Gordy", "Gromky", "Grozny", "Gremyashchy", "Grozyashtchi", "Sokrushitelny", "Steregushchy");
				break;
			case GANGUT:
				sc = new ShipClass(NATIONALITY.SOVIET, CLASS_TYPE.BATTLESHIP, ShipType.GANGUT.getId());
				sc.shipNames = Arrays.asList("Oktyabrskaya Revolyutsiya", "Marat", "Parizhskaya Kommuna", "Frunze");
				break;
		}
		
		return sc;
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Swaps the container's content to frag in one transaction: the old fragment is cleaned up and
	 * removed, then the new one added. NONE and MAPSETUP have no case, so they leave the container
	 * empty and fragment null while curFrag still becomes frag.
	 */
	public void setFragment( VIEW frag, VIEW returnV) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		// Nothing goes on the back stack, so the back key never pops a screen; onBackPressed
		// decides instead.
		t.disallowAddToBackStack();

		if (fragment != null) {
			// curFrag must still describe the fragment being removed, since it picks the cast; the
			// welcome fragment gets no cleanUp call.
			switch (curFrag) {
			case MAP:
				((MapFragment) fragment).cleanUp();
				break;
			case EDIT:
				((EditFragment)fragment).cleanUp();
				break;
			}
			t.remove(fragment);
			fragment = null;
		}

		switch (frag) {
			case WELCOME: {
				WelcomeFragment wf = new WelcomeFragment();
				t.add(R.id.ContainerLayout, wf, WELCOME_FRAGMENT_TAG);
				fragment = wf;
				break;
			}
			case MAP: {
				MapFragment mf = new MapFragment();
				// Map and edit fragments get a reference to this activity before they are added.
				mf.setActivity(this);
				t.add(R.id.ContainerLayout, mf, MAP_FRAGMENT_TAG);
				fragment = mf;
				break;
			}
			case EDIT: {
				EditFragment ef = new EditFragment();
				ef.setActivity(this);
				t.add(R.id.ContainerLayout, ef, EDIT_FRAGMENT_TAG);
				fragment = ef;
				break;
			}
		}
		
		// commit schedules the transaction rather than running it at once, but curFrag changes
		// right away.
		t.commit();
		curFrag = frag;
	}

	public void UpdateTitle(String title) {
		setTitle(title);		
	}
	
	public void makeToast(String message, int duration) {
		Toast toast = Toast.makeText(this, message, duration);
		toast.show();
	}
	
	/**
	 * Saves the sound setting before finishing; Editor.commit writes synchronously, so the value
	 * is stored before the activity ends.
	 */
	public void Quit() {
		SharedPreferences settings = getSharedPreferences("FleetCommander", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("sounds", sounds);

		editor.commit();
		finish();
	}
	
	@Override
    public void onBackPressed() {
		// Each screen asks its own question; on NONE or MAPSETUP the back key does nothing.
		switch (curFrag) {		
		case WELCOME:
			// Only the positive button quits; any other button just closes the dialog.
			final QuestionDialog d = new QuestionDialog(this, "", "Quit Fleet Commander ?", "Yes", "No", false);
			View.OnClickListener listen = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					d.dismiss();
					if (view.getId() == R.id.btnPositive) {
						Quit();
					}
				}
			};
			d.setListener(listen);
			d.show();
			break;
		case MAP:
			final QuestionDialog d3 = new QuestionDialog(this, "Quit Playing", "Save Game for Later ?" , "Yes", "No", true);
			View.OnClickListener listen3 = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					d3.dismiss();
					// Cancel keeps the game on screen; No returns to the welcome screen without
					// saving.
					if (view.getId() == R.id.btnCancel) {
						return;
					}
					if (view.getId() == R.id.btnPositive) {
						// mark the scenario id as in-progress with "**"
						if (!currentScenario.id.endsWith("**")) {
							// The check keeps repeated saves from adding a second marker.
							currentScenario.id = currentScenario.id + "**";
						}
						Calendar c = Calendar.getInstance();
						// The save time uses month-day-year and a 12-hour clock with no AM/PM
						// marker.
						SimpleDateFormat s = new SimpleDateFormat("MM-dd-yyyy hh:mm");
						String dt = s.format(c.getTime());
						currentScenario.desc = "Scenario In-Progress:- Saved on: " + dt;
						db.addScenario(currentScenario);
					}
					setFragment(VIEW.WELCOME, VIEW.NONE);
				}
			};
			d3.setListener(listen3);
			d3.show();
			break;
		case EDIT:
			final QuestionDialog d4 = new QuestionDialog(this, "Quit Editing", "Save Scenario ?", "Yes", "No", true);
			View.OnClickListener listen4 = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					d4.dismiss();
					if (view.getId() == R.id.btnCancel) return;
					if (view.getId() == R.id.btnPositive) {
						// An empty name is replaced, so the saved scenario has a name.
						if (currentScenario.getName().length()<1) {
							currentScenario.setName("Saved Scenario");
						}
						db.addScenario(currentScenario);
					}
					// Both Yes and No leave editing for the welcome screen; only Yes writes
					// currentScenario to the database first.
					setFragment(VIEW.WELCOME, VIEW.NONE);
				}
			};
			d4.setListener(listen4);
			d4.show();
			break;
		}
    }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only the numeric ids are saved. onCreate reads curFrag back, and the restore step turns
		// action back with fromInt, so its id must stay within range.
		savedInstanceState.putInt("curFrag", curFrag.getId());
		savedInstanceState.putInt("action", action.getId());
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// retrieve values and update members etc; curFrag keeps the view that onCreate showed
		action = ACTION.fromInt(savedInstanceState.getInt("action"));
	}
	
	static final int RC_REQUEST = 10001;
	
	/**
	 * Queues a command for mResponseHandler at least 100 ms later, so it runs after the caller
	 * returns; a fragment can thus ask to be replaced without being removed while its own code is
	 * still running. obj carries the Ship or Scenario that some commands need.
	 */
	public void SendCommandMessage(int command, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = command;
		mResponseHandler.sendMessageDelayed(msg, 100);
	}
	
	/**
	 * Built with the no-argument constructor while the activity is constructed, so messages run on
	 * the main thread that created the activity.
	 */
	private Handler mResponseHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				// Each command is tested with its own if, and every one except cmd_PICKSHIP ends
				// by swapping the screen through setFragment.
				if (msg.what == Utilities.cmd_MAINMENU) {
					// return to the welcome screen
					UpdateTitle("Fleet Commander");
					// Returning to the main menu sets action to Play, whereas the save, delete and
					// rate commands set None.
					action = ACTION.Play;
					setFragment(VIEW.WELCOME, VIEW.NONE); 
				}
				
				// Casts the current fragment to EditFragment, so cmd_PICKSHIP must only be sent while
				// the edit view is showing.
				if (msg.what == Utilities.cmd_PICKSHIP) {
					// grab the selected ship on the Edit Fragment
					if (fragment != null) {
						((EditFragment)fragment).SetPickedShip((Ship)msg.obj);
					}
				}

				if (msg.what == Utilities.cmd_LOADSCENARIO) {
					// load the scenario as played
					Scenario scn = (Scenario)msg.obj;
					// The passed Scenario itself becomes currentScenario, so later saves from the
					// map write that same object.
					currentScenario = scn;
					UpdateTitle("Scenario: " + scn.name);
					action = ACTION.Play;
					setFragment(VIEW.MAP, VIEW.NONE); 
				}
				
				if (msg.what == Utilities.cmd_CREATESCENARIO) {
					// create a new Scenario
					action = ACTION.CreateNew;
					currentScenario = new Scenario();
					// Named up front, so the title and any later save have a name.
					currentScenario.setName("New Scenario");
				
					UpdateTitle("Scenario: " + currentScenario.name);
					setFragment(VIEW.EDIT, VIEW.NONE);
				}
				
				if (msg.what == Utilities.cmd_SAVEASSCENARIO) {
					// save new and edited scenarios
					if (currentScenario.id == null || currentScenario.id.length() < 1) {
						// Only a scenario with a null or empty id gets a random UUID; an existing
						// id is passed to addScenario unchanged.
						currentScenario.id = UUID.randomUUID().toString();
					}
					// insert the scenario
					db.addScenario(currentScenario);

					// reset the screen back to main prompt buttons
					UpdateTitle("Fleet Commander");
					action = ACTION.None;
					setFragment(VIEW.WELCOME, VIEW.NONE); 
				}
				
				if (msg.what == Utilities.cmd_DELETESCENARIO) {
					// delete a scenario
					db.deleteScenario(currentScenario.getId());
					
					// reset the screen back to main prompt buttons
					UpdateTitle("Fleet Commander");
					action = ACTION.None;
					setFragment(VIEW.WELCOME, VIEW.NONE); 
				}

				if (msg.what == Utilities.cmd_RATEIT) {
					// rate the app
					RateIt();

					// reset the screen back to main prompt buttons
					UpdateTitle("Fleet Commander");
					action = ACTION.None;
					setFragment(VIEW.WELCOME, VIEW.NONE); 
				}
				
				if (msg.what == Utilities.cmd_EDITSCENARIO) {
					// modify the scenario
					Scenario scn = (Scenario)msg.obj;
					// Same as loading, but opens the edit view with action CreateNew.
					currentScenario = scn;
					UpdateTitle("Scenario: " + scn.name);
					action = ACTION.CreateNew;
					setFragment(VIEW.EDIT, VIEW.NONE);
				}
			}
		}
	};
	
	/**
	 * Utilities.market picks the store: the market: URI for GOOGLE, a web link for any other
	 * value. FLAG_ACTIVITY_NEW_TASK starts the store in its own task.
	 */
	private void RateIt() {
		if (Utilities.market == Utilities.Market.GOOGLE) {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=ralravan.fleetcommander"));                                              
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(goToMarket);		
		} else {
			Intent goToAppstore = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=ralravan.fleetcommander"));
			goToAppstore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(goToAppstore);
		}
	}
}
