package de.pelrozo.shipsim.campaign;

import java.util.ArrayList;

public class Ships
{
	/**
	 * The index is the ship type. Slots left null are skipped by getAllShips.
	 */
	private final static String[]	NAMES		= new String[32];

	static // initialize static members
	{
		NAMES[0] = "Fish";
		NAMES[2] = "Cargo";
		NAMES[1] = "Sub";
		NAMES[3] = "Navy";
		NAMES[4] = "Plesh";
		NAMES[5] = "Yacht";
	}

	/**
	 * Returns the named types in ascending order, here {0,1,2,3,4,5}.
	 */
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
	 * Type 0 is always available, and types 1 and 2 need the first cup won. Unknown types stay
	 * locked.
	 */
	public static boolean isUnlocked(final int shipType, final Regattas regattas)
	{
		switch (shipType)
		{
		case 0:
			return true;
		case 3:
			return regattas.get(3).isWon();
		case 4:
			return regattas.get(2).isWon();
		case 5:
			return regattas.get(1).isWon();
		case 1:
		case 2:
			return regattas.get(0).isWon();
		default:
			return false;
		}
	}

	public static String getName(final int shipType)
	{
		final String name = NAMES[shipType];
		// An unnamed type yields "XXX", and an index outside 0..31 throws.
		return (name == null) ? "XXX" : name;
	}
}
