/*
 * A ship wake drawn as a map ground overlay that fades and spreads over a fixed lifetime.
 * UpdateTime compares the given time with the creation time. Within 15000 time units of creation,
 * it sets transparency to the elapsed fraction of that lifetime and enlarges the overlay by 3% per
 * call. After that it holds the overlay fully transparent. The overlay must be set before
 * UpdateTime is called with a time later than creation.
 */
package ralravan.fleetcommander.data;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;

import java.util.UUID;

public class Wake {
	public LatLng position = null;
	protected GroundOverlay overlay = null;
	/**
	 * Uses GroundOverlay's scale, where 0 is opaque and 1 is invisible.
	 */
	public float transparency = 0.05f;
	public String id = UUID.randomUUID().toString();
	private double xMeters;
	private double yMeters;
	public long timeCreated;
	private long timeTillDisapated;
	
	public Wake(){
		
	}
	
	public Wake(LatLng pos, long time, double xMeters, double yMeters){
		this.position = pos;
		this.xMeters = xMeters;
		this.yMeters = yMeters;
		timeCreated = time;
		timeTillDisapated = 15000;
	}
	
	public void UpdateTime(long time){
		// Example: created at 1000 and updated at 8500 gives an elapsed time of 7500, a ratio of
		// 0.5 and a transparency of 0.5.
		double elapsedTime = time - timeCreated;
		double ratio = elapsedTime / (double) timeTillDisapated;
		
		// A time at or before creation gives a ratio of 0 or less and changes nothing.
		if(ratio > 0) {
			if(ratio <1.0) {
				// Fade out and widen the wake as it ages
				transparency = (float) ratio;
				double x = overlay.getWidth();  
				double y = overlay.getHeight();
				// Growth is applied per call, not per unit of time, so the final size depends on
				// how often updates run. For example, a width of 100 becomes 103 after one call.
				x = x + (x * .030);
				y = y + (y * .030);
				 
				overlay.setTransparency(transparency);
				overlay.setDimensions((float)x, (float)y);
			} else {
				// Once the lifetime has passed, transparency is clamped at 1 and the size no
				// longer changes.
				transparency = 1.0f;
				overlay.setTransparency(transparency);
			}
		}
		
	}
	
	public LatLng getPosition() {
		return position;
	}
	public void setPosition(LatLng position) {
		this.position = position;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public double getyMeters() {
		return yMeters;
	}

	public void setyMeters(double yMeters) {
		this.yMeters = yMeters;
	}

	public double getxMeters() {
		return xMeters;
	}

	public void setxMeters(double xMeters) {
		this.xMeters = xMeters;
	}

	public GroundOverlay getOverlay() {
		return overlay;
	}

	public void setOverlay(GroundOverlay overlay) {
		this.overlay = overlay;
	}

	public long getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(long timeCreated) {
		this.timeCreated = timeCreated;
	}

	public long getTimeTillDisapated() {
		return timeTillDisapated;
	}

	public void setTimeTillDisapated(long timeTillDisapated) {
		this.timeTillDisapated = timeTillDisapated;
	}

	public float getTransparency() {
		return transparency;
	}

	public void setTransparency(float tranparency) {
		this.transparency = tranparency;
	}
	
}
