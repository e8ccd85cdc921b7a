/*
 * Turns touch, keyboard and optional accelerometer input into throttle, steering, fire and reset
 * requests for the player's ship, draws the translucent on-screen pads, and runs the pause and
 * finish menus. Input handlers only set target values and one-shot flags; frame() pushes them to
 * the ship while the race runs, reads back thrust and rudder for the stick sprites, and clears the
 * fire and reset flags it consumes. render(SpriteBatch) draws the pads during countdown and race,
 * while render() draws the menu Stage. The Stage is rebuilt whenever a menu opens, faded in and
 * out, and only acted on and drawn while paused or once a results table exists. Its buttons set
 * quit, restart and pause signals for the caller to poll.
 */
package de.pelrozo.shipsim.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;

import de.pelrozo.shipsim.game.Game;
import de.pelrozo.shipsim.game.Player;
import de.pelrozo.shipsim.util.AssetMan;
import de.pelrozo.shipsim.util.Prefs;
import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.util.Texts;
import de.pelrozo.shipsim.util.TimeoutClickListener;
import de.pelrozo.shipsim.util.Vis;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.weapon.WeaponType;

public class ControlsOverlay implements InputProcessor
{
    /**
     * Seconds for a menu fade, and also the delay before a menu button's action runs, so the flag
     * is set once the fade has finished.
     */
    private static final float MENU_ANIM_DUR = 0.2f;
    /**
     * Fraction of a pad's width and height by which its touch area extends past each edge. For a 3
     * cm wide steering pad this adds 2.7 cm on the left and on the right.
     */
    private static final float EXTRA_PAD_MARGIN = 0.9f;
    private final Game mGame;
    private final BitmapFont mFont;
    private Sprite mAccDpadSprite;
    private Sprite mSteerDpadSprite;
    private Sprite mAccStickSprite;
    private Sprite mSteerStickSprite;
    private Sprite mWeaponSprite;
    private Sprite mResetSprite;
    private Sprite mResetIconSprite;
    private Sprite mPauseSprite;
    /**
     * Pixels per centimetre. Used to scale the overlay text and as the maximum distance between
     * the two taps of a double tap.
     */
    private final float CM = Vis.cm2px(1);
    private GlyphLayout mOutOfTrackGlyph;
    private GlyphLayout mResetGlyph;
    /**
     * Counts calls to frame(). It drives the every-fourth-frame sensor polling and the fade timing
     * of the calibration message.
     */
    private long mFrame = 0;
    private final Stage mStage;
    private final boolean mSensorSteering;
    private final Vector2 mSensorSteeringReference = new Vector2();
    /**
     * Last three sensor samples, oldest in slot 0 and newest in slot 2. x holds throttle samples
     * and y holds steering samples.
     */
    private final Vector2 mSensorHistory[] = new Vector2[] { new Vector2(),
            new Vector2(), new Vector2() };
    /**
     * Starts far in the past so that mFrame minus this value is already at least 80 on the first
     * frame, which keeps the calibration message hidden at start.
     */
    private long mSensorLastCalibFrame = -99999;

    /**
     * Pointer id of the finger holding each pad, or -1 when no finger holds it. While a pad is
     * held, pollSensors leaves that axis alone.
     */
    private int mAccPointer = -1;
    private int mSteerPointer = -1;
    /**
     * The targets are what the input asks for. mThrottle and mSteering are read back from the ship
     * and only position the stick sprites.
     */
    private float mThrottleTarget = 0;
    private float mSteeringTarget = 0;
    private float mThrottle = 0;
    private float mSteering = 0;
    private int mWeaponType = WeaponType.NONE;
    private boolean mFireWeapon = false;
    private boolean mCanReset = false;
    private boolean mOutOfBounds = false;
    private boolean mReset = false;
    private boolean mQuit = false;
    private boolean mRestart = false;
    private boolean mPause = false;
    private ResultsTable mResultsTable;
    /**
     * Starts at -1 so the first check against the finished-player count, which is never negative,
     * always builds the table.
     */
    private int mResultsTableRows = -1;
    /**
     * Time and position of the last touch release, compared with the next release to detect a
     * double tap.
     */
    private long mLastTouchTime = 0;
    private final Vector2 mLastTouchPos = new Vector2();

    public ControlsOverlay(Game game)
    {
        mGame = game;
        Skin skin = AssetMan.loadSkin();
        mFont = skin.getFont("heading-font");
        mAccDpadSprite = new Sprite(skin.getRegion("dpady"));
        mSteerDpadSprite = new Sprite(skin.getRegion("dpadx"));
        mAccStickSprite = new Sprite(skin.getRegion("stick"));
        mSteerStickSprite = new Sprite(skin.getRegion("stick"));
        mWeaponSprite = new Sprite(skin.getRegion("button"));
        mResetSprite = new Sprite(skin.getRegion("button"));
        mResetIconSprite = new Sprite(skin.getRegion("reset"));
        mPauseSprite = new Sprite(skin.getRegion("cogwheel"));
        mOutOfTrackGlyph = new GlyphLayout();
        mResetGlyph = new GlyphLayout();
        mStage = new Stage();
        // Sprite positions come from the screen size at construction time.
        layout();
        setAcc(0);
        mSteeringTarget = 0;
        // Sensor steering needs both an accelerometer and the sensor controls preference. Until a
        // calibration is saved, the neutral point is 2 on Z and 0 on Y.
        mSensorSteering = Gdx.input
                .isPeripheralAvailable(Input.Peripheral.Accelerometer)
                && Prefs.getBool(Prefs.SENSOR_CONTROLS_ENABLED, false);
        // The x field holds the Z reference used for throttle and the y field holds the Y
        // reference used for steering, matching what calibrateSensors saves.
        mSensorSteeringReference.x = Prefs.getFloat(Prefs.SENSOR_CONTROLS_REFX, 2);
        mSensorSteeringReference.y = Prefs.getFloat(Prefs.SENSOR_CONTROLS_REFY, 0);
    }

    private void layout()
    {
        // Positions use sprite coordinates with the origin at the bottom left. The throttle pad is
        // a half-width strip at the bottom-right edge, the steering pad a half-height strip at the
        // bottom left, the weapon button sits top left, the reset button in the centre and the
        // cogwheel near the top right.
        int screenX = Gdx.graphics.getWidth(), screenY = Gdx.graphics
                .getHeight();
        float heightDpadPx = Vis.cm2px(3);
        mAccDpadSprite.setPosition(screenX - heightDpadPx / 2, 0);
        mAccDpadSprite.setSize(heightDpadPx / 2, heightDpadPx);
        mAccDpadSprite.setAlpha(0.12f);
        mSteerDpadSprite.setPosition(0, 0);
        mSteerDpadSprite.setSize(heightDpadPx, heightDpadPx / 2);
        mSteerDpadSprite.setAlpha(0.12f);
        float widthStickPx = Vis.cm2px(0.8f);
        mAccStickSprite.setSize(widthStickPx, widthStickPx);
        mAccStickSprite.setAlpha(0.12f);
        mSteerStickSprite.setSize(widthStickPx, widthStickPx);
        mSteerStickSprite.setAlpha(0.12f);
        float widthButton = Vis.cm2px(2);
        mWeaponSprite.setPosition(0, screenY - widthButton);
        mWeaponSprite.setSize(widthButton, widthButton);
        mWeaponSprite.setAlpha(0.12f);
        mResetSprite.setSize(widthButton, widthButton);
        mResetSprite.setCenter(screenX / 2, screenY / 2);
        mResetSprite.setAlpha(0.6f);
        mResetIconSprite.setSize(0.5f * widthButton, 0.5f * widthButton);
        // The reset icon sits above the button's centre, leaving room for the label that render
        // draws below it.
        mResetIconSprite.setCenter(screenX / 2, screenY / 2 + 0.18f
                * widthButton);
        mResetIconSprite.setAlpha(0.8f);
        float widthCog = Vis.cm2px(0.5f);
        mPauseSprite.setSize(widthCog, widthCog);
        mPauseSprite.setCenter(screenX - widthCog, screenY - 3.4f * widthCog);
        mPauseSprite.setAlpha(0.6f);
    }

    public void registerInputProcessors(InputMultiplexer mux)
    {
        mux.addProcessor(this);
        mux.addProcessor(mStage);
    }

    public void unregisterInputProcessors(InputMultiplexer mux)
    {
        mux.removeProcessor(mStage);
        mux.removeProcessor(this);
    }

    /**
     * Called once per frame before rendering. Its order matters: read back the ship state, poll
     * the sensors, then apply the targets.
     */
    public void frame(float dt)
    {
        Player player = mGame.getPlayer();
        Ship ship = player.mShip;
        // Targets reach the ship only while the race runs. The values read back here are what the
        // sticks show, not the raw targets.
        if (mGame.getState() == Game.STATE_RUNNING)
        {
            // These readbacks drive updateSticks, so the sticks show the ship's actual thrust and
            // rudder rather than the requested targets.
            mThrottle = ship.getThrust();
            mSteering = ship.getRudderAnglePercent();
            mWeaponType = ship.getWeaponType();
            mCanReset = (player.mOutOfTrack || player.mFlipped);
            mOutOfBounds = player.mOutOfTrack;
            // Sensors are polled on frames 0, 4, 8 and so on, so the three-sample average spans
            // about twelve frames.
            if (mSensorSteering && (mFrame & 0x03) == 0)
                pollSensors();
            ship.setThrust(mThrottleTarget);
            ship.setRudders(mSteeringTarget);
            // Fire and reset act once: the flag is cleared after one use, so a single tap or key
            // event triggers one shot or reset.
            if (mFireWeapon)
            {
                ship.fireWeapon();
                mFireWeapon = false;
            }
            if (mReset)
            {
                player.reset();
                mReset = false;
            }
        }
        if (mGame.getState() == Game.STATE_PLAYER_FINISHED)
        {
            // The finish menu is built on the first finished frame. After that mResultsTable is
            // non-null, so the menu is not built again, and the table is only refreshed.
            if (mResultsTable == null)
            {
                buildFinishMenu();
                showMenu();
            }
            updateResultsTable();
            // Holds the ship still in every frame after the finish.
            ship.setThrust(0);
            ship.setRudders(0);
            mWeaponType = WeaponType.NONE;
        }
        
        // The stage runs its fade actions and button timers only while a menu is visible.
        if (mStage != null && (mPause || mResultsTable != null))
            mStage.act(dt);
        
        mFrame++;
    }

    public void render(SpriteBatch batch)
    {
        // Nothing is drawn while paused, and nothing outside countdown and race, so the pads
        // disappear once the finish menu is up.
        if (!mPause)
            switch (mGame.getState())
            {
            case Game.STATE_COUNTDOWN:
            case Game.STATE_RUNNING:
                updateSticks();
                // Selects texture unit 0 before drawing the sprites.
                Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
                mAccDpadSprite.draw(batch);
                mSteerDpadSprite.draw(batch);
                mAccStickSprite.draw(batch);
                mSteerStickSprite.draw(batch);
                if (mWeaponType != WeaponType.NONE)
                    mWeaponSprite.draw(batch);
                if (mCanReset)
                {
                    // Pulses between 0.5 and 1.0 alpha, with a period of 2π/0.005 ms, about 1.26
                    // s. It is used for the off-track warning.
                    float blinkalpha = 0.75f + 0.25f * (float) Math.sin(TimeUtils.millis() * 0.005);
                    mResetSprite.draw(batch);
                    mResetIconSprite.draw(batch);
                    // The font is shared, so scale and colour are set again before each piece of
                    // text.
                    mFont.getData().setScale(CM * 0.4f / 64f);
                    mFont.setColor(1, 1, 1, 0.7f);
                    mResetGlyph.setText(mFont, Texts.get("reset"));
                    // Centres the label horizontally on the reset button and places it below the
                    // button's middle, under the icon.
                    mFont.draw(batch, mResetGlyph,
                            mResetSprite.getX() + mResetSprite.getWidth() / 2
                                    - mResetGlyph.width / 2,
                            mResetSprite.getY() + mResetSprite.getHeight() / 2
                                    - mResetGlyph.height);
                    if (mOutOfBounds)
                    {
                        mFont.getData().setScale(0.5f * CM / 64f);
                        mFont.setColor(1, 1, 1, blinkalpha);
                        mOutOfTrackGlyph.setText(mFont,
                                Texts.get("offtrack"));
                        // The warning is placed above the reset button, three text heights over
                        // its top edge.
                        mFont.draw(batch, mOutOfTrackGlyph,
                                mResetSprite.getX() + mResetSprite.getWidth()
                                        / 2 - mOutOfTrackGlyph.width / 2,
                                mResetSprite.getY() + mResetSprite.getHeight()
                                        + mOutOfTrackGlyph.height * 3);
                    }
                }
                mPauseSprite.draw(batch);
                // Shows the calibration notice for 80 frames after a double tap. Alpha starts at
                // 0.9 and drops by 0.012 per frame, reaching 0 after 75 frames. It reuses the
                // off-track layout and position.
                if (mFrame - mSensorLastCalibFrame < 80)
                {
                    mFont.getData().setScale(CM * 0.4f / 64f);
                    mFont.setColor(1, 1, 1, 0.9f - (mFrame - mSensorLastCalibFrame) * 0.012f);
                    mOutOfTrackGlyph.setText(mFont, Texts.get("calibrated"));
                    mFont.draw(batch, mOutOfTrackGlyph,
                            mResetSprite.getX() + mResetSprite.getWidth()
                                    / 2 - mOutOfTrackGlyph.width / 2,
                            mResetSprite.getY() + mResetSprite.getHeight()
                                    + mOutOfTrackGlyph.height * 3);
                    
                }
            
            }
    }

    /**
     * Draws the menu Stage with its own batch. It draws only while the pause menu is open or after
     * the finish menu exists.
     */
    public void render()
    {
        if (mPause || mResultsTable != null)
            mStage.draw();
    }

    /**
     * The weapon type read back from the ship, or NONE after the finish.
     */
    public int getWeapon()
    {
        return mWeaponType;
    }

    /**
     * Set by the Quit button, by Continue on the finish menu, or by back after the finish.
     */
    public boolean isQuitSignal()
    {
        return mQuit;
    }

    public boolean isPauseSignal()
    {
        return mPause;
    }

    public boolean isRestartSignal()
    {
        return mRestart;
    }

    @Override
    public boolean keyDown(int keycode)
    {
        // Recomputes every key-driven target from the keys held right now, whatever key triggered
        // the event. This overwrites any touch or sensor targets.
        checkKeys();
        if (keycode == Input.Keys.BACK
                || keycode == Input.Keys.ESCAPE)
        {
            // After the finish back quits; otherwise it toggles the pause menu.
            if (mGame.getState() == Game.STATE_PLAYER_FINISHED)
            {
                mQuit = true;
            } else
            {
                mPause = !mPause;
                if (mPause)
                {
                    buildPauseMenu();
                    showMenu();
                }
                else
                    hideMenu();
            }
        }
        // Returning true consumes every key event, so the Stage registered after this processor
        // never receives keys.
        return true;
    }

    @Override
    public boolean keyUp(int keycode)
    {
        checkKeys();
        return true;
    }

    @Override
    public boolean keyTyped(char character)
    {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        // Quadrants are 0 top-left, 1 top-right, 2 bottom-left and 3 bottom-right. On the throttle
        // pad the top half means forward and the bottom half reverse. On the steering pad the left
        // half means -1 and the right half +1.
        if (!mPause)
        {
            int quad = getPadHitQuadrant(mAccDpadSprite, screenX, screenY,
                    EXTRA_PAD_MARGIN);
            if (quad >= 0)
            {
                if (quad == 0 || quad == 1)
                    setAcc(1);
                if (quad == 2 || quad == 3)
                    setAcc(-1);
                // Remembering the pointer lets drags and the release of this same finger update or
                // clear the pad, while other fingers work other pads.
                mAccPointer = pointer;
            }
            quad = getPadHitQuadrant(mSteerDpadSprite, screenX, screenY,
                    EXTRA_PAD_MARGIN);
            if (quad >= 0)
            {
                if (quad == 0 || quad == 2)
                    mSteeringTarget = -1;
                if (quad == 1 || quad == 3)
                    mSteeringTarget = 1;
                mSteerPointer = pointer;
            }
        }
        // Returning false lets the Stage also receive the touch, so menu buttons still work.
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button)
    {
        if (!mPause)
        {
            // Lifting the finger that holds a pad returns that axis to zero.
            if (pointer == mAccPointer)
            {
                setAcc(0);
                mAccPointer = -1;
            }
            if (pointer == mSteerPointer)
            {
                mSteeringTarget = 0;
                mSteerPointer = -1;
            }
            // The weapon fires on release inside the button, with a 10% margin. Any other release
            // clears a pending fire that frame() has not yet used.
            int quad = getPadHitQuadrant(mWeaponSprite, screenX, screenY, 0.1f);
            if (quad >= 0)
                mFireWeapon = true;
            else
                mFireWeapon = false;
            // Reset uses the exact button bounds with no margin, and frame() acts on it only while
            // the race runs.
            if (getPadHitQuadrant(mResetSprite, screenX, screenY, 0) >= 0)
                mReset = true;
            else
                mReset = false;
            // The cogwheel is drawn only until the finish, where the finish menu takes its place.
            if (mGame.getState() != Game.STATE_PLAYER_FINISHED
                    && getPadHitQuadrant(mPauseSprite, screenX, screenY, 0.1f) >= 0)
            {
                mPause = true;
                buildPauseMenu();
                showMenu();
            }
            // Temp.p2d is scratch space here, used to avoid allocating a vector for the distance
            // check.
            long timeNow = TimeUtils.millis();
            Temp.p2d.set(screenX, screenY);
            // check if double tap on screen close together
            if ((timeNow - mLastTouchTime < 500 && mLastTouchPos.dst(Temp.p2d) <= CM) && mSensorSteering)
                calibrateSensors();
            // Recorded on every release, so three quick taps count as two double taps and
            // calibrate twice.
            mLastTouchTime = timeNow;
            mLastTouchPos.set(screenX, screenY);
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer)
    {
        if (!mPause)
        {
            // Only the finger that started on a pad can change it. Dragging past the centre flips
            // the direction. Leaving the enlarged area returns -1, which keeps the last value.
            if (pointer == mAccPointer)
            {
                int quad = getPadHitQuadrant(mAccDpadSprite, screenX, screenY,
                        EXTRA_PAD_MARGIN);
                if (quad >= 0)
                {
                    if (quad == 0 || quad == 1)
                        setAcc(1);
                    if (quad == 2 || quad == 3)
                        setAcc(-1);
                }
            }
            if (pointer == mSteerPointer)
            {
                int quad = getPadHitQuadrant(mSteerDpadSprite, screenX, screenY,
                        EXTRA_PAD_MARGIN);
                if (quad >= 0)
                {
                    if (quad == 0 || quad == 2)
                        mSteeringTarget = -1;
                    if (quad == 1 || quad == 3)
                        mSteeringTarget = 1;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY)
    {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY)
    {
        return false;
    }

    // ########## AUX ##########

    private int getPadHitQuadrant(Sprite sprite, int x, int y,
            float extraMarginPerc)
    {
        // Returns the quadrant of the sprite that was hit, or -1 on a miss. The margin widens the
        // hit box, but the split into halves stays at the sprite's own centre.
        int quadrant;
        // Touch y counts down from the top edge, while sprite y counts up from the bottom, so it
        // is flipped first.
        int correctY = correctY(y);
        float sx = sprite.getX();
        float sy = sprite.getY();
        float sw = sprite.getWidth();
        float sh = sprite.getHeight();
        float m = extraMarginPerc;
        // Example: with a sprite at x = 0, width 100 and m = 0.9, any x from -90 to 190 hits.
        if (x < sx - m * sw
                || x > sx + (1 + m) * sw
                || correctY < sy - m * sh
                || correctY > sy + (1 + m) * sh)
            quadrant = -1;
        else
        {
            boolean bx = x < sx + 0.5f * sw ? true : false;
            boolean by = correctY < sy + 0.5f * sh ? true : false;
            // Left-bottom gives 2, left-top 0, right-bottom 3 and right-top 1.
            quadrant = bx ? (by ? 2 : 0) : (by ? 3 : 1);
        }
        return quadrant;
    }

    private int correctY(int y)
    {
        // Uses the current screen height, which matches the layout only while the screen size is
        // unchanged.
        return Gdx.graphics.getHeight() - y;
    }

    private void setAcc(float acc)
    {
        mThrottleTarget = acc;
    }

    /**
     * Moves each stick a quarter of its pad's length per unit of value. On the 3 cm throttle pad,
     * full thrust puts the stick 0.75 cm above the centre.
     */
    private void updateSticks()
    {
        float x = mAccDpadSprite.getX() + mAccDpadSprite.getWidth() * 0.5f;
        float y = mAccDpadSprite.getY() + mAccDpadSprite.getHeight() * 0.5f;
        float dy = mThrottle * mAccDpadSprite.getHeight() * 0.25f;
        mAccStickSprite.setCenter(x, y + dy);
        x = mSteerDpadSprite.getX() + mSteerDpadSprite.getWidth() * 0.5f;
        y = mSteerDpadSprite.getY() + mSteerDpadSprite.getHeight() * 0.5f;
        float dx = mSteering * mSteerDpadSprite.getWidth() * 0.25f;
        mSteerStickSprite.setCenter(x + dx, y);
    }

    private void checkKeys()
    {
        // Thrust is set rather than summed, so holding up and down together gives -1 because down
        // is checked last. Steering is summed, so holding left and right together gives 0.
        float thrust = 0, rudderAngle = 0;
        if (Gdx.input.isKeyPressed(Input.Keys.U) || Gdx.input.isKeyPressed(Input.Keys.DPAD_UP))
            thrust = 1;
        if (Gdx.input.isKeyPressed(Input.Keys.J) || Gdx.input.isKeyPressed(Input.Keys.DPAD_DOWN))
            thrust = -1;
        if (Gdx.input.isKeyPressed(Input.Keys.K) || Gdx.input.isKeyPressed(Input.Keys.DPAD_RIGHT))
            rudderAngle += 1;
        if (Gdx.input.isKeyPressed(Input.Keys.H) || Gdx.input.isKeyPressed(Input.Keys.DPAD_LEFT))
            rudderAngle += -1;
        setAcc(thrust);
        mSteeringTarget = rudderAngle;
        // Fire and reset follow the held state at the moment of the key event. frame() clears them
        // after one use, so holding space fires once per key event, not once per frame.
        mFireWeapon = Gdx.input.isKeyPressed(Input.Keys.SPACE);
        mReset = Gdx.input.isKeyPressed(Input.Keys.R);
    }
    
    private void buildPauseMenu()
    {
        // Clearing removes any earlier menu's actors, so pause and finish menus never stack.
        mStage.clear();

        Skin skin = AssetMan.loadSkin();
        final Image vignette = new Image(skin.getDrawable("vignette"));
        vignette.setColor(1, 1, 1, 0.5f);
        vignette.setSize(mStage.getWidth(), mStage.getHeight());
        // The vignette ignores touches so they reach the table's buttons.
        vignette.setTouchable(Touchable.disabled);
        mStage.addActor(vignette);
        
        final Table table = new Table();
        table.setSize(mStage.getWidth(), mStage.getHeight());
        mStage.addActor(table);

        float PAD = Vis.getDefaultPadding();
        final float bWidth = Vis.getButtonWidth() * 1.4f;
        final float bHeight = Vis.getButtonHeight() * 1.0f;

        // Unpausing waits for the fade, so touch controls stay blocked until the menu has gone.
        final Runnable continueRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                mPause = false;
            }
        };
        
        TextButton buttonContinue = new TextButton(Texts.get("continue"), skin, "main");
        buttonContinue.getLabel().setFontScale(Vis.getLabelTextScale());
        buttonContinue.pad(PAD);
        // The handler hides the menu at once and runs the runnable once the fade delay has passed.
        buttonContinue.addListener(new TimeoutClickListener(750)
        {
            @Override
            public void clicked2()
            {
                hideMenu();
                // The action is attached to the table, which acts only while the stage acts. Stage
                // acting depends on mPause, which is still true during this delay.
                table.addAction(Actions.sequence(Actions.delay(MENU_ANIM_DUR), Actions.run(continueRunnable)));
            }
        });

        final Runnable restartRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                mRestart = true;
            }
        };
        
        TextButton buttonRestart = new TextButton(Texts.get("restart"), skin);
        buttonRestart.getLabel().setFontScale(Vis.getLabelTextScale());
        buttonRestart.pad(PAD);
        buttonRestart.addListener(new TimeoutClickListener(750)
        {
            @Override
            public void clicked2()
            {
                hideMenu();
                table.addAction(Actions.sequence(Actions.delay(MENU_ANIM_DUR), Actions.run(restartRunnable)));
            }
        });
        
        final Runnable quitRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                mQuit = true;
            }
        };
        
        TextButton buttonQuit = new TextButton(Texts.get("quitrace"), skin);
        buttonQuit.getLabel().setFontScale(Vis.getLabelTextScale());
        buttonQuit.addListener(new TimeoutClickListener(750)
        {
            @Override
            public void clicked2()
            {
                hideMenu();
                table.addAction(Actions.sequence(Actions.delay(MENU_ANIM_DUR), Actions.run(quitRunnable)));
            }
        });
        
        // One centred column: Continue, Restart, Quit.
        table.add(buttonContinue).height(bHeight).width(bWidth).pad(PAD);
        table.row();
        table.add(buttonRestart).height(bHeight).width(bWidth).pad(PAD);
        table.row();
        table.add(buttonQuit).height(bHeight).width(bWidth).pad(PAD);
        
    }

    /**
     * Built once when the player finishes. It shows the live results above Restart and Continue.
     */
    private void buildFinishMenu()
    {
        mStage.clear();

        Skin skin = AssetMan.loadSkin();
        final Image vignette = new Image(skin.getDrawable("vignette"));
        vignette.setColor(1, 1, 1, 0.5f);
        vignette.setSize(mStage.getWidth(), mStage.getHeight());
        vignette.setTouchable(Touchable.disabled);
        mStage.addActor(vignette);

        final Table table = new Table();
        table.setSize(mStage.getWidth(), mStage.getHeight());
        mStage.addActor(table);
        
        // Columns hold rank, name and time, right-, left- and right-aligned. The table spans both
        // button columns below it.
        mResultsTable = new ResultsTable();
        mResultsTable.setAlignment(new int[]{ Align.right, Align.left, Align.right });
        table.add(mResultsTable.getTable()).colspan(2);

        float PAD = Vis.getDefaultPadding();
        final float bWidth = Vis.getButtonWidth() * 1.4f;
        final float bHeight = Vis.getButtonHeight() * 1.0f;

        // On the finish menu, Continue leaves the race by raising the quit signal.
        final Runnable continueRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                mQuit = true;
            }
        };
        
        TextButton buttonContinue = new TextButton(Texts.get("continue"), skin, "main");
        buttonContinue.getLabel().setFontScale(Vis.getLabelTextScale());
        buttonContinue.pad(PAD);
        buttonContinue.addListener(new TimeoutClickListener(1200)
        {
            @Override
            public void clicked2()
            {
                hideMenu();
                table.addAction(Actions.sequence(Actions.delay(MENU_ANIM_DUR), Actions.run(continueRunnable)));
            }
        });

        final Runnable restartRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                mRestart = true;
            }
        };
        
        TextButton buttonRestart = new TextButton(Texts.get("restart"), skin);
        buttonRestart.getLabel().setFontScale(Vis.getLabelTextScale());
        buttonRestart.addListener(new TimeoutClickListener(1200)
        {
            @Override
            public void clicked2()
            {
                hideMenu();
                table.addAction(Actions.sequence(Actions.delay(MENU_ANIM_DUR), Actions.run(restartRunnable)));
            }
        });
        
        // Starts the button row below the results, with extra space above it.
        table.row().padTop(4 * PAD);
        table.add(buttonRestart).height(bHeight).width(bWidth).padRight(PAD);
        table.add(buttonContinue).height(bHeight).width(bWidth);
        
    }

    private void showMenu()
    {
        // Starts fully transparent, then fades the whole stage in.
        mStage.getRoot().setColor(1, 1, 1, 0);
        mStage.getRoot().addAction(Actions.fadeIn(MENU_ANIM_DUR, Interpolation.sine));
        mStage.getRoot().setTouchable(Touchable.enabled);
    }

    private void hideMenu()
    {
        mStage.getRoot().addAction(Actions.fadeOut(MENU_ANIM_DUR, Interpolation.sine));
        // Touch is disabled at once rather than after the fade, so a second click cannot land
        // while the menu fades out.
        mStage.getRoot().setTouchable(Touchable.disabled);
    }
    
    private void updateResultsTable()
    {
        int nFinished = mGame.getNumFinishedPlayers();
        // Rebuilt only when the number of finished players changes, not every frame.
        if (nFinished != mResultsTableRows)
        {
            mResultsTable.clear();
            mResultsTable.addHeading("Results");
            mResultsTable.addHeader("Pos", "Name", "Time");
            int n = mGame.getNumPlayers();
            mResultsTableRows = 0;
            // Lists every race position from 1 to n. Players who have not finished keep an empty
            // row with only the rank shown.
            for (int rank = 1; rank <= n; rank++)
            {
                Player p = mGame.getPlayerByRacePos(rank);
                if (p.isFinished())
                {
                    // Format is minutes:seconds:hundredths, with hours dropped by the % 3600.
                    // Example: mTime 75.437 gives 75 s, so 1 min, 15 s and (int)7543.7 % 100 = 43,
                    // shown as "01:15:43".
                    int totalSecs = (int) p.mTime;
                    int minutes = ((totalSecs % 3600) / 60);
                    int seconds = totalSecs % 60;
                    int hundredths = (int) (p.mTime * 100) % 100;
                    String timeString = String.format("%02d:%02d:%02d",
                            minutes, seconds, hundredths);
                    mResultsTable.addRow(rank + "", p.mName, timeString);
                    mResultsTableRows++;
                } else
                    mResultsTable.addRow(rank + "", "", "");
            }
        }
    }

    private void pollSensors()
    {
        // Shifts the history one slot older. When a pad is held, slot 2 is not refreshed, so that
        // axis keeps its last sample.
        mSensorHistory[0].x = mSensorHistory[1].x;
        mSensorHistory[0].y = mSensorHistory[1].y;
        mSensorHistory[1].x = mSensorHistory[2].x;
        mSensorHistory[1].y = mSensorHistory[2].y;
        if (mSteerPointer < 0)
        {
            // Y is multiplied by the sign of X, so a negative X reading reverses steering.
            // calibrateSensors applies the same sign so the reference matches.
            float sign = Math.signum(Gdx.input.getAccelerometerX());
            float steering = Gdx.input.getAccelerometerY() * sign - mSensorSteeringReference.y;
            mSensorHistory[2].y = steering;
            // Averages the last three samples to smooth jitter, for example 0.3, 0.6 and 0.9 give
            // 0.6. The result is not clamped here.
            mSteeringTarget = 0.333333f * (   mSensorHistory[0].y
                                            + mSensorHistory[1].y
                                            + mSensorHistory[2].y);
        }
        if (mAccPointer < 0)
        {
            // Throttle is the Z reading minus the stored neutral Z, so tilting away from the
            // calibrated pose speeds up or reverses.
            float throttle = Gdx.input.getAccelerometerZ() - mSensorSteeringReference.x;
            mSensorHistory[2].x = throttle;
            mThrottleTarget   = 0.333333f * (   mSensorHistory[0].x
                                              + mSensorHistory[1].x
                                              + mSensorHistory[2].x);
        }
    }

    private void calibrateSensors()
    {
        // Takes the current readings as the neutral pose, so holding the device still now gives
        // zero throttle and steering. It saves them to the preferences and starts the on-screen
        // notice.
        float sign = Math.signum(Gdx.input.getAccelerometerX());
        mSensorSteeringReference.x = Gdx.input.getAccelerometerZ();
        mSensorSteeringReference.y = Gdx.input.getAccelerometerY() * sign;
        Prefs.setFloat(Prefs.SENSOR_CONTROLS_REFX, mSensorSteeringReference.x);
        Prefs.setFloat(Prefs.SENSOR_CONTROLS_REFY, mSensorSteeringReference.y);
        mSensorLastCalibFrame = mFrame;
    }
}
