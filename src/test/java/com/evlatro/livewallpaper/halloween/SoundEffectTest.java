/*
 * Checks SoundEffect outside any wallpaper: play calls do nothing before init or after release,
 * and the player volumes follow VolumeLevel. A sound that is switched off starts nothing.
 */
package com.evlatro.livewallpaper.halloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectTest {
    @Test
    public void playersFollowTheVolumeLevelAndStaySilentOutsideInitAndRelease() throws Exception {
        // Every media source reports a 100 s length so that started players stay in the playing
        // state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        WallpaperSettings settings = new WallpaperSettings();
        settings.EnableSound = true;
        settings.VolumeLevel = 2;
        SoundEffect sounds = new SoundEffect(RuntimeEnvironment.getApplication(), settings);
        // Before init no player exists, so playBubble has no effect.
        sounds.playBubble();
        assertFalse(sounds.isBubblePlaying());

        sounds.init();
        // At level 2 each player gets its base volume times 0.4: 0.3 for the door-close sound and
        // 0.8 for the laugh.
        assertEquals(0.3f * 0.4f, volume(sounds, "mDoorClosePlayer"), 0.001f);
        assertEquals(0.8f * 0.4f, volume(sounds, "mWitchLaughingPlayer"), 0.001f);
        sounds.playBubble();
        assertTrue(sounds.isBubblePlaying());
        // With EnableSound false the door player is not started.
        settings.EnableSound = false;
        sounds.playOpenDoor();
        assertFalse(player(sounds, "mDoorOpenPlayer").isPlaying());

        settings.EnableSound = true;
        settings.VolumeLevel = 5;
        // A released player asserts if it is started again.
        shadowOf(player(sounds, "mDoorOpenPlayer")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // After release, playOpenDoor must not start the released player; if it does, the ASSERT
        // behaviour set above fails the test.
        sounds.release();
        sounds.playOpenDoor();
        // Init builds the players again with the new level, and level 5 leaves the base 0.3
        // unscaled.
        sounds.init();
        assertEquals(0.3f, volume(sounds, "mDoorClosePlayer"), 0.001f);
        sounds.playOpenDoor();
        assertTrue(player(sounds, "mDoorOpenPlayer").isPlaying());
    }

    private static MediaPlayer player(SoundEffect sounds, String name) throws Exception {
        return (MediaPlayer) WallpaperHost.getField(sounds, name);
    }

    private static float volume(SoundEffect sounds, String name) throws Exception {
        return shadowOf(player(sounds, name)).getLeftVolume();
    }
}
