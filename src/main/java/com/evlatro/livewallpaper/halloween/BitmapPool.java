/*
 * Holds decoded bitmaps, sprites and scene state for the whole process, reached through
 * GetInstance on a single instance created when the class loads. Fields start null or at sentinel
 * values (indices -1, SmokeStyle 999) and are filled and read elsewhere, so readers must allow for
 * unset values. The class does no locking of its own.
 */
package com.evlatro.livewallpaper.halloween;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BitmapPool {
    /**
     * Pairs a bitmap with the ratio and image id it was stored for. Before anything is stored,
     * these hold null, 1 and -1.
     */
    public class BitmapInfo {
        public Bitmap Bitmap = null;
        public float Ratio = 1;
        public int ImageId = -1;
    }

    /**
     * Created eagerly, so GetInstance never returns null.
     */
    private static BitmapPool mInstance = new BitmapPool();
    public float Ratio = 1;

    /**
     * The constructor is protected rather than private, so subclasses and same-package code can
     * still build other instances. GetInstance hands out only this one.
     */
    protected BitmapPool() {
    }

    public static BitmapPool GetInstance() {
        return mInstance;
    }

    public boolean IsPortraitBackgroundImage = true;
    public int CurrentBackgroundImageIndex = -1;
    public Bitmap BackgroundImage = null;
    public Bitmap ForegroundImage = null;
    public int SmokeStyle = 999;
    public Bitmap CloudImage = null;
    public Bitmap BuildingImage = null;
    public AnimatedSprite Ghost1 = null;
    public AnimatedSprite Ghost2 = null;
    public ArrayList<AnimatedSprite> Bats = null;
    public Bitmap BatImage = null;

    public BitmapInfo WitchImageMoving = new BitmapInfo();
    public AnimatedSprite WitchMoving = null;

    public BitmapInfo WitchImage = new BitmapInfo();
    public AnimatedSprite Witch = null;

    public Bitmap Logo = null;
    public int CurrentLogoIndex = -1;
    public Bitmap SkeletonImage = null;
    public Bitmap PumpkinOffImage = null;
    public Bitmap PumpkinOnImage = null;
    public Bitmap PotImage = null;
    public Bitmap SmokeImage = null;
    public Bitmap SoundOnImage = null;
    public Bitmap SoundOffImage = null;
    public BitmapInfo Witch2Image = new BitmapInfo();
    public AnimatedSprite Witch2 = null;
    public Bitmap SkeletonPopup = null;
    public Bitmap SkeletonPopupShadow = null;
    public Bitmap DoorImage1 = null;
    public Bitmap DoorImage2 = null;
    public int CurrentDoorIndex = -1;
    public float CurrentDoorRatio = 0;

    public BitmapInfo BloodImage = new BitmapInfo();
    public BloodTouchEffect BloodTouchEffect = null;
}
