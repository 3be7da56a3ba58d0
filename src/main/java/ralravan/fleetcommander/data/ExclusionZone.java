/*
 * Represents a named polygon on a Google map that can be shown, hidden and tested for whether it
 * contains a point. Its vertices are kept as SerializableLatLng so the zone survives Java
 * serialization, while the map Polygon is transient. After deserialization, Init must be called to
 * draw the polygon again; until then showZone does nothing and ContainsPoint returns false.
 */
package ralravan.fleetcommander.data;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExclusionZone implements Serializable {

	private static final long serialVersionUID = 1L;
	private transient Polygon polygon = null;
	List<SerializableLatLng> points = new ArrayList<SerializableLatLng>();
	/**
	 * Latitude and longitude caches read from the polygon for the containment test. They are
	 * refilled whenever their size differs from the polygon's vertex count.
	 */
	private List<Double> latList = new ArrayList<Double>();
	private List<Double> lngList = new ArrayList<Double>();
	public String zoneName;

	//**********************************************************************
    //		Constructor
    //**********************************************************************
    public ExclusionZone	(String name, GoogleMap map, List<LatLng> llPoints) {
		for (LatLng ll: llPoints) {
			SerializableLatLng sll = new SerializableLatLng(ll);
			points.add(sll);
		} //for ll: llPoints
			
		zoneName = name;
		polygon = map.addPolygon(new PolygonOptions()
									.addAll(llPoints)
									.strokeColor(0x99CDD0D1)
									.fillColor(0x99CDD0D1)
									);
		polygon.setVisible(true);	// initially visible
	}//Constructor

    //**********************************************************************
    // Init
    //**********************************************************************
    public void Init(GoogleMap map, boolean visible) {
    	// create this polygon
    	List<LatLng> pts = new ArrayList<LatLng>();
		for (SerializableLatLng sll: points) {
			pts.add(sll.getLatLng());
		} //for sll: points
		// Stroke and fill use the same colour as in the constructor.
		polygon = map.addPolygon(new PolygonOptions()
									.addAll(pts)
									.strokeColor(0x99CDD0D1)
									.fillColor(0x99CDD0D1)
									);
		polygon.setVisible(visible);	
    }//Init
    
	
	// switch on or off
	public void showZone(boolean show) {
		if (polygon != null)
			polygon.setVisible(show);
	}//showZone
	
	public void updateSerializable() {
		for (SerializableLatLng sll: points) {
			sll.UpdateSerializable();
		} //for sll: points
	}//updateSerializable
	
	public boolean ContainsPoint(LatLng pt) {
		boolean retVal = false;

		if (polygon != null) { // ensure something displayed
			if (latList.size() != polygon.getPoints().size()) {
				latList.clear();
				lngList.clear();
				// haven't populated these lists yet
				for (LatLng ll: polygon.getPoints()) {
					latList.add(ll.latitude);
					lngList.add(ll.longitude);
				}
			}//if (latList.size() != ...getPoints().size())
			if (PointInBounds(pt, latList, lngList)) {
				retVal = true;
			}
		}//if (polygon != null)
		
		return(retVal);
		
	}//ContainsPoint
	
	// ray casting: toggles for every polygon edge crossed by the ray from the point
	private boolean PointInBounds(LatLng pos, List<Double> lat, List<Double> lon) {
		boolean retVal = false;
        int nvert = lat.size();
        int i, j;
        double  testy = pos.latitude;
        double testx = pos.longitude;
        // j trails i by one vertex, starting at the last, so each edge, including the closing one,
        // is tested once, with latitude as y and longitude as x. The first test holds only when
        // the edge's two latitudes differ, so the division never divides by zero. Example: for the
        // square (0,0),(0,2),(2,2),(2,0) and the point (1,1), only the edge from (2,2) to (0,2)
        // meets the ray to the right of the point, at longitude 2, giving one toggle and a result
        // of true.
        for (i = 0, j = nvert-1; i < nvert; j = i++) {
                if  (   ((lat.get(i) > testy) != (lat.get(j) > testy))
                        &&
                        (testx < ( (lon.get(j) - lon.get(i)) * (testy - lat.get(i)) / (lat.get(j) - lat.get(i)) + lon.get(i)  ) ))
                        retVal = !retVal;
        }
        return (retVal);
	}//PointInBounds
	
	
}//ExclusionZone
