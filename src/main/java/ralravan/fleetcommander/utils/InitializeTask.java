/*
 * Runs scenario setup off the UI thread. With an empty code it copies every PNG and then every XML
 * from the base_scenarios assets into a FleetCommander folder on external storage, adding one
 * Scenario to act.db per XML. Otherwise it looks up that code in paid_scenarios.xml and copies the
 * matching background and XML the same way. Each step returns -1 on its first failure and 0
 * otherwise. Progress codes drive toasts; on completion the caller's Play and Edit buttons are
 * re-enabled and the progress bar is hidden.
 */
package ralravan.fleetcommander.utils;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;

import ralravan.fleetcommander.MainActivity;
import ralravan.fleetcommander.R;
import ralravan.fleetcommander.data.PaidScenarios;
import ralravan.fleetcommander.data.Scenario;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * The Class InitializeTask.
 */
public class InitializeTask extends AsyncTask <Object,Integer,Long> {

		/**
		 * Set from params at the start of doInBackground and read afterwards by the UI-thread
		 * callbacks.
		 */
		MainActivity act = null;
		ProgressBar wait  = null;
		Dialog dialog = null;
		
	    @Override
	    protected Long doInBackground(Object... params) {
	    	long retVal=0;
	                
	    	// params must be, in order, a MainActivity, a Dialog or null, a ProgressBar and a
	    	// non-null String; a wrong type fails with ClassCastException on the worker thread.
	    	act = (MainActivity) params[0];
	    	dialog =(Dialog) params[1];
	    	wait =(ProgressBar) params[2];
	    	String extra = (String) params[3];

	    	// An empty string sets up the free scenarios; otherwise it is the product code to install.
	    	if (extra.length() < 1) {
	    		retVal = AddBaseScenarios();
	    	} else {
	    		// Code 2 makes onProgressUpdate show the installing toast.
	    		publishProgress(2);
	    		retVal = AddPaidScenario(extra);
	    	}
	    	return retVal;
	    }
	    	
	    /**
	     * Runs on the UI thread; only codes 1 and 2 show a toast, and any other code does nothing.
	     */
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	        if (progress[0] == 1) {
	        	
	            act.makeToast("Initializing Free Scenarios... please wait",5000);
	        }
	    	if (progress[0] == 2) 
	     		act.makeToast("Installing New Scenario... please wait", 5000);
	    }
	    
	    /**
	     * Copies in 1 KB chunks until read returns -1; neither stream is closed here, the caller
	     * does that.
	     */
	    private void copyFile(InputStream in, OutputStream out) throws IOException {
	        byte[] buffer = new byte[1024];
	        int read;
	        while((read = in.read(buffer)) != -1){
	          out.write(buffer, 0, read);
	        }
	    }
	    
	    private long AddBaseScenarios()
	    {
	    	AssetManager mgr = act.getAssets();
	    	String[] files = null;
	    	try {
				files = mgr.list("base_scenarios");
			} catch (IOException e) {
				Log.d("Setup", "Cannot Access files in Assets");
				// Returns before the folder is touched, so nothing has been written yet.
				return -1;
			}
	        
	        // create FleetCommander Folder on SDCard
	        File folder = new File(Environment.getExternalStorageDirectory() + "/FleetCommander");
	        boolean success = true;
	        // mkdir makes only this one directory, so it fails if the external storage root itself
	        // is absent.
	        if (!folder.exists()) 
	            success = folder.mkdir();
	        
	        if (!success)
	        {
	        	Log.d("Setup","Unable to create FleetCommander folder on sd card");
	        	return -1;  
	        }
	        
			// Called again before the XML pass, so the initializing toast is shown twice.
			publishProgress(1);
	        
	        // Extract png files from assets folder to sdcard
	        for(String filename : files) {
	        	// A plain suffix test: any name ending in png matches, with or without a dot.
	        	if (filename.endsWith("png"))
	        	{
	        		try {
	        			InputStream in = mgr.open("base_scenarios/" + filename); 
		                OutputStream out = new FileOutputStream(folder + "/" + filename); 
		                copyFile(in, out); 
		                in.close();
		                out.flush(); 
		                out.close(); 
	        		} catch (IOException e) {
	        			Log.d("Setup", "Move PNG files from Assets");
	        			// Files copied before the failing one stay on disk.
	        			return -1;
	        		}
	        	}
	        }
	        publishProgress(1);
	        
	        // Extract xml files from assets folder to sdcard
	        for(String filename : files) {
	        	if (filename.endsWith("xml"))
	        	{
	        		try {
	        			InputStream in = mgr.open("base_scenarios/" + filename); 
	                    OutputStream out = new FileOutputStream(folder + "/" + filename); 
	                    copyFile(in, out); 
	                    in.close();
	                    out.flush(); 
	                    out.close();
	                    
	                    File file = new File(folder, filename);
		                FileReader fr = new FileReader(file);
		                BufferedReader br = new BufferedReader(fr);	         
		                StringBuilder sb = new StringBuilder();
		                String line;
		                // readLine drops line endings, so the lines are joined with no separator.
		                while ((line = br.readLine()) != null) {
		                    sb.append(line);
		                }
		                String xml = sb.toString();
		                fr.close();
		                
		                Scenario scn = new Scenario();
		            	// One Scenario is added per XML file; the catch takes any Exception, so a
		            	// database error also yields -1.
		            	act.db.addScenario(scn);
	        		} catch (Exception e) {
	        			Log.d("Setup", "Problem loading base scenarios");
	        			return -1;
	        		}
	        	}
	        }
	        
	    	return 0;
	    }
	    
		private long AddPaidScenario(String sku)
	    {
	    	AssetManager mgr = act.getAssets();
	    	InputStream in;
	    	String xml;
	    	
			// Just read in the file and get the name of the file associate with the SKU
	    	String filename = "paid_scenarios/paid_scenarios.xml";
            File folder = new File(Environment.getExternalStorageDirectory() + "/FleetCommander");	
	    	try {
				in = mgr.open(filename);
				
		        char[] buf = new char[2048];
		        Reader r = new InputStreamReader(in, "UTF-8");
		        StringBuilder s = new StringBuilder();
		        while (true) {
		            int n = r.read(buf);
		            if (n < 0)
		                break;
		            s.append(buf, 0, n);
		        }
		        xml = s.toString();
				in.close();
			} catch (IOException e) {
				Log.d("Setup", "Read Paid Scenarios in Assets");
				return -1;
			}
	          
	        // Every entry whose sku equals the code is installed; with no match nothing is copied
	        // and the method still returns 0.
	        PaidScenarios scenarios = new PaidScenarios(xml);
	        for (PaidScenarios.PaidScenario scn : scenarios.list){
	        	if (scn.sku.equals(sku))
	        	{
	        		// Move the background graphic
	            	try {
	        			filename = "paid_scenarios/" +scn.background; 
	        			in = mgr.open(filename); 
	                    // The FleetCommander folder is not created on this path, so it must
	                    // already exist or the open throws and -1 is returned.
	                    OutputStream out = new FileOutputStream(folder + "/" + scn.background); 
	                    copyFile(in, out); 
	                    in.close();
	                    out.flush(); 
	                    out.close(); 
	        		} catch (IOException e) {
	        			Log.d("Setup", "Move PNG files from Assets");
	        			return -1;
	        		}
	            	
	            	// Move the xml file
	            	try {
	        			filename = "paid_scenarios/" +scn.xmlFile; 
	        			in = mgr.open(filename); 
	                    OutputStream out = new FileOutputStream(folder + "/" + scn.xmlFile); 
	                    copyFile(in, out); 
	                    in.close();
	                    out.flush(); 
	                    out.close();
	                    
	                    File file = new File(folder, scn.xmlFile);
		                FileReader fr = new FileReader(file);
		                BufferedReader br = new BufferedReader(fr);	         
		                StringBuilder sb = new StringBuilder();
		                String line;
		                while ((line = br.readLine()) != null) {
		                    sb.append(line);
		                }
		                xml = sb.toString();
		                fr.close();
		                
		                Scenario scenario = new Scenario();
		            	act.db.addScenario(scenario);
	        		} catch (IOException e) {
	        			Log.d("Setup", "Move PNG files from Assets");
	        			return -1;
	        		}		
	        	}
	        }	                
	    	return 0;
	    }
	    
	    
	    /**
	     * Runs on the UI thread after doInBackground returns, whatever its result.
	     */
	    protected void onPostExecute(Long result) {
	        super.onPostExecute(result);
	    	
	    	// The dialog may be null, in which case no buttons are touched; wait has no such check
	    	// and must be set.
	    	if (dialog != null){
	    		Button btnPlay = (Button)dialog.findViewById(R.id.btnPlay);
	    	    btnPlay.setEnabled(true);  
	    		Button btnEdit = (Button)dialog.findViewById(R.id.btnEdit);
	    	    btnEdit.setEnabled(true); 	
	    	}
	   	
	    	wait.setVisibility(ProgressBar.INVISIBLE);
	    	// Any negative result, from either install path, shows the failure toast.
	    	if (result < 0){
	    		act.makeToast("Unable to Initialize Scenarios", 5000);
	    	}
	    }
}
