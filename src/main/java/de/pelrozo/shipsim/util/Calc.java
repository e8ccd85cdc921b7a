package de.pelrozo.shipsim.util;

/**
 * little calculations
 */
public class Calc
{

	/**
	 * round a float to the nearest integer, halves away from zero
	 * @param x
	 * @return integer
	 */
	public static int round(float x)
	{
		// A cast truncates toward zero, so the half is shifted in the sign's direction: -2.5 gives
		// -3 and 2.5 gives 3.
		return x >= 0f ? (int) (x + 0.5f) : (int) (x - 0.5f); 
	}
}
