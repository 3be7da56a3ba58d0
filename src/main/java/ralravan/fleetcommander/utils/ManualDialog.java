/*
 * Builds a dialog in code, without a layout resource: a vertical LinearLayout holds a WebView that
 * loads the given URL and a Close button that dismisses the dialog. The constructor does not show
 * the dialog, so the caller has to call show().
 */
package ralravan.fleetcommander.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Shows the page at url in a WebView, with a Close button under it.
 */
public class ManualDialog extends Dialog {

	public ManualDialog(Context context, String url) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		WebView web = new WebView(context);
		web.loadUrl(url);
		// A height of 0 with weight 1 gives the WebView all the height the button leaves, so the
		// button stays on screen.
		layout.addView(web, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		Button btnClose = new Button(context);
		btnClose.setText("Close");
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(btnClose);
		setContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
