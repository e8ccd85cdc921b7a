/*
 * Draws the 2D race HUD and prepares the gate overlay data read by another renderer. frame(dt)
 * advances the logic for the current game state and animates pooled text balloons; render(batch)
 * then draws for that same state. During the countdown, a balloon and a sound start each time the
 * race time crosses a whole second. During the race, a change of next gate plays a sound and fully
 * rebuilds the gate overlays; on every 8th frame, only the overlay alphas and the track dots are
 * refreshed. All text shares one BitmapFont, so each draw path sets its own scale first.
 */
package de.pelrozo.shipsim.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import de.pelrozo.shipsim.game.Game;
import de.pelrozo.shipsim.game.Player;
import de.pelrozo.shipsim.game.RaceGame;
import de.pelrozo.shipsim.game.TrackGate;
import de.pelrozo.shipsim.util.AssetMan;
import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.util.Vis;

/**
 * Holds and renders elements that are treated as an overlay
 * on the 3D environment.
 */
public class GameOverlay {

	/**
	 * Render data for one gate overlay: a world transform for a quad, a texture index (-1 until
	 * set up), a texture coordinate scaling and a tint.
	 */
	public static class GateOverlay {
		protected final Matrix4 mTransform = new Matrix4();
		protected int mTexture = -1;
		protected final Matrix3 mTexTransform = new Matrix3();
		protected final Color mColor = new Color(Color.WHITE);
	}

	private final float CM = Vis.cm2px(1);
	private final Game mGame;
	private final BitmapFont mFont;
	private final GateOverlay[] mGateOverlays;
	private final Sound mGateSound;
	private final Sound[] mCountdownSound;
	private GlyphLayout mDebugTextGlyph;
	/**
	 * Starts at a value chosen to differ from the game's next gate index, so the first race frame
	 * takes the changed-gate branch.
	 */
	private int mNextGate = -111;
	private long mFrame = 0;
	private int mWidth, mHeight;
	/**
	 * Fixed pool of balloons; a balloon with alpha at or below 0 is free to reuse.
	 */
	private final TextBalloon[] mTextBalloons = new TextBalloon[4];
	/**
	 * Last position and lap shown; -1 forces the first layout.
	 */
	private int mPosition = -1, mLap = -1;
	private GlyphLayout mPositionGlyph;
	protected GlyphLayout mLapGlyph;
	private float mMargin = 0;
	private float mSmallFontScale = -1;
	private Sprite mTrackbarSprite;
	private Sprite[] mTrackDotSprites;

	public GameOverlay(Game game) {
		mGame = game;

		Skin skin = AssetMan.loadSkin();
		mFont = skin.getFont("heading-font");
		mGateSound = AssetMan.loadSound("sound/gate.wav");
		mCountdownSound = new Sound[] { AssetMan.loadSound("sound/countdown2.wav"), AssetMan.loadSound("sound/countdown1.wav")};

		mWidth = Gdx.graphics.getWidth();
		mHeight = Gdx.graphics.getHeight();
		mMargin = 0.2f*CM;
		// Base scale for small text: half of the CM/64 factor that balloons use at scale 1.
		mSmallFontScale = 0.5f*CM / 64.0f;

		mGateOverlays = new GateOverlay[2];
		mGateOverlays[0] = new GateOverlay();
		mGateOverlays[1] = new GateOverlay();
		// This call casts the game to RaceGame, so construction requires a RaceGame.
		updateGateOverlays(true);

		for (int i = 0; i < mTextBalloons.length; i++){
			TextBalloon t = new TextBalloon();
			t.alpha = 0;
			mTextBalloons[i] = t;
		}

		mPositionGlyph = new GlyphLayout();
		mLapGlyph = new GlyphLayout();
		
		TextureRegion trackbarTexture = skin.getRegion("trackbar");
		TextureRegion trackDotTexture = skin.getRegion("trackdot");
		mTrackbarSprite = new Sprite(trackbarTexture);
		// Track bar is centered horizontally, 0.3 cm below the top edge, and scaled to 0.1 cm
		// high.
		mTrackbarSprite.setCenter(mWidth/2, mHeight - 0.3f*CM);
		mTrackbarSprite.setScale(0.1f*CM / trackbarTexture.getRegionHeight());
		mTrackbarSprite.setAlpha(0.82f);
		
		// One dot per player, tinted with that player's color; the dots stay at y 0 until the
		// first updateTrackDots.
		mTrackDotSprites = new Sprite[game.getNumPlayers()];
		for (int i = 0; i < game.getNumPlayers(); i++){
			Sprite s = new Sprite(trackDotTexture);
			mTrackDotSprites[i] = s;
			s.setColor(game.getPlayer(i).mColor);
			s.setCenter(mWidth/2, 0);
			s.setScale(0.3f*CM / trackDotTexture.getRegionHeight());
			s.setAlpha(0.82f);
		}
	}


	public void frame (float dt) {
		switch (mGame.getState()) {
		case Game.STATE_COUNTDOWN: frameCountdown(dt); break;
		case Game.STATE_RUNNING: frameRace(dt); break;
		}

		for (int i = 0; i < mTextBalloons.length; i++){
			TextBalloon tb = mTextBalloons[i];
			if (tb.alpha > 0){
				// Fading is per frame, not per dt: from 255, losing 4 each frame, a balloon is
				// gone after 64 frames; it rises 0.05 cm per frame, while its scale grows by
				// dscale per second.
				tb.alpha -= 4;
				tb.y += CM*0.05f;
				tb.scale += tb.dscale*dt;
			}
		}

		mFrame++;
	}

	private void frameCountdown (float dt) {

		double time = mGame.getRaceTime();
		// A new whole second starts when ceil(time) changes. From -2.3 with dt 0.4, ceil goes from
		// -2 to -1, so "2" is shown. From -0.1 with dt 0.2, ceil goes from 0 to 1, so secondsToGo
		// is 0 and "GO" plays.
		if ((int)Math.ceil(time) != (int)Math.ceil(time+dt)){
			int secondsToGo = (int)Math.ceil(time);
			String text;
			if (secondsToGo == 0) {
					text = "GO";
					mCountdownSound[0].play(0.8f);
			}else {
				text = Integer.toString(-secondsToGo);
				mCountdownSound[1].play();
			}
			// The first free balloon takes the text and the method returns; if all four are busy,
			// the text is not shown.
			for (int i = 0; i < mTextBalloons.length; i++){
				TextBalloon tb = mTextBalloons[i];
				if (tb.alpha <= 0) {
					tb.alpha = 255;
					tb.x = mWidth/2;
					tb.y = mHeight*3/4;
					tb.scale = 1;
					tb.dscale = 2;
					tb.str = text;
					tb.layout = new GlyphLayout();
					return;
				}
			}
		}

	}

	private void frameRace (float dt) {

		if (mGame.getNextGateIdx() != mNextGate) {
			mNextGate = mGame.getNextGateIdx();
			mGateSound.play(0.5f);
			updateGateOverlays(true);
		} else {
			// mFrame & 7 is 0 on every 8th frame; only the alphas are refreshed then.
			if ((mFrame & 0x7) == 0)
				updateGateOverlays(false);
		}
		if ((mFrame & 0x7) == 0) {
			updateTrackDots();
		}
	}

	public void render (SpriteBatch batch) {
		switch (mGame.getState()) {
		case Game.STATE_COUNTDOWN: renderCountdown(batch); renderTextBalloons(batch);  break;
		case Game.STATE_RUNNING: renderRace(batch); renderTextBalloons(batch);  break;
		}

		// always render debug text as last overlay (if any)
		renderDebugText(batch);
	}

	private void renderCountdown (SpriteBatch batch) {
	}

	private void renderRace (SpriteBatch batch) {

		RaceGame raceGame = (RaceGame)mGame;
		Player player = mGame.getPlayer();

		// Balloons and debug text change the shared font scale, so it is reset here.
		mFont.getData().setScale(mSmallFontScale);

		// render position info

		if (player.mRacePos != mPosition){
			// The color is set before setText because the layout records the font color when it is
			// built.
			mFont.setColor(1, 1, 1, 0.8f);
			mPositionGlyph.setText(mFont, "POS " + player.mRacePos + "/" + mGame.getNumPlayers());
			mPosition = player.mRacePos;
		}
		mFont.draw(batch, mPositionGlyph, mWidth-mPositionGlyph.width-mMargin, mHeight-mMargin);

		if (player.mLap != mLap){
			mFont.setColor(1, 1, 1, 0.8f);
			mLapGlyph.setText(mFont, "LAP " + player.mLap + "/" + raceGame.getNumLaps());
			mLap = player.mLap;
		}
		// The lap line sits below the position line, by its height plus one extra margin.
		mFont.draw(batch, mLapGlyph, mWidth-mLapGlyph.width-mMargin, mHeight-mPositionGlyph.height-2*mMargin);

		mTrackbarSprite.draw(batch);
		// Dots are drawn in reverse order, so player 0's dot is drawn last and lies on top.
		for (int i = mTrackDotSprites.length-1; i >= 0; --i)
			mTrackDotSprites[i].draw(batch);
	}

	private void renderTextBalloons(SpriteBatch batch) {

		for (int i = 0; i < mTextBalloons.length; i++){
			TextBalloon tb = mTextBalloons[i];
			if (tb.alpha > 0){
				// The layout is rebuilt every frame because the balloon's scale and alpha change
				// each frame.
				mFont.getData().setScale(tb.scale*(CM/64.0f));
				mFont.setColor(1, 1, 1, tb.alpha/255.0f);
				tb.layout.setText(mFont, tb.str);
				float w = tb.layout.width;
				float h = tb.layout.height;
				// Subtracting half the layout size centers the text on the balloon's point.
				mFont.draw(batch, tb.layout, tb.x - w/2, tb.y - h/2);
			}
		}
	}


	public GateOverlay[] getGateOverlays () {
		// Returns null outside the running state, so callers must check for it.
		if (mGame.getState() != Game.STATE_RUNNING)
			return null;
		return mGateOverlays;
	}

	private void updateGateOverlays (boolean fullUpdate) {

		RaceGame raceGame = (RaceGame)mGame;
		TrackGate nextGate = raceGame.getNextGate();
		int iNextGate = raceGame.getNextGateIdx();

		// transforms are only updated on a full update; the first
		// overlay is set up once and does not change afterwards
		if (fullUpdate) {
			for (int i = 0; i < mGateOverlays.length; i++) {
				
				// Overlay 0 is skipped once it has a texture, so the finish gate transform is
				// computed only once.
				if (i == 0 && mGateOverlays[i].mTexture >= 0)
					continue; 

				GateOverlay ov = mGateOverlays[i];
				// first gate overlay is the finish gate (if any),
				// second gate overlay is the next gate to pass.
				TrackGate gate;
				if (i == 0)
					gate = raceGame.getFinishGate();
				else
					gate = nextGate;

				if (gate == null)
					continue;
				
				float width = gate.getWidth();

				// initial transform matrix
				final Vector3 b1 = gate.mBuoyLeft.getCenterPos();
				final Vector3 b2 = gate.mBuoyRight.getCenterPos();
				// Basis: right runs from the left buoy to the right buoy, up is Y, and front is
				// right × up. The transform translates to the gate center, applies the transposed
				// axis matrix, then scales by gate width × 1.5 × 1.
				Temp.vRight.set(b2).sub(b1).nor();
				Temp.vUp.set(Vector3.Y);
				Temp.vFront.set(Temp.vRight).crs(Temp.vUp);
				gate.getCenterPos(Temp.p1);
				ov.mTransform.setToTranslation(Temp.p1);
				Temp.mRotation.set(Temp.vRight, Temp.vUp, Temp.vFront, Vector3.Zero).tra();
				ov.mTransform.mul(Temp.mRotation);
				ov.mTransform.scale(width, 1.5f, 1.0f);

				// Texture coordinates get the same width and height factors as the quad.
				ov.mTexTransform.setToScaling(width, 1.5f);
				// The finish overlay uses texture index 1 and the next-gate overlay uses 0; a
				// value of 0 or more also marks overlay 0 as set up.
				ov.mTexture = (i == 0 ? 1 : 0);
			}
		}

		// alpha of the first overlay depends on lap and next gate,
		// alpha of the second one on the distance from the player

		Vector3 p = mGame.getPlayer(0).mShip.getCenterPos();

		float alpha = 0.3f;
		int lap = mGame.getPlayer().mLap;
		// On the last lap, unless the next gate is index 1, the finish overlay shows at 0.7; on
		// lap 1 with next gate 1 it is hidden; otherwise it shows at 0.3.
		if (lap == raceGame.getNumLaps() && iNextGate != 1)
			alpha = 0.7f;
		else if (lap == 1 && iNextGate == 1)
			alpha = 0.0f; // start -- no need for additional overlay
		mGateOverlays[0].mColor.set(1, 1, 1, alpha);

		// The next gate fades in with distance: 30 units gives 0.5, and 42 units or more reaches
		// the 0.7 cap. It is hidden when the next gate index is 0.
		alpha = Math.min(0.7f, nextGate.distance(p) / 60.0f);
		if (iNextGate == 0)
			alpha = 0.0f;
		mGateOverlays[1].mColor.set(1, 1, 1, alpha);
	}

	private void updateTrackDots(){
		Rectangle bounds = mTrackbarSprite.getBoundingRectangle();
		float y = bounds.y + bounds.height*0.5f;
		for (int i = 0; i < mTrackDotSprites.length; i++){
			Sprite s = mTrackDotSprites[i];
			Player p = mGame.getPlayer(i);
			if (!p.isFinished())
				s.setCenter(bounds.x + p.mTrackPos*bounds.width, y);
			else {
				// move player out of track bar area if finished.
				s.setCenter(-100, 0);
			}
		}
	}

	private void renderDebugText (SpriteBatch batch) {

		if (mDebugTextGlyph != null) {
			// Debug text is drawn at half the small scale, at a fixed pixel spot.
			mFont.getData().setScale(mSmallFontScale * 0.5f);
			mFont.draw(batch, mDebugTextGlyph, 10, 40);
		}
	}

	public void setDebugText (String t) {
		if (mDebugTextGlyph == null)
			mDebugTextGlyph = new GlyphLayout();
		// Yellow is recorded into the layout here, because draw uses the layout's stored color.
		mFont.setColor(1, 1, 0, 0.8f);
		mDebugTextGlyph.setText(mFont, t);
	}



	/**
	 * A floating text: position, current scale, its growth per second, and alpha from 0 to 255.
	 */
	private static class TextBalloon{
		GlyphLayout layout;
		String str;
		float x, y, scale, dscale;
		int alpha;
	}

}
