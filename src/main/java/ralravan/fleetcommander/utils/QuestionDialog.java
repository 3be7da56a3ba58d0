package ralravan.fleetcommander.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ralravan.fleetcommander.R;

/**
 * The Class QuestionDialog -  A custom dialog box with yes or no response.
 */
public class QuestionDialog extends Dialog {
	
    /** The return value. */
    public boolean returnValue = false;
	
	/**
	 * Instantiates a new question dialog.
	 *
	 * @param context the context
	 * @param title the title
	 * @param message the message
	 * @param positiveTxt the positive buttom text
	 * @param negativeTxt the negative button text
	 * @param showCancel whether to show cancel on the dialog box
	 */
	public QuestionDialog(Context context, String title, String message, String positiveTxt, String negativeTxt, boolean showCancel) {
          super(context);  
          
		  // This must come before setContentView, because Android rejects window feature requests
		  // once content has been added.
		  requestWindowFeature(Window.FEATURE_NO_TITLE);    
          this.setContentView(R.layout.alert_dialog);
 
  	      Button btnPositive = (Button)this.findViewById(R.id.btnPositive);
  	      btnPositive.setText(positiveTxt);
  	      
          Button btnnegative = (Button)this.findViewById(R.id.btnNegative);
          btnnegative.setText(negativeTxt);
        
      	  // GONE removes the cancel button's space, so the other buttons close up around the gap.
      	  if (!showCancel){
      	      Button btnCancel = (Button)this.findViewById(R.id.btnCancel);
	            btnCancel.setVisibility(View.GONE);
      	  }
          
          TextView txt = (TextView) this.findViewById(R.id.txtTitle);
          txt.setText(title);
          		
          TextView msg = (TextView) this.findViewById(R.id.txtMessage);
          msg.setText(message);
    }
    
	/**
	 * Set the title.
	 *
	 * @param msg the new title
	 */
	public void setTitle(String msg){
		TextView txt = (TextView) this.findViewById(R.id.txtTitle);
        txt.setText(msg);
	}
	
	/**
	 * Set the message.
	 *
	 * @param msg the new message
	 */
	public void setMessage(String msg){
		TextView txt = (TextView) this.findViewById(R.id.txtMessage);
        txt.setText(msg);
	}
	
	/**
	 * Set the negative button text.
	 *
	 * @param negativeTxt the negative button text
	 */
	public void setNegativeText(String negativeTxt){
  	      Button btnnegative = (Button)this.findViewById(R.id.btnNegative);
          btnnegative.setText(negativeTxt);
	}
	
	
	/**
	 * Turn off the positive button.
	 */
	public void turnOffPositive(){
  	      Button btnPositive = (Button)this.findViewById(R.id.btnPositive);
  	      // INVISIBLE keeps the button's space, unlike the hidden cancel button.
  	      btnPositive.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Sets the on click listener.
	 *
	 * @param listener the listener
	 */
	public void setListener(View.OnClickListener listener){
		Button btnPositive = (Button)this.findViewById(R.id.btnPositive);
  	    btnPositive.setOnClickListener(listener);
  	      
        Button btnNegative = (Button)this.findViewById(R.id.btnNegative);
        btnNegative.setOnClickListener(listener);
      
        // The listener is set even when the cancel button is hidden, so callers can treat all
        // three ids the same way.
        Button btnCancel = (Button)this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(listener);
	}
}
