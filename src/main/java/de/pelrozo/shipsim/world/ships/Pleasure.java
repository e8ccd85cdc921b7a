/*
 * Builds a small pleasure boat from seven floaters and 19 springs of stiffness 2000, and registers
 * them with the item manager before the ship itself. Its main engine and only rudder sit on
 * floater 6, below the hull and behind the corners, while floaters 0 and 1 carry two weak engines.
 * Each frame derives the hull axes from corners 0 to 3 and puts the pickup point between floaters
 * 0 and 1.
 */
package de.pelrozo.shipsim.world.ships;

import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.world.Engine;
import de.pelrozo.shipsim.world.Floater;
import de.pelrozo.shipsim.world.FloaterCollisionInfo;
import de.pelrozo.shipsim.world.IItemManager;
import de.pelrozo.shipsim.world.Rudder;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.Spring;

public class Pleasure extends Ship {

	private final float RUDDER_SIZE = 2.2f;
	private final float RUDDER_ANGLE = 40;
	private final float ENGINE_TORQUE = 9.5f;

	public Pleasure(IItemManager man, Vector3 pos) {
		super(ShipType.PLEASURE, man);

		/*
		 * Position der Floater
		 */
		mInitialFloaterPositions = new Vector3[] { 
				new Vector3(0.56f, 0, 1.6500001f),
				new Vector3(-0.56f, 0, 1.6500001f),
				new Vector3(0.7f, 0, -1.5f),
				new Vector3(-0.7f, 0, -1.5f),
				new Vector3(0, 0.35f, -2.4f),
				new Vector3(0, 0.15f, -0.15f),
				new Vector3(0, -1.05f, 1.8000001f) };

		mFloaters = new Floater[] {
				new Floater(mInitialFloaterPositions[0],
						0.65f, 7.0f, true),
				new Floater(mInitialFloaterPositions[1],
						0.65f, 7.0f, true),
				new Floater(mInitialFloaterPositions[2],
						0.65f, 7.0f, true),
				new Floater(mInitialFloaterPositions[3],
						0.65f, 7.0f, true),
				new Floater(mInitialFloaterPositions[4],
						0.90999997f, 7.0f, true),
				new Floater(mInitialFloaterPositions[5],
						1.43f, 7.0f, true),
				new Floater(mInitialFloaterPositions[6],
						0.19500001f, 10.5f, true) };

		for (int i = 0; i < mFloaters.length; i++) {
			Floater f = mFloaters[i];
			f.mSimplifiedMode = false;
			f.mDisplacement = true;
			// Every index is at most 6, so all seven floaters collide; only floaters 0 to 4 get
			// mFloating set.
			f.mCollisions = i <= 6;
			f.mFloating = i <= 4;
			f.mObject = this;
			f.mCollisionInfo = new FloaterCollisionInfo();
			f.mPos.add(pos);
			man.add(f);
		}

		/*
		 * Federn hinzufuegen
		 */
		mSprings.add(new Spring(mFloaters[0],
				mFloaters[1], 2000.0f));
		mSprings.add(new Spring(mFloaters[1],
				mFloaters[2], 2000.0f));
		mSprings.add(new Spring(mFloaters[2],
				mFloaters[3], 2000.0f));
		mSprings.add(new Spring(mFloaters[3],
				mFloaters[0], 2000.0f));
		mSprings.add(new Spring(mFloaters[0],
				mFloaters[2], 2000.0f));
		mSprings.add(new Spring(mFloaters[1],
				mFloaters[3], 2000.0f));

		mSprings.add(new Spring(mFloaters[4],
				mFloaters[2], 2000.0f));
		mSprings.add(new Spring(mFloaters[4],
				mFloaters[3], 2000.0f));

		mSprings.add(new Spring(mFloaters[5],
				mFloaters[0], 2000.0f));
		mSprings.add(new Spring(mFloaters[5],
				mFloaters[1], 2000.0f));
		mSprings.add(new Spring(mFloaters[5],
				mFloaters[2], 2000.0f));
		mSprings.add(new Spring(mFloaters[5],
				mFloaters[3], 2000.0f));
		mSprings.add(new Spring(mFloaters[5],
				mFloaters[4], 2000.0f));

		mSprings.add(new Spring(mFloaters[6],
				mFloaters[0], 2000.0f));
		mSprings.add(new Spring(mFloaters[6],
				mFloaters[1], 2000.0f));
		mSprings.add(new Spring(mFloaters[6],
				mFloaters[2], 2000.0f));
		mSprings.add(new Spring(mFloaters[6],
				mFloaters[3], 2000.0f));
		mSprings.add(new Spring(mFloaters[6],
				mFloaters[4], 2000.0f));
		mSprings.add(new Spring(mFloaters[6],
				mFloaters[5], 2000.0f));

		// The springs form a braced rectangle over 0 to 3, with 4 tied to corners 2 and 3, 5 tied
		// to 0 through 4, and 6 tied to all six others.
		for (Spring s : mSprings)
			man.add(s);

		// Motoren

		mEngines = new Engine[3];

		// The side engines get an eighth of the torque, 9.5 × 0.125 = 1.1875 each, against 9.5 for
		// the engine on floater 6.
		mEngines[0] = new Engine(mFloaters[0],
				mSplashParticles, ENGINE_TORQUE * 0.125f);
		mEngines[1] = new Engine(mFloaters[1],
				mSplashParticles, ENGINE_TORQUE * 0.125f);
		mEngines[2] = new Engine(mFloaters[6],
				mSplashParticles, ENGINE_TORQUE);

		// The single rudder shares floater 6 with the main engine.
		mRudders.add(new Rudder(mFloaters[6],
				RUDDER_SIZE, RUDDER_ANGLE));

		man.add(this);

		frame(0);

		updateSize();
	}

	@Override
	public void frame(float dt) {
		Floater f = mFloaters[0];

		Temp.p1.set(f.mPos).add(mFloaters[1].mPos).scl(0.5f);
		Temp.p2.set(mFloaters[2].mPos).add(mFloaters[3].mPos)
				.scl(0.5f);
		// Front at rest is (0,0,-1.5) minus (0,0,1.65), normalised to (0,0,-1); right (1,0,0)
		// crossed with it gives up (0,1,0).
		f.mFront.set(Temp.p2).sub(Temp.p1).nor();

		Temp.p1.set(mFloaters[0].mPos).add(mFloaters[2].mPos)
				.scl(0.5f);
		Temp.p2.set(mFloaters[1].mPos).add(mFloaters[3].mPos)
				.scl(0.5f);
		f.mRight.set(Temp.p1).sub(Temp.p2).nor();
		f.mUp.set(f.mRight);
		f.mUp.crs(f.mFront);
		f.mUp.nor();

		mFrontTipPos.set(mFloaters[4].mPos);

		// The pickup point is the midpoint of floaters 0 and 1, which is (0,0,1.65) plus pos at
		// rest, and it does not depend on mCenterPos or the axes.
		mPickupPos.set(mFloaters[0].mPos).add(mFloaters[1].mPos)
				.scl(0.5f);

		super.frame(dt);
	}

}
