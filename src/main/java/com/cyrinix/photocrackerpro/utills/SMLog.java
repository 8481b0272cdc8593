/*
 * Routes messages to android.util.Log. The public e overloads are empty, so only the private e
 * would write: it adds a timestamp prefix and picks the Log method by level.
 */
package com.cyrinix.photocrackerpro.utills;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SMLog {
	private static void e(String tag, String msg, int buffer)
	{
		try
		{
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat converter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.ms");
			String ret = "[" + converter.format(cal.getTime()) + "]" + msg;
			// Levels other than the five Log constants fall back to verbose, and any exception
			// from formatting or logging is swallowed.
			if (buffer == Log.VERBOSE)
				Log.v(tag, ret);
			else if (buffer == Log.DEBUG)
				Log.d(tag, ret);
			else if (buffer == Log.INFO)
				Log.i(tag, ret);
			else if (buffer == Log.WARN)
				Log.w(tag, ret);
			else if (buffer == Log.ERROR)
				Log.e(tag, ret);
			else Log.v(tag, ret);
		}catch(Exception ex)
		{

		}
	}

	// logging is disabled
	public static void e(String tag, String msg)
	{
	}

	public static void e(String tag, Exception ex)
	{
	}
}
