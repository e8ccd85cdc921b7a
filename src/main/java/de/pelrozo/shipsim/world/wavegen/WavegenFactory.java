/*
 * Maps type 0 to a TestWave; any other type yields null.
 */
package de.pelrozo.shipsim.world.wavegen;

public class WavegenFactory {
	public static IWaveGen build( int type, float factor ) {
		IWaveGen wave = null;
		switch (type) {			
		case 0:
			wave = new TestWave( factor );
			break;
		}
		return wave;
	}
}
