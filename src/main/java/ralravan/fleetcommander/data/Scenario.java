/*
 * Holds one battle scenario as a serializable object: the saved map camera, exclusion zones,
 * friendly and enemy ship lists, elapsed time, visibility, progress status and a god mode flag.
 * After Java deserialization, DeSerialize must run before any map positions are used, because it
 * asks the position, every ship and every zone to rebuild their non-serializable state.
 * InitExclusionZones then attaches the zones to a GoogleMap.
 */
package ralravan.fleetcommander.data;

import com.google.android.gms.maps.GoogleMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

public class Scenario implements Serializable
{
	public enum STATUS
	{
		NEW( 0 ),
		INPROGRESS( 1 ),
		COMPLETE ( 2 );
		
		private final int id;
		private STATUS( int id ) { this.id = id; }
		public int getId() { return id; }
		private static final int amount = EnumSet.allOf( STATUS.class ).size(); 
	    private static STATUS[] val = new STATUS[ amount ];
	    static { for ( STATUS q : EnumSet.allOf( STATUS.class ) ) { val[ q.ordinal() ] = q; } }
		/**
		 * Indexes by ordinal, which equals each id; e.g. fromInt(1) gives INPROGRESS, and values
		 * outside 0 to 2 throw ArrayIndexOutOfBoundsException.
		 */
		public static STATUS fromInt( int i ) { return val[ i ]; }
	};
	
	// Google map data.  Save this so we can recall it the next time the screen is opened.
	public SerializableLatLng pos = null;
	public int zoom = 16;
	public int mapType = 1;

	// Exclusion data.
	private List<ExclusionZone> exclusionZones = new ArrayList<ExclusionZone>();

	// The unique scenario ID.
	public String id = UUID.randomUUID().toString();
	public String name;
	public String desc;

	private List<Ship> friendlyShips = new ArrayList<Ship>();
	private List<Ship> enemyShips = new ArrayList<Ship>();

	private double elapsedTime = 0;
	
	public int kmVisibility = 40; // Default visibility in km.
	
	private STATUS status = STATUS.NEW;
	
	public boolean godMode = false;
	
	/**
	 * Only sets the name; the ship and zone lists stay empty.
	 */
	public void createBaseScenario() 
	{
		setName( "Base Scenario" );
	}

	/**
	 * Rebuilds the non-serializable members after the scenario has been deserialized.
	 */
	public void DeSerialize() 
	{
		// pos stays null until a map position is saved.
		if (this.pos != null)
			this.pos.UpdateSerializable();
		
		for( Ship ship : friendlyShips )
		{
			ship.updateSerializable();
		}
		
		for( Ship ship : enemyShips )
		{
			ship.updateSerializable();
		}
		
		for ( ExclusionZone zone : exclusionZones )
		{
			zone.updateSerializable();
		}
	}

	public String getName() 
	{
		return this.name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}
	
	public String getId() 
	{
		return this.id;
	}	
	
	public void setId(String id) 
	{
		this.id = id;
	}	

	
	/**
	 * Calls Init on every zone with the same map and visibility flag; an empty zone list leaves
	 * the map untouched.
	 */
	public void InitExclusionZones( GoogleMap map, boolean visible )
	{
		for( ExclusionZone ez : exclusionZones )
		{
			ez.Init( map, visible );
		}
	}

	/**
	 * Returns the live list, so callers add or remove zones directly in the scenario.
	 */
	public List<ExclusionZone> getExclusionZones() 
	{
		return exclusionZones;
	}
	
	public List<Ship> getFriendlyShips() 
	{
		return friendlyShips;
	}

	/**
	 * Stores the reference that was passed in, so later changes to that list show up here.
	 */
	public void setFriendlyShips(List<Ship> friendlyShips) 
	{
		this.friendlyShips = friendlyShips;
	}

	public List<Ship> getEnemyShips() 
	{
		return enemyShips;
	}

	public void setEnemyShips(List<Ship> enemyShips) 
	{
		this.enemyShips = enemyShips;
	}

	public STATUS getStatus() 
	{
		return status;
	}

	public void setStatus(STATUS status) 
	{
		this.status = status;
	}

	public double getElapsedTime() 
	{
		return this.elapsedTime;
	}

	public void setElapsedTime(double elapsedTime) 
	{
		this.elapsedTime = elapsedTime;
	}
	
}
