/*
 * Parses a product list from an XML string into PaidScenario entries, and can write the same list
 * back through an XmlSerializer. It uses the same lower-case tag names in both directions, so
 * output from fillXml can be read again by setFromXml.
 */
package ralravan.fleetcommander.data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class PaidScenarios 
{
	public List<PaidScenario> list = new ArrayList<PaidScenario>();
	
	public class PaidScenario
	{
		public String sku;
		public String Name;
		public String Description;
		public String xmlFile;
		public String background;
	}
	
	/**
	 * Parsing happens during construction, so a parse failure surfaces as a RuntimeException from
	 * the constructor.
	 */
	public PaidScenarios( String xml )
	{
		setFromXml (xml); 
	}

	
	/**
	 * Each product start tag begins a new entry, child tags fill its fields from their text, and
	 * the product end tag appends it; tag names are compared in lower case and unknown tags are
	 * skipped. A child tag seen before any product start tag leaves ps null and throws
	 * NullPointerException. Calling this again appends to the existing list rather than replacing
	 * it.
	 */
	public void setFromXml ( String fileData )
	{
		PaidScenario ps = null;
		
		try 
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance ();
			XmlPullParser parser = factory.newPullParser ();
			
			// Converting the string to a byte[] then to an inputStream
			InputStream inputStreamOutput = new ByteArrayInputStream( fileData.getBytes() );

			// A null encoding lets the parser detect the encoding itself; the bytes come from the
			// platform default charset.
			parser.setInput( inputStreamOutput, null );

			int eventType = parser.getEventType ();

			while ( eventType != XmlPullParser.END_DOCUMENT ) 
			{

				String name = null;

				switch ( eventType ) 
				{
					case XmlPullParser.START_TAG:
						name = (parser.getName ()).toLowerCase();

						// Sets the members
						if ( name.equals( "product" ) )
							ps = new PaidScenario();
						// After nextText the parser sits on the child's end tag, which the END_TAG
						// branch ignores because its name is not product.
						if ( name.equals( "sku" ) )
							ps.sku = parser.nextText ();
						if ( name.equals( "name" ) )
							ps.Name = parser.nextText ();
						if ( name.equals( "description" ) )
							ps.Description = parser.nextText ();
						if ( name.equals( "xmlfile" ) )
							ps.xmlFile = parser.nextText ();
						if ( name.equals( "background" ) )
							ps.background = parser.nextText ();

						break;

					case XmlPullParser.END_TAG:
						if ( (parser.getName ()).toLowerCase().equals( "product" ) )
							list.add( ps );
						break;
				}
				eventType = parser.next ();
			}

		} catch ( XmlPullParserException e ) 
		{
			// Both parse and read errors become an unchecked exception with a fixed message; the
			// original exception is not attached.
			throw new RuntimeException( "Cannot parse XML" );
		} catch ( IOException e ) 
		{
			throw new RuntimeException( "Cannot parse XML" );
		}
	}	
	
    /**
     * Writes only product elements; the caller must start the document and any enclosing tag and
     * must finish the serializer. Any serializer error is rethrown wrapped in a RuntimeException.
     */
    public void fillXml(XmlSerializer serializer) 
    {
        try
        {
    		for( PaidScenario ps : this.list )
    		{
                serializer.startTag("", "product");
                
                serializer.startTag("", "sku" );            
                serializer.text(ps.sku);
                serializer.endTag("", "sku" );

                serializer.startTag("", "name" );            
                serializer.text(ps.Name);
                serializer.endTag("", "name" );
                
                serializer.startTag("", "description" );            
                serializer.text( ps.Description);
                serializer.endTag("", "description" );

                serializer.startTag("", "xmlfile" );            
                serializer.text( ps.xmlFile );
                serializer.endTag("", "xmlfile" );


                serializer.startTag("", "background" );            
                serializer.text( ps.background );
                serializer.endTag("", "background" );

                
                serializer.endTag("", "product");
    		}
    		
        } catch (Exception e) 
        {
           throw new RuntimeException(e); 
        }
    }	

}
