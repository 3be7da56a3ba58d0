/*
 * Shows the app's start screen. The fragment fills its layout with a WelcomeView, and once that
 * view's surface exists it calls ViewReady, which opens a welcome dialog with Play, Edit, Manual
 * and Quit buttons. Play and Edit open a scenario list backed by MainActivity's database and pass
 * the chosen scenario up through SendCommandMessage. Manual opens the bundled HTML manual. Each
 * secondary dialog reopens the welcome dialog when dismissed, and the welcome dialog reopens
 * itself too, so each button that leaves it first clears its dismiss listener. The fields
 * welcomeDialog and wait are replaced on each showWelcomeDialog call and are shared by the button
 * handlers and ToggleWait.
 */
package ralravan.fleetcommander;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import ralravan.fleetcommander.data.Scenario;
import ralravan.fleetcommander.data.ScenarioAdapter;
import ralravan.fleetcommander.utils.InitializeTask;
import ralravan.fleetcommander.utils.ManualDialog;
import ralravan.fleetcommander.utils.QuestionDialog;

import java.util.List;

public class WelcomeFragment extends Fragment {
	/**
	 * Created in onCreateView and added as the only child of mapLayout; its surfaceCreated
	 * callback is what calls ViewReady.
	 */
	WelcomeView welcomeView = null;
	/**
	 * Checked in onResume and ViewReady so that a showing play question stays in front instead of
	 * the welcome dialog.
	 */
	QuestionDialog playQuestion = null;
	Dialog welcomeDialog = null;
	/**
	 * Last scenario fetched from the database for edit or play; it is also what the create command
	 * receives.
	 */
	Scenario scn = null;
	/**
	 * Progress bar of the most recent welcome dialog. It is assigned only in showWelcomeDialog, so
	 * ToggleWait must not run before that.
	 */
	private ProgressBar wait;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		Log.d("welcome_FRAG","onCreate");
    }//onCreate
    
	@Override
	public View onCreateView(	LayoutInflater inflater,
								ViewGroup container,
								Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.map, container, false);

		Log.d("WELCOME_FRAG","onCreateView");

		
		registerForContextMenu(fragmentView);	
			
		//add the welcome view to the layout
		LinearLayout layout = (LinearLayout)fragmentView.findViewById(R.id.mapLayout);
		// Views from the inflated layout are cleared so the WelcomeView is the only content.
		layout.removeAllViews();

		welcomeView = new WelcomeView(this, this.getActivity());

		layout.addView(welcomeView);
		
		return fragmentView;		
	}//onCreateView

	@Override
	public void onResume() {
		super.onResume();
		// On resume, a play question that was showing is shown again and the welcome dialog is
		// hidden behind it, so the two do not compete.
		if (playQuestion != null && playQuestion.isShowing()) {
			playQuestion.show();
			if (welcomeDialog != null && welcomeDialog.isShowing()) {
				welcomeDialog.hide();
			}
		}
	}//onResume
	
	/**
	 * Called from WelcomeView.surfaceCreated, which fires again each time the surface is
	 * recreated, so the check avoids stacking a welcome dialog over a play question.
	 */
	public void ViewReady() {
		// view ready to draw on
		if (playQuestion == null || playQuestion.isShowing() == false) {
			// don't show if we're changing config, and has already been
			showWelcomeDialog();
		}
	}//ViewReady
	
	/**
	 * Builds a fresh untitled dialog listing every stored scenario. The result is true in every
	 * case, so both callers dismiss the welcome dialog.
	 */
	private boolean SelectScenario(int action) {
		boolean retVal = true;
		final MainActivity act = (MainActivity)getActivity();
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.selectscenario);
		
		// 0 = edit, 1 = play
		final int load_action = action;
		
		// getAllScenarios imports the bundled base scenarios first when the table is empty, so the
		// list is filled on first run.
		List<Scenario> list = act.db.getAllScenarios();
			ListView dialog_ListView = (ListView) dialog.findViewById(R.id.lstScenario);
			ScenarioAdapter adapter = new ScenarioAdapter(getActivity(), list, action);
			dialog_ListView.setAdapter(adapter);
			dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ToggleWait(true);
					
					String ID = ((Scenario)parent.getItemAtPosition(position)).id;
					// The listener is cleared before dismissing, so making a choice does not
					// reopen the welcome dialog.
					dialog.setOnDismissListener(null);
					dialog.dismiss();		
					
					// Editing the entry with id "0" sends cmd_CREATESCENARIO with the current scn field.
					// That field is not looked up here and may be null or the last chosen
					// scenario.
					if (load_action == 0 && ID.equals("0")) {
						// if new scenario
						act.SendCommandMessage(Utilities.cmd_CREATESCENARIO, scn);
					}
					else { 
						// The scenario is reloaded by id from the database rather than taken from
						// the list item. With load_action 1 it is sent as a load command, with 0
						// as an edit command, and any other value sends nothing.
						scn = act.db.getScenario(((Scenario)parent.getItemAtPosition(position)).id);
						// send message back up to MainActivity to edit/play this
						switch (load_action) {
						case 0:
							act.SendCommandMessage(Utilities.cmd_EDITSCENARIO, scn);
							break;
						case 1:
							act.SendCommandMessage(Utilities.cmd_LOADSCENARIO, scn);
							break;
						} //switch
					}
				} //onItemClick
			}); //dialog_ListView.setOnItemClickListener
			
			// Closing the list without choosing, for example with the back button, returns to a
			// new welcome dialog.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
					showWelcomeDialog();
				} //onDismiss
			}); //dialog.setOnDismissListener
			
			dialog.show();
		
		return retVal;
	}//SelectScenario

	private void ReadManual() {
		// Loads the manual from the app's assets; dismissing it returns to a new welcome dialog.
		ManualDialog d = new ManualDialog(getActivity(), "file:///android_asset/Manual.html"); 
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
				showWelcomeDialog();
			} //onDismiss
		}); //dialog.setOnDismissListener
		d.show();		
	}//ReadManual

	/**
	 * Hides with INVISIBLE, which keeps the spinner's space in the dialog layout.
	 */
	private void ToggleWait(boolean show) { 
		if (show) {
			wait.setVisibility(ProgressBar.VISIBLE);
		}
		else {
			wait.setVisibility(ProgressBar.INVISIBLE);
		}
	}//ToggleWait
	
	/**
	 * Starts the same InitializeTask as the welcome dialog, but with no dialog and the given
	 * product code, and reuses the current spinner.
	 */
	public void PurchaseScenario(String productCode) {
		ToggleWait(true);
		// start up the purchase code
		MainActivity act = (MainActivity)getActivity();
		InitializeTask init = new InitializeTask();
		Object[] obj = {act, null, wait, productCode};
		init.execute(obj);
	}//PurchaseScenario
	
	/**
	 * Each call builds a new dialog and spinner and replaces both fields, so handlers created
	 * earlier act on whichever dialog welcomeDialog names when they are clicked.
	 */
	private void showWelcomeDialog() {
		final MainActivity act = (MainActivity)getActivity();
		
		welcomeDialog = new Dialog(getActivity());
		welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		welcomeDialog.setContentView(R.layout.welcome);
		
		wait = (ProgressBar) welcomeDialog.findViewById(R.id.progressWait);

		ToggleWait(true);
		
		InitializeTask init = new InitializeTask();
		// The arguments are the activity, the dialog, the spinner and an empty product code, in
		// the same order PurchaseScenario uses.
		Object[] obj = {act, welcomeDialog, wait, ""};
		init.execute(obj);		
		
		Button btnPlay = (Button) welcomeDialog.findViewById(R.id.btnPlay);
		// Play and Edit start disabled, while Manual and Quit work at once.
		btnPlay.setEnabled(false);
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SelectScenario(1) == true) {
					//dismiss the dialog
					welcomeDialog.setOnDismissListener(null);
					welcomeDialog.dismiss();
				}
			}
		});
		
		Button btnEdit = (Button) welcomeDialog.findViewById(R.id.btnEdit);
		btnEdit.setEnabled(false);
		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SelectScenario(0) == true) {
					//dismiss the dialog
					welcomeDialog.setOnDismissListener(null);
					welcomeDialog.dismiss();
				}
			}
		});

		Button btnManual = (Button) welcomeDialog.findViewById(R.id.btnManual);
		btnManual.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//dismiss the dialog
				welcomeDialog.setOnDismissListener(null);
				welcomeDialog.dismiss();
				
				// read the manual
				ReadManual();
			}
		});
		
		Button btnQuit = (Button) welcomeDialog.findViewById(R.id.btnQuit);
		btnQuit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//dismiss the dialog
				welcomeDialog.setOnDismissListener(null);
				welcomeDialog.dismiss();
				// act.Quit runs only after the listener is cleared, so the dismissal does not
				// build a new welcome dialog first.
				act.Quit();
				
			}
		});
		
		// Any dismissal that did not clear this listener, such as the back button, shows a new
		// welcome dialog, so the screen can be left only through its buttons.
		welcomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// come back here if we quit out or back button to here (main welcome screen)
				dialog.dismiss();
				showWelcomeDialog();
			}
		});

		welcomeDialog.show();
	}//showWelcomeDialog

	private void showPaidScenarios() {
		
	}//showPaidScenarios
	
}//WelcomeFragment
