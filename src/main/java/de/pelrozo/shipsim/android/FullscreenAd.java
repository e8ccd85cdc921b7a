/*
 * Implements IFullscreenAd with an Android Mobile Ads interstitial. An ad is requested at
 * construction, again after each close, and again after a show attempt that found no loaded ad.
 * show passes the actual display to the main thread, and isFinished reports the inverse of
 * mShowing.
 */
package de.pelrozo.shipsim.android;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import de.pelrozo.shipsim.IFullscreenAd;

public final class FullscreenAd implements IFullscreenAd {

    private final Context mContext;
    private InterstitialAd mAd = null;
    /**
     * Set by show at once; cleared when the ad closes or when it turns out not to be ready.
     */
    private boolean mShowing = false;


    public FullscreenAd( Context ctx ) {
        mContext = ctx;

        load();
    }

    private void load() {
        mAd = new InterstitialAd(mContext);
        mAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mAd.loadAd(adRequest);
    }

    @Override
    public void show() {

        mShowing = true;

        // The ads SDK requires calls on the main thread, so the work is posted to the main looper
        // and show returns at once.
        Handler mainHandler = new Handler(mContext.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if ( mAd != null && mAd.isLoaded()) {
                    // check if ad was loaded and is ready to be shown
                    mAd.setAdListener( new MyAdListener() );
                    mShowing = true;
                    mAd.show();
                } else {
                    // ad not ready, nothing is shown; load it again
                    mShowing = false;
                    load();
                }
            }
        };
        mainHandler.post(myRunnable);


    }

    @Override
    public boolean isFinished() {
        return !mShowing;
    }

    private class MyAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            //Let other app activity resume
            mShowing = false;
            // prepare next ad
            load();
        }
    }
}
