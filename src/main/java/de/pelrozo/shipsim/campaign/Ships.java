/*
 * Maps ship-type constants to short display names in a 32-slot table and decides which types the
 * campaign has unlocked. The table doubles as the registry, since getAllShips lists in ascending
 * order every index that has a name.
 */
package de.pelrozo.shipsim.campaign;

import java.util.ArrayList;
import de.pelrozo.shipsim.world.ships.ShipType;

public class Ships
{
	private final static String[]	NAMES		= new String[32];

	static // initialize static members
	{
		NAMES[ShipType.FISHING] = "Fish";
		NAMES[ShipType.CARGO] = "Cargo";
		NAMES[ShipType.SUBMARINE] = "Sub";
		NAMES[ShipType.NAVY] = "Navy";
		NAMES[ShipType.PLEASURE] = "Plesh";
		NAMES[ShipType.YACHT] = "Yacht";
	}

	public static int[] getAllShips()
	{
		final ArrayList<Integer> temp = new ArrayList<Integer>();
		for (int i = 0; i < NAMES.length; i++)
			if (NAMES[i] != null) temp.add(i);
		final int[] res = new int[temp.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = temp.get(i);
		return res;
	}

	/**
	 * The fishing boat is always available, and the submarine and the cargo ship need the first cup
	 * won. Unknown types stay locked.
	 */
	public static boolean isUnlocked(final int shipType, final Regattas regattas)
	{
		// Navy needs the fourth cup (index 3) won, the pleasure boat the third and the yacht the
		// second.
		switch (shipType)
		{
		case ShipType.FISHING:
			return true;
		case ShipType.NAVY:
			return regattas.get(3).isWon();
		case ShipType.PLEASURE:
			return regattas.get(2).isWon();
		case ShipType.YACHT:
			return regattas.get(1).isWon();
		case ShipType.SUBMARINE:
		case ShipType.CARGO:
			return regattas.get(0).isWon();
		default:
			return false;
		}
	}

	public static String getName(final int shipType)
	{
		final String name = NAMES[shipType];
		// Unnamed types get a placeholder name; an index outside 0..31 throws instead.
		return (name == null) ? "XXX" : name;
	}
}
