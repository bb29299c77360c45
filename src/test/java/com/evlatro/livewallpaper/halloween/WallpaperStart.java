/*
 * Runs the app end to end under Robolectric, printing each step. The launcher is shown and sound
 * is switched on; the set-wallpaper intent is then followed to the wallpaper component it names.
 * That service runs for 5 s on a surface the size of the display, and its last frame is written
 * out as a PNG.
 */
package com.evlatro.livewallpaper.halloween;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its user and the wallpaper system would: mvn test -Dtest=WallpaperStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperStart {
    @Test
    public void start() throws Exception {
        // Sound is written to the engine's preference file before the wallpaper starts, so the
        // engine reads it on creation.
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        System.out.println("launcher: WallpaperActivity shown");
        activity.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("EnableSound", true).commit();
        System.out.println("user: sound turned on in the settings");

        activity.findViewById(R.id.btn_set_wallpaper).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The component in the picker intent is the service that is started below, as the picker
        // would start it.
        ComponentName component = picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        System.out.println("picker intent: " + picker.getAction() + " component: " + component.flattenToShortString()
                + " launcher finishing: " + activity.isFinishing());

        // At xxhdpi, density 3, the 360x640 dp display is 1080x1920 pixels.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        WallpaperHost host = new WallpaperHost(
                Class.forName(component.getClassName()).asSubclass(WallpaperService.class), width, height);
        System.out.println("wallpaper: engine created, surface " + width + "x" + height + ", visible");

        // Five seconds of looper time let the engine draw its frames and start the bubbling sound.
        WallpaperHost.idle(5000);
        System.out.println("wallpaper: " + host.frames + " frames drawn in 5 s, pot bubbling sound playing: "
                + host.scene().mSoundEffect.isBubblePlaying());

        // Writes the last frame under target/; PNG is lossless, so the quality value of 100 has no
        // effect.
        File png = new File("target/wallpaper-frame.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            host.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last frame: " + png.getAbsolutePath() + " (" + host.frame.getWidth() + "x"
                + host.frame.getHeight() + ")");
    }
}
