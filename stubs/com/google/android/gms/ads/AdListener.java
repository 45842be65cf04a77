package com.google.android.gms.ads;

/**
 * Stand-in for the ad event callbacks of the mobile ads SDK; every callback is empty.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
