/*
 * Keeps scenarios in a single SQLite table keyed by a text id, with each row holding the scenario
 * as a blob produced by Serializer. Reads deserialize the blob and call DeSerialize on the result,
 * and writes serialize the scenario again. When the table is empty, getAllScenarios first imports
 * every .scn file from the base_scenarios asset folder through addScenario. addScenario also
 * exports each scenario it adds or updates as a file under external storage. Each method opens its
 * own database handle, and the writes close theirs afterwards.
 */
package ralravan.fleetcommander.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import ralravan.fleetcommander.MainActivity;
import ralravan.fleetcommander.physics.Serializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
 
    // All Static variables
    private static final int DATABASE_VERSION = 44;
 
    // Database Name
    private static final String DATABASE_NAME = "fleetCommander";
 
    // Scenarios table name
    private static final String TABLE_SCENARIOS = "scenarios";
    
    // Scenarios Table Columns names
    private static final String SCENARIO_ID = "id";
    /**
     * The column order, id then data, fixes the cursor indices used by reads: getString(0) is the
     * id and getBlob(1) is the blob.
     */
    private static final String SCENARIO_BLOB = "data";

    private MainActivity act = null;
    
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The context must be a MainActivity; its assets supply the base scenarios.
        act = (MainActivity)context;
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE " + TABLE_SCENARIOS + "("
                + SCENARIO_ID + " TEXT PRIMARY KEY," + SCENARIO_BLOB + " BLOB)";
        db.execSQL(CREATE_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCENARIOS);
 
        // Create tables again
        onCreate(db);
    }

    // load the scenarios shipped in the assets; 0 on success, -1 on failure
    private long LoadBaseScenarios() {
		long result = -1;
		AssetManager mgr = act.getAssets();
		String[] files;
		try {
			files = mgr.list("base_scenarios");
		} catch (IOException e1) {
			Log.d("Setup", "Cannot Access files in Assets");
			return (result);
		}
		// Only names ending in scn are read. A failure on any file stops the loop and returns -1,
		// leaving the files added before it in the table.
		for (String f : files) {
			if (f.endsWith("scn")) {
				try {
					f = "base_scenarios/" + f;
					InputStream input = mgr.open(f);
					byte[] fileBytes = new byte[input.available()];
					input.read(fileBytes);
					input.close();
					Scenario scn = new Scenario();
					scn = (Scenario)Serializer.deserializeObject(fileBytes);
					// DeSerialize is called after every deserialization, here and in the read
					// methods, before the scenario is used.
					scn.DeSerialize();
					// addScenario overwrites a stored scenario with the same id, so a base file
					// whose id is already present replaces that row.
					addScenario(scn);
				}
				catch (Exception e) {
					Log.d("Setup", "Problem loading base scenarios");
					return (result);
				}
			}
		} //for f: files
		result = 0;

		return(result);
    } //LoadBaseScenarios
    
    private void SaveToFile(Scenario scn) {
        boolean retVal = true;

        // Exports go to a fleetcommander folder in external storage, which is created if absent;
        // if it cannot be created, the export is skipped without a log entry.
        File folder = new File(Environment.getExternalStorageDirectory() + 
	        	"/fleetcommander");
        if (folder.exists() || folder.mkdir()) {
            String fileName = scn.getName() + ".scn";
            // Slashes in the scenario name become underscores so the name stays a single file
            // name; scenarios with the same name write to the same file.
            fileName = fileName.replaceAll("/", "_");
            File file  = new File(folder, fileName);
            // Ready to save the file
            if (retVal == true) {
	        	String path = file.getAbsolutePath();
	        	try {
					FileOutputStream out = new FileOutputStream(path);
					out.write(Serializer.serializeObject(scn));
					out.close();
				} catch (Exception e) {
					// Write failures are only logged, so the database write that came before the
					// export still stands.
					Log.e("INOUT", "Could not Export: " + e.getMessage());
				}
            }
        }

    }//SaveToFile
    
    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */
    
	// Adding new scenario
	public void addScenario(Scenario scenario) {
	    // Existence is checked by id, so adding a scenario whose id is already stored updates that
	    // row instead of inserting a duplicate.
	    if (scenarioExists(scenario)) { // if already exists overwrite it
			updateScenario(scenario);
	    }
	    else {
		    SQLiteDatabase db = this.getWritableDatabase();
		 
		    ContentValues values = new ContentValues();
		    values.put(SCENARIO_ID, scenario.id);
		    // serialize it
		    byte[] bytes = Serializer.serializeObject(scenario);
		    values.put(SCENARIO_BLOB, bytes);
		 
		    // Inserting Scenario into Database
		    db.insert(TABLE_SCENARIOS, null, values);
		    db.close(); // Closing database connection
	    }
	    // also export it to a file
	    SaveToFile(scenario);
	}//addScenario

	// check if Scenario already exists
	public boolean scenarioExists(Scenario scenario) {
		boolean retVal = false;
		// The id is bound as a parameter rather than joined into the SQL text.
		String selectQuery = "SELECT  * FROM " + TABLE_SCENARIOS + " WHERE " + SCENARIO_ID + "=?";
		String[] data = {scenario.id};
		SQLiteDatabase db = this.getReadableDatabase();
	 
	    Cursor cursor = db.rawQuery(selectQuery, data);
	 
	    // return count
	    int count = cursor.getCount();
	    cursor.close();
	    if (count > 0) {
	    	retVal = true;
	    }
	    
	    return (retVal);
	}//scenarioExists
	
	// Updating single Scenario
	public int updateScenario(Scenario scenario) {
	    SQLiteDatabase db = this.getWritableDatabase();
	 
	    ContentValues values = new ContentValues();
	    values.put(SCENARIO_ID, scenario.id);
	    byte[] data = Serializer.serializeObject(scenario);
	    values.put(SCENARIO_BLOB, data);
	 
	    // updating row
	    int retVal = db.update(TABLE_SCENARIOS, values, SCENARIO_ID + " = ?",
	            new String[] { String.valueOf(scenario.id) });
	    db.close();

	    return retVal;
	}//updateScenario

	// Deleting single scenario
	public boolean deleteScenario(String scenarioID) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    // Deleting an unknown id changes nothing, and the result is true either way.
	    db.delete(TABLE_SCENARIOS, SCENARIO_ID + " = ?",
	            new String[] { scenarioID });
	    db.close();
	    
	    return true;
	}//deleteScenario

	  
	// Getting scenarios Count
	public int getScenarioCount() {
	    // Counts by fetching every row and reading the cursor size.
	    String countQuery = "SELECT  * FROM " + TABLE_SCENARIOS;
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(countQuery, null);
	 
	    // return count
	    int count = cursor.getCount();
	    cursor.close();
	    
	    return count;
	}//getScenarioCount
	
	public List<Scenario> getAllScenarios() {
		// An empty table, whether on first run or after an upgrade, triggers the asset import; if
		// that import fails, the list may be empty or partial.
		int count = getScenarioCount();
		if (count == 0) {
			LoadBaseScenarios();
			count = getScenarioCount();
		}

		List<Scenario> scenarioList = new ArrayList<Scenario>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_SCENARIOS;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	Scenario scenario = new Scenario();
				scenario = (Scenario) Serializer.deserializeObject(cursor.getBlob(1));
	    		scenario.DeSerialize();
                // Adding scenario to list
            	scenarioList.add(scenario);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return (scenarioList);		
	}//getAllScenarios
	
	// Getting single scenario
	public Scenario getScenario(String scenarioID) {
		Scenario scenario = null;
		String selectQuery = "SELECT  * FROM " + TABLE_SCENARIOS + " WHERE " + SCENARIO_ID + "=?";
		String[] data = {scenarioID};
		SQLiteDatabase db = this.getReadableDatabase();
	 
	    Cursor cursor = db.rawQuery(selectQuery, data);
	 
	    // Returns null when no row matches the id.
	    if (cursor.moveToFirst()) {
	    	scenario = new Scenario();
	    	scenario.id = cursor.getString(0);
	    	scenario = (Scenario) Serializer.deserializeObject(cursor.getBlob(1));
    		scenario.DeSerialize();
	    }
	    cursor.close();
	    
	    return scenario;
	}//getScenario
	
}//DatabaseHandler
