package ralravan.fleetcommander.data;

import com.google.android.gms.maps.model.LatLng;

import ralravan.fleetcommander.Utilities;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

/**
 * One shell or torpedo in flight. Hit or miss is decided when its flight time runs out.
 */
public class Shell 
{
	public enum SIZE
	{
		INCH_18( 0 ),
		INCH_16( 1 ),
		INCH_15( 2 ),
		INCH_14( 3 ),
		INCH_13( 4 ),
		INCH_12( 5 ),
		INCH_11( 6 ),
		INCH_8( 7 ), 
		INCH_7( 8 ), 
		INCH_6( 9 ), 
		INCH_5( 10 ),
		INCH_4( 11 ),
		TORPEDO( 12 );
		
		private final int id;
		private SIZE( int id ) { this.id = id; }
		public int getId() { return id; }
		private static final int amount = EnumSet.allOf( SIZE.class ).size(); 
	    private static SIZE[] val = new SIZE[ amount ];
	    static { for ( SIZE q : EnumSet.allOf( SIZE.class ) ) { val[ q.ordinal() ] = q; } }
		/**
		 * Lookup is by ordinal, which equals the id only while the ids stay in declaration order
		 * from 0.
		 */
		public static SIZE fromInt( int i ) { return val[ i ]; }
		
	};

	public enum STATUS
	{
		FLYING( 0 ),
		HIT( 1 ),
		MISS( 2 );
		
		private final int id;
		private STATUS( int id ) { this.id = id; }
		public int getId() { return id; }
		private static final int amount = EnumSet.allOf( STATUS.class ).size(); 
	    private static STATUS[] val = new STATUS[ amount ];
	    static { for ( STATUS q : EnumSet.allOf( STATUS.class ) ) { val[ q.ordinal() ] = q; } }
		public static STATUS fromInt( int i ) { return val[ i ]; }
		
		
	};
	
	private	String id = UUID.randomUUID().toString();
	
	public SIZE		shellSize;
	
	private	Ship		sourceShip;
	private String  sourceGunTurretId; // The gun tower turret that fired this shell.
	
	// The ship that should be the shell's target.
	private	Ship 	targetShip;
	
	// Where the shell was fired from and where it lands.
	private LatLng	originalPos;  // Needed to keep the shell on it's original flight path.
	public LatLng	endPos;	

	// The time that it will travel before hitting the ship, and how long it has been traveling.
	private long 	timeToTarget;
	private long 	totalElapsedTime;
	private long 	elapsedTime;
	
	// The target ship location at the time the shell was fired.
	double bearing;
	double distance;
	
	// How far off track this shell will move.
	int accuracyFactor;
	
	public Shell( SIZE size, LatLng src, Ship sShip, String sTowerId, Ship tShip, double tbearing, double tdistance, long timeToTarget, int accuracyFactor )
	{
		this.shellSize = size;
		this.targetShip = tShip;
		originalPos = src;

		this.timeToTarget = timeToTarget;
		this.accuracyFactor = accuracyFactor;
		this.totalElapsedTime = 0;
		
		bearing = tbearing;
		distance = tdistance;
		
		sourceShip = sShip;
		sourceGunTurretId = sTowerId;
		this.elapsedTime = 0;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String shellName()
	{
		String retVal = "shell";
		// A null shellSize throws NullPointerException here.
		switch ( shellSize )
		{
		case INCH_18:
			retVal = "18in shell";
			break;
		case INCH_16:
			retVal = "16in shell";
			break;
		case INCH_15:
			retVal = "15in shell";
			break;
		case INCH_14:
			retVal = "14in shell";
			break;
		case INCH_13:
			retVal = "13in shell";
			break;
		case INCH_12:
			retVal = "12in shell";
			break;
		case INCH_11:
			retVal = "11in shell";
			break;
		case INCH_8:
			retVal = "8in shell";
			break;
		case INCH_7:
			retVal = "7in shell";
			break;
		case INCH_6:
			retVal = "6in shell";
			break;
		case INCH_5:
			retVal = "5in shell";
			break;
		case INCH_4:
			retVal = "4in shell";
			break;
			
		case TORPEDO:
			retVal = "Torpedo";
			break;
		}
		
		return retVal;

	}
	
	/**
	 * Time passed in must use the same unit as timeToTarget. Every call at or after arrival rolls
	 * a new endPos and a new hit or miss.
	 */
	public STATUS UpdateShell( long elapsedTime, List<Double> lat, List<Double> lon )
	{
		STATUS retVal = STATUS.FLYING;
		
		this.totalElapsedTime += elapsedTime;
		
		if ( this.totalElapsedTime >= timeToTarget )
		{
			retVal = figureHitorMiss( lat, lon );
		}
				
		return retVal;
	}

	
	private STATUS figureHitorMiss( List<Double> lat, List<Double> lon )
	{
		STATUS retVal = STATUS.MISS;
		
		// How far off target is this shell.  Calculate a random number and then apply the accuracy factor.
		double rnd = Math.random(); // Bearing random variation
		double rnd2 = Math.random(); // Distance random variation
		
		// Modify target ship's bearing by percentage of ± accuracy factor.
		double b =  bearing + (   ( 0.01 * accuracyFactor ) * ( 0.5 - rnd )  );
		
		// Check for bearing bounds. 
		if ( b > 360 )
			b = b - 360;
		else if ( b < 0 )
			b = 360 + b;
		
		// Modify target ship's distance by percentage of ± accuracy factor.
		double d = distance + ( distance * (0.0005 * this.accuracyFactor * ( 0.5  - rnd2 ) ) ); 

		// Calculate a new position for the shell given the bearing and distance to the target.
		endPos = Utilities.calculateNewPostionFromBearingDistance( originalPos, b, d / 1000  );
		
		// Determine if the new lat, lon is within the given bounds.
		if ( PointInBounds( endPos, lat, lon ) )
			retVal = STATUS.HIT;
		
		return retVal;
	}
	
	/**
	 * Determines if the 'pos' is within the four-cornered area given by lat, lon.  
	 * 
	 * @param pos - the location to check
	 * @param lat
	 * @param lon
	 * @return true if within the bounds.
	 */
	private boolean PointInBounds( LatLng pos, List<Double> lat, List<Double> lon )
	{
        double x = pos.latitude;
        double y = pos.longitude;
        boolean inside = false;
        // Starting j at 3 pairs the last corner with the first, closing the shape.
        for ( int i = 0, j = 3; i < 4; j = i++) 
        {
            double k1 = lat.get( i );
            double k2 = lat.get( j );
            // Only edges whose latitude range straddles x are used. This also guarantees k2 != k1
            // in the division below.
            if ( ( k1 > x ) != ( k2 > x ) ) 
            {
                // Compares the point's longitude with the edge's longitude at latitude x.
                if ( y < lon.get( i ) + ( lon.get( j ) - lon.get( i ) ) * ( x - k1 ) / ( k2 - k1 ) ) 
                {
                    // If there are an odd number of crossing lines, the point is within bounds.
                    if ( inside )
                        inside = false;
                    else
                        inside = true;
                }
            }
        }
        
		return inside;
	}

	public Ship getSourceShip() 
	{
		return sourceShip;
	}

	public void setSourceShip(Ship sourceShip) 
	{
		this.sourceShip = sourceShip;
	}

	public String getSourceGunTurretId() 
	{
		return sourceGunTurretId;
	}

	public void setSourceGunTurretId(String sourceGunTurretId) 
	{
		this.sourceGunTurretId = sourceGunTurretId;
	}

	public Ship getTargetShip() 
	{
		return targetShip;
	}

	public void setTargetShip(Ship ship) 
	{
		this.targetShip = ship;
	}	

}
