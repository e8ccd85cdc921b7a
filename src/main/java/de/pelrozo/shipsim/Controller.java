/*
 * Runs the program loop and switches between a menu mode and a game mode. In menu mode a Menu owns
 * an empty World; in game mode a Game built by GameFactory owns a World loaded from a track. Each
 * call to frame runs a number of fixed logic steps, renders once, and then acts on the quit,
 * restart and start signals. setupMenu and setupGame both clear the renderer, the sounds and the
 * pools, and rewire the input multiplexer, so mMenu is set only in menu mode and mGame only in
 * game mode. When a race is quit after the player finishes, the other boats are fast-forwarded and
 * the regatta's progress is written to disk.
 */
package de.pelrozo.shipsim;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.utils.FirstPersonCameraController;
import com.badlogic.gdx.utils.TimeUtils;

import de.pelrozo.shipsim.campaign.GameFactory;
import de.pelrozo.shipsim.campaign.Race;
import de.pelrozo.shipsim.campaign.RaceResult;
import de.pelrozo.shipsim.campaign.Regatta;
import de.pelrozo.shipsim.campaign.RegattaState;
import de.pelrozo.shipsim.campaign.Regattas;
import de.pelrozo.shipsim.game.Game;
import de.pelrozo.shipsim.menu.Menu;
import de.pelrozo.shipsim.renderer.ControlsOverlay;
import de.pelrozo.shipsim.renderer.GameOverlay;
import de.pelrozo.shipsim.renderer.GraphicsRenderer;
import de.pelrozo.shipsim.renderer.SoundRenderer;
import de.pelrozo.shipsim.util.FrameLimiter;
import de.pelrozo.shipsim.world.ChasingCamera;
import de.pelrozo.shipsim.world.LookCamera;
import de.pelrozo.shipsim.world.Particle;
import de.pelrozo.shipsim.world.SoundSource;
import de.pelrozo.shipsim.world.World;

public class Controller {

	// misc
	private static final float PHYSICS_SPEEDUP = 1.1f;
	/**
	 * Holds the last pause state read from the controls overlay. frame compares against it so
	 * sounds are paused or resumed only when the state changes, not on every step.
	 */
	private boolean mPaused = false;

    private World mWorld;
    private ControlsOverlay mControlsOverlay;
    private Game mGame;
    private GameOverlay mGameOverlay;
    private Menu mMenu;

    final static boolean DEBUG_MODE = false;
    
    // time measure
    private final static int TIME_OUTPUT_FRAMES = 60;
    /**
     * Nanosecond totals and sample counts: the first pair covers the logic steps and the second
     * pair the render pass.
     */
    private long mFrameTimesSum = 0;
    private long mFrameTimeSamples = 0;
    private long mRenderTimeSum = 0;
    private long mRenderTimeSamples = 0;
    
    /**
     * frame calls start() first and end() after rendering; the value start() returns is the number
     * of fixed logic steps to run in this call.
     */
    private final FrameLimiter mFrameLimiter = new FrameLimiter();

	// input
	private final InputMultiplexer mInputMux;
	
	// specific data
	private PerspectiveCamera mDebugCamera;
	private FirstPersonCameraController mDebugCamController;
	private final Regattas mRegattas;
	/**
	 * The race the current game was built from. Restart rebuilds from it and quit records the
	 * result into it; it keeps its value after returning to the menu.
	 */
	private Race mRunningRace;

    private IFullscreenAd mFullscreenAd;

	/**
	 * Saved state is loaded for every regatta before the first menu is built, so the menu starts
	 * from the stored progress.
	 */
	public Controller( InputMultiplexer inputMux ) {
		mInputMux = inputMux;
        mDebugCamera = new PerspectiveCamera(75.0f, GraphicsRenderer.frameWidth(), GraphicsRenderer.frameHeight());
        mDebugCamera.position.set( 0, 20, 20 );
        mDebugCamera.lookAt( 0, 0, 0 );
        mDebugCamera.near = 0.1f;
        mDebugCamera.far = 200;
        mDebugCamera.update();
        mDebugCamController = new FirstPersonCameraController( mDebugCamera );
        mDebugCamController.setVelocity( 20 );
        mInputMux.addProcessor( mDebugCamController );
		mRegattas = new Regattas();
		
		// load saved state
		for (int i = 0; i < mRegattas.getNum(); i++ ) {
		    RegattaState.loadFromFile( mRegattas.get(i) );
		}
		// setup menu
        setupMenu( null );
	}

	/**
	 * Renderer, sound and both pools are cleared first so nothing from the previous world
	 * survives. The chasing camera follows mWorld.mShips.get(0), so the world must hold at least
	 * one ship.
	 */
	private void setupGame( Game game, World world ) {
		
		GraphicsRenderer.cleanupWorld();
		SoundRenderer.stopAll();
		Particle.Pool.freeAll();
		SoundSource.Pool.freeAll();
		
		mGame = game;
		mWorld = world;
		
        ChasingCamera cam = new ChasingCamera(
                GraphicsRenderer.frameWidth(),
                GraphicsRenderer.frameHeight(),
                Gdx.graphics.getHeight(), 
                mWorld.mShips.get(0).getCenterPos(),
                mWorld.mShips.get(0).getFront(), 
                7 );
        mWorld.setCamera(cam);
        
        GraphicsRenderer.prepareWorld( mWorld );
        
        // InputMultiplexer offers events to processors in the order they were added. Removing the
        // debug controller here and re-adding it after the new overlay keeps it behind the
        // overlay's processors.
        if ( mControlsOverlay != null ) {
        	mControlsOverlay.unregisterInputProcessors( mInputMux );
        }
        mInputMux.removeProcessor( mDebugCamController );
        if ( mMenu != null ) {
        	mInputMux.removeProcessor( mMenu.getInputAdapter() );
        	// Dropping the menu here is what takes the following frames out of menu mode.
        	mMenu.dispose();
        	mMenu = null;
        }
        
        mControlsOverlay = new ControlsOverlay( mGame );
        mControlsOverlay.registerInputProcessors( mInputMux );
        mInputMux.addProcessor( mDebugCamController );
        
        mGameOverlay = new GameOverlay( mGame );
        
	}
	
	/**
	 * Builds a fresh, empty World with a LookCamera and hands regatta to the Menu; on start-up
	 * regatta is null.
	 */
	private void setupMenu( Regatta regatta ) {

	    GraphicsRenderer.cleanupWorld();
	    SoundRenderer.stopAll();
	    Particle.Pool.freeAll();
	    SoundSource.Pool.freeAll();

	    mGame = null;
	    mWorld = new World();
	    LookCamera cam = new LookCamera(
	            GraphicsRenderer.frameWidth(),
	            GraphicsRenderer.frameHeight(),
	            Gdx.graphics.getHeight(),
	            7 );
	    mWorld.setCamera(cam);

	    GraphicsRenderer.prepareWorld( mWorld );

	    mMenu = new Menu(mRegattas, mWorld, regatta);

	    if ( mControlsOverlay != null ) {
	        mControlsOverlay.unregisterInputProcessors( mInputMux );
	    }

	    mInputMux.removeProcessor( mDebugCamController );

	    // A null controls overlay is what makes the pause, quit and restart checks do nothing in
	    // menu mode.
	    mControlsOverlay = null;
	    // The menu adapter is added before the debug controller, which keeps the debug controller
	    // last, as in setupGame.
	    mInputMux.addProcessor( mMenu.getInputAdapter() );
	    mInputMux.addProcessor( mDebugCamController );



	    mGameOverlay = null;

	}

	/**
	 * Run game simulation and render.
	 * Has to be called when the next frame is requested.
	 */
	public void frame() {

        int numFrames = mFrameLimiter.start();

        // Logic
	    for ( int i=0; i<numFrames; ++i) {

            long startFrameTime = TimeUtils.nanoTime();

            // scene logic

            // check pause signal from controls
            if (mControlsOverlay != null) {

                // A user step is 1/60 s, about 0.0167 s. The overlay is advanced even while the
                // game is paused, so an unpause signal can still arrive.
                final float dUser = 1000f / 60f / 1000f;
                mControlsOverlay.frame( dUser );
                boolean paused = mControlsOverlay.isPauseSignal();
                if ( paused != mPaused ) {
                	mPaused = paused;
                	if ( mPaused ) {
                		SoundRenderer.pauseAll();
                	} else {
                		SoundRenderer.unpauseAll();
                	}
                }
            }

            if ( mGame != null  ) {
                // While paused, the world, the overlay and the game are frozen, but the rendering
                // below still draws the last state.
                if ( !mPaused ) {
                    // Physics runs 1.1 times faster than user time: each step advances the world
                    // by 1.1 × 1/60 ≈ 0.0183 s, while the game and its overlay advance by 1/60 ≈
                    // 0.0167 s.
                    final float dt = PHYSICS_SPEEDUP * 1000f / 60f / 1000f;
                    mWorld.frame( dt );

                    final float dUser = 1000f / 60f / 1000f;
                    mGameOverlay.frame( dUser );
                    mGame.frame( dUser );

                }
            } else if ( mMenu != null ) {
                // The menu world keeps simulating with the same scaled step; the pause state does
                // not apply here.
                final float dt = PHYSICS_SPEEDUP * 1000f / 60f / 1000f;
                mWorld.frame( dt );

                final float dUser = 1000f / 60f / 1000f;
                mMenu.frame( dUser );
            }

            mFrameTimesSum += TimeUtils.timeSinceNanos( startFrameTime );
            mFrameTimeSamples += 1;
	    }

        // Rendering
        long startRenderTime = TimeUtils.nanoTime();

        // The visual update runs once per call, after all logic steps, so catch-up steps add no
        // rendering cost.
        mWorld.frameVis();

		GraphicsRenderer.beginScene();
		GraphicsRenderer.renderScene( mWorld );

        // The race overlay and sound rendering only happen in game mode.
        if ( mGame != null ) {
            // 3D overlay stuff
            GraphicsRenderer.renderSceneOverlay( mGameOverlay, mWorld );

            // sound
            SoundRenderer.renderScene( mWorld );
        }

		GraphicsRenderer.endScene();

		// 2D 
        if ( mGame != null ) {
            // overlays
            GraphicsRenderer.renderOverlay2D( mControlsOverlay, mGameOverlay );
        }
        // menu
        if ( mMenu != null ) {
            mMenu.render();
        }

        mRenderTimeSum += TimeUtils.timeSinceNanos( startRenderTime );
        mRenderTimeSamples += 1;

        mFrameLimiter.end();

        // OUTSIDE the frame loop
        checkQuitGameSignal();
        checkRestartGameSignal();
        checkStartGameSignal();
	}

	public void updateDebug() {
        mWorld.updateDebug();
	}



	/**
	 * Acts only in menu mode. A start signal with no race returned is ignored.
	 */
	private void checkStartGameSignal() {

        if ( mMenu != null && mMenu.isStartGameSignal() ) {
            Race race = mMenu.getRaceToStart();
            if ( race != null ) {
                // new game has to be created
                GameFactory.Result r = GameFactory.build(race);
                setupGame( r.mGame, r.mWorld );
                mRunningRace = race;
            }
        }
	}
	
	/**
	 * Acts only in game mode. A result is recorded only when the race belongs to a regatta and
	 * mGame.getPlayer() has finished.
	 */
	private void checkQuitGameSignal() {

        if (mControlsOverlay != null) {
	        if ( mControlsOverlay.isQuitSignal()  ) {
	            // check if it counts
	            Regatta regatta = mRegattas.get( mRunningRace );
	            boolean playerFinishedRace = mGame.getPlayer().isFinished();
	            if ( regatta != null && playerFinishedRace ) {
	            	
	            	System.out.print( "simulating game ... " );
	            	// Water simulation is switched off. World and game are then stepped at 1/60 s,
	            	// without rendering and without the physics speed-up, until all players finish
	            	// or 300 s of simulated time pass, which is about 18000 steps.
	            	mWorld.mWater.enableSimulation(false);
                  final float dt = 1000f / 60f / 1000f;
                  double timeout = 300f;
	            	while ( !mGame.allPlayersFinished() && timeout>=0.0 ) {
	            	    timeout -= dt;
      	            mWorld.frame( dt );
	            	    mGame.frame( dt );
	            	}
	            	System.out.println( "done, timeout="+timeout );
	            	
	            	// The result is taken after the fast-forward, so the other boats' positions
	            	// reflect how far they got before the timeout.
	            	RaceResult result = new RaceResult( mGame );
	                mRunningRace.setResult( result );
	                RegattaState.saveToFile( regatta );
	                
	            }
	            
	            // The ad depends only on the player having finished, not on whether a regatta was
	            // credited.
	            if ( mFullscreenAd != null && playerFinishedRace ) {
	                mFullscreenAd.show();
                }
	            
	            setupMenu( regatta );
	        }
        }
	}

    /**
     * Acts only in game mode with a known race. The same Race is rebuilt from its track file, and
     * no result is recorded.
     */
    private void checkRestartGameSignal() {

        if ( mControlsOverlay != null && mRunningRace != null && mControlsOverlay.isRestartSignal() ) {
            // new game has to be created
            GameFactory.Result r = GameFactory.build(mRunningRace);
            setupGame( r.mGame, r.mWorld );
        }
    }

    /**
     * Only the menu is released; in game mode there is none to release.
     */
    public void dispose() {
        if ( mMenu != null ) {
            mMenu.dispose();
        }
    }

    public void setFullscreenAd( IFullscreenAd ad ) {
        mFullscreenAd = ad;
    }

}
