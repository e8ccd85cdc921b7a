package de.pelrozo.shipsim.world.ships;

import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.world.IItemManager;
import de.pelrozo.shipsim.world.Ship;

/**
 * Factory where you can build ships from id
 * 
 */
public class ShipFactory {
	
	/**
	 * builds ship at center of coords
	 * @param type the type of ship that should be built
	 * @param man the item manager
	 * @return a new ship object of specified type
	 */
	public static Ship build(int type, IItemManager man) {
		// Vector3.Zero is a shared static; the Fishing, Cargo, Navy and Pleasure constructors only
		// read pos, adding it to floater positions.
		return build(type, Vector3.Zero, man);
	}
	
	/**
	 * 
	 * @param type the type of the ship to build
	 * @param position a vector specifying the place to create the ship at
	 * @param man the item manager
	 * @return a new ship object of specified type, or null for an unknown type
	 */
	public static Ship build(int type, Vector3 position, IItemManager man) {
		Ship ship = null;
		// Any value that is not a ShipType builds nothing and adds nothing to man.
		switch (type) {
		case ShipType.FISHING:
			ship = new Fishing(man, position);
			break;
		case ShipType.CARGO:
			ship = new Cargo(man, position);
			break;
		case ShipType.YACHT:
			ship = new Yacht(man, position);
			break;
		case ShipType.NAVY:
			ship = new Navy(man, position);
			break;
		case ShipType.PLEASURE:
			ship = new Pleasure(man, position);
			break;
		case ShipType.SUBMARINE:
			ship = new Submarine(man, position);
			break;
		}
		
		
		return ship;
	}
}
