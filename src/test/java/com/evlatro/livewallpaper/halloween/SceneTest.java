/*
 * Robolectric tests that drive the wallpaper's Scene frame by frame. They check that every setting
 * change keeps frames coming, and they cover the lightning end point, ghost bobbing and flashing,
 * the door and skeleton cycle with its sounds, and the witch laugh. Most tests start the engine
 * through WallpaperHost, hide it so its own frame loop stops, and swap in a sound recorder. They
 * then call frames, which moves the main looper clock on by 33 ms and draws once per step.
 * Preferences go into the file the engine reads: a commit before startup sets the starting state,
 * and a commit afterwards changes the running scene.
 */
package com.evlatro.livewallpaper.halloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneTest {
    /**
     * The same preference file the engine reads, so values written here reach the scene.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    /**
     * The names of the sounds the scene asked for, in call order, as appended by the recorder set
     * up in startHidden.
     */
    private final List<String> played = new ArrayList<>();
    /**
     * A 1x1 target: drawing on it still moves the scene's state along, and pixels are checked only
     * on host.frame.
     */
    private final Canvas tiny = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    private WallpaperHost host;
    private Scene scene;

    /** Starts the wallpaper, then hides it so that the test draws each frame itself. */
    private void startHidden() throws Exception {
        host = new WallpaperHost(Wallpaper.class, 540, 960);
        // Lets the main looper run for 100 ms so the engine draws its first frames before it is
        // hidden.
        WallpaperHost.idle(100);
        // Once hidden, the engine posts no more frames of its own, so only frames and scene.draw
        // advance the scene here.
        host.engine.onVisibilityChanged(false);
        scene = host.scene();
        // Replaces the real player with one that records door and laugh calls. The null context is
        // never used by the three overriding methods.
        scene.mSoundEffect = new SoundEffect(null, new WallpaperSettings()) {
            @Override
            public void playOpenDoor() {
                played.add("open");
            }

            @Override
            public void playCloseDoor() {
                played.add("close");
            }

            @Override
            public void playWitchLaughing() {
                played.add("laugh");
            }
        };
    }

    /**
     * Each step moves the clock 33 ms, about 30 frames a second, before drawing, so time-based
     * animation sees real gaps between draws.
     */
    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            WallpaperHost.idle(33);
            scene.draw(tiny);
        }
    }

    /**
     * Reads a private scene field by reflection; the unboxing cast fails if the field is not a
     * Float.
     */
    private float floatField(String name) throws Exception {
        return (Float) WallpaperHost.getField(scene, name);
    }

    @Test
    public void sceneKeepsDrawingThroughEverySettingAndHidesWhatIsSwitchedOff() throws Exception {
        host = new WallpaperHost(Wallpaper.class, 540, 960);
        WallpaperHost.idle(300);
        // Counts logo-orange pixels in the column x = 10 over rows 32 to 87; more than 40 of these
        // 56 rows must match.
        int logo = 0;
        for (int y = 32; y < 88; y++) {
            logo += host.frame.getPixel(10, y) == Color.rgb(255, 140, 0) ? 1 : 0;
        }
        assertTrue(logo > 40);

        // An entry "key=value" is a preference, stored as a boolean for true or false and as a
        // string otherwise. A bare entry is a configuration qualifier. The list ends with every
        // part switched off.
        String[] changes = {"BackgroundIndex=5", "PositionStyle=2", "LogoIndex=4", "SmokeStyle=2", "RainLevel=4",
            "RainBrightnessLevelIndex=3", "CloudSpeedLevel=5", "DoorSpeedLevel=1", "LightningLevel=500",
            "EnableSound=true", "EnableWitchMovingAnimation=true", "EnableWitchLaughAnimation=true",
            "EnableWitch2=true", "EnableBloodTouchEffect=true", "EnableSkeletonShadow=false",
            "EnableGhostFlashing=false", "land", "port", "EnableDoor=false", "EnableRain=false", "EnableCloud=false",
            "EnableGhost=false", "EnableWitch=false", "Enablelightning=false", "EnableLogo=false",
            "EnablePumpkin=false", "EnablePot=false", "EnableSkeleton=false", "EnableBat=false",
            "EnableBloodTouchEffect=false", "ShowSoundButton=false"};
        for (String change : changes) {
            String[] keyValue = change.split("=");
            if (keyValue.length == 1) {
                // The leading "+" adds the qualifier to the current configuration. The surface
                // then changes to the swapped size, as the system does on rotation.
                RuntimeEnvironment.setQualifiers("+" + change);
                boolean land = change.equals("land");
                host.engine.onSurfaceChanged(host.engine.getSurfaceHolder(), PixelFormat.RGBA_8888,
                        land ? 960 : 540, land ? 540 : 960);
            } else if (keyValue[1].matches("true|false")) {
                prefs.edit().putBoolean(keyValue[0], Boolean.parseBoolean(keyValue[1])).commit();
            } else {
                prefs.edit().putString(keyValue[0], keyValue[1]).commit();
            }
            // host.frames counts posted canvases. Each change must yield at least one new frame
            // within 300 ms, and the change text names the failing step.
            int frames = host.frames;
            WallpaperHost.idle(300);
            assertTrue(change, host.frames > frames);
        }

        // All parts off: only background 5 and the foreground's ground band are left.
        for (int y = 0; y < 960; y += 8) {
            // Samples every 8th pixel on both axes, 68 by 120 points, and each one must be one of
            // the two remaining colours.
            for (int x = 0; x < 540; x += 8) {
                int pixel = host.frame.getPixel(x, y);
                assertTrue(x + "," + y, pixel == Color.rgb(20, 55, 30) || pixel == Color.rgb(10, 10, 10));
            }
        }
    }

    @Test
    public void lightningBoltEndsAtItsOwnEndPoint() throws Exception {
        // Rain is off so that no drops cover the bolt's end point.
        prefs.edit().putBoolean("EnableRain", false).commit();
        startHidden();
        // Sets the bolt directly instead of waiting for a random strike. The 10 s duration keeps
        // it live for the single draw below.
        scene.mIsLightning = true;
        scene.mLightningStartTime = SystemClock.uptimeMillis();
        scene.mLightningDuration = 10000;
        scene.mLightningX1 = 400;
        scene.mLightningY1 = 10;
        scene.mLightningX2 = 100;
        scene.mLightningY2 = 800;
        scene.draw(new Canvas(host.frame));

        boolean white = false;
        // Looks for any bright pixel, with red and green both above 120, in the 13x13 box centred
        // on the end point (100, 800).
        for (int y = 794; y <= 806; y++) {
            for (int x = 94; x <= 106; x++) {
                int pixel = host.frame.getPixel(x, y);
                white |= Color.red(pixel) > 120 && Color.green(pixel) > 120;
            }
        }
        assertTrue(white);
    }

    @Test
    public void ghostKeepsBobbingAfterAPause() throws Exception {
        startHidden();
        frames(5);
        // Two seconds pass with no drawing, and the draw after them takes the whole gap as one
        // step.
        WallpaperHost.idle(2000);
        scene.draw(tiny);
        Set<Integer> heights = new HashSet<>();
        // Over the next 20 frames Ghost2 must take more than 5 distinct heights, so it did not
        // freeze after the gap.
        for (int i = 0; i < 20; i++) {
            frames(1);
            heights.add(BitmapPool.GetInstance().Ghost2.mPosY);
        }
        assertTrue(heights.size() > 5);
    }

    @Test
    public void doorOpensHoldsForTheSkeletonClosesAndRepeatsWithItsSounds() throws Exception {
        // Door speed level 1 is written before startup so the engine starts with it.
        prefs.edit().putString("DoorSpeedLevel", "1").commit();
        startHidden();
        frames(10);
        float held = scene.mDoorDt;
        // After 10 frames the door has moved, with mDoorDt above 1.
        assertTrue(held > 1);
        frames(60);
        assertTrue(scene.mIsDoorSkeletonPopupState >= 7);
        // Sixty frames later the skeleton state has reached at least 7, and mDoorDt is exactly the
        // same: the door holds open while the skeleton shows, and no sound has played yet.
        assertEquals(held, scene.mDoorDt, 0f);
        assertTrue(played.isEmpty());

        // Waits up to 100 frames for the first sound, which comes with state 9; the second sound
        // follows within another 100 frames.
        for (int i = 0; i < 100 && played.isEmpty(); i++) {
            frames(1);
        }
        assertEquals(9, scene.mIsDoorSkeletonPopupState);
        for (int i = 0; i < 100 && played.size() < 2; i++) {
            frames(1);
        }
        // The close sound comes before the open sound, and the cycle then returns to state 0.
        assertEquals(Arrays.asList("close", "open"), played);
        assertEquals(0, scene.mIsDoorSkeletonPopupState);

        // With the sound button shown and sound switched off, a whole cycle stays silent.
        prefs.edit().putBoolean("mIsSoundOn", false).commit();
        // The recorder replaces the play methods, so the count staying at 2 over 300 frames, about
        // 10 s, shows the scene itself stops calling them.
        frames(300);
        assertEquals(2, played.size());
    }

    @Test
    public void witchLaughsAtTheMiddleAndAtTheLeftEdge() throws Exception {
        // The door is off so that only the witch's laugh is recorded.
        prefs.edit().putBoolean("EnableWitchLaughAnimation", true).putBoolean("EnableDoor", false).commit();
        startHidden();
        // Allows up to 1500 frames, about 50 s, for two laughs; the witch state is then 3.
        for (int i = 0; i < 1500 && played.size() < 2; i++) {
            frames(1);
        }
        assertEquals(Arrays.asList("laugh", "laugh"), played);
        assertEquals(3, WallpaperHost.getField(scene, "mWitchState"));
    }

    @Test
    public void ghostsFlashBetweenTheirBoundsOrHoldWhenFlashingIsOff() throws Exception {
        startHidden();
        float min1 = 255, max1 = 0, min2 = 255, max2 = 0;
        // Ninety frames, about 3 s, track each ghost's lowest and highest transparency.
        for (int i = 0; i < 90; i++) {
            frames(1);
            min1 = Math.min(min1, floatField("mGhostTransparent1"));
            max1 = Math.max(max1, floatField("mGhostTransparent1"));
            min2 = Math.min(min2, floatField("mGhostTransparent2"));
            max2 = Math.max(max2, floatField("mGhostTransparent2"));
        }
        // Ghost 1 dips to between 70 and 80 and reaches full 255. Ghost 2 dips to the same band
        // but peaks between 200 and 210.
        assertTrue(min1 < 80 && min1 > 70 && max1 == 255);
        assertTrue(min2 < 80 && min2 > 70 && max2 > 200 && max2 < 210);

        // With flashing off, a single frame is enough to fix both ghosts at 150.
        prefs.edit().putBoolean("EnableGhostFlashing", false).commit();
        frames(1);
        assertEquals(150, floatField("mGhostTransparent1"), 0f);
        assertEquals(150, floatField("mGhostTransparent2"), 0f);
    }
}
