/*
 * Describes a ship class as a nationality, a class type, an image index and a list of ship names,
 * with display-name arrays indexed by the enum ids.
 */
package ralravan.fleetcommander.data;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ShipClass 
{
	/**
	 * Index this with NATIONALITY.getId(): the entries cover ids 0 to 6, and END (id 7) has no
	 * entry.
	 */
	public static String NationalityName[] = {
		"United States" ,
		"United Kingdom",
		"Germany",
		"Japan",
		"France",
		"Italy",
		"Soviet Union"
	};
	

	/**
	 * Index this with CLASS_TYPE.getId(); the five names line up with ids 0 to 4, e.g. id 2 gives
	 * Heavy Cruiser.
	 */
	public static String ClassTypeName[] = 
	{
		"Battleship",
		"Battlecruiser",
		"Heavy Cruiser",
		"Light Cruiser",
		"Destroyer"
	};
	
	/**
	 * Starts empty; the constructor does not fill it.
	 */
	public List<String> shipNames = new ArrayList<String>();
	
	public NATIONALITY nationality;
	public CLASS_TYPE  classType;
	public int imageIndex;
	
	public enum CLASS_TYPE
	{
		BATTLESHIP  (0),
		BATTLECRUISER (1),
		HEAVY_CRUISER (2),
		LIGHT_CRUISER (3),
		DESTROYER (4);
				
		private final int id;
		private CLASS_TYPE( int id ) { this.id = id; }
		public int getId() { return id; }
		private static final int amount = EnumSet.allOf( CLASS_TYPE.class ).size();
	    private static CLASS_TYPE[] val = new CLASS_TYPE[ amount ];
	    static { for ( CLASS_TYPE q : EnumSet.allOf( CLASS_TYPE.class ) ) { val[ q.ordinal() ] = q; } }
		public static CLASS_TYPE fromInt( int i ) { return val[ i ]; }				
	}
	
	public enum NATIONALITY 
	{
		UNITED_STATES( 0 ),
		UK( 1 ),
		GERMANY( 2 ),
		JAPAN( 3 ),			
		FRANCE( 4 ),			
		ITALY( 5 ),			
		SOVIET( 6 ),
		/**
		 * END follows the named nations, so NATIONALITY has eight constants while NationalityName
		 * has seven names.
		 */
		END( 7 ); 
		
		private final int id;
		private NATIONALITY( int id ) { this.id = id; }
		public int getId() { return id; }
		private static final int amount = EnumSet.allOf( NATIONALITY.class ).size(); 
	    private static NATIONALITY[] val = new NATIONALITY[ amount ];
	    static { for( NATIONALITY q : EnumSet.allOf( NATIONALITY.class ) ) { val[ q.ordinal() ] = q; } }
		/**
		 * Looks up by ordinal, which equals each id; fromInt(7) returns END, and 8 or more throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static NATIONALITY fromInt(int i) { return val[ i ]; }
	};
				
	
	public ShipClass(NATIONALITY nat, CLASS_TYPE type, int imageIndex )
	{
		nationality = nat;
		classType = type;
		this.imageIndex = imageIndex;
	}
	
	
}
