/*
 * Simulates one torpedo fired from a ship. The constructor places a Floater ahead of and below the
 * bow, gives it the ship's forward speed plus a push, and registers the floater, bubble trail,
 * looping sound and the torpedo itself with the item manager. frame runs a two-state machine: it
 * steers and thrusts while going, then blows up on collision, on passing close to the target's bow
 * or on timeout, and reports completion 0.2 s later. isVisible caches the frustum result, which
 * later decides whether visual effects are made.
 */
package de.pelrozo.shipsim.world.weapon;

import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.Debug;
import de.pelrozo.shipsim.util.Methods;
import de.pelrozo.shipsim.util.Rand;
import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.world.Floater;
import de.pelrozo.shipsim.world.FloaterCollisionInfo;
import de.pelrozo.shipsim.world.IItemManager;
import de.pelrozo.shipsim.world.Particle;
import de.pelrozo.shipsim.world.ParticleGroup;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.SoundSource;
import de.pelrozo.shipsim.world.wavegen.ExplosionWave;

public class Torpedo extends Weapon {

	/**
	 * Cosine of 90 degrees, about zero, so any ship in the half-space ahead of the heading passes
	 * the cone test.
	 */
	private static final float SCAN_ANGLE = (float) Math.cos(Math.PI / 2);
	private static final float SCAN_RANGE_MIN = 10f; // in METER
	private static final float SCAN_RANGE_MAX = 25f;
	private static final float TARGET_DEPTH = 1.4f;
	private static final float TARGET_CHASE_FACTOR = 2.25f;
	private static final float ENGINE_POWER = 20f * 20;
	private static final int STATE_GOING = 0;
	private static final int STATE_EXPLOSION = 10;

	private final Floater mFloater;
	private final ParticleGroup mBubbles;
	private final SoundSource mSound;
	private final IItemManager mItemManager;
	private int mState = STATE_GOING;
	private float mTime = 0;
	private int mFrame = 0;
	private boolean mIsVisible = false;
	private Ship mTargetShip = null;
	private final Ship[] mShips;
	private ExplosionWave mExplWaveGen;
	private final boolean mSmallTorpedo;
	private final float mTimeout;
	private static final float INITIAL_SPEED = 5;

	public Torpedo(Ship ship, int smallTorpedoIndex, IItemManager man) {
		super(smallTorpedoIndex >= 0 ? WeaponType.TRIPLE_TORPEDO
				: WeaponType.TORPEDO);
		mItemManager = man;
		mSmallTorpedo = smallTorpedoIndex >= 0;
		// Lifetime is 7 s plus a random 0 to 3 s.
		mTimeout = 7 + Rand.omf(0, 3);

		// find initial pos
		Temp.vFront.set(ship.getFront()).scl(ship.getSize().z * 1);
		Temp.vUp.set(ship.getUp()).scl(ship.getSize().y * -1.75f);
		Temp.p1.set(ship.getCenterPos()).add(Temp.vFront).add(Temp.vUp);
		if (mSmallTorpedo) {
			// Index 0, 1 or 2 shifts the spawn point by -1.5, 0 or +1.5 along the ship's right
			// axis.
			Temp.vRight.set(ship.getRight()).scl((smallTorpedoIndex - 1) * 1.5f); // -1
																					// to
																					// 1

			Temp.p1.add(Temp.vRight);
		}

		mFloater = new Floater(Temp.p1, 0.5f, 8.0f);
		mFloater.mCollisions = true;
		mFloater.mSimplifiedMode = true;
		mFloater.mCollisionInfo = new FloaterCollisionInfo();
		mFloater.mObject = this;

		// find forward component of ship speed
		Temp.vSpeed.set(ship.getSpeed());
		Temp.vSpeed.y = 0;
		// Only the horizontal forward part of the ship's motion carries over, clamped at zero: a
		// ship moving forward at 3 launches at 8, and a reversing one launches at 5.
		float speed = Math.max(0, ship.getFront().dot(Temp.vSpeed));

		// initial vel: pointing at the same direction as the ship
		Temp.vSpeed.set(ship.getFront());
		if (mSmallTorpedo) {
			// Fans the three small torpedoes out: index 0 turns +5 degrees, 1 goes straight and 2
			// turns -5 degrees about the ship's up axis.
			Temp.vSpeed.rotate(ship.getUp(), (1 - smallTorpedoIndex) * 5); // -1
			// to
			// 1
		}
		Temp.vSpeed.scl(speed + INITIAL_SPEED);
		mFloater.mVel.set(Temp.vSpeed);

		mBubbles = new ParticleGroup(ParticleGroup.TYPE_BUBBLES);
		mSound = SoundSource.Pool.alloc().init(SoundSource.T_TORPEDO,
				Temp.p1, true);

		man.add(mFloater);
		man.add(mBubbles);
		man.add(mSound);
		man.add(this);

		// Snapshot of up to 16 ships taken once at launch; updateTarget stops at the first null
		// slot.
		mShips = new Ship[16];
		man.get(mShips);

	}

	@Override
	public boolean frame(float dt) {
		switch (mState) {
		case STATE_GOING:
			// Thrust stops 0.2 s before the timeout, so the torpedo coasts briefly before a
			// timeout blast.
			if (mTime < mTimeout - 0.2f) {
				swim(dt);
			}

			// Only the single large torpedo homes, re-scanning every 64th frame; small ones keep
			// their launch heading.
			if ((mFrame & 63) == 0 && !mSmallTorpedo)
				updateTarget();

			mSound.mPos.set(mFloater.mPos);

			boolean nearEnough = false;
			if (mTargetShip != null) {
				if ((mFrame & 7) == 0
						&& // only every 8th frame
						(mTargetShip.getFrontTipPos().dst2(mFloater.mPos) < 6.25f)) {
					nearEnough = true;
				}
			}

			if (mFloater.mCollisionInfo.mFloater != null || nearEnough
					|| mTime >= mTimeout) {
				mState = STATE_EXPLOSION;
				// Resets the clock so the explosion state measures its own 0.2 s.
				mTime = 0f;

				// sound goes away too
				mItemManager.remove(mFloater);
				mSound.mLooping = false;

				explode();
			}
			break;

		case STATE_EXPLOSION:
			if (mTime > 0.2f) {
				if (mExplWaveGen != null)
					mItemManager.getWater().removeWaveGen(mExplWaveGen);
				return true;
			}
			break;
		}

		mTime += dt;
		mFrame++;
		return false;
	}

	@Override
	public boolean isVisible(Frustum f) {
		// The cached flag also decides, in explode and swim, whether waves, sprays and bubbles are
		// made, so a culled torpedo skips them.
		mIsVisible = mState != STATE_EXPLOSION
				&& f.sphereInFrustum(mFloater.mPos, 1.2f);
		return mIsVisible;
	}

	@Override
	public void getRotationMatrix(Matrix4 matOut) {
		Temp.vFront.set(mFloater.mVel).nor();
		Temp.vRight.set(Temp.vFront).crs(Vector3.Y).nor();
		Temp.vUp.set(Temp.vRight).crs(Temp.vFront);

		matOut.set(Temp.vRight, Temp.vFront, Temp.vUp, Vector3.Zero);
		// Transposes the matrix after set so the right, front and up vectors become its rows.
		matOut.tra(); // it's column major, not row major
	}

	@Override
	public Vector3 getCenterPos() {
		return mFloater.mPos;
	}

	private void explode() {
		// Small torpedoes use radius 6, charge 35 and wave strength -5; the large one uses 10, 50
		// and -6.
		float r = mSmallTorpedo ? 6f : 10f;
		float TNT = mSmallTorpedo ? 35f : 50f;
		float wave = mSmallTorpedo ? -5f : -6f;
		Vector3 p = mFloater.mPos;

		// pretty much everything only if visible
		if (mIsVisible) {
			// explosion wave
			mExplWaveGen = new ExplosionWave(mFloater.mPos, r, wave);
			mItemManager.getWater().addWaveGen(mExplWaveGen);
		}

		// physical
		Methods.shockwave(p, r, TNT, mItemManager.getFloaterGrid());

		if (mIsVisible) {
			// sprays
			ParticleGroup g = new ParticleGroup(ParticleGroup.TYPE_SMOKE);
			int n = mSmallTorpedo ? 40 : 64;

			for (int i = 0; i < n; i++) {
				Particle pa = Particle.Pool.alloc();
				// Spreads n particles evenly round a 1 m ring, for example every 9 degrees when n
				// is 40.
				float angle = (float) (Math.PI * 2 * i / n);
				Temp.v1.x = (float) Math.cos(angle);
				Temp.v1.y = 0;
				Temp.v1.z = (float) Math.sin(angle);

				pa.mPos.x = p.x + Temp.v1.x * 1;
				pa.mPos.y = p.y + Rand.omf(-1, 0);
				pa.mPos.z = p.z + Temp.v1.z * 1;
				Temp.v1.scl(Rand.omf(1.5f, 2f));
				// Mostly upward at 14 to 32 plus an outward push of 1.5 to 2, with gravity pulling
				// the spray back down.
				pa.speed.set(Vector3.Y).scl(Rand.omf(14, 32)).add(Temp.v1);

				pa.mScale.x = pa.mScale.y = Rand.omf(1.8f, 2.5f);
				pa.scale_vel = Rand.omf(1, 1.8f);
				pa.speedDamp = 0.985f;
				pa.acc.y = -9.81f;

				pa.angle = Rand.omf(0, 6.3f);
				pa.angle_vel = Rand.omf(-0.4f, 0.4f);

				pa.alpha = 0.1f;
				pa.alpha_vel = 3f;
				pa.alpha_acc = Rand.omf(-2.1f, -1.6f);

				g.add(pa);
			}
			mItemManager.add(g);
		}

		// sound
		SoundSource s = SoundSource.Pool.alloc();
		s.init(SoundSource.T_EXPLOSION, p);
		s.mRange = 70;
		mItemManager.add(s);
	}

	private void swim(float dt) {
		float depth = mFloater.mDepthPercent;
		float immersion = Math.min(1, depth);

		// if plugging in deeply, reduce depth by removing speed
		Temp.vUp.set(Vector3.Y).scl((depth - TARGET_DEPTH) * 4 * immersion * dt);
		mFloater.mVel.add(Temp.vUp);

		// amplify current direction
		Temp.vSpeed.set(mFloater.mVel);
		Temp.vSpeed.y = 0;

		// toward target
		if (mTargetShip != null) {
			Temp.v1.set(mTargetShip.getFrontTipPos()).sub(mFloater.mPos);
			Debug.addArrow(mFloater.mPos, Temp.v1);
			// Blends a fixed-length pull of 2.25 toward the target bow into the horizontal heading
			// before renormalising.
			Temp.v1.nor().scl(TARGET_CHASE_FACTOR);
			Temp.vSpeed.add(Temp.v1);
		}

		Temp.vSpeed.nor();
		// Thrust scales with immersion squared, so a torpedo out of the water gets none. With no
		// horizontal speed and no target, the normalised vector stays zero and no thrust is added.
		Temp.vSpeed.scl(ENGINE_POWER / mFloater.mMass * immersion * immersion
				* dt);

		mFloater.mVel.add(Temp.vSpeed);

		// Bubbles come every second frame, only while visible and more than half immersed.
		if (mIsVisible && (mFrame & 1) == 0 && immersion > 0.5f) {
			Particle p = Particle.Pool.alloc();
			p.mPos.set(mFloater.mPos);
			p.acc.x = Rand.omf(-0.3f, 0.3f);
			p.acc.y = 0.1f;
			p.acc.z = Rand.omf(-0.3f, 0.3f);
			p.mScale.x = p.mScale.y = Rand.omf(0.4f, 0.6f);
			p.scale_vel = Rand.omf(0f, 0.3f);
			p.alpha_vel = 8;
			p.alpha_acc = -4;
			p.angle = Rand.omf(0, 6.3f);
			mBubbles.add(p);
		}
	}

	private void updateTarget() {

		// Cleared first, so a target outside the range or the cone is dropped and the torpedo runs
		// straight.
		mTargetShip = null;
		Temp.vSpeed.set(mFloater.mVel).nor();
		float nearest = SCAN_RANGE_MAX * SCAN_RANGE_MAX;

		for (int i = 0; i < mShips.length; i++) {
			Ship s = mShips[i];
			if (s == null)
				break;

			// candidate distance within range? radial:
			Temp.v1.set(s.getFrontTipPos()).sub(mFloater.mPos);
			float d2 = Temp.v1.len2();

			// Keeps the nearest front tip lying between 10 m and 25 m; nearest shrinks as each
			// closer match is taken.
			if (d2 < nearest && d2 > SCAN_RANGE_MIN * SCAN_RANGE_MIN) {
				// angle member of cone-on-sphere?
				Temp.v1.nor();
				float a = Temp.vSpeed.dot(Temp.v1);
				if (a > SCAN_ANGLE) {
					mTargetShip = s;
					nearest = d2;
				}
			}
		}
	}

}
