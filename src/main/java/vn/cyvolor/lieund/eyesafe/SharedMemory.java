/*
 * Stores screen-filter settings (ARGB colour channels, an enable flag, a schedule mode, a
 * direction flag and a daily from/to window) in one private SharedPreferences store, saving every
 * value with a synchronous commit. Getters fall back to defaults: AppConstant values for colours,
 * 19:00 for the start and 06:00 for the end. Window ends come back as minutes since midnight, or
 * as epoch milliseconds on the day chosen relative to now.
 */
package vn.cyvolor.lieund.eyesafe;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class SharedMemory {
	SharedPreferences prefs;
	SharedMemory(Context ctx)
	{
	    prefs =
	    		ctx.getSharedPreferences("SCREEN_SETTINGS", Context.MODE_PRIVATE);
	}
	
	
	void setAlpha(int value)
	{
		prefs.edit().putInt("alpha", value).commit();
	}
	
	void setRed(int value)
	{
		prefs.edit().putInt("red", value).commit();
	}
	
	void setGreen(int value)
	{
		prefs.edit().putInt("green", value).commit();
	}
	
	void setBlue(int value)
	{
		prefs.edit().putInt("blue", value).commit();
	}
	
	void setScheduledMode(int value)
	{
		prefs.edit().putInt("schd", value).commit();
	}
	
	void setTimeFrom(int hvalue,int mvalue)
	{
		// Hour and minutes are committed separately, so a read between the two commits can see the
		// new hour with the old minutes.
		prefs.edit().putInt("from_hour", hvalue).commit();
		prefs.edit().putInt("from_minutes", mvalue).commit();
	}
	
	void setTimeTo(int hvalue,int mvalue)
	{
		prefs.edit().putInt("to_hour", hvalue).commit();
		prefs.edit().putInt("to_minutes", mvalue).commit();
	}
	
	void setEnable(int value)
	{
		prefs.edit().putInt("Enable", value).commit();
	}
	
	boolean getEnable()
	{
		// Any nonzero stored value counts as enabled, and a missing key counts as disabled.
		return 0 != prefs.getInt("Enable", 0);
	}
	void setscheduledTimerDir(int value)
	{
		prefs.edit().putInt("dir", value).commit();
	}
	
	boolean getscheduledTimerDir()
	{
		return 0 != prefs.getInt("dir", 0);
	}
	
	int gettimeTo()
	{
		int hour = prefs.getInt("to_hour", 6);	
		int minutes = prefs.getInt("to_minutes", 0);
		// Minutes since midnight, for example 19:30 gives 19*60+30 = 1170.
		return hour*60 + minutes;
	}
	
	int gettimeFrom()
	{
		int hour = prefs.getInt("from_hour", 19);	
		int minutes = prefs.getInt("from_minutes", 0);
		return hour*60 + minutes;
	}
	int getScheduledMode()
	{ 
		return  prefs.getInt("schd", 0);
	}
	
	int getBlue()
	{ 
		return  prefs.getInt("blue", AppConstant.BLUE_VAL);
	}
	int getGreen()
	{ 
		return  prefs.getInt("green", AppConstant.GREEN_VAL);
	}
	
	int getRed()
	{ 
		return  prefs.getInt("red", AppConstant.RED_VAL);
	}
	
	int getAlpha()
	{ 
		return  prefs.getInt("alpha", AppConstant.ALPHA_VAL);
	}
	
	public static int getColor(int alpha,int red, int green, int blue) 
	{
		// Each channel becomes two hex digits, so values must stay within 0..255. Parsing as long
		// and casting puts alpha in the top byte: 255,0,0,0 gives "ff000000", a negative int.
		return (int)Long.parseLong(
				String.format("%02x%02x%02x%02x", alpha,red,green,blue), 16);
	}
	
	public int getColor() 
	{
		return (int)Long.parseLong(
				String.format("%02x%02x%02x%02x", getAlpha(),getRed(),getGreen(), getBlue()), 16);
	}
	
	public long getTimeFromMilis()
	{
		int hour = prefs.getInt("from_hour", 19);	
		int minutes = prefs.getInt("from_minutes", 0);
		
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTimeInMillis(System.currentTimeMillis());
		 // If the window crosses midnight and now is before its end, the start was yesterday.
		 // Example: 19:00–06:00 at 02:00 (120 < 360) gives offset -1. In a same-day window, once
		 // the end has passed, the start moves to tomorrow.
		 int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 +  calendar.get(Calendar.MINUTE);
		 // day offset so the start time falls in the current or next schedule window
		 int dayOffset = 0;
		 if (gettimeFrom() > gettimeTo())
		 {
			  if ( minuteOfDay < gettimeTo())
				  dayOffset = -1;
		 }
		 else
		 {
			 if ( minuteOfDay >= gettimeTo())
				 dayOffset = 1;
		 }
		
		 // Only hour and minute are replaced, so seconds and milliseconds keep the current clock
		 // values.
		 calendar.set(Calendar.HOUR_OF_DAY, hour );
		 calendar.set(Calendar.MINUTE, minutes );
		 calendar.add(Calendar.DATE, dayOffset );
		
		
		return calendar.getTimeInMillis();
	}
	
	
	public long getTimeToMilis()
	{
		int hour = prefs.getInt("to_hour", 6);	
		int minutes = prefs.getInt("to_minutes", 0);
		 
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTimeInMillis(System.currentTimeMillis());
		 int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 +  calendar.get(Calendar.MINUTE);
		 // day offset so the end time falls in the current or next schedule window
		 int dayOffset = 0;
		 // Uses >=, unlike the start calculation, so equal from and to count as crossing midnight.
		 // Example: 19:00–06:00 at 20:00 (1200 ≥ 1140) gives tomorrow 06:00.
		 if (gettimeFrom() >= gettimeTo())
		 {
			  if ( minuteOfDay >= gettimeFrom())
				  dayOffset = 1;
		 }
		 else
		 {
			 if ( minuteOfDay < gettimeFrom())
				 dayOffset = -1;
		 }
		
		 calendar.set(Calendar.HOUR_OF_DAY, hour );
		 calendar.set(Calendar.MINUTE, minutes );
		 calendar.add(Calendar.DATE, dayOffset );
		
		
		return calendar.getTimeInMillis();
	}
}
