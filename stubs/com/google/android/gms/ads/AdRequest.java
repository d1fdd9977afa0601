/*
 * Stand-in for the ad SDK (an ad service, not rebuilt here): a request with no targeting.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
