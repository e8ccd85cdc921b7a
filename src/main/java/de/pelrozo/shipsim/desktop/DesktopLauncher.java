/*
 * Desktop entry point: runs the game in a 1280 by 720 LWJGL3 window without an ad.
 */
package de.pelrozo.shipsim.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import de.pelrozo.shipsim.ShipSimGame;

/**
 * Desktop start: a fixed-size window, since the renderers and stages read its size once.
 */
public class DesktopLauncher {

    public static void main( String[] args ) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle( "RC Ship Sim" );
        config.setWindowedMode( 1280, 720 );
        config.setResizable( false );
        // Null for the ad: ShipSimGame hands it on to the Controller, so no ad is shown.
        new Lwjgl3Application( new ShipSimGame( null ), config );
    }
}
