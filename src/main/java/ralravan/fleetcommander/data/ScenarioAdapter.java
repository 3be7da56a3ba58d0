package ralravan.fleetcommander.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the scenario list: each shows the scenario's name and description. For edit (action 0)
 * the list starts with a "New Scenario" row whose id is "0"; play is action 1.
 */
public class ScenarioAdapter extends ArrayAdapter<Scenario> {

	public ScenarioAdapter(Context context, List<Scenario> list, int action) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<Scenario>(list));
		if (action == 0) {
			Scenario scn = new Scenario();
			scn.id = "0";
			scn.setName("New Scenario");
			scn.desc = "Create a new scenario";
			insert(scn, 0);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Scenario scn = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(scn.getName());
		((TextView) view.findViewById(android.R.id.text2)).setText(scn.desc);
		return view;
	}
}
