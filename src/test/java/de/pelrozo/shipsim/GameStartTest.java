/*
 * Walks a fresh game from the splash through the main menu into settings and credits and back. It
 * checks, by the labels on screen, that each menu slides in and the previous one is gone, and it
 * saves a screenshot of each.
 */
package de.pelrozo.shipsim;

import static de.pelrozo.shipsim.GameHarness.SLIDE;
import static de.pelrozo.shipsim.GameHarness.click;
import static de.pelrozo.shipsim.GameHarness.frames;
import static de.pelrozo.shipsim.GameHarness.key;
import static de.pelrozo.shipsim.GameHarness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;

import org.junit.BeforeClass;
import org.junit.Test;

import de.pelrozo.shipsim.util.Prefs;

/**
 * The game from its start: splash, main menu, settings, credits.
 */
public class GameStartTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.start();
        // A fresh game even when another test class has already used the shared window.
        GameHarness.restartGame();
    }

    @Test
    public void splashMainMenuSettingsCreditsAndBack() throws Exception {
        frames( SLIDE );
        GameHarness.screenshot( "splash" );
        // The splash shows no menu buttons yet.
        assertFalse( shows( "Regatta" ) );

        GameHarness.tapCenter();
        frames( SLIDE );
        GameHarness.screenshot( "main" );
        for ( String button : new String[] { "Regatta", "Settings", "Credits", "Quit" } ) {
            assertTrue( button, shows( button ) );
        }

        click( "Settings" );
        frames( SLIDE );
        GameHarness.screenshot( "settings" );
        // The setting is read before the two toggles, so the test leaves it as it found it.
        boolean before = Prefs.getBool( "senscontr", false );
        click( "Sensor control" );
        assertEquals( !before, Prefs.getBool( "senscontr", false ) );
        click( "Sensor control" );
        assertEquals( before, Prefs.getBool( "senscontr", false ) );

        // Escape leaves settings for the main menu.
        key( Keys.ESCAPE );
        frames( SLIDE );
        assertTrue( shows( "Credits" ) );
        assertFalse( shows( "Sensor control" ) );

        click( "Credits" );
        frames( SLIDE );
        GameHarness.screenshot( "credits" );
        assertTrue( shows( "RC Ship Sim 1.1.1" ) );
        // Back from the credits also returns to the main menu.
        click( "Back" );
        frames( SLIDE );
        assertTrue( shows( "Settings" ) );
        assertFalse( shows( "RC Ship Sim 1.1.1" ) );
    }
}
