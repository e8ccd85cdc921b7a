package de.pelrozo.shipsim.world.wavegen;

/**
 * generic wave generator interface, adds simple waves and the like to the height map
 */
public interface IWaveGen {
	/**
	 * Changes pos and speed in place. dt is the time step.
	 */
	void wave( float[] pos, float[] speed, int width, int height, float gridScale, float dt );
}
