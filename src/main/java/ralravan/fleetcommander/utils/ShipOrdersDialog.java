/*
 * Modal editor for one ship's standing orders. The constructor fills eight check boxes and a range
 * spinner from the ship's current Orders, then wires each control to write its value straight into
 * that same Orders object. After each check-box change, UpdateDialog reads all eight flags back
 * into the boxes and stores the Orders on the ship, so any flags a setter changes together stay in
 * view. The close button calls a callback through reflection on an object, both held statically
 * and set by the latest constructor, and then dismisses the dialog.
 */
package ralravan.fleetcommander.utils;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import ralravan.fleetcommander.MainActivity;
import ralravan.fleetcommander.R;
import ralravan.fleetcommander.data.Orders;
import ralravan.fleetcommander.data.Orders.ENGAGE_DISTANCE;
import ralravan.fleetcommander.data.Ship;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ShipOrdersDialog extends Dialog 
{
	/**
	 * Static, so it is shared by all instances: each constructor replaces callback and callClass,
	 * and the close button of any open dialog calls the latest pair.
	 */
	private static Method callback = null;
	private static Object callClass = null;
	private Ship ship = null;
	private MainActivity act;
	
	public ShipOrdersDialog(MainActivity act, Ship ship,Object callClass, Method callback) 
	{
		super(act);

		// Read once: every listener below captures this same object and changes it, and
		// UpdateDialog hands it back to the ship.
		Orders orders = ship.getShipOrders();
		ShipOrdersDialog.callClass = callClass;
		ShipOrdersDialog.callback = callback;
		this.ship = ship;
		this.act = act;
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        setContentView(R.layout.orders_dialog);
        TextView txt = (TextView) findViewById(R.id.txtTitle);
        txt.setText("Orders for " + ship.getName());
        CheckBox followFS = (CheckBox)findViewById(R.id.chkFollowFlagship);
        // The box is checked before its listener is attached, so seeding it does not write back
        // into orders.
        followFS.setChecked(orders.isFollowFlagship());
        followFS.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				orders.setFollowFlagship(isChecked);
				// Re-syncs all eight boxes from orders and saves orders on the ship. A box whose
				// state this changes fires its own listener again; boxes left unchanged do not.
				UpdateDialog(orders);
				
			}
		});
        
        CheckBox closeOnTarget = (CheckBox)findViewById(R.id.chkCloseOnTarget);
        closeOnTarget.setChecked(orders.isCloseOnTarget());
        closeOnTarget.setOnCheckedChangeListener(new OnCheckedChangeListener() 
        {
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
        	{
        		orders.setCloseOnTarget(isChecked);
        		UpdateDialog(orders);
        	}
        });
        
        CheckBox targetHV = (CheckBox)findViewById(R.id.chkTargetHV);
        targetHV.setChecked(orders.isTargetHighestValue());
	       	targetHV.setOnCheckedChangeListener(new OnCheckedChangeListener() 
	       	{
	       		@Override
	       		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	       		{
	       			orders.setTargetHighestValue(isChecked);
	       			UpdateDialog(orders);
	       		}
	       	});
	       	
	       	
        CheckBox targetMostDangerous = (CheckBox)findViewById(R.id.chkMostDangerous);
       	targetMostDangerous.setChecked(orders.isTargetMostDangerous());
        	targetMostDangerous.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		       		@Override
		       		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		       		{
		       			orders.setTargetMostDangerous(isChecked);
		       			UpdateDialog(orders);
		       		}
		       	});
		       	
		CheckBox targetClosest = (CheckBox)findViewById(R.id.chkClosest);
		targetClosest.setChecked(orders.isTargetClosest());
    		targetClosest.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		       		@Override
		       		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		       		{
		       			orders.setTargetClosest(isChecked);
		       			UpdateDialog(orders);
		       		}
		       	});
    		
    	CheckBox targetLikeClass = (CheckBox)findViewById(R.id.chkLikeClass);
		targetLikeClass.setChecked(orders.isTargetLikeShipType());
    		targetLikeClass.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		       		@Override
		       		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		       		{
		       			orders.setTargetLikeShipType(isChecked);
		       			UpdateDialog(orders);
		       		}
		       	});
    		
    	CheckBox onlyWithAdvantage = (CheckBox)findViewById(R.id.chkOnlyWithAdvantage);
    	onlyWithAdvantage.setChecked(orders.isEngageOnlyWithAdvantage());
	onlyWithAdvantage.setOnCheckedChangeListener(new OnCheckedChangeListener() 
	{		
			@Override
	       		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	       		{
	       			orders.setEngageOnlyWithAdvantage(isChecked);
	       			UpdateDialog(orders);
	       		}
	});
    	
    CheckBox makeTorpedoRun = (CheckBox)findViewById(R.id.chkMakeTorpedoRun);
    makeTorpedoRun.setChecked(orders.isMakeTorpedoRun());
    makeTorpedoRun.setOnCheckedChangeListener(new OnCheckedChangeListener() 
	{		
			@Override
	       		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	       		{
	       			orders.setMakeTorpedoRun(isChecked);
	       			UpdateDialog(orders);
	       		}
	});
	
    SetSpinner(orders);
    SetListeners();
	}
	
	/**
	 * Maps range labels to ENGAGE_DISTANCE by list index: Extreme 0, Long 1, Medium 2, Short 3.
	 * Both switches below must keep this order in step with the list.
	 */
	private void SetSpinner(final Orders orders)
	{
		Spinner spinner = (Spinner) findViewById(R.id.spnRange);
        

        // Spinner Drop down elements
        List<String> list = new ArrayList<String>();
        list.add("Extreme");
        list.add("Long");
        list.add("Medium");
        list.add("Short");

        
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(act,R.layout.spinner_dropdown_item, list);
        

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        // Any distance outside the four cases falls back to index 0 (Extreme). Example: MEDIUM
        // selects index 2, shown as "Medium".
        int sel = 0;
        switch(orders.getEngageDistance())
        {
        case EXTREME:
        	sel = 0;
        	break;
        case LONG:
        	sel = 1;
        	break;
        case MEDIUM:
        	sel = 2;
        	break;
        case SHORT:
        	sel = 3;
        	break;
        }
        spinner.setSelection(sel);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
					{
						
						// EXTREME is the default for any position outside 0..3; position 3 gives
						// SHORT. This path does not call UpdateDialog, so ship.setShipOrders is
						// not run from here.
						ENGAGE_DISTANCE d = ENGAGE_DISTANCE.EXTREME;
						switch(position)
						{
						case 0:
							d = ENGAGE_DISTANCE.EXTREME;
							break;
						case 1:
							d = ENGAGE_DISTANCE.LONG;
							break;
						case 2:
							d = ENGAGE_DISTANCE.MEDIUM;
							break;
						case 3:
							d = ENGAGE_DISTANCE.SHORT;
							break;
						}
						orders.setEngageDistance(d);
					}

			// The previous distance stays in orders.
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
        	
        });
	}
	
	
	/**
	 * Finds each box again by id instead of keeping references. Saving to the ship is the last
	 * step, after the view matches orders.
	 */
	private void UpdateDialog(Orders orders)
	{
		CheckBox followFS = (CheckBox)findViewById(R.id.chkFollowFlagship);
        followFS.setChecked(orders.isFollowFlagship());	
        
		CheckBox closeOnTarget = (CheckBox)findViewById(R.id.chkCloseOnTarget);
        closeOnTarget.setChecked(orders.isCloseOnTarget());
        
        CheckBox targetHV = (CheckBox)findViewById(R.id.chkTargetHV);
        targetHV.setChecked(orders.isTargetHighestValue());
       	
	       	
        CheckBox targetMostDangerous = (CheckBox)findViewById(R.id.chkMostDangerous);
       	targetMostDangerous.setChecked(orders.isTargetMostDangerous());
        	
		       	
		CheckBox targetClosest = (CheckBox)findViewById(R.id.chkClosest);
		targetClosest.setChecked(orders.isTargetClosest());

		CheckBox targetLikeClass = (CheckBox)findViewById(R.id.chkLikeClass);
		targetLikeClass.setChecked(orders.isTargetLikeShipType());
    	CheckBox onlyWithAdvantage = (CheckBox)findViewById(R.id.chkOnlyWithAdvantage);
    	onlyWithAdvantage.setChecked(orders.isEngageOnlyWithAdvantage());
    	
	    CheckBox makeTorpedoRun = (CheckBox)findViewById(R.id.chkMakeTorpedoRun);
	    makeTorpedoRun.setChecked(orders.isMakeTorpedoRun());
	    // Runs on every check-box change, so the ship already holds the edited flags before the
	    // dialog closes.
	    ship.setShipOrders(orders);
	}
	
	/**
	 * There is only a close button and no cancel, so changes already written to orders stay.
	 */
	private void SetListeners()
	{
		Button btn = (Button) findViewById(R.id.btnClose);
  	  	// Captured because inside the anonymous listener, this refers to the listener, not the
  	  	// dialog.
  	  	final ShipOrdersDialog dialog = this;
      btn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) 
		{
			try
			{
				// Called with no arguments on callClass, so the callback must be a method that
				// takes no parameters; for a static method callClass is ignored. Any exception is
				// discarded and the dialog still closes.
				callback.invoke(callClass);
			}catch(Exception ex){}
				
			dialog.dismiss();
		}
	});
	}
}
