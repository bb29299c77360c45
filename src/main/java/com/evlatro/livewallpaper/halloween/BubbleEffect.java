/*
 * Draws a fixed number of filled circles that grow from nothing inside a rectangular region and
 * respawn at random spots once fully grown. Each bubble's ScaleNorm rises by the elapsed seconds.
 * When it passes that bubble's MaxScaleNorm, the bubble is repositioned instead of drawn for that
 * frame. SetRegionPosition moves the region, which affects only bubbles spawned afterwards.
 */
package com.evlatro.livewallpaper.halloween;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Random;

public class BubbleEffect {
    private class BubbleInfo {
        public float X;
        public float Y;
        public float MaxScaleNorm;
        public float ScaleNorm;
    }

    /**
     * These are the region's top-left corner. Until SetRegionPosition is called they stay at -100,
     * so bubbles spawned in the constructor are placed relative to (-100,-100).
     */
    protected float mX = -100;
    protected float mY = -100;
    protected float mWidth;
    protected float mHeight;
    protected float mMaxBubbleSize;
    protected int mNoOfBubbles;
    protected Paint mBubblePaint;

    protected ArrayList<BubbleInfo> BubbleInfos = new ArrayList<BubbleInfo>();
    private Random rand = new Random();

    /**
     * width and height must be at least 1 after truncation to int, because Random.nextInt throws
     * for a non-positive bound.
     */
    public BubbleEffect(float width, float height, float maxBubbleSize, int noOfBubbles, int bubbleColor, int bubbleAlpha) {
        mWidth = width;
        mHeight = height;
        mMaxBubbleSize = maxBubbleSize;
        mNoOfBubbles = noOfBubbles;
        mBubblePaint = new Paint();
        mBubblePaint.setColor(bubbleColor);
        mBubblePaint.setStyle(Paint.Style.FILL);
        mBubblePaint.setAlpha(bubbleAlpha);
        for (int i = 0; i < noOfBubbles; i++) {
            BubbleInfos.add(this.generateBubble(new BubbleInfo()));
        }
    }

    /**
     * After release, run and reset throw NullPointerException because the list is gone.
     */
    public void release() {
        BubbleInfos.clear();
        BubbleInfos = null;
    }

    public void updateInfo(float width, float height, float maxBubbleSize) {
        mWidth = width;
        mHeight = height;
        mMaxBubbleSize = maxBubbleSize;
    }

    /**
     * Pushes every bubble past its maximum, so the next run respawns all of them in the current
     * region without drawing them that frame.
     */
    public void reset() {
        for (BubbleInfo bubble : BubbleInfos) {
            bubble.ScaleNorm = bubble.MaxScaleNorm + 100;
        }
    }

    public void SetRegionPosition(float x, float y) {
        mX = x - mWidth / 2;
        mY = y - mHeight / 2;
    }

    protected BubbleInfo generateBubble(BubbleInfo bubbleInfo) {
        // Casting to int snaps positions to whole pixels. MaxScaleNorm is one of 0.5, 0.7, 0.9,
        // 1.1 or 1.3.
        bubbleInfo.X = (int) (rand.nextInt((int) mWidth) + mX);
        bubbleInfo.Y = (int) (rand.nextInt((int) mHeight) + mY);
        bubbleInfo.ScaleNorm = 0;
        bubbleInfo.MaxScaleNorm = rand.nextInt(5) / 5.0f + 0.5f;
        return bubbleInfo;
    }

    /**
     * dt is in milliseconds. A bubble with MaxScaleNorm 0.9 and mMaxBubbleSize 20 grows to radius
     * 18 over 0.9 s.
     */
    public void run(Canvas canvas, float dt) {
        float d = dt / 1000.0f;
        for (BubbleInfo bubble : BubbleInfos) {
            bubble.ScaleNorm += d;
            if (bubble.ScaleNorm > bubble.MaxScaleNorm) {
                this.generateBubble(bubble);
            } else {
                canvas.drawCircle(bubble.X, bubble.Y, bubble.ScaleNorm * mMaxBubbleSize, mBubblePaint);
            }
        }
    }
}
