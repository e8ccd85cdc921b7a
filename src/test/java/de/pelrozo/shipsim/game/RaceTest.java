/*
 * Tests races at two levels. Most tests build a race with GameFactory on the render thread and
 * step its world and game by hand. They check start grids, ranking on the last leg,
 * last-man-standing eliminations and the reset of a ship that left the track. The last two drive
 * the running game through the menus and read the Controller's private fields by reflection,
 * checking pause, restart, quit and the storing of a finished race. Cup state is deleted before
 * and after each test, so the menus always start from an unstarted cup.
 */
package de.pelrozo.shipsim.game;

import static de.pelrozo.shipsim.GameHarness.SLIDE;
import static de.pelrozo.shipsim.GameHarness.click;
import static de.pelrozo.shipsim.GameHarness.controls;
import static de.pelrozo.shipsim.GameHarness.frames;
import static de.pelrozo.shipsim.GameHarness.key;
import static de.pelrozo.shipsim.GameHarness.onGL;
import static de.pelrozo.shipsim.GameHarness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import de.pelrozo.shipsim.GameHarness;
import de.pelrozo.shipsim.campaign.GameFactory;
import de.pelrozo.shipsim.campaign.Race;
import de.pelrozo.shipsim.campaign.RaceResult;
import de.pelrozo.shipsim.campaign.Regatta;
import de.pelrozo.shipsim.campaign.RegattaState;
import de.pelrozo.shipsim.campaign.Regattas;
import de.pelrozo.shipsim.campaign.Tracks;
import de.pelrozo.shipsim.renderer.ControlsOverlay;
import de.pelrozo.shipsim.renderer.GraphicsRenderer;
import de.pelrozo.shipsim.world.ChasingCamera;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.World;
import de.pelrozo.shipsim.world.weapon.WeaponType;

/**
 * Races on the campaign's tracks, built and stepped as the Controller builds and steps them.
 */
public class RaceTest {

    /** The Controller's steps: physics runs 10% faster than the game clock. */
    static final float DT_WORLD = 1.1f / 60f, DT_GAME = 1f / 60f;

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.start();
    }

    @Before
    @After
    public void removeSavedState() {
        GameHarness.deleteSavedState();
    }

    /** The race's world and game, with the camera chasing ship 0 as Controller.setupGame sets it. */
    static GameFactory.Result build( Race race ) {
        GameFactory.Result r = GameFactory.build( race );
        Ship s = r.mGame.getPlayer().mShip;
        r.mWorld.setCamera( new ChasingCamera( GraphicsRenderer.frameWidth(), GraphicsRenderer.frameHeight(),
                Gdx.graphics.getHeight(), s.getCenterPos(), s.getFront(), 7 ) );
        return r;
    }

    /** A cup's race, with the first ship chosen as the ship selection offers it, past its countdown. */
    static GameFactory.Result running( int cup, int race ) {
        Regatta regatta = new Regattas().get( cup );
        // A fresh cup's player has ship -1, so a ship must be chosen before the race is built.
        regatta.setPlayerShip( 0 );
        GameFactory.Result r = build( regatta.mRaces.get( race ) );
        // Steps until the countdown is over, so the caller starts with the race clock running.
        while ( r.mGame.getState() != Game.STATE_RUNNING ) {
            step( r.mWorld, r.mGame, DT_WORLD, DT_GAME );
        }
        return r;
    }

    static void step( World world, Game game, float dtWorld, float dtGame ) {
        // The world steps before the game, the order every test here keeps.
        world.frame( dtWorld );
        game.frame( dtGame );
    }

    /** Drives player 0 as a person at the controls would: full ahead, rudder towards the next gate. */
    static void steer( RaceGame game ) {
        if ( game.getState() != Game.STATE_RUNNING ) {
            return;
        }
        Player p = game.getPlayer();
        Ship ship = p.mShip;
        Vector3 target = new Vector3();
        game.getNextGate().getCenterPos( target );
        // target becomes the unit direction from the ship's bow tip to the centre of the next
        // gate.
        target.sub( ship.getFrontTipPos() ).nor();
        // The sign of the y of target × front tells on which side the gate lies; ahead is negative
        // when the gate is behind the ship.
        float side = new Vector3( target ).crs( ship.getFront() ).y;
        float ahead = target.dot( ship.getFront() );
        ship.setThrust( 1 );
        // A gate behind the ship gets full rudder towards its side. Otherwise the rudder grows
        // with side: side 0.2 gives 0.6, and side 0.5 is clamped to 1.
        ship.setRudders( ahead < 0 ? Math.signum( side ) : MathUtils.clamp( 3 * side, -1, 1 ) );
        // the reset button, shown when the ship is off the track or upside down
        p.reset();
    }

    static void assertPositionsArePermutation( int n, int[] positions ) {
        // The sorted copy must equal 1..n: [3, 1, 4, 2] passes, while [1, 1, 3, 4] fails on the
        // duplicate. The message shows the unsorted array.
        int[] sorted = positions.clone();
        Arrays.sort( sorted );
        int[] expected = new int[n];
        for ( int i = 0; i < n; i++ ) {
            expected[i] = i + 1;
        }
        assertEquals( Arrays.toString( positions ), Arrays.toString( expected ), Arrays.toString( sorted ) );
    }

    @Test
    public void everyRaceOfEveryCupStartsOnItsTrack() throws Exception {
        // mGates is private, so the gate list is read by reflection to check its length.
        Field gates = RaceGame.class.getDeclaredField( "mGates" );
        gates.setAccessible( true );
        onGL( () -> {
            Regattas cups = new Regattas();
            for ( int c = 0; c < cups.getNum(); c++ ) {
                Regatta cup = cups.get( c );
                for ( Race race : cup.mRaces ) {
                    cup.setPlayerShip( 0 ); // as the ship selection does
                    String where = cup.mName + " " + Tracks.NAMES[race.mTrack];
                    RaceGame game = (RaceGame) GameFactory.build( race ).mGame;
                    assertEquals( where, cup.getNumPlayers(), game.getNumPlayers() );
                    assertEquals( where, race.mLastManStanding, game instanceof RaceGameLMS );

                    // The finish gate is the start line, and at the start the next gate is gate 1,
                    // which every ship must face.
                    TrackGate start = game.getFinishGate(), first = game.getNextGate();
                    assertTrue( where + ": fewer than 3 gates", ( (ArrayList<?>) gates.get( game ) ).size() >= 3 );
                    Vector3 centre = new Vector3(), towardsFirst = new Vector3();
                    start.getCenterPos( centre );
                    first.getCenterPos( towardsFirst );
                    towardsFirst.sub( centre ).nor();
                    for ( int i = 0; i < game.getNumPlayers(); i++ ) {
                        Ship s = game.getPlayer( i ).mShip;
                        String ship = where + " ship " + i;
                        Vector3 offset = new Vector3( s.getCenterPos() ).sub( centre );
                        // Height is dropped, so only the horizontal distance to the gate's centre
                        // counts, and it must stay under half the gate's width.
                        offset.y = 0;
                        assertTrue( ship + " is off the start gate: " + offset,
                                offset.len() < start.getWidth() / 2 );
                        assertTrue( ship + " doesn't face gate 1: " + s.getFront().dot( towardsFirst ),
                                s.getFront().dot( towardsFirst ) > 0.5f );
                        // Each ship is compared only with earlier ones, so every pair is checked
                        // once, against the larger of the two ships' x sizes.
                        for ( int j = 0; j < i; j++ ) {
                            Ship o = game.getPlayer( j ).mShip;
                            assertTrue( ship + " overlaps ship " + j,
                                    s.getCenterPos().dst( o.getCenterPos() ) > Math.max( s.getSize().x, o.getSize().x ) );
                        }
                    }
                }
            }
            return null;
        } );
    }

    @Test
    public void shipsOnTheLegBackToTheStartAreRankedByTheirProgress() throws Exception {
        onGL( () -> {
            GameFactory.Result r = running( 0, 0 );
            RaceGame game = (RaceGame) r.mGame;
            ArrayList<TrackGate> gates = field( game, "mGates" );
            Vector3 last = new Vector3(), start = new Vector3();
            gates.get( gates.size() - 1 ).getCenterPos( last );
            game.getFinishGate().getCenterPos( start );
            // ship 0 a quarter and ship 1 three quarters of the way from the last gate to gate 0
            for ( int i = 0; i < 2; i++ ) {
                Player p = game.getPlayer( i );
                // Next gate 0 puts both ships on the last leg back to the start line.
                p.mNextGate = 0;
                p.mShip.setLocation( new Vector3( last ).lerp( start, 0.25f + 0.5f * i ), Vector3.X, Vector3.Y, Vector3.Z );
            }
            // Eight steps let the game update the track positions and race places.
            for ( int i = 0; i < 8; i++ ) {
                step( r.mWorld, game, DT_WORLD, DT_GAME );
            }
            Player behind = game.getPlayer( 0 ), ahead = game.getPlayer( 1 );
            assertTrue( behind.mTrackPos + " < " + ahead.mTrackPos + " < 1",
                    behind.mTrackPos < ahead.mTrackPos && ahead.mTrackPos < 1 );
            // Ship 1, further along, must lead the race and ship 0 must come second, ahead of the
            // ships still at the start.
            assertEquals( 1, ahead.mRacePos );
            assertEquals( 2, behind.mRacePos );
            return null;
        } );
    }

    @Test
    public void lastManStandingDropsOneShipPerLeaderLap() throws Exception {
        onGL( () -> {
            Regatta gold = new Regattas().get( 2 );
            gold.setPlayerShip( 0 );
            GameFactory.Result r = build( gold.mRaces.get( 4 ) ); // Fiji 2, the cup's shortest track
            RaceGameLMS game = (RaceGameLMS) r.mGame;
            int n = game.getNumPlayers(), lap = 1, out = 0;
            // The human stays on the start line and drops out first; then he quits and the
            // Controller simulates the rest of the field.
            for ( double timeout = 300; !game.allPlayersFinished() && timeout >= 0; ) {
                if ( game.getPlayer().isFinished() ) {
                    // As when the Controller finishes the race alone: the water is no longer
                    // simulated and the world is stepped at game speed.
                    r.mWorld.mWater.enableSimulation( false );
                    step( r.mWorld, game, DT_GAME, DT_GAME );
                    timeout -= DT_GAME;
                } else {
                    step( r.mWorld, game, DT_WORLD, DT_GAME );
                }
                // Each new lap of the leader means one more elimination.
                if ( game.getPlayerByRacePos( 1 ).mLap != lap ) {
                    lap = game.getPlayerByRacePos( 1 ).mLap;
                    // the last elimination ends the race for the winner too
                    out = out + 1 == n - 1 ? n : out + 1;
                }
                // Checked after every step, so an elimination that comes early or late fails at
                // once.
                assertEquals( "leader in lap " + lap, out, game.getNumFinishedPlayers() );
            }
            assertTrue( "the race ended", game.allPlayersFinished() );
            // The human, eliminated first, ends last.
            assertEquals( n, game.getPlayer().mRacePos );
            assertPositionsArePermutation( n, new RaceResult( game ).mPosition );
        } );
    }

    @Test
    public void aShipEliminatedFromATieTakesTheLastPlace() throws Exception {
        onGL( () -> {
            GameFactory.Result r = running( 2, 4 );
            RaceGameLMS game = (RaceGameLMS) r.mGame;
            // every ship waits behind the start line, level at the start of lap 1, but one
            TrackGate start = game.getFinishGate();
            Vector3 centre = new Vector3(), ahead = new Vector3();
            start.getCenterPos( centre );
            game.getNextGate().getCenterPos( ahead );
            ahead.sub( centre ).nor();
            Vector3 right = new Vector3( start.mBuoyRight.getCenterPos() ).sub( start.mBuoyLeft.getCenterPos() ).nor();
            Vector3 front = new Vector3( right ).crs( Vector3.Y );
            int n = game.getNumPlayers();
            for ( int i = 0; i < n; i++ ) {
                // Ships stand 12 units behind the start centre, 4 apart along the gate's line and
                // centred on it: for n = 5 the side offsets are -8, -4, 0, 4 and 8.
                Vector3 at = new Vector3( centre ).mulAdd( ahead, -12 ).mulAdd( right, ( i - ( n - 1 ) / 2f ) * 4 );
                game.getPlayer( i ).mShip.setLocation( at, right, Vector3.Y, front );
            }
            // Only player 3 is a lap ahead, so the other ships are tied; this needs a field of at
            // least four ships.
            game.getPlayer( 3 ).mLap = 2;
            // Stops at the first elimination, or after 16 steps.
            for ( int i = 0; i < 16 && game.getNumFinishedPlayers() == 0; i++ ) {
                step( r.mWorld, game, DT_WORLD, DT_GAME );
            }
            assertEquals( 1, game.getNumFinishedPlayers() );
            for ( int i = 0; i < n; i++ ) {
                if ( game.getPlayer( i ).isFinished() ) {
                    // Whichever ship drops out takes place n, not the place it held in the tie.
                    assertEquals( n, game.getPlayer( i ).mRacePos );
                }
            }
        } );
    }

    @Test
    public void aShipOffTheTrackIsPutBackOnTheGateItLastPassed() throws Exception {
        onGL( () -> {
            GameFactory.Result r = running( 0, 0 );
            RaceGame game = (RaceGame) r.mGame;
            Player p = game.getPlayer();
            for ( int i = 0; i < 8; i++ ) {
                step( r.mWorld, game, DT_WORLD, DT_GAME );
            }
            // On the track, reset refuses and returns false.
            assertFalse( "on the track there's nothing to reset", p.reset() );

            Vector3 gate = new Vector3();
            game.getFinishGate().getCenterPos( gate );
            // The ship is moved 100 units along x and z from gate 0, far off the track; the mine
            // shows whether the reset clears the weapon.
            p.mShip.setLocation( new Vector3( gate ).add( 100, 0, 100 ), Vector3.X, Vector3.Y, Vector3.Z );
            p.mShip.setWeaponType( WeaponType.MINE );
            for ( int i = 0; i < 8; i++ ) {
                step( r.mWorld, game, DT_WORLD, DT_GAME );
            }
            assertTrue( p.mOutOfTrack );
            assertTrue( p.reset() );
            step( r.mWorld, game, DT_WORLD, DT_GAME );
            // One step after the reset, the ship stands within 1 unit of gate 0, measured
            // horizontally; gate 0 is the gate it last passed.
            Vector3 offset = new Vector3( p.mShip.getCenterPos() ).sub( gate );
            offset.y = 0;
            assertTrue( "back on gate 0: " + offset, offset.len() < 1 );
            assertFalse( p.mOutOfTrack );
            assertEquals( "the reset costs the weapon", WeaponType.NONE, p.mShip.getWeaponType() );
        } );
    }

    // The Controller in the game the harness runs: a race started from the menu, as a person starts it.

    @SuppressWarnings( "unchecked" )
    static <T> T field( Object o, String name ) throws Exception {
        // A Class argument means a static field, read with a null receiver. getDeclaredField looks
        // only at that exact class, not its superclasses.
        Field f = ( o instanceof Class ? (Class<?>) o : o.getClass() ).getDeclaredField( name );
        f.setAccessible( true );
        return (T) f.get( o instanceof Class ? null : o );
    }

    static <T> T controllers( String name ) throws Exception {
        // Follows GameHarness.sGame to its mController and then to the named field, all on the
        // render thread.
        return onGL( () -> field( field( field( GameHarness.class, "sGame" ), "mController" ), name ) );
    }

    /** A new game, through the splash and the bronze cup's ship selection, to its first race. */
    static ControlsOverlay startBronzeCup() throws Exception {
        GameHarness.openRegattas();
        click( "Bronze Cup" );
        frames( SLIDE );
        click( "Select" );
        frames( SLIDE );
        click( "Start" );
        // The race has started once a ControlsOverlay sits in the multiplexer; up to 100 polls of
        // 5 frames each are allowed.
        for ( int i = 0; controls() == null; i++ ) {
            assertTrue( "the race didn't start", i < 100 );
            frames( 5 );
        }
        return controls();
    }

    /** The pause menu's buttons take a click 750 ms after they show. */
    static void clickInPauseMenu( String button ) throws Exception {
        // A sleep, not frames: the 750 ms pass in real time, with 50 ms to spare.
        Thread.sleep( 800 );
        click( button );
        frames( 8 );
    }

    @Test
    public void pauseRestartAndQuitWithoutResult() throws Exception {
        ControlsOverlay controls = startBronzeCup();
        Game game = controllers( "mGame" );
        key( Keys.ESCAPE );
        // Escape sets the overlay's pause signal at once, on the key event itself.
        assertTrue( controls.isPauseSignal() );
        double paused = onGL( game::getRaceTime );
        frames( 5 );
        // Zero tolerance: no race time at all may pass while the game is paused.
        assertEquals( "the paused race stands still", paused, onGL( game::getRaceTime ), 0 );

        clickInPauseMenu( "Continue" );
        assertFalse( controls.isPauseSignal() );
        assertTrue( onGL( game::getRaceTime ) > paused );

        key( Keys.ESCAPE );
        clickInPauseMenu( "Restart" );
        Game restarted = controllers( "mGame" );
        // Restart builds a new Game object, back in its countdown.
        assertNotSame( game, restarted );
        assertEquals( Game.STATE_COUNTDOWN, restarted.getState() );

        key( Keys.ESCAPE );
        clickInPauseMenu( "Quit race" );
        assertNull( "back in the menu", controls() );
        assertTrue( "the cup isn't started", shows( "Start" ) );
        // Quitting stores no result, so no state file is written.
        assertFalse( Gdx.files.local( "BronzeCup.state" ).exists() );
    }

    @Test
    public void aFinishedRaceIsRacedToTheEndAndStored() throws Exception {
        ControlsOverlay controls = startBronzeCup();
        RaceGame game = controllers( "mGame" );
        World world = controllers( "mWorld" );
        onGL( () -> {
            // The whole race runs inside one posted task, so no frame is drawn until the human
            // finishes. Up to 30000 steps are allowed, within onGL's 300 second wait.
            for ( int i = 0; game.getState() != Game.STATE_PLAYER_FINISHED; i++ ) {
                assertTrue( "the human didn't finish", i < 30000 );
                steer( game );
                step( world, game, DT_WORLD, DT_GAME );
            }
        } );
        // the cogwheel isn't drawn over the results: a touch where it sits keeps them
        frames( 2 );
        // The pause sprite is private to the overlay and is read by reflection.
        Sprite cog = field( controls, "mPauseSprite" );
        onGL( () -> {
            int x = (int) ( cog.getX() + cog.getWidth() / 2 );
            // The sprite's y is measured from the bottom and touch y from the top, so it is
            // flipped against the screen height.
            int y = Gdx.graphics.getHeight() - (int) ( cog.getY() + cog.getHeight() / 2 );
            GameHarness.input().touchDown( x, y, 0, 0 );
            GameHarness.input().touchUp( x, y, 0, 0 );
        } );
        frames( 2 );
        assertFalse( controls.isPauseSignal() );
        assertTrue( shows( "Results" ) );
        // in the results ESC quits the race; the Controller simulates the rest of the field
        key( Keys.ESCAPE );
        // Waits until the overlay is gone, up to 100 polls of 5 frames each.
        for ( int i = 0; controls() != null; i++ ) {
            assertTrue( "still racing", i < 100 );
            frames( 5 );
        }
        // The game object kept from before the quit shows that the simulated field finished too.
        assertTrue( "every ship reached the finish", game.allPlayersFinished() );
        Regatta bronze = new Regattas().get( 0 );
        // The stored result is read back from the saved file into a new cup.
        RegattaState.loadFromFile( bronze );
        RaceResult result = bronze.mRaces.get( 0 ).mResult;
        assertPositionsArePermutation( 4, result.mPosition );
        // The human's stored place matches its race place in the game.
        assertEquals( game.getPlayer().mRacePos, result.getPlayerPosition() );
        frames( SLIDE );
        // Back in the cup menu, which now offers the next race.
        assertTrue( shows( "Next race" ) );
    }
}
