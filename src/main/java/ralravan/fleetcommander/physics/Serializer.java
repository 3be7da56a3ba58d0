/*
 * Turns any serializable object into a byte array through Java object streams and rebuilds an
 * object from such an array; both methods log and return null on failure rather than throw.
 */
package ralravan.fleetcommander.physics;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class Serializer  {
	
	public static byte[] serializeObject(Object o)
	{
	  ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
	try {
	    ObjectOutput out = new ObjectOutputStream(bos) ;
	    out.writeObject(o);
	    // Closing flushes the stream's buffered data into bos, so the array is read only after
	    // this call, never before it.
	    out.close();

	    // Get the bytes of the serialized object
	    return bos.toByteArray();

	  } catch(IOException ioe) {
	    Log.e("serializeObject", "error", ioe);

	    return null;
	  }
	} 

	
	public static Object deserializeObject(byte[] b) 
	{
	  try {
	    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
	    Object object = in.readObject(); 
	    in.close();
	    
	    return object;
	  } catch(ClassNotFoundException cnfe) {
	    Log.e("deserializeObject", "class not found error", cnfe);

	    return null;
	  } catch(IOException ioe) {
	    Log.e("deserializeObject", "io error", ioe);
	 
	    return null;
	  }
	}
}
