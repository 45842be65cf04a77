package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for a full-screen ad of the mobile ads SDK. Loading always succeeds at once and
 * showing displays nothing; it never reports a failed load.
 */
public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The listener is dropped, so no callback ever fires, unlike the SDK.
     */
    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An ad is shown once: afterwards it has to be loaded again. */
    public void show() {
        loaded = false;
    }
}
