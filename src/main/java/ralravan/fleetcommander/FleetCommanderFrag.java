/*
 * Contract for fragments that expose their host Activity and accept a status string.
 */
package ralravan.fleetcommander;

import android.app.Activity;

public interface FleetCommanderFrag {
	
	public Activity getActivity();
	
	void UpdateStatus(String data);
	

}
