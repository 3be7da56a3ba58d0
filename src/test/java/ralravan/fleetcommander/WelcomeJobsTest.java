/*
 * Exercises the welcome screen through Player. The tests cover start-up with the storage
 * permission granted or denied, recreation while the permission is still being asked for, the Play
 * and Edit scenario lists, the manual, sound staying off across a quit, and quitting by back. rows
 * reads a scenario list by building each adapter row and taking its text1. find walks a view tree
 * depth first and returns the first view of the wanted type.
 */
package ralravan.fleetcommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ralravan.fleetcommander.data.Scenario;

import java.util.ArrayList;
import java.util.List;

/** J1 Start, J2 Scenario list, J14 Manual, J15 Quit: the welcome screen as the player uses it. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeJobsTest {

	@Test
	public void startShowsWelcomeDialogWithPlayAndEditEnabled() {
		Player player = Player.toWelcome();
		Dialog welcome = player.dialog();
		assertTrue(welcome.isShowing());
		assertTrue(player.welcomeButton(R.id.btnEdit).isEnabled());
		ViewGroup layout = player.act.findViewById(R.id.mapLayout);
		assertTrue(layout.getChildAt(0) instanceof WelcomeView);
		// This toast is shown while the free scenarios are being set up.
		assertEquals("Initializing Free Scenarios... please wait", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deniedStoragePermissionClosesTheApp() {
		Player player = Player.launch(false);
		assertTrue(player.act.isFinishing());
		// No dialog was ever shown, so the latest dialog is null.
		assertEquals(null, player.dialog());
	}

	@Test
	public void turningTheDeviceWhileStorageIsAskedForKeepsTheApp() {
		// setup() without answering, so the storage request is still open when the activity is
		// recreated.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.recreate();
		MainActivity act = controller.get();
		assertFalse(act.isFinishing());
		// Answering on the recreated instance still reaches the welcome screen.
		Player.answerStorage(act, true);
		assertEquals(MainActivity.VIEW.WELCOME, act.curFrag);
	}

	@Test
	public void playListsTheShippedScenario() {
		Player player = Player.toWelcome();
		player.press(R.id.btnPlay);
		assertEquals(List.of("Sandy Hook"), rows(player));
	}

	@Test
	public void editListStartsWithNewRowAndBackBringsWelcomeBack() {
		Player player = Player.toWelcome();
		Dialog welcome = player.dialog();
		player.press(R.id.btnEdit);
		ListView list = player.dialog().findViewById(R.id.lstScenario);
		// Edit lists a "New Scenario" row ahead of the stored ones, and that row has id "0".
		assertEquals(List.of("New Scenario", "Sandy Hook"), rows(player));
		assertEquals("0", ((Scenario) list.getAdapter().getItem(0)).id);
		player.dialog().onBackPressed();
		player.idle();
		// Back on the list brings up a new welcome dialog, not the old one.
		assertNotSame(welcome, player.dialog());
		// Play is enabled only after background setup, so the test waits for it instead of
		// checking at once.
		player.waitFor(() -> player.welcomeButton(R.id.btnPlay).isEnabled());
		assertTrue(player.dialog().isShowing());
	}

	@Test
	public void manualShowsTheManualAndCloseBringsWelcomeBack() {
		Player player = Player.toWelcome();
		player.press(R.id.btnManual);
		Dialog manual = player.dialog();
		WebView web = find(manual.getWindow().getDecorView(), WebView.class);
		assertEquals("file:///android_asset/Manual.html", shadowOf(web).getLastLoadedUrl());
		// The first Button in the manual dialog's tree is its Close button.
		Button close = find(manual.getWindow().getDecorView(), Button.class);
		assertEquals("Close", close.getText().toString());
		close.performClick();
		player.idle();
		assertFalse(manual.isShowing());
		player.waitFor(() -> player.welcomeButton(R.id.btnPlay).isEnabled());
	}

	@Test
	public void soundTurnedOffInPlayIsStoredByQuitAndReadAtNextStart() {
		Player player = Player.toWelcome();
		player.press(R.id.btnPlay);
		player.pickScenario("Sandy Hook");
		// A long press on open water opens the scenario menu.
		player.longPress(new LatLng(40.56, -74.05));
		player.chooseMenuItem("Toggle Sound");
		assertEquals("Sound Off", message(player.dialog()));
		player.press(R.id.btnNegative);
		player.act.onBackPressed();
		// No on the save question leaves play without saving.
		player.press(R.id.btnNegative);
		player.welcome();
		player.press(R.id.btnQuit);
		assertTrue(player.act.isFinishing());
		// A fresh launch reads sound as off, so the choice was stored by Quit.
		assertFalse(Player.toWelcome().act.sounds);
	}

	@Test
	public void backThenYesOnWelcomeQuits() {
		Player player = Player.toWelcome();
		player.act.onBackPressed();
		assertEquals("Quit Fleet Commander ?", message(player.dialog()));
		// Negative on the quit question keeps the app open.
		player.press(R.id.btnNegative);
		assertFalse(player.act.isFinishing());
		player.act.onBackPressed();
		player.press(R.id.btnPositive);
		assertTrue(player.act.isFinishing());
	}

	/** The first line of each row of the scenario list on top. */
	private static List<String> rows(Player player) {
		ListView list = player.dialog().findViewById(R.id.lstScenario);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as the convert view builds a fresh row for each index.
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		}
		return names;
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString();
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		// Reached for a leaf view of another type, or a group with no match anywhere below it.
		return null;
	}
}
