/*
 * Integer ship-kind codes; Submarine passes SUBMARINE and Yacht passes YACHT to the Ship
 * constructor.
 */
package de.pelrozo.shipsim.world.ships;

public abstract class ShipType {
	public static final int FISHING = 0;
	public static final int SUBMARINE = 1;
	public static final int CARGO = 2;
	public static final int NAVY = 3;
	public static final int PLEASURE = 4;
	public static final int YACHT = 5;
}
