/*
 * Cuts one frame at a time out of a sprite strip, with frames laid side by side or stacked, and
 * draws it scaled and centred on a position. draw both advances the frame, using the elapsed
 * milliseconds passed in, and paints it. The flags make it loop, play once, or run back and forth,
 * and a mirrored copy of the strip made at construction lets it face the other way. updateBitmap
 * and updateScale recompute the frame and scaled sizes, so change the bitmap or scale through them
 * rather than through the public fields.
 */
package com.evlatro.livewallpaper.halloween;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class AnimatedSprite {
	public Bitmap mBitmapSprite;
	public Bitmap mBitmapSpriteHFlip = null;
	public int mFrameNr; // number of frames in animation
	public int mCurrentFrame; // the current frame
	private int mSpriteWidth; // the width of the sprite to calculate the cut out rectangle
	private int mSpriteHeight; // the height of the sprite
	private int mScaledSpriteWidth;
	private int mScaledSpriteHeight;
	public int mPosX; // the X coordinate of the object (center of the image)
	public int mPosY; // the Y coordinate of the object (center of the image)
	private Rect mSourceRect; // the rectangle to be drawn from the sprite image
	private Rect mDestRect = new Rect();
	private int mFramePeriod; // milliseconds between each frame (1000/fps)
	private long mFrameTicker; // time accumulated since the last frame update
	public float mScale = 1.0f;
	private boolean mIsMirror = false;
	private boolean mIsHorizontal = true;
	private boolean mIsPlayOnce;
	private boolean mIsPlay;
	private boolean mIsForward = true;
	private boolean mIsRewindMode = true;
	
	/**
	 * Frame size is the strip size divided by frameCount along its axis. For example, a 500x100
	 * horizontal strip with 5 frames gives 100x100 frames, drawn at 150x150 with scale 1.5. fps
	 * and frameCount must be nonzero because both are divisors. fps 8 gives a 125 ms frame period.
	 */
	public AnimatedSprite(Bitmap bitmapSprite, int x, int y, float scale, int fps, int frameCount, boolean isPlayOnce, boolean isPlay, boolean isHorizontal, boolean isRewind, boolean allowhorizontalFlip) {
		mBitmapSprite = bitmapSprite;
		mIsRewindMode = isRewind;
		if (allowhorizontalFlip) {
			mBitmapSpriteHFlip = flipHorizontally(mBitmapSprite);
		}
		mIsHorizontal = isHorizontal;
		mPosX = x;
		mPosY = y;
		mCurrentFrame = 0;
		mFrameNr = frameCount;
		if (mIsHorizontal) {
			// Integer division drops leftover pixels, so a 502-wide strip of 5 frames still uses
			// 100-wide frames.
			mSpriteWidth = mBitmapSprite.getWidth() / frameCount;
			mSpriteHeight = mBitmapSprite.getHeight();
		} else {
			mSpriteWidth = mBitmapSprite.getWidth();
			mSpriteHeight = mBitmapSprite.getHeight() / frameCount;
		}
		mScaledSpriteWidth = (int) (mSpriteWidth * scale);
		mScaledSpriteHeight = (int) (mSpriteHeight * scale);
		mSourceRect = new Rect(0, 0, mSpriteWidth, mSpriteHeight);
		mFramePeriod = 1000 / fps;
		mFrameTicker = 0l;
		mScale = scale;
		mIsPlayOnce = isPlayOnce;
		mIsPlay = isPlay;
	}
	
	/**
	 * An fps of 0 throws ArithmeticException; values above 1000 give a period of 0.
	 */
	public void setFps(int fps) {
		mFramePeriod = 1000 / fps;
	}
	
	public void updateScale(float ratio) {
		mScaledSpriteWidth = (int) (mSpriteWidth * ratio);
		mScaledSpriteHeight = (int) (mSpriteHeight * ratio);
		mScale = ratio;
	}
	
	/**
	 * A null bitmap is stored but leaves the sizes unchanged. The flipped copy is rebuilt only
	 * when one already exists, so the ability to mirror stays as the constructor set it.
	 */
	public void updateBitmap(Bitmap bitmap) {
		mBitmapSprite = bitmap;
		
		if (bitmap != null) {
			if (mIsHorizontal) {
				mSpriteWidth = mBitmapSprite.getWidth() / mFrameNr;
				mSpriteHeight = mBitmapSprite.getHeight();
			} else {
				mSpriteWidth = mBitmapSprite.getWidth();
				mSpriteHeight = mBitmapSprite.getHeight() / mFrameNr;
			}
			mScaledSpriteWidth = (int) (mSpriteWidth * mScale);
			mScaledSpriteHeight = (int) (mSpriteHeight * mScale);
			mSourceRect = new Rect(0, 0, mSpriteWidth, mSpriteHeight);
			mSourceRect.right = mSpriteWidth;
			mSourceRect.bottom = mSpriteHeight;
			if (mBitmapSpriteHFlip != null) {
				mBitmapSpriteHFlip = flipHorizontally(bitmap);
			}
		}
	}

	// Mirrored copy of the whole strip; frame order is reversed along x, so draw takes
	// horizontal frames from the mirrored end.
	private static Bitmap flipHorizontally(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.preScale(-1, 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
	}
	
	public void setDirection(boolean isForward) {
		mIsForward = isForward;
	}
	
	public void setMirror(boolean bValue) {
		mIsMirror = bValue;
	}
	
	public int getUnScaledWidth() {
		return mSpriteWidth;
	}
	
	public int getUnScaledHeight() {
		return mSpriteHeight;
	}
	
	public int getWidth() {
		return mScaledSpriteWidth;
	} // return the scaled width of one frame in the animation

	public int getHeight() {
		return mScaledSpriteHeight;
	} // return the scaled height of the sprite

	public void setPosition(int x, int y) {
		mPosX = x;
		mPosY = y;
	}
	
	public void reset() {
		mCurrentFrame = 0;
	}
	
	/**
	 * True on the last frame, or always when there is only one frame. In rewind mode, reaching
	 * frame 0 on the way back does not make this true.
	 */
	public boolean isEndOfFrame() {
		return (mCurrentFrame >= mFrameNr - 1);
	}

	public void play() {
		mIsPlay = true;
	}

	public void pause() {
		mIsPlay = false;
	}
	
	/**
	 * Returns true only on the call where the animation hits an end. A frame step happens once the
	 * ticker exceeds the period, and that call resets the ticker without adding dt. With a 125 ms
	 * period and 16 ms calls, the ticker reaches 128 on the eighth call and the ninth call
	 * advances the frame.
	 */
	public boolean draw(Canvas canvas, long dt, Paint colorFilterPaint) {
		boolean bEndOfFrame = false;
		if (mFrameTicker > mFramePeriod) {
			mFrameTicker = 0;
			
			if (mIsPlay) {
				// Back-and-forth mode with 5 frames steps 0,1,2,3,4, then overshoots to 5 and is
				// pulled back to 4 with the direction reversed. It then runs 3,2,1,0, and -1 is
				// pulled back to 0 with the direction flipped again. Each end frame is held for
				// two steps.
				if (mIsRewindMode) {
					if (mIsForward) {
						mCurrentFrame++;
						if (mCurrentFrame >= mFrameNr) {
							if (mCurrentFrame - 1 > 0)
								mCurrentFrame--;
							bEndOfFrame = true;
							mIsForward = false;
						}
					} else {
						mCurrentFrame--;
						if (mCurrentFrame < 0) {
							if (mCurrentFrame + 1 < mFrameNr)
								mCurrentFrame++;
							bEndOfFrame = true;
							mIsForward = true;
						}
					}
				} else {
					// Plain mode either wraps to the opposite end (loop) or sticks on the end
					// frame (play once), reporting the end either way. When not playing, the
					// ticker still resets but the frame stays put.
					if (mIsForward) {
						mCurrentFrame++;
						if (mCurrentFrame >= mFrameNr) {
							if (mIsPlayOnce)
								mCurrentFrame = mFrameNr - 1;
							else
								mCurrentFrame = 0;
							bEndOfFrame = true;
						}
					} else {
						mCurrentFrame--;
						if (mCurrentFrame < 0) {
							if (mIsPlayOnce)
								mCurrentFrame = 0;
							else
								mCurrentFrame = mFrameNr - 1;
							bEndOfFrame = true;
						}
					}
				}
			}
		} else {
			mFrameTicker += dt;
		}

		// where to draw the sprite
		mDestRect.left = (int) (mPosX - (mScaledSpriteWidth / 2.0f));
		mDestRect.right = mDestRect.left + mScaledSpriteWidth;
		mDestRect.top = (int) (mPosY - (mScaledSpriteHeight / 2.0f));
		mDestRect.bottom = mDestRect.top + mScaledSpriteHeight;
		if (mIsHorizontal) {
			// In the mirrored strip, frame i sits at stripWidth - (i+1)*frameWidth. For a 500-wide
			// strip of 100-wide frames, frame 0 is taken from x=400. Vertical strips keep their
			// row order when flipped, so top needs no change.
			mSourceRect.left = mIsMirror && mBitmapSpriteHFlip != null ? mBitmapSpriteHFlip.getWidth() - (mCurrentFrame + 1) * mSpriteWidth : mCurrentFrame * mSpriteWidth;
			mSourceRect.right = mSourceRect.left + mSpriteWidth;
		} else {
			mSourceRect.top = mCurrentFrame * mSpriteHeight;
			mSourceRect.bottom = mSourceRect.top + mSpriteHeight;
		}
		
		// When mirroring is requested but no flipped copy exists, the normal bitmap is drawn with
		// the normal frame offsets.
		if (!mIsMirror)
			canvas.drawBitmap(mBitmapSprite, mSourceRect, mDestRect, colorFilterPaint);
		else
			canvas.drawBitmap(mBitmapSpriteHFlip == null ? mBitmapSprite : mBitmapSpriteHFlip, mSourceRect, mDestRect, colorFilterPaint);
	
		return bEndOfFrame;
	}
}
