/*
 * Checks how DatabaseHandler stores scenarios under Robolectric. The shipped scenario is offered
 * only while the table is empty, a scenario with no map position can be stored and read back, and
 * adding under an existing id replaces that row. Each test gets its handler from
 * Player.launch(true).
 */
package ralravan.fleetcommander.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ralravan.fleetcommander.Player;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	@Test
	public void theShippedScenariosLoadIntoAnEmptyTableOnly() {
		DatabaseHandler db = Player.launch(true).act.db;
		// The count is 0 here, yet the next call returns the shipped scenario, so getAllScenarios
		// supplies it while the table holds no rows.
		assertEquals(0, db.getScenarioCount());
		List<Scenario> all = db.getAllScenarios();
		assertEquals(1, all.size());
		assertEquals("Sandy Hook", all.get(0).getName());
		// A second read still returns one scenario, so reading does not add the shipped scenario
		// twice.
		assertEquals(1, db.getAllScenarios().size());
	}

	@Test
	public void aScenarioWithoutAMapPositionLoads() {
		DatabaseHandler db = Player.launch(true).act.db;
		// No pos is assigned before storing, unlike the next test, so the row is written and read
		// back without a map position.
		Scenario scn = new Scenario();
		scn.createBaseScenario();
		db.addScenario(scn);
		assertEquals("Base Scenario", db.getScenario(scn.id).getName());
	}

	@Test
	public void addScenarioWithTheSameIdReplacesTheRow() {
		DatabaseHandler db = Player.launch(true).act.db;
		// The same Scenario object is stored twice, so both addScenario calls carry the same
		// scn.id and target one row.
		Scenario scn = new Scenario();
		scn.pos = new SerializableLatLng(new LatLng(40.5, -74.1));
		scn.setName("Harbour");
		db.addScenario(scn);
		scn.setName("Harbour Patrol");
		scn.getFriendlyShips().add(new Ship("USS Iowa", Ship.ShipType.IOWA, new LatLng(40.5, -74.1), 0));
		db.addScenario(scn);

		// One row after two adds shows the second add replaced the first rather than inserting.
		assertEquals(1, db.getScenarioCount());
		Scenario stored = db.getScenario(scn.id);
		assertEquals("Harbour Patrol", stored.getName());
		assertEquals("USS Iowa", stored.getFriendlyShips().get(0).getName());
		// Saving also writes a file named after the scenario's current name in the
		// "fleetcommander" folder of external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "fleetcommander/Harbour Patrol.scn").exists());
		List<Scenario> all = db.getAllScenarios();
		// Once a stored row exists, the shipped scenario is left out of the list.
		assertEquals("no shipped scenario beside a stored one", 1, all.size());
		assertEquals(scn.id, all.get(0).id);

		db.deleteScenario(scn.id);
		assertEquals(0, db.getScenarioCount());
		// After deleteScenario, lookup by the old id gives null instead of throwing.
		assertNull(db.getScenario(scn.id));
	}
}
