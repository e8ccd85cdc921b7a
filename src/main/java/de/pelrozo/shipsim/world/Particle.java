/*
 * Pooled particle state that ParticleGroup.frame advances each frame: position, scale, velocity,
 * acceleration, and fade and spin rates. Instances come from a fixed pool of 1024 created in
 * advance.
 */
package de.pelrozo.shipsim.world;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.PoolItem;
import de.pelrozo.shipsim.util.PoolT;

public class Particle extends PoolItem {
	public final static PPool Pool = new PPool();

	public final Vector3 mPos = new Vector3();
	public final Vector2 mScale = new Vector2();
	public final Vector3 speed = new Vector3();
	public final Vector3 acc = new Vector3();
	public float speedDamp, scale_vel;
	public float alpha, alpha_acc, alpha_vel, angle, angle_vel;

    
	/**
	 * With these defaults alpha climbs from 0.01, is clamped at 1 near two seconds, then
	 * decelerates to zero near four seconds; Euler steps make this approximate.
	 */
	@Override
	public void reset() {
		mScale.x = 1.0f;
		mScale.y = 1.0f;
		
		scale_vel = 0;
		
		speed.x = speed.y = speed.z = 0;
		acc.x = acc.y = acc.z = 0;
		speedDamp = 1;
		
		alpha = 0.01f;
		alpha_vel = 1;
		alpha_acc = -0.5f;
		
		angle = 0;
		angle_vel = 0;
	}

	@Override
	protected boolean isGarbage() {
	    // Alpha at or below zero marks the particle for return to the pool.
	    return (alpha <= 0.0f);
	}
	
	public static class PPool extends PoolT<Particle> {
		private final static int SIZE = 1024;
		
		private final static Particle[] buffer = new Particle[SIZE];
		static {
			for(int i = 0; i < SIZE; i++) {
				buffer[i] = new Particle();
			}
		}
		
		public PPool() { super(buffer); }
	}
}
