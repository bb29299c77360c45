/*
 * Draws one frame of an animated night scene onto a canvas for each draw call. Each element moves
 * by the milliseconds elapsed since the previous frame. The settings object chooses which layers
 * appear and which coordinate set they use, and the shared bitmap pool supplies the images plus a
 * ratio that scales every fixed coordinate. updateSize must run before draw renders anything,
 * because draw returns early while either size is -1 and the rain object is created there.
 * handleTouch toggles sound through the engine and spawns touch effects, and onUpdatePreferences
 * pushes the lightning and rain levels into their consumers.
 */
package com.evlatro.livewallpaper.halloween;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;

import java.util.Random;

public class Scene {
	/**
	 * Read on every frame for toggles, positions and speeds; getNoOfRainElement is the only method
	 * here that checks it for null.
	 */
	private WallpaperSettings mWallpaperSettings = null;

	// Cloud
	private float mCloudX = 0;
	/**
	 * Top-left of the cloud in pixels. draw moves X rightward, and once X passes the screen width
	 * it restarts X left of the screen with a new random Y.
	 */
	private float mCloudY = 0;

	// witch
	private float mWitchDt = 0;
	/**
	 * Horizontal witch position, which only ever decreases. Once it drops below -airWidth, draw
	 * respawns the witch right of the screen. updateSize sets it to -99999 so the witch respawns
	 * after every size change.
	 */
	private float mWitchX = -2000;
	private float mWitchY = -1;
	/**
	 * Re-picked as nextInt(7) + 3, which gives 3 to 9, each time the floating phase completes a
	 * full cycle.
	 */
	private float mWitchFloatingAmplitude = 7; // range: 3-9
	private float mWitchFloatingTheta = 0;
	/**
	 * Laugh sequence state 0 to 4: fly, laugh, fly, laugh, fly off. It returns to 0 on respawn.
	 */
	private int mWitchState = 0;
	/**
	 * Number of completed laugh animation loops in the current laughing state; more than 10 ends
	 * the state.
	 */
	private int mWitchCount = 0;

	/**
	 * Both sizes stay -1 until updateSize runs, and draw skips every frame while either is -1.
	 */
	public int mScreenWidth = -1;
	public int mScreenHeight = -1;
	
	public boolean mIsLightning = false;
	/**
	 * Length in ms of the current flash, or of the dark gap that follows it, measured from
	 * mLightningStartTime.
	 */
	public long mLightningDuration = 1;
	/**
	 * Exclusive bound of the random extra dark time after a flash. For example, 200 gives gaps of
	 * 100 to 299 ms. It must stay positive for Random.nextInt.
	 */
	public int mLightningFreq = 200;
	/**
	 * Bolt endpoints in screen pixels; they are chosen when a flash starts and kept until the next
	 * one.
	 */
	public int mLightningX1;
	public int mLightningY1;
	public int mLightningX2;
	public int mLightningY2;
	/**
	 * Time of the previous draw, from which each frame's dt in ms is derived.
	 */
	private long preTime = SystemClock.uptimeMillis();
	private Random rand = new Random();
	/**
	 * Created by the first updateSize; draw uses it without a null check when rain is enabled.
	 */
	private RainAnimation mRain = null;
	private LightningGenerator mLightningGenerator = null;
	
	// flying ghost.
	private final float mFloatingAmplitude = 20.2f; // move no. of pixel
	/**
	 * Phase of ghost 2's vertical bob, kept in 0 to 2π.
	 */
	private float mFloatingTheta = 0;
	/**
	 * Ghost alphas and their ramp directions. They ping-pong while flashing is on and are fixed at
	 * 150 when it is off.
	 */
	private float mGhostTransparent1 = 200;
	private int mGhostTransparentDirection1 = -1;

	private float mGhostTransparent2 = 100;
	private int mGhostTransparentDirection2 = -1;

	// Pot
	protected final int mSmokeFlagOutStartAlpha = 200;
	/**
	 * Shared growth phase of the three smoke puffs; it runs from 0.01 to 2 and then wraps.
	 */
	protected float mSmokeScale = 0.01f;
	protected BubbleEffect mBubbleEffect;

	/**
	 * One paint reused for ghosts, smoke and pumpkin. Each user sets the alpha right before
	 * drawing, so no alpha carries between layers.
	 */
	private Paint mTransparentPaint = null;

	/**
	 * Recomputed at the start of every draw from the current width and height.
	 */
	private boolean mIsPortrait = true;
	
	/**
	 * Recycled and cleared by updateSize.
	 */
	private Bitmap mRenderedBitmap = null;
	
	/**
	 * Ms since the last touch accepted by handleTouch. Growth stops near 10000 so the value stays
	 * small, and touches need more than 500.
	 */
	private float mSoundButtonDt = 0;
	
	//// Skeleton
	// Masse des Balls (kg)
	float mPendulumMass = 100;
	// Pendullänge (m)
	float mPendulumLength = 500;
	// Winkelkoordinate (rad) im Bogenmaß
	float mPendulumTheta = 1.7979956f;
	// Winkelgeschwindigkeit omega (1/s)
	float mPendulumOmega = 0;
	// Winkelbeschleunigung alpha (1/s2)
	float mPendulumAlpha = 0;

	// Trägheitsmoment [J = mass*length*length/500]
	float mPendulumJ = mPendulumMass * mPendulumLength * mPendulumLength / 500.0f;

	// Pumpkin
	boolean mPumpkinIsLighting = true;
	/**
	 * Pumpkin crossfade value. It deliberately runs past 0 to 255, down to -200 or up to 305, so
	 * each extreme is held fully on or fully off for a while.
	 */
	float mPumpkinAlphaValue = 255;

	// Door
	float mDoorDt = 0;
	
	// Door Skeleton Popup
	float mDoorSkeletonPopup = 0;
	/**
	 * Step of the skeleton popup animation in doorSkeletonPopupHandle; 9 means finished until the
	 * door cycle resets it to 0.
	 */
	int mIsDoorSkeletonPopupState = 0; // 0-8, 9 = finish.


	// Für verschiedene Sachen, wie Sounds
	Wallpaper.WallpaperEngine mWallpaperEngine = null;
	/**
	 * May be null; every sound call below checks for that first.
	 */
	SoundEffect mSoundEffect = null;
	/**
	 * Start of the current flash or dark gap, in uptime ms.
	 */
	public long mLightningStartTime;

	/**
	 * 
	 * Constructor
	 * 
	 */
	public Scene(WallpaperSettings wallpaperSettings, Wallpaper.WallpaperEngine wallpaperEngine, SoundEffect soundEffect) {
		// The constructor only stores references and builds helpers; screen size is unknown until
		// updateSize.
		mWallpaperSettings = wallpaperSettings;
		mWallpaperEngine = wallpaperEngine;
		mSoundEffect = soundEffect;
		
		mLightningGenerator = new LightningGenerator();
		mLightningStartTime = SystemClock.uptimeMillis();
		// Taken once here and refreshed by onUpdatePreferences.
		mLightningFreq = wallpaperSettings.LightningLevel;

		mTransparentPaint = new Paint();
		mTransparentPaint.setColor(Color.WHITE);

		float r = BitmapPool.GetInstance().Ratio;
		float wx = 98 * r;
		float wy = 16 * r;
		// Bubble region is placed with ratio-scaled offsets; updateSize later replaces the third
		// value with 15 * r and resets the effect.
		mBubbleEffect = new BubbleEffect(wx, wy, 11 * r, 15, 0xffbed82d, 155);
	}

	/**
	 * Called with a new surface size. It rescales the bubbles, drops the cached bitmap, forces a
	 * witch respawn and creates or resizes the rain. Storing the size last ends draw's early
	 * return.
	 */
	synchronized public void updateSize(int w, int h) {

		float r = BitmapPool.GetInstance().Ratio;
		float wx = 98 * r;
		float wy = 16 * r;
		mBubbleEffect.updateInfo(wx, wy, 15 * r);
		mBubbleEffect.reset();

		if(mRenderedBitmap != null) {
			mRenderedBitmap.recycle();
			mRenderedBitmap = null;
		}
		// Far below -airWidth, so the next witch frame respawns her at the new width.
		mWitchX = -99999;			
		
			// recreate rain
			if(mRain == null)
				mRain = new RainAnimation(w, h, getNoOfRainElement());
			else
				mRain.updateScreenSize(w, h);
		// Assigning both sizes lets draw start rendering; before this draw returns immediately.
		mScreenWidth = w;
		mScreenHeight = h;
	}

	
	/**
	 * Advances the popup scale by dt and draws the skeleton and optional shadow at (mx, my). It
	 * returns false while animating and true, without drawing, once state 9 is reached. The caller
	 * freezes the door timer on false, so the door stays open until the popup finishes. Scale goes
	 * 0 to 1 in 300 ms, bounces through 0.7, 1, 0.8, 1 and 0.9 at 0.02 per ms, then rises slowly
	 * to 1 and shrinks to 0.
	 */
	private boolean doorSkeletonPopupHandle(Canvas canvas, BitmapPool bitmapPool, long dt, float r, float mx, float my) {
		
		switch(mIsDoorSkeletonPopupState) {
			case 0:
				// Grows 1/300 per ms, so reaching 1.0 takes 300 ms. For example, dt 33 adds about
				// 0.11.
				mDoorSkeletonPopup += (1 / 300.0f) * dt;
				if(mDoorSkeletonPopup > 1.0f) {
					mDoorSkeletonPopup = 1.0f;
					++mIsDoorSkeletonPopupState;
				}
				break;
			
			case 1:
				// Bounce steps move 0.02 per ms. From 1.0 to 0.7 takes about 15 ms, so at normal
				// frame rates each bounce lasts one or two frames.
				mDoorSkeletonPopup -= 0.02f * dt;
				if(mDoorSkeletonPopup < 0.7) {
					mDoorSkeletonPopup = 0.7f;
					++mIsDoorSkeletonPopupState;
				}
				break;
				
			case 2:
				mDoorSkeletonPopup += 0.02f * dt;
				if(mDoorSkeletonPopup > 1) {
					mDoorSkeletonPopup = 1;
					++mIsDoorSkeletonPopupState;
				}
				break;

			case 3:
				mDoorSkeletonPopup -= 0.02f * dt;
				if(mDoorSkeletonPopup < 0.8) {
					mDoorSkeletonPopup = 0.8f;
					++mIsDoorSkeletonPopupState;
				}
				break;

			case 4:
				mDoorSkeletonPopup += 0.02f * dt;
				if(mDoorSkeletonPopup > 1.0f) {
					mDoorSkeletonPopup = 1.0f;
					++mIsDoorSkeletonPopupState;
				}
				break;
	
			case 5:
				mDoorSkeletonPopup -= 0.02f * dt;
				if(mDoorSkeletonPopup < 0.9) {
					mDoorSkeletonPopup = 0.9f;
					++mIsDoorSkeletonPopupState;
				}
				break;

			case 6:
				mDoorSkeletonPopup += 0.02f * dt;
				// Scale is already 0.9 from the previous clamp, so any positive dt passes this
				// step on the next frame.
				if(mDoorSkeletonPopup > 0.9f) {
					mDoorSkeletonPopup = 0.9f;
					++mIsDoorSkeletonPopupState;
				}
				break;

			case 7:
				// Rises 0.0001 per ms, so going from 0.9 to 1.0 takes about 1000 ms.
				mDoorSkeletonPopup += 0.0001f * dt;
				
				if(mDoorSkeletonPopup > 1.0f) {
					mDoorSkeletonPopup = 1.0f;
					++mIsDoorSkeletonPopupState;
				}
				break;

			case 8: // shrink skeleton when door is about to close
				// Shrinks 0.0005 per ms, so going from 1.0 to 0 takes about 2000 ms. The close
				// sound plays once, on the frame the state moves to 9.
				mDoorSkeletonPopup -= 0.0005f * dt;
				if(mDoorSkeletonPopup < 0.0f) {
					mDoorSkeletonPopup = 0.0f;
					++mIsDoorSkeletonPopupState;
				
					if(mSoundEffect != null && (mWallpaperSettings.mIsSoundOn || mWallpaperSettings.ShowSoundButton == false)) {
						mSoundEffect.playCloseDoor();
					}
				}
				break;
				
			default:
				// Finished: nothing is drawn and true lets the caller advance the door timer
				// again.
				return true;
		}

		// Drawn before the skeleton so it sits behind it. It is 0.3 larger and offset further
		// right and up as the scale grows.
		if(mWallpaperSettings.EnableSkeletonShadow) {
			Matrix shadowMatrix = new Matrix();
			shadowMatrix.postTranslate(-bitmapPool.SkeletonPopup.getWidth() / 2, -bitmapPool.SkeletonPopup.getHeight() / 2);
			shadowMatrix.postRotate(0);
			shadowMatrix.postScale(mDoorSkeletonPopup + 0.3f, mDoorSkeletonPopup + 0.3f);
			shadowMatrix.postTranslate( bitmapPool.SkeletonPopupShadow.getWidth() / 2 + mx + mDoorSkeletonPopup * 55 * r, bitmapPool.SkeletonPopupShadow.getWidth() / 2 + my - mDoorSkeletonPopup * 60 * r);
			canvas.drawBitmap(bitmapPool.SkeletonPopupShadow, shadowMatrix, null);
		}
		// Translate to the bitmap centre, scale about that centre, then move to the target, so the
		// popup grows from its middle.
		Matrix matrix = new Matrix();
		matrix.postTranslate(-bitmapPool.SkeletonPopup.getWidth() / 2, -bitmapPool.SkeletonPopup.getHeight() / 2);
		matrix.postRotate(0);
		matrix.postScale(mDoorSkeletonPopup, mDoorSkeletonPopup);
		matrix.postTranslate( bitmapPool.SkeletonPopup.getWidth() / 2 + mx, bitmapPool.SkeletonPopup.getWidth() / 2 + my);
		canvas.drawBitmap(bitmapPool.SkeletonPopup, matrix, null);

		return false;
	}
	
	/**
	 * draw event
	 */
	synchronized public void draw(Canvas canvas) {
		// Orientation is recomputed every frame from the current size.
		mIsPortrait = mScreenHeight > mScreenWidth;
		
		// Also reached before the first updateSize, so rain and sizes are never used uninitialised
		// below.
		if(mScreenWidth == -1 || mScreenHeight == -1)
			return;

		long currTime = SystemClock.uptimeMillis();
		// Abs keeps dt non-negative even if the timestamps compare oddly.
		long dt = Math.abs(preTime - currTime);
		preTime = currTime;

		// A gap over a second, such as after the wallpaper was hidden, counts as 0 so animations
		// resume without jumping.
		if(dt > 1000)
			dt = 0;
		
		final BitmapPool bitmapPool = BitmapPool.GetInstance();
		
		canvas.translate(0.0f, 0.0f);
		// Nothing is drawn outside the background image's area.
		canvas.clipRect(0, 0, bitmapPool.BackgroundImage.getWidth(), bitmapPool.BackgroundImage.getHeight());

		float r = bitmapPool.Ratio;
		// Ratio-scaled bounds of the sky region, used for lightning endpoints and witch respawn.
		// At r = 1 they are 621 by 1153.
		int airHeight  = (int) (621.0f * r);
		int airWidth  = (int) (1153.0f * r);

		// Background goes first; every later draw layers on top in code order.
		canvas.drawBitmap(bitmapPool.BackgroundImage, 0, 0, null);

		
		/* draw door.
		 * bitmapPool.DoorImage1 = closing door
		 * bitmapPool.DoorImage2 = open door
		 */
		boolean doorDtDelta = true;
		// mDoorDt grows dt/100 per frame, one unit per 100 ms. Up to 1 the door is closed, up to
		// 10 open with the popup, up to 11 closed, then it waits until (DoorSpeed + 1) * 10 before
		// restarting. For example, DoorSpeed 2 waits until 30 units, about 3 s plus popup time.
		if(mWallpaperSettings.EnableDoor && bitmapPool.DoorImage1 != null && bitmapPool.DoorImage2 != null) {
			if(mIsPortrait) {
				
				// Background 5 uses its own door and popup coordinates; all other backgrounds
				// share one set.
				switch(mWallpaperSettings.BackgroundIndex) {
					
					case 5:
						if( mDoorDt <= 1 ) {
							canvas.drawBitmap(bitmapPool.DoorImage1, (int)(570 * r), (int)(1142 * r),  null);

						} else if( mDoorDt <= 10 ) {
							canvas.drawBitmap(bitmapPool.DoorImage2, (int)(570 * r), (int)(1142 * r),  null);

							// A false result freezes mDoorDt just above 1 until the popup
							// completes, then the door stays open about 900 ms more.
							doorDtDelta = doorSkeletonPopupHandle(canvas, bitmapPool, dt, r, 487 * r, 1058 * r);
							
						} else if( mDoorDt <= 11 ) {
							canvas.drawBitmap(bitmapPool.DoorImage1, (int)(570 * r), (int)(1142 * r), null);

						} else {
							// The empty branch keeps the door closed until the wait runs out.
							if( mDoorDt <= (mWallpaperSettings.DoorSpeed + 1) * 10 ) {
								
							} else {
								// Restarting at 0 and resetting the popup state replays the whole
								// open sequence, with the open sound at its start.
								mDoorDt = 0;
								
								// reset popup state
								mIsDoorSkeletonPopupState = 0;
								
								if(mSoundEffect != null && (mWallpaperSettings.mIsSoundOn || mWallpaperSettings.ShowSoundButton == false)) {
									mSoundEffect.playOpenDoor();
								}
							}
						}
						break;
					
					default:
						if(mDoorDt <= 1) {
							canvas.drawBitmap(bitmapPool.DoorImage1, (int)(598 * r), (int)(1025 * r), null);

						} else if(mDoorDt <= 10) {
							canvas.drawBitmap(bitmapPool.DoorImage2, (int)(598 * r), (int)(1025 * r), null);
							
							doorDtDelta = doorSkeletonPopupHandle(canvas, bitmapPool, dt, r, 542 * r, 994 * r);
							
						} else if(mDoorDt <= 11) {
							canvas.drawBitmap(bitmapPool.DoorImage1, (int)(598 * r), (int)(1025 * r), null);
							
						} else {
							if(mDoorDt <= (mWallpaperSettings.DoorSpeed + 1) * 10) {
								
							} else {
								mDoorDt = 0;
								
								// reset popup state
								mIsDoorSkeletonPopupState = 0;
								
								if(mSoundEffect != null && (mWallpaperSettings.mIsSoundOn || mWallpaperSettings.ShowSoundButton == false)) {
									mSoundEffect.playOpenDoor();
								}
							}
						}
						break;
				}
			} else {
				switch(mWallpaperSettings.BackgroundIndex) {
					case 5:
						if( mDoorDt <= 1 ) {
							canvas.drawBitmap(bitmapPool.DoorImage1, (int)(1461 * r), (int)(537 * r),  null);
						} else if( mDoorDt <= 10 ) {
							canvas.drawBitmap(bitmapPool.DoorImage2, (int)(1461 * r), (int)(537 * r), null);

							doorDtDelta = doorSkeletonPopupHandle(canvas, bitmapPool, dt, r, 1373 * r, 428 * r);
							
						} else if( mDoorDt <= 11 ) {
							canvas.drawBitmap(bitmapPool.DoorImage1, (int)(1461 * r), (int)(537 * r), null);

						} else {
							if( mDoorDt <= (mWallpaperSettings.DoorSpeed + 1) * 10 ) {
								
							} else {
								mDoorDt = 0;
								
								// reset popup state
								mIsDoorSkeletonPopupState = 0;
								
								if(mSoundEffect != null && (mWallpaperSettings.mIsSoundOn || mWallpaperSettings.ShowSoundButton == false)) {
									mSoundEffect.playOpenDoor();
								}
							}
						}
						break;
					
					default:
						if(mDoorDt <= 1) {
							canvas.drawBitmap(bitmapPool.DoorImage1, (int)(1440 * r), (int)(562 * r), null);

						} else if(mDoorDt <= 10) {
							canvas.drawBitmap(bitmapPool.DoorImage2, (int)(1440 * r), (int)(562 * r), null);

							doorDtDelta = doorSkeletonPopupHandle(canvas, bitmapPool, dt, r, 1385 * r, 527 * r);
							
						} else if(mDoorDt <= 11) {
							canvas.drawBitmap(bitmapPool.DoorImage1, (int)(1440 * r), (int)(562 * r), null);
							
						} else {
							if(mDoorDt <= (mWallpaperSettings.DoorSpeed + 1) * 10) {
								
							} else {
								mDoorDt = 0;
								
								// reset popup state
								mIsDoorSkeletonPopupState = 0;
								
								if(mSoundEffect != null && (mWallpaperSettings.mIsSoundOn || mWallpaperSettings.ShowSoundButton == false)) {
									mSoundEffect.playOpenDoor();
								}
							}
						}
						
						break;
				}
			}
			
			// Also true when the door feature shows the closed phases, so only an active popup
			// stops the timer.
			if(doorDtDelta) {
				mDoorDt += dt / 100f;
			}
		}

		// Draw ghost
		if(mWallpaperSettings.EnableGhost && bitmapPool.Ghost1 != null && bitmapPool.Ghost2 != null) {
			if(mIsPortrait) {
				// Style 2 moves ghost 2 and uses its own set of coordinates; any other style uses
				// the default set.
				switch(mWallpaperSettings.PositionStyle) {
					case 2:
						switch(mWallpaperSettings.BackgroundIndex) {
							case 5:
								// Portrait. Ghost 1
								bitmapPool.Ghost1.mPosX = (int)(637 * r);
								bitmapPool.Ghost1.mPosY = (int)(687 * r);
								
								// Portrait. Ghost 2
								bitmapPool.Ghost2.mPosX = (int)(186 * r);
								bitmapPool.Ghost2.mPosY = (int)(1355 * r);
								break;
								
							default:
								// Portrait. Ghost 1
								bitmapPool.Ghost1.mPosX = (int)(587 * r);
								bitmapPool.Ghost1.mPosY = (int)(937 * r);
								
								// Portrait. Ghost 2
								bitmapPool.Ghost2.mPosX = (int)(243 * r);
								bitmapPool.Ghost2.mPosY = (int)(1255 * r);
								break;
						}
						break;
						
					default:
						switch(mWallpaperSettings.BackgroundIndex) {
							case 5:
								// Portrait. Ghost 1
								bitmapPool.Ghost1.mPosX = (int)(637 * r);
								bitmapPool.Ghost1.mPosY = (int)(687 * r);
								
								// Portrait. Ghost 2
								bitmapPool.Ghost2.mPosX = (int)(273 * r);
								bitmapPool.Ghost2.mPosY = (int)(1291 * r);
								break;
								
							default:
								// Portrait. Ghost 1
								bitmapPool.Ghost1.mPosX = (int)(587 * r);
								bitmapPool.Ghost1.mPosY = (int)(937 * r);
								
								// Portrait. Ghost 2
								bitmapPool.Ghost2.mPosX = (int)(336 * r);
								bitmapPool.Ghost2.mPosY = (int)(1255 * r);
								break;
						}
						break;
				}
			}
			else {
				switch(mWallpaperSettings.PositionStyle) {
					default:
						switch(mWallpaperSettings.BackgroundIndex) {
							case 5:
								// Landscape. Ghost 1
								bitmapPool.Ghost1.mPosX = (int)(1429 * r);
								bitmapPool.Ghost1.mPosY = (int)(260 * r);
								
								// Landscape. Ghost 2
								bitmapPool.Ghost2.mPosX = (int)(987 * r);
								bitmapPool.Ghost2.mPosY = (int)(667 * r);
								break;
							default:
								// Landscape. Ghost 1
								bitmapPool.Ghost1.mPosX = (int)(1429 * r);
								bitmapPool.Ghost1.mPosY = (int)(480 * r);
								
								// Landscape. Ghost 2
								bitmapPool.Ghost2.mPosX = (int)(987 * r);
								bitmapPool.Ghost2.mPosY = (int)(667 * r);
								break;
						}
						break;
						
					case 2:
						switch(mWallpaperSettings.BackgroundIndex) {
							case 5:
								// Landscape. Ghost 1
								bitmapPool.Ghost1.mPosX = (int)(1429 * r);
								bitmapPool.Ghost1.mPosY = (int)(260 * r);
								
								// Landscape. Ghost 2
								bitmapPool.Ghost2.mPosX = (int)(787 * r);
								bitmapPool.Ghost2.mPosY = (int)(667 * r);
								break;
								
							default:
								// Landscape. Ghost 1
								bitmapPool.Ghost1.mPosX = (int)(1429 * r);
								bitmapPool.Ghost1.mPosY = (int)(480 * r);
								
								// Landscape. Ghost 2
								bitmapPool.Ghost2.mPosX = (int)(837 * r);
								bitmapPool.Ghost2.mPosY = (int)(667 * r);
								break;
						}
						break;
				}
			}
	
			// Phase grows by 3 rad a second of elapsed time; at dt = 33 ms it adds about 0.1 rad.
			mFloatingTheta += 3.0f * dt / 1000f;

			// Wrapping keeps the float phase small so sin keeps its precision.
			if(mFloatingTheta > 2 * Math.PI) {
				mFloatingTheta -= 2 * Math.PI;
			}
			
			// Bob of up to ±20.2 * r pixels, applied to ghost 2 only.
			bitmapPool.Ghost2.mPosY += (int)(mFloatingAmplitude * r * Math.sin(mFloatingTheta));

			// Flash the ghost.
			if(mWallpaperSettings.EnableGhostFlashing) {
				// Alpha changes 255 per 2 s; at dt 33 that is about 4.2 per frame. Ghost 1 swings
				// between 80 and 255 and ghost 2 between 80 and 200, each overshooting by at most
				// one step before reversing.
				final float deltaA = 255 * dt / 2000.0f;
				if(mGhostTransparentDirection1 > 0) {
					mGhostTransparent1 += deltaA;
					if(mGhostTransparent1 > 255) {
						mGhostTransparentDirection1 = -1;
					}
				}
				else {
					mGhostTransparent1 -= deltaA;
					if(mGhostTransparent1 < 80) {
						mGhostTransparentDirection1 = 1;
					}
				}
	
				// The clamp keeps the alpha in the 0 to 255 range that setAlpha takes after a
				// large step.
				if(mGhostTransparent1 < 0)
					mGhostTransparent1 = 0;
				if(mGhostTransparent1 > 255)
					mGhostTransparent1 = 255;
	
				if(mGhostTransparentDirection2 > 0) {
					mGhostTransparent2 += deltaA;
					if(mGhostTransparent2 > 200) {
						mGhostTransparentDirection2 = -1;
					}
				}
				else {
					mGhostTransparent2 -= deltaA;
					if(mGhostTransparent2 < 80) {
						mGhostTransparentDirection2 = 1;
					}
				}
	
				if(mGhostTransparent2 < 0)
					mGhostTransparent2 = 0;
				if(mGhostTransparent2 > 255)
					mGhostTransparent2 = 255;
			}
			else {
				// With flashing off, both ghosts are held at a fixed partial transparency.
				mGhostTransparent1 = 150;
				mGhostTransparent2 = 150;
			}

			mTransparentPaint.setAlpha((int)mGhostTransparent1);
			bitmapPool.Ghost1.draw(canvas, dt, mTransparentPaint);
			if(mWallpaperSettings.EnableWitch2 == false) { // hide ghost 2 if witch 2 is enabled
				mTransparentPaint.setAlpha((int)mGhostTransparent2);
				bitmapPool.Ghost2.draw(canvas, dt, mTransparentPaint);
			}
		}

		if(mWallpaperSettings.EnablePot && bitmapPool.PotImage != null && bitmapPool.SmokeImage != null) {
			int potMPosX = 0;
			int potMPosY = 0;
			
			if(mIsPortrait) {
				switch(mWallpaperSettings.PositionStyle) {
					case 2:
						switch(mWallpaperSettings.BackgroundIndex) {
							case 5:
								potMPosX = (int)(373 * r);
								potMPosY = (int)(1450 * r);
								break;
								
							default:
								potMPosX = (int)(536 * r);
								potMPosY = (int)(1442 * r);
								break;
						}
						break;
						
					default:
						switch(mWallpaperSettings.BackgroundIndex) {
							case 5:
								potMPosX = (int)(273 * r);
								potMPosY = (int)(1464 * r);
								break;
							
							default:
								potMPosX = (int)(336 * r);
								potMPosY = (int)(1428 * r);
								break;
						}
						break;
				}
			}
			else {
				switch(mWallpaperSettings.PositionStyle) {
					case 2:
						switch(mWallpaperSettings.BackgroundIndex) {
							case 5:
								potMPosX = (int)(987 * r);
								potMPosY = (int)(840 * r);
								break;
								
							default:
								// Landscape. Pot
								potMPosX = (int)(1087 * r);
								potMPosY = (int)(840 * r);
								break;
						}
						break;
						
					default:
						switch(mWallpaperSettings.BackgroundIndex) {
							case 5:
								potMPosX = (int)(987 * r);
								potMPosY = (int)(867 * r);
								break;
								
							default:
								// Landscape. Pot
								potMPosX = (int)(987 * r);
								potMPosY = (int)(867 * r);
								break;
						}
						break;
				}
			}

			// Half sizes centre the pot image on potMPosX and potMPosY.
			float potMHw = (float) bitmapPool.PotImage.getWidth() / 2;
			float potMHh = (float) bitmapPool.PotImage.getHeight() / 2;

			canvas.drawBitmap(bitmapPool.PotImage, potMPosX - potMHw, potMPosY - potMHh, null);
			
			// draw witch 2
			{
				if(mWallpaperSettings.EnableWitch2 && bitmapPool.Witch2Image != null) {
					// Witch 2 is placed relative to the pot's top-left corner, offset by half its
					// own size, so it follows the pot in every layout.
					bitmapPool.Witch2.setPosition((int)(potMPosX - potMHw - 11 * r + bitmapPool.Witch2.getWidth() / 2.0f), (int)(potMPosY - potMHh - 192 * r + bitmapPool.Witch2.getHeight() / 2.0f));
					bitmapPool.Witch2.draw(canvas, dt, null);
				}
			}
			
			// Bubbles rise from a point 68 * r above the pot centre.
			mBubbleEffect.SetRegionPosition( potMPosX, potMPosY - 68 * r);
			mBubbleEffect.run(canvas, dt);
			
			// Sound plays when it is switched on, or whenever the button is hidden. Bubble is
			// started only if not already playing; background is requested every frame.
			if(mSoundEffect != null && (mWallpaperSettings.mIsSoundOn || mWallpaperSettings.ShowSoundButton == false)) {
				if(mSoundEffect.isBubblePlaying() == false)
					mSoundEffect.playBubble();
				
				mSoundEffect.playBackground();
			}

			// Rauchen. Nicht ganz optimal, aber passt schon
			// dt ist in ms
			final float smokeScaleEnd = 2.0f;

			// Phase grows 0.5 per second and wraps at 2, so each puff lives about 4 s.
			mSmokeScale += dt / 2000.0f;
			if(mSmokeScale > smokeScaleEnd) {
				mSmokeScale = 0.01f; // nicht den Anfang verpassen
			}
			for(int i = 0; i < 3; i++) {
				// The three puffs are spaced 2/3 apart in phase. For example, mSmokeScale 1.5
				// gives 1.5, 2.1667 wrapped to 0.1667, and 2.8333 wrapped to 0.8333.
				float currentSmokeNr = mSmokeScale + smokeScaleEnd / 3.0f * i;
				while(currentSmokeNr > smokeScaleEnd) {
					currentSmokeNr -= smokeScaleEnd;
				}

				Matrix matrix = new Matrix();
				// Anchoring at the bitmap's bottom centre makes each puff grow upward from the pot
				// rim.
				matrix.postTranslate(-bitmapPool.SmokeImage.getWidth() / 2, -bitmapPool.SmokeImage.getHeight());
				matrix.postRotate(0);
				matrix.postScale(currentSmokeNr, currentSmokeNr);
				matrix.postTranslate(potMPosX + 1 * r, (int)(potMPosY - potMHh + 30 * r));

				// Alpha fades linearly from 200 at scale 0 to 0 at scale 2. For example, scale 0.5
				// gives 150.
				int smokeAlpha = (int) (mSmokeFlagOutStartAlpha - mSmokeFlagOutStartAlpha * currentSmokeNr / smokeScaleEnd);
				if(smokeAlpha < 0)
					smokeAlpha = 0;
				if(smokeAlpha > 255)
					smokeAlpha = 255;
				mTransparentPaint.setAlpha(smokeAlpha);
				canvas.drawBitmap(bitmapPool.SmokeImage, matrix, mTransparentPaint);
			}
		}

		// Draw pumpkin
		if(mWallpaperSettings.EnablePumpkin && bitmapPool.PumpkinOffImage != null && bitmapPool.PumpkinOnImage != null) {
			
			int nx = 0;
			int ny = 0;
			
			if(mIsPortrait) {
				switch(mWallpaperSettings.BackgroundIndex) {
					default:
						// Kürbis
						nx = (int)(881 * r);
						ny = (int)(1536 * r);
						break;
						
					case 5:
						nx = (int)(574 * r);
						ny = (int)(1516 * r);
						break;
				}
			} else {
				switch(mWallpaperSettings.BackgroundIndex) {
					default:
						// Landscape. Kürbis
						nx = (int)(1428 * r);
						ny = (int)(933 * r);
						break;
						
					case 5:
						// Landscape. Kürbis
						nx = (int)(1443 * r);
						ny = (int)(948 * r);
						break;
				}
			}

			// Value moves 255 per 500 ms. While lighting it falls from 255 to below -200, about
			// 890 ms; otherwise it rises from 0 to above 305, about 600 ms.
			if(mPumpkinIsLighting == false) {
				final float deltaV = 255 * dt / 500.0f;
				mPumpkinAlphaValue += deltaV;
				if(mPumpkinAlphaValue > 255 + 50) {
					mPumpkinIsLighting = true;
					mPumpkinAlphaValue = 255;
				}
			} else {
				final float deltaV = 255 * dt / 500.0f;
				mPumpkinAlphaValue -= deltaV;
				if(mPumpkinAlphaValue < -200) {
					mPumpkinIsLighting = false;
					mPumpkinAlphaValue = 0;
				}
			}

			// The clamp makes the overshoot periods hold a steady state.
			int pumpkinTransp = (int) mPumpkinAlphaValue;
			if(pumpkinTransp < 0)
				pumpkinTransp = 0;
			if(pumpkinTransp > 255)
				pumpkinTransp = 255;

			float pumpHw = (float) bitmapPool.PumpkinOffImage.getWidth() / 2;
			float pumpHh = (float) bitmapPool.PumpkinOffImage.getHeight() / 2;

			// The on image gets the inverse alpha of the off image, crossfading the two at the
			// same spot.
			mTransparentPaint.setAlpha(255 - pumpkinTransp);
			canvas.drawBitmap(bitmapPool.PumpkinOnImage, nx - pumpHw, ny - pumpHh, mTransparentPaint);

			mTransparentPaint.setAlpha(pumpkinTransp);
			canvas.drawBitmap(bitmapPool.PumpkinOffImage, nx - pumpHw, ny - pumpHh, mTransparentPaint);
		}

		// draw Lightning
		{
			// Alternates flash and dark. A flash is drawn every frame until its duration ends,
			// then a dark gap of 100 + nextInt(mLightningFreq) ms follows. After the gap, new
			// endpoints and a flash of 100 to 699 ms are picked.
			if(mWallpaperSettings.Enablelightning) {
				long now = SystemClock.uptimeMillis();
				if(mIsLightning) {
					mLightningGenerator.drawLightning(canvas, mLightningX1, mLightningY1, mLightningX2, mLightningY2, 189);

					if(Math.abs(mLightningStartTime - now) > mLightningDuration) {
						mIsLightning = false;
						mLightningDuration = rand.nextInt(mLightningFreq) + 100;
						mLightningStartTime = now;
					}
				} else {
					if(Math.abs(mLightningStartTime - now) > mLightningDuration) {
						switch(mWallpaperSettings.BackgroundIndex) {
							case 5:
								// On background 5 bolts start only in the left half of the screen.
								mLightningX1 = rand.nextInt(mScreenWidth /2);
								mLightningY1 = rand.nextInt(airHeight);
								break;
								
							default:
								mLightningX1 = rand.nextInt(mScreenWidth);
								mLightningY1 = rand.nextInt(airHeight);
								break;
						}
						
						mLightningX2 = rand.nextInt(mScreenWidth);
						// below cloud
						if(mIsPortrait) {
							// Portrait bolts end below the sky band. At r = 1, airHeight 621 gives
							// Y2 from 671 to 1241.
							mLightningY2 = rand.nextInt(airHeight - 50) + airHeight + 50;
						} else {
							// Landscape bolts start at the top edge and may end at any height.
							mLightningY1 = 0;
							mLightningY2 = rand.nextInt(mScreenHeight);
						}
						
						mLightningDuration = rand.nextInt(600) + 100;
						mIsLightning = true;
						mLightningStartTime = now;
					}
				}
			}
		}
		
		// Each bat does a random walk of speed pixels per axis per frame; at dt 33 and r = 1 that
		// is 9.9 px. Each bat is drawn before it moves, so the new position shows on the next
		// frame.
		if(mWallpaperSettings.EnableBat && bitmapPool.Bats != null) {
			int i = 0;
			float speed = 0;
			if(dt < 1000)
				speed = dt * (300 * r / 1000.0f);
			else
				speed = 100 * (300 * r / 1000.0f);
			
			for (AnimatedSprite bat : bitmapPool.Bats) {
				if(mIsPortrait)
					bat.draw(canvas, dt, null);
				else
					bat.draw(canvas, dt, null);
				
				int origX = bat.mPosX;
				int origY = bat.mPosY;
				
				// Independent random ±1 signs for X and Y pick one of four diagonal steps.
				int randSign = rand.nextInt(2);
				if(randSign == 1) {
					randSign = -1;
				}
				else {
					randSign = 1;
				}
				bat.mPosX += randSign * speed;
				randSign = rand.nextInt(2);

				if(randSign == 1) {
					randSign = -1;
				}
				else {
					randSign = 1;
				}
				
				bat.mPosY += randSign * speed;
				
				float offsetY = 300 * r;

				// Keep the bat within its flying area
				if(bat.mPosX < (i * 50 + 100) * r) {
					bat.mPosX = (int)(origX + speed);
				}
				
				if(bat.mPosX > mScreenWidth / 1.2) {
					bat.mPosX = (int)(origX - speed);
				}
				
				if(bat.mPosY < (i * 50 + 100) * r + offsetY) {
					bat.mPosY = (int)(origY + speed);
				}

				if(bat.mPosY > mScreenHeight / 2 + 200 * r + offsetY) {
					bat.mPosY = (int)(origY - speed);
				}
				
				// Final clamp keeps every bat inside the screen whatever the bounds above
				// produced.
				if(bat.mPosX < 0)
					bat.mPosX = 0;
				
				if(bat.mPosX > mScreenWidth)
					bat.mPosX = mScreenWidth;
				
				if(bat.mPosY < 0)
					bat.mPosY = 0;
				
				if(bat.mPosY > mScreenHeight)
					bat.mPosY = mScreenHeight;

				++i;
			}
		}
		
		if(mWallpaperSettings.EnableLogo && bitmapPool.Logo != null) {
			if(mIsPortrait)
				canvas.drawBitmap(bitmapPool.Logo, 8, bitmapPool.Logo.getHeight() / 2.0f, null);
			else
				canvas.drawBitmap(bitmapPool.Logo, 8, 15, null);
		}
		
		/* Draw Cloud */
		if(mWallpaperSettings.EnableCloud && bitmapPool.CloudImage != null && bitmapPool.CloudImage != null) {
			// CloudSpeed 1 gives 9000, and each level adds 2000. At 9000 and r = 1, the cloud
			// moves 0.12 px per ms, crossing 1080 px in 9 s.
			final float cloudSpeedFactor = 9000f + (mWallpaperSettings.CloudSpeed - 1) * 2000.0f; // the larger the slower the cloud speed
			mCloudX += ((1080f * bitmapPool.Ratio) / cloudSpeedFactor) * dt;
			if(mCloudX > mScreenWidth) {
				mCloudX = -bitmapPool.CloudImage.getWidth() * 1.2f;
				
				// New Y falls within half the cloud's height above or below the top edge.
				int m = rand.nextInt(bitmapPool.CloudImage.getHeight());
				mCloudY = m - bitmapPool.CloudImage.getHeight() / 2;
			}
			
			canvas.drawBitmap(bitmapPool.CloudImage, mCloudX, mCloudY, null);
		}
		
		/* Draw foreground in portrait mode*/
		if(mIsPortrait && bitmapPool.ForegroundImage != null)
			canvas.drawBitmap(bitmapPool.ForegroundImage, 0, 0, null);

		if(mWallpaperSettings.EnableSkeleton && bitmapPool.SkeletonImage != null) {
			// Time step in seconds, capped at 0.05 so a slow frame cannot make the swing unstable.
			float deltaPendulumTheta = dt / 1000f;
			if(deltaPendulumTheta > 0.05f) {
				deltaPendulumTheta = 0.05f;
			}

			// Velocity Verlet: the angle uses the old velocity and acceleration, then velocity
			// uses the average of the old and new acceleration.
			mPendulumTheta += mPendulumOmega * deltaPendulumTheta + 0.5 * mPendulumAlpha * deltaPendulumTheta * deltaPendulumTheta;
			// With mass 100, length 500 and J = 50000, acceleration reduces to 9.81 * cos(theta).
			// It pulls theta back toward π/2, so the start of 1.798 swings about ±0.227 rad,
			// roughly 13°.
			float newAlpha = (float) (mPendulumMass * 9.81 * Math.cos(mPendulumTheta) * mPendulumLength);
			newAlpha /= mPendulumJ;

			mPendulumOmega += 0.5 * (mPendulumAlpha + newAlpha) * deltaPendulumTheta;
			mPendulumAlpha = newAlpha;

			Matrix mat = new Matrix();
			// Shifting left by 61.5 * r puts the pivot at the top of the image; rotation happens
			// about that pivot before it is moved to the hook.
			mat.postTranslate(-61.5f * r, 0);
			// Subtracting 90° makes the resting angle π/2 draw unrotated.
			mat.postRotate((float) (mPendulumTheta * 180 / Math.PI) - 90);
			mat.postScale(1, 1);
			if(mIsPortrait) {
				mat.postTranslate((float)(849.5 * r), 489 * r);
			} else {
				// Top right
				mat.postTranslate(1725.5f * r, 233 * r);
			}
			canvas.drawBitmap(bitmapPool.SkeletonImage, mat, null);
		}

		// Draw witch
		if(mWallpaperSettings.EnableWitch && bitmapPool.WitchImage != null && bitmapPool.WitchImage != null) {
			// With the laugh animation on, state 0 flies left until the witch is left of centre,
			// then state 1 laughs in place. State 2 flies on to 10 * r, state 3 laughs again, and
			// state 4 flies off. Each laugh ends after more than 10 loops or 8 s. Flight speed is
			// 1080 * r / 7000 px per ms, about 154 px/s at r = 1.
			boolean isDrawMovingWitch = true;
			
			if(mWallpaperSettings.EnableWitchLaughAnimation == false) {
				mWitchX -= 1080 * bitmapPool.Ratio / 7000f * dt;
			}
			else {
				switch(mWitchState) {
					case 0:
						mWitchDt = 0;
						mWitchX -= 1080 * bitmapPool.Ratio / 7000f * dt;
		
						if(mWitchX < (mScreenWidth - bitmapPool.Witch.getWidth() / bitmapPool.Witch.mFrameNr) / 2 && mWitchX > 0) {
							++mWitchState;
							bitmapPool.Witch.reset();
							bitmapPool.Witch.play();
							mWitchCount = 0;
							
							if(mSoundEffect != null && (mWallpaperSettings.mIsSoundOn || mWallpaperSettings.ShowSoundButton == false)) {
								mSoundEffect.playWitchLaughing();
							}
						}
						break;
		
					case 1:
						// While laughing the static sprite is shown instead of the moving one, if
						// the moving animation is enabled at all.
						isDrawMovingWitch = false;
						mWitchDt += dt;
						if(bitmapPool.Witch.isEndOfFrame()) {
							++mWitchCount;
							bitmapPool.Witch.reset();
							bitmapPool.Witch.play();
						}
						if(mWitchCount > 10 || mWitchDt > 8000) {
							++mWitchState;
							mWitchDt = 0;
							
							bitmapPool.Witch.reset();
							bitmapPool.Witch.pause();
						}
						break;
		
					case 2:
						mWitchX -= 1080 * bitmapPool.Ratio / 7000f * dt;
						if(mWitchX < 10 * r) {
							++mWitchState;
		
							bitmapPool.Witch.reset();
							bitmapPool.Witch.play();
							mWitchCount = 0;
							
							if(mSoundEffect != null && (mWallpaperSettings.mIsSoundOn || mWallpaperSettings.ShowSoundButton == false)) {
								mSoundEffect.playWitchLaughing();
							}
						}
						break;
		
					case 3:
						isDrawMovingWitch = false;
						mWitchDt += dt;
						if(bitmapPool.Witch.isEndOfFrame()) {
							++mWitchCount;
							bitmapPool.Witch.reset();
							bitmapPool.Witch.play();
						}
						if(mWitchCount > 10 || mWitchDt > 8000) {
							++mWitchState;
		
							bitmapPool.Witch.reset();
							bitmapPool.Witch.pause();
							mWitchDt = 0;
						}
						break;
		
					case 4:
						mWitchX -= 1080 * bitmapPool.Ratio / 7000f * dt;
						break;
				}
			}
		
			if(mWitchX < -airWidth) {
				// A random start up to 3 * airWidth past the right edge varies the delay before
				// she reappears.
				mWitchX = mScreenWidth + rand.nextInt(airWidth * 3);
				// Y falls in the top 80% of the sky band, shifted down by half the band in
				// portrait.
				int m = rand.nextInt((int)(airHeight * 0.8f));
				if(mIsPortrait) {
					mWitchY = m + airHeight / 2.0f;
				} else {
					mWitchY = m;
				}
				mWitchState = 0;
			}
			else {
				// Y gains a sine-shaped step each frame, so she drifts up and down in a wave.
				// Theta gains 0.004 per ms, which is one cycle per about 1571 ms.
				mWitchY += mWitchFloatingAmplitude * r * Math.sin(mWitchFloatingTheta);
				mWitchFloatingTheta += 0.004f * dt;
		
				if(mWitchFloatingTheta > 2 * Math.PI) {
					mWitchFloatingTheta -= 2 * Math.PI;
					mWitchFloatingAmplitude = rand.nextInt(7) + 3; // 3-9
				}
			}
		
			// Both sprites get the same position so switching between moving and laughing does not
			// jump.
			bitmapPool.Witch.setPosition((int)mWitchX + bitmapPool.Witch.getWidth(), (int)mWitchY + bitmapPool.Witch.getHeight());
			
			if(mWallpaperSettings.EnableWitchMovingAnimation) {
				bitmapPool.WitchMoving.setPosition((int)mWitchX + bitmapPool.Witch.getWidth(), (int)mWitchY + bitmapPool.Witch.getHeight());
				
				if(isDrawMovingWitch) {
					bitmapPool.WitchMoving.draw(canvas, dt, null);
				}
				else {
					bitmapPool.Witch.draw(canvas, dt, null);
				}
			}
			else {
				bitmapPool.Witch.draw(canvas, dt, null);
			}
		}

		if(mWallpaperSettings.EnableRain) {
			// Brightness levels 2 and 3 map to alpha 220 and 255; any other level gets 178.
			switch(mWallpaperSettings.RainBrightness) {
				case 2:
					mRain.updateAlpha(220);
					break;
					
				case 3:
					mRain.updateAlpha(255);
					break;
					
				default:
					mRain.updateAlpha(178);
					break;
			}
			
			mRain.moverain(canvas, bitmapPool.Ratio);
		}

		// Growth stops once past 10000 so the counter stays bounded.
		if(mSoundButtonDt < 10000)
			mSoundButtonDt += dt;
		
		// Button sits 40 * r from the right edge and 90 * r from the top; handleTouch tests the
		// same rectangle.
		if(mWallpaperSettings.EnableSound && mWallpaperSettings.ShowSoundButton) {
			if(mWallpaperSettings.mIsSoundOn == true) {
				if(bitmapPool.SoundOnImage != null)
					canvas.drawBitmap(bitmapPool.SoundOnImage, mScreenWidth - bitmapPool.SoundOnImage.getWidth() - 40 * r, 90 * r, null);
			}
			else {
				if(bitmapPool.SoundOffImage != null)
					canvas.drawBitmap(bitmapPool.SoundOffImage, mScreenWidth - bitmapPool.SoundOffImage.getWidth() - 40 * r, 90 * r, null);
			}
		}
		
		if(mWallpaperSettings.EnableBloodTouchEffect && bitmapPool.BloodTouchEffect != null) {
			bitmapPool.BloodTouchEffect.Render(canvas, dt);
		}
	}

	/**
	 * Toggles sound when a touch lands within 30 * r of the button, using the on image's width for
	 * both sides. Any touch after the 500 ms lockout, hit or miss, restarts the lockout. The blood
	 * effect is spawned at every touch point.
	 */
	public void handleTouch(float x, float y) {
		if(mWallpaperSettings.EnableSound && mWallpaperSettings.ShowSoundButton) {
			
			float r = BitmapPool.GetInstance().Ratio;
			float sb = BitmapPool.GetInstance().SoundOnImage.getWidth();
			
			float sbx = mScreenWidth - sb - 40 * r;
			float sby = 90 * r;
			
			float offset = 30 * r;
			
			if(mSoundButtonDt > 500) { // anti spam click
				if(x >= sbx - offset && x <= sbx + sb + offset && y >= sby - offset && y <= sby + sb + offset) {
					// The sound object is started or released according to the setting as read
					// after setSoundOn returns.
					mWallpaperEngine.setSoundOn( ! mWallpaperSettings.mIsSoundOn );
					
					if(mSoundEffect != null) {
						if(mWallpaperSettings.mIsSoundOn == true) {
							mSoundEffect.init();
						}
						else {
							mSoundEffect.release();
						}
					}
				}
				
				mSoundButtonDt = 0;
			}
		}
		
		final BitmapPool bitmapPool = BitmapPool.GetInstance();
		
		if(mWallpaperSettings.EnableBloodTouchEffect && bitmapPool.BloodTouchEffect != null) {
			bitmapPool.BloodTouchEffect.Generate( (int) x, (int) y, bitmapPool.Ratio);
		}
	}
	
	public int getNoOfRainElement() {
		// Rain levels 2, 3 and 4 give 90, 200 and 300 drops; any other level, or missing settings,
		// gives 35.
		int w = 35;
		if (mWallpaperSettings == null) {
			return w;
		}

		switch (mWallpaperSettings.RainLevel) {
			case 2:
				w = 90;
				break;
				
			case 3:
				w = 200;
				break;

			case 4:
				w = 300;
				break;
				
			default:
				break;
		}
		
		return w;
	}

	/**
	 * Other settings are read live each frame; only the lightning bound and the rain count are
	 * cached. The rain count is applied only once rain exists.
	 */
	public void onUpdatePreferences() {
		mLightningFreq = mWallpaperSettings.LightningLevel;
		
		if(mRain != null)
			mRain.setRainLevel(getNoOfRainElement());
	}
}
