/*
 * Builds the game and runs it frame by frame. create makes the graphics and sound renderers, then
 * one input multiplexer and the Controller that takes it. Each render clears the colour buffer and
 * lets the Controller run one frame. The Controller keeps whatever ad the constructor got, and
 * dispose releases the Controller, the renderer and the assets in turn.
 */
package de.pelrozo.shipsim;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;

import de.pelrozo.shipsim.renderer.GraphicsRenderer;
import de.pelrozo.shipsim.renderer.SoundRenderer;
import de.pelrozo.shipsim.util.AssetMan;

/**
 * The application: loads the renderers and hands every frame to the Controller. The full-screen
 * ad is null where there is none, as on the desktop.
 */
public class ShipSimGame implements ApplicationListener {

    private final IFullscreenAd mFullscreenAd;
    private Controller mController;

    public ShipSimGame( IFullscreenAd fullscreenAd ) {
        mFullscreenAd = fullscreenAd;
    }

    @Override
    public void create() {
        // The back key is caught, so on Android it reaches the game instead of closing the app.
        Gdx.input.setCatchKey( Keys.BACK, true );
        // The renderers come first: the Controller's cameras read the frame size.
        GraphicsRenderer.create();
        SoundRenderer.create();
        InputMultiplexer mux = new InputMultiplexer();
        // The multiplexer is installed before the Controller exists, so the processors the
        // Controller adds to it get input from the first frame on.
        Gdx.input.setInputProcessor( mux );
        mController = new Controller( mux );
        mController.setFullscreenAd( mFullscreenAd );
    }

    @Override
    public void render() {
        // GraphicsRenderer.beginScene clears depth only.
        Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT );
        mController.frame();
    }

    @Override
    public void resize( int width, int height ) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        mController.dispose();
        GraphicsRenderer.dispose();
        AssetMan.dispose();
    }
}
