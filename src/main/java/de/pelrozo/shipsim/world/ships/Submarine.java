/*
 * Builds a submarine as a spring-linked set of floaters and steers it from their positions each
 * frame. The constructor places five floaters along the keel line and two lower side floaters. It
 * registers the floaters, the springs and the ship itself with the item manager, then adds two
 * engines and one rudder. frame derives the orientation from the floater positions before the base
 * update and places the pickup point after it.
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
 * Submarine
 */
public class Submarine extends Ship {
	private final float RUDDER_SIZE = 8f;
	private final float RUDDER_ANGLE = 40f;
	private final float ENGINE_TORQUE = 3.5f;
	
	
	public Submarine(IItemManager man, Vector3 pos) {
		super(ShipType.SUBMARINE, man);
		

		// Offsets relative to the spawn point. Indices matter, since springs, engines, rudder and
		// frame all refer to floaters by index.
		mInitialFloaterPositions = new Vector3[] {
			new Vector3( 0, 0, 2.8f ),				// 0 back TOP
			new Vector3( 0, 0, -2.8f ),				// 1 front TOP
			new Vector3( 0, 0, -2.8f * 0.65f ),  	// 2 front-middle TOP
			new Vector3( 0, 0, 0 ),					// 3 middle TOP
			new Vector3( 0, 0, 2.8f * 0.65f ),  	// 4 back-middle TOP
			new Vector3( 1.5f * -1, -2, 0 ),		// 5 left
			new Vector3( 1.5f * 1, -2, 0 )		// 6 right
		};
		
		float floaterweight = 20f;
		float bottomweight = 10f;
		float size = 0.8f;
		// Side floaters are a fifth the size of the keel floaters: 0.8 * 0.2 = 0.16.
		float sizebottom = size * 0.2f;
		mFloaters = new Floater[] {
			new Floater(mInitialFloaterPositions[0], size, floaterweight, true),
			new Floater(mInitialFloaterPositions[1], size, floaterweight, true),
			new Floater(mInitialFloaterPositions[2], size, floaterweight, true),
			new Floater(mInitialFloaterPositions[3], size, floaterweight, true),
			new Floater(mInitialFloaterPositions[4], size, floaterweight, true),
			new Floater(mInitialFloaterPositions[5], sizebottom, bottomweight, true), 
			new Floater(mInitialFloaterPositions[6], sizebottom, bottomweight, true)
		};
		Floater[] f = mFloaters; //shortcut
		
		for (int i=0; i<mFloaters.length; ++i) {
			f[i].mSimplifiedMode = false;
			f[i].mDisplacement = true;
			f[i].mCollisions = true;
			f[i].mFloating = true;
			f[i].mObject = this;
			f[i].mCollisionInfo = new FloaterCollisionInfo();
			// Moves each floater from its local offset to the spawn point pos; the side floaters 5
			// and 6 then keep collisions but get no buoyancy.
			f[i].mPos.add(pos);
			
			// the bottom ones only collide
			if (i > 4)
				f[i].mFloating = false;
			man.add(f[i]);
		}		
				
		float s = 5000.0f;
		
		// ring
		mSprings.add(new Spring(f[1], f[2], s));
		mSprings.add(new Spring(f[2], f[3], s));
		mSprings.add(new Spring(f[3], f[4], s));
		mSprings.add(new Spring(f[4], f[0], s));
		mSprings.add(new Spring(f[0], f[1], s));
		
		// A diagonal across the keel ring, in addition to the five ring edges.
		mSprings.add(new Spring(f[0], f[2], s));
		
		// bottom springs
		mSprings.add(new Spring(f[5], f[0], s));
		mSprings.add(new Spring(f[5], f[1], s));
		mSprings.add(new Spring(f[5], f[2], s));
		mSprings.add(new Spring(f[5], f[3], s));
		mSprings.add(new Spring(f[5], f[4], s));
		mSprings.add(new Spring(f[6], f[0], s));
		mSprings.add(new Spring(f[6], f[1], s));
		mSprings.add(new Spring(f[6], f[2], s));
		mSprings.add(new Spring(f[6], f[3], s));
		mSprings.add(new Spring(f[6], f[4], s));
		mSprings.add(new Spring(f[5], f[6], s));
				
		for (Spring springy : mSprings) {
			man.add(springy);
		}
					
		// Both engines pass null as the splash particles, and frame also disables splash particles
		// on the first engine each frame.
		mEngines = new Engine[] {
				new Engine(f[0], null, ENGINE_TORQUE),
				new Engine(f[1], null, ENGINE_TORQUE)
		};
		
		mRudders.add( new Rudder( f[0], RUDDER_SIZE, RUDDER_ANGLE ));

		man.add(this);
		// A zero-length frame sets orientation, front tip and pickup position before updateSize
		// runs.
		frame(0);
		updateSize();
	}
	

	
	@Override
	public void frame(float dt) {
		Floater f = mFloaters[0];		
		// Front points from back floater 0 to front floater 1, and right from left floater 5 to
		// right floater 6; up = right × front, e.g. right (1,0,0) and front (0,0,-1) give up
		// (0,1,0).
		f.mFront.set(mFloaters[1].mPos).sub(mFloaters[0].mPos).nor();         
		f.mRight.set(mFloaters[6].mPos).sub(mFloaters[5].mPos).nor();
		f.mUp.set(f.mRight);
		
		f.mUp.crs(f.mFront);
		f.mUp.nor();
		
		mFrontTipPos.set( mFloaters[1].mPos );
		mEngines[0].enableSplashParticles(false);
		
		super.frame(dt);
		
		
		// Computed after super.frame(dt): the pickup point sits 1.05 units along up and 0.9 along
		// front from mCenterPos.
		Temp.v2.set(f.mUp).scl(1.05f);
		Temp.v3.set(f.mFront).scl(0.9f);
		mPickupPos.set(mCenterPos).add(Temp.v2).add(Temp.v3);
	}

	
	
}
