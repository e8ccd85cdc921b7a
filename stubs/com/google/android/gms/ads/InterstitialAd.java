/*
 * Stand-in for the ad service's full-screen ad, which can't be had here: no network and no ad
 * content. loadAd makes the ad ready at once; show counts it as shown and closes it on the main
 * looper's next turn, calling the listener as a real ad does when the user closes it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

public class InterstitialAd {

    private final Context mContext;
    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoaded = false;

    public InterstitialAd( Context context ) {
        mContext = context;
    }

    public void setAdUnitId( String adUnitId ) {
        mAdUnitId = adUnitId;
    }

    public void loadAd( AdRequest request ) {
        // No callback follows loading here, while the library loads over the network and reports
        // the result to its listener later.
        mLoaded = mAdUnitId != null && request != null;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setAdListener( AdListener listener ) {
        mListener = listener;
    }

    public void show() {
        if ( !mLoaded ) {
            return;
        }
        mLoaded = false;
        new Handler( mContext.getMainLooper() ).post( new Runnable() {
            @Override
            public void run() {
                if ( mListener != null ) {
                    mListener.onAdClosed();
                }
            }
        } );
    }
}
