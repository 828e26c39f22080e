package com.hu.zi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

/**
 * time and type are static so the drawing thread can read them directly. They change when Back
 * is pressed here and when the wallpaper engine is created or sees the settings change.
 */
public class Preferences extends PreferenceActivity implements Preference.OnPreferenceClickListener
{

	static public int time = 10000;
	static public int type = 1; 
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.settings);
		Preference marketPref = this.findPreference("marketpref");
		marketPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			public boolean onPreferenceClick(Preference preference) 
			{
				Intent goToMarket = new Intent(Intent.ACTION_VIEW,
		                Uri.parse("market://search?q=pub:sample_publisher"));
				startActivity(goToMarket);
				return false;
			}
		});
	}

	public boolean onPreferenceClick(Preference preference) 
	{
		
		return false;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
			read(prefs);
		}
		return super.onKeyDown(keyCode, event);
	}

	static void read(SharedPreferences prefs)
	{
		// Settings are stored as strings. The defaults match the field initialisers: a 10000
		// ms hold and mode 1. parseInt throws on non-numeric text.
		Preferences.time = Integer.parseInt(prefs.getString("time", "10000"));
		Preferences.type = Integer.parseInt(prefs.getString("type", "1"));
	}

}
