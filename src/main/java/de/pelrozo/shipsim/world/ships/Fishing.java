/*
 * Builds a fishing boat from seven floaters and 19 springs of stiffness 4000, with two engines and
 * two rudders on floaters 0 and 1, and registers everything with the item manager in the same
 * order as the other ship types. Its frame derives the hull axes from corners 0 to 3 and sets the
 * pickup point before, not after, calling Ship.frame.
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

public class Fishing extends Ship {

	private final float RUDDER_SIZE = 8;
	private final float RUDDER_ANGLE = 35;
	private final float ENGINE_TORQUE = 4.8f;

	public Fishing(IItemManager man, Vector3 pos) {
		super(ShipType.FISHING, man);

		/*
		 * Position der Floater
		 */
		mInitialFloaterPositions = new Vector3[] { new Vector3(0.52f, 0,
				1.6f),
				new Vector3(-0.52f, 0, 1.6f), new Vector3(0.78000003f, 0,
						-1.2800001f), new Vector3(-0.78000003f, 0, -1.2800001f),
				new Vector3(0, 0.97499996f, -2.08f), new Vector3(0, 0.4f,
						-0.16000001f), new Vector3(0, -1.625f, 0) };

		mFloaters = new Floater[] {
				new Floater(mInitialFloaterPositions[0],
						0.64f, 9.0f, true),
				new Floater(mInitialFloaterPositions[1],
						0.64f, 9.0f, true),
				new Floater(mInitialFloaterPositions[2],
						0.64f, 9.0f, true),
				new Floater(mInitialFloaterPositions[3],
						0.64f, 9.0f, true),
				new Floater(mInitialFloaterPositions[4],
						0.96f, 16.199999f, true),
				new Floater(mInitialFloaterPositions[5],
						1.3439999f, 9.0f, true),
				new Floater(mInitialFloaterPositions[6],
						0.192f, 4.5f, true) };

		for (int i = 0; i < mFloaters.length; i++) {
			Floater f = mFloaters[i];
			f.mSimplifiedMode = false;
			f.mDisplacement = true;
			// Every index here is at most 6, so all seven floaters, including the low floater 6,
			// take part in collisions.
			f.mCollisions = i <= 6;
			// Only floaters 0 to 4 get mFloating set.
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
				mFloaters[1], 4000.0f));
		mSprings.add(new Spring(mFloaters[1],
				mFloaters[2], 4000.0f));
		mSprings.add(new Spring(mFloaters[2],
				mFloaters[3], 4000.0f));
		mSprings.add(new Spring(mFloaters[3],
				mFloaters[0], 4000.0f));
		mSprings.add(new Spring(mFloaters[0],
				mFloaters[2], 4000.0f));
		mSprings.add(new Spring(mFloaters[1],
				mFloaters[3], 4000.0f));

		mSprings.add(new Spring(mFloaters[4],
				mFloaters[2], 4000.0f));
		mSprings.add(new Spring(mFloaters[4],
				mFloaters[3], 4000.0f));

		mSprings.add(new Spring(mFloaters[5],
				mFloaters[0], 4000.0f));
		mSprings.add(new Spring(mFloaters[5],
				mFloaters[1], 4000.0f));
		mSprings.add(new Spring(mFloaters[5],
				mFloaters[2], 4000.0f));
		mSprings.add(new Spring(mFloaters[5],
				mFloaters[3], 4000.0f));

		mSprings.add(new Spring(mFloaters[5],
				mFloaters[4], 4000.0f));

		mSprings.add(new Spring(mFloaters[6],
				mFloaters[0], 4000.0f));
		mSprings.add(new Spring(mFloaters[6],
				mFloaters[1], 4000.0f));
		mSprings.add(new Spring(mFloaters[6],
				mFloaters[2], 4000.0f));
		mSprings.add(new Spring(mFloaters[6],
				mFloaters[3], 4000.0f));
		mSprings.add(new Spring(mFloaters[6],
				mFloaters[4], 4000.0f));
		mSprings.add(new Spring(mFloaters[6],
				mFloaters[5], 4000.0f));

		// Corners 0 to 3 form a rectangle with both diagonals, 4 ties to corners 2 and 3, 5 ties
		// to the four corners and to 4, and 6, the lowest floater, ties to all six others.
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

		// Calling frame(0) fills the axes and pickup point from the shifted floaters before
		// updateSize runs.
		frame(0);

		updateSize();
	}

	@Override
	public void frame(float dt) {
		Floater f = mFloaters[0];

		Temp.p1.set(f.mPos).add(mFloaters[1].mPos).scl(0.5f);
		Temp.p2.set(mFloaters[2].mPos).add(mFloaters[3].mPos).scl(0.5f);
		// At rest, front is midpoint(2,3) minus midpoint(0,1) = (0,0,-1.28) - (0,0,1.6) =
		// (0,0,-2.88), normalised to (0,0,-1).
		f.mFront.set(Temp.p2).sub(Temp.p1).nor();

		Temp.p1.set(mFloaters[0].mPos).add(mFloaters[2].mPos)
				.scl(0.5f);
		Temp.p2.set(mFloaters[1].mPos).add(mFloaters[3].mPos)
				.scl(0.5f);
		// Right (1,0,0) crossed with front (0,0,-1) gives up (0,1,0) for a level hull.
		f.mRight.set(Temp.p1).sub(Temp.p2).nor();
		f.mUp.set(f.mRight);
		f.mUp.crs(f.mFront);
		f.mUp.nor();

		mFrontTipPos.set(mFloaters[4].mPos);

		// Position, die beobachtet wird
		Temp.v2.set(f.mUp).scl(2.75f);
		Temp.v3.set(f.mFront).scl(-0.25f);
		// The pickup point is 2.75 along up and 0.25 against front from the centre, an offset of
		// (0,2.75,0.25) at rest. It is set before super.frame, so it uses mCenterPos as it stands
		// on entry.
		mPickupPos.set(mCenterPos).add(Temp.v2).add(Temp.v3);

		super.frame(dt);
	}

}
