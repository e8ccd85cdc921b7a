/*
 * Drives the campaign menus end to end through GameHarness: each test opens the regatta list,
 * clicks actors by their text, advances frames so screen slides finish, and then checks which
 * texts are on screen. Saved cup state is what links the tests to the game, so removeSavedState
 * wipes it around every test. saveResults and loadCup write and read that state directly through
 * RegattaState, standing in for an earlier or a later run of the game.
 */
package de.pelrozo.shipsim.menu;

import static de.pelrozo.shipsim.GameHarness.SLIDE;
import static de.pelrozo.shipsim.GameHarness.click;
import static de.pelrozo.shipsim.GameHarness.controls;
import static de.pelrozo.shipsim.GameHarness.frames;
import static de.pelrozo.shipsim.GameHarness.key;
import static de.pelrozo.shipsim.GameHarness.openRegattas;
import static de.pelrozo.shipsim.GameHarness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.function.Predicate;

import de.pelrozo.shipsim.GameHarness;
import de.pelrozo.shipsim.campaign.CampaignTest;
import de.pelrozo.shipsim.campaign.Regatta;
import de.pelrozo.shipsim.campaign.RegattaState;
import de.pelrozo.shipsim.campaign.Regattas;

/**
 * The campaign's menus, played through the game's registered input processor.
 */
public class CampaignMenuTest {

    /**
     * The game is started once for the whole class, and every test then reaches its screens by
     * calling openRegattas.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.start();
    }

    /**
     * Running both before and after each test keeps one test's saved cup from unlocking or filling
     * cups in the next test, and leaves no file behind.
     */
    @Before
    @After
    public void removeSavedState() {
        GameHarness.deleteSavedState();
    }

    /** Saves results for the first races of a cup, as an earlier run of the game does. */
    static void saveResults( int cup, int races, int... positions ) {
        // Each of the first races gets a result built from the same positions, so saveResults(0,
        // 2, 2, 1, 3, 4) gives races 0 and 1 the same result from positions 2, 1, 3, 4.
        Regatta r = new Regattas().get( cup );
        // The ship index is set before saving, so the file holds a cup that was started with ship
        // 0.
        r.setPlayerShip( 0 );
        for ( int i = 0; i < races; i++ ) {
            r.mRaces.get( i ).setResult( CampaignTest.result( positions ) );
        }
        RegattaState.saveToFile( r );
    }

    static Regatta loadCup( int cup ) {
        // Reading the file back shows what was persisted, not what a menu holds in memory.
        Regatta r = new Regattas().get( cup );
        RegattaState.loadFromFile( r );
        return r;
    }

    static Predicate<Actor> arrow( boolean right ) {
        // The arrows are told apart by screen half: with a width of 800, a button whose stage
        // origin has x greater than 400 counts as the right arrow, and any ImageButton on that
        // half matches.
        return a -> a instanceof ImageButton
                && ( a.localToStageCoordinates( new Vector2() ).x > Gdx.graphics.getWidth() / 2 ) == right;
    }

    @Test
    public void bronzeCupShipSelectionRegattaViewAndStart() throws Exception {
        openRegattas();
        GameHarness.screenshot( "regattas" );
        // With no saved state, the cup progress reads 0/4.
        assertTrue( shows( "0/4" ) );
        assertTrue( shows( "coming soon" ) );

        click( "Bronze Cup" );
        frames( SLIDE );
        assertTrue( shows( "Select Ship" ) );
        assertTrue( shows( "Fish" ) );

        // the sub is locked until the bronze cup is won
        click( arrow( true ) );
        frames( SLIDE );
        GameHarness.screenshot( "shipselection-locked" );
        assertTrue( shows( "Sub" ) );
        // Selecting the locked ship leaves ship selection open instead of going on to the cup's
        // view.
        click( "Select" );
        frames( SLIDE );
        assertTrue( shows( "Select Ship" ) );

        click( arrow( false ) );
        frames( 5 );
        assertTrue( shows( "Fish" ) );
        click( "Select" );
        frames( SLIDE );
        GameHarness.screenshot( "regattaview" );
        assertTrue( shows( "Ranking" ) );
        assertTrue( shows( "Bermuda 1" ) );

        click( "Start" );
        frames( SLIDE );
        // controls() serves as the race-is-running signal here: it is non-null after Start and
        // null again after quitting.
        assertTrue( controls() != null );
        GameHarness.screenshot( "race" );

        // quitting the unfinished race stores nothing and returns to the cup's view
        key( Keys.ESCAPE );
        frames( SLIDE );
        click( "Quit race" );
        frames( SLIDE );
        assertFalse( controls() != null );
        assertTrue( shows( "Bronze Cup" ) );
        assertTrue( shows( "Start" ) );
        // Race 0 still has no result in the file, which shows that quitting wrote nothing.
        assertNull( loadCup( 0 ).mRaces.get( 0 ).mResult );
    }

    @Test
    public void aWonCupUnlocksTheNextOne() throws Exception {
        openRegattas();
        // Without saved results the silver cup stays locked, so clicking it does not open ship
        // selection.
        click( "Silver Cup" );
        frames( SLIDE );
        assertFalse( shows( "Select Ship" ) );

        // All four bronze races are saved, which the list then shows as 4/4 and treats as enough
        // to open the silver cup.
        saveResults( 0, 4, 1, 2, 3, 4 );
        // The list is reopened so that it reads the file written just now.
        openRegattas();
        assertTrue( shows( "4/4" ) );
        click( "Silver Cup" );
        frames( SLIDE );
        assertTrue( shows( "Select Ship" ) );
        // the bronze cup also unlocked the sub
        click( arrow( true ) );
        frames( 5 );
        click( "Select" );
        frames( SLIDE );
        assertTrue( shows( "Ranking" ) );
        assertTrue( shows( "Silver Cup" ) );
    }

    @Test
    public void restartRegattaCancelKeepsAndOkClearsTheSavedResults() throws Exception {
        // Two of the four bronze races are saved, so the list shows 2/4 and the cup opens in its
        // view rather than in ship selection.
        saveResults( 0, 2, 2, 1, 3, 4 );
        openRegattas();
        assertTrue( shows( "2/4" ) );
        click( "Bronze Cup" );
        frames( SLIDE );
        // two second places: 4 points, shown in the saved cup's view
        assertTrue( shows( "Next race" ) );

        click( "Restart" );
        frames( SLIDE );
        GameHarness.screenshot( "restart-dialog" );
        assertTrue( shows( "All progress will be reset." ) );
        click( "Cancel" );
        frames( SLIDE );
        assertTrue( shows( "Next race" ) );
        // Cancel must leave the file untouched, so two races are still finished.
        assertEquals( 2, loadCup( 0 ).getNumFinishedRaces() );

        click( "Restart" );
        frames( SLIDE );
        click( "OK" );
        frames( SLIDE );
        assertTrue( shows( "Select Ship" ) );
        // OK empties the saved cup and sends the player back to ship selection.
        assertEquals( 0, loadCup( 0 ).getNumFinishedRaces() );

        // the next run of the game shows the cleared cup
        openRegattas();
        assertTrue( shows( "0/4" ) );
    }
}
