/*
 * Holds one set of standing orders for ships: how they move, when and at what range they engage,
 * which target they prefer, and whether they make a torpedo run or rejoin formation. It is
 * serializable so the orders can be saved. Some setters keep flags exclusive: turning one movement
 * mode or one target preference on turns the related ones off, so the last setter called with true
 * decides the result. Turning a flag off never turns another one on, except in the torpedo-run
 * setter. Clone copies every field into a new instance, so the copy can be changed without
 * touching the original.
 */
package ralravan.fleetcommander.data;

import java.io.Serializable;
import java.util.EnumSet;

public class Orders implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	private boolean closeOnTarget;
	/**
	 * By default a new instance follows the flagship, engages at long range and targets ships of a
	 * like type.
	 */
	private boolean followFlagship = true;
	private boolean engageOnlyWithAdvantage = false;
	private ENGAGE_DISTANCE engageDistance = ENGAGE_DISTANCE.LONG;
	
	// Target Order
	private boolean targetHighestValue = false;
	private boolean targetMostDangerous = false;
	private boolean targetLikeShipType = true;
	private boolean targetClosest = false;
	
	private boolean makeTorpedoRun = false;
	private boolean rejoinFormation = false;
	
	public enum ENGAGE_DISTANCE
	{
		EXTREME(0),
		LONG(1),
		MEDIUM(2),
		SHORT(3);
		
		private final int id;
		private ENGAGE_DISTANCE( int id ) { this.id = id; }
		public int getId() { return id; }
		private static final int amount = EnumSet.allOf( ENGAGE_DISTANCE.class ).size(); 
	    private static ENGAGE_DISTANCE[] val = new ENGAGE_DISTANCE[ amount ];
	    static { for	 ( ENGAGE_DISTANCE q : EnumSet.allOf( ENGAGE_DISTANCE.class ) ) { val[ q.ordinal() ] = q; } }
		/**
		 * Looks up by ordinal, which equals each id here; e.g. fromInt(2) returns MEDIUM, and any
		 * value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		 */
		public static ENGAGE_DISTANCE fromInt( int i ) { return val[ i ]; }
	};
	
	public Orders()
	{
	}

	public boolean isFollowFlagship() 
	{
		return followFlagship;
	}


	/**
	 * Following the flagship excludes closing on a target and rejoining formation; passing false
	 * clears only this flag, so all three can end up false.
	 */
	public void setFollowFlagship(boolean followFlagship) 
	{
		this.followFlagship = followFlagship;

		if ( followFlagship == true )
		{
			this.closeOnTarget = false;
			this.rejoinFormation = false;
		}
	}


	public boolean isCloseOnTarget() 
	{
		return closeOnTarget;
	}


	/**
	 * The same exclusion seen from the other side: closing on a target turns off following and
	 * rejoining.
	 */
	public void setCloseOnTarget(boolean closeOnTarget) 
	{
		this.closeOnTarget = closeOnTarget;
		
		if ( closeOnTarget == true )
		{
			this.followFlagship = false;
			this.rejoinFormation = false;
		}
	}


	public boolean isEngageOnlyWithAdvantage() {
		return engageOnlyWithAdvantage;
	}


	public void setEngageOnlyWithAdvantage(boolean engageOnlyWithAdvantage) {
		this.engageOnlyWithAdvantage = engageOnlyWithAdvantage;
	}


	public ENGAGE_DISTANCE getEngageDistance() {
		return engageDistance;
	}


	public void setEngageDistance(ENGAGE_DISTANCE engageDistance) {
		this.engageDistance = engageDistance;
	}


	public boolean isTargetHighestValue() {
		return targetHighestValue;
	}


	/**
	 * The four target preferences form a one-of group; each setter called with true clears the
	 * other three, while false leaves them alone, so none may be set.
	 */
	public void setTargetHighestValue(boolean targetHighestValue) 
	{
		this.targetHighestValue = targetHighestValue;
		
		if ( targetHighestValue == true )
		{
			this.targetClosest = false;
			this.targetMostDangerous = false;
			this.targetLikeShipType = false;
		}
	}


	public boolean isTargetMostDangerous() {
		return targetMostDangerous;
	}


	public void setTargetMostDangerous(boolean targetMostDangerous) 
	{
		this.targetMostDangerous = targetMostDangerous;
		
		if ( targetMostDangerous == true )
		{
			this.targetClosest = false;
			this.targetHighestValue = false;
			this.targetLikeShipType = false;
		}
	}


	public boolean isTargetLikeShipType() {
		return targetLikeShipType;
	}


	public void setTargetLikeShipType(boolean targetLikeShipType) {
		this.targetLikeShipType = targetLikeShipType;

		if ( targetLikeShipType == true )
		{
			this.targetClosest = false;
			this.targetHighestValue = false;
			this.targetMostDangerous = false;
		}		
	}


	public boolean isTargetClosest() {
		return targetClosest;
	}


	public void setTargetClosest(boolean targetClosest) 
	{
		this.targetClosest = targetClosest;
		
		if ( targetClosest == true )
		{
			this.targetLikeShipType = false;
			this.targetHighestValue = false;
			this.targetMostDangerous = false;
		}		
	}

	public boolean isMakeTorpedoRun() 
	{
		return makeTorpedoRun;
	}

	/**
	 * A torpedo run clears following and rejoining; when the current preference is like-ship-type
	 * or closest, most-dangerous is switched on as well.
	 */
	public void setMakeTorpedoRun(boolean makeTorpedoRun) 
	{
		this.makeTorpedoRun = makeTorpedoRun;

		if ( this.makeTorpedoRun == true )
		{
			this.followFlagship = false;
			this.rejoinFormation = false;
			
			if ( this.targetLikeShipType || this.targetClosest )
				this.targetMostDangerous = true;
		}
	}

	public boolean isRejoinFormation() {
		return rejoinFormation;
	}

	/**
	 * Rejoining cancels a pending torpedo run only; follow-flagship and close-on-target are left
	 * as they are.
	 */
	public void setRejoinFormation(boolean rejoinFormation) 
	{
		this.rejoinFormation = rejoinFormation;
		
		if ( this.rejoinFormation == true )
		{
			this.makeTorpedoRun = false;
		}		
	}

	/**
	 * Builds a fresh Orders and overwrites each default with this instance's value; fields are
	 * assigned directly, so none of the setters' clearing rules run and the copy matches exactly.
	 */
	public Orders Clone()
	{
		Orders clone = new Orders(); 
		
		clone.followFlagship = this.followFlagship;
		clone.closeOnTarget = this.closeOnTarget;
		clone.engageOnlyWithAdvantage = this.engageOnlyWithAdvantage;
		clone.engageDistance = this.engageDistance; 
		
		// Target Order
		clone.targetHighestValue = this.targetHighestValue;
		clone.targetMostDangerous = this.targetMostDangerous;
		clone.targetLikeShipType = this.targetLikeShipType;
		clone.targetClosest = this.targetClosest;
		
		clone.makeTorpedoRun = this.makeTorpedoRun;
		clone.rejoinFormation = this.rejoinFormation;
		
		return clone;
		
	}
	
}
