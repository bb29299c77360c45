// Stand-in for the ad SDK's ad listener (no registry here serves the SDK); the stand-in ads never
// load, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
