/*
 * Builds a motor yacht from eight spring-linked floaters and derives its heading each frame. Four
 * corner floaters and a raised front tip give buoyancy. A center floater and a rear floater add
 * collision only, and a small deep floater below the hull neither floats nor collides. The
 * constructor registers floaters, springs and the ship with the item manager, and fits two engines
 * with splash particles and two rudders at the back corners. frame computes orientation and the
 * pickup point from the floater positions before handing over to the base update.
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

/**
 * Yacht
 */
public class Yacht extends Ship {
	private final float RUDDER_SIZE = 15.0f;
	private final float RUDDER_ANGLE = 35f;
	private final float ENGINE_TORQUE = 7.5f;
	
	public Yacht(IItemManager man, Vector3 pos) {
		super(ShipType.YACHT, man);
		

		mInitialFloaterPositions = new Vector3[] {
			new Vector3( 0.44000003f, 0, 2.4f ),	// 0 back RIGHT
			new Vector3( -0.44000003f, 0, 2.4f ),	// 1 back LEFT
			new Vector3( 0.66f, 0, -1.6f ),			// 2 front RIGHT
			new Vector3( -0.66f, 0, -1.6f ),		// 3 front LEFT
			new Vector3( 0, 0.66f, -2.4f ),			// 4 front tip
			new Vector3( 0, 0, -0.6f ),				// 5 ship center
			new Vector3( 0, 0, 1.2f ),				// 6 back mini
			new Vector3( 0, -1.1f, 0 )				// 7 deepwater
		};
		
		float mass = 10.0f;
		float size = 0.8f;
		// tinysize = 0.08 and hugesize = 1.28 for a base size of 0.8; the tip floater is 0.96 and
		// heavier, at mass 15.
		float tinysize = size * 0.1f;
		float hugesize = size * 1.6f;
		mFloaters = new Floater[] {
			new Floater(mInitialFloaterPositions[0], size, mass, true),
			new Floater(mInitialFloaterPositions[1], size, mass, true),
			new Floater(mInitialFloaterPositions[2], size, mass, true),
			new Floater(mInitialFloaterPositions[3], size, mass, true),
			new Floater(mInitialFloaterPositions[4], 1.2f * size, 15.0f, true),
			new Floater(mInitialFloaterPositions[5], hugesize, mass, true),
			new Floater(mInitialFloaterPositions[6], hugesize, mass, true),
			new Floater(mInitialFloaterPositions[7], tinysize, mass, true)
		};
		Floater[] f = mFloaters; //shortcut
		
		for (int i=0; i<mFloaters.length; ++i) {
			f[i].mSimplifiedMode = false;
			f[i].mDisplacement = true;
			// Collisions only for indices 0..6, so deep floater 7 never collides; buoyancy only
			// for 0..4, the corners and tip.
			f[i].mCollisions = i < 7;
			f[i].mFloating = i <= 4;
			f[i].mObject = this;
			f[i].mCollisionInfo = new FloaterCollisionInfo();
			// Shifts each floater from its local offset to the spawn point pos.
			f[i].mPos.add(pos);
			man.add(f[i]);
		}
		
		
		float s = 6000.0f;
		
		// ring
		mSprings.add(new Spring(f[0], f[1], s));
		mSprings.add(new Spring(f[1], f[2], s));
		mSprings.add(new Spring(f[2], f[3], s));
		mSprings.add(new Spring(f[3], f[0], s));
		
		// diagonals
		mSprings.add(new Spring(f[0], f[2], s));
		mSprings.add(new Spring(f[1], f[3], s));
		
		// tip
		mSprings.add(new Spring(f[4], f[2], s));
		mSprings.add(new Spring(f[4], f[3], s));
		
		// Center floater 5 and rear floater 6 are each tied to all four corners.
		mSprings.add(new Spring(f[5], f[0], s));
		mSprings.add(new Spring(f[5], f[1], s));
		mSprings.add(new Spring(f[5], f[2], s));
		mSprings.add(new Spring(f[5], f[3], s));
		
		mSprings.add(new Spring(f[6], f[0], s));
		mSprings.add(new Spring(f[6], f[1], s));
		mSprings.add(new Spring(f[6], f[2], s));
		mSprings.add(new Spring(f[6], f[3], s));
		
		// Deep floater 7 sits below the hull and is tied to the corners here and, further down, to
		// every other floater.
		mSprings.add(new Spring(f[7], f[0], s));
		mSprings.add(new Spring(f[7], f[1], s));
		mSprings.add(new Spring(f[7], f[2], s));
		mSprings.add(new Spring(f[7], f[3], s));
		
		mSprings.add(new Spring(f[5], f[4], s));
		mSprings.add(new Spring(f[6], f[5], s));
		
		mSprings.add(new Spring(f[7], f[0], s));
		mSprings.add(new Spring(f[7], f[1], s));
		mSprings.add(new Spring(f[7], f[2], s));
		mSprings.add(new Spring(f[7], f[3], s));
		mSprings.add(new Spring(f[7], f[4], s));
		mSprings.add(new Spring(f[7], f[5], s));
		mSprings.add(new Spring(f[7], f[6], s));
			
		for (Spring springy : mSprings) {
			man.add(springy);
		}
					
		// Engines and rudders sit on the two back corners, floaters 0 and 1.
		mEngines = new Engine[] {
				new Engine(f[0], mSplashParticles, ENGINE_TORQUE),
				new Engine(f[1], mSplashParticles, ENGINE_TORQUE)
		};
		
		mRudders.add( new Rudder( f[0], RUDDER_SIZE, RUDDER_ANGLE ));
		mRudders.add( new Rudder( f[1], RUDDER_SIZE, RUDDER_ANGLE ));
				
		man.add(this);
		// A zero-length frame sets orientation, front tip and pickup point before updateSize.
		frame(0);		
		updateSize();
	}
	

	
	@Override
	public void frame(float dt) {
		Floater f = mFloaters[0];
		
		// Front runs from the midpoint of the back pair (0,1) to the midpoint of the front pair
		// (2,3); at rest the back midpoint has z=2.4 and the front midpoint z=-1.6, giving front
		// (0,0,-1).
		Temp.p1.set(mFloaters[0].mPos).add(mFloaters[1].mPos).scl(0.5f);
		Temp.p2.set(mFloaters[2].mPos).add(mFloaters[3].mPos).scl(0.5f);
		f.mFront.set(Temp.p2).sub(Temp.p1).nor();
		         
		// Right runs from the left-side midpoint (1,3) to the right-side midpoint (0,2), giving
		// (1,0,0) at rest.
		Temp.p1.set(mFloaters[0].mPos).add(mFloaters[2].mPos).scl(0.5f);
		Temp.p2.set(mFloaters[1].mPos).add(mFloaters[3].mPos).scl(0.5f);
		f.mRight.set(Temp.p1).sub(Temp.p2).nor();
		
		// up = right × front, which is (0,1,0) for the rest pose.
		f.mUp.set(f.mRight);
		f.mUp.crs(f.mFront);
		f.mUp.nor();
		
		mFrontTipPos.set(mFloaters[4].mPos);
		
		// Here the pickup point is placed before super.frame(dt), 0.1 along up and 1.2 along front
		// from tip floater 4.
		Temp.v2.set(f.mUp).scl(0.1f);
		Temp.v3.set(f.mFront).scl(1.2f);
		mPickupPos.set(mFrontTipPos).add(Temp.v2).add(Temp.v3);
	
		super.frame(dt);

	}

	
	
}
