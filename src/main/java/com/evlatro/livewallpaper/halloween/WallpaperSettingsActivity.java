/*
 * Shows the wallpaper's preference screen, stored in the shared preferences file named by
 * Wallpaper.SHARED_PREFS_NAME, together with an ad view and a cancel button. The cancel button
 * shows an interstitial and then closes the screen; preference values are written by the
 * preference framework as they are edited, so closing needs no save step.
 */
package com.evlatro.livewallpaper.halloween;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

public class WallpaperSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private WallpaperSettings mWallpaperSettings = new WallpaperSettings();
	private AdmobHandler mAdmobHandler = null;

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// The file name must be set before the preferences are fetched and inflated; otherwise
		// they would bind to the default preferences file rather than the named one.
		getPreferenceManager().setSharedPreferencesName(Wallpaper.SHARED_PREFS_NAME);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		addPreferencesFromResource(R.xml.wallpaper_settings);

		setContentView(R.layout.act_wallpaper_settings);

		mAdmobHandler = new AdmobHandler((AdView) findViewById(R.id.SettingAdView1), this, false);
		setup();
	}

	private void setup()
	{
		Button CancelSettings = (Button) findViewById(R.id.button_cancelSettings);
		CancelSettings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mAdmobHandler.showInterstitial();
				finish();
			}
		});
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{

	}
}
