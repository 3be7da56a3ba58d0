package ralravan.fleetcommander.physics;

import android.app.Activity;
import android.graphics.PointF;
import android.util.DisplayMetrics;

/**
 * The Class Utilities.
 */
public final class Utilities {

    /**
     * The Enum Version.
     */
    public enum Version {
    	/** The Free verison. */
    	FREE,
    	/** The Pro verison. */
    	PRO,
    }
    
    /**
     * The Enum Market.
     */
    public enum Market {
    	/** The Google Play. */
    	GOOGLE, 
    	/** The Amazon Apps . */
    	AMAZON;
    }
    
    /** What version of the application (Free or Pro). */
    public static final Version version = Version.FREE;
    
    /** What market to use google or amazon. */
    public static final Utilities.Market market = Utilities.Market.GOOGLE;
    
    /** The Size of ship images. */
    public static final int IMAGE_SIZE = 25;
    
    /** The Name Preferences. */
    public static String PREFS_NAME = "FTPlaybookSettings";     
    
    /** The Command - Load Play. */
    public static final int cmd_LOADPLAY = 1;
    /** The Command - Load Defensive Plays. */
    public static final int cmd_LOADPLAYS_DEFENSE = 2;
    /** The Command - Load Simulation. */
    public static final int cmd_LOADSIMULATION = 3;
    /** The Command - Embed Formation into a Play. */
    public static final int cmd_LOADPLAY_FORMATION = 4;
    /** The Command - Refresh a Screen. */
    public static final int cmd_REFRESH = 5;
    /** The Command - Load Offensive Formations. */
    public static final int cmd_LOADFORMATIONS_OFFENSE = 6;
    /** The Command - Load Defensive Formations. */
    public static final int cmd_LOADFORMATIONS_DEFENSE = 7;
    /** The Command - Load Simulation Settings. */
    public static final int cmd_LOADSIM_SETTINGS = 8;
    /** The Command - Select Plays & Formations. */
    public static final int cmd_SELECT_PLAYSFORMATIONS = 9;
    /** The Command - Select Offense & Defense. */
    public static final int cmd_SELECT_OFFENSEDEFENSE = 10;
    /** The Command - Import. */
    public static final int cmd_IMPORT = 11;
    /** The Command - Upgrade to Pro. */
    public static final int cmd_UPGRADE = 12;
    /** The Command - Load Game. */
    public static final int cmd_LOADGAME = 13;
    /** The Command - Load Game List. */
    public static final int cmd_LOADGAMELIST = 14;
    
    /** The Constant status bar height on High DPI screens. */
    final private static int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
    
    /** The Constant status bar height on Medium DPI screens. */
    final private static int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
    
    /** The Constant status bar height on Low DPI screens. */
    final private static int LOW_DPI_STATUS_BAR_HEIGHT = 19;
    
    
    /**
     * Gets the screen DPI.
     *
     * @param act the activity
     * @return the gets dpi
     */
    public static float GetDPI(Activity act){
    	// The density comes from the default display of the activity's window manager.
    	DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		final float retVal = dm.density;
	
		GetScaler(act);
	
		return retVal;	
    }
    
    /**
     * Gets the screen scaler
     *
     * @param act the activity
     * @return the scaler
     */
    public static float GetScaler(Activity act){
    	DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    
		// A densityDpi of 160 gives 2, and then 3 * 2 / 4 = 1.5; 480 gives 0.67.
		float retVal = 320f / metrics.densityDpi;
		if (retVal > 1) retVal = 3 * retVal / 4;
		
		return retVal;	
    }
    /**
     * Gets the screen scale.
     *
     * @param act the activity
     * @return the scale
     */
    public static PointF GetScale(Activity act){
		
		PointF retVal = new PointF(0,0);
		
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int statusBarHeight = 0;
		// Any density other than high or low, including higher ones, uses the medium status bar
		// height.
		switch (dm.densityDpi){

			case DisplayMetrics.DENSITY_HIGH:
				statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
				break;
			case DisplayMetrics.DENSITY_LOW:
        		statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
				break;
			default:
				statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
		}
		
		// In landscape the status bar height is taken off the height. For example, 800x480 at high
		// density gives x = 800 * 0.8 / 160 = 4.0 and y = (480 - 38) / 90 = 4 (integer division).
		if (dm.widthPixels > dm.heightPixels)
		{
			retVal.x = (float) (((float) dm.widthPixels*0.80) / 160.0);
			retVal.y = (dm.heightPixels - statusBarHeight) / 90;
		}
		else
		{
			// In portrait the axes swap: x comes from the height and no status bar height is taken
			// off. For example, 480x800 gives y = 2.4 and x = 800 / 90 = 8.
			retVal.y = (float) (((float) dm.widthPixels*0.80) / 160.0);
			retVal.x = dm.heightPixels / 90;
		}
		
		return retVal;
    }
     
}
