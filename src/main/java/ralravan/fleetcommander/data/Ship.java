/*
 * Models one warship on a Google Maps battle board. The constructor picks a per-class routine that
 * fills in speed, damage capacity, armor, accuracy, images, gun turrets and torpedo mounts, then
 * places the ship at a position and bearing. UpdateShip advances the ship by an elapsed time: it
 * eases speed and bearing toward their targets, moves attached fire and smoke graphics,
 * repositions and fires turrets, lays wake, and resolves shells aimed at this ship into hits or
 * splashes. Hits go through FigureDamage and then ApplyDamage, which cuts top speed in proportion
 * to damage, may hand off the flag, and sets the ship sinking at 90 percent damage. Map objects,
 * targeted shells and graphics are transient, so a deserialized ship needs updateSerializable and
 * new overlays before its next update.
 */
package ralravan.fleetcommander.data;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import ralravan.fleetcommander.ImageControl;
import ralravan.fleetcommander.MapFragment;
import ralravan.fleetcommander.R;
import ralravan.fleetcommander.Utilities;
import ralravan.fleetcommander.data.Shell.SIZE;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

/**
 * Serialization keeps stats, position, waypoints, orders, weapons and log. The overlay, marker,
 * targeted shells and graphics are transient, so after deserialization they stay null until
 * updateSerializable and setOverlay or the public shipMarker field fill them again.
 */
public class Ship implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Ids run from 0 to 34 in declaration order, so each id equals its constant's ordinal. END has
	 * no branch in the Ship constructor and no case in getDisplayImageId.
	 */
	public static enum ShipType {
		IOWA (0), NELSON (1), LITTORIO (2), KING_GEORGE_V (3), BISMARK (4), DUNKERQUE (5)
		, SOUTH_DAKOTA (6),  VANGUARD (7), YAMATO (8), RICHELIEU (9), QE (10), NAGATO (11)
		, SCHARNHORST(12), ADMIRAL (13), RENOWN (14), INVINCIBLE (15), MONTANA (16), HIPPER (17)
		, TAKAO(18), MOGAMI(19), PORTLAND(20), COUNTY(21), BALTIMORE(22), TRENTO(23), LA_GALISSONNIERE(24)
		, FLETCHER(25), TRIBAL(26), GERMANTYPE(27), MOGADOR(28), MAESTRAL(29), AKIZUKI(30), KIROV(31), GNEVNY(32)
		, GANGUT(33), END(34); 
		private final int id;
		ShipType(int id) { this.id = id; }
		public int getId() { return id; }
		
		/**
		 * Counts every constant including END, so val has 35 slots.
		 */
		private static final int amount = EnumSet.allOf(ShipType.class).size();
	    private static ShipType[] val = new ShipType[amount];
	    static {
	        // Builds an ordinal-indexed lookup table. Because ids equal ordinals,
	        // fromInt(t.getId()) gives back t for every constant.
	        for(ShipType q : EnumSet.allOf(ShipType.class)){
	            val[q.ordinal()] = q;
	        }
	    }
		/**
		 * The lookup is by array index, so any value outside 0..34 throws
		 * ArrayIndexOutOfBoundsException instead of returning null.
		 */
		public static ShipType fromInt(int i) { return val[i]; }
		
		/**
		 * Returns the same drawable that each class creator stores in displayimageId, so a picture
		 * can be shown for a type without building a Ship.
		 */
		public int getDisplayImageId() {
			int retVal = 0;
			switch(id) {
				case 0: retVal = R.drawable.iowa_image;
					break;
				case 1: retVal = R.drawable.nelson_image;
					break;
				case 2: retVal = R.drawable.littorio_image;
					break;
				case 3: retVal = R.drawable.king_george_v_image;
					break;
				case 4: retVal = R.drawable.bismark_image;
					break;
				case 5: retVal = R.drawable.dunkerque_image;
					break;
				case 6: retVal = R.drawable.south_dakota_image;
					break;
				case 7: retVal = R.drawable.vanguard_image;
					break;
				case 8: retVal = R.drawable.yamato_image;
					break;
				case 9: retVal = R.drawable.richelieu_image;
					break;
				case 10: retVal = R.drawable.qe_image;
					break;
				case 11: retVal = R.drawable.nagato_image;
					break;
				case 12: retVal = R.drawable.scharnhorst_image;
					break;
				case 13: retVal = R.drawable.admiral_image;
					break;
				case 14: retVal = R.drawable.renown_image;
					break;
				case 15: retVal = R.drawable.invincible_image;
					break;
				case 16: retVal = R.drawable.montana_image;
					break;
				case 17: retVal = R.drawable.hipper_image;
					break;
				case 18: retVal = R.drawable.takao_image;
					break;
				case 19: retVal = R.drawable.mogami_image;
					break;
				case 20: retVal = R.drawable.portland_image;
					break;
				case 21: retVal = R.drawable.county_image;
					break;
				case 22: retVal = R.drawable.baltimore_image;
					break;
				case 23: retVal = R.drawable.trento_image;
					break;
				case 24: retVal = R.drawable.la_galissonniere_image;
					break;
				case 25: retVal = R.drawable.fletcher_image;
					break;
				case 26: retVal = R.drawable.tribal_image;
					break;
				case 27: retVal = R.drawable.germandestroyer_image;
					break;
				case 28: retVal = R.drawable.mogador_image;
					break;
				case 29: retVal = R.drawable.maestral_image;
					break;
				case 30: retVal = R.drawable.akizuki_image;
					break;
				case 31: retVal = R.drawable.kirov_image;
					break;
				case 32: retVal = R.drawable.gnevny_image;
					break;
				case 33: retVal = R.drawable.ganuts_image;
					break;
			}
			// Stays 0 when no case matches, which happens only for END.
			return retVal;
		}		
	}

	/**
	 * Uses the same ordinal-indexed lookup as ShipType: fromInt(0) is ACTIVE, fromInt(1) is
	 * DESTROYED, and any other value throws.
	 */
	public static enum STATUS {
		ACTIVE (0), DESTROYED (1);
		private final int id;
		STATUS(int id) { this.id = id; }
		public int getId() { return id; }
		
		private static final int amount = EnumSet.allOf(STATUS.class).size();
	    private static STATUS[] val = new STATUS[amount];
	    static {
	        for(STATUS q : EnumSet.allOf(STATUS.class)){
	            val[q.ordinal()] = q;
	        }
	    }
		public static STATUS fromInt(int i) { return val[i]; }
	}

	/**
	 * Names the points on the hull that GetPositionOnShip can compute. fromInt below works by
	 * ordinal, and the ids here also match ordinals 0 to 9.
	 */
	public static enum SECTION {
		BOW (0), STERN (1), AFT_STARBOARD (2), AFT_PORT (3)
			, AMIDSHIPS_FORWARD (4), AMIDSHIPS_AFT (5)
			, AMIDSHIPS_STARBOARD_AFT (6), AMIDSHIPS_PORT_AFT (7)
			, BOW_PORT (8), BOW_STARBOARD (9); 
		private final int id;
		SECTION(int id) { this.id = id; }
		public int getId() { return id; }
		
		private static final int amount = EnumSet.allOf(SECTION.class).size();
	    private static SECTION[] val = new SECTION[amount];
	    static {
	        for(SECTION q : EnumSet.allOf(SECTION.class)){
	            val[q.ordinal()] = q;
	        }
	    }
		public static SECTION fromInt(int i) { return val[i]; }
	}

	/**
	 * Entry i is the display name for ShipType id i, for ids 0 to 33. There is no entry for END,
	 * so indexing with END's id would throw.
	 */
	public static String[] className = new String[] {
		"Iowa"
		, "Nelson"
		, "Littorio"
		, "King George V"
		, "Bismark"
		, "Dunkerque"
		, "South Dakota"
		, "Vanguard"
		, "Yamato"
		, "Richelieu"
		, "Queen Elizabeth"
		, "Negato"
		, "Scharnhorst"
		, "Admiral"
		, "Renown"
		, "Invincible"
		, "Montana"
		, "Hipper"
		, "Takao"
		, "Mogami"
		, "Portland"
		, "County"
		, "Baltimore"
		, "Trento"
		, "La Galissonniere"
		, "Fletcher"
		, "Tribal"
		, "1936 Type"
		, "Mogador"
		, "Maestral"
		, "Akizuli"
		, "Kirov"
		, "Gnevny"
		, "Gangut"
	};

	/**
	 * Every construction, including the no-argument one, draws a fresh random UUID.
	 * Deserialization restores the stored value instead, and setId can overwrite it.
	 */
	protected String id = UUID.randomUUID().toString();
	protected ShipType shipType;
	/**
	 * This is the current ceiling for target_speed. ApplyDamage lowers it as damage grows, while
	 * orig_maxSpeed keeps the class value it is scaled from.
	 */
	protected int maxSpeed;
	/**
	 * The ratio damage / maxDamage drives speed loss, flag handoff above 0.75, sinking at 0.9 or
	 * more, and the scaling in getDangerValue.
	 */
	protected double maxDamage;
	/**
	 * FigureDamage uses this both as the penetration threshold and as the divisor of shell energy.
	 */
	protected int aveArmor;

	protected STATUS status;
	protected String name;
	/**
	 * ApplyDamage clamps this at maxDamage, so the ratios above never exceed 1.
	 */
	protected double damage;
	/**
	 * Held as a double so UpdateSpeed can step it in fractions of a knot toward the integer
	 * target_speed.
	 */
	protected double speed;
	protected int target_speed;
	/**
	 * Compass degrees. UpdateBearing turns this toward target_bearing by a small amount per tick,
	 * taking the shorter way around.
	 */
	protected double bearing;
	protected double target_bearing;
	protected boolean visibleToFriendly;
	protected boolean visibleToEnemy;
	protected int value;
	
	protected List<GunTurret> gunTurrets;
	protected List<TorpedoMount> torpedoMounts;
	protected List<SerializableLatLng> wayPoints;
	/**
	 * All hull points, turret positions, wake and fires are offsets from this centre position.
	 */
	protected SerializableLatLng pos;
	/**
	 * Length and beam are used as metres, both for ground overlay sizes and for hull offsets in
	 * GetPositionOnShip.
	 */
	protected int length;
	protected int beam;
	
	protected boolean flagShip = false;
	protected String size_description;
	protected String armor_description;
	protected String armament_description;

	/**
	 * This is the hull image on the map. ApplyDamage, getBounds and RemoveOverlays use it without
	 * a null check, while UpdateShip does check it.
	 */
	protected transient GroundOverlay overlay = null;
	public transient Marker shipMarker = null;
	/**
	 * Holds the shells in flight toward this ship. UpdateShip advances them each tick and removes
	 * those that hit or splash.
	 */
	public transient List<Shell> shellsTargetedOn = new ArrayList<Shell>();
	/**
	 * Holds the fire and smoke graphics attached to this ship. UpdateGraphics moves them with the
	 * ship and drops expired ones.
	 */
	private transient List<Graphic> graphicList = new ArrayList<Graphic>();
	protected Orders shipOrders = new Orders();
	public Orders originalOrders = null;
	public int originalSpeed = 0;
	public double originalBearing = 0;
	public Ship gunneryTarget = null;
	/**
	 * Cycles 0, 1, 2 in UpdateShip, so a wake and stack smoke are drawn only on every third tick
	 * with motion.
	 */
	private int doWake = 0;
	/**
	 * At or above this zoom the hull overlay shows and the marker hides; below it the opposite
	 * applies. The constructor sets it to 13.
	 */
	public int minZoom;
	public int baseAccuracy;
	public boolean disengaging = false;
	/**
	 * sunkimageId replaces the hull overlay image when ApplyDamage first finds the ship sinking.
	 */
	public int imageId;
	public int sunkimageId;
	public int displayimageId;
	public boolean torpedoRun = false;
	public boolean hasCollided;
	/**
	 * Filled only through makeLogEntry, which wraps each message in a LogEntry.
	 */
	public List<LogEntry> shipLog = new ArrayList<LogEntry>();
	protected ShipClass.CLASS_TYPE classType;
	/**
	 * Captured once at the end of the constructor, after the class creator sets maxSpeed. It is
	 * the base for all damage-based speed loss.
	 */
	protected int orig_maxSpeed;
	
	/**
	 * Leaves status, the turret, mount and waypoint lists, pos and all stats unset. Callers must
	 * fill them through setters before UpdateShip or getPos will work.
	 */
	public Ship() {};
	
	/**
	 * The lists are created before the class switch because every creator adds turrets and mounts
	 * to them. Position and bearing come after, and orig_maxSpeed last. target_bearing starts
	 * equal to bearing, so a new ship does not begin turning.
	 */
	public Ship(String name,ShipType type, LatLng pos, int bearing) {
		shipType = type;
		this.status = STATUS.ACTIVE;
		this.gunTurrets = new ArrayList<GunTurret>();
		this.torpedoMounts = new ArrayList<TorpedoMount>();
		this.wayPoints = new ArrayList<SerializableLatLng>();
		this.minZoom = 13;
		this.hasCollided = false;
		shipType = type;
		switch (type) {
			case IOWA:
				CreateBattleshipIowaClass(name);
				break;
			case NELSON:
				CreateBattleshipNelsonClass(name);
				break;
			case LITTORIO:
				CreateBattleshipLittorioClass(name);
				break;
			case KING_GEORGE_V:
				CreateBattleshipKingGeorgeVClass(name);
				break;
			case BISMARK:
				CreateBattleshipBismarkClass(name);
				break;
			case DUNKERQUE:
				CreateBattleshipDunkerqueClass(name);
				break;
			case SOUTH_DAKOTA:
				CreateBattleshipSouthDakotaClass(name);
				break;
			case VANGUARD:
				CreateBattleshipVanguardClass(name);
				break;
			case YAMATO:
				CreateBattleshipYamatoClass(name);
				break;
			case RICHELIEU:
				CreateBattleshipRichelieuClass(name);
				break;
			case QE:
				CreateBattleshipQEClass(name);
				break;
			case NAGATO:
				CreateBattleshipNagatoClass(name);
				break;
			case SCHARNHORST:
				CreateBattleshipScharnhorstClass(name);
				break;
			case ADMIRAL:
				CreateBattleshipAdmiralClass(name);
				break;
			case RENOWN:
				CreateBattleshipRenownClass(name);
				break;
			case INVINCIBLE:
				CreateBattleshipInvincibleClass(name);
				break;
			case MONTANA:
				CreateBattleshipMontanaClass(name);
				break;
			case HIPPER:
				CreateCruiserHipperClass(name);
				break;				
			case TAKAO:
				CreateCruiserTakaoClass(name);
				break;
			case MOGAMI:
				CreateCruiserMogamiClass(name);
				break;
			case PORTLAND:
				CreateCruiserPortlandClass(name);
				break;
			case COUNTY:
				CreateCruiserCountyClass(name);
				break;
			case BALTIMORE:
				CreateCruiserBaltimoreClass(name);
				break;
			case TRENTO:
				CreateCruiserTrentoClass(name);
				break;
			case LA_GALISSONNIERE:
				CreateCruiserLaGalissonniereClass(name);
				break;
			case FLETCHER:
				CreateDestroyerFletcherClass(name);
				break;
			case TRIBAL:
				CreateDestroyerTribalClass(name);
				break;
			case GERMANTYPE:
				CreateDestroyer1936TypeClass(name);
				break;
			case MOGADOR:
				CreateDestroyerMogadorClass(name);
				break;
			case MAESTRAL:
				CreateDestroyerMaestralClass(name);
				break;
			case AKIZUKI:
				CreateDestroyerAkizukiClass(name);
				break;
			case KIROV:
				CreateCruiserKirovClass(name);
				break;
			case GNEVNY:
				CreateDestroyerGnevnyClass(name);
				break;
			case GANGUT:
				CreateBattleshipGangutClass(name);
				break;
		}
		// Wrapping the position in SerializableLatLng lets it be stored with the ship, since
		// LatLng itself is not declared serializable here.
		this.pos = new SerializableLatLng(pos);
		this.bearing = bearing;
		target_bearing = bearing;
		// Must follow the creator call; otherwise it would copy the default 0 and ApplyDamage
		// would compute every top speed as 0.
		orig_maxSpeed = maxSpeed;
	}
	
	/**
	 * Every class creator follows one pattern: name, fixed stats, images, turrets and mounts, then
	 * description text and class type. Each one starts the ship stopped with target_speed 20 and
	 * both visibility flags false, so UpdateSpeed ramps it up from 0 and UpdateShip hides it until
	 * visibility is set. Here beam 12 gives the fastest ramp, 0.75 knot per tick. aveArmor 27
	 * means even a 4-inch shell, whose product is at most 60, penetrates once its random factor
	 * passes 13.5.
	 */
	private void CreateDestroyerAkizukiClass(String name) {
		this.name = name;
		maxSpeed = 33;
		maxDamage = 45;
		baseAccuracy = 95;
		aveArmor = 27;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 20;
		length = 134;
		beam = 12;
		imageId = R.drawable.akizuki;
		sunkimageId = R.drawable.akizuki_sunk;
		displayimageId = R.drawable.akizuki_image;
		
		gunTurrets.add(new GunTurret(this, "A",  35, 1, SIZE.INCH_4, 500, 0, 7));
		gunTurrets.add(new GunTurret(this, "B",  25, 1, SIZE.INCH_4, 500, 0, 7));
		gunTurrets.add(new GunTurret(this, "Y", -43, 1, SIZE.INCH_4, 500, 180, 7));
		gunTurrets.add(new GunTurret(this, "X", -32, 1, SIZE.INCH_4, 500, 180, 7));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #1", 3, 3, true));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #2", 3, 3, true));

		size_description = "3700 tons  - Length: 134m  Beam: 12m";
		armor_description = "Belt: 20mm  Deck: 15mm";
		armament_description = "4 Twin 4in Gun Turrets\n1 Quad Tube Torpedo Mount";
		classType = ShipClass.CLASS_TYPE.DESTROYER;
	}
	
	/**
	 * This destroyer has four single 5-inch turrets and two torpedo mounts. With maxDamage 45,
	 * isSinking turns true at 40.5 damage. Top speed falls with damage: 9 damage gives 9/45 = 0.2,
	 * and 0.2 × 39 = 7.8 truncates to 7, leaving 32.
	 */
	private void CreateDestroyerGnevnyClass(String name) {
		this.name = name;
		maxSpeed = 39;
		maxDamage = 45;
		baseAccuracy = 90;
		aveArmor = 25;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 20;
		length = 112;
		beam = 10;
		imageId = R.drawable.gnevny;
		sunkimageId = R.drawable.gnevny_sunk;
		displayimageId = R.drawable.gnevny_image;
		
		gunTurrets.add(new GunTurret(this, "#1-5inch",  35, 1, SIZE.INCH_5, 500, 0, 8));
		gunTurrets.add(new GunTurret(this, "#2-5inch",  25, 1, SIZE.INCH_5, 500, 0, 8));
		gunTurrets.add(new GunTurret(this, "#4-5inch", -37, 1, SIZE.INCH_5, 500, 180, 8));
		gunTurrets.add(new GunTurret(this, "#3-5inch", -27, 1, SIZE.INCH_5, 500, 180, 8));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #1", 3, 3, false));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #2", 3, 3, false));
		
		size_description = "2039 tons  - Length: 112m  Beam: 10m";
		armor_description = "Belt: 20mm  Deck: 15mm";
		armament_description = "4 Single 5in Gun Turrets\n2 Triple Tube Torpedo Mounts";
		classType = ShipClass.CLASS_TYPE.DESTROYER;
	}	

	/**
	 * Same weapons, armor and damage capacity as the Gnevny routine, but with baseAccuracy 95 and
	 * a 106 m hull. GetPositionOnShip therefore puts the bow and the corner points 53 m from pos.
	 */
	private void CreateDestroyerMaestralClass(String name) {
		this.name = name;
		maxSpeed = 38;
		maxDamage = 45;
		baseAccuracy = 95;
		aveArmor = 25;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 20;
		length = 106;
		beam = 10;
		imageId = R.drawable.maestral;
		sunkimageId = R.drawable.maestral_sunk;
		displayimageId = R.drawable.maestral_image;
		
		gunTurrets.add(new GunTurret(this, "A",  35, 1, SIZE.INCH_5, 500, 0, 8));
		gunTurrets.add(new GunTurret(this, "B",  25, 1, SIZE.INCH_5, 500, 0, 8));
		gunTurrets.add(new GunTurret(this, "D", -37, 1, SIZE.INCH_5, 500, 180, 8));
		gunTurrets.add(new GunTurret(this, "C", -27, 1, SIZE.INCH_5, 500, 180, 8));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #1", 3, 3, false));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #2", 3, 3, false));
		
		size_description = "2255 tons  - Length: 106m  Beam: 10m";
		armor_description = "Belt: 20mm  Deck: 15mm";
		armament_description = "4 Single 5in Gun Turrets\n2 Triple Tube Torpedo Mounts";
		classType = ShipClass.CLASS_TYPE.DESTROYER;
	}	

	/**
	 * The turrets here take 2 guns each, so getDangerValue counts 4 × 2 × 5 = 40 at no damage,
	 * double a single-mount layout. Beam 13 still gives the 0.75-knot speed step.
	 */
	private void CreateDestroyerMogadorClass(String name) {
		this.name = name;
		maxSpeed = 39;
		maxDamage = 45;
		baseAccuracy = 95;
		aveArmor = 25;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 20;
		length = 138;
		beam = 13;
		imageId = R.drawable.mogador;
		sunkimageId = R.drawable.mogador_sunk;
		displayimageId = R.drawable.mogador_image;
		
		gunTurrets.add(new GunTurret(this, "A",  35, 2, SIZE.INCH_5, 500, 0, 8));
		gunTurrets.add(new GunTurret(this, "B",  25, 2, SIZE.INCH_5, 500, 0, 8));
		gunTurrets.add(new GunTurret(this, "D", -43, 2, SIZE.INCH_5, 500, 180, 8));
		gunTurrets.add(new GunTurret(this, "C", -32, 2, SIZE.INCH_5, 500, 180, 8));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #1", 3, 3, false));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #2", 3, 3, false));
		
		size_description = "4018 tons  - Length: 138m  Beam: 13m";
		armor_description = "Belt: 20mm  Deck: 15mm";
		armament_description = "4 Twin 5in Gun Turrets\n2 Triple Tube Torpedo Mounts";
		classType = ShipClass.CLASS_TYPE.DESTROYER;
	}	

	/**
	 * Five single 5-inch turrets give getDangerValue 5 × 1 × 5 = 25 at no damage. With two torpedo
	 * mounts, the turn-away in FigureTorpedoFiring comes only when the second mount in the list
	 * fires.
	 */
	private void CreateDestroyer1936TypeClass(String name) {
		this.name = name;
		maxSpeed = 36;
		maxDamage = 45;
		baseAccuracy = 90;
		aveArmor = 25;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 25;
		length = 115;
		beam = 11;
		imageId = R.drawable.germandestroyer;
		sunkimageId = R.drawable.germandestroyer_sunk;
		displayimageId = R.drawable.germandestroyer_image;
		
		gunTurrets.add(new GunTurret(this, "A",  35, 1, SIZE.INCH_5, 500, 0, 8));
		gunTurrets.add(new GunTurret(this, "B",  25, 1, SIZE.INCH_5, 500, 0, 8));
		gunTurrets.add(new GunTurret(this, "C",  -5, 1, SIZE.INCH_5, 500, 0, 8));
		gunTurrets.add(new GunTurret(this, "E", -37, 1, SIZE.INCH_5, 500, 180, 8));
		gunTurrets.add(new GunTurret(this, "D", -27, 1, SIZE.INCH_5, 500, 180, 8));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #1", 4, 4, false));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #2", 4, 4, false));
		
		size_description = "3415 tons  - Length: 125m  Beam: 12m";
		armor_description = "Belt: 20mm  Deck: 15mm";
		armament_description = "5 Single 5in Gun Turrets\n2 Quad Tube Torpedo Mount";
		classType = ShipClass.CLASS_TYPE.DESTROYER;
	}	

	/**
	 * The only torpedo mount is also the last in the list, so its first salvo triggers the
	 * 180-degree turn and the rejoin order in FigureTorpedoFiring right away.
	 */
	private void CreateDestroyerTribalClass(String name) {
		this.name = name;
		maxSpeed = 36;
		maxDamage = 45;
		baseAccuracy = 90;
		aveArmor = 25;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 20;
		length = 115;
		beam = 11;
		imageId = R.drawable.tribal;
		sunkimageId = R.drawable.tribal_sunk;
		displayimageId = R.drawable.tribal_image;
		
		gunTurrets.add(new GunTurret(this, "A",  40, 2, SIZE.INCH_5, 500, 0, 8));
		gunTurrets.add(new GunTurret(this, "B",  27, 2, SIZE.INCH_5, 500, 0, 8));
		gunTurrets.add(new GunTurret(this, "Y", -42, 2, SIZE.INCH_5, 500, 180, 8));
		gunTurrets.add(new GunTurret(this, "X", -32, 2, SIZE.INCH_5, 500, 180, 8));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #1", 4, 4, false));

		size_description = "2520 tons  - Length: 115m  Beam: 11m";
		armor_description = "Belt: 20mm  Deck: 15mm";
		armament_description = "4 Twin 5in Gun Turrets\n1 Quad Tube Torpedo Mount";
		classType = ShipClass.CLASS_TYPE.DESTROYER;
	}
	
	/**
	 * baseAccuracy 80 is lower than the other destroyer creators here. The two torpedo mounts get
	 * 5 as both count arguments, matching the quintuple mounts in the description.
	 */
	private void CreateDestroyerFletcherClass(String name) {
		this.name = name;
		maxSpeed = 37;
		maxDamage = 45;
		baseAccuracy = 80;
		aveArmor = 25;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 25;
		length = 115;
		beam = 12;
		imageId = R.drawable.fletcher;
		sunkimageId = R.drawable.fletcher_sunk;
		displayimageId = R.drawable.fletcher_image;
		
		gunTurrets.add(new GunTurret(this, "#1-5inch",  40, 1, SIZE.INCH_5, 500, 0, 8));
		gunTurrets.add(new GunTurret(this, "#2-5inch",  30, 1, SIZE.INCH_5, 500, 0, 8));
		gunTurrets.add(new GunTurret(this, "#3-5inch", -20, 1, SIZE.INCH_5, 500, 0, 8));
		gunTurrets.add(new GunTurret(this, "#5-5inch", -40, 1, SIZE.INCH_5, 500, 180, 8));
		gunTurrets.add(new GunTurret(this, "#4-5inch", -30, 1, SIZE.INCH_5, 500, 180, 8));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #1", 5, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #2", 5, 5, false));
		
		size_description = "2500 tons  - Length: 115m  Beam: 12m";
		armor_description = "Belt: 20mm  Deck: 15mm";
		armament_description = "5 Single 5in Gun Turrets\n2 Quint Tube Torpedo Mounts";
		classType = ShipClass.CLASS_TYPE.DESTROYER;
	}
	
	/**
	 * Classed as HEAVY_CRUISER though it carries 7-inch guns. aveArmor 65 means 4-inch shells, at
	 * most 2 × 30 = 60, never penetrate, while 5-inch shells need a random factor above 21.67.
	 * getDangerValue starts at 3 × 3 × 7 = 63.
	 */
	private void CreateCruiserKirovClass(String name) {
		this.name = name;
		maxSpeed = 36;
		maxDamage = 75;
		baseAccuracy = 95;
		aveArmor = 65;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 35;
		length = 191;
		beam = 18;
		imageId = R.drawable.kirov;
		sunkimageId = R.drawable.kirov_sunk;
		displayimageId = R.drawable.kirov_image;
		
		gunTurrets.add(new GunTurret(this, "#1-7inch",  55, 3, SIZE.INCH_7, 400, 0, 14));
		gunTurrets.add(new GunTurret(this, "#2-7inch",  40, 3, SIZE.INCH_7, 400, 0, 14));
		gunTurrets.add(new GunTurret(this, "#3-7inch", -55, 3, SIZE.INCH_7, 400, 180, 14));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #1", 3, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #2", 3, 5, false));
		
		size_description = "9,460 tons  - Length: 191m  Beam: 18m";
		armor_description = "Belt: 50mm  Deck: 50mm";
		armament_description = "3 Triple 7in Gun Turrets\n2 Triple Tube Torpedo Mounts";
		classType = ShipClass.CLASS_TYPE.HEAVY_CRUISER;
	}

	/**
	 * There are no torpedo mounts, so CanFireTorpedo and FigureTorpedoFiring always return false
	 * for this class. aveArmor 112 means 4- and 5-inch shells can never penetrate, and an 8-inch
	 * shell (size 6) needs a random factor above 18.67.
	 */
	private void CreateCruiserBaltimoreClass(String name) {
		this.name = name;
		maxSpeed = 33;
		maxDamage = 75;
		baseAccuracy = 80;
		aveArmor = 112;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 50;
		length = 205;
		beam = 22;
		imageId = R.drawable.baltimore;
		sunkimageId = R.drawable.baltimore_sunk;
		displayimageId = R.drawable.baltimore_image;
		
		gunTurrets.add(new GunTurret(this, "#1-8inch",  55, 3, SIZE.INCH_8, 400, 0, 15));
		gunTurrets.add(new GunTurret(this, "#2-8inch",  40, 3, SIZE.INCH_8, 400, 0, 15));
		gunTurrets.add(new GunTurret(this, "#3-8inch", -45, 3, SIZE.INCH_8, 400, 180, 15));
		
		size_description = "17,000 tons  - Length: 205m  Beam: 22m";
		armor_description = "Belt: 150mm  Deck: 76mm";
		armament_description = "3 Triple 8in Gun Turrets";
		classType = ShipClass.CLASS_TYPE.HEAVY_CRUISER;
	}

	/**
	 * This is the only creator in the file that sets LIGHT_CRUISER. Its four torpedo mounts mean
	 * FigureTorpedoFiring must fire four times, one mount per call, before the fourth mount
	 * triggers the turn-away.
	 */
	private void CreateCruiserLaGalissonniereClass(String name) {
		this.name = name;
		maxSpeed = 31;
		maxDamage = 55;
		baseAccuracy = 95;
		aveArmor = 71;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 35;
		length = 179;
		beam = 18;
		imageId = R.drawable.la_galissonniere;
		sunkimageId = R.drawable.la_galissonniere_sunk;
		displayimageId = R.drawable.la_galissonniere_image;
		
		gunTurrets.add(new GunTurret(this, "A",  50, 3, SIZE.INCH_6, 400, 0, 10));
		gunTurrets.add(new GunTurret(this, "B",  40, 3, SIZE.INCH_6, 400, 0, 10));
		gunTurrets.add(new GunTurret(this, "C", -50, 3, SIZE.INCH_6, 400, 180, 10));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #1", 2, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #2", 2, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #3", 2, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #4", 2, 5, false));
		
		size_description = "9,100 tons  - Length: 179m  Beam: 18m";
		armor_description = "Belt: 105mm  Deck: 38mm";
		armament_description = "3 Triple 6in Gun Turrets\n4 Double Tube Torpedo Mounts";
		classType = ShipClass.CLASS_TYPE.LIGHT_CRUISER;
	}

	/**
	 * Five twin 8-inch turrets give getDangerValue 5 × 2 × 8 = 80 at no damage. Akizuki, Takao and
	 * Mogami are the only creators that pass true as the last TorpedoMount argument.
	 */
	private void CreateCruiserTakaoClass(String name) {
		this.name = name;
		maxSpeed = 35;
		maxDamage = 75;
		baseAccuracy = 90;
		aveArmor = 82;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 50;
		length = 203;
		beam = 20;
		imageId = R.drawable.atago;
		sunkimageId = R.drawable.atago_sunk;
		displayimageId = R.drawable.takao_image;

		gunTurrets.add(new GunTurret(this, "A",  65, 2, SIZE.INCH_8, 400, 0, 15));
		gunTurrets.add(new GunTurret(this, "C",  50, 2, SIZE.INCH_8, 400, 180, 15));
		gunTurrets.add(new GunTurret(this, "B",  55, 2, SIZE.INCH_8, 400, 0, 15));
		gunTurrets.add(new GunTurret(this, "Y", -50, 2, SIZE.INCH_8, 400, 180, 15));
		gunTurrets.add(new GunTurret(this, "X", -40, 2, SIZE.INCH_8, 400, 180, 15));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #1", 2, 5, true));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #2", 2, 5, true));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #3", 2, 5, true));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #4", 2, 5, true));
		
		size_description = "15,250 tons  - Length: 203m  Beam: 20m";
		armor_description = "Belt: 127mm  Deck: 37mm";
		armament_description = "5 Twin 8in Gun Turrets\n4 Double Tube Torpedo Mounts";
		classType = ShipClass.CLASS_TYPE.HEAVY_CRUISER;
	}

	/**
	 * maxSpeed is 37. aveArmor 67 means 4-inch shells never penetrate, and 5-inch shells need a
	 * random factor above 22.33. The four torpedo mounts pass 3 where the Takao routine passes 2.
	 */
	private void CreateCruiserMogamiClass(String name) {
		this.name = name;
		maxSpeed = 37;
		maxDamage = 75;
		baseAccuracy = 90;
		aveArmor = 67;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 50;
		length = 202;
		beam = 21;
		imageId = R.drawable.mogami;
		sunkimageId = R.drawable.mogami_sunk;
		displayimageId = R.drawable.mogami_image;

		gunTurrets.add(new GunTurret(this, "A",  65, 2, SIZE.INCH_8, 400, 0, 15));
		gunTurrets.add(new GunTurret(this, "B",  50, 2, SIZE.INCH_8, 400, 0, 15));
		gunTurrets.add(new GunTurret(this, "C",  40, 2, SIZE.INCH_8, 400, 0, 15));
		gunTurrets.add(new GunTurret(this, "Y", -60, 2, SIZE.INCH_8, 400, 180, 15));
		gunTurrets.add(new GunTurret(this, "X", -45, 2, SIZE.INCH_8, 400, 180, 15));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #1", 3, 5, true));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #2", 3, 5, true));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #3", 3, 5, true));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #4", 3, 5, true));
		
		size_description = "10,980 tons  - Length: 202m  Beam: 21m";
		armor_description = "Belt: 100mm  Deck: 35mm";
		armament_description = "5 Twin 8in Gun Turrets\n4 Triple Tube Torpedo Mounts";
		classType = ShipClass.CLASS_TYPE.HEAVY_CRUISER;
	}
	
	/**
	 * maxDamage is 80 rather than the 75 the other heavy cruiser creators use, so isSinking needs
	 * 72 damage. Four twin turrets give an initial danger value of 64.
	 */
	private void CreateCruiserHipperClass(String name) {
		this.name = name;
		maxSpeed = 32;
		maxDamage = 80;
		baseAccuracy = 90;
		aveArmor = 65;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 50;
		length = 202;
		beam = 21;
		imageId = R.drawable.hipper;
		sunkimageId = R.drawable.hipper_sunk;
		displayimageId = R.drawable.hipper_image;

		gunTurrets.add(new GunTurret(this, "Anton", 62, 2, SIZE.INCH_8, 400, 0, 15));
		gunTurrets.add(new GunTurret(this, "Bruno", 50, 2, SIZE.INCH_8, 400, 0, 15));
		gunTurrets.add(new GunTurret(this, "Caesar", -60, 2, SIZE.INCH_8, 400, 180, 15));
		gunTurrets.add(new GunTurret(this, "Dora", -45, 2, SIZE.INCH_8, 400, 180, 15));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #1", 3, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #2", 3, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #3", 3, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #4", 3, 5, false));
		
		size_description = "16,170 tons  - Length: 202m  Beam: 21m";
		armor_description = "Belt: 80mm  Deck: 50mm";
		armament_description = "4 Twin 8in Gun Turrets\n4 Triple Tube Torpedo Mounts";
		classType = ShipClass.CLASS_TYPE.HEAVY_CRUISER;
	}
	
	/**
	 * aveArmor 74 means a 5-inch shell, at most 90, penetrates only when its random factor passes
	 * 24.67. Two torpedo mounts use 4 and 5 as their counts.
	 */
	private void CreateCruiserCountyClass(String name) {
		this.name = name;
		maxSpeed = 32;
		maxDamage = 75;
		baseAccuracy = 85;
		aveArmor = 74;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 50;
		length = 190;
		beam = 21;
		imageId = R.drawable.county;
		sunkimageId = R.drawable.county_sunk;
		displayimageId = R.drawable.county_image;

		gunTurrets.add(new GunTurret(this, "A",  52, 2, SIZE.INCH_8, 400, 0, 15));
		gunTurrets.add(new GunTurret(this, "B",  40, 2, SIZE.INCH_8, 400, 0, 15));
		gunTurrets.add(new GunTurret(this, "Y", -55, 2, SIZE.INCH_8, 400, 180, 15));
		gunTurrets.add(new GunTurret(this, "X", -45, 2, SIZE.INCH_8, 400, 180, 15));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #1", 4, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #2", 4, 5, false));
		
		size_description = "14,150 tons  - Length: 190m  Beam: 21m";
		armor_description = "Belt: 110mm  Deck: 38mm";
		armament_description = "4 Twin 8in Gun Turrets\n2 Quad Tube Torpedo Mounts";
		classType = ShipClass.CLASS_TYPE.HEAVY_CRUISER;
	}
	
	/**
	 * No torpedo mounts, as in the Baltimore routine. aveArmor 94 is above the 90 maximum of a
	 * 5-inch shell, so only 6-inch and larger can penetrate; 6-inch needs a random factor above
	 * 23.5.
	 */
	private void CreateCruiserPortlandClass(String name) {
		this.name = name;
		maxSpeed = 33;
		maxDamage = 75;
		baseAccuracy = 80;
		aveArmor = 94;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 50;
		length = 177;
		beam = 21;
		imageId = R.drawable.portland;
		sunkimageId = R.drawable.portland_sunk;
		displayimageId = R.drawable.portland_image;
		
		gunTurrets.add(new GunTurret(this, "#1-8inch",  40, 3, SIZE.INCH_8, 400, 0, 15));
		gunTurrets.add(new GunTurret(this, "#2-8inch",  30, 3, SIZE.INCH_8, 400, 0, 15));
		gunTurrets.add(new GunTurret(this, "#3-8inch", -45, 3, SIZE.INCH_8, 400, 180, 15));
		
		size_description = "10,800 tons  - Length: 177m  Beam: 21m";
		armor_description = "Belt: 125mm  Deck: 62mm";
		armament_description = "3 Triple 8in Gun Turrets";
		classType = ShipClass.CLASS_TYPE.HEAVY_CRUISER;
	}

	/**
	 * aveArmor 60 equals the 4-inch maximum of 2 × 30. The check in FigureDamage is strictly
	 * greater, so 4-inch never penetrates, and 5-inch needs a random factor above 20.
	 */
	private void CreateCruiserTrentoClass(String name) {
		this.name = name;
		maxSpeed = 35;
		maxDamage = 75;
		baseAccuracy = 95;
		aveArmor = 60;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 50;
		length = 197;
		beam = 21;
		imageId = R.drawable.bolzano;
		sunkimageId = R.drawable.bolzano_sunk;
		displayimageId = R.drawable.trento_image;

		gunTurrets.add(new GunTurret(this, "A",  55, 2, SIZE.INCH_8, 400, 0, 15));
		gunTurrets.add(new GunTurret(this, "B",  40, 2, SIZE.INCH_8, 400, 0, 15));
		gunTurrets.add(new GunTurret(this, "Y", -55, 2, SIZE.INCH_8, 400, 180, 15));
		gunTurrets.add(new GunTurret(this, "X", -40, 2, SIZE.INCH_8, 400, 180, 15));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #1", 4, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #2", 4, 5, false));
		
		size_description = "13,545 tons  - Length: 197m  Beam: 21m";
		armor_description = "Belt: 70mm  Deck: 50mm";
		armament_description = "4 Twin 8in Gun Turrets\n2 Quad Tube Torpedo Mounts";
		classType = ShipClass.CLASS_TYPE.HEAVY_CRUISER;
	}
	
	/**
	 * Two quad 13-inch turrets give getDangerValue 2 × 4 × 13 = 104. Beam 31 gets no beam bonus in
	 * either UpdateSpeed or UpdateBearing. aveArmor 188 is above the 180 maximum of an 8-inch
	 * shell, so cruisers with 8-inch guns cannot penetrate it.
	 */
	private void CreateBattleshipDunkerqueClass(String name) {
		this.name = name;
		maxSpeed = 31;
		maxDamage = 90;
		baseAccuracy = 95;
		aveArmor = 188;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 80;
		length = 215;
		beam = 31;
		imageId = R.drawable.dunkerque;
		sunkimageId = R.drawable.dunkerque_sunk;
		displayimageId = R.drawable.dunkerque_image;
		
		gunTurrets.add(new GunTurret(this, "A",  40, 4, SIZE.INCH_13, 300, 0, 32));
		gunTurrets.add(new GunTurret(this, "B",  15, 4, SIZE.INCH_13, 300, 0, 32));

		size_description = "35,500 tons  - Length: 215m  Beam: 31m";
		armor_description = "Belt: 245mm  Deck: 130mm";
		armament_description = "2 Quad 13in Gun Turrets";
		classType = ShipClass.CLASS_TYPE.BATTLECRUISER;
	}

	/**
	 * maxDamage 110 puts sinking at 99 damage. Four twin 15-inch turrets give a danger value of
	 * 120. An 11-inch shell (size 10) penetrates aveArmor 220 only with a random factor above 22.
	 */
	private void CreateBattleshipBismarkClass(String name) {
		this.name = name;
		maxSpeed = 30;
		maxDamage = 110;
		baseAccuracy = 90;
		aveArmor = 220;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 100;
		length = 251;
		beam = 36;
		imageId = R.drawable.bismark;
		sunkimageId = R.drawable.bismark_sunk;
		displayimageId = R.drawable.bismark_image;

		gunTurrets.add(new GunTurret(this, "Anton",  60, 2, SIZE.INCH_15, 300, 0, 30));
		gunTurrets.add(new GunTurret(this, "Bruno",  40, 2, SIZE.INCH_15, 300, 0, 30));
		gunTurrets.add(new GunTurret(this, "Dora", -60, 2, SIZE.INCH_15, 300, 180, 30));
		gunTurrets.add(new GunTurret(this, "Caesar", -40, 2, SIZE.INCH_15, 300, 180, 30));
		
		size_description = "50,300 tons  - Length: 251m  Beam: 36m";
		armor_description = "Belt: 320mm  Deck: 120mm";
		armament_description = "4 Twin 15in Gun Turrets";
		classType = ShipClass.CLASS_TYPE.BATTLESHIP;
	}

	/**
	 * Slow at maxSpeed 24, but target_speed still starts at 20, below the cap. aveArmor 150 means
	 * 5-, 6- and 7-inch shells never penetrate (a 7-inch reaches at most 150, not more), and
	 * 8-inch needs a random factor above 25.
	 */
	private void CreateBattleshipGangutClass(String name) {
		this.name = name;
		maxSpeed = 24;
		maxDamage = 80;
		baseAccuracy = 95;
		aveArmor = 150;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 75;
		length = 181;
		beam = 27;
		imageId = R.drawable.ganuts;
		sunkimageId = R.drawable.ganuts_sunk;
		displayimageId = R.drawable.ganuts_image;
		
		gunTurrets.add(new GunTurret(this, "#1",  60, 3, SIZE.INCH_12, 300, 0, 33));
		gunTurrets.add(new GunTurret(this, "#2",  40, 3, SIZE.INCH_12, 300, 0, 33));
		gunTurrets.add(new GunTurret(this, "#4", -60, 3, SIZE.INCH_12, 300, 180, 33));
		gunTurrets.add(new GunTurret(this, "#3", -40, 3, SIZE.INCH_12, 300, 180, 33));
		torpedoMounts.add(new TorpedoMount(this, "Tube #1", 1, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Tube #2", 1, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Tube #3", 1, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Tube #4", 1, 5, false));
		
		size_description = "27,300 tons  - Length: 181m  Beam: 27m";
		armor_description = "Belt: 225mm  Deck: 50mm";
		armament_description = "4 Triple 12in Gun Turrets\n4 Submerged Torpedo Tubes";
		classType = ShipClass.CLASS_TYPE.BATTLESHIP;
	}
	
	/**
	 * maxDamage 80 is low for a battleship, so sinking comes at 72 damage. Three triple 15-inch
	 * turrets still give the high danger value of 135.
	 */
	private void CreateBattleshipLittorioClass(String name) {
		this.name = name;
		maxSpeed = 30;
		maxDamage = 80;
		baseAccuracy = 95;
		aveArmor = 215;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 100;
		length = 238;
		beam = 33;
		imageId = R.drawable.littorio;
		sunkimageId = R.drawable.littorio_sunk;
		displayimageId = R.drawable.littorio_image;
		
		gunTurrets.add(new GunTurret(this, "A",  65, 3, SIZE.INCH_15, 300, 0, 35));
		gunTurrets.add(new GunTurret(this, "B",  50, 3, SIZE.INCH_15, 300, 0, 35));
		gunTurrets.add(new GunTurret(this, "X", -40, 3, SIZE.INCH_15, 300, 180, 35));

		size_description = "49,860 tons  - Length: 238m  Beam: 33m";
		armor_description = "Belt: 280mm  Deck: 150mm";
		armament_description = "3 Triple 15in Gun Turrets";
		classType = ShipClass.CLASS_TYPE.BATTLESHIP;
	}

	/**
	 * Length 262 puts the bow point 131 m ahead of pos. The two torpedo mounts make this class
	 * BATTLECRUISER-typed but torpedo-capable.
	 */
	private void CreateBattleshipAdmiralClass(String name) {
		this.name = name;
		maxSpeed = 31;
		maxDamage = 90;
		baseAccuracy = 90;
		aveArmor = 217;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 100;
		length = 262;
		beam = 32;
		imageId = R.drawable.hood;
		sunkimageId = R.drawable.hood_sunk;
		displayimageId = R.drawable.admiral_image;
		
		gunTurrets.add(new GunTurret(this, "A",  70, 2, SIZE.INCH_15, 300, 0, 29));
		gunTurrets.add(new GunTurret(this, "B",  55, 2, SIZE.INCH_15, 300, 0, 29));
		gunTurrets.add(new GunTurret(this, "Y", -60, 2, SIZE.INCH_15, 300, 180, 29));
		gunTurrets.add(new GunTurret(this, "X", -40, 2, SIZE.INCH_15, 300, 180, 29));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #1", 3, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #2", 3, 5, false));
		
		size_description = "45,470 tons  - Length: 262m  Beam: 32m";
		armor_description = "Belt: 305mm  Deck: 127mm";
		armament_description = "4 Twin 15in Gun Turrets\n2 Triple Torpedo Mounts";
		classType = ShipClass.CLASS_TYPE.BATTLECRUISER;
	}

	/**
	 * maxSpeed 24. Four single-tube mounts mean FigureTorpedoFiring only turns the ship away after
	 * the fourth tube fires.
	 */
	private void CreateBattleshipQEClass(String name) {
		this.name = name;
		maxSpeed = 24;
		maxDamage = 100;
		baseAccuracy = 90;
		aveArmor = 200;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 100;
		length = 197;
		beam = 28;
		imageId = R.drawable.qe;
		sunkimageId = R.drawable.qe_sunk;
		displayimageId = R.drawable.qe_image;
		
		gunTurrets.add(new GunTurret(this, "A",  60, 2, SIZE.INCH_15, 300, 0, 30));
		gunTurrets.add(new GunTurret(this, "B",  45, 2, SIZE.INCH_15, 300, 0, 30));
		gunTurrets.add(new GunTurret(this, "Y", -60, 2, SIZE.INCH_15, 300, 180, 30));
		gunTurrets.add(new GunTurret(this, "X", -40, 2, SIZE.INCH_15, 300, 180, 30));
		torpedoMounts.add(new TorpedoMount(this, "Tube #1", 1, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Tube #2", 1, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Tube #3", 1, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Tube #4", 1, 5, false));
		
		size_description = "36,500 tons  - Length: 197m  Beam: 28m";
		armor_description = "Belt: 325mm  Deck: 75mm";
		armament_description = "4 Twin 15in Gun Turrets\n4 Submerged Torpedo Tubes";
		classType = ShipClass.CLASS_TYPE.BATTLESHIP;
	}

	/**
	 * aveArmor 108 is the lowest among the battleship-size creators, so 6-inch shells penetrate
	 * above a random factor of 27 and 8-inch above 18.
	 */
	private void CreateBattleshipRenownClass(String name) {
		this.name = name;
		maxSpeed = 32;
		maxDamage = 95;
		baseAccuracy = 90;
		aveArmor = 108;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 90;
		length = 229;
		beam = 28;
		imageId = R.drawable.renown;
		sunkimageId = R.drawable.renown_sunk;
		displayimageId = R.drawable.renown_image;
		
		gunTurrets.add(new GunTurret(this, "A",  55, 2, SIZE.INCH_15, 300, 0, 29));
		gunTurrets.add(new GunTurret(this, "B",  40, 2, SIZE.INCH_15, 300, 0, 29));
		gunTurrets.add(new GunTurret(this, "X", -60, 2, SIZE.INCH_15, 300, 180, 29));
		torpedoMounts.add(new TorpedoMount(this, "Tube #1", 1, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Tube #2", 1, 5, false));
		
		size_description = "36,800 tons  - Length: 229m  Beam: 28m";
		armor_description = "Belt: 152mm  Deck: 64mm";
		armament_description = "3 Twin 15in Gun Turrets\n2 Submerged Torpedo Tubes";
		classType = ShipClass.CLASS_TYPE.BATTLECRUISER;
	}
	
	/**
	 * Mixed turrets, two quad and one twin, give getDangerValue (4 + 2 + 4) × 14 = 140. The twin
	 * turret passes 28 as its last argument where the quads pass 30.
	 */
	private void CreateBattleshipKingGeorgeVClass(String name) {
		this.name = name;
		maxSpeed = 28;
		maxDamage = 100;
		baseAccuracy = 85;
		aveArmor = 260;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 100;
		length = 227;
		beam = 31;
		imageId = R.drawable.kinggeorge;
		sunkimageId = R.drawable.kinggeorge_sunk;
		displayimageId = R.drawable.king_george_v_image;
		
		gunTurrets.add(new GunTurret(this, "A",  70, 4, SIZE.INCH_14, 300, 0, 30));
		gunTurrets.add(new GunTurret(this, "B",  40, 2, SIZE.INCH_14, 300, 0, 28));
		gunTurrets.add(new GunTurret(this, "X", -40, 4, SIZE.INCH_14, 300, 180, 30));
		
		size_description = "42,245 tons  - Length: 227m  Beam: 31m";
		armor_description = "Belt: 370mm  Deck: 152mm";
		armament_description = "2 Quad, 1 Twin 14in Gun Turrets";
		classType = ShipClass.CLASS_TYPE.BATTLESHIP;
	}
	
	/**
	 * Only two turrets, both quad 15-inch, giving a danger value of 120. aveArmor 250 means
	 * 11-inch shells need a random factor above 25.
	 */
	private void CreateBattleshipRichelieuClass(String name) {
		this.name = name;
		maxSpeed = 30;
		maxDamage = 95;
		baseAccuracy = 95;
		aveArmor = 250;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 100;
		length = 248;
		beam = 33;
		imageId = R.drawable.richelieu;
		sunkimageId = R.drawable.richelieu_sunk;
		displayimageId = R.drawable.richelieu_image;

		gunTurrets.add(new GunTurret(this, "A",  50, 4, SIZE.INCH_15, 300, 0, 32));
		gunTurrets.add(new GunTurret(this, "B",  20, 4, SIZE.INCH_15, 300, 0, 32));
		
		size_description = "48,950 tons  - Length: 248m  Beam: 33m";
		armor_description = "Belt: 330mm  Deck: 170mm";
		armament_description = "2 Quad 15in Gun Turrets";
		classType = ShipClass.CLASS_TYPE.BATTLESHIP;
	}
	
	/**
	 * maxSpeed 23 is below the starting target_speed gap of other classes only by 3 knots.
	 * ApplyDamage with 55 damage of 110 gives 0.5 × 23 = 11.5, truncated to 11, leaving a top
	 * speed of 12.
	 */
	private void CreateBattleshipNelsonClass(String name) {
		this.name = name;
		maxSpeed = 23;
		maxDamage = 110;
		baseAccuracy = 85;
		aveArmor = 253;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 110;
		length = 220;
		beam = 32;
		imageId = R.drawable.nelson;
		sunkimageId = R.drawable.nelson_sunk;
		displayimageId = R.drawable.nelson_image;
		
		gunTurrets.add(new GunTurret(this, "A",  55, 3, SIZE.INCH_16, 300, 0, 31));
		gunTurrets.add(new GunTurret(this, "B",  30, 3, SIZE.INCH_16, 300, 0, 31));
		gunTurrets.add(new GunTurret(this, "X",   5, 3, SIZE.INCH_16, 300, 0, 31));
		torpedoMounts.add(new TorpedoMount(this, "Tube #1", 1, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Tube #2", 1, 5, false));

		size_description = "41,250 tons  - Length: 220m  Beam: 32m";
		armor_description = "Belt: 350mm  Deck: 156mm";
		armament_description = "3 Triple 16in Gun Turrets\n2 Submerged Torpedo Tubes";
		classType = ShipClass.CLASS_TYPE.BATTLESHIP;
	}
	
	/**
	 * Top speed falls with damage: 60 of 120 gives 0.5 × 33 = 16.5, truncated to 16, leaving 17.
	 * baseAccuracy is 80.
	 */
	private void CreateBattleshipIowaClass(String name) {
		this.name = name;
		maxSpeed = 33;
		maxDamage = 120;
		baseAccuracy = 80;
		aveArmor = 250;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 110;
		length = 271;
		beam = 33;
		imageId = R.drawable.iowa;
		sunkimageId = R.drawable.iowa_sunk;
		displayimageId = R.drawable.iowa_image;
		
		gunTurrets.add(new GunTurret(this, "#1-16inch",  55, 3, SIZE.INCH_16, 300, 0, 30));
		gunTurrets.add(new GunTurret(this, "#2-16inch",  20, 3, SIZE.INCH_16, 300, 0, 30));
		gunTurrets.add(new GunTurret(this, "#3-16inch", -60, 3, SIZE.INCH_16, 300, 180, 30));
		
		size_description = "57,000 tons  - Length: 271m  Beam: 33m";
		armor_description = "Belt: 310mm  Deck: 190mm";
		armament_description = "3 Triple 16in Gun Turrets";
		classType = ShipClass.CLASS_TYPE.BATTLESHIP;
	}
	
	/**
	 * Beam exactly 30 sits on the boundary. UpdateSpeed gives only 0.25 because it needs beam <
	 * 30, while UpdateBearing adds 0.25 because it tests beam <= 30.
	 */
	private void CreateBattleshipScharnhorstClass(String name) {
		this.name = name;
		maxSpeed = 31;
		maxDamage = 95;
		baseAccuracy = 90;
		aveArmor = 225;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 90;
		length = 235;
		beam = 30;
		imageId = R.drawable.scharnhorst;
		sunkimageId = R.drawable.scharnhorst_sunk;
		displayimageId = R.drawable.scharnhorst_image;
		
		gunTurrets.add(new GunTurret(this, "Anton",  65, 3, SIZE.INCH_11, 300, 0, 28));
		gunTurrets.add(new GunTurret(this, "Bruno",  40, 3, SIZE.INCH_11, 300, 0, 28));
		gunTurrets.add(new GunTurret(this, "Caesar", -40, 3, SIZE.INCH_11, 300, 180, 28));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #1", 3, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Mnt #2", 3, 5, false));
		
		size_description = "38,100 tons  - Length: 235m  Beam: 30m";
		armor_description = "Belt: 350mm  Deck: 95mm";
		armament_description = "3 Triple 11in Gun Turrets\n2 Triple Torpedo Mounts";
		classType = ShipClass.CLASS_TYPE.BATTLECRUISER;
	}
	
	/**
	 * aveArmor 300 equals the 11-inch maximum of 10 × 30, so 11-inch never penetrates. An 18-inch
	 * shell needs a random factor above 16.67 and can do at most under 540/300 × 7 = 12.6 per hit.
	 */
	private void CreateBattleshipYamatoClass(String name) {
		this.name = name;
		maxSpeed = 27;
		maxDamage = 130;
		baseAccuracy = 95;
		aveArmor = 300;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 120;
		length = 263;
		beam = 37;
		imageId = R.drawable.musashi;
		sunkimageId = R.drawable.musashi_sunk;
		displayimageId = R.drawable.yamato_image;
		
		gunTurrets.add(new GunTurret(this, "A",  60, 3, SIZE.INCH_18, 300, 0, 40));
		gunTurrets.add(new GunTurret(this, "B",  35, 3, SIZE.INCH_18, 300, 0, 40));
		gunTurrets.add(new GunTurret(this, "X", -60, 3, SIZE.INCH_18, 300, 180, 40));
		
		size_description = "72,000 tons  - Length: 263m  Beam: 37m";
		armor_description = "Belt: 400mm  Deck: 200mm";
		armament_description = "3 Triple 18in Gun Turrets";
		classType = ShipClass.CLASS_TYPE.BATTLESHIP;
	}
	
	/**
	 * maxDamage 115 puts sinking at 103.5 damage. The size text is marked proposed, but the stats
	 * are used like any other class.
	 */
	private void CreateBattleshipInvincibleClass(String name) {
		this.name = name;
		maxSpeed = 32;
		maxDamage = 115;
		baseAccuracy = 85;
		aveArmor = 254;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 110;
		length = 261;
		beam = 32;
		imageId = R.drawable.invincible;
		sunkimageId = R.drawable.invincible_sunk;
		displayimageId = R.drawable.invincible_image;
		
		gunTurrets.add(new GunTurret(this, "A",  60, 3, SIZE.INCH_16, 300, 0, 30));
		gunTurrets.add(new GunTurret(this, "B",  35, 3, SIZE.INCH_16, 300, 0, 30));
		gunTurrets.add(new GunTurret(this, "X", -60, 3, SIZE.INCH_16, 300, 180, 30));
		torpedoMounts.add(new TorpedoMount(this, "Tube #1", 1, 5, false));
		torpedoMounts.add(new TorpedoMount(this, "Tube #2", 1, 5, false));

		size_description = "(Proposed) 53,909 tons - Length: 261m  Beam: 32m";
		armor_description = "Belt: 356mm  Deck: 152mm";
		armament_description = "3 Triple 16in Gun Turrets\n2 Submerged Torpedo Tubes";
		classType = ShipClass.CLASS_TYPE.BATTLESHIP;
	}
	
	/**
	 * aveArmor 264 means 12-inch shells (size 12) need a random factor above 22, and 11-inch above
	 * 26.4.
	 */
	private void CreateBattleshipNagatoClass(String name) {
		this.name = name;
		maxSpeed = 25;
		maxDamage = 95;
		baseAccuracy = 95;
		aveArmor = 264;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 105;
		length = 225;
		beam = 35;
		imageId = R.drawable.nagato;
		sunkimageId = R.drawable.nagato_sunk;
		displayimageId = R.drawable.nagato_image;
		
		gunTurrets.add(new GunTurret(this, "A",  60, 2, SIZE.INCH_16, 300, 0, 35));
		gunTurrets.add(new GunTurret(this, "B",  45, 2, SIZE.INCH_16, 300, 0, 35));
		gunTurrets.add(new GunTurret(this, "Y", -60, 2, SIZE.INCH_16, 300, 180, 35));
		gunTurrets.add(new GunTurret(this, "X", -40, 2, SIZE.INCH_16, 300, 180, 35));
		
		size_description = "38,510 tons  - Length: 225m  Beam: 35m";
		armor_description = "Belt: 376mm  Deck: 152mm";
		armament_description = "4 Twin 15in Gun Turrets";
		classType = ShipClass.CLASS_TYPE.BATTLESHIP;
	}
	
	/**
	 * Beam 33 gives the slowest ramp, 0.25 knot per tick, so reaching the starting target of 20
	 * from rest takes 80 ticks.
	 */
	private void CreateBattleshipSouthDakotaClass(String name) {
		this.name = name;
		maxSpeed = 27;
		maxDamage = 100;
		baseAccuracy = 80;
		aveArmor = 230;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 105;
		length = 210;
		beam = 33;
		imageId = R.drawable.south_dakota;
		sunkimageId = R.drawable.south_dakota_sunk;
		displayimageId = R.drawable.south_dakota_image;
		
		gunTurrets.add(new GunTurret(this, "#1-16inch",  50, 3, SIZE.INCH_16, 300, 0, 30));
		gunTurrets.add(new GunTurret(this, "#2-16inch",  25, 3, SIZE.INCH_16, 300, 0, 30));
		gunTurrets.add(new GunTurret(this, "#3-16inch", -40, 3, SIZE.INCH_16, 300, 180, 30));
		
		size_description = "44,519 tons  - Length: 210m  Beam: 33m";
		armor_description = "Belt: 310mm  Deck: 150mm";
		armament_description = "3 Triple 16in Gun Turrets";
		classType = ShipClass.CLASS_TYPE.BATTLESHIP;
	}
	
	/**
	 * maxDamage 120 puts sinking at 108. Four twin 15-inch turrets give a danger value of 120.
	 */
	private void CreateBattleshipVanguardClass(String name) {
		this.name = name;
		maxSpeed = 30;
		maxDamage = 120;
		baseAccuracy = 85;
		aveArmor = 254;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 105;
		length = 248;
		beam = 33;
		imageId = R.drawable.vanguard;
		sunkimageId = R.drawable.vanguard_sunk;
		displayimageId = R.drawable.vanguard_image;
		
		gunTurrets.add(new GunTurret(this, "A",  55, 2, SIZE.INCH_15, 300, 0, 30));
		gunTurrets.add(new GunTurret(this, "B",  35, 2, SIZE.INCH_15, 300, 0, 30));
		gunTurrets.add(new GunTurret(this, "Y", -60, 2, SIZE.INCH_15, 300, 180, 30));
		gunTurrets.add(new GunTurret(this, "X", -40, 2, SIZE.INCH_15, 300, 180, 30));
		
		size_description = "51,420 tons  - Length: 248m  Beam: 33m";
		armor_description = "Belt: 356mm  Deck: 152mm";
		armament_description = "4 Twin 15in Gun Turrets";
		classType = ShipClass.CLASS_TYPE.BATTLESHIP;
	}
	
	/**
	 * maxDamage 150 puts sinking at 135. aveArmor 324 means 8-inch and 11-inch shells never
	 * penetrate, and 12-inch needs a random factor above 27. Four triple 16-inch turrets give a
	 * danger value of 192.
	 */
	private void CreateBattleshipMontanaClass(String name) {
		this.name = name;
		maxSpeed = 28;
		maxDamage = 150;
		baseAccuracy = 85;
		aveArmor = 324;
		damage = 0;
		speed = 0;
		target_speed = 20;
		visibleToFriendly = false;
		visibleToEnemy = false;
		value = 120;
		length = 281;
		beam = 37;
		imageId = R.drawable.montana;
		sunkimageId = R.drawable.montana_sunk;
		displayimageId = R.drawable.montana_image;
		
		gunTurrets.add(new GunTurret(this, "#1-16inch",  55, 3, SIZE.INCH_16, 300, 0, 30));
		gunTurrets.add(new GunTurret(this, "#2-16inch",  35, 3, SIZE.INCH_16, 300, 0, 30));
		gunTurrets.add(new GunTurret(this, "#4-16inch", -60, 3, SIZE.INCH_16, 300, 180, 30));
		gunTurrets.add(new GunTurret(this, "#3-16inch", -40, 3, SIZE.INCH_16, 300, 180, 30));
		
		size_description = "(Proposed) 64,240 tons - Length: 281m  Beam: 37m";
		armor_description = "Belt: 409mm  Deck: 236mm";
		armament_description = "4 Triple 16in Gun Turrets";
		classType = ShipClass.CLASS_TYPE.BATTLESHIP;
	}
	
	/**
	 * Moves every attached graphic with the ship and ages it. It then drops graphics that have
	 * faded out, and drops fires while the ship is turning. Indices are collected first and
	 * removed afterwards, so the list is not changed during the for-each loop.
	 */
	private void UpdateGraphics (MapFragment frag, long elapsedTime, int zoom, boolean isTurning) {
		int i;
		i=0;
		try {
			List<Integer> deleteList = new ArrayList<Integer>();
			for (Graphic g : graphicList) {
				g.UpdateTime(frag.map, elapsedTime, zoom);
				g.UpdatePosition(this.getPos());
				// A graphic past 0.95 transparency is nearly invisible, so it is removed. FIRE
				// graphics are also removed on any tick where UpdateBearing reported a turn.
				if (g.transparency > 0.95
					|| (g.type == Graphic.TYPE.FIRE && isTurning)) 
						deleteList.add(i);
				i++;
			}
			  
			// Removing from the highest index down keeps the lower indices still to be removed
			// valid. The list is already ascending, so the sort only guarantees that.
			Collections.sort(deleteList);
			for(int k=deleteList.size()-1;k>=0;k--) {
				i = deleteList.get(k);
				Graphic graphic = graphicList.get(i);
				graphic.deleteOverlay();
				graphicList.remove(i);
			}
		} catch (Exception e) {
			// Failures are reported through the fragment's alert and not rethrown. With no
			// fragment they are silently ignored, and any unremoved graphics stay in the list.
			if (frag != null) frag.Alert("Update Graphics", e.getMessage());
		}		 
	}

	/**
	 * Advances this ship by one tick. The order is motion, graphics, visibility, turrets, wake,
	 * then shells aimed at this ship. Any exception is shown as an alert when frag is present and
	 * otherwise swallowed, so a failure part way leaves the later steps undone for that tick.
	 */
	public void UpdateShip(MapFragment frag, GoogleMap map, long elapsedTime, int zoom) {
		try {

			boolean turning = false;
			// An elapsed time of 0 redraws without moving. Speed and bearing stay put and turning
			// stays false, so fires survive that call.
			if (elapsedTime > 0) {
				UpdateSpeed();
				turning = UpdateBearing();
			}
			UpdateGraphics(frag, elapsedTime, zoom, turning);
			// update screen		
			if (overlay != null) {
				// Only swaps overlay and marker visibility when a hull overlay exists; a ship with
				// only a marker keeps its marker state.
				if (zoom >= minZoom) {
					overlay.setVisible(true);
					if (shipMarker != null) shipMarker.setVisible(false);
				} else {
					overlay.setVisible(false);
					if (shipMarker != null) shipMarker.setVisible(true);
				}
			}
			if (frag != null) {
				// Runs after the zoom swap so that hiding an unseen ship always wins. It is
				// skipped when frag is null.
				if (!isVisibleToFriendly()) {
					if (shipMarker != null) shipMarker.setVisible(false);
					if (overlay != null) overlay.setVisible(false);
				}
			}
			// Turrets are repositioned even on zero-time calls, keeping them aligned with the hull
			// after a pure redraw.
			UpdateTurrets(frag, elapsedTime, zoom);
			if (elapsedTime > 0) {
				// add wake to the ship
				if (speed > 0 && doWake == 0 && frag != null && isVisibleToFriendly()) {
					this.CreateWakeandSmoke(frag, zoom);
				}
				// Counts 0, 1, 2 and wraps, so a moving ship lays wake on one tick in three.
				doWake++;
				if (doWake > 2) doWake = 0;
				
				List<Double> lat = new ArrayList<Double>();
				List<Double> lon = new ArrayList<Double>();
				// Hull corner points are computed only when shells are inbound, and in order
				// around the hull: bow port, bow starboard, aft starboard, aft port. They are
				// passed to each shell as latitude and longitude lists.
				if (!shellsTargetedOn.isEmpty()) {
					LatLng ll = GetPositionOnShip(SECTION.BOW_PORT);
					lat.add(ll.latitude);
					lon.add(ll.longitude);
					ll = GetPositionOnShip(SECTION.BOW_STARBOARD);
					lat.add(ll.latitude);
					lon.add(ll.longitude);
					ll = GetPositionOnShip(SECTION.AFT_STARBOARD);
					lat.add(ll.latitude);
					lon.add(ll.longitude);
					ll = GetPositionOnShip(SECTION.AFT_PORT);
					lat.add(ll.latitude);
					lon.add(ll.longitude);
				}				
				// update shells
				if (frag!=null) {
					// Indices of shells that are no longer flying are gathered here and removed
					// after the loop, so the for-each loop is not disturbed.
					List<Integer> deleteList = new ArrayList<Integer>();
					int i = 0;
					Shell.STATUS status;
					for (Shell shell : shellsTargetedOn) {
						status = shell.UpdateShell(elapsedTime, lat, lon);
						if (status != Shell.STATUS.FLYING) {
							if (status == Shell.STATUS.HIT) {
								// The hit is logged on the firing ship, using its turret name.
								// getTurretName gives an empty string for an unknown id, which
								// produces " Turret".
								String turretName = shell.getSourceShip().getTurretName(shell.getSourceGunTurretId()) + " Turret";
								shell.getSourceShip().makeLogEntry(turretName + " reports a hit on " + shell.getTargetShip().getName());
								// Damage is rolled once and then drives the hit graphic size, the
								// fire and turret checks, and ApplyDamage, so they all agree.
								double shellDamage = FigureDamage(shell);
								// Above 0.5 the larger 80-unit hit graphic is shown, otherwise the
								// 20-unit one. For example, a non-penetrating 0.4 gets the small
								// one.
								if (shellDamage > 0.5)
									frag.CreateShipHit(this, shell.endPos, 80, 80, zoom);
								else
									frag.CreateShipHit(this, shell.endPos, 20, 20, zoom);
								// FigureDamage returns at most 1 without penetration, so fires and
								// turret losses happen only on penetrating hits. Every penetrating
								// hit is at least 7 × 1 = 7, above 5.
								if (shellDamage > 5) {
									shell.getTargetShip().makeLogEntry("Hit from " + shell.shellName() + ", " + " fires reported");
									this.CreateFire(frag, shell.endPos, zoom);
									for (GunTurret gt : this.gunTurrets) {
										// Distance is in kilometres, as elsewhere in this class,
										// so the product is metres. Any live or dead turret within
										// 7 m of the impact is marked out of action and given its
										// destroyed image.
										double distance = Utilities.GetDistance(gt.overlay.getPosition(), shell.endPos);
										if ((1000.0 * distance) < 7) {
											gt.getOverlay().setImage(BitmapDescriptorFactory.fromResource(gt.destroyedimageId));
											gt.status = 1;
											shell.getTargetShip().makeLogEntry(gt.name + " Turret hit and out of action");
										}
									}
								} else {
									shell.getTargetShip().makeLogEntry("Hit from " + shell.shellName() + ", " + " minimal damage");
								}
								// Damage is applied after the log and graphics, so a hit that
								// sinks the ship still shows its impact and fire first.
								this.ApplyDamage(frag, shellDamage);
							} else {
								// Splash size defaults to 40 and is smaller for light calibres: 30
								// for 13- and 11-inch, 22 for 8-inch, 19 for 6-inch, 15 for 5-inch
								// and 12 for 4-inch. The other calibres keep 40.
								int splashSize = 40;
								switch (shell.shellSize) {
									case INCH_18:
										break;
									case INCH_16:
										break;
									case INCH_15:
										break;
									case INCH_14:
										break;
									case INCH_13:
										splashSize = 30;
										break;
									case INCH_12:
										break;
									case INCH_11:
										splashSize = 30;
										break;
									case INCH_8:
										splashSize = 22;
										break;
									case INCH_7:
										break;
									case INCH_6:
										splashSize = 19;
										break;
									case INCH_5:
										splashSize = 15;
										break;
									case INCH_4:
										splashSize = 12;
										break;
									default:
										break;
								}
								frag.CreateSplash(shell.endPos, splashSize, splashSize, zoom);
							}
							deleteList.add(i);
						}
						i++;
					}
					// remove shells that are no longer in flight
					if (deleteList.size() > 0)
					{
						// Removes from the highest index down so earlier indices stay valid. The
						// bound check skips any index that no longer fits the list.
						Collections.sort(deleteList);
						for(int k=deleteList.size()-1;k>=0;k--) {
							i = deleteList.get(k);
							if (i < shellsTargetedOn.size())
								shellsTargetedOn.remove(i);
						}
					}
				}
			}
		} catch (Exception e) {
			if (frag != null) frag.Alert("Update Ship",e.getMessage());
		}
	}

	/**
	 * Adds damage, then derives the reduced top speed, handles flag transfer, and on first
	 * crossing into sinking stops the ship, disables all turrets and lights sinking fires. frag
	 * must be non-null, and when sinking begins overlay must be too.
	 */
	public void ApplyDamage(MapFragment frag, double shellDamage) {
		DecimalFormat ifmt = new DecimalFormat("0");

		// The sinking state is captured before damage is added, so the sinking steps run only on
		// the hit that crosses 90 percent, not on later hits.
		boolean sinking = this.isSinking();
		this.damage += shellDamage;
		// Clamping keeps damage / maxDamage at most 1, so the speed below never goes negative.
		if (this.damage > this.maxDamage) this.damage = this.maxDamage;
		// Top speed is orig_maxSpeed minus the damaged share, truncated. For example, orig 30 with
		// maxDamage 110 and damage 44 gives 0.4 × 30 = 12, so the new top speed is 18. It never
		// rises again here.
		int speed = this.orig_maxSpeed - (int)((getDamage() / this.maxDamage) * this.orig_maxSpeed);
		this.setMaxSpeed(speed);
		// setMaxSpeed runs first, so setTarget_Speed's clamp already uses the lowered cap. The log
		// line appears only when the current target actually had to drop.
		if (this.target_speed > speed) {
			this.setTarget_Speed(speed);
			this.makeLogEntry("Speed reduced to " + ifmt.format(speed) + " due to ship damage");
		}
		// Above 75 percent damage a flagship asks the fragment for a replacement and logs the
		// handoff on both ships. This method does not clear flagShip itself, so the check repeats
		// on later hits while the flag stays set.
		if (this.isFlagShip() && (this.getDamage() / this.getMaxDamage()) > 0.75) {
			Ship newFlag = frag.findNewFlagship(this);
			if (newFlag != null) {
				this.makeLogEntry("Damage too severe, transferring Flag to " + newFlag.getName());
				newFlag.makeLogEntry("Assuming Flag of the Fleet");
			}
		}
		// Fires once, on the hit that moves damage / maxDamage to 0.9 or more, such as 99 of 110.
		// STATUS is not changed here.
		if (this.isSinking() && !sinking) {
			frag.act.makeToast(this.getName() + ": On Fire and Sinking", 5000);
			this.makeLogEntry("Ship on fire and sinking");
			overlay.setImage(BitmapDescriptorFactory.fromResource(sunkimageId));
			this.setSpeed(0);
			this.setTarget_Speed(0);
			this.setMaxSpeed(0);
			// Status 1 makes UpdateTurrets skip aiming and firing for every turret, and
			// UpdateShip's hit code uses the same value for a destroyed turret.
			for(GunTurret gt: gunTurrets) {
				gt.status = 1;
			}
			// Sinking fires go at the forward amidships point, the aft amidships point and the
			// centre. Only the first two also get the large smoke in CreateSinkingFires.
			List<LatLng> llList = new ArrayList<LatLng>();
			llList.add(this.GetPositionOnShip(SECTION.AMIDSHIPS_FORWARD));
			llList.add(this.GetPositionOnShip(SECTION.AMIDSHIPS_AFT));
			llList.add(this.getPos());
			// The fragment's zoom is truncated to an int to match the graphics' integer minZoom
			// checks.
			CreateSinkingFires(frag, llList, (int)frag.zoom);
		}

	}

	/**
	 * Returns the name of the first turret whose id matches, or an empty string when none does or
	 * the list is empty.
	 */
	public String getTurretName(String id) {
		String retVal = "";
		for (GunTurret gt: this.gunTurrets) {
			if (gt.getId().contentEquals(id)) {
				retVal = gt.name;
				break;
			}
		}
		return retVal;
	}
	
	/**
	 * A positive max trims one graphic of the type when more than max exist. Zero or a negative
	 * max keeps only the first |max| graphics of the type in list order and deletes the rest,
	 * removing each from the list and from the map.
	 */
	private void RemoveExcessGraphic(Graphic.TYPE type, int max) {
		Graphic sg = null;
		long minTime = Long.MAX_VALUE;
		int count = 0;
		int index = 0;
		int selIndex = -1;
		// With a positive max, only the matching graphic with the smallest totalElapsedTime is
		// chosen for removal.
		if (max > 0) {
			for(Graphic g: graphicList) {
				if (g.type == type) {
					// A strict less-than keeps the earliest entry among ties.
					if (g.totalElapsedTime < minTime) {
						sg = g;
						minTime = g.totalElapsedTime;
						selIndex = index;
					}
					count++;
				}
				index++;
			}
			// At most one graphic is removed per call. Callers that trim before adding hold the
			// count at max + 1: with max 5, six fires stay six after the next trim and add.
			if (count > max) {
				graphicList.remove(selIndex);
				sg.deleteOverlay();
			}
		} else {
			// The non-positive branch gathers every matching index, ascending, so position k in
			// deleteList is the k-th match in list order.
			List<Integer> deleteList = new ArrayList<Integer>();
			int i = 0;
			for (Graphic g: graphicList) {
				if (g.type == type)
					deleteList.add(i);
				i++;
			}
			Collections.sort(deleteList);
			int keep = Math.abs(max);
			for(int k=deleteList.size()-1;k>=0;k--) {
				i = deleteList.get(k);
				// Matches at position k >= keep are deleted from the end backwards. For example,
				// max -1 keeps the first matching graphic and max 0 deletes them all.
				if (k >= keep) {
					Graphic graphic = graphicList.get(i);
					graphic.deleteOverlay();
					graphicList.remove(i);
				}
			}			

		}
	}
	
	/**
	 * Replaces all ordinary fires with sinking fires at the given points, keeping one ship smoke.
	 * Each point gets a fire overlay rotated to the ship's bearing, and the first two points also
	 * get a large smoke.
	 */
	public void CreateSinkingFires(MapFragment frag, List<LatLng> llList, int zoom) {
		// Clears all ordinary FIRE graphics and trims ship smoke to the first one in the list, so
		// the sinking graphics are not stacked on top of hit fires.
		this.RemoveExcessGraphic(Graphic.TYPE.FIRE, 0);
		this.RemoveExcessGraphic(Graphic.TYPE.SHIPSMOKE, -1);
		Graphic smoke = null;
		for(int i=0;i<llList.size();i++) {
			LatLng ll = llList.get(i);
			
			// The graphic gets its offset from the ship centre as a LatLng difference, while the
			// overlay itself is placed at the absolute point ll.
			double lat = ll.latitude - this.getPos().latitude;
			double lng = ll.longitude - this.getPos().longitude;
			Graphic fire =  new Graphic(frag.act, Graphic.TYPE.SINKINGFIRE,new LatLng(lat, lng),beam,beam);
			boolean isVisible;
			if (zoom >= fire.minZoom)
				isVisible = true;
			else
				isVisible = false;

			// Smoke is created only for the first two points. With the three points ApplyDamage
			// passes, the centre point gets fire alone.
			if (i <= 1)
				smoke =  new Graphic(frag.act, Graphic.TYPE.SINKINGSHIPSMOKE, new LatLng(lat, lng),this.length*2,this.length*2);
			
			// The fire overlay is beam metres wide and twice beam tall, turned to the ship bearing
			// at transparency 0.45, and hidden below the graphic's own minZoom.
			GroundOverlayOptions boption = new GroundOverlayOptions()
					.image(ImageControl.fire).position(ll, beam, beam * 2)
					.bearing((float)bearing) 
					.transparency((float)0.45).visible(isVisible)
					.zIndex(Utilities.SHOW_ORDER.FIRE.getId());
			fire.setOverlayOptions(boption);
			fire.createOverlay(frag.map);
			graphicList.add(fire);
			if (i <= 1) {
				if (zoom >= smoke.minZoom)
					isVisible = true;
				else
					isVisible = false;
				// The smoke overlay is square, twice the ship length on a side, at transparency
				// 0.85. For a 251 m hull that is 502 m.
				boption = new GroundOverlayOptions()
						.image(ImageControl.smoke).position(ll, this.length*2, this.length*2)
						.bearing((float)bearing) 
						.transparency((float)0.85).visible(isVisible)
						.zIndex(Utilities.SHOW_ORDER.SHIPSMOKE.getId());
				smoke.setOverlayOptions(boption);
				smoke.createOverlay(frag.map);
				graphicList.add(smoke);
			}
		}
	}
	
	/**
	 * Adds one fire and one smoke at a hit point, as offsets from the ship centre. Both are drawn
	 * unrotated and hidden below their graphic's minZoom.
	 */
	public void CreateFire(MapFragment frag, LatLng ll, int zoom) {
		double lat = ll.latitude - this.getPos().latitude;
		double lng = ll.longitude - this.getPos().longitude;
		// Trimming runs before the new pair is added, so each type tops out at six graphics on
		// this ship.
		this.RemoveExcessGraphic(Graphic.TYPE.FIRE, 5);
		this.RemoveExcessGraphic(Graphic.TYPE.SHIPSMOKE, 5);
		Graphic fire =  new Graphic(frag.act, Graphic.TYPE.FIRE,new LatLng(lat, lng),beam,beam);
		Graphic smoke =  new Graphic(frag.act, Graphic.TYPE.SHIPSMOKE,new LatLng(lat, lng),beam,beam);
		boolean isVisible;
		if (zoom >= fire.minZoom)
			isVisible = true;
		else
			isVisible = false;
		// Fire is 1.2 × beam wide and 1.5 × beam tall. For beam 36 that is 43.2 m by 54 m.
		GroundOverlayOptions boption = new GroundOverlayOptions()
				.image(ImageControl.fire).position(ll, (float)(1.2 * beam), (float)(beam * 1.5))
				.bearing(0) 
				.transparency((float)0.25).visible(isVisible)
				.zIndex(Utilities.SHOW_ORDER.FIRE.getId());
		fire.setOverlayOptions(boption);
		fire.createOverlay(frag.map);
		graphicList.add(fire);

		if (zoom >= smoke.minZoom)
			isVisible = true;
		else
			isVisible = false;
		boption = new GroundOverlayOptions()
				.image(ImageControl.smoke).position(ll, beam, beam)
				.bearing(0) 
				.transparency((float)0.5).visible(isVisible)
				.zIndex(Utilities.SHOW_ORDER.SHIPSMOKE.getId());
		smoke.setOverlayOptions(boption);
		smoke.createOverlay(frag.map);
		graphicList.add(smoke);
	}
	
	/**
	 * Rolls damage for a hit on this ship. A calibre weight times a random factor in [0, 30) is
	 * compared with aveArmor. The ratio of that product to armor is the damage, multiplied by 7
	 * when the product exceeds the armor.
	 */
	private double FigureDamage(Shell shell) {
		int size = 0;
		double rnd = Math.random()*30;
		// The weight equals the calibre from 12 to 18 inches. It is 10 for 11-inch, 6 for 8-inch,
		// 5 for 7-inch, 4 for 6-inch, 3 for 5-inch, 2 for 4-inch, and 12 for a torpedo. Any
		// unlisted size keeps 0 and does no damage.
		switch (shell.shellSize) {
			case INCH_18:
				size = 18;
				break;
			case INCH_16:
				size = 16;
				break;
			case INCH_15:
				size = 15;
				break;
			case INCH_14:
				size = 14;
				break;
			case INCH_13:
				size = 13;
				break;
			case INCH_12:
				size = 12;
				break;
			case INCH_11:
				size = 10;
				break;
			case INCH_8:
				size = 6;
				break;
			case INCH_7:
				size = 5;
				break;
			case INCH_6:
				size = 4;
				break;
			case INCH_5:
				size = 3;
				break;
			case INCH_4:
				size = 2;
				break;
			case TORPEDO:
				size = 12;
				break;
		}
		// if sized hits a chink in the armor, big hit
		boolean penetrate = false;
		// Penetration needs weight × random > aveArmor. When weight × 30 is at most the armor it
		// cannot happen at all, for example 8-inch (180) against armor 188.
		if  (size * rnd > aveArmor) penetrate = true;
		// For example, a 15-inch shell with random 20 against armor 220 gives 300 / 220 = 1.36,
		// times 7 = 9.5. With random 10 it gives 150 / 220 = 0.68, unmultiplied.
		double retVal = (size * rnd) / aveArmor;
		if (penetrate) retVal *= 7;
		return retVal;
	}
	
	/**
	 * Uses the same rule as FigureDamage against this ship's armor, but with a torpedo weight of
	 * 18 instead of 12. Against armor 250, for example, penetration needs a random factor above
	 * 13.9.
	 */
	public double FigureNewTorpedoDamage() {
		int size = 18;
		double rnd = Math.random()*30;
		boolean penetrate = false;
		if  (size * rnd > aveArmor) penetrate = true;
		double retVal = (size * rnd) / aveArmor;
		if (penetrate) retVal *= 7;
		return retVal;
	}

	/**
	 * Projects the turret's forward offset from the ship centre along the ship bearing. A negative
	 * offset lands astern, because the same call with a negative distance gives the stern point.
	 */
	private LatLng calculateNewPostionTurretPosition(GunTurret gt) {
		double meters = gt.getMeters_forward();
		return Utilities.calculateNewPostionFromBearingDistance(this.pos.getLatLng(), this.bearing, meters / 1000);
	}

	/**
	 * Returns metres to the gunnery target, or 0 when there is none, so 0 also means no target.
	 */
	public double RangeToTarget() {
		double distance = 0;
		if (gunneryTarget != null) {
			distance = Utilities.GetDistance(this.pos.getLatLng(), gunneryTarget.getPos());
		}
		return (1000.0*distance);
	}
	
	/**
	 * Torpedo mounts are advanced first. Then every turret overlay is moved and turned with the
	 * hull, and only on ticks with elapsed time are turrets aimed and fired.
	 */
	public void UpdateTurrets(MapFragment frag, long elapsedTime, int zoom) {
		// Mount timers are advanced even on zero-time calls, because the elapsed time is passed
		// straight through.
		for (TorpedoMount tm: this.getTorpedoMounts()) {
			tm.UpdateTime(elapsedTime);
		}
		for (GunTurret gt: this.getGunTurrets()) {
			// set the new turret position
			LatLng ll = this.calculateNewPostionTurretPosition(gt);
			// Each turret overlay must exist, since it is moved without a null check.
			gt.getOverlay().setPosition(ll);
			// set the new turret bearing and size
			gt.UpdateTurret(this.bearing, zoom);

			if (elapsedTime > 0) {
				gt.UpdateTime(elapsedTime);
				// Live turrets with a target aim at it from their own position. Dead turrets, or
				// any turret without a target, return to the ship bearing plus their original
				// offset.
				if (gunneryTarget != null && gt.status == 0) {
					double gunBearing = Utilities.GetBearing(ll, gunneryTarget.getPos());
					gt.setTarget_bearing(gunBearing);
				} else {
					// Only values above 360 are wrapped. For example, ship bearing 270 plus offset
					// 180 gives 450, then 90.
					double gunBearing = this.bearing + gt.original_bearing;
					if (gunBearing > 360)  gunBearing -= 360;
					gt.setTarget_bearing(gunBearing);
				}

				// Out-of-action turrets skip this block, so they keep the destroyed image set
				// elsewhere.
				if (gt.status == 0) {
					if (gt.isReadyToFire(gunneryTarget) && frag != null) {
						gt.Fire();
						frag.CreateGunSmoke(this, gt, zoom);
					} else {
						// When not firing, the turret's normal image is set back every tick, which
						// clears whatever image firing left.
						gt.getOverlay().setImage(BitmapDescriptorFactory.fromResource(gt.imageId));
					}
				}
			}
		}
	}
	
	private void setTarget_Bearing() {
		
	}
	
	/**
	 * Steps speed toward target_speed by a beam-dependent amount: 0.25 for beam 30 or more, 0.5
	 * for 21 to 29, and 0.75 for 20 or less. It snaps to the target when within one step.
	 */
	private void UpdateSpeed() {
		double inc = .25;
		if (this.beam < 30) inc += .25; 
		if (this.beam <= 20) inc += .25; 
		if (this.speed != this.target_speed) {
			// The snap avoids overshoot. From 19.5 with step 0.75 and target 20 the speed becomes
			// exactly 20, not 20.25.
			if (Math.abs(this.target_speed - this.speed) <= inc) this.speed = this.target_speed;
			else if (this.speed < this.target_speed) this.speed += inc;
			else this.speed -= inc;
		}
	}
	
	/**
	 * Turns bearing toward target_bearing the shorter way around, by a rate that grows for
	 * narrower hulls and higher speeds. Returns true while the ship is still short of the target.
	 * For example, beam 12 at 32 knots gives 0.4 + 0.25 + 0.25 + 0.25 + 0.1 + 0.1 = 1.35 degrees
	 * per tick.
	 */
	private boolean UpdateBearing() {
		boolean isTurning = false;
		double inc = .4;
		if (this.beam <= 30) inc += .25; 
		if (this.beam <= 20) inc += .25; 
		if (this.speed > 15) inc += .25;
		if (this.speed > 25) inc += .1;
		if (this.speed > 30) inc += .1;
		// A ship below 1 knot cannot turn. Its bearing stays fixed, yet it still reports turning
		// while the target differs.
		if (this.speed < 1) inc = 0;
		if (bearing != this.target_bearing) {
			// A gap over 180 degrees is closed through north. For example, bearing 350 with target
			// 10 increases bearing past 360 and wraps.
			if (bearing > this.target_bearing) {
				if (bearing - this.target_bearing > 180)
					bearing += inc;
				else
					bearing -= inc;
			} else {
				if (this.target_bearing - bearing > 180)
					bearing -= inc;
				else
					bearing += inc;
			}
			// Only values above 360 or below 0 are wrapped, so exactly 360 is left as it is.
			if (bearing > 360) bearing -= 360;
			if (bearing < 0) bearing += 360;
			// Snapping within one step stops the turn oscillating around the target. Any larger
			// gap, including the unwrapped difference 350 against 10, keeps isTurning true.
			if (Math.abs(bearing - this.target_bearing) <= inc) 
				bearing = this.target_bearing;
			else
				isTurning = true;
		}
		return isTurning;
	}
	
	/**
	 * The wake starts at the stern and points opposite the ship's heading. Stack smoke uses the
	 * same direction and size from the ship centre.
	 */
	private void CreateWakeandSmoke(MapFragment frag, int zoom) {
		float wakeBearing = (float)this.bearing + 180;
		if (wakeBearing > 360) wakeBearing -= 360;
		LatLng ll = this.GetPositionOnShip(SECTION.STERN);
		int xSize = this.beam;
		// Wake length is three times speed, truncated. At 30 knots it is 90, and at 0.3 knots it
		// is 0.
		int ySize = (int)(speed * 3);
		frag.CreateWake(ll, wakeBearing, xSize/* width */, ySize /* length */, zoom);
		ll = this.getPos();
		frag.CreateStackSmoke(ll, wakeBearing, xSize/* width */
										, ySize /* length */, zoom);
	}
	
	/**
	 * True if at least one mount has a salvo available. It is false for ships with an empty mount
	 * list.
	 */
	public boolean CanFireTorpedo() {
		boolean retVal = false;
		for (TorpedoMount tm : this.torpedoMounts) {
			if (tm.isSalvoAvailable()) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}
	
	/**
	 * Fires at most one ready mount per call, the first in list order. Each firing moves the
	 * engage distance one step further, capped at id 3. The firing is logged and a toast is shown.
	 */
	public boolean FigureTorpedoFiring(MapFragment frag) {
		boolean retVal = false;
		int tmCount = torpedoMounts.size();
		int i = 0;
		for (TorpedoMount tm : this.torpedoMounts) {
			// Mounts fire in list order, so the last mount's salvo is the final one.
			i++;
			if (tm.isReadyToFire()) {
				tm.Fire(frag);
				// The step is capped at id 3. For example, ids 1, 2 and 3 all lead to 3 on the
				// next firing.
				int ed = this.getShipOrders().getEngageDistance().getId()+1;
				if (ed > 3) ed = 3;
				this.getShipOrders().setEngageDistance(Orders.ENGAGE_DISTANCE.fromInt(ed));
				// Runs only when the mount that fired is the last one in the list. The ship then
				// reverses course, for example 270 + 180 = 450, wrapped to 90, and is ordered to
				// rejoin formation.
				if (i == tmCount) {
					double bearing = this.getBearing() + 180;
					if (bearing > 360) bearing -= 360;
					this.setTarget_bearing(bearing);
					this.getShipOrders().setRejoinFormation(true);
				}
				retVal = true;
				this.makeLogEntry(tm.getName() + ": Torpedoes away");
				frag.act.makeToast(tm.ship.getName() + ": " + tm.name + " -Torpedoes away!",5000);
				// The break limits firing to one mount per call, so a multi-mount ship needs
				// several calls.
				break;
			}
		}
		return retVal;
	}
	
	/**
	 * Computes hull points by projecting from pos along a bearing. Bow and stern lie half the
	 * length fore and aft, and amidships points a quarter. The four corner points lie half a
	 * length out at 4 degrees either side of the bow or stern line.
	 */
	public LatLng GetPositionOnShip(SECTION section) {
		LatLng retVal = null;
		switch (section) {
			case BOW:
				{
					double dist = length / 2.0 ;
					double calcBearing = this.bearing;
					retVal = Utilities.calculateNewPostionFromBearingDistance(this.pos.getLatLng(), calcBearing, dist / 1000);
				}
				break;
			case STERN:
				{
					// A negative distance along the ship bearing lands astern. For a 251 m hull
					// that is 125.5 m behind centre.
					double dist = length / 2.0 * -1;
					double calcBearing = this.bearing;
					retVal = Utilities.calculateNewPostionFromBearingDistance(this.pos.getLatLng(), calcBearing, dist / 1000);
				}
				break;
			case AFT_STARBOARD: {
				double dist = length / 2.0;
				// 176 degrees past the heading is just to starboard of dead astern. For heading 0,
				// for example, the point lies at 176, slightly east of south.
				double calcBearing = this.bearing + 176;
				if (calcBearing > 360) calcBearing -= 360;
				retVal = Utilities.calculateNewPostionFromBearingDistance(this.pos.getLatLng(), calcBearing, dist / 1000);
			}
				break;
			case AFT_PORT: {
				double dist = length / 2.0 ;
				double calcBearing = this.bearing + 184;
				if (calcBearing > 360) calcBearing -= 360;
				retVal = Utilities.calculateNewPostionFromBearingDistance(this.pos.getLatLng(), calcBearing, dist / 1000);
			}
				break;
			case BOW_PORT: {
				double dist = length / 2.0;
				double calcBearing = this.bearing + 356;
				if (calcBearing > 360) calcBearing -= 360;
				retVal = Utilities.calculateNewPostionFromBearingDistance(this.pos.getLatLng(), calcBearing, dist / 1000);
			}
				break;
			case BOW_STARBOARD: {
				double dist = length / 2.0;
				double calcBearing = this.bearing + 4;
				if (calcBearing > 360) calcBearing -= 360;
				retVal = Utilities.calculateNewPostionFromBearingDistance(this.pos.getLatLng(), calcBearing, dist / 1000);
			}
				break;	
			case AMIDSHIPS_FORWARD: {
				// A quarter length forward, 65.75 m for a 263 m hull, puts this point halfway
				// between centre and bow.
				double dist = length / 4.0;
				double calcBearing = this.bearing;
				retVal = Utilities.calculateNewPostionFromBearingDistance(this.pos.getLatLng(), calcBearing, dist / 1000);
			}
				break;
			case AMIDSHIPS_AFT: {
				double dist = length / 4.0 * -1;
				double calcBearing = this.bearing;
				retVal = Utilities.calculateNewPostionFromBearingDistance(this.pos.getLatLng(), calcBearing, dist / 1000);
			}
				break;	
			case AMIDSHIPS_PORT_AFT:
				break;
			case AMIDSHIPS_STARBOARD_AFT:
				break;
		}
		return retVal;
	}

	/**
	 * Requires the hull overlay; it is called without a null check.
	 */
	public LatLngBounds getBounds() {
		return overlay.getBounds();
	}
	
	/**
	 * Calls UpdateSerializable on the position and on every waypoint, and starts the transient
	 * shell and graphic lists again. pos and wayPoints must be non-null.
	 */
	public void updateSerializable() {
		// Transient fields come back null after Java deserialization, because no field initializer
		// runs, so these lists must be recreated before UpdateShip or the graphic code use them.
		this.shellsTargetedOn = new ArrayList<Shell>();
		this.graphicList = new ArrayList<Graphic>();
		this.pos.UpdateSerializable();
		for(SerializableLatLng sll : wayPoints) {
			sll.UpdateSerializable();
		}
	}

	/**
	 * Takes the hull, turret and graphic overlays off the map and hides the marker. The overlay,
	 * marker and every turret and graphic overlay must be non-null. graphicList keeps its entries.
	 */
	public void RemoveOverlays() {
		this.overlay.remove();
		this.shipMarker.setVisible(false);
		for(GunTurret gt: this.gunTurrets) {
			gt.getOverlay().remove();
		}
		for(Graphic g: this.graphicList) {
			g.overlay.remove();
		}
	}
	
	/**
	 * Sums guns times calibre in inches over the turrets still in action, scaled by the share of
	 * strength left (1 - damage / maxDamage). 4-inch guns and torpedo mounts add nothing.
	 */
	public int getDangerValue() {
		int retVal = 0;
		for (GunTurret gt : this.gunTurrets) {
			if (gt.status == 0) {
				switch (gt.shellSize) {
				case INCH_18:
					retVal += gt.nbrGuns * 18;
					break;
				case INCH_16:
					retVal += gt.nbrGuns * 16;
					break;
				case INCH_15:
					retVal += gt.nbrGuns * 15;
					break;
				case INCH_14:
					retVal += gt.nbrGuns * 14;
					break;
				case INCH_13:
					retVal += gt.nbrGuns * 13;
					break;
				case INCH_12:
					retVal += gt.nbrGuns * 12;
					break;
				case INCH_11:
					retVal += gt.nbrGuns * 11;
					break;
				case INCH_8:
					retVal += gt.nbrGuns * 8;
					break;
				case INCH_7:
					retVal += gt.nbrGuns * 7;
					break;
				case INCH_6:
					retVal += gt.nbrGuns * 6;
					break;
				case INCH_5:
					retVal += gt.nbrGuns * 5;
					break;
				case INCH_4:
					break;
				case TORPEDO:
					break;
				}
			}
		}
		// For example, four twin 15-inch turrets give 120. At damage 55 of 110 the factor is 0.5,
		// so the result is 60, truncated to an int.
		retVal = (int)(retVal * (1 - this.getDamage() / this.getMaxDamage()));
		return retVal;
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

	public int getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(int maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	
	public double getMaxDamage() {
		return maxDamage;
	}

	public void setMaxDamage(double maxDamage) {
		this.maxDamage = maxDamage;
	}

	public int getAveArmor() {
		return aveArmor;
	}

	public void setAveArmor(int aveArmor) {
		this.aveArmor = aveArmor;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public int getTarget_Speed() {
		return target_speed;
	}

	public void setTarget_Speed(int target_speed) {
		// Requests above the current cap are clamped to maxSpeed, so a damaged ship cannot be
		// ordered past its reduced top speed.
		this.target_speed = (target_speed > this.maxSpeed)?this.maxSpeed:target_speed;
	}

	public double getBearing() {
		return bearing;
	}
	
	public double getTarget_bearing() {
		return target_bearing;
	}

	public void setTarget_bearing(double target_bearing) {
		this.target_bearing = target_bearing;
	}

	public void setBearing(double bearing) {
		this.bearing = bearing;
	}

	public STATUS getStatus() {
		return status;
	}

	public void setStatus(STATUS status) {
		this.status = status;
	}

	public double getDamage() {
		return damage;
	}

	public void setDamage(double damage) {
		this.damage = damage;
	}

	public boolean isVisibleToFriendly() {
		return visibleToFriendly;
	}

	public void setVisibleToFriendly(boolean visibleToFriendly) {
		this.visibleToFriendly = visibleToFriendly;
	}

	public boolean isVisibleToEnemy() {
		return visibleToEnemy;
	}

	public void setVisibleToEnemy(boolean visibleToEnemy) {
		this.visibleToEnemy = visibleToEnemy;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
	
	public List<GunTurret> getGunTurrets() {
		return gunTurrets;
	}

	public void setGunTurrents(List<GunTurret> gunTurrets) {
		this.gunTurrets = gunTurrets;
	}
	
	public List<TorpedoMount> getTorpedoMounts() {
		return torpedoMounts;
	}

	public void setTorpedoMounts(List<TorpedoMount> torpedoMounts) {
		this.torpedoMounts = torpedoMounts;
	}
	
	public List<LatLng> getWayPointsLatLng() {
		List<LatLng> list = new ArrayList<LatLng>();
		for(SerializableLatLng sll : wayPoints) {
			list.add(sll.getLatLng());
		}
		return list;
	}

	public List<SerializableLatLng> getWayPoints() {
		return wayPoints;
	}

	public void setWayPoints(List<SerializableLatLng> wayPoints) {
		this.wayPoints = wayPoints;
	}
	
	public ShipType getShipType() {
		return shipType;
	}

	public void setShipType(ShipType shipType) {
		this.shipType = shipType;
	}
	
	public int getLength() {
		return length;
	}

	public int getBeam() {
		return beam;
	}

	public LatLng getPos() {
		return pos.getLatLng();
	}

	/**
	 * Stores a fresh SerializableLatLng and moves the hull overlay and marker when they exist.
	 * Turrets and graphics follow on the next UpdateShip.
	 */
	public void setPos(LatLng pos) {
		this.pos = new SerializableLatLng(pos);
		if (overlay != null) {
			this.overlay.setPosition(pos);
		}
		if (shipMarker != null) {
			this.shipMarker.setPosition(pos);
		}
	}

	public GroundOverlay getOverlay() {
		return overlay;
	}

	public void setOverlay(GroundOverlay overlay) {
		this.overlay = overlay;
	}

	public void setGunTurrets(List<GunTurret> gunTurrets) {
		this.gunTurrets = gunTurrets;
	}

	public void setBeam(int beam) {
		this.beam = beam;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getSize_description() {
		return size_description;
	}

	public void setSize_description(String size_description) {
		this.size_description = size_description;
	}

	public String getArmor_description() {
		return armor_description;
	}

	public void setArmor_description(String armor_description) {
		this.armor_description = armor_description;
	}

	public String getArmament_description() {
		return armament_description;
	}

	public void setArmament_description(String armament_description) {
		this.armament_description = armament_description;
	}

	/**
	 * Sinking starts at 90 percent of maxDamage, for example 40.5 of 45.
	 */
	public boolean isSinking() {
		return ((getDamage() / getMaxDamage()) >= .9);
	}
	
	public void makeLogEntry(String message) {
		this.shipLog.add(new LogEntry(message));
	}
	
	/**
	 * Writes the log line for a course or speed decision. Bearings are formatted as whole degrees
	 * by DecimalFormat("0"), which rounds half to even, so 88.5 prints as 88.
	 */
	public void addLogEntry(LogEntry.ENTRY_TYPE logType, Ship flagShip) {
		char degree = '\u00B0';
		DecimalFormat ifmt = new DecimalFormat("0");
		switch (logType) {
		case BRING_GUNS_TO_BEAR:
			this.makeLogEntry("Changing course to " + ifmt.format(this.target_bearing) + degree + " bringing all guns to bear.");
			break;
		case CLOSE_ON_TARGET:
			this.makeLogEntry("Altering course to " + ifmt.format(this.target_bearing) + degree + " to close on target.");
			// The flank-speed line is added only when target speed is more than 2 knots below or
			// above the current maximum.
			if (Math.abs(this.getMaxSpeed() - this.getTarget_Speed()) > 2) {
				this.makeLogEntry("Increasing speed to flank: " + ifmt.format(this.getMaxSpeed()) + " knots");
			}
			break;
		case DISENGAGING:
			this.makeLogEntry("Making course " + ifmt.format(this.target_bearing) + degree + " attempting to disengage.");
			if (Math.abs(this.getMaxSpeed() - this.getTarget_Speed()) > 2) {
				this.makeLogEntry("Increasing speed to flank: " + ifmt.format(this.getMaxSpeed()) + " knots");
			}
			break;
		case MATCH_FLAGSHIP:
			// flagShip must be non-null for this case. The speed line appears only when targets
			// differ by more than 3 knots.
			this.makeLogEntry("Matching course of Flagship at " + ifmt.format(flagShip.getTarget_bearing()) + degree);
			if (Math.abs(this.getTarget_Speed() - flagShip.getTarget_Speed()) > 3) {
				this.makeLogEntry("Matching speed of Flagship at " + ifmt.format(flagShip.getTarget_Speed()) + " knots");
			}
			break;
		case RESUME_STATION:
			this.makeLogEntry("Altering course to " + ifmt.format(this.target_bearing) + degree + " to resume station.");
			break;
		case TORPEDO_RUN:
			// gunneryTarget must be set for this case, since its name goes into the message.
			this.makeLogEntry("Altering course to " + ifmt.format(this.target_bearing) + degree +  " making torpedo run on " + this.gunneryTarget.name);
			if (Math.abs(this.getMaxSpeed() - this.getTarget_Speed()) > 2) {
				this.makeLogEntry("Increasing speed to flank: " + ifmt.format(this.getMaxSpeed()) + " knots");
			}
			break;
		case WAYPOINT_CHANGE:
			this.makeLogEntry("Following plan, altering course to " + ifmt.format(this.target_bearing) + degree);
			break;
		case EXCLUSIONZONE:
			this.makeLogEntry("Changing course to " + ifmt.format(this.target_bearing) + degree + " to avoid exclusion zone");
			break;
		}
	}
	
	public boolean isFlagShip() {
		return flagShip;
	}
	
	public void setFlagShip(boolean flagShip) {
		this.flagShip = flagShip;
	}

	public Orders getShipOrders() {
		return shipOrders;
	}

	public void setShipOrders(Orders shipOrders) {
		this.shipOrders = shipOrders;
	}

	public ShipClass.CLASS_TYPE getClassType() {
		return classType;
	}
	
	public void setClassType(ShipClass.CLASS_TYPE classType) {
		this.classType = classType;
	}

	public int getOrig_maxSpeed() {
		return orig_maxSpeed;
	}

	public void setOrig_maxSpeed(int orig_maxSpeed) {
		this.orig_maxSpeed = orig_maxSpeed;
	}
	
}
