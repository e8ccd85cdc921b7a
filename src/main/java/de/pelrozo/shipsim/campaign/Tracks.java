/*
 * Defines track ids and two parallel 64-slot tables that give each id a display name and a
 * resource path. Ids group by location in tens, with the last digit as the variant. A new id must
 * stay below 64 and needs both slots set; unused slots stay null.
 */
package de.pelrozo.shipsim.campaign;

public class Tracks
{
	public static final int			BERMUDA1		= 0;
	public static final int			BERMUDA2		= 1;

	public static final int			WESTCAPE1		= 10;
	public static final int			WESTCAPE2		= 11;

	public static final int			SEATTLE1		= 20;
	public static final int			SEATTLE2		= 21;

	public static final int			FIJI1			= 30;
	public static final int			FIJI2			= 31;

	public static final int			JAVA1			= 40;

	/**
	 * Indexed directly by track id, not by position.
	 */
	public static final String[]	NAMES			= new String[64];
	public static final String[]	FILES			= new String[64];

	static // initialize static members
	{
		NAMES[BERMUDA1] = "Bermuda 1";
		FILES[BERMUDA1] = "tracks/bermuda1.rcs";

		NAMES[BERMUDA2] = "Bermuda 2";
		FILES[BERMUDA2] = "tracks/bermuda2.rcs";

		NAMES[WESTCAPE1] = "West Cape 1";
		FILES[WESTCAPE1] = "tracks/westerncape1.rcs";

		NAMES[WESTCAPE2] = "West Cape 2";
		FILES[WESTCAPE2] = "tracks/westerncape2.rcs";

		NAMES[SEATTLE1] = "Seattle 1";
		FILES[SEATTLE1] = "tracks/seattle1.rcs";

		NAMES[SEATTLE2] = "Seattle 2";
		FILES[SEATTLE2] = "tracks/seattle2.rcs";

		NAMES[FIJI1] = "Fiji 1";
		FILES[FIJI1] = "tracks/fiji1.rcs";

		NAMES[FIJI2] = "Fiji 2";
		FILES[FIJI2] = "tracks/fiji2.rcs";

		NAMES[JAVA1] = "Java 1";
		FILES[JAVA1] = "tracks/java1.rcs";

	}
}
