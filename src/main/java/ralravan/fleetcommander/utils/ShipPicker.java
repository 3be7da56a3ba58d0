/*
 * Two-step ship chooser. Construction marks the activity as picking a ship and opens a list of
 * nationalities, each with class types as its children. Tapping a class records that nation and
 * class, closes the list, and opens a second list of ship types and names filtered by them;
 * tapping a name builds a new Ship and sends it to the activity. Either close button ends the flow
 * without sending anything.
 */
package ralravan.fleetcommander.utils;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.google.android.gms.maps.model.LatLng;

import ralravan.fleetcommander.MainActivity;
import ralravan.fleetcommander.R;
import ralravan.fleetcommander.Utilities;
import ralravan.fleetcommander.data.Ship;
import ralravan.fleetcommander.data.ShipClass;
import ralravan.fleetcommander.data.ShipListAdapter;
import ralravan.fleetcommander.data.ShipNationalityListAdapter;

public class ShipPicker 
{
	private MainActivity act=null;
	/**
	 * Stays END, and shipName stays empty, unless a ship is tapped in the second list; a reader
	 * can check for END to tell that nothing was picked.
	 */
	public Ship.ShipType shipType=Ship.ShipType.END;
	public String shipName="";
	private ShipClass.NATIONALITY nation;
	private ShipClass.CLASS_TYPE classType;
	
	public ShipPicker(MainActivity act)
	{
		this.act=act;
		// Set before any dialog shows, and this class does not reset it if the user closes without
		// choosing.
		act.action = Utilities.ACTION.PickShip;
		// Placeholders only: ChooseClassAndShip runs only after a tap in the first list has
		// replaced both.
		nation = ShipClass.NATIONALITY.END;
		classType = ShipClass.CLASS_TYPE.BATTLESHIP;
		shipType=Ship.ShipType.END;
		ChooseNationAndType();
	}
	
	
	private void ChooseNationAndType()
	{
		ShipNationalityListAdapter adapter = new ShipNationalityListAdapter(act,act.shipMap);
		
		final Dialog dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ship_list);
		
		ExpandableListView e_view = (ExpandableListView) dialog.findViewById(R.id.expandableListView1);
		e_view.setAdapter(adapter);
		
		
		ExpandableListView.OnChildClickListener ol = new ExpandableListView.OnChildClickListener() 
		{
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) 
			{
				// Relies on this adapter using nationalities as groups and class types as
				// children; a different data layout breaks these casts.
				nation = (ShipClass.NATIONALITY) parent.getExpandableListAdapter().getGroup(groupPosition);
				classType = (ShipClass.CLASS_TYPE)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
				dialog.dismiss();
				ChooseClassAndShip();
				// Returning false leaves the click unconsumed by this listener, which
				// ExpandableListView allows.
				return false;
			}
		};
		
		e_view.setOnChildClickListener(ol);
		
		Button btnClose = (Button) dialog.findViewById(R.id.btnClose); 
	    btnClose.setOnClickListener(new View.OnClickListener() 
	    {

			@Override
			public void onClick(View arg0) 
			{
				// Closing here ends the flow, so ChooseClassAndShip is never reached and nothing
				// is sent.
				dialog.dismiss();
			}
		});
	    dialog.show();
		
	}
	
	
	private void ChooseClassAndShip()
	{
		
		ShipListAdapter adapter = new ShipListAdapter(act,act.shipMap,nation,classType);
		
		final Dialog dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ship_list);
		
		ExpandableListView e_view = (ExpandableListView) dialog.findViewById(R.id.expandableListView1);
		e_view.setAdapter(adapter);
		
		
		ExpandableListView.OnChildClickListener ol = new ExpandableListView.OnChildClickListener() 
		{
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) 
			{
				// In ShipListAdapter, groups are ship types and children are name strings,
				// filtered by the nation and class stored earlier.
				shipType = (Ship.ShipType) parent.getExpandableListAdapter().getGroup(groupPosition);
				shipName = (String)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
				// Every picked ship starts at the same fixed LatLng, with 180 as the last
				// constructor argument, whatever its type.
				Ship ship = new Ship(shipName,shipType,new LatLng(40.57,-74.04),180);
				// The new ship goes to the activity as cmd_PICKSHIP.
				act.SendCommandMessage(Utilities.cmd_PICKSHIP,ship);
				dialog.dismiss();
				return false;
			}
		};
		
		e_view.setOnChildClickListener(ol);
		
		Button btnClose = (Button) dialog.findViewById(R.id.btnClose); 
	    btnClose.setOnClickListener(new View.OnClickListener() 
	    {

			@Override
			public void onClick(View arg0) 
			{
				dialog.dismiss();
			}
		});
	    dialog.show();
		
		
	}
}
