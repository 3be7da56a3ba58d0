/*
 * Stores a log message with the wall-clock milliseconds at creation and renders it as "(HH:mm:ss)
 * message"; ENTRY_TYPE is a separate set of numbered constants that this class does not use
 * itself.
 */
package ralravan.fleetcommander.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Locale;

public class LogEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private long time;
	private String message;
	
	public LogEntry(String msg_in) {
		message = msg_in;
		time = System.currentTimeMillis();
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getDisplayText() {
		// Calendar.getInstance uses the default time zone, so the displayed time follows the
		// device's zone while the stored time does not.
		Calendar mCalendar = Calendar.getInstance(); 

		mCalendar.setTimeInMillis(time);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
		  
		return "(" + sdf.format(mCalendar.getTime()) + ") " + this.message;
	}
	/**
	 * fromInt indexes by ordinal, and each id equals its ordinal, so fromInt(getId()) returns the
	 * same constant; an index outside 0–8 throws ArrayIndexOutOfBoundsException.
	 */
	public enum ENTRY_TYPE {
		NONE(0),
		MATCH_FLAGSHIP(1),
		CLOSE_ON_TARGET(2),
		BRING_GUNS_TO_BEAR(3),
		RESUME_STATION(4),
		TORPEDO_RUN(5),
		WAYPOINT_CHANGE(6),
		EXCLUSIONZONE(7),
		DISENGAGING(8);
		;
		
		private final int id;
		private static final int amount = EnumSet.allOf(ENTRY_TYPE.class).size();
		private static ENTRY_TYPE[] val = new ENTRY_TYPE[ENTRY_TYPE.amount];
		 
		static {
			for ( ENTRY_TYPE e:EnumSet.allOf(ENTRY_TYPE.class)) {
				ENTRY_TYPE.val[e.ordinal()] = e;
			}
		 };
		
		ENTRY_TYPE(int id) {
			this.id = id;
		}
		
		public int getId() {
			return this.id;
		}
		
		public static ENTRY_TYPE fromInt(int i) {
			return val[i];
		}
	}
}
