/*
 * Keeps one hidden game window alive for every test in the JVM and lets test threads drive it.
 * start launches the window on a daemon thread and waits for create. onGL posts work to the render
 * thread and blocks on its result, and frames waits on a counter that the render loop bumps. The
 * input helpers call the processor the game installed, finding controls by walking the scene2d
 * stages in that multiplexer. Code that touches game state goes through onGL so that it runs on
 * the render thread.
 */
package de.pelrozo.shipsim;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import de.pelrozo.shipsim.renderer.ControlsOverlay;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Runs the real game class in one hidden LWJGL3 window for the whole test JVM, the way the desktop
 * launcher starts it. Tests hand work to the render thread and send input through the processor
 * the game registered.
 */
public final class GameHarness {

    /** Frames long enough for a menu screen to slide out and the next one in. */
    public static final int SLIDE = 20;

    /**
     * Replaced by restartGame; RaceTest reads it and its Controller by reflection.
     */
    private static ShipSimGame sGame;
    /**
     * Written only on the render thread after each frame and read by frames() on the test thread;
     * volatile makes each increment visible there.
     */
    private static volatile long sFrames;
    /**
     * Reaches zero once the first game is created; start treats zero as already running.
     */
    private static final CountDownLatch sCreated = new CountDownLatch( 1 );

    private GameHarness() {
    }

    /**
     * Synchronized, and it returns early once the game is created, so every test class may call it
     * and only the first opens a window.
     */
    public static synchronized void start() throws InterruptedException {
        if ( sCreated.getCount() == 0 ) {
            return;
        }
        // The Lwjgl3Application constructor runs the main loop until the window closes, so it
        // needs a thread of its own.
        Thread t = new Thread( () -> {
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setWindowedMode( 1280, 720 );
            config.setInitialVisible( false );
            new Lwjgl3Application( new ApplicationListener() {
                public void create() {
                    // The game is built inside create, where the GL context is current.
                    sGame = new ShipSimGame( null );
                    sGame.create();
                    sCreated.countDown();
                }
                public void render() {
                    sGame.render();
                    sFrames++;
                }
                public void resize( int w, int h ) { }
                public void pause() { }
                public void resume() { }
                public void dispose() { }
            }, config );
        }, "game" );
        // A daemon thread, so the open window doesn't keep the JVM alive after the tests.
        t.setDaemon( true );
        t.start();
        if ( !sCreated.await( 60, TimeUnit.SECONDS ) ) {
            throw new IllegalStateException( "game did not start" );
        }
    }

    /** Runs the task on the render thread, before the next frame, and returns its result. */
    public static <T> T onGL( Callable<T> task ) throws Exception {
        // A FutureTask rethrows whatever the task threw, wrapped in an ExecutionException, so a
        // failed assertion on the render thread fails the calling test.
        FutureTask<T> f = new FutureTask<T>( task );
        Gdx.app.postRunnable( f );
        return f.get( 300, TimeUnit.SECONDS );
    }

    public static void onGL( Runnable task ) throws Exception {
        onGL( () -> { task.run(); return null; } );
    }

    /** Waits until n more frames were rendered. */
    public static void frames( int n ) throws InterruptedException {
        // The target is taken from the counter now: with n = 20 and 100 frames done, the method
        // returns once the counter reaches 120.
        long end = sFrames + n;
        while ( sFrames < end ) {
            Thread.sleep( 5 );
        }
    }

    /** A new game, started as the launcher starts it; the old one is disposed. */
    public static void restartGame() throws Exception {
        onGL( () -> {
            // The old game is disposed before the new one is created, on the render thread between
            // two frames.
            sGame.dispose();
            sGame = new ShipSimGame( null );
            sGame.create();
        } );
    }

    /** Removes the cups' saved progress from the working directory. */
    public static void deleteSavedState() {
        for ( String cup : new String[] { "BronzeCup", "SilverCup", "GoldCup" } ) {
            Gdx.files.local( cup + ".state" ).delete();
        }
    }

    /** A new game, through the splash to the regatta selection. */
    public static void openRegattas() throws Exception {
        restartGame();
        // Ten frames let the splash appear before the tap that leaves it.
        frames( 10 );
        tapCenter();
        frames( SLIDE );
        click( "Regatta" );
        frames( SLIDE );
    }

    /** The race controls the game registered, or null in the menus. */
    public static ControlsOverlay controls() throws Exception {
        return onGL( () -> {
            // The cast holds because ShipSimGame always installs an InputMultiplexer.
            for ( InputProcessor p : ( (InputMultiplexer) input() ).getProcessors() ) {
                if ( p instanceof ControlsOverlay ) {
                    return (ControlsOverlay) p;
                }
            }
            return null;
        } );
    }

    public static InputProcessor input() {
        return Gdx.input.getInputProcessor();
    }

    public static void key( int keycode ) throws Exception {
        onGL( () -> {
            // Down then up, as one full key press.
            input().keyDown( keycode );
            input().keyUp( keycode );
        } );
    }

    /** The first actor of a registered stage that matches, or null. */
    public static Actor find( Predicate<Actor> match ) {
        for ( InputProcessor p : ( (InputMultiplexer) input() ).getProcessors() ) {
            if ( p instanceof Stage ) {
                Actor a = find( ( (Stage) p ).getRoot(), match );
                if ( a != null ) {
                    return a;
                }
            }
        }
        return null;
    }

    /**
     * Searches depth-first in child order, and a group is tested before its children.
     */
    private static Actor find( Group g, Predicate<Actor> match ) {
        for ( Actor a : g.getChildren() ) {
            if ( match.test( a ) ) {
                return a;
            }
            if ( a instanceof Group ) {
                Actor found = find( (Group) a, match );
                if ( found != null ) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Predicate<Actor> text( String text ) {
        // Only labels match, on their trimmed text, so a button is found through its label and
        // touched at the label's centre.
        return a -> a instanceof Label && text.equals( ( (Label) a ).getText().toString().trim() );
    }

    public static boolean shows( String text ) throws Exception {
        return onGL( () -> find( text( text ) ) != null );
    }

    /** Touches the middle of the control that shows this text, as a finger would. */
    public static void click( String text ) throws Exception {
        click( text( text ) );
    }

    public static void click( Predicate<Actor> match ) throws Exception {
        onGL( () -> {
            Actor target = find( match );
            if ( target == null ) {
                throw new AssertionError( "no such control on screen" );
            }
            // The label's centre goes from the label's own coordinates to stage coordinates, then
            // to the y-down screen coordinates that touch events take.
            Vector2 v = target.localToStageCoordinates(
                    new Vector2( target.getWidth() / 2, target.getHeight() / 2 ) );
            v = target.getStage().stageToScreenCoordinates( v );
            // Pointer 0 and button 0: the first finger, or the left mouse button.
            input().touchDown( (int) v.x, (int) v.y, 0, 0 );
            input().touchUp( (int) v.x, (int) v.y, 0, 0 );
        } );
    }

    /** Touches the middle of the screen. */
    public static void tapCenter() throws Exception {
        onGL( () -> {
            int x = Gdx.graphics.getWidth() / 2, y = Gdx.graphics.getHeight() / 2;
            input().touchDown( x, y, 0, 0 );
            input().touchUp( x, y, 0, 0 );
        } );
    }

    /** Saves the current frame as target/screens/name.png, for a person to look at. */
    public static void screenshot( String name ) throws Exception {
        onGL( () -> {
            // The back buffer is read at its own size, which is in pixels rather than in the
            // logical units of getWidth.
            Pixmap p = Pixmap.createFromFrameBuffer( 0, 0, Gdx.graphics.getBackBufferWidth(),
                    Gdx.graphics.getBackBufferHeight() );
            // The last argument flips the rows, since GL hands them over bottom row first.
            PixmapIO.writePNG( Gdx.files.absolute( System.getProperty( "user.dir" )
                    + "/../screens/" + name + ".png" ), p, 1, true );
            p.dispose();
        } );
    }
}
