/*
 * Robolectric tests for the live wallpaper engine, run through WallpaperHost on a 540x960 surface.
 * They cover loading from preferences, drawing only while visible and while the surface exists,
 * rotating to landscape, the sound button's hit box and half-second gate, the blood shown on
 * touch, and preference changes taking effect as soon as they are committed. Frame counts come
 * from host.frames, and pixels from host.frame.
 */
package com.evlatro.livewallpaper.halloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperEngineTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

    /**
     * Idles 600 ms so the engine loads its images and draws a run of frames before any check.
     */
    private WallpaperHost start() throws Exception {
        WallpaperHost host = new WallpaperHost(Wallpaper.class, 540, 960);
        WallpaperHost.idle(600);
        return host;
    }

    private static SoundEffect sounds(WallpaperHost host) throws Exception {
        return host.scene().mSoundEffect;
    }

    /**
     * Sends a single ACTION_DOWN at the given point, with zero times and meta state.
     */
    private static void touch(WallpaperHost host, float x, float y) {
        host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void engineStartsFromPreferencesDrawsWhileVisibleAndStopsWhenHiddenOrDestroyed() throws Exception {
        // Background 5 is picked so the pixel check below has a known colour.
        prefs.edit().putString("BackgroundIndex", "5").putBoolean("EnableSound", true)
                .putBoolean("EnableRain", false).putBoolean("Enablelightning", false).commit();
        WallpaperHost host = start();
        assertEquals(5, BitmapPool.GetInstance().CurrentBackgroundImageIndex);
        // The background is scaled to the 540 px surface width.
        assertEquals(540, BitmapPool.GetInstance().BackgroundImage.getWidth());
        assertEquals(Color.rgb(20, 55, 30), host.frame.getPixel(2, 300));
        // The engine draws at least 15 frames in the first 600 ms, and the bubbling sound plays
        // while the wallpaper is visible with sound on.
        assertTrue(host.frames >= 15);
        assertTrue(sounds(host).isBubblePlaying());

        // Once hidden, the engine posts no frames and the bubbling sound stops.
        host.engine.onVisibilityChanged(false);
        int frames = host.frames;
        WallpaperHost.idle(500);
        assertEquals(frames, host.frames);
        assertFalse(sounds(host).isBubblePlaying());

        host.engine.onVisibilityChanged(true);
        WallpaperHost.idle(500);
        assertTrue(host.frames > frames);
        // A destroyed surface also stops both the frames and the sound, even though the wallpaper
        // is still visible.
        host.engine.onSurfaceDestroyed(host.engine.getSurfaceHolder());
        frames = host.frames;
        WallpaperHost.idle(500);
        assertEquals(frames, host.frames);
        assertFalse(sounds(host).isBubblePlaying());
    }

    @Test
    public void landscapeSurfaceLoadsTheLandscapeBackgroundAndRescales() throws Exception {
        WallpaperHost host = start();
        // The landscape qualifier and the swapped surface size make the pool load the landscape
        // background at 960x540, with a ratio of 0.5.
        RuntimeEnvironment.setQualifiers("+land");
        host.engine.onSurfaceChanged(host.engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 960, 540);
        BitmapPool pool = BitmapPool.GetInstance();
        assertFalse(pool.IsPortraitBackgroundImage);
        assertEquals(960, pool.BackgroundImage.getWidth());
        assertEquals(540, pool.BackgroundImage.getHeight());
        assertEquals(0.5f, pool.Ratio, 0.001f);
        assertEquals(960, host.scene().mScreenWidth);
    }

    @Test
    public void soundButtonTogglesAndStoresSoundAndBloodAppearsWhereTouched() throws Exception {
        prefs.edit().putBoolean("EnableSound", true).putBoolean("EnableBloodTouchEffect", true).commit();
        WallpaperHost host = start();
        // The button is 48 px wide, 20 px from the right edge and 45 px from the top.
        touch(host, 490, 60);
        // The first touch on the button turns sound off and stores that under mIsSoundOn.
        assertFalse(prefs.getBoolean("mIsSoundOn", true));

        // Waits past the button's half-second gate so it cannot interfere with the blood touch.
        WallpaperHost.idle(600);
        touch(host, 100, 300);
        WallpaperHost.idle(100);
        // The blood shows 50 scaled pixels below the touch.
        int blood = host.frame.getPixel(100, 325);
        // A strongly red pixel shows that the blood sprite was drawn.
        assertTrue(Color.red(blood) > 150 && Color.green(blood) < 30);
    }

    @Test
    public void soundButtonHonoursItsHitBoxAndHalfSecondGate() throws Exception {
        prefs.edit().putBoolean("EnableSound", true).commit();
        WallpaperHost host = start();
        // The hit box spans 472 - 15 to 520 + 15 across and 45 - 15 to 93 + 15 down.
        touch(host, 456, 60);
        touch(host, 490, 60);
        assertFalse(prefs.contains("mIsSoundOn"));

        WallpaperHost.idle(600);
        // The point (534, 107) is the box's bottom-right corner, so the touch counts: sound goes
        // off and the bubbling stops.
        touch(host, 534, 107);
        assertFalse(prefs.getBoolean("mIsSoundOn", true));
        assertFalse(sounds(host).isBubblePlaying());
        // This touch comes within half a second of the last one, so the gate blocks it and sound
        // stays off.
        touch(host, 490, 60);
        assertFalse(prefs.getBoolean("mIsSoundOn", true));

        WallpaperHost.idle(600);
        // After 600 ms the touch passes the gate again and switches sound back on, and the
        // bubbling resumes within 100 ms.
        touch(host, 490, 60);
        assertTrue(prefs.getBoolean("mIsSoundOn", false));
        WallpaperHost.idle(100);
        assertTrue(sounds(host).isBubblePlaying());
    }

    @Test
    public void preferenceChangesApplyAtOnce() throws Exception {
        prefs.edit().putBoolean("EnableSound", true).commit();
        WallpaperHost host = start();
        Scene scene = host.scene();
        BitmapPool pool = BitmapPool.GetInstance();

        // Rain levels 1 to 4 give 35, 90, 200 and 300 drops. The drop list is rebuilt on each
        // commit, with no idle in between.
        int[] drops = {35, 90, 200, 300};
        for (int level = 1; level <= 4; level++) {
            prefs.edit().putString("RainLevel", String.valueOf(level)).commit();
            RainAnimation rain = (RainAnimation) WallpaperHost.getField(scene, "mRain");
            assertEquals(drops[level - 1], rain.rainmax);
            assertEquals(drops[level - 1], rain.rainYs.size());
        }
        prefs.edit().putString("LightningLevel", "3000").commit();
        assertEquals(3000, scene.mLightningFreq);

        // Background 5 also switches the door images to set 5.
        prefs.edit().putString("BackgroundIndex", "5").commit();
        assertEquals(Color.rgb(20, 55, 30), pool.BackgroundImage.getPixel(0, 0));
        assertEquals(5, pool.CurrentDoorIndex);
        // Switching the door off drops its image from the pool.
        prefs.edit().putBoolean("EnableDoor", false).commit();
        assertNull(pool.DoorImage1);

        prefs.edit().putString("LogoIndex", "3").putString("SmokeStyle", "2").commit();
        assertEquals(3, pool.CurrentLogoIndex);
        assertEquals(2, pool.SmokeStyle);

        // Volume level 2 scales the door-close player's base 0.3 by 0.4, as in SoundEffectTest.
        prefs.edit().putString("VolumeLevel", "2").commit();
        MediaPlayer close = (MediaPlayer) WallpaperHost.getField(sounds(host), "mDoorClosePlayer");
        assertEquals(0.3f * 0.4f, shadowOf(close).getLeftVolume(), 0.001f);
    }
}
