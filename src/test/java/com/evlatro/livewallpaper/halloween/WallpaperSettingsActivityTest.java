/*
 * Checks that the settings screen offers every preference the engine reads, with the same default
 * the engine uses. It records those keys by handing the engine a proxy for SharedPreferences, then
 * compares each key with the screen's checkbox or list entry, and finally checks that Cancel
 * closes the screen.
 */
package com.evlatro.livewallpaper.halloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsActivityTest {
    @Test
    public void listsEveryPreferenceTheEngineReadsWithItsDefaultAndCancelCloses() {
        WallpaperSettingsActivity activity = Robolectric.buildActivity(WallpaperSettingsActivity.class).setup().get();
        assertEquals(Wallpaper.SHARED_PREFS_NAME, activity.getPreferenceManager().getSharedPreferencesName());

        // The keys, kinds and defaults that the engine reads, as it reads them.
        Map<String, Object> read = new LinkedHashMap<>();
        // Each getter call is answered with its own default argument and recorded as key to
        // default. This relies on every call updateSettings makes having the form get...(key,
        // default).
        SharedPreferences recorder = (SharedPreferences) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SharedPreferences.class}, (proxy, method, args) -> {
                    read.put((String) args[0], args[1]);
                    return args[1];
                });
        Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine)
                Robolectric.buildService(Wallpaper.class).create().get().onCreateEngine();
        engine.updateSettings(recorder);
        // mIsSoundOn is set by the on-screen sound button, so the settings screen must not list
        // it.
        read.remove("mIsSoundOn");
        assertNull(activity.findPreference("mIsSoundOn"));
        // The engine reads 29 keys besides mIsSoundOn.
        assertEquals(29, read.size());

        for (Map.Entry<String, Object> entry : read.entrySet()) {
            String key = entry.getKey();
            // A boolean default must match a checkbox's checked state. Any other default must
            // match a list's value, and each list value must parse as a positive integer.
            if (entry.getValue() instanceof Boolean) {
                assertEquals(key, entry.getValue(), ((CheckBoxPreference) activity.findPreference(key)).isChecked());
            } else {
                ListPreference list = (ListPreference) activity.findPreference(key);
                assertEquals(key, entry.getValue(), list.getValue());
                for (CharSequence value : list.getEntryValues()) {
                    assertTrue(key, Integer.parseInt(value.toString()) > 0);
                }
            }
        }

        activity.findViewById(R.id.button_cancelSettings).performClick();
        assertTrue(activity.isFinishing());
    }
}
