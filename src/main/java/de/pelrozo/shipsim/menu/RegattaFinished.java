/*
 * Shows the end of a regatta: the player's finishing place, and either the next unlocked regatta
 * or the condition that was missed. It also places the player's ship, anchored and tinted, in the
 * 3D world and turns the camera toward it. The constructor saves the camera targets before
 * changing them, and hide undoes everything: it removes the ship, restores the camera, stops the
 * timer and removes the dropped pickups. On a win a timer spawns pickups above the ship every 0.05
 * s.
 */
package de.pelrozo.shipsim.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Timer;

import de.pelrozo.shipsim.campaign.Regatta;
import de.pelrozo.shipsim.campaign.Regattas;
import de.pelrozo.shipsim.game.PlayerInfo;
import de.pelrozo.shipsim.util.Rand;
import de.pelrozo.shipsim.util.Texts;
import de.pelrozo.shipsim.util.Vis;
import de.pelrozo.shipsim.world.IItemManager;
import de.pelrozo.shipsim.world.LookCamera;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.ships.ShipFactory;
import de.pelrozo.shipsim.world.weapon.Pickup;
import de.pelrozo.shipsim.world.weapon.WeaponType;

import java.util.ArrayList;

/**
 * Menu screen: Regatta finished - either won, or not
 */
public class RegattaFinished extends Screen {

	// Position des Bootes
	private static final Vector3 CENTER = new Vector3(55,8,55);

	private final IItemManager mItemMan;
	private Ship mShip;
	private Vector3 mOldCamPos;
	private Vector3 mOldCamDir;
	private Timer mTimer;
	private ArrayList<Pickup> mDrops = new ArrayList<Pickup>();
	private TextButton mOKButton;
	
	public RegattaFinished(Stage stage, Skin skin, Regatta regatta, Regattas regattas, IItemManager man) {
		super(stage);
		mItemMan = man;
		// The ship area is 10 cm in pixels but at most half the screen height: with 40 px per cm
		// it would be 400 px, which on a 600 px high screen is cut down to 300.
		float CM = Vis.cm2px(1);
		final float PAD = getDefaultPadding();
		float SHIP_AREA = 10*CM;
		final float h = Gdx.graphics.getHeight();
		if (SHIP_AREA > 0.5f*h) SHIP_AREA = h*0.5f;
		
		Label heading = new Label(Texts.get(regatta.mName), skin, "heading");
		heading.setFontScale(getHeadingScale());
		mTable.add(heading).pad(PAD).row();
		
		String sentence = Texts.get("youfinished");
		// The position selects a text key by number, for example position 1 reads "ordinal1", and
		// its text replaces the "$" in the sentence.
		String ordinal = Texts.get("ordinal"+regatta.getPlayerPosition(0));
		sentence = sentence.replace("$",ordinal);
		
		Label pos = new Label(sentence, skin);
		applyFontScale(pos);
		mTable.add(pos).pad(PAD).row();
		if (regatta.isWon()) {			
			int idx = regattas.getIndex(regatta);
			// The unlock line appears only when a next regatta exists: with three regattas, index
			// 2 is the last and shows nothing.
			if (idx < regattas.getNum() - 1) {
				Regatta next = regattas.get(idx + 1);
				sentence = Texts.get(next.mName) + " " + Texts.get("unlocked");
				
				pos = new Label(sentence, skin);
				applyFontScale(pos);
				mTable.add(pos).pad(PAD).row();
			}
		} else {
			Label condition =
					new Label(Texts.get(regatta.mName + "_condition"), skin);
			condition.setFontScale(getLabelScale());
			mTable.add(condition).colspan(2).pad(PAD).row();
		}
		
		// The empty label only reserves SHIP_AREA of height between the text and the OK button.
		Label dummy = new Label("", skin);	
		mTable.add(dummy).fill().height(SHIP_AREA);

		Table buttons = new Table();
		mOKButton = new TextButton("OK", skin, "main");
		applyFontScale(mOKButton);
		buttonSized(buttons.add(mOKButton).expandX().center());
		mTable.row();
		mTable.add(buttons).fillX().pad(PAD);
		
		// Order matters: update needs mShip from addShip, and saveOldCam must run before update
		// overwrites the camera targets.
		addShip(regatta);
		saveOldCam();
		update();
		
		if (regatta.isWon()) {
			mTimer = new Timer();
			// Runs immediately and then every 0.05 s; TimerRun stops adding once the list holds
			// more than 200, so at most 201 pickups appear, over roughly 10 s.
			mTimer.scheduleTask(new TimerRun(), 0, 0.05f);
			mTimer.start();
		}
	}
	
	public void onOKClick(Runnable r) {
		mOKButton.addListener(new ClickRunner(r));
	}

	// leaving the screen
	
	@Override
	public void hide(int anim, Runnable r) {
		removeShip();
		restoreOldCam();
		// The timer is cleared before the drops are removed, so no new pickup is spawned after the
		// list has been cleaned up.
		if (mTimer != null) mTimer.clear();
		removeDrops();
		super.hide(anim, r);
	}

	// scenery
	
	private void addShip(Regatta regatta) {
		
		// placement
		Vector3 p = new Vector3(CENTER);
		Vector3 front = new Vector3(Vector3.X);
		Vector3 up = new Vector3(Vector3.Y);
		Vector3 right = new Vector3(Vector3.Z).scl(-1);
		// front and right are rotated by the same -20 degrees around Y, so they stay perpendicular
		// to each other and to up.
		front.rotate(Vector3.Y, -20);
		right.rotate(Vector3.Y, -20);
		
		// Only player 0's ship is built, matching getPlayerPosition(0) and PlayerInfo.COLORS[0].
		Ship s = ShipFactory.build(regatta.mPlayers.get(0).mShip, mItemMan);
		s.setLocation(p, right, up, front);

		s.anchor(true);
		
		// weapon
		s.setWeaponType(WeaponType.TORPEDO);

		s.mTintColor.set(PlayerInfo.COLORS[0]);
		mShip = s;
	}
	
	private void update() {
		LookCamera cam = (LookCamera) mItemMan.getCamera();
		
		// The camera targets a point 2 units along z from the ship's center and looks along +Z.
		Vector3 p = new Vector3(mShip.getCenterPos());
		p.z += 2;
		Vector3 d = new Vector3(Vector3.Z);
		
		cam.setLookPosTarget(p);
		cam.setLookDirTarget(d);
	}
	
	private void saveOldCam() {
		LookCamera cam = (LookCamera) mItemMan.getCamera();
		mOldCamPos = new Vector3();
		cam.getLookPosTarget(mOldCamPos);
		mOldCamDir = new Vector3();
		cam.getLookDirTarget(mOldCamDir);
	}
	
	private void restoreOldCam() {
		LookCamera cam = (LookCamera) mItemMan.getCamera();
		cam.setLookPosTarget(mOldCamPos);
		cam.setLookDirTarget(mOldCamDir);
	}
	
	private void removeShip() {
		mItemMan.remove(mShip);
	}
		
	private void removeDrops() {
		for (Pickup p : mDrops) {
			mItemMan.remove(p);
		}
	}
	
	// inner classes
	
	private class TimerRun extends Timer.Task {
		@Override
		public void run() {
			if (mDrops.size() <= 200) { 
				Vector3 pos = new Vector3(mShip.getCenterPos());
				pos.y += 10;
				// Each pickup starts 10 units above the ship's center, shifted in x and z by
				// Rand.omf with the given bounds.
				pos.x += Rand.omf(-12, 13);
				pos.z += Rand.omf(-8, 12);
				Pickup ente = new Pickup(pos, mItemMan);
				mDrops.add(ente);
			}
		}
	}	
}
