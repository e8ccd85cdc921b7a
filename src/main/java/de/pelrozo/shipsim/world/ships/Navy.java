/*
 * Builds a navy ship from eight floaters and 25 springs of stiffness 6000, with two engines of
 * torque 7.8 and two rudders on floaters 0 and 1. It registers them, then the ship, with the item
 * manager and runs frame(0) before updateSize. Each frame derives front, right and up from corner
 * floaters 0 to 3 and places the pickup point ahead of the centre before calling Ship.frame.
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

public class Navy extends Ship {

	private final float RUDDER_SIZE = 15;
	private final float RUDDER_ANGLE = 40;
	private final float ENGINE_TORQUE = 7.8f;

	public Navy(IItemManager man, Vector3 pos) {
		super(ShipType.NAVY, man);

		/*
		 * Position der Floater
		 */
		mInitialFloaterPositions = new Vector3[] { 
				new Vector3(0.48000002f, 0, 3.6000001f),
				new Vector3(-0.48000002f, 0, 3.6000001f),
				new Vector3(0.72f, 0, -2.4f),
				new Vector3(-0.72f, 0, -2.4f),
				new Vector3(0, 0.72f, -3.6000001f),
				new Vector3(0, 0, -0.90000004f),
				new Vector3(0, 0, 1.8000001f),
				new Vector3(0, -1.8000001f, 0) };

		// Corners 0 and 1 are closer together than 2 and 3 (x ±0.48 against ±0.72); 4 is the front
		// tip, 5 and 6 lie on the centre line, and 7 is the keel.
		mFloaters = new Floater[] {
				new Floater(mInitialFloaterPositions[0],
						0.9f, 14.0f, true),
				new Floater(mInitialFloaterPositions[1],
						0.9f, 14.0f, true),
				new Floater(mInitialFloaterPositions[2],
						0.9f, 14.0f, true),
				new Floater(mInitialFloaterPositions[3],
						0.9f, 14.0f, true),
				new Floater(mInitialFloaterPositions[4],
						1.08f, 21.0f, true),
				new Floater(mInitialFloaterPositions[5],
						1.4399999f, 14.0f, true),
				new Floater(mInitialFloaterPositions[6],
						1.4399999f, 14.0f, true),
				new Floater(mInitialFloaterPositions[7],
						0.089999996f, 14.0f, true) };

		for (int i = 0; i < mFloaters.length; i++) {
			Floater f = mFloaters[i];
			f.mSimplifiedMode = false;
			f.mDisplacement = true;
			// the keel floater takes no part in collisions
			f.mCollisions = i < 7;
			// Floaters 0 to 4 get mFloating set; 5, 6 and the keel do not.
			f.mFloating = i <= 4;
			f.mObject = this;
			f.mCollisionInfo = new FloaterCollisionInfo();
			// Shifts the origin-based layout to the spawn point pos.
			f.mPos.add(pos);
			man.add(f);
		}

		/*
		 * Federn hinzufuegen
		 */
		mSprings.add(new Spring(mFloaters[0],
				mFloaters[1], 6000.0f));
		mSprings.add(new Spring(mFloaters[1],
				mFloaters[2], 6000.0f));
		mSprings.add(new Spring(mFloaters[2],
				mFloaters[3], 6000.0f));
		mSprings.add(new Spring(mFloaters[3],
				mFloaters[0], 6000.0f));
		mSprings.add(new Spring(mFloaters[0],
				mFloaters[2], 6000.0f));
		mSprings.add(new Spring(mFloaters[1],
				mFloaters[3], 6000.0f));

		mSprings.add(new Spring(mFloaters[4],
				mFloaters[2], 6000.0f));
		mSprings.add(new Spring(mFloaters[4],
				mFloaters[3], 6000.0f));

		mSprings.add(new Spring(mFloaters[5],
				mFloaters[0], 6000.0f));
		mSprings.add(new Spring(mFloaters[5],
				mFloaters[1], 6000.0f));
		mSprings.add(new Spring(mFloaters[5],
				mFloaters[2], 6000.0f));
		mSprings.add(new Spring(mFloaters[5],
				mFloaters[3], 6000.0f));

		mSprings.add(new Spring(mFloaters[6],
				mFloaters[0], 6000.0f));
		mSprings.add(new Spring(mFloaters[6],
				mFloaters[1], 6000.0f));
		mSprings.add(new Spring(mFloaters[6],
				mFloaters[2], 6000.0f));
		mSprings.add(new Spring(mFloaters[6],
				mFloaters[3], 6000.0f));

		mSprings.add(new Spring(mFloaters[5],
				mFloaters[4], 6000.0f));
		mSprings.add(new Spring(mFloaters[6],
				mFloaters[5], 6000.0f));

		mSprings.add(new Spring(mFloaters[7],
				mFloaters[0], 6000.0f));
		mSprings.add(new Spring(mFloaters[7],
				mFloaters[1], 6000.0f));
		mSprings.add(new Spring(mFloaters[7],
				mFloaters[2], 6000.0f));
		mSprings.add(new Spring(mFloaters[7],
				mFloaters[3], 6000.0f));
		mSprings.add(new Spring(mFloaters[7],
				mFloaters[4], 6000.0f));
		mSprings.add(new Spring(mFloaters[7],
				mFloaters[5], 6000.0f));
		mSprings.add(new Spring(mFloaters[7],
				mFloaters[6], 6000.0f));

		// The springs are registered once the list is complete: a braced rectangle over 0 to 3, 4
		// tied to corners 2 and 3, 5 and 6 each tied to all four corners, the chain 4, 5, 6, and
		// the keel tied to all seven others.
		for (Spring s : mSprings)
			man.add(s);

		// Motoren

		mEngines = new Engine[2];
		mEngines[0] = new Engine(mFloaters[0],
				mSplashParticles, ENGINE_TORQUE);
		mEngines[1] = new Engine(mFloaters[1],
				mSplashParticles, ENGINE_TORQUE);

		mRudders.add(new Rudder(mFloaters[0],
				RUDDER_SIZE, RUDDER_ANGLE));
		mRudders.add(new Rudder(mFloaters[1],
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
		// Front at rest is midpoint(2,3) (0,0,-2.4) minus midpoint(0,1) (0,0,3.6), which gives
		// (0,0,-6), normalised to (0,0,-1) and pointing towards front tip floater 4.
		f.mFront.set(Temp.p2).sub(Temp.p1).nor();

		Temp.p1.set(mFloaters[0].mPos).add(mFloaters[2].mPos)
				.scl(0.5f);
		Temp.p2.set(mFloaters[1].mPos).add(mFloaters[3].mPos)
				.scl(0.5f);
		// Right at rest is (0.6,0,0) minus (-0.6,0,0), normalised to (1,0,0); crossing it with
		// front (0,0,-1) yields up (0,1,0). Temp.p1 and p2 are shared scratch vectors and are
		// overwritten here.
		f.mRight.set(Temp.p1).sub(Temp.p2).nor();
		f.mUp.set(f.mRight);
		f.mUp.crs(f.mFront);
		f.mUp.nor();

		mFrontTipPos.set(mFloaters[4].mPos);

		// Position, die beobachtet wird
		Temp.v2.set(f.mUp).scl(2.95f);
		Temp.v3.set(f.mFront).scl(1.0f);
		// Unlike the cargo and fishing types, the front offset here is positive: 2.95 up and 1.0
		// forward, which is (0,2.95,-1) from mCenterPos at rest, read before super.frame runs.
		mPickupPos.set(mCenterPos).add(Temp.v2).add(Temp.v3);

		super.frame(dt);
	}

}
