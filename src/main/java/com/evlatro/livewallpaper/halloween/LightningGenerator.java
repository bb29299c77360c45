/*
 * Draws a jagged lightning bolt between two points by repeatedly splitting the segment at a
 * randomly shifted midpoint.
 */
package com.evlatro.livewallpaper.halloween;

import android.graphics.Canvas;
import android.graphics.Paint;

public class LightningGenerator {
	private Paint mPaint = new Paint();
	private float mCurDetail = 1;

	public LightningGenerator() {
		mPaint.setStyle(Paint.Style.STROKE);
		// 0xFFFFFF has zero alpha, so the setAlpha call that follows is what makes the stroke
		// opaque white.
		mPaint.setColor(0xFFFFFF);
		mPaint.setAlpha(255);
	}
	
	/**
	 * Draws lightning by recursive midpoint displacement.
	 */
	public void drawLightning(Canvas canvas, float x1, float y1, float x2,
			float y2, float displace) {
		// Each level halves displace until it drops below 1. Starting at 64, seven halvings give
		// 128 straight segments. A displace below 1 draws a single straight line.
		if (displace < mCurDetail) {
			canvas.drawLine(x1, y1, x2, y2, mPaint);
		} else {
			float mid_x = (x2 + x1) / 2;
			float mid_y = (y2 + y1) / 2;
			mid_x += (Math.random() - .5) * displace;
			mid_y += (Math.random() - .5) * displace;

			drawLightning(canvas, x1, y1, mid_x, mid_y, displace / 2);

			// The second half runs from the end point back to the midpoint, which gives the same
			// line.
			drawLightning(canvas, x2, y2, mid_x, mid_y, displace / 2);
		}
	}
}
