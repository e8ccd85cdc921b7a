/*
 * Applies a single radial impulse to the water height and velocity grids the first time wave is
 * called. A ring-shaped profile centered on the explosion is sampled over a square of grid cells.
 * Its positive parts are rescaled to balance the negative parts, and the result changes heights
 * and speeds with opposite signs.
 */
package de.pelrozo.shipsim.world.wavegen;

import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.Calc;

/**
 * explosion wave simulation
 */
public class ExplosionWave implements IWaveGen {
	/**
	 * Set on the first call; every later call returns at once.
	 */
	private boolean mOnce = false;
	private final Vector3 mCenter;
	private final float mRadius;
	private final float mAmplifier;
	
	public ExplosionWave( Vector3 center, float radius, float amplifier ) {
		mCenter = new Vector3(center);
		mRadius = radius;
		mAmplifier = amplifier;
	}
	
	@Override
	public void wave(  float[] pos, float[] speed, int width, int height, float gridscale, float dt ) {
		if (mOnce)
			return;
		mOnce = true;
		
		// & mod wraps grid indices into the arrays only when width * height is a power of two.
		int mod = width * height - 1;
		int m = width * height;

		// Side length in cells, e.g. radius 10 and gridscale 2 give 10, so i and j run from -5 to
		// 4.
		int square = (int) (mRadius * 2.0f / gridscale);

		int cx = Calc.round(mCenter.x / gridscale);
		int cy = Calc.round(mCenter.z / gridscale);
		
		float pos_energy = 0;
		float neg_energy = 0;
		for (int i = -square/2; i < square/2; ++i)
			for (int j = -square/2; j < square/2; ++j) {
				float x = j * gridscale;
				float y = i * gridscale;
				
				float f = func(x / mRadius, y / mRadius);
				if (f > 0)
					pos_energy += f;
				if (f < 0)
					neg_energy -= f;
			}
		// scale the positive part so that it balances the negative part
		float pos_energy_factor = neg_energy / pos_energy;
		
		for (int i = -square/2; i < square/2; ++i)
			for (int j = -square/2; j < square/2; ++j) {
				float x = j * gridscale;
				float y = i * gridscale;
				
				float v = func( x / mRadius, y / mRadius );
				if (v > 0)
					v *= pos_energy_factor;
				int idx = ((cy+i)*width+(j+cx) + m) & mod;
				speed[idx] -= 2.0f * v * mAmplifier * dt;
				pos[idx] += v * gridscale * mAmplifier;  
			}
	}
	
	/**
	 * Radial profile: 1 at the center, 0 beyond distance 1, otherwise -sin(2πd)/(2πd), e.g. -0.64
	 * at d = 0.25 and 0.21 at d = 0.75.
	 */
	private float func( float x, float y ) {
		double d = Math.sqrt(x * x + y * y);
		
		if (d > 1.0)
			return 0;
		if (d < 0.001)
			return 1.0f;
		
		return (float) (-(Math.sin(d * 2 * Math.PI) / (2.0 * Math.PI * d)));  
	}
}
