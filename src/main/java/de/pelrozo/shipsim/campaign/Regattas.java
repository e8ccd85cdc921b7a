/*
 * Builds the campaign's fixed list of cups in the constructor and answers lookups by index, by
 * identity and by contained race. Each cup is filled in the same order: name and colour, then its
 * entries, then races that share those entries through mPlayers, then the WinCondition given to
 * unlockCondition. Cups unlock in a chain, each needing the previous one won. Ships.isUnlocked
 * reads this list by position, so reordering the adds changes ship unlocks too.
 */
package de.pelrozo.shipsim.campaign;

import java.util.ArrayList;
import de.pelrozo.shipsim.world.ships.ShipType;
import java.util.Iterator;

public class Regattas
{
	// The list of regattas available in the campaign.
	private final ArrayList<Regatta>		mList			= new ArrayList<Regatta>();

	public Regattas()
	{
		// 1st regatta
		final Regatta r1 = new Regatta();
		r1.name("BronzeCup")
				.color(0xC0A882FF);
		// The setplayer entry comes first, so the conditions below read it as player 0. The others
		// set a ship type with its colour, a display name and an AI level.
		r1.player().setplayer();
		r1.player().ship(ShipType.FISHING).name(Ships.getName(ShipType.FISHING)).ailevel(0.45f);
		r1.player().ship(ShipType.CARGO).name(Ships.getName(ShipType.CARGO)).ailevel(0.50f);
		r1.player().ship(ShipType.SUBMARINE).name(Ships.getName(ShipType.SUBMARINE)).ailevel(0.45f);
		r1.race()
				.track(Tracks.BERMUDA1)
				.players(r1.mPlayers)
				.pickups(1)
				.laps(2);
		r1.race()
				.track(Tracks.WESTCAPE1)
				.players(r1.mPlayers)
				.pickups(8)
				.laps(3);
		r1.race()
				.track(Tracks.SEATTLE1)
				.players(r1.mPlayers)
				.pickups(12)
				.laps(2);
		r1.race()
				.track(Tracks.FIJI1)
				.players(r1.mPlayers)
				.pickups(16)
				.laps(4);
		// Won when the regatta is finished and player 0 placed first or second; the later cups
		// accept only first place.
		r1.unlockCondition(new Regatta.WinCondition()
		{
			@Override
			public boolean isFulfilled(final Regatta r)
			{
				return r.isFinished() && r.getPlayerPosition(0) <= 2;
			}
		});
		mList.add(r1);

		// 2nd regatta
		final Regatta r2 = new Regatta();
		r2.name("SilverCup")
				.color(0xFFFFFFFF);
		r2.player().setplayer();
		r2.player().ship(ShipType.FISHING).name(Ships.getName(ShipType.FISHING)).ailevel(0.80f);
		r2.player().ship(ShipType.CARGO).name(Ships.getName(ShipType.CARGO)).ailevel(0.80f);
		r2.player().ship(ShipType.SUBMARINE).name(Ships.getName(ShipType.SUBMARINE)).ailevel(0.80f);
		r2.player().ship(ShipType.PLEASURE).name(Ships.getName(ShipType.PLEASURE)).ailevel(0.80f);
		r2.race()
				.track(Tracks.WESTCAPE1)
				.players(r2.mPlayers)
				.laps(3);
		r2.race()
				.track(Tracks.JAVA1)
				.players(r2.mPlayers)
				.laps(3);
		r2.race()
				.track(Tracks.BERMUDA2)
				.players(r2.mPlayers)
				.laps(3);
		r2.race()
				.track(Tracks.SEATTLE2)
				.players(r2.mPlayers)
				.laps(4);
		r2.race()
				.track(Tracks.FIJI2)
				.players(r2.mPlayers)
				.laps(4);
		r2.unlockCondition(new Regatta.WinCondition()
		{
			@Override
			public boolean isFulfilled(final Regatta r)
			{
				return r.isFinished() && r.getPlayerPosition(0) <= 1;
			}
		});
		mList.add(r2);

		// 3rd regatta
		final Regatta r3 = new Regatta();
		r3.name("GoldCup")
				.color(0xE6DD74FF);
		r3.player().setplayer();
		r3.player().ship(ShipType.FISHING).name(Ships.getName(ShipType.FISHING)).ailevel(1.00f);
		r3.player().ship(ShipType.YACHT).name(Ships.getName(ShipType.YACHT)).ailevel(1.00f);
		r3.player().ship(ShipType.SUBMARINE).name(Ships.getName(ShipType.SUBMARINE)).ailevel(1.00f);
		r3.player().ship(ShipType.PLEASURE).name(Ships.getName(ShipType.PLEASURE)).ailevel(1.00f);
		r3.player().ship(ShipType.NAVY).name(Ships.getName(ShipType.NAVY)).ailevel(1.00f);
		// last man standing: one lap per opponent
		final int laps = r3.getNumPlayers() - 1;
		r3.race()
				.track(Tracks.WESTCAPE1)
				.players(r3.mPlayers)
				.laps(laps)
				.lastmanstanding();
		r3.race()
				.track(Tracks.JAVA1)
				.players(r3.mPlayers)
				.laps(laps)
				.lastmanstanding();
		r3.race()
				.track(Tracks.BERMUDA2)
				.players(r3.mPlayers)
				.laps(laps)
				.lastmanstanding();
		r3.race()
				.track(Tracks.SEATTLE2)
				.players(r3.mPlayers)
				.laps(laps)
				.lastmanstanding();
		r3.race()
				.track(Tracks.FIJI2)
				.players(r3.mPlayers)
				.laps(laps)
				.lastmanstanding();
		r3.race()
				.track(Tracks.WESTCAPE2)
				.players(r3.mPlayers)
				.laps(laps)
				.lastmanstanding();
		r3.unlockCondition(new Regatta.WinCondition()
		{
			@Override
			public boolean isFulfilled(final Regatta r)
			{
				return r.isFinished() && r.getPlayerPosition(0) <= 1;
			}
		});
		mList.add(r3);

		// 4th regatta
		final Regatta r4 = new Regatta();
		// This cup gets only a name and colour, yet Ships.isUnlocked reads its isWon for the navy
		// ship.
		r4.name("PlatinCup")
				.color(0xFFEEEEFF);
		mList.add(r4);
	}

	public Regatta get(final int i)
	{
		return mList.get(i);
	}

	public int getNum()
	{
		return mList.size();
	}

	/**
	 * Matches by reference, not equals, and returns -1 when the regatta is absent.
	 */
	public int getIndex(final Regatta r)
	{
		for (int i = 0; i < mList.size(); i++)
			if (mList.get(i) == r) return i;
		return -1;
	}

	/**
	 * Returns the first regatta whose race list contains the race, or null when none does.
	 */
	public Regatta get(final Race race)
	{
		final Iterator<Regatta> iterator = mList.iterator();
		while (iterator.hasNext())
		{
			final Regatta r = iterator.next();
			if (r.mRaces.contains(race)) return r;
		}
		return null;
	}

	public boolean isUnlocked(final int i)
	{
		// Index 0 and any negative index are unlocked; any other index needs the previous cup won,
		// e.g. i = 2 needs SilverCup. An index above getNum() throws from the list.
		return (i <= 0) ? true : (mList.get(i - 1).isWon());
	}

}
