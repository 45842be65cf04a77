package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the mobile ads SDK entry point: the ad service is not rebuilt here, so
 * initialising does nothing.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
