/*
 * Shakes a thin strip of the water grid around index 0 by adding a time-varying force to its
 * speeds on each call.
 */
package de.pelrozo.shipsim.world.wavegen;

/**
 * test oscillation - a strip of grid points is periodically pushed up and down
 */
public class TestWave implements IWaveGen {
	private double mTime = 0;
	private final float mFactor;
	
	public TestWave( float factor ) {
		mFactor = factor;
	}
	
	@Override
	public void wave(  float[] pos, float[] speed, int width, int height, float gridscale, float dt ) {
		int mod = width * height - 1;
		
		mTime += dt;
		
		for (int x = -60; x < 60; ++x) {
			for (int y = -1; y < 1; ++y) {
				int idx = ((y*width) + x) & mod;
				
				// force = factor·(sin 2t + 2·sin t), where t accumulates dt across calls.
				float force = mFactor * 1 * (float)(Math.sin(mTime * 2)); 
				force += mFactor * 2 * (float)(Math.sin(mTime * 1));
				speed[idx] += force * dt;
			}
		}
	}

}
