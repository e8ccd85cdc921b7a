/*
 * Simulates a propeller on one floater. Each step, thrust eases toward its target, revolution
 * ramps toward a thrust-scaled target and is damped by immersion, and the resulting push is added
 * to the floater's velocity along mFront. Every eighth step, if revolution and immersion are high
 * enough, it emits a splash particle. While stalled, thrust and revolution are held at zero. The
 * floater must have ship behaviour, because frame() reads mFront, mUp and mRight.
 */
package de.pelrozo.shipsim.world;

import de.pelrozo.shipsim.util.Rand;
import de.pelrozo.shipsim.util.Temp;

public class Engine
{
	private static final float MAX_REVOLUTION = 5000.0f;
	private static final float MIN_REVOLUTION = 300.0f;
	private float mThrustTarget = 0.0f;
	private float mThrust = 0;
	private float mRevolution = 0.0f;
	private boolean mSplashParticlesEnabled = true;
	private int mFrame = 0;
	private float mStallTimeRemaining = 0;
	private Floater mAttachedFloater;
	private final ParticleGroup mSplashes;
	private final float mTorque;
	
	public Engine(Floater attachedFloater, ParticleGroup splashes, float torque)
	{
		mAttachedFloater = attachedFloater;
		mSplashes = splashes;
		mTorque = torque;
	}
	
	/**
	 * @param thrust -1 to 1
	 */
	public void setThrust(float thrust)
	{
		mThrustTarget = Math.min(1, Math.max(-1, thrust));
	}
	
	/**
	 * -1 to 1
	 */
	public float getThrust()
	{
		return mThrust;
	}
	
	/**
	 * Pushes the attached floater along its front direction and emits splash particles.
	 */
	public void frame(float dt)
	{
		// Immersion saturates early: a depth of 0.4 gives 0.6, and any depth of 0.667 or more
		// gives 1.
		float immersion = Math.min(1, mAttachedFloater.mDepthPercent * 1.5f);
		
		if (mStallTimeRemaining <= 0)
		{
			//\thrust
			float d = mThrustTarget - mThrust;
			// This is a first-order lag. At dt = 0.016 it closes 8% of the remaining gap per step.
			mThrust += d * 5.0f * dt; //! FIXME HARDCODED
			
			//\revolution
			float target = MAX_REVOLUTION * Math.abs(mThrust);
			// When the floater's up vector points downward, the target drops to MIN_REVOLUTION.
			if (mAttachedFloater.mUp.y < 0)//<-- ship upsidedown, haha!!!!
			{
				target = MIN_REVOLUTION;
			}
			
			d = target - mRevolution;
			// The step is a fixed 14100 * dt in the direction of the gap, not proportional to the
			// gap.
			mRevolution += Math.signum(d) * (MAX_REVOLUTION - MIN_REVOLUTION) * 3.0f * dt; //! FIXME HARDCODED
			// Drag grows with immersion. At immersion 1 and dt = 0.016 it removes 8% of the
			// revolution.
			mRevolution *= 1 - (immersion * 5.0f * dt);
			// With torque 100, revolution 2500 and immersion 1, P = 250, so velocity changes by
			// 250 * dt. Mass is not used, and the sign of the thrust picks the direction.
			float P = 0.001f * mTorque * mRevolution * immersion;
			
			Temp.v1.set(mAttachedFloater.mFront);
			Temp.v1.scl(dt * P * Math.signum(mThrust));
			mAttachedFloater.mVel.add(Temp.v1);
			
			// Masking with 7 lets only every eighth frame spawn a particle.
			if (mSplashParticlesEnabled && ((mFrame & 7) == 0) && mSplashes != null)
			{
				// For example, revolution 2650 at full immersion gives 2350 / 4700 = 0.5, which
				// passes the 0.2 threshold.
				float factor = (mRevolution - MIN_REVOLUTION) * immersion / (MAX_REVOLUTION - MIN_REVOLUTION);
				
				if (factor > 0.2f)
				{
					Particle p = Particle.Pool.alloc();
					
					p.mPos.set(mAttachedFloater.mPos);
					p.speed.set(mAttachedFloater.mRight).scl(Rand.omf(-2.0f, 2.0f)); //! HARDCODED
					p.speed.y += Rand.omf(6.0f, 10.0f) * factor; //! HARDCODED
					p.acc.y = -9.81f;
					p.scale_vel = Rand.omf(4.0f, 6.0f) * factor; //! HARDCODED
					p.speedDamp = 0.99f; //! HARDCODED
					p.alpha_vel = 8.0f; //! HARDCODED
					p.alpha_acc = -12.0f; //! HARDCODED
					p.angle = Rand.omf(0.0f, 6.3f);
					
					mSplashes.add(p);
				}
			}
		}
		else
		{
			// The thrust target is kept during the stall, so thrust eases back toward it once the
			// timer runs out.
			mStallTimeRemaining -= dt;
			mThrust = 0;
			mRevolution = 0;
		}
		
		mFrame++;
	}
	
	/**
	 * 0 to 1 for the lack of better identifier this function gets called getRevolutionNormalized...
	 */
	public float getRevolutionNormalized()
	{
		// This goes negative below 300; at rest, revolution 0 gives about -0.064.
		return (mRevolution - MIN_REVOLUTION) / (MAX_REVOLUTION - MIN_REVOLUTION);
	}
	
	public void enableSplashParticles(boolean enable)
	{
		mSplashParticlesEnabled = enable;
	}
	
	/**
	 * @param duration stalls the engine ;)
	 */
	public void stall(float duration)
	{
		// A new call replaces the remaining time rather than adding to it.
		mStallTimeRemaining = duration;
	}
	
	/**
	 * @return true if the engine is stalled
	 */
	public boolean isStalled()
	{
		return (mStallTimeRemaining > 0);
	}
	
	public Floater getFloater()
	{
		return mAttachedFloater;
	}
}
