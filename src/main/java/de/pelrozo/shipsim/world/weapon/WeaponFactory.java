/*
 * Builds the weapon for a WeaponType code from the firing ship. Each weapon registers itself
 * through its constructor, so create only reports whether the code was handled; random picks a
 * code between MINE and BOOSTER.
 */
package de.pelrozo.shipsim.world.weapon;

import de.pelrozo.shipsim.util.Rand;
import de.pelrozo.shipsim.world.IItemManager;
import de.pelrozo.shipsim.world.Ship;

public class WeaponFactory {

	private static final int FIRST = WeaponType.MINE;
	private static final int LAST = WeaponType.BOOSTER;

	public static boolean create(int type, Ship ship, IItemManager itemManager) {

		Weapon w = null;

		switch (type) {
		case WeaponType.MINE:
			w = new Mine(ship, itemManager);
			break;

		case WeaponType.TORPEDO:
			w = new Torpedo(ship, -1, itemManager);
			break;

		case WeaponType.TRIPLE_TORPEDO:
			// Creates three small torpedoes with indices 0 to 2; w keeps only the last one.
			for (int i = 0; i < 3; i++)
				w = new Torpedo(ship, i, itemManager);
			break;

		case WeaponType.HARPOON:
			w = new Harpoon(ship, itemManager);
			break;

		case WeaponType.BOOSTER:
			w = new Booster(ship, itemManager);
			break;

		}

		// False for NONE, PICKUP, UNKNOWN and any code without a case.
		return w != null;
	}

	public static int random() {
		return Rand.om(FIRST, LAST);
	}
}
