/*
 * Holds pooled particles of one type and tint, integrates their motion, growth, spin and fade, and
 * frees faded ones to Particle.Pool. It also keeps a rough bounding sphere for frustum culling.
 * frame returns true once the group is dead, which only an auto-dissolving group that has emptied
 * reaches.
 */
package de.pelrozo.shipsim.world;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.Temp;

import java.util.ArrayList;

public class ParticleGroup {
	public final static int TYPE_SMOKE = 0;
	public final static int TYPE_SPLASH = 1;
	public final static int TYPE_BUBBLES = 2;
	public final static int TYPE_BOOST = 3;
	public final static int TYPE_SMOKE2 = 4;
	
	public final ArrayList<Particle> mParticles = new ArrayList<Particle>();
	/**
	 * Set false only in frame; add afterwards still stores particles and just warns.
	 */
	public boolean mAlive = true;										// read only flag
	
	private Vector3 mCenter = new Vector3();
	private float mRadius = 1;
	public final int mType;
	private final boolean mAutoDissolve;								// terminates once all particles are dissolved
	private long mFrame = 0;
	public final Color mTintColor;
	
	public ParticleGroup(int type, Color tintColor, boolean autoterm) {
	    this.mType = type;
	    this.mAutoDissolve = autoterm;
	    // Copied so the group never shares the caller's Color, such as Color.WHITE.
	    this.mTintColor = new Color(tintColor);
	    mParticles.ensureCapacity(128);
	}

	public ParticleGroup(int type) {
	   this(type, Color.WHITE, true);
	}

	public void add(Particle particle) {
		if(!mAlive) System.err.println("Warning: using dead particle group!");
		mParticles.add(particle);
	}
	
	public boolean frame(float dt) {
		boolean need_cleanup = false;
		
		for(int i = 0, n = mParticles.size(); i < n; i++) {
			final Particle p = mParticles.get(i);
			// Faded particles are only flagged here; removal waits for the second pass so indices
			// stay stable during integration.
			if(p.alpha <= 0) {
				need_cleanup = true;
				continue;
			}
			
			p.speed.x += (p.acc.x * dt); p.speed.y += (p.acc.y * dt); p.speed.z += (p.acc.z * dt);
			// Damping applies per frame, not per second, so 0.985 over 60 frames keeps about 40
			// percent of the speed.
			p.speed.x *= p.speedDamp; 	 p.speed.y *= p.speedDamp;    p.speed.z *= p.speedDamp;
			p.mPos.x += (p.speed.x * dt); 		p.mPos.y += (p.speed.y * dt); 		p.mPos.z += (p.speed.z * dt);
			
			p.mScale.x += p.scale_vel * dt;
			p.mScale.y += p.scale_vel * dt;
			
			p.angle += p.angle_vel * dt;
			
			p.alpha += (p.alpha_vel * dt);
			// alpha_vel keeps changing after the clamp at 1, so a negative acceleration later
			// becomes a fade-out.
			p.alpha_vel += (p.alpha_acc * dt);
			if(p.alpha > 1) p.alpha = 1;
		}
		
		// do cleanup
		if(need_cleanup) {
			for(int i = 0, n = mParticles.size(); i < n; i++) {
				Particle p = mParticles.get(i);
				if(p.isGarbage()) {
					// Swap-remove: the last particle fills slot i, and i is retried so that moved
					// particle is also checked; order is not kept.
					mParticles.set(i, mParticles.get(mParticles.size() - 1));
					Particle.Pool.free(p);
					mParticles.remove(mParticles.size() - 1);
					i--; n--;
				}
			}
			
			// done?
			if(mAutoDissolve && mParticles.size() == 0) mAlive = false;
		}
		
		// Bounds are refreshed only every 16th frame, starting at the first, so culling can lag
		// moving particles; the radius is half the box diagonal.
		if(((mFrame) & 15) == 0 && mParticles.size() > 0) {
			Vector3 min = Temp.p1;
			Vector3 max = Temp.p2;
			min.set(mParticles.get(0).mPos);
			max.set(mParticles.get(0).mPos);
			
			for(int i = 1, n = mParticles.size(); i < n; i++) {
				final Particle p = mParticles.get(i);
				final Vector3 pos = p.mPos;
				if(pos.x < min.x) min.x = pos.x;
				if(pos.y < min.y) min.y = pos.y;
				if(pos.z < min.z) min.z = pos.z;
				
				if(pos.x > max.x) max.x = pos.x;
				if(pos.y > max.y) max.y = pos.y;
				if(pos.z > max.z) max.z = pos.z;
			}
			mCenter.set(min).add(max).scl(0.5f);
			Temp.v1.set(max).sub(min);
			mRadius = Temp.v1.len() * 0.5f;
		}
		
		mFrame++;
		return !mAlive;
	}
	
	public boolean isVisible(Frustum frustum) {
		return frustum.sphereInFrustum(mCenter, mRadius);
	}
}
