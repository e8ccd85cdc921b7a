/*
 * Checks FullscreenAd under Robolectric. show marks the ad unfinished at once, showing and closing
 * each take one task on the main looper, and the ad counts as finished only after it has closed.
 */
package de.pelrozo.shipsim.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The full-screen ad as Controller uses it, through the ad service's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenAdTest {

    private final Activity mActivity = Robolectric.buildActivity( Activity.class ).setup().get();

    /**
     * Runs exactly one queued main-looper task, so each step of showing and closing can be checked
     * in between.
     */
    private static void runMainLooperTask() {
        shadowOf( Looper.getMainLooper() ).runOneTask();
    }

    @Test
    public void showsTheLoadedAdUntilItIsClosedThenLoadsAnother() {
        FullscreenAd ad = new FullscreenAd( mActivity );
        // Before any show, the ad reads as finished.
        assertTrue( ad.isFinished() );

        ad.show();
        assertFalse( ad.isFinished() );
        runMainLooperTask(); // the ad is shown
        assertFalse( ad.isFinished() );
        runMainLooperTask(); // the ad is closed
        assertTrue( ad.isFinished() );

        // the next ad was loaded, so it shows too
        ad.show();
        runMainLooperTask();
        assertFalse( ad.isFinished() );
    }

    @Test
    public void showWithoutALoadedAdShowsNothingAndReloads() {
        FullscreenAd ad = new FullscreenAd( mActivity );
        ad.show();
        // Two shows queue two tasks before either runs.
        ad.show();
        runMainLooperTask(); // the first show takes the loaded ad
        runMainLooperTask(); // the second finds none: nothing shown, a new one is loaded
        assertTrue( ad.isFinished() );

        // idle runs every queued task, including the close of the first ad.
        shadowOf( Looper.getMainLooper() ).idle(); // the first ad closes
        ad.show();
        runMainLooperTask();
        assertFalse( ad.isFinished() );
    }
}
