/*
 * Adapts how many 60 Hz physics steps pass per rendered frame, between 2 and 3. start() returns
 * that divisor. end() measures the time since the previous end(), sleeps out any slack, raises the
 * divisor on an overrun and lowers it when a frame used under 70% of its budget.
 */
package de.pelrozo.shipsim.util;

import com.badlogic.gdx.utils.TimeUtils;

/**
 * little class, which automagically limits frames per second
 */
public class FrameLimiter
{
	private static final int MAX_FPS_DIV = 3;
	private static final int MIN_FPS_DIV = 2;
	public static final float PHYSICS_FPS = 60;
	
	private int mRenderFpsDiv = MIN_FPS_DIV;
	private long mStartTime = 0;
	
	public int start()
	{
		return mRenderFpsDiv;
	}
	
	public void end()
	{
		long endTime = TimeUtils.nanoTime();
		long frameTime = endTime - mStartTime;
		// A divisor of 2 gives 33.3 ms and a divisor of 3 gives 50 ms, both expressed in
		// nanoseconds.
		long maxFrameTime = (long)(1000.0 / (PHYSICS_FPS / mRenderFpsDiv) * 1000000);
		
		if (frameTime <= maxFrameTime)		
		{
			// more fps
			int testDiv = Math.max(MIN_FPS_DIV, mRenderFpsDiv - 1);
			if (testDiv != mRenderFpsDiv && frameTime < maxFrameTime * 0.7f)
				mRenderFpsDiv = testDiv; 
				
			// sleep for the rest of the frame time
			long sleepMs = (maxFrameTime - frameTime) / 1000000;
			sleepMs = Math.max(0, sleepMs);
			try {
				Thread.sleep(sleepMs);
			} catch (InterruptedException ex) {}
		}
		else
		{
			// less fps
			int testDiv = Math.min(MAX_FPS_DIV, mRenderFpsDiv + 1);
			if (testDiv != mRenderFpsDiv)
				mRenderFpsDiv = testDiv; 
		}
		
		mStartTime = TimeUtils.nanoTime();
	}

}
