/*
 * Wraps a LatLng for Java serialization by also keeping its coordinates as plain doubles. The
 * LatLng itself is transient, so after deserialization it is null until UpdateSerializable
 * rebuilds it from the doubles.
 */
package ralravan.fleetcommander.data;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class SerializableLatLng implements Serializable
{
	private static final long serialVersionUID = 1L;
	private transient LatLng pos = new LatLng( 0,0 );
	private double latitude = 0;	
	private double longitude = 0;
	
	public SerializableLatLng( LatLng ll )
	{
		this.pos = ll;
		latitude = ll.latitude;
		longitude = ll.longitude;
	}

	public void UpdateSerializable() 
	{
		pos = new LatLng( latitude, longitude );
	}
	
	public LatLng getLatLng()
	{
		return pos;
	}
	
	public void setLatLng( LatLng ll )
	{
		pos = ll;
		latitude = ll.latitude;
		longitude = ll.longitude;
	}
}
