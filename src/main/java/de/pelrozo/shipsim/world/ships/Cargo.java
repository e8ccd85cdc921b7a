/*
 * Builds a cargo ship from nine floaters joined by springs, registers the floaters, springs and
 * ship with the item manager, and each frame derives the hull's front, right and up axes from
 * corner floaters 0 to 3 before calling Ship.frame. Construction order matters: floaters, springs,
 * engines and rudders, the ship itself, then frame(0), so that the axes and pickup point exist
 * before updateSize runs.
 */
package de.pelrozo.shipsim.world.ships;

import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.Debug;
import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.world.Engine;
import de.pelrozo.shipsim.world.Floater;
import de.pelrozo.shipsim.world.FloaterCollisionInfo;
import de.pelrozo.shipsim.world.IItemManager;
import de.pelrozo.shipsim.world.Rudder;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.Spring;

public class Cargo extends Ship {

	private final float RUDDER_SIZE = 15;
	private final float RUDDER_ANGLE = 35;
	private final float ENGINE_TORQUE = 4.5f;

	public Cargo(IItemManager man, Vector3 pos) {
		super(ShipType.CARGO, man);

		/*
		 * Position der Floater
		 */
		mInitialFloaterPositions = new Vector3[] { new Vector3(0.75f, 0, 3.6f),
				new Vector3(-0.75f, 0, 3.6f),
				new Vector3(0.75f, 0, -3.6f),
				new Vector3(-0.75f, 0, -3.6f),
				new Vector3(0, 0.90000004f, -5.3999996f),
				new Vector3(0, 0, -2.34f),
				new Vector3(0, 0, 0),
				new Vector3(0, 0, 2.34f),
				new Vector3(0, -3, 0) };

		// Index order is relied on: 0 to 3 are the corners that frame reads for orientation, 4 is
		// the front tip, 5 to 7 sit on the centre line, and 8 is the keel three units below.
		mFloaters = new Floater[] {
				new Floater(mInitialFloaterPositions[0],
						0.9f, 25, true),
				new Floater(mInitialFloaterPositions[1],
						0.9f, 25, true),
				new Floater(mInitialFloaterPositions[2],
						0.9f, 25, true),
				new Floater(mInitialFloaterPositions[3],
						0.9f, 25, true),
				new Floater(mInitialFloaterPositions[4],
						0.99f, 25, true),
				new Floater(mInitialFloaterPositions[5],
						1.3499999f, 10, true),
				new Floater(mInitialFloaterPositions[6],
						1.3499999f, 10, true),
				new Floater(mInitialFloaterPositions[7],
						1.3499999f, 10, true),
				new Floater(mInitialFloaterPositions[8],
						0.17999999f, 13.75f, true) };

		for (int i = 0; i < mFloaters.length; i++) {
			Floater f = mFloaters[i];
			f.mSimplifiedMode = false;
			f.mDisplacement = true;
			// the keel floater takes no part in collisions
			f.mCollisions = i <= 7;
			// Only floaters 0 to 4 get mFloating set; the centre line floaters and the keel keep
			// it false.
			f.mFloating = i <= 4;
			f.mObject = this;
			f.mCollisionInfo = new FloaterCollisionInfo();
			// The layout is defined around the origin, and adding pos here shifts each floater to
			// the spawn point.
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

		mSprings.add(new Spring(mFloaters[7],
				mFloaters[0], 6000.0f));
		mSprings.add(new Spring(mFloaters[7],
				mFloaters[1], 6000.0f));
		mSprings.add(new Spring(mFloaters[7],
				mFloaters[2], 6000.0f));
		mSprings.add(new Spring(mFloaters[7],
				mFloaters[3], 6000.0f));

		mSprings.add(new Spring(mFloaters[5],
				mFloaters[4], 6000.0f));
		mSprings.add(new Spring(mFloaters[6],
				mFloaters[5], 6000.0f));
		mSprings.add(new Spring(mFloaters[7],
				mFloaters[6], 6000.0f));

		mSprings.add(new Spring(mFloaters[8],
				mFloaters[0], 6000.0f));
		mSprings.add(new Spring(mFloaters[8],
				mFloaters[1], 6000.0f));
		mSprings.add(new Spring(mFloaters[8],
				mFloaters[2], 6000.0f));
		mSprings.add(new Spring(mFloaters[8],
				mFloaters[3], 6000.0f));
		mSprings.add(new Spring(mFloaters[8],
				mFloaters[4], 6000.0f));
		mSprings.add(new Spring(mFloaters[8],
				mFloaters[5], 6000.0f));
		mSprings.add(new Spring(mFloaters[8],
				mFloaters[6], 6000.0f));
		mSprings.add(new Spring(mFloaters[8],
				mFloaters[7], 6000.0f));

		// Springs are handed to the manager only once the list is complete. Corners 0 to 3 form a
		// rectangle braced by both diagonals, 4 ties to corners 2 and 3, each of 5 to 7 ties to
		// all four corners and to its neighbour, and the keel ties to all eight others, giving 31
		// springs at stiffness 6000.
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

		// With zero elapsed time, this computes the axes and pickup point from the already shifted
		// floaters before updateSize runs.
		frame(0);

		updateSize();
	}

	@Override
	public void frame(float dt) {
		Floater f = mFloaters[0];

		// Front runs from the midpoint of 0 and 1 to that of 2 and 3: at rest (0,0,-3.6) minus
		// (0,0,3.6), normalised to (0,0,-1). Temp.p1 and p2 are shared scratch vectors that are
		// reused for the right axis.
		Temp.p1.set(f.mPos).add(mFloaters[1].mPos).scl(0.5f);
		Temp.p2.set(mFloaters[2].mPos).add(mFloaters[3].mPos)
				.scl(0.5f);
		f.mFront.set(Temp.p2).sub(Temp.p1).nor();

		// Right runs from the midpoint of 1 and 3 to that of 0 and 2, which is (1,0,0) at rest; up
		// = right × front = (1,0,0) × (0,0,-1) = (0,1,0).
		Temp.p1.set(mFloaters[0].mPos).add(mFloaters[2].mPos)
				.scl(0.5f);
		Temp.p2.set(mFloaters[1].mPos).add(mFloaters[3].mPos)
				.scl(0.5f);
		f.mRight.set(Temp.p1).sub(Temp.p2).nor();
		f.mUp.set(f.mRight);
		f.mUp.crs(f.mFront);
		f.mUp.nor();

		mFrontTipPos.set(mFloaters[4].mPos);

		// Here super.frame runs before the pickup point is set, so the offset below is added to
		// whatever mCenterPos holds after it returns.
		super.frame(dt);

		// Position, die beobachtet wird
		Temp.v2.set(f.mUp).scl(3.1f);
		Temp.v3.set(f.mFront).scl(-2.7f);
		// The pickup point is 3.1 along up and 2.7 against front from the centre, an offset of (0,
		// 3.1, 2.7) for a level hull at rest.
		mPickupPos.set(mCenterPos).add(Temp.v2).add(Temp.v3);
		Debug.addArrow(mPickupPos, Vector3.Y);
	}

}
