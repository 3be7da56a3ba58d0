/*
 * Groups every ship class in a map by nationality for an expandable list. Each group is a
 * nationality, shown with its flag and name, and its children are the distinct class types of that
 * nationality in sorted order. The constructor walks the map in key order, adding each nationality
 * to a list at its first appearance, which fixes group order. It also collects each nationality's
 * class types into a map. Every getter turns a position into a nationality through that list and
 * then reads the map. The context must be a MainActivity.
 */
package ralravan.fleetcommander.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralravan.fleetcommander.ImageControl;
import ralravan.fleetcommander.MainActivity;
import ralravan.fleetcommander.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ShipNationalityListAdapter extends BaseExpandableListAdapter {

	/**
	 * Each value list holds no duplicate class types and is re-sorted after every insertion.
	 */
	private TreeMap<ShipClass.NATIONALITY, List<ShipClass.CLASS_TYPE>> shipMap = new TreeMap<ShipClass.NATIONALITY, List<ShipClass.CLASS_TYPE>>();
	/**
	 * Order of first appearance while iterating the source map, not sorted by nationality.
	 */
	private List<ShipClass.NATIONALITY> nationList = new ArrayList<ShipClass.NATIONALITY>();
	
	private MainActivity act;

	public ShipNationalityListAdapter(Context context,TreeMap<Ship.ShipType,ShipClass> map) {
		act = (MainActivity) context;
		CreateShipMap(map);
	}
	
	private void CreateShipMap(TreeMap<Ship.ShipType,ShipClass> map )
	{
		Iterator it = map.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry<Ship.ShipType, ShipClass> pairs = (Map.Entry<Ship.ShipType,ShipClass>)it.next();
	        ShipClass sc = pairs.getValue();
	        
	        List<ShipClass.CLASS_TYPE> classList;
	     // See if the nationality is already in the Map
	        if(shipMap.containsKey(sc.nationality)) {
	        	classList = shipMap.get(sc.nationality);
			    // The contains check removes duplicates. For example, three ship types of the same
			    // nationality and class type yield one child row.
			    if(!classList.contains(sc.classType)) classList.add(sc.classType);
			    // The list is removed here and put back under the same key below, so the map ends
			    // up holding the same list object.
			    shipMap.remove(sc.nationality);
	        } else {
	        	classList = new ArrayList<ShipClass.CLASS_TYPE>();
	        	classList.add(sc.classType);
	        	// Added only when the nationality is first seen, so the list and the map keys
	        	// always cover the same nationalities.
	        	nationList.add(sc.nationality);
	        }
	        
		    // Sorts by the natural order of the class type, and does so for both new and existing
		    // lists.
		    Collections.sort(classList);
		    shipMap.put(sc.nationality, classList);
	    }
	}

	@Override
	public Object getChild(int group, int child) {
		ShipClass.NATIONALITY nation = nationList.get(group);
		List<ShipClass.CLASS_TYPE> list = shipMap.get(nation);
		return list.get(child);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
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

		ShipClass.NATIONALITY nation = nationList.get(groupPosition);
		List<ShipClass.CLASS_TYPE> list = shipMap.get(nation);
		// The label is ShipClass.ClassTypeName indexed by the class type's id, so every id must be
		// a valid index.
		String message = ShipClass.ClassTypeName[list.get(childPosition).getId()]; 
		TextView tvMessage = (TextView) convertView.findViewById(R.id.item_message);
		tvMessage.setText(message);
		
		return convertView;
	}
	
	public List<String> getGroupChildList(int group, int child){
		List<String> list = new ArrayList<String>();
		// Returns a new empty list on every call, whatever the arguments.
		return list; 
	}

	@Override
	public int getChildrenCount(int group) {
		ShipClass.NATIONALITY nation = nationList.get(group);
		List<ShipClass.CLASS_TYPE> list = shipMap.get(nation);
		return list.size();
	}

	@Override
	public Object getGroup(int group) {
		return nationList.get(group);
	}

	@Override
	public int getGroupCount() {
		return nationList.size();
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

		ShipClass.NATIONALITY nation = nationList.get(groupPosition);
		
		TextView tvUnitName = (TextView) convertView.findViewById(R.id.itemtext);
		ImageView img = (ImageView) convertView.findViewById(R.id.itemimage);
		// Uses a ready-made bitmap from ImageControl.flag indexed by nationality id instead of
		// decoding a resource for each row.
		img.setImageBitmap(ImageControl.flag[nation.getId()]);
		tvUnitName.setText(ShipClass.NationalityName[nation.getId()]);	
		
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
