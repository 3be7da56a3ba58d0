/*
 * Opens a dialog that lists each given ship as a group of an expandable list, with that ship's log
 * entries as its children, through ShipLogListAdapter. The constructor shows the dialog, so
 * callers only create it, and the Close button dismisses it.
 */
package ralravan.fleetcommander.utils;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;

import ralravan.fleetcommander.MainActivity;
import ralravan.fleetcommander.R;
import ralravan.fleetcommander.data.Ship;
import ralravan.fleetcommander.data.ShipLogListAdapter;

import java.util.List;

/**
 * The ship logs: one group per ship, its log entries as children. Shows itself when made.
 */
public class LogDisplay extends Dialog {

	public LogDisplay(MainActivity act, List<Ship> ships) {
		super(act);
		// The no-title feature has to be requested before setContentView, or the framework refuses
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ship_list);

		ExpandableListView e_view = (ExpandableListView) findViewById(R.id.expandableListView1);
		e_view.setAdapter(new ShipLogListAdapter(act, ships));

		Button btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		show();
	}
}
