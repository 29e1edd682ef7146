/*
 * Opens the private preferences file "com.obmevia.zhanggui" for arbitrary caller-supplied keys,
 * with an optional shared instance held in a static field. Reads return an empty string or true
 * for absent keys. hasValue tells a stored value apart from those defaults.
 */
package com.obmevia.zhanggui.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds string and boolean values in the "com.obmevia.zhanggui" file. Every write commits right
 * away.
 */
public class MyPreferences {
	public static final String TAG = "MyPreferences";

	private static final String PREFS_NAME = "com.obmevia.zhanggui";

	/**
	 * Stays null until newInstane runs; getInstance returns it as is, so callers such as
	 * SmsObserver must handle null.
	 */
	private static MyPreferences mInstance = null;
	
	private SharedPreferences mPreferences = null;

	public MyPreferences(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Each call replaces the shared instance with a new one built from the given context.
	 */
	public static void newInstane(Context context){
		mInstance = new MyPreferences(context);
	}
	
	public static MyPreferences getInstance(){
		return mInstance;
	}

	public String getValue(String name){
		return mPreferences.getString(name, "");
	}
	
	public void putValue(String name, String newValue){
		mPreferences.edit().putString(name, newValue).commit();
	}
	
	public boolean getBooleanValue(String name){
		// Absent keys read as true, so a switch is on until false is stored.
		return mPreferences.getBoolean(name, true);
	}
	
	public void putBooleanValue(String name, boolean newValue){
		mPreferences.edit().putBoolean(name, newValue).commit();
	}
	
	public boolean hasValue(String name){
		return mPreferences.contains(name);
	}
	
	public void clearValue(){
		// Removes every key in this file, including the "sendcount" counter SmsObserver keeps
		// here.
		mPreferences.edit().clear().commit();
	}

}
