/*
 * Abstract ship made of floaters joined by springs and driven by engines and rudders. mFloaters,
 * mInitialFloaterPositions and mEngines are not set here and must be filled before frame or
 * setLocation runs. frame copies the orientation of mFloaters[0] to the other floaters, averages
 * their positions into the center, and runs the engines and rudders. It also pins an optional
 * anchor floater and sends splash particles, splash sounds and stalled-engine smoke to the item
 * manager. destroy unregisters the floaters, springs, anchor and splash group.
 */
package de.pelrozo.shipsim.world;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import de.pelrozo.shipsim.util.Rand;
import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.world.weapon.WeaponFactory;
import de.pelrozo.shipsim.world.weapon.WeaponType;

import java.util.ArrayList;

// IMPL. Notes:
// for all ships: make first entry mFloaters[0] the major floater
// that transforms apply to all and ideally sits in the ship center

public abstract class Ship {	
	/**
	 * Needs at least one engine, because frame reads mEngines[0] to decide on smoke.
	 */
	public Engine[] mEngines;
	
	//
	// statics
	//
	private final static int WEAPON_TEST = 0;

	/**
	 * Non-null only between anchor(true) and anchor(false); while set, both the floater and the
	 * spring are registered with the item manager.
	 */
	private Floater mAnchorFloater;
	private Spring mAnchorSpring;

	private int mFrame = 0;
	
	public final Color mTintColor = new Color(Color.WHITE);

	protected Floater[] mFloaters;
	
	protected ArrayList<Spring> mSprings = new ArrayList<Spring>();
	protected final ArrayList<Rudder> mRudders = new ArrayList<Rudder>();
	
	/**
	 * Per-floater offsets in (right, up, front) components from the front position given to
	 * setLocation; index-aligned with mFloaters.
	 */
	protected Vector3[] mInitialFloaterPositions; 
	
	public final int mType;
	protected final IItemManager mItemManager;
	
	protected final Vector3 mCenterPos = new Vector3();
	protected final Vector3 mPickupPos = new Vector3();
	protected final Vector3 mFrontTipPos = new Vector3();
	
	protected final Vector3 mSize = new Vector3();
	
	protected int mWeaponType = WEAPON_TEST;
	
	private int mLastSplashFrame = 0;
	
	protected final ParticleGroup mSplashParticles;
	private ParticleGroup mSmokeParticles;
	
	private boolean mSplashParticlesEnabled = true;
	
	public Ship(final int type, IItemManager itemManager) {
		mType = type;
		mItemManager = itemManager;
		
		// Auto-dissolve is off so the group survives while empty between splashes; destroy removes
		// it explicitly.
		mSplashParticles = new ParticleGroup(ParticleGroup.TYPE_SPLASH, Color.WHITE, false);
		itemManager.add(mSplashParticles);
	}

	public void rotationMatrix(Matrix4 outMatrix) {
		// set matrix
		Floater f = mFloaters[0];
		Temp.vRight.set(f.mRight);
		Temp.vFront.set(f.mFront);
		// Up is rebuilt from right × front and right from front × up, so the three axes stay
		// perpendicular even if the floater's vectors drift.
		Temp.vUp.set(Temp.vRight).crs(Temp.vFront);
		Temp.vRight.set(Temp.vFront).crs(Temp.vUp);
		outMatrix.set(Temp.vRight, Temp.vFront, Temp.vUp, Vector3.Zero);
		outMatrix.tra();
	}
	
	public void frame(float dt) {
		// copy orientation of the major floater to all others
		Floater f = mFloaters[0];
		// Starts at 1 because mFloaters[0] is the source of the orientation.
		for(int i = 1, n = mFloaters.length; i < n; i++) {
			Floater other = mFloaters[i];
			other.mFront.set(f.mFront);
			other.mRight.set(f.mRight);
			other.mUp.set(f.mUp);
		}
		mCenterPos.setZero();
		for(int i = 0, n = mFloaters.length; i < n; i++) {
			mCenterPos.add(mFloaters[i].mPos);
		}
		// Unweighted mean of the floater positions; this needs at least one floater.
		mCenterPos.scl(1.0f / mFloaters.length);
		
		// engines
		for(int i = 0; i < mEngines.length; i++) {
			mEngines[i].frame(dt);
		}
		
		// handle rudders
		for(int i = 0; i < mRudders.size(); i++) {
			mRudders.get(i).frame(dt);
		}
		
		// keep floater at anchor position if connected to one
		if(mAnchorFloater != null) {
			// Held at rest at water level each frame so the spring pulls the ship back toward the
			// anchor point.
			mAnchorFloater.mVel.setZero();
			mAnchorFloater.mPos.y = 0;
		}
		
		// water splashes when ship hits the water fast
		if(mSplashParticlesEnabled) {
			boolean splashing = false;
			for(int i = 0, n = mFloaters.length; i < n; i++) {
				final Floater floater = mFloaters[i];
				final Vector3 v = floater.mVel;
				final float d = floater.mDepthPercent;
				// A floater less than 10 percent submerged and falling faster than 1.5 counts as
				// an impact, and each such floater emits one particle per frame.
				if(d < 0.1f && d > 0 && v.y < -1.5f) {
					// pick particle pos on ship top front
					splashing = true;
					final Vector3 pos = Temp.p1;
					pos.set(floater.mFront).scl(2).add(mFrontTipPos);
					Temp.v1.set(f.mRight).scl(mSize.x * 0.25f * Rand.omf(-1, 1));
					pos.add(Temp.v1);
					
					// Fall speed is capped at 3 and scaled by radius, e.g. falling at 4 with
					// radius 0.5 gives a factor of 1.5.
					final float factor = (Math.min(-v.y, 3)) * floater.mRadius;
				
					// create particle & setup
					Particle p = Particle.Pool.alloc();
					p.mPos.set(pos);
					p.speed.set(f.mRight).scl(Rand.omf(-1, 1) * factor);
					p.speed.y += Rand.omf(1.5f, 2.5f) * factor;
					p.acc.y = -9.81f;
					p.scale_vel = Rand.omf(0.2f, 0.5f) * factor;
					p.speedDamp = 0.985f;
					p.alpha_vel = 8;
					p.alpha_acc = -12.0f;
					p.angle = Rand.omf(0, 6.3f);
								
					// add to splash particle group
					mSplashParticles.add(p);
				}
			}
			
			// At least 31 frames must pass between splash sounds, so the first sound comes no
			// earlier than frame 31.
			if(splashing && (mLastSplashFrame < mFrame-30)) {
				// create a splash every now and then
				SoundSource s = SoundSource.Pool.alloc();
				s.init(Rand.om(SoundSource.T_SPLASH1, SoundSource.T_SPLASH4), mCenterPos);
				mItemManager.add(s);
				mLastSplashFrame = mFrame;
			}
		}
		
		// smoke particles when engine broke
		if(mEngines[0].isStalled()) {
			// Smoke comes every fourth frame, and immediately when a new group is created.
			boolean addParticles = (mFrame & 3) == 0;
			if(mSmokeParticles == null) {
				mSmokeParticles = new ParticleGroup(ParticleGroup.TYPE_SMOKE2);
				addParticles = true;
				mItemManager.add(mSmokeParticles);
			}
			if(addParticles) { 
				Particle p = Particle.Pool.alloc();
				p.mPos.set(getCenterPos());
				p.speed.y = 1;
				p.acc.y = Rand.omf(1.5f, 3);
				p.mScale.x = p.mScale.y = Rand.omf(1, 1.5f);
				p.scale_vel = Rand.omf(1.8f, 3.0f);
				p.alpha_vel = 1;
				p.alpha_acc = Rand.omf(-4, -1);
				p.angle = Rand.omf(-0.2f, 5.2f);
				p.angle_vel = Rand.omf(-0.2f, 0.2f);
				mSmokeParticles.add(p);
			}
		} else {
			// The old group keeps fading on its own; it auto-dissolves once empty, and the next
			// stall starts a fresh group.
			mSmokeParticles = null;
		}
		mFrame++;
	}

	public Floater[] getFloaters() { return mFloaters; }
	
	public boolean isVisible(Frustum frustum) { 
		// The culling radius is 0.75 of the ship's length along the front axis.
		return frustum.sphereInFrustum(mCenterPos, mSize.z * 0.75f);
	}

	public void setThrust(float percent) {
		for(int i = 0; i < mEngines.length; i++) mEngines[i].setThrust(percent);
	}
	
	public float getThrust() {
		float avg = 0.0f;
		for(int i = 0; i < mEngines.length; i++) avg += mEngines[i].getThrust();
		return avg / mEngines.length;
	}

	public void setRudders(float angle) {
		for(Rudder e : mRudders) e.setAnglePercent(angle);
	}
	
	public float getRudderAnglePercent() {
		float avg = 0.0f;
		for(Rudder e : mRudders) avg += e.getAnglePercent();
		// With no rudders this is 0/0 and yields NaN.
		return avg / mRudders.size();
	}
	
	public Vector3 getCenterPos() { return mCenterPos; }
	public Vector3 getPickupPos() { return mPickupPos; }
	public Vector3 getFrontTipPos() { return mFrontTipPos; }
	
	public Vector3 getSize() { return mSize; }

	public Vector3 getFront() { return mFloaters[0].mFront; }
	public Vector3 getRight() { return mFloaters[0].mRight; }
	public Vector3 getUp() { return mFloaters[0].mUp; }
	public Vector3 getSpeed() { return mFloaters[0].mVel; }

	public void setWeaponType(int weaponType) {
		mWeaponType = weaponType;
	}
	
	public int getWeaponType() { return mWeaponType; }
	
	/**
	 * A successful create uses up the weapon by resetting the type to NONE.
	 */
	public void fireWeapon() {
		// weapon types NONE and UNKNOWN cannot be fired
		if(mWeaponType == WeaponType.NONE || WeaponType.UNKNOWN == mWeaponType) return;
		
		// create weapon along with an effect if active
		if(WeaponFactory.create(mWeaponType, this, mItemManager)) mWeaponType = WeaponType.NONE;
	}
	
	public void setWaterDisplacement(boolean bDisplace) {
		// The floaters are always switched together here, so the first floater's flag stands for
		// all of them.
		if(mFloaters[0].mDisplacement == bDisplace) return;
		for(int j = 0, nf = mFloaters.length; j < nf; j++) {
			mFloaters[j].mDisplacement = bDisplace;
		}
		
		// propagate to engines
		for(int i = 0; i < mEngines.length; i++) mEngines[i].enableSplashParticles(bDisplace);
		// Turning displacement off also stops the splash particles from the engines and the hull.
		mSplashParticlesEnabled = bDisplace;
	}
	
	public void setLocation(Vector3 aFrontPos, Vector3 aRight,
			Vector3 aUp, Vector3 aFront) {
		
		// set & remove any residual forces
		for(int i = 0; i < mFloaters.length; i++) {
			Floater f = mFloaters[i];
			
			// E.g. offset (1,0,-4) with right=X, up=Y and front=Z puts the floater 1 to the right
			// of aFrontPos and 4 behind it.
			final Vector3 initial = mInitialFloaterPositions[i];
			Temp.v1.set(aRight).scl(initial.x);
			Temp.v2.set(aUp).scl(initial.y);
			Temp.v3.set(aFront).scl(initial.z);
			
			f.mPos.set(aFrontPos).add(Temp.v1).add(Temp.v2).add(Temp.v3);
			// Zeroing the velocity keeps the floaters from carrying old motion into the new
			// location.
			f.mVel.setZero();
		}
		
		// dt=0 recomputes mCenterPos and the shared orientation without advancing the motion.
		frame(0);
	}
	
	public void anchor(boolean bActivate) {
		// An existing anchor is always removed first, so true re-anchors at the current position
		// and false only releases.
		if(mAnchorFloater != null) {
			mItemManager.remove(mAnchorFloater);
			mAnchorFloater = null;
		}
		if(mAnchorSpring != null) {
			mItemManager.remove(mAnchorSpring);
			mAnchorSpring = null;
		}
		if(bActivate) {
			Floater f = mFloaters[0];
			// The anchor sits at water level, at the main floater's horizontal position.
			Temp.p1.set(f.mPos.x, 0, f.mPos.z);
			mAnchorFloater = new Floater(Temp.p1, 0.1f, 500);
			mAnchorFloater.mFloating = false;
			mAnchorFloater.mCollisions = false;
			mAnchorSpring = new Spring(f, mAnchorFloater, 2000, true);
			mItemManager.add(mAnchorFloater);
			mItemManager.add(mAnchorSpring);
		}
	}

	// stall engine for duration (seconds)
	public void stallEngine(float duration) {
		for(int i = 0; i < mEngines.length; i++)
			mEngines[i].stall(duration);
	}
	
	public void destroy() {
		//
		// destroy floaters
		//
		int i;
		for(i = 0; i < mFloaters.length; i++) {
			mItemManager.remove(mFloaters[i]);
		}
		
		//
		// destroy springs
		//
		for(i = 0; i < mSprings.size(); i++) {
			mItemManager.remove(mSprings.get(i));
		}
		
		//
		// destroy dynamic objects (anchors)
		//
		anchor(false);
		

		// Removed here because this group never dissolves on its own.
		mItemManager.remove(mSplashParticles);
	}
	
	protected void updateSize() {
		// The size comes from the box around the initial offsets, so z is the length along the
		// front axis; this must run after mInitialFloaterPositions is set.
		BoundingBox box = new BoundingBox();
		box.set(mInitialFloaterPositions);
		mSize.x = box.getWidth();
		mSize.y = box.getHeight();
		mSize.z = box.getDepth();
	}
}
