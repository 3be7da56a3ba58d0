/*
 * Feeds an expandable list whose groups are the ship types in the given map whose class matches
 * one nationality and one class type, and whose children are the ship names of each type. The
 * constructor filters the map once into a list of types, which fixes the group order, and a map
 * from type to its name list. Every getter turns a group position into a type through the list and
 * then reads that type's names from the map. Row views are reused when the list passes one in and
 * are inflated otherwise.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ShipListAdapter extends BaseExpandableListAdapter {

	/**
	 * Holds the same name-list objects as the source ShipClass entries, since nothing here copies
	 * them, so changes to those lists show up in this adapter.
	 */
	private TreeMap<Ship.ShipType, List<String>> shipMap = new TreeMap<Ship.ShipType, List<String>>();
	/**
	 * Group order follows the source TreeMap's sorted key order, because types are appended while
	 * iterating it.
	 */
	private List<Ship.ShipType> shipTypeList = new ArrayList<Ship.ShipType>();
	private MainActivity act;

	public ShipListAdapter(Context context,TreeMap<Ship.ShipType,ShipClass> map, ShipClass.NATIONALITY nation,  ShipClass.CLASS_TYPE cType) {
		// The cast fails with ClassCastException unless the context is a MainActivity, which is
		// later used for inflating views and reading resources.
		act = (MainActivity) context;
		CreateShipMap(map, nation, cType);
	}
	
	private void CreateShipMap(TreeMap<Ship.ShipType,ShipClass> map, ShipClass.NATIONALITY nation, ShipClass.CLASS_TYPE cType )
	{
		Iterator it = map.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry<Ship.ShipType, ShipClass> pairs = (Map.Entry<Ship.ShipType,ShipClass>)it.next();
	        Ship.ShipType st = pairs.getKey();
	        ShipClass sc = pairs.getValue();
	        // Nationality and class type are compared with ==, so an entry matches only if it
	        // holds the very same values. If no entry matches, the adapter has zero groups.
	        if(sc.nationality == nation && sc.classType == cType) {
	        	shipTypeList.add(st);
	        	// Map keys are unique, so each type is added once and the list and the map stay in
	        	// step.
	        	shipMap.put(st, sc.shipNames);
	        }
	        
	    }
	}

	@Override
	public Object getChild(int group, int child) {
		Ship.ShipType st = shipTypeList.get(group);
		List<String> list = shipMap.get(st);
		return list.get(child);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child and group id is 0, and hasStableIds reports false, so the list cannot rely
		// on ids to track rows.
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
		    LayoutInflater infalInflater = (LayoutInflater) act
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = infalInflater.inflate(R.layout.list_item_sm, null);
			}

		Ship.ShipType st = shipTypeList.get(groupPosition);
		List<String> list = shipMap.get(st);
		String message = list.get(childPosition);
		 
		TextView tvMessage = (TextView) convertView.findViewById(R.id.item_message);
		tvMessage.setText(message);
		
		return convertView;
	}
	
	/**
	 * Returns the whole name list of the group and ignores the child argument.
	 */
	public List<String> getGroupChildList(int group, int child){
		Ship.ShipType st = shipTypeList.get(group);
		return shipMap.get(st);
	}

	@Override
	public int getChildrenCount(int group) {
		Ship.ShipType st = shipTypeList.get(group);
		List<String> list = shipMap.get(st);
		return list.size();
	}

	@Override
	public Object getGroup(int group) {
		return shipTypeList.get(group);
	}

	@Override
	public int getGroupCount() {
		return shipTypeList.size();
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

		Ship.ShipType st = shipTypeList.get(groupPosition);
		
		TextView tvUnitName = (TextView) convertView.findViewById(R.id.itemtext);
		ImageView img = (ImageView) convertView.findViewById(R.id.itemimage);
		img.setImageBitmap(BitmapFactory.decodeResource(act.getResources(), st.getDisplayImageId()));
		// The label comes from Ship.className indexed by the type's id, so each type id must be a
		// valid index into that array.
		tvUnitName.setText(Ship.className[st.getId()] + " Class" );	
		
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
