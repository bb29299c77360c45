/*
 * Robolectric tests for the launcher activity: its views and promo sizes, the set-wallpaper button
 * and its fallback intents, the store links with a toast when nothing can open them, and the
 * static time gate in AdmobHandler. JUnit creates a new instance for each test, so each test gets
 * a freshly set-up activity. Fallbacks are shown by making startActivity fail for intents that
 * resolve to no activity.
 */
package com.evlatro.livewallpaper.halloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class WallpaperActivityTest {
    /**
     * A new activity, taken through create, start and resume, for each test method.
     */
    private final WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();

    @Test
    public void launcherShowsButtonBannerPromosSizedToTheDisplayAndLinks() {
        assertEquals("Set wallpaper", ((Button) activity.findViewById(R.id.btn_set_wallpaper)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.WallAdView1).getVisibility());
        // 960 px of display against 1920 halves the 192 px promo image and the 200 px paid one.
        assertEquals(96, activity.findViewById(R.id.item11).getLayoutParams().width);
        assertEquals(96, activity.findViewById(R.id.item1).getLayoutParams().height);
        assertEquals(100, activity.findViewById(R.id.paid_version).getLayoutParams().height);
        TextView email = activity.findViewById(R.id.email);
        assertEquals("Send Feedback: feedback@sample-studio.example", email.getText().toString());
        // A LinkMovementMethod makes the links in the feedback text clickable.
        assertTrue(email.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals("My projects on Google Play", ((TextView) activity.findViewById(R.id.link)).getText().toString());
    }

    @Test
    public void setWallpaperOpensThePickerOnWallpaperAndCloses() {
        // The first intent asks the live wallpaper picker for this package's Wallpaper service;
        // after starting it the launcher finishes.
        activity.findViewById(R.id.btn_set_wallpaper).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, Wallpaper.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickerFallsBackToTheChooserThenToTheWallpaperPicker() {
        // From here on, startActivity throws for intents no activity resolves. The
        // change-wallpaper intent fails, and the chooser, now registered, is started instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent chooser = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(chooser, picker());
        activity.findViewById(R.id.btn_set_wallpaper).performClick();
        assertEquals(chooser.getAction(), shadowOf(activity).getNextStartedActivity().getAction());

        // With the chooser removed, both earlier intents fail and the plain set-wallpaper intent
        // is started.
        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(chooser, "picker");
        Intent plain = new Intent(Intent.ACTION_SET_WALLPAPER);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(plain, picker());
        activity.findViewById(R.id.btn_set_wallpaper).performClick();
        assertEquals(plain.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * A minimal resolve entry; its package name is the one removeResolveInfosForIntent matches.
     */
    private static ResolveInfo picker() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "picker";
        info.activityInfo.name = "picker.Picker";
        return info;
    }

    @Test
    public void promosOpenTheirStorePagesAndAFailureShowsAToast() {
        // Each promo opens its store details page as an intent data URI.
        activity.findViewById(R.id.item1).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.evlatro.applications.lighting",
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.XMasLWP).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.evlatro.livewallpaper.christmas",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With unresolvable intents now failing, the paid-version page cannot open and a toast is
        // shown instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.paid_version).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interstitialGateLetsTwoCallsThroughEveryFiveMinutes() throws Exception {
        // The gate keeps its state in static fields, so they are reset here to keep earlier tests
        // from leaking into this one.
        WallpaperHost.setField(null, AdmobHandler.class, "prevTime", -1L);
        WallpaperHost.setField(null, AdmobHandler.class, "count", 0);
        AdmobHandler handler = new AdmobHandler(new AdView(activity, null), activity, true);
        // The count is 1 after the first call and 0 after the second. It stays 0 at 4 minutes and
        // is 1 again once 300001 ms have passed.
        handler.showInterstitial();
        assertEquals(1, count());
        handler.showInterstitial();
        assertEquals(0, count());
        WallpaperHost.idle(4 * 60 * 1000);
        handler.showInterstitial();
        assertEquals(0, count());
        WallpaperHost.idle(60 * 1000 + 1);
        handler.showInterstitial();
        assertEquals(1, count());
    }

    /**
     * Reads the static count field, so there is no target object.
     */
    private static int count() throws Exception {
        return (Integer) WallpaperHost.getField(null, AdmobHandler.class, "count");
    }
}
