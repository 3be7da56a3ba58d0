/*
 * Feeds an expandable list with one group per ship and one child row per entry in that ship's log.
 * Each group shows the image for the ship's type and the ship's name, and each child shows the
 * entry's display text. The list passed to the constructor is stored as it is, so group and child
 * counts are read from it and from each ship's log at every call.
 */
package ralravan.fleetcommander.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralravan.fleetcommander.MainActivity;
import ralravan.fleetcommander.R;

import java.util.ArrayList;
import java.util.List;

public class ShipLogListAdapter extends BaseExpandableListAdapter {

	/**
	 * The initial empty list is replaced by the constructor argument, so this adapter sees later
	 * changes made to the caller's list.
	 */
	private List<Ship> shipList = new ArrayList<Ship>();
	
	private MainActivity act;

	public ShipLogListAdapter(Context context, List<Ship> shipList) {
		// The cast fails unless the context is a MainActivity, which later inflates views and
		// supplies resources.
		act = (MainActivity) context;
		this.shipList = shipList;
	}

	@Override
	public Object getChild(int group, int child) {
		Ship ship = shipList.get(group);
		// Returns the LogEntry object itself, while the row view shows only its display text.
		List<LogEntry> list = ship.shipLog;
		return list.get(child);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are always 0 and are not stable, so rows are identified only by position.
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
		    LayoutInflater infalInflater = (LayoutInflater) act
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = infalInflater.inflate(R.layout.list_item_tiny, null);
			}

		Ship ship = shipList.get(groupPosition);
		List<LogEntry> list = ship.shipLog;
		String message = list.get(childPosition).getDisplayText();
		 
		TextView tvMessage = (TextView) convertView.findViewById(R.id.item_message);
		tvMessage.setText(message);
		
		return convertView;
	}
	
	/**
	 * Returns a new empty list on every call, whatever the arguments.
	 */
	public List<String> getGroupChildList(int group, int child){
		List<String> list = new ArrayList<String>();
		return list; 
	}

	@Override
	public int getChildrenCount(int group) {
		Ship ship = shipList.get(group);
		List<LogEntry> list = ship.shipLog;
		return list.size();
	}

	@Override
	public Object getGroup(int group) {
		return shipList.get(group);
	}

	@Override
	public int getGroupCount() {
		return shipList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
		    LayoutInflater infalInflater = (LayoutInflater) act
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = infalInflater.inflate(R.layout.exp_list_item_image, null);
			}

		Ship ship = shipList.get(groupPosition);
		
		TextView tvUnitName = (TextView) convertView.findViewById(R.id.itemtext);
		ImageView img = (ImageView) convertView.findViewById(R.id.itemimage);
		// The bitmap is decoded from the resource id of the ship's type each time a group row is
		// bound.
		img.setImageBitmap(BitmapFactory.decodeResource(act.getResources(), ship.getShipType().getDisplayImageId()));
		tvUnitName.setText(ship.getName() );	
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
}
