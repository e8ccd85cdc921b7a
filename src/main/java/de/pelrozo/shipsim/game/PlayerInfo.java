/*
 * Fluent builder for one race entry's name, ship type, tint and AI level, read by
 * Game.setupPlayers. Defaults are the player colour and level 1. ship() replaces the colour with
 * that type's, so calling setplayer after ship() restores the player colour.
 */
package de.pelrozo.shipsim.game;

import com.badlogic.gdx.graphics.Color;

import de.pelrozo.shipsim.util.Texts;
import de.pelrozo.shipsim.world.ships.ShipType;

public class PlayerInfo
{
	public String				mName	= "???";
	public int					mShip	= -1;
	public Color				mColor;
	public float				mAILevel;
	
	public static final Color[]	COLORS;
	public static final int		PLAYER_IDX;
	
	static
	{
		COLORS = new Color[8];
		// The last slot, index 7, holds the player colour, so ship-type constants must lie in 0..6
		// to neither leave the array nor overwrite it.
		PLAYER_IDX = COLORS.length-1;
		COLORS[PLAYER_IDX] = new Color(0xA16364FF); // player color
		COLORS[ShipType.FISHING] = new Color(0x80967EFF);
		COLORS[ShipType.PLEASURE] = new Color(0x7FA2AEFF);
		COLORS[ShipType.CARGO] = new Color(0xD6BF90FF);
		COLORS[ShipType.NAVY] = new Color(0x6C7686FF);
		COLORS[ShipType.SUBMARINE] = new Color(0x8B7970FF);
		COLORS[ShipType.YACHT] = new Color(0xAA88AAFF);
	}

	public PlayerInfo()
	{
		mColor = COLORS[PLAYER_IDX];
		mAILevel = 1f;
	}

	public PlayerInfo ship(final int ship)
	{
		mShip = ship;
		mColor = COLORS[ship];
		return this;
	}

	public PlayerInfo name(final String name)
	{
		mName = name;
		return this;
	}

	public PlayerInfo setplayer()
	{
		mColor = COLORS[PLAYER_IDX];
		mName = Texts.get("playername");
		return this;
	}

	public PlayerInfo ailevel(final float level)
	{
		mAILevel = level;
		return this;
	}
}
