/*
 * Checks the campaign's rules on the cups that Regattas builds: points and ranking with ties, the
 * next race and reset, the unlocking of cups and ships, and saving and loading a cup's state.
 * Results are set directly, as positions per player with zero times. The harness is started for
 * its file access, and the saved state is removed after each test.
 */
package de.pelrozo.shipsim.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import de.pelrozo.shipsim.GameHarness;

/**
 * The campaign's rules, on the cups as the program builds them.
 */
public class CampaignTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.start();
    }

    @After
    public void removeSavedState() {
        GameHarness.deleteSavedState();
    }

    /**
     * Index i of positions is player i's place in the race: result(3, 1, 2, 4) puts player 0 third
     * and player 1 first.
     */
    public static RaceResult result( int... positions ) {
        RaceResult r = new RaceResult();
        r.mPosition = positions;
        r.mTime = new double[positions.length];
        return r;
    }

    /** Finishes every race of the cup with the same positions. */
    static void finishAll( Regatta cup, int... positions ) {
        // Each race gets its own result object; none is shared.
        for ( Race race : cup.mRaces ) {
            race.setResult( result( positions ) );
        }
    }

    @Test
    public void pointsAndRankingWithTies() {
        Regatta bronze = new Regattas().get( 0 );
        bronze.mRaces.get( 0 ).setResult( result( 1, 2, 3, 4 ) );
        bronze.mRaces.get( 1 ).setResult( result( 2, 1, 4, 3 ) );
        // Players 0 and 1 each have a first and a second place, giving 5 points; players 2 and 3
        // each have a third and a fourth, giving 1 point.
        assertEquals( 5, bronze.getPlayerPoints( 0 ) );
        assertEquals( 5, bronze.getPlayerPoints( 1 ) );
        assertEquals( 1, bronze.getPlayerPoints( 2 ) );
        assertEquals( 1, bronze.getPlayerPoints( 3 ) );
        // Tied players share a place and the next place is skipped: 1, 1, then 3.
        assertEquals( 1, bronze.getPlayerPosition( 0 ) );
        assertEquals( 1, bronze.getPlayerPosition( 1 ) );
        assertEquals( 3, bronze.getPlayerPosition( 3 ) );
        // a result without the player counts nothing for it
        assertEquals( 0, result( 1, 2 ).getPlayerPoints( 3 ) );
    }

    @Test
    public void nextRaceAndReset() {
        Regatta bronze = new Regattas().get( 0 );
        // The next race is the first one without a result.
        assertSame( bronze.mRaces.get( 0 ), bronze.getNextRace() );
        assertFalse( bronze.isStarted() );
        bronze.mRaces.get( 0 ).setResult( result( 1, 2, 3, 4 ) );
        assertTrue( bronze.isStarted() );
        assertSame( bronze.mRaces.get( 1 ), bronze.getNextRace() );
        assertEquals( 1, bronze.getNumFinishedRaces() );
        finishAll( bronze, 1, 2, 3, 4 );
        assertNull( bronze.getNextRace() );
        assertTrue( bronze.isFinished() );
        // clearResults removes every result, so the cup starts over at race 0.
        bronze.clearResults();
        assertEquals( 0, bronze.getNumFinishedRaces() );
        assertSame( bronze.mRaces.get( 0 ), bronze.getNextRace() );
    }

    @Test
    public void winningACupUnlocksTheNextCupAndShips() {
        Regattas cups = new Regattas();
        Regatta bronze = cups.get( 0 );
        assertTrue( cups.isUnlocked( 0 ) );
        assertFalse( cups.isUnlocked( 1 ) );
        // Ship 0 is open from the start, before any cup is won.
        assertTrue( Ships.isUnlocked( 0, cups ) );
        assertFalse( Ships.isUnlocked( 1, cups ) );

        // second place in every race but the last: not finished, not won
        for ( int i = 0; i < bronze.getNumRaces() - 1; i++ ) {
            bronze.mRaces.get( i ).setResult( result( 2, 1, 3, 4 ) );
        }
        assertFalse( bronze.isWon() );
        // third place overall finishes the cup without winning it
        bronze.mRaces.get( bronze.getNumRaces() - 1 ).setResult( result( 4, 1, 2, 3 ) );
        assertTrue( bronze.isFinished() );
        // The earlier second places outweigh the one fourth place, so player 0 is second overall,
        // and that wins the bronze cup.
        assertEquals( 2, bronze.getPlayerPosition( 0 ) );
        assertTrue( bronze.isWon() );
        // Third in every race leaves player 0 third overall: the cup is not won, and the silver
        // cup stays locked.
        finishAll( bronze, 3, 1, 2, 4 );
        assertEquals( 3, bronze.getPlayerPosition( 0 ) );
        assertFalse( bronze.isWon() );
        assertFalse( cups.isUnlocked( 1 ) );

        // Second overall wins bronze: the silver cup and ships 1 and 2 unlock, but ship 5 not yet.
        finishAll( bronze, 2, 1, 3, 4 );
        assertTrue( cups.isUnlocked( 1 ) );
        assertTrue( Ships.isUnlocked( 1, cups ) );
        assertTrue( Ships.isUnlocked( 2, cups ) );
        assertFalse( Ships.isUnlocked( 5, cups ) );

        // the silver cup needs first place
        Regatta silver = cups.get( 1 );
        finishAll( silver, 2, 1, 3, 4, 5 );
        assertFalse( cups.isUnlocked( 2 ) );
        finishAll( silver, 1, 2, 3, 4, 5 );
        assertTrue( cups.isUnlocked( 2 ) );
        assertTrue( Ships.isUnlocked( 5, cups ) );
        assertFalse( Ships.isUnlocked( 4, cups ) );
        // the platin cup has no races and can't be won
        assertFalse( cups.get( 3 ).isWon() );
    }

    @Test
    public void stateIsSavedAndLoaded() {
        Regatta bronze = new Regattas().get( 0 );
        bronze.setPlayerShip( 2 );
        // Third place earns player 0 the 1 point asserted after loading.
        bronze.mRaces.get( 0 ).setResult( result( 3, 1, 2, 4 ) );
        // a result after an unfinished race is not saved
        bronze.mRaces.get( 2 ).setResult( result( 1, 2, 3, 4 ) );
        RegattaState.saveToFile( bronze );

        Regatta loaded = new Regattas().get( 0 );
        // Loading into a new cup object shows that the state came from the file and not from
        // memory.
        RegattaState.loadFromFile( loaded );
        assertEquals( 2, loaded.mPlayers.get( 0 ).mShip );
        assertEquals( 3, loaded.mRaces.get( 0 ).mResult.getPlayerPosition() );
        assertNull( loaded.mRaces.get( 1 ).mResult );
        assertNull( loaded.mRaces.get( 2 ).mResult );
        assertEquals( 1, loaded.getPlayerPoints( 0 ) );

        // without a file the cup keeps its defaults
        Gdx.files.local( "BronzeCup.state" ).delete();
        Regatta fresh = new Regattas().get( 0 );
        RegattaState.loadFromFile( fresh );
        // -1 is the ship a fresh cup starts with, before setPlayerShip.
        assertEquals( -1, fresh.mPlayers.get( 0 ).mShip );
        assertNull( fresh.getNextRace().mResult );
    }
}
