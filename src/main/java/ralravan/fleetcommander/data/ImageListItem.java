/*
 * Holds one list row: display text and a drawable resource id, with an optional ID; the
 * two-argument constructor sets ID to an empty string, and there are no setters.
 */
package ralravan.fleetcommander.data;

public class ImageListItem {
	
	private String ID; 
	private String text;
	private int imageResId;
	
	public ImageListItem(String ID_in, String text_in, int imageid_in) {
		 this.ID = ID_in;
		 this.text=text_in;
		 this.imageResId=imageid_in;
	}
	
	public ImageListItem(String text_in, int imageid_in) {
		 this.ID = "";
		 this.text=text_in;
		 this.imageResId=imageid_in;
	}
	
	public String getID() {
			return this.ID;
	}
	public String getText() {
		return this.text;
	}
	public int getImageid() {
		return this.imageResId;
	}
	
}
