package com.google.android.gms.ads;

/**
 * Stand-in for an ad request of the mobile ads SDK: it carries nothing.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
