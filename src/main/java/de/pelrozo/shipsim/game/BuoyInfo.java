/*
 * Plain record for one buoy: position, race-line vector, owning gate index and side, with shared
 * left and right buoy colours.
 */
package de.pelrozo.shipsim.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

public class BuoyInfo
{
	public static final Color	BUOY_COLOR_LEFT		= new Color(0.4f, 0.45f, 0.6f, 1);
	public static final Color	BUOY_COLOR_RIGHT	= new Color(0xCC7777FF);

	public Vector3				pos;
	public Vector3				raceLine;
	public int					gateIdx;
	public boolean				left;
}
