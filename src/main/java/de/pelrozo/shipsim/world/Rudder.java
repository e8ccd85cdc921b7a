/*
 * Rudder attached to one floater that eases its angle toward a clamped target. Each frame it
 * changes the floater's velocity by a drag force that pulls the horizontal velocity toward the
 * rudder's heading, plus a sideways push along mRight.
 */
package de.pelrozo.shipsim.world;

import de.pelrozo.shipsim.util.Temp;

public class Rudder {
	private final static float ARCADE_FACTOR = 1;
	
	private float mAnglePercentTarget = 0, mAnglePercent = 0;
	
	private final Floater mAttachedFloater;
	private final float mRudderSize;
	private final float mMaxAngle;
	
	public Rudder(Floater attachedFloater, float size, float maxAngleRad) {
		this.mAttachedFloater = attachedFloater;
		this.mRudderSize = size;
		this.mMaxAngle = maxAngleRad;
	}
	public void setAnglePercent(float angle) {
		this.mAnglePercentTarget = Math.min(1, Math.max(-1, angle));
	}
	
	public float getAnglePercent() {
		return mAnglePercent;
	}
	
	public void frame(float dt) {
		// update interpolated rudder angle
		final float d = mAnglePercentTarget - mAnglePercent;
		final float rudder_speed = 2.0f;
		// At 2 units per second a full swing from -1 to 1 takes one second; snapping within one
		// step stops it overshooting the target.
		if(Math.abs(d) < rudder_speed * dt) {
			mAnglePercent = mAnglePercentTarget;
		} else {
			mAnglePercent += Math.signum(d) * rudder_speed * dt; 
		}
		
		//
		// water resistance force
		//
		
		// velocity compared to ship direction
		Temp.v1.set(mAttachedFloater.mVel);
		final float speed_up = Temp.v1.dot(mAttachedFloater.mUp);
		Temp.vUp.set(mAttachedFloater.mUp).scl(speed_up);
		Temp.v1.sub(Temp.vUp);	// project out up direction of v
		Temp.v1.scl(-1 * mRudderSize);
		
		// based on rudder angle and velocity 
		Temp.v2.set(mAttachedFloater.mFront);
		// -1 when moving forward, since v1 points backwards; reverse motion flips the sign and so
		// the steering.
		final float dir = Math.signum(Temp.v2.dot(Temp.v1));
		Temp.v2.rotate(mAttachedFloater.mUp, mMaxAngle * mAnglePercent);
		Temp.v2.scl(Temp.v1.len() * dir);
		// With a straight rudder and motion exactly along mFront the two terms cancel; sideways
		// slip or a rudder angle leaves a steering force.
		Temp.vForce.set(Temp.v1).sub(Temp.v2); 

		// now apply water reistance force
		final float efficiency = Math.min(1, mAttachedFloater.mDepthPercent);
		Temp.v1.set(Temp.vForce).scl(efficiency * dt);
		mAttachedFloater.mVel.add(Temp.v1);

		// and apply additional sideways turn
		Temp.v2.set(mAttachedFloater.mRight).scl(
				Temp.vForce.len() * mAnglePercent * dir
				* efficiency
				* dt
				* ARCADE_FACTOR);
		mAttachedFloater.mVel.add(Temp.v2);
	}
}
