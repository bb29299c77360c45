/*
 * Keeps a pool of fading blood-splash animations placed at touch points. The pool is capped at a
 * maximum count, and one lock lets Generate and Render run on different threads. Generate revives
 * a dead entry or, below the cap, builds a new one. Render plays each live splash's strip once,
 * then fades it out and marks it dead so it can be reused.
 */
package com.evlatro.livewallpaper.halloween;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BloodTouchEffect {
	public class BloodInfo {
		public boolean IsLive = false;
		public AnimatedSprite AnimatedSprite = null;
		public Paint mTransparentPaint = null;
		public float mAlpha = 255;
		public long mDt = 0;
	}
	
	private ArrayList<BloodInfo> mBloods = new ArrayList<BloodInfo>();
	private int mMaxNo;
	private Bitmap mSpriteBmp = null;
	Lock mLock = new ReentrantLock();
	
	public BloodTouchEffect(int maxNo, Bitmap spriteBmp) {
		mMaxNo = maxNo;
		mSpriteBmp = spriteBmp;
	}
	
	private void InitBloodInfo(BloodInfo e, int x, int y, float ratio) {
		e.IsLive = true;
		e.AnimatedSprite.reset();
		e.AnimatedSprite.mPosX = x;
		e.AnimatedSprite.mPosY = y;
		e.mAlpha = 255;
		e.mDt = 0;
	}
	
	public void Generate(int x, int y, float ratio) {
		mLock.lock();
		// The splash is placed 50 units below the touch, scaled by ratio; ratio 2 puts it 100 px
		// lower.
		y += (int) (50 * ratio);
		boolean bReuse = false;
		for (BloodInfo e : mBloods) {
			if (!e.IsLive) {
				InitBloodInfo(e, x, y, ratio);
				bReuse = true;
				break;
			}
		}
		
		// When every entry is live and the pool is full, the touch is dropped.
		if (!bReuse && mBloods.size() < mMaxNo) {
			BloodInfo e = this.create(x, y);
			// create returns null when no sprite bitmap was supplied, so no splash appears.
			if (e != null) {
				InitBloodInfo(e, x, y, ratio);
				mBloods.add(e);
			}
		}
		mLock.unlock();
	}

	private BloodInfo create(int x, int y) {
		BloodInfo ret = null;
		if (mSpriteBmp != null) {
			ret = new BloodInfo();
			ret.IsLive = false;
			// Sprite settings are scale 1, 8 fps, 5 horizontal frames, play once, playing, no
			// back-and-forth and no flipped copy.
			ret.AnimatedSprite = new AnimatedSprite(mSpriteBmp, x, y, 1f, 8, 5, true, true, true, false, false);
			ret.mTransparentPaint = new Paint();
			ret.mTransparentPaint.setColor(0xFFFFFFFF);
			ret.mAlpha = 255;
		}
		return ret;
	}
	
	public void Render(Canvas c, long dt) {
		mLock.lock();
		for (BloodInfo e : mBloods) {
			if (e.IsLive) {
				// After the last frame, the first 200 ms of dt fade alpha by 0.085 per ms, about
				// 17 in total. The rest fade at 0.255 per ms, taking the remaining ~238 to zero in
				// roughly 930 ms.
				if (e.AnimatedSprite.isEndOfFrame()) {
					if (e.mDt > 200) {
						e.mAlpha -= 0.255f * dt;
						if (e.mAlpha <= 0) {
							e.IsLive = false;
						} else {
							e.mTransparentPaint.setAlpha((int) e.mAlpha);
							e.AnimatedSprite.draw(c, dt, e.mTransparentPaint);
						}
					} else {
						e.mDt += dt;
						e.mAlpha -= 0.085f * dt;
						if (e.mAlpha <= 0) {
							e.IsLive = false;
						} else {
							e.mTransparentPaint.setAlpha((int) e.mAlpha);
							e.AnimatedSprite.draw(c, dt, e.mTransparentPaint);
						}
					}
				} else
					e.AnimatedSprite.draw(c, dt, null);
			}
		}
		mLock.unlock();
	}
	
}
