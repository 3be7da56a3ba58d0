/*
 * Lets the user set a ship's target speed with a seek bar that runs from 0 to the ship's maximum,
 * logging each change when the bar is released. The close button applies the result depending on
 * which fragment opened the dialog. An EditFragment sets the ship's actual speed at once, every
 * parent gets a status line, and only a parent whose class is exactly MapFragment also gets a
 * second log entry.
 */
package ralravan.fleetcommander.utils;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import ralravan.fleetcommander.EditFragment;
import ralravan.fleetcommander.FleetCommanderFrag;
import ralravan.fleetcommander.MapFragment;
import ralravan.fleetcommander.R;
import ralravan.fleetcommander.data.Ship;

import java.text.DecimalFormat;

public class SpeedDialog extends Dialog
{
	private Ship ship=null;
	public boolean returnValue=false;
	private FleetCommanderFrag parent;
	
	public SpeedDialog(FleetCommanderFrag parent, Ship ship)
	{
		super(parent.getActivity());
		// custom dialog
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.speed_dialog);
        TextView txt = (TextView) findViewById(R.id.txtShipName);
        txt.setText(ship.getName());
        
        TextView txtSpeed = (TextView) findViewById(R.id.txtShipSpeed);
        txtSpeed.setText(ship.getSpeed() + " knots");
        
       
        this.ship=ship;
        this.parent=parent;
        SetControl();
                
	}
	
	private void SetControl()
	{
		SeekBar speed = (SeekBar) findViewById(R.id.seekBar1);
		speed.setMax(ship.getMaxSpeed());
		// The cast drops any fractional part of the speed, so a speed of 12.7 starts the bar at
		// 12.
		speed.setProgress((int) ship.getSpeed());
		
		speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seek) 
			{
				// Runs only when the bar is released, since onProgressChanged does nothing. The
				// "0" pattern prints whole knots.
				final DecimalFormat ifmt = new DecimalFormat("0");
				ship.setTarget_Speed(seek.getProgress());
		        TextView txt = (TextView) findViewById(R.id.txtShipSpeed);
		        txt.setText(ifmt.format(ship.getTarget_Speed()) + " knots");
		
				ship.makeLogEntry("Change Speed to " + ifmt.format(ship.getTarget_Speed()) + " kts");
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seek) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
			}
		});
		
		Button btnClose = (Button) findViewById(R.id.btnClose);
  	  	final SpeedDialog dialog = this;
      btnClose.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) 
		{
			if (parent instanceof EditFragment)
			{
				// Only this branch changes the speed itself; under any other parent only the
				// target speed has changed.
				ship.setSpeed(ship.getTarget_Speed());
			}
			parent.UpdateStatus("Make Speed " + ship.getTarget_Speed() + " knots");
			// An exact class match, so a subclass of MapFragment does not log here.
			if (parent.getClass().equals(MapFragment.class))
			{
				ship.makeLogEntry("Make Speed " + ship.getTarget_Speed() + " knots");
			}
			
			dialog.dismiss();
		}
	});
	}
}
