/*
 * Integer codes for weapon kinds, which Weapon.mType stores and WeaponFactory.create switches on.
 */
package de.pelrozo.shipsim.world.weapon;

public abstract class WeaponType {
	public static final int NONE = 0;
	public static final int PICKUP = 1;
	public static final int UNKNOWN = 2;
	public static final int MINE = 3;
	public static final int TORPEDO = 4;
	public static final int TRIPLE_TORPEDO = 5;
	public static final int HARPOON = 6;
	public static final int BOOSTER = 7;
}
