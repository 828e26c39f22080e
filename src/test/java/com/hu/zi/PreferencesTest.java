/*
 * Checks the settings activity under Robolectric, starting each test from type 1 and time 10000 in
 * the static fields of Preferences so no test sees values left by another. One test picks list
 * entries with Start's helpers and presses back, expecting the statics to take the picked values;
 * the other clicks the market entry and checks the view intent it starts.
 */
package com.hu.zi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
	Preferences settings;

	@Before
	public void open()
	{
		Preferences.time = 10000;
		Preferences.type = 1;
		settings = Robolectric.buildActivity(Preferences.class).setup().get();
	}

	@Test
	public void backAppliesPickedSettings()
	{
		assertEquals(3, settings.getPreferenceScreen().getPreferenceCount());
		Start.pick(settings, "type", "2");
		Start.pick(settings, "time", "3000");
		Start.pressBack(settings);
		assertEquals(2, Preferences.type);
		assertEquals(3000, Preferences.time);
	}

	@Test
	public void moreAppsOpensMarket()
	{
		// The preference's order is used as its row position in the activity's list view.
		settings.getListView().performItemClick(null, settings.findPreference("marketpref").getOrder(), 0);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:sample_publisher", intent.getDataString());
	}
}
