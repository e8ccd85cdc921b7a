/*
 * All methods share one Random, and seed() makes the sequences repeatable.
 */
package de.pelrozo.shipsim.util;

import java.util.Random;

/**
 * random numbers
 */
abstract public class Rand
{
	private static Random mRand = new Random();
	
	public static void seed(long seed)
	{
		mRand.setSeed(seed);
	}
	
	/**
	 * The range is inclusive: om(1,3) yields 1, 2 or 3, and a max not above min returns min.
	 */
	public static int om(int min, int max)
	{
		if (max > min)
			min = min + mRand.nextInt(max + 1 - min);
		return min;
	}

	public static float omf(float min, float max)
	{
		return min + mRand.nextFloat() * (max - min);
	}
}
