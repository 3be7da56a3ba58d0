/*
 * Callback contract that receives map touches as a point plus an id, and unit selections as
 * strings.
 */
package ralravan.fleetcommander;

import android.graphics.Point;

public interface MapResponse {
	
	public void MapTouch(Point pos, int id);
	
	public void UnitSelected(String data);

}
