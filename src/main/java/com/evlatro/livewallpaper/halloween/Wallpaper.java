package com.evlatro.livewallpaper.halloween;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;

public class Wallpaper extends WallpaperService {



    public static final String SHARED_PREFS_NAME = "com.evlatro.livewallpaper.halloween";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }





    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    public WindowManager getWindowManager(){
        return (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
    }

    // Scales the bitmap and recycles the original when a new one was created
    private Bitmap scaleBitmap(Bitmap orgBitmap, int width, int height){
        Bitmap bmp = Bitmap.createScaledBitmap(orgBitmap, width, height, true);
        if(bmp != orgBitmap){
            orgBitmap.recycle();
        }
        return bmp;
    }

    private BitmapPool.BitmapInfo handleLoadAndUnloadImageForAnimatedSprite(boolean isLoad, BitmapPool.BitmapInfo bitmapInfo,
                                                             int imageId, boolean reloadWhenScaleNotEqual,
                                                             boolean isScale, int frameCount, boolean isPortrait){

        if(isLoad){
            if((reloadWhenScaleNotEqual && bitmapInfo.Bitmap != null && bitmapInfo.Ratio != BitmapPool.GetInstance().Ratio) ||
                    (bitmapInfo.Bitmap != null && bitmapInfo.ImageId != imageId)){
                bitmapInfo.Bitmap.recycle();
                bitmapInfo.Bitmap = null;
            }

            if(bitmapInfo.Bitmap ==  null){
                bitmapInfo.ImageId = imageId;

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), imageId);

                int edX = 0;
                if(isPortrait){
                    // trim the remainder so the frames divide the width evenly
                    edX = (int) (bmp.getWidth()* BitmapPool.GetInstance().Ratio)  % frameCount;
                }

                int edY =0;
                if(!isPortrait){
                    // trim the remainder so the frames divide the height evenly
                    edY = (int) (bmp.getHeight()* BitmapPool.GetInstance().Ratio) % frameCount;
                }

                if(isScale){
                    bitmapInfo.Bitmap = scaleBitmap(bmp, (int) (bmp.getWidth()* BitmapPool.GetInstance().Ratio) - edX, (int) (bmp.getHeight()*BitmapPool.GetInstance().Ratio) - edY);
                    bitmapInfo.Ratio = BitmapPool.GetInstance().Ratio;
                }
                else{
                    bitmapInfo.Bitmap = bmp;
                    bitmapInfo.Ratio = 1.0f;
                }
            }
        }
        else{
            if(bitmapInfo.Bitmap != null){
                bitmapInfo.Bitmap.recycle();
                bitmapInfo.Bitmap = null;
            }
        }

        return  bitmapInfo;
    }


    private BitmapPool.BitmapInfo handleLoadAndUnloadImage(boolean isLoad, BitmapPool.BitmapInfo bitmapInfo,
                                                                     int imageId, boolean reloadWhenScaleNotEqual,
                                                                     boolean isScale){
        if(isLoad){

            if((reloadWhenScaleNotEqual && bitmapInfo.Bitmap != null && bitmapInfo.Ratio != BitmapPool.GetInstance().Ratio) ||
                    (bitmapInfo.Bitmap != null && bitmapInfo.ImageId != imageId)){
                bitmapInfo.Bitmap.recycle();
                bitmapInfo.Bitmap = null;
            }

            if(bitmapInfo.Bitmap == null){
                bitmapInfo.ImageId = imageId;

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), imageId);
                if(isScale){
                    bitmapInfo.Bitmap = scaleBitmap(bmp, (int) (bmp.getWidth()* BitmapPool.GetInstance().Ratio), (int) (bmp.getHeight()*BitmapPool.GetInstance().Ratio));
                    bitmapInfo.Ratio = BitmapPool.GetInstance().Ratio;
                }
                else{
                    bitmapInfo.Bitmap = bmp;
                    bitmapInfo.Ratio = 1.0f;
                }
            }

        }
        else{
            if(bitmapInfo.Bitmap != null){
                bitmapInfo.Bitmap.recycle();
                bitmapInfo.Bitmap = null;
            }

        }
        return bitmapInfo;
    }

    class WallpaperEngine extends WallpaperService.Engine
    implements SharedPreferences.OnSharedPreferenceChangeListener{

        private Scene scene = null;
        private SoundEffect mSoundEffect = null;
        private WallpaperSettings mWallpaperSettings = new WallpaperSettings();

        private boolean visible = true;
        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            public void run() {
                try{
                    draw();
                }
                catch(Exception exception){
                }


            }
        };

        SharedPreferences mSharedPreferences = null;

        public WallpaperEngine() {

            super();
            SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(this);
            mSharedPreferences = prefs;
            updateSettings(prefs);

            setup();

            handler.post(drawRunner);
        }

        private void draw() {
            // reload the background when the orientation no longer matches the loaded image
            if(BitmapPool.GetInstance().IsPortraitBackgroundImage != scene.mScreenHeight > scene.mScreenWidth)
                loadBackgroundBitmap();

            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;

            long preTime = SystemClock.uptimeMillis();

            try {
                canvas = holder.lockCanvas();
                if (canvas != null && scene != null) {
                    scene.draw(canvas);

                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            handler.removeCallbacks(drawRunner);
            if (visible) {
                long d = 1000/30 - Math.abs(SystemClock.uptimeMillis() - preTime);
                if (d < 0) {
                    d = 0;
                }
                handler.postDelayed(drawRunner, d);
            }

        }

        protected void updateSettings(SharedPreferences prefs){

            mWallpaperSettings.EnableSound = prefs.getBoolean("EnableSound", false);
            mWallpaperSettings.ShowSoundButton = prefs.getBoolean("ShowSoundButton", true);
            mWallpaperSettings.EnableDoor = prefs.getBoolean("EnableDoor", true);
            mWallpaperSettings.EnableRain =prefs.getBoolean("EnableRain", true);
            mWallpaperSettings.EnableCloud = prefs. getBoolean("EnableCloud", true);
            mWallpaperSettings.EnableGhost = prefs.getBoolean("EnableGhost", true);
            mWallpaperSettings.EnableWitch= prefs.getBoolean("EnableWitch", true);
            mWallpaperSettings.Enablelightning= prefs.getBoolean("Enablelightning", true);


            mWallpaperSettings.RainLevel= Integer.parseInt(prefs.getString("RainLevel", "1"));
            mWallpaperSettings.BackgroundIndex= Integer.parseInt(prefs.getString("BackgroundIndex", "1"));
            mWallpaperSettings.LightningLevel= Integer.parseInt(prefs.getString("LightningLevel", "1000"));

            mWallpaperSettings.EnableLogo= prefs.getBoolean("EnableLogo", true);
            mWallpaperSettings.EnablePumpkin = prefs.getBoolean("EnablePumpkin", true);
            mWallpaperSettings.EnablePot = prefs.getBoolean("EnablePot", true);
            mWallpaperSettings.EnableSkeleton= prefs.getBoolean("EnableSkeleton", true);
            mWallpaperSettings.EnableGhostFlashing= prefs.getBoolean("EnableGhostFlashing", true);
            mWallpaperSettings.EnableBat= prefs.getBoolean("EnableBat", true);
            mWallpaperSettings.PositionStyle= Integer.parseInt(prefs.getString("PositionStyle", "1"));
            mWallpaperSettings.LogoIndex= Integer.parseInt(prefs.getString("LogoIndex", "1"));

            mWallpaperSettings.RainBrightness= Integer.parseInt(prefs.getString("RainBrightnessLevelIndex", "1"));
            mWallpaperSettings.CloudSpeed= Integer.parseInt(prefs.getString("CloudSpeedLevel", "1"));

            mWallpaperSettings.DoorSpeed= Integer.parseInt(prefs.getString("DoorSpeedLevel", "5"));

            mWallpaperSettings.EnableSkeletonShadow = prefs.getBoolean("EnableSkeletonShadow", true);
            mWallpaperSettings.VolumeLevel= Integer.parseInt(prefs.getString("VolumeLevel", "1"));

            mWallpaperSettings.EnableWitchMovingAnimation= prefs.getBoolean("EnableWitchMovingAnimation", false);
            mWallpaperSettings.EnableWitchLaughAnimation= prefs.getBoolean("EnableWitchLaughAnimation", false);

            mWallpaperSettings.mIsSoundOn = prefs.getBoolean("mIsSoundOn", true);
            mWallpaperSettings.EnableBloodTouchEffect= prefs.getBoolean("EnableBloodTouchEffect", false);

            mWallpaperSettings.EnableWitch2= prefs.getBoolean("EnableWitch2", false);
            mWallpaperSettings.SmokeStyle= Integer.parseInt(prefs.getString("SmokeStyle", "1"));
        }

        public void setSoundOn(boolean isSoundOn){

                this.mWallpaperSettings.mIsSoundOn = isSoundOn;

            // Persist the sound state
            if(mSharedPreferences != null){
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("mIsSoundOn", this.mWallpaperSettings.mIsSoundOn);
                editor.commit();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            if(mSoundEffect == null){
                mSoundEffect = new SoundEffect(getBaseContext(),mWallpaperSettings);
            }

            if(mWallpaperSettings.EnableSound)
                mSoundEffect.init();

            scene = new Scene(mWallpaperSettings, this, mSoundEffect);

            setTouchEventsEnabled(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);

            visible = false;
            handler.removeCallbacks(drawRunner);

            if(null != mSoundEffect)
                mSoundEffect.release();

        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            this.visible = visible;

            if (visible) {
                if(null != mSoundEffect)
                    mSoundEffect.init();

                handler.post(drawRunner);
            } else {
                handler.removeCallbacks(drawRunner);

                if(null != mSoundEffect)
                    mSoundEffect.release();
            }


        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {


            super.onSurfaceChanged(holder, format, width, height);


            try {

                SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);

                prefs.registerOnSharedPreferenceChangeListener(this);
                updateSettings(prefs);

                    final BitmapPool bitmapPool = BitmapPool.GetInstance();

                    if(width> height && bitmapPool.IsPortraitBackgroundImage
                            || width< height && !bitmapPool.IsPortraitBackgroundImage)
                        loadBackgroundBitmap();

                    // bitmaps are reloaded every time in case the size changed
                    setup();

                    scene.updateSize(width, height);

            }
            catch(Exception e){
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);

            int maskedAction = event.getActionMasked();
            switch (maskedAction){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:

                    scene.handleTouch(event.getX(), event.getY());
                    break;


            }


        }

        private void joinThread(Thread thread){
            boolean isException = true;
            while(isException){
                try{
                    thread.join();
                    isException = false;
                }
                catch(InterruptedException e){

                }
            }
        }

        private void setup(){
            BitmapPool bitmapPool = BitmapPool.GetInstance();
            loadBitmap(bitmapPool);
        }

        private Bitmap scaleBitmap(Bitmap orgBitmap, int width, int height){
            Bitmap bmp = Bitmap.createScaledBitmap(orgBitmap, width, height, true);
            if(bmp != orgBitmap){
                orgBitmap.recycle();
            }
            return bmp;
        }

        public void loadBackgroundBitmap(){
            Point size = getDisplaySize();
            BitmapPool bitmapPool = BitmapPool.GetInstance();

            int screenWidth = size.x;
            int screenHeight = size.y;

            // portrait means display width < height
            Bitmap oldBitmap = bitmapPool.BackgroundImage;
            if(size.x > size.y){
                // for landscape

                // only load the picture when a portrait one (or none) is loaded or the background index changed
                if(bitmapPool.IsPortraitBackgroundImage || oldBitmap == null || bitmapPool.CurrentBackgroundImageIndex != mWallpaperSettings.BackgroundIndex){

                    bitmapPool.IsPortraitBackgroundImage = false;

                    Bitmap bgBitmap = null;
                    if(mWallpaperSettings != null){
                        switch(mWallpaperSettings.BackgroundIndex){
                            case 5:
                                bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg5_land);
                                break;

                            case 1:
                            default:
                                bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_land);
                                break;
                        }

                        bitmapPool.CurrentBackgroundImageIndex = mWallpaperSettings.BackgroundIndex;
                    }
                    else{
                        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_land);
                    }

                    bitmapPool.Ratio = (float)screenHeight / bgBitmap.getHeight();
                    bitmapPool.BackgroundImage = scaleBitmap(bgBitmap, (int) (bgBitmap.getWidth() * bitmapPool.Ratio), (int) (bgBitmap.getHeight() * bitmapPool.Ratio));

                }
            }
            else{
                // for portrait

                // only load the picture when a landscape one (or none) is loaded or the background index changed
                if(!bitmapPool.IsPortraitBackgroundImage || oldBitmap == null || bitmapPool.CurrentBackgroundImageIndex != mWallpaperSettings.BackgroundIndex) {

                    bitmapPool.IsPortraitBackgroundImage = true;

                    Bitmap bgBitmap = null;
                    if(mWallpaperSettings != null){
                        switch(mWallpaperSettings.BackgroundIndex){
                            case 5:
                                bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg5);
                                break;
                            case 1:
                            default:
                                bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
                                break;
                        }

                        bitmapPool.CurrentBackgroundImageIndex = mWallpaperSettings.BackgroundIndex;
                    }
                    else{
                        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
                    }

                    bitmapPool.Ratio = (float)screenWidth/ bgBitmap.getWidth();
                    bitmapPool.BackgroundImage = scaleBitmap(bgBitmap, (int) (bgBitmap.getWidth() * bitmapPool.Ratio), (int)( bgBitmap.getHeight() * bitmapPool.Ratio));
                }

                // the foreground is only loaded for portrait
                if(bitmapPool.ForegroundImage  == null){

                    Bitmap fgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fg);

                    bitmapPool.ForegroundImage = scaleBitmap(fgBitmap, screenWidth, (int)( fgBitmap.getHeight() * bitmapPool.Ratio));
                }

            }

            if(oldBitmap != null && oldBitmap != bitmapPool.BackgroundImage){
                oldBitmap.recycle();
            }

            if(mWallpaperSettings.EnableDoor) {

                if(bitmapPool.DoorImage1 == null || bitmapPool.DoorImage2 == null ||
                        bitmapPool.SkeletonPopup == null ||
                        bitmapPool.SkeletonPopupShadow == null ||
                        bitmapPool.CurrentDoorIndex != mWallpaperSettings.BackgroundIndex ||
                        bitmapPool.CurrentDoorRatio != bitmapPool.Ratio) {

                    bitmapPool.CurrentDoorIndex = mWallpaperSettings.BackgroundIndex;
                    bitmapPool.CurrentDoorRatio = bitmapPool.Ratio;


                    if(bitmapPool.DoorImage1 != null){
                        bitmapPool.DoorImage1.recycle();
                        bitmapPool.DoorImage1 = null;
                    }

                    if(bitmapPool.DoorImage2 != null){
                        bitmapPool.DoorImage2.recycle();
                        bitmapPool.DoorImage2 = null;
                    }

                    if(bitmapPool.SkeletonPopup != null){
                        bitmapPool.SkeletonPopup.recycle();
                        bitmapPool.SkeletonPopup = null;
                    }

                    if(bitmapPool.SkeletonPopupShadow != null){
                        bitmapPool.SkeletonPopupShadow.recycle();
                        bitmapPool.SkeletonPopupShadow = null;
                    }

                    try{
                        // load bitmap here
                        switch (mWallpaperSettings.BackgroundIndex) {

                            case 1:
                            default:

                                if (size.x > size.y) {
                                    bitmapPool.DoorImage1 = downsampleFrom(1920, 1080, 1440, 562, 145, 292, R.drawable.bg1_door1, bitmapPool.Ratio);
                                    bitmapPool.DoorImage2 = downsampleFrom(1920, 1080, 1440, 562, 145, 292, R.drawable.bg1_door2, bitmapPool.Ratio);

                                } else {

                                    bitmapPool.DoorImage1 = downsampleFrom(1080, 1920, 598, 1025, 145, 292, R.drawable.bg1_door1, bitmapPool.Ratio);
                                    bitmapPool.DoorImage2 = downsampleFrom(1080, 1920, 598, 1025, 145, 292, R.drawable.bg1_door2, bitmapPool.Ratio);

                                }

                                bitmapPool.SkeletonPopup = handleLoadAndUnloadImage(true, bitmapPool.SkeletonPopup, R.drawable.skeleton2);

                                bitmapPool.SkeletonPopupShadow = handleLoadAndUnloadImage(true, bitmapPool.SkeletonPopupShadow, R.drawable.skeleton_shadow2);
                                break;

                            case 5:

                                if(size.x > size.y){
                                    bitmapPool.DoorImage1 = downsampleFrom(1920, 1080, 1461, 537, 92, 189, R.drawable.bg2_door1, bitmapPool.Ratio);
                                    bitmapPool.DoorImage2 = downsampleFrom(1920, 1080, 1461, 537, 92, 189, R.drawable.bg2_door2, bitmapPool.Ratio);
                                }
                                else{
                                    bitmapPool.DoorImage1 = downsampleFrom(1080, 1920, 570, 1142, 92, 189, R.drawable.bg2_door1, bitmapPool.Ratio);
                                    bitmapPool.DoorImage2 = downsampleFrom(1080, 1920, 570, 1142, 92, 189, R.drawable.bg2_door2, bitmapPool.Ratio);

                                }

                                bitmapPool.SkeletonPopup = handleLoadAndUnloadImage(true, bitmapPool.SkeletonPopup, R.drawable.skeleton2);

                                bitmapPool.SkeletonPopupShadow = handleLoadAndUnloadImage(true, bitmapPool.SkeletonPopupShadow, R.drawable.skeleton_shadow2);

                                break;
                        }
                    }
                    catch(Exception exception){
                        // disable the door when its images cannot be loaded
                        mWallpaperSettings.EnableDoor = false;
                    }

                }

            }
            else {
                if(bitmapPool.DoorImage1 != null){
                    bitmapPool.DoorImage1.recycle();
                    bitmapPool.DoorImage1 = null;
                }

                if(bitmapPool.DoorImage2 != null){
                    bitmapPool.DoorImage2.recycle();
                    bitmapPool.DoorImage2 = null;
                }

                if(bitmapPool.SkeletonPopup != null){
                    bitmapPool.SkeletonPopup.recycle();
                    bitmapPool.SkeletonPopup = null;
                }

                bitmapPool.CurrentDoorIndex = -1;
            }
        }

        // Draws the source at (x, y) on a full-size canvas, scales it and crops the scaled region back out
        private Bitmap downsampleFrom(int fullWidth, int fullHeight, int x, int y, int width, int height, int srcImageId, float scale){

            Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), srcImageId);


            Bitmap.Config conf = Bitmap.Config.ARGB_8888;

            Bitmap fullSizeBitmap = Bitmap.createBitmap(fullWidth, fullHeight, conf);

            Canvas canvas = new Canvas(fullSizeBitmap);

            canvas.drawBitmap(srcBitmap, x, y, null);

            srcBitmap.recycle();


            fullSizeBitmap =scaleBitmap(fullSizeBitmap, (int)(fullWidth * BitmapPool.GetInstance().Ratio),(int)( fullHeight * BitmapPool.GetInstance().Ratio));

            Bitmap cropBmp = Bitmap.createBitmap((int) (width * scale), (int) (height * scale), conf);

            Canvas cropCanvas = new Canvas(cropBmp);

            cropCanvas.drawBitmap(fullSizeBitmap,new Rect((int)(x * scale), (int)(y * scale), (int)(x * scale) + cropBmp.getWidth(), (int)(y * scale) + cropBmp.getHeight()),
                    new Rect(0, 0, cropBmp.getWidth(), cropBmp.getHeight()), null);

            fullSizeBitmap.recycle();

            return cropBmp;
        }

        private Bitmap handleLoadAndUnloadImage(boolean isLoad, Bitmap image, int imageId){
            Bitmap bitmap = image;

            if(isLoad){
                if(bitmap == null){
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), imageId);

                    bitmap = scaleBitmap(bmp, (int) (bmp.getWidth()* BitmapPool.GetInstance().Ratio), (int) (bmp.getHeight()*BitmapPool.GetInstance().Ratio));
                }
            }
            else{
                if(bitmap != null){
                    bitmap.recycle();
                    bitmap = null;
                }
            }

            return bitmap;
        }

        private Bitmap handleLoadAndUnloadImage(boolean isLoad, Bitmap image, int imageId, int frameCount){
            Bitmap bitmap = image;

            if(isLoad){
                if(bitmap == null){
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), imageId);

                    int w = (int) (bmp.getWidth()* BitmapPool.GetInstance().Ratio);
                    w -= w % frameCount;

                    bitmap = scaleBitmap(bmp, w, (int) (bmp.getHeight()*BitmapPool.GetInstance().Ratio));
                }
            }
            else{
                if(bitmap != null){
                    bitmap.recycle();
                    bitmap = null;
                }
            }

            return bitmap;
        }

        private AnimatedSprite handleLoadAndUnloadAnimatedSprite(boolean isLoad, AnimatedSprite animatedSprite,
                                                                 int x, int y, float scale,
                                                                 int fps, int frameCount, boolean isPlayOnce, boolean isPlay,
                                                                 int imageId){
            if(isLoad){
                if(animatedSprite ==null){

                    Bitmap bitmapSprite = BitmapFactory.decodeResource(getResources(), imageId);
                    int w = (int) (bitmapSprite.getWidth() * scale);
                    w -= w % frameCount;
                    bitmapSprite = scaleBitmap(bitmapSprite, w, (int) (bitmapSprite.getHeight() * scale));
                    animatedSprite = new AnimatedSprite(bitmapSprite, x, y, 1.0f, fps, frameCount, isPlayOnce, isPlay, true, false, false);
                }
            }
            else{
                if(animatedSprite != null   ){
                    animatedSprite.mBitmapSprite.recycle();
                    animatedSprite.mBitmapSprite = null;
                    animatedSprite = null;
                }
            }
            return animatedSprite;
        }

        private Point getDisplaySize(){
            Point size = new Point();
            Display display = getWindowManager().getDefaultDisplay();

            try{
                display.getSize(size);
            }
            catch(NoSuchMethodError error){
                size.x = display.getWidth();
                size.y = display.getHeight();
            }

            return size;
        }

        private void loadBitmap(BitmapPool bitmapPool){
            getDisplaySize();

                    // Load background and foreground
                    if(bitmapPool.BackgroundImage == null)
                        loadBackgroundBitmap();

                    bitmapPool.SoundOnImage =  handleLoadAndUnloadImage(true, bitmapPool.SoundOnImage, R.drawable.sound_on);
                    bitmapPool.SoundOffImage =  handleLoadAndUnloadImage(true, bitmapPool.SoundOffImage, R.drawable.sound_off);


                    // Cloud
                    bitmapPool.CloudImage = handleLoadAndUnloadImage(mWallpaperSettings.EnableCloud, bitmapPool.CloudImage, R.drawable.cloud);

                    // Witch Image
                    bitmapPool.WitchImage = handleLoadAndUnloadImageForAnimatedSprite(mWallpaperSettings.EnableWitch, bitmapPool.WitchImage, R.drawable.witch_sprite,
                            false, true, 2, true);


                    if(mWallpaperSettings.EnableWitch){
                        bitmapPool.Witch = new AnimatedSprite(bitmapPool.WitchImage.Bitmap, 0, 0, 1.0f, 10, 2, true, false, true, false, false);
                    }


                    // Witch Image (Moving)
                    bitmapPool.WitchImageMoving = handleLoadAndUnloadImageForAnimatedSprite(mWallpaperSettings.EnableWitch & mWallpaperSettings.EnableWitchMovingAnimation, bitmapPool.WitchImageMoving, R.drawable.witch0_sprite,
                            false, true, 3, true);

                    if(mWallpaperSettings.EnableWitch & mWallpaperSettings.EnableWitchMovingAnimation){
                        // Witch Looping
                        bitmapPool.WitchMoving = new AnimatedSprite(bitmapPool.WitchImageMoving.Bitmap, 0, 0, 1.0f, 20, 3, false, true, true, false, false);
                    }

                    // Witch2
                    bitmapPool.Witch2Image = handleLoadAndUnloadImageForAnimatedSprite(mWallpaperSettings.EnableWitch2, bitmapPool.Witch2Image, R.drawable.witch_sprite2,
                            true, true, 3, true);

                    if(mWallpaperSettings.EnableWitch2){
                        // Witch Looping
                        bitmapPool.Witch2 = new AnimatedSprite(bitmapPool.Witch2Image.Bitmap, 0, 0, 1.0f, 10, 3, false, true, true, true, false);
                    }


                    // Pot
                    if(mWallpaperSettings.EnablePot){

                        if(bitmapPool.PotImage == null){
                            Bitmap bmpPot = BitmapFactory.decodeResource(getResources(), R.drawable.pot);
                            bitmapPool.PotImage = scaleBitmap(bmpPot, (int)(bmpPot.getWidth()*BitmapPool.GetInstance().Ratio), (int) (bmpPot.getHeight()*BitmapPool.GetInstance().Ratio));
                        }

                        if(bitmapPool.SmokeImage == null || bitmapPool.SmokeStyle != mWallpaperSettings.SmokeStyle){
                            if(bitmapPool.SmokeImage != null){
                                bitmapPool.SmokeImage.recycle();
                            }

                            bitmapPool.SmokeStyle = mWallpaperSettings.SmokeStyle;

                            Bitmap bmpSmoke = BitmapFactory.decodeResource(getResources(),mWallpaperSettings.SmokeStyle == 2?R.drawable.smoke2: R.drawable.smoke);
                            bitmapPool.SmokeImage = scaleBitmap(bmpSmoke, (int)(bmpSmoke.getWidth() * BitmapPool.GetInstance().Ratio), (int) (bmpSmoke.getHeight() * BitmapPool.GetInstance().Ratio));
                        }
                    }
                    else{
                        if(null != bitmapPool.PotImage){
                            bitmapPool.PotImage.recycle();
                            bitmapPool.PotImage = null;
                        }

                        if(null != bitmapPool.SmokeImage){
                            bitmapPool.SmokeImage.recycle();
                            bitmapPool.SmokeImage = null;
                        }
                    }

                    // Load ghost sprite
                    if(mWallpaperSettings.EnableGhost){
                        bitmapPool.Ghost1 = handleLoadAndUnloadAnimatedSprite(mWallpaperSettings.EnableGhost, bitmapPool.Ghost1,
                                (int) (587* bitmapPool.Ratio) , (int) (937*bitmapPool.Ratio), bitmapPool.Ratio,
                                30, 12, false, true,
                                R.drawable.ghost_sprite1);

                        bitmapPool.Ghost2 = handleLoadAndUnloadAnimatedSprite(mWallpaperSettings.EnableGhost, bitmapPool.Ghost2,
                                (int) (243* bitmapPool.Ratio) , (int) (1255*bitmapPool.Ratio), bitmapPool.Ratio,
                                30, 12, false, true,
                                R.drawable.ghost_sprite2);
                    }


                    // Bat
                    int batFrameCount = 4;
                    bitmapPool.BatImage = handleLoadAndUnloadImage(mWallpaperSettings.EnableBat, bitmapPool.BatImage,
                            R.drawable.bat_sprite, batFrameCount);

                    if(mWallpaperSettings.EnableBat){

                        if(bitmapPool.Bats == null){

                            bitmapPool.Bats = new ArrayList<AnimatedSprite>();

                            for(int i = 0; i < 5; i++){
                                AnimatedSprite bat =  new AnimatedSprite(
                                        bitmapPool.BatImage, (int) (243* bitmapPool.Ratio) , (int) (225*bitmapPool.Ratio),
                                        1.0f - i * 0.1f , 30, batFrameCount, false, true, true, false, false);
                                bat.mCurrentFrame = i % batFrameCount;

                                bitmapPool.Bats.add(bat);
                            }
                        }
                    }
                    else if(bitmapPool.Bats != null){
                        bitmapPool.Bats.clear();
                        bitmapPool.Bats = null;
                    }


                    // Logo
                    if(mWallpaperSettings.EnableLogo){

                        if(bitmapPool.Logo != null){
                            if(mWallpaperSettings.LogoIndex != BitmapPool.GetInstance().CurrentLogoIndex){
                                bitmapPool.Logo.recycle();
                                bitmapPool.Logo = null;
                            }

                        }

                        if(bitmapPool.Logo ==  null){

                            bitmapPool.CurrentLogoIndex = mWallpaperSettings.LogoIndex;

                            int imageId = R.drawable.logo;
                            switch (mWallpaperSettings.LogoIndex) {

                                case 2:
                                    imageId = R.drawable.logo2;
                                    break;
                                case 3:
                                    imageId = R.drawable.logo3;
                                    break;
                                case 4:
                                    imageId = R.drawable.logo4;
                                    break;
                                case 1:
                                default:
                                    break;
                            }
                            Bitmap bmpLogo = BitmapFactory.decodeResource(getResources(), imageId);
                            bitmapPool.Logo = scaleBitmap(bmpLogo, (int)(bmpLogo.getWidth()*BitmapPool.GetInstance().Ratio), (int) (bmpLogo.getHeight()*BitmapPool.GetInstance().Ratio));

                        }

                    }
                    else{
                        if(bitmapPool.Logo != null){
                            bitmapPool.Logo.recycle();
                            bitmapPool.Logo = null;
                        }
                    }

                    bitmapPool.SkeletonImage = handleLoadAndUnloadImage(mWallpaperSettings.EnableSkeleton, bitmapPool.SkeletonImage, R.drawable.skeleton);

                    bitmapPool.PumpkinOnImage = handleLoadAndUnloadImage(mWallpaperSettings.EnablePumpkin, bitmapPool.PumpkinOnImage, R.drawable.pumpkin_on);
                    bitmapPool.PumpkinOffImage = handleLoadAndUnloadImage(mWallpaperSettings.EnablePumpkin, bitmapPool.PumpkinOffImage, R.drawable.pumpkin_off);


                    bitmapPool.BloodImage = handleLoadAndUnloadImageForAnimatedSprite(mWallpaperSettings.EnableBloodTouchEffect, bitmapPool.BloodImage, R.drawable.blood_sprite, false, true, 5, true);
                    if(!mWallpaperSettings.EnableBloodTouchEffect)
                        bitmapPool.BloodTouchEffect = null;
                    else if(bitmapPool.BloodTouchEffect == null)
                        bitmapPool.BloodTouchEffect = new BloodTouchEffect(6, bitmapPool.BloodImage.Bitmap);
        }


        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            updateSettings(sharedPreferences);

            if(key.equals("EnableSound")){
                // nothing to reload for the sound switch
            }
            else if(key.equals("VolumeLevel")){

                if(mSoundEffect != null){

                    mSoundEffect.release();
                    mSoundEffect.init();

                }

            }
            else if(key.equals("BackgroundIndex") || key.equals("EnableDoor")){
                loadBackgroundBitmap();
            }
            else {
                loadBitmap(BitmapPool.GetInstance());
            }

            if(scene != null)
                scene.onUpdatePreferences();
        }
    }
}
