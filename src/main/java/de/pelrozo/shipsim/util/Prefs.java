/*
 * Reads and writes boolean and float settings in one libGDX Preferences store, fetched by its
 * fixed name on every call. Each setter flushes at once, so a value persists without a separate
 * save step.
 */
package de.pelrozo.shipsim.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * game preferences
 */
public class Prefs
{
	private static final String PREF_NAME = "rcshipsim"; 

	/**
	 * prefs name of sensor controls
	 */
	public static final String SENSOR_CONTROLS_ENABLED = "senscontr";
	/**
	 * Keys for float values; getFloat returns 0 while a key is unset.
	 */
	public static final String SENSOR_CONTROLS_REFX = "sensrefx";
	public static final String SENSOR_CONTROLS_REFY = "sensrefy";

	public static boolean getBool(String pref)
	{
		// Unset booleans read as false.
		return getBool(pref, false);
	}
	
	public static boolean getBool(String pref, boolean defValue)
	{
		Preferences p = Gdx.app.getPreferences(PREF_NAME);
		return p.getBoolean(pref, defValue);
	}
	
	public static void setBool(String pref, boolean value)
	{
		Preferences p = Gdx.app.getPreferences(PREF_NAME);
		p.putBoolean(pref, value);
		p.flush();
	}

	public static float getFloat(String pref)
	{
		return getFloat(pref, .0f);
	}
	
	public static float getFloat(String pref, float defValue)
	{
		Preferences p = Gdx.app.getPreferences(PREF_NAME);
		return p.getFloat(pref, defValue);
	}
	
	public static void setFloat(String pref, float value)
	{
		Preferences p = Gdx.app.getPreferences(PREF_NAME);
		p.putFloat(pref, value);
		p.flush();
	}

	
}
