/*
 * Lets the player cycle through every ship type, arranged on a circle in the 3D world, and pick
 * one; ship types that are not unlocked cannot be selected. The constructor lays out the UI table,
 * builds one ship per type, records the camera's current look targets and then points the camera
 * at the first ship. After each selection change, update() brings the camera, the name label, the
 * locked label and the select button into line with mSelection. hide() removes the built ships and
 * restores the recorded camera targets before the base class hides the screen. Callers attach
 * actions through onBackClick and onSelectClick, then read getSelectedShip.
 */
package de.pelrozo.shipsim.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import de.pelrozo.shipsim.campaign.Regattas;
import de.pelrozo.shipsim.campaign.Ships;
import de.pelrozo.shipsim.game.PlayerInfo;
import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.util.Texts;
import de.pelrozo.shipsim.util.Vis;
import de.pelrozo.shipsim.world.IItemManager;
import de.pelrozo.shipsim.world.LookCamera;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.ships.ShipFactory;

public class ShipSelection extends Screen {

	/**
	 * Radius in world units of the circle around CENTER on which the ships are placed.
	 */
	private final static float RADIUS = 20;
	private final static Vector3 CENTER = new Vector3(25,8,25);
	/**
	 * Camera look targets recorded at construction and put back by hide.
	 */
	private Vector3 mOldCamPos;
	private Vector3 mOldCamDir;
	/**
	 * Parallel arrays: index i of mShipTypes and mShips refer to the same ship, and mSelection
	 * indexes both.
	 */
	private int[] mShipTypes;
	private Ship[] mShips;
	private int mSelection = 0;
	private final IItemManager mItemMan;
	private final Regattas mRegattas;
	private Label mNameLabel;
	private Label mLockedLabel;
	private ImageTextButton mBackButton;
	private TextButton mSelectButton;

	public ShipSelection(Stage stage, Skin skin, Regattas regattas, IItemManager man) {
		super(stage);

		mItemMan = man;
		mRegattas = regattas;

		// Button height is 10 cm in pixels, capped at 60% of the screen height; on a 400 px tall
		// screen where 10 cm is 600 px, the height becomes 240. The ship area below is capped the
		// same way at 65% of the width.
		float CM = Vis.cm2px(1);
		float BUTTON_HEIGHT = 10*CM;
		float h = Gdx.graphics.getHeight();
		if (BUTTON_HEIGHT > 0.60f*h)
			BUTTON_HEIGHT = 0.60f*h;
		float PAD = getDefaultPadding();
		
		float SHIP_AREA = 15*CM;
		float w = Gdx.graphics.getWidth();
		if (SHIP_AREA > 0.65f*w)
			SHIP_AREA = 0.65f*w;

		Label heading = new Label("Select Ship", skin, "heading");
		heading.setFontScale(getHeadingScale());
		mTable.add(heading).pad(PAD).colspan(3).row();

		mNameLabel = new Label("", skin);
		applyFontScale(mNameLabel);
		mTable.add(mNameLabel).pad(PAD).colspan(3).row();

		// Middle row: the left arrow, the locked label in a cell sized to SHIP_AREA, and the right
		// arrow.
		mTable.row().height(BUTTON_HEIGHT);
		ImageButton prev = new ImageButton(skin.getDrawable("arrowleft"));
		mLockedLabel = new Label(Texts.get("locked"), skin, "heading");
		mLockedLabel.setAlignment(Align.center);
		mLockedLabel.setFontScale(getLabelScale()*1.25f);
		
		ImageButton next = new ImageButton(skin.getDrawable("arrowright"));
		prev.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onPrev();
			}
		});
		next.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onNext();
			}
		});

		mTable.add(prev).width(getButtonHeight()).left();
		mTable.add(mLockedLabel).fill().center().width(SHIP_AREA);
		mTable.add(next).width(getButtonHeight()).right();

		Table buttons = new Table();
		mBackButton = createBackButton(skin);
		buttonSized(buttons.add(mBackButton).expandX().left());
		mSelectButton = new TextButton("Select", skin, "main");
		applyFontScale(mSelectButton);
		buttonSized(buttons.add(mSelectButton).right());
		mTable.row();
		mTable.add(buttons).fillX().pad(PAD).colspan(3);

		// Order matters: update reads mShips, so the ships must exist first, and saveOldCam must
		// record the camera before update retargets it.
		addShips();
		saveOldCam();
		update();
	}
	
	public void onBackClick (Runnable r) {
		mBackButton.addListener(new ClickRunner(r));
	}
	
	public void onSelectClick (Runnable r) {
		mSelectButton.addListener(new ClickRunner(r));
	}

	/**
	 * Returns the ship type id, not the index into the circle.
	 */
	public int getSelectedShip() {
		return mShipTypes[mSelection];
	}

	@Override
	public void hide(int anim, Runnable r) {
		removeShips();
		restoreOldCam();
		super.hide(anim, r);
	}
	
	private void addShips () {
		mShipTypes = Ships.getAllShips();
		int n = mShipTypes.length;
		mShips = new Ship[n];
		for (int i = 0; i < n; i++) {
			// Ship i sits at angle 2πi/n around CENTER; with 4 ships, i=1 gives angle π/2, offset
			// (0,0,20) and position (25,8,45).
			double angle = 2*Math.PI*i/n;
			Vector3 p = new Vector3 ((float)(Math.cos(angle)*RADIUS), 0, (float)(Math.sin(angle)*RADIUS));
			p.add(CENTER);
			// The ship is built at a spread-out temporary spot (10 units apart along x) and then
			// moved onto the circle by setLocation.
			Vector3 tempPos = new Vector3 (i*10, 0, 0);
			Ship s = ShipFactory.build(mShipTypes[i], tempPos, mItemMan);
			// Front and right are rotated about Y by the ship's angle, so each ship's orientation
			// turns with its place on the circle, while up stays Y.
			Vector3 front = new Vector3(Vector3.Z);
			Vector3 up = new Vector3(Vector3.Y);
			Vector3 right = new Vector3(Vector3.X);
			front.rotateRad(Vector3.Y, (float)angle);
			right.rotateRad(Vector3.Y, (float)angle);
			s.setLocation(p, right, up, front);
			s.anchor(true);
			s.mTintColor.set(PlayerInfo.COLORS[PlayerInfo.PLAYER_IDX]);
			mShips[i] = s;
		}
	}

	private void onPrev () {
		// Adding the length before the modulo keeps the index non-negative; with 5 ships, going
		// back from 0 gives (0-1+5)%5 = 4.
		mSelection = (mSelection-1+mShips.length) % mShips.length;
		update();
	}

	private void onNext () {
		mSelection = (mSelection+1) % mShips.length;
		update();
	}

	private void update () {
		LookCamera cam = (LookCamera)mItemMan.getCamera();
		Vector3 p = mShips[mSelection].getCenterPos();
		// The look direction runs from the circle's center out to the selected ship.
		Temp.v1.set(p).sub(CENTER).nor();
		cam.setLookPosTarget(p);
		cam.setLookDirTarget(Temp.v1);

		String name = Ships.getName(mShipTypes[mSelection]);
		mNameLabel.setText(name);
		
		boolean isLocked;
		if (Ships.isUnlocked(mShipTypes[mSelection], mRegattas))
			isLocked = false;
		else
			isLocked = true;

		mLockedLabel.setVisible(isLocked);

		// Locked ships make the button untouchable, disabled and half transparent, so a select
		// action cannot fire for them.
		mSelectButton.setTouchable(isLocked ? Touchable.disabled : Touchable.enabled);
		mSelectButton.setDisabled(isLocked);
		mSelectButton.setColor(1, 1, 1, isLocked ? 0.5f : 1);
	}

	private void saveOldCam () {
		LookCamera cam = (LookCamera)mItemMan.getCamera();
		mOldCamPos = new Vector3();
		cam.getLookPosTarget(mOldCamPos);
		mOldCamDir = new Vector3();
		cam.getLookDirTarget(mOldCamDir);
	}

	private void restoreOldCam () {
		LookCamera cam = (LookCamera)mItemMan.getCamera();
		cam.setLookPosTarget(mOldCamPos);
		cam.setLookDirTarget(mOldCamDir);
	}

	private void removeShips () {
		for (Ship s : mShips)
			mItemMan.remove(s);
	}
}
