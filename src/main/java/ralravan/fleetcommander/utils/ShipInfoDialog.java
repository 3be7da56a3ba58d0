/*
 * Shows a no-title dialog describing one ship: name, class, image, description, top speed, armor,
 * armament and up to five turret rows with their shell counts. The caller passes an object and a
 * Method, kept in static fields, which the Close button invokes reflectively before dismissing the
 * dialog.
 */
package ralravan.fleetcommander.utils;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ralravan.fleetcommander.MainActivity;
import ralravan.fleetcommander.R;
import ralravan.fleetcommander.data.GunTurret;
import ralravan.fleetcommander.data.Ship;

import java.lang.reflect.Method;

/**
 * The Class ShipInfoDialog.
 */
public class ShipInfoDialog extends Dialog{

    /** The ship. */
    private Ship ship = null;
    
    /** The activity. */
    private MainActivity act;
    
	/** The call class. */
    private static Object callClass = null;
	
	/** The callback. */
	private static Method callback = null;
	
	/**
	 * Instantiates a new ship info dialog.
	 *
	 * @param act the activity
	 * @param title the title
	 * @param ship the ship
	 * @param callClass the call class
	 * @param callback the callback method
	 */
	public ShipInfoDialog(MainActivity act, String title, Ship ship, Object callClass, Method callback ) {
          super(act);  
          
          // These fields are static, so each new dialog replaces the callback for every dialog
          // already open.
          ShipInfoDialog.callback = callback;
  		  ShipInfoDialog.callClass = callClass;
  
         requestWindowFeature(Window.FEATURE_NO_TITLE);    
         this.setContentView(R.layout.ship_info);
         
         TextView txt2 = (TextView) this.findViewById(R.id.txtShipName);
         txt2.setText(ship.getName());
		  
         TextView txt = (TextView) this.findViewById(R.id.txtTitle);
         txt.setText(title);
         
         ImageView pr = (ImageView) this.findViewById(R.id.imgShip);
         // displayimageId must be a drawable resource id known to act's resources.
         Bitmap myBitmap = BitmapFactory.decodeResource(act.getResources(),ship.displayimageId);
         pr.setImageBitmap(myBitmap);
         
         TextView clss = (TextView) this.findViewById(R.id.txtShipClass);
         // The ship type's id indexes Ship.className, so it must be within that array.
         clss.setText(Ship.className[ship.getShipType().getId()] + " Class");
 		 
         TextView desc = (TextView) this.findViewById(R.id.txtShipDescription);
         desc.setText(ship.getSize_description());
         
         TextView speed = (TextView) this.findViewById(R.id.txtMaxShipSpeed);
         speed.setText("Max Speed: " + ship.getOrig_maxSpeed() + " knots");
         
         TextView armor = (TextView) this.findViewById(R.id.txtAveArmor);
         armor.setText("Armor: " + ship.getArmor_description());
         
         TextView armament = (TextView) this.findViewById(R.id.txtArmament);
         armament.setText("Armament: " + ship.getArmament_description());
         
         int turrets = ship.getGunTurrets().size();
         for (int i=0 ; i<5; i++)
         {
             // Relies on txtTurret0 through txtTurret4 having consecutive generated ids, since row
             // i is found by adding i to the first.
             TextView turret = (TextView) this.findViewById(R.id.txtTurret0 + i);
             String txtTur = "";
             
             // Rows past the ship's turret count get empty text; turrets beyond the fifth are not
             // shown.
             if (i < turrets)
             {
	             GunTurret trt = (GunTurret) ship.getGunTurrets().get(i);
	             txtTur = trt.getName() + " Turret ";
	             // Any nonzero status is shown as destroyed.
	             if (trt.status != 0)
	            	 txtTur += "(destroyed) ";
	             txtTur += " -shells avail: " + trt.getRoundsAvailable();
	             
             }
             turret.setText(txtTur);           	 
         }
         
         this.ship = ship;

         this.act = act;
         
         SetListeners();
    }
	
    
	/**
	 * Sets the listeners.
	 */
	private void SetListeners(){
		
		final Dialog dialog = this;
		Button btn = (Button)this.findViewById(R.id.btnClose);
		btn.setOnClickListener(new android.view.View.OnClickListener() { 
 			public void onClick(View v) {
 				try{
 					// A null argument array calls a method with no parameters; with a null
 					// callClass the method must be static.
 					callback.invoke(callClass,(Object[]) null); 			
 				}catch(Exception e){ }
 				
 				// Any exception from the callback is swallowed, so the dialog is dismissed either
 				// way.
 				dialog.dismiss();
			}
		});
	}
	
}
