// Stand-in for the ad SDK's banner view (no registry here serves the SDK): a plain, empty View
// that a layout can hold; it reaches no network and never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
