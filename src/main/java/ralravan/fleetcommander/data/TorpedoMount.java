/*
 * A torpedo mount modeled as a gun turret that fires a fan of torpedoes at the owning ship's
 * gunnery target. isReadyToFire checks two things. A salvo must be available, which means the
 * first shot, or a shot after the reload time when enough reloads remain for a full salvo. The
 * target must also be within the range set by the ship's engagement orders. Fire then records the
 * time, spends the reloads and asks the map fragment to create each torpedo. Long-lance mounts get
 * longer order ranges and faster torpedoes with longer range.
 */
package ralravan.fleetcommander.data;

import ralravan.fleetcommander.MapFragment;
import ralravan.fleetcommander.Utilities;

import java.io.Serializable;
import java.util.UUID;

public class TorpedoMount extends GunTurret implements Serializable {

	private boolean isLongLance;
	
	public TorpedoMount(){
				
	}
	
	public TorpedoMount(Ship ship, String name, int tubes, int reloads, boolean isLongLance) {
		id = UUID.randomUUID().toString();
		this.name = name;
		this.ship = ship;
		this.nbrGuns = tubes;
		shellSize = Shell.SIZE.TORPEDO;
		roundsAvailable = reloads;
		lastFired = 0.0;
		// The availability check multiplies this by 1000 before comparing it with
		// totalElapsedTime, so 300 becomes 300000 in those units.
		reloadTime = 300;
		this.isLongLance = isLongLance;
	}
	
	public boolean isSalvoAvailable() {
		boolean retVal = false;
		// A lastFired of 0.0 means the mount has never fired, so the first salvo is allowed
		// whatever reloads remain.
		if(lastFired == 0.0) retVal = true;
			 else if((totalElapsedTime - lastFired) > (reloadTime * 1000) &&
				roundsAvailable >= nbrGuns) retVal = true;
		
		return retVal;
	}
	
	private double getOrdersRange() {
		// Used as the range when the engagement distance matches none of the cases below.
		double retVal = 99999.9;
		switch (ship.getShipOrders().getEngageDistance()) {
		
		case EXTREME:
			retVal = 6.0;
			if(isLongLance) retVal = 11.0;
			break;
		case LONG:
			retVal = 5.0;
			if(isLongLance) retVal = 7.0;
			break;
		case MEDIUM:
			retVal = 4.0;
			break;
		case SHORT:
			retVal = 3.0;
			break;
		default:
			break;
		}
		 
		
		return retVal;
	}
	
	public boolean isReadyToFire(){
		boolean retVal = false;
		
		if(isSalvoAvailable() &&
			ship.gunneryTarget != null && !ship.gunneryTarget.isSinking()){
			double distance = Utilities.GetDistance(ship.getPos(), ship.gunneryTarget.getPos());
			 if (distance <= getOrdersRange()) retVal = true;		
		}
		
		return retVal;
	}
	
	public void Fire(MapFragment frag){
		
		lastFired = totalElapsedTime;
		
		double speed = 48.0;
		double maxRange = 6.5;
		if(isLongLance) {
			speed = 58.0;
			maxRange = 11.0;
		}
		double distance = Utilities.GetDistance(ship.getPos(), ship.gunneryTarget.getPos());
		double bearing = Utilities.calculateIntercept(ship, speed, ship.gunneryTarget);
		
		// Spread the torpedoes one degree apart around the intercept bearing
		double inc = 1.0;
		// Integer division centres the fan. With 4 tubes the start is 2 degrees left, giving
		// offsets of -2, -1, 0 and +1. With 3 tubes the offsets are -1, 0 and +1.
		bearing -= (nbrGuns / 2) * inc;
		// Reloads for the whole salvo are deducted at once, before any torpedo is created.
		roundsAvailable -= nbrGuns;
		for(int i =0; i < nbrGuns; i++) {
			frag.CreateTorpedo(ship.getPos(), bearing, speed , maxRange);
			bearing += inc;
		}
	
	}
}
