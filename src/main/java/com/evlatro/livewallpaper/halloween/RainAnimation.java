/*
 * Animates rain as short white vertical lines, keeping each drop's values in parallel lists
 * indexed by drop number and sized by rainmax. initrain appends one entry per drop to every list,
 * which is why setRainLevel clears them first. moverain advances each drop once per call, not per
 * elapsed time, and restarts it at the top when it nears the bottom or right edge.
 */
package com.evlatro.livewallpaper.halloween;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Random;

public class RainAnimation {
    int rainmax = 35;
    float sinkspeed = 5.0f;
    int rainmaxsize = 25;
    int rainminsize = 1;
    /**
     * Selects the horizontal span drops spawn in: 1 is the full width, while 2 to 4 are half-width
     * bands at different offsets.
     */
    int rainingzone = 1;
    int ScreenWidth = 0;
    int ScreenHeight = 0;
    Paint circlePaint;
    int mCount = 0;
    Random rand = new Random();
    ArrayList<Float> x_mv = new ArrayList<Float>();
    ArrayList<Float> crds = new ArrayList<Float>();
    ArrayList<Float> lftrght = new ArrayList<Float>();

    ArrayList<Float> rainXs = new ArrayList<Float>();
    ArrayList<Float> rainYs = new ArrayList<Float>();

    /**
     * The screen must be wider than 25 and taller than 50, because spawn ranges subtract those
     * amounts and nextInt rejects bounds that are not positive.
     */
    public RainAnimation(int screenWidth, int screenHeight, int noOfRainElement) {
        ScreenWidth = screenWidth;
        ScreenHeight = screenHeight;
        rainmax = noOfRainElement;
        initrain();
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAlpha(178);
    }

    /**
     * Expects 0 to 255; the constructor starts at 178.
     */
    public void updateAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
    }

    /**
     * Truncates the bound to int and returns a whole number from 0 up to, but not including, that
     * bound.
     */
    private Float randommaker(float input) {
        return (float) (rand.nextInt((int) input));
    }

    // creating rain drops
    private void initrain() {

        for (int b = 0; b < rainmax; b++) {
            x_mv.add(0.0f);
            crds.add(0.0f);
            lftrght.add(0.0f);
            rainXs.add(0.0f);
            rainYs.add(0.0f);

            // Per-drop drift factor, one of 0.0 to 1.4 in steps of 0.1.
            lftrght.set(b, (rand.nextInt(15) / 10.0f));
            int rainSize = rainmaxsize;

            if (rainingzone == 1)
                rainXs.set(b, randommaker((ScreenWidth - rainSize)));
            else if (rainingzone == 2)
                rainXs.set(b, randommaker((ScreenWidth / 2 - rainSize)));
            else if (rainingzone == 3)
                rainXs.set(b, (randommaker((ScreenWidth / 2 - rainSize)) + (ScreenWidth / 4)));
            else if (rainingzone == 4)
                rainXs.set(b, (randommaker((ScreenWidth / 2 - rainSize)) + (ScreenWidth / 2)));

            // The expression reduces to ScreenHeight - 50, so starting heights spread over, for
            // example, 0 to 1869 on a 1920-high screen.
            rainYs.set(b, (randommaker((ScreenHeight * 2 - ScreenHeight - (rainSize * 2)))));
        }
    }

    /**
     * Respawns all drops for the new size, keeping the current count.
     */
    public void updateScreenSize(int w, int h) {
        this.ScreenWidth = w;
        this.ScreenHeight = h;
        setRainLevel(rainmax);
    }

    // method to move drops
    public void moverain(Canvas canvas, float ratio) {
        int rainSize = (int) (rainmaxsize * ratio);
        for (int b = 0; b < rainmax; b++) {
            crds.set(b, crds.get(b) + x_mv.get(b));

            // falling of rain
            rainYs.set(b, rainYs.get(b) + (sinkspeed * rainSize / 5.0f));

            // sideways drift
            rainXs.set(b, (float) (rainXs.get(b) + (lftrght.get(b) * Math.sin(crds.get(b)))));

            // repeat drops that left the screen
            if ((rainYs.get(b) >= ScreenHeight - (rainSize * 2)) || (rainXs.get(b) > ScreenWidth - (lftrght.get(b) * 3))) {
                // Respawned drops take a new x in the zone and restart at the top edge.
                if (rainingzone == 1)
                    rainXs.set(b, randommaker((ScreenWidth - rainSize)));
                else if (rainingzone == 2)
                    rainXs.set(b, randommaker((ScreenWidth / 2 - rainSize)));
                else if (rainingzone == 3)
                    rainXs.set(b, (randommaker((ScreenWidth / 2 - rainSize)) + (ScreenWidth / 4)));
                else if (rainingzone == 4)
                    rainXs.set(b, (randommaker((ScreenWidth / 2 - rainSize)) + (ScreenWidth / 2)));
                rainYs.set(b, 0.0f);
            }
            canvas.drawLine(rainXs.get(b), rainYs.get(b), rainXs.get(b), rainYs.get(b) + rainSize, circlePaint);

        }
    }

    /**
     * Rebuilds every list for the new count; a level of 0 draws nothing.
     */
    public void setRainLevel(int level) {
        rainmax = level;
        x_mv.clear();
        crds.clear();
        lftrght.clear();
        rainXs.clear();
        rainYs.clear();
        initrain();
    }
}
