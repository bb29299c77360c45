/*
 * Unit tests for AnimatedSprite frame stepping and for BloodTouchEffect's pool of blood sprites.
 * The steps helper records the current frame after each pair of 2 ms draws, so the lists show
 * whether a sprite plays once, loops, rewinds or holds when paused. The blood test fills the pool,
 * lets every sprite finish, and checks that a new touch reuses a slot.
 */
package com.evlatro.livewallpaper.halloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpriteEffectsTest {
    /**
     * A blank 30x10 image used as the sprite sheet; its pixels are never checked.
     */
    private final Bitmap strip = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

    /** Frames after each step; at 1000 fps and 2 ms a call, every second call advances a frame. */
    private List<Integer> steps(AnimatedSprite sprite, int count) {
        List<Integer> frames = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            sprite.draw(canvas, 2, null);
            sprite.draw(canvas, 2, null);
            frames.add(sprite.mCurrentFrame);
        }
        return frames;
    }

    @Test
    public void spritesPlayOnceLoopOrRewindAndHoldWhenPaused() {
        // The settings differ only in the first flag, which gives play-once against loop, and the
        // fourth, which gives rewind. The play-once sprite holds its last frame, 2, and reports
        // its end.
        AnimatedSprite once = new AnimatedSprite(strip, 0, 0, 1f, 1000, 3, true, true, true, false, false);
        assertEquals(Arrays.asList(1, 2, 2, 2), steps(once, 4));
        assertTrue(once.isEndOfFrame());

        AnimatedSprite loop = new AnimatedSprite(strip, 0, 0, 1f, 1000, 3, false, true, true, false, false);
        // The looping sprite wraps from frame 2 back to 0.
        assertEquals(Arrays.asList(1, 2, 0, 1), steps(loop, 4));

        AnimatedSprite rewind = new AnimatedSprite(strip, 0, 0, 1f, 1000, 3, false, true, true, true, false);
        // Rewind runs forward to 2, holds one step, runs back to 0, holds one step, and starts
        // forward again: 1, 2, 2, 1, 0, 0, 1.
        assertEquals(Arrays.asList(1, 2, 2, 1, 0, 0, 1), steps(rewind, 7));

        // The sprite was on frame 1 when paused, and it stays there for the following steps.
        rewind.pause();
        assertEquals(Arrays.asList(1, 1), steps(rewind, 2));
    }

    @Test
    public void bloodReusesFinishedSlotsAndStopsAtItsCap() throws Exception {
        // The pool holds at most 2 sprites, so the third Generate adds nothing.
        BloodTouchEffect blood = new BloodTouchEffect(2, strip);
        for (int i = 0; i < 3; i++) {
            blood.Generate(10, 10, 1f);
        }
        List<?> bloods = (List<?>) WallpaperHost.getField(blood, "mBloods");
        assertEquals(2, bloods.size());
        BloodTouchEffect.BloodInfo first = (BloodTouchEffect.BloodInfo) bloods.get(0);
        // A touch at y = 10 with ratio 1 puts the sprite at y = 60, 50 pixels below the touch.
        assertEquals(60, first.AnimatedSprite.mPosY);

        // One hundred renders of 100 ms each let both sprites finish and go dead.
        for (int i = 0; i < 100; i++) {
            blood.Render(canvas, 100);
        }
        assertFalse(first.IsLive);
        // The finished first slot is reused and moved to the new touch instead of the list
        // growing.
        blood.Generate(20, 20, 1f);
        assertEquals(2, bloods.size());
        assertTrue(first.IsLive);
        assertEquals(20, first.AnimatedSprite.mPosX);

        // With no image, Generate creates no sprite at all.
        BloodTouchEffect noImage = new BloodTouchEffect(2, null);
        noImage.Generate(10, 10, 1f);
        assertEquals(0, ((List<?>) WallpaperHost.getField(noImage, "mBloods")).size());
    }
}
