package ralravan.fleetcommander.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ralravan.fleetcommander.R;

/**
 * The Class EditNumberDialog.
 */
public class EditNumberDialog extends Dialog {

   	/** The return value. */
   	public boolean returnValue = false;
	
	/**
	 * Instantiates a new edit number dialog.
	 *
	 * @param context the context
	 * @param title the title
	 * @param editText the edit text
	 * @param positiveTxt the positive text
	 * @param negativeTxt the negative text
	 */
	public EditNumberDialog(Context context, String title, String editText, String positiveTxt, String negativeTxt) {
          super(context);  
          
		  // This must come before setContentView, because Android rejects window feature requests
		  // once content has been added.
		  requestWindowFeature(Window.FEATURE_NO_TITLE);    
          this.setContentView(R.layout.editnumber_dialog);
 
  	      Button btnOK = (Button)this.findViewById(R.id.btnOK);
  	      btnOK.setText(positiveTxt);
  	      
          Button btnCancel = (Button)this.findViewById(R.id.btnCancel);
          btnCancel.setText(negativeTxt);
       
          TextView msg = (TextView) this.findViewById(R.id.txtTitle);
          msg.setText(title);
          
          EditText txt = (EditText) this.findViewById(R.id.editText1);
          txt.setText(editText);
    }
    
	/**
	 * Sets the title.
	 *
	 * @param msg the msg
	 */
	public void setTitle(String msg){
		TextView txt = (TextView) this.findViewById(R.id.txtTitle);
        txt.setText(msg);
	}
	
	/**
	 * Sets the edit text.
	 *
	 * @param editText the edit text
	 */
	public void setEditText(String editText){
		EditText txt = (EditText) this.findViewById(R.id.editText1);
        txt.setText(editText);
	}
    
	/**
	 * Gets the edit text.
	 *
	 * @return the edit text
	 */
	public float getEditText(){
		EditText txt = (EditText) this.findViewById(R.id.editText1);
        // Throws NumberFormatException when the field is empty or not a number, so callers must
        // catch it or check the text first.
        return Float.parseFloat(txt.getText().toString());
	}
		
	/**
	 * Sets the negative button text.
	 *
	 * @param negativeTxt the new negative text
	 */
	public void setNegativeText(String negativeTxt){
  	      Button btnCancel = (Button)this.findViewById(R.id.btnCancel);
          btnCancel.setText(negativeTxt);
	}
	
	/**
	 * Turn off the positive button.
	 */
	public void turnOffPositive(){
  	      Button btnOK = (Button)this.findViewById(R.id.btnOK);
  	      // INVISIBLE keeps the button's space in the layout, so the cancel button does not move.
  	      btnOK.setVisibility(View.INVISIBLE);
	}
	
    
	/**
	 * Sets the on click listeners.
	 *
	 * @param listener the listener
	 */
	public void setListener(View.OnClickListener listener){
		// These lookups assume the layout set in the constructor provides both buttons; a missing
		// id gives null here.
		Button btnOK = (Button)this.findViewById(R.id.btnOK);
  	    btnOK.setOnClickListener(listener);
  	      
        Button btnCancel = (Button)this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(listener);
	}
}
