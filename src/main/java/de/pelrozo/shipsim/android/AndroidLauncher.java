/*
 * Android entry point: builds the game with a FullscreenAd tied to this activity and hands it to
 * the libGDX Android backend with default settings.
 */
package de.pelrozo.shipsim.android;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import de.pelrozo.shipsim.ShipSimGame;

/**
 * Android start: the same game as on the desktop, with the full-screen ad shown after a race.
 */
public class AndroidLauncher extends AndroidApplication {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // super.onCreate must run before initialize, as in any Activity.
        super.onCreate( savedInstanceState );
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        initialize( new ShipSimGame( new FullscreenAd( this ) ), config );
    }
}
