/*
 * Stand-in for the ad service's listener, which can't be had here: only what FullscreenAd uses.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
