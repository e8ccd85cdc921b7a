/*
 * Drives a computer ship on top of the base Player update. Every 8th frame it steers toward a
 * look-ahead target, and every 32nd it tries its weapon and asks for a reset. drive sets mTarget
 * and mGatesSeenAhead, which fireWeapon reads for the booster. All thrust is scaled by mAILevel,
 * which fireWeapon divides back out.
 */
package de.pelrozo.shipsim.game;

import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.Debug;
import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.world.Floater;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.weapon.WeaponType;

import java.util.ArrayList;

public class AIPlayer extends Player
{
	private int			mGatesSeenAhead		= 0;
	private final Vector3	mTarget				= new Vector3();
	protected float		mAILevel;

	public AIPlayer(final Ship ship, final float AILevel)
	{
		super(ship);
		mAILevel = AILevel;
	}

	@Override
	public void frame(final float dt, final ArrayList<TrackGate> trackGates, final Player[] players)
	{
		// Runs first so mFrame advances and the track and flip flags are current; mFrame starts at
		// -1, so the very first call steers and fires.
		super.frame(dt, trackGates, players);

		if (super.isFinished())
		{
			stop();
			return;
		}

		if ((mFrame & 7) == 0) drive(dt, trackGates, players);
		if ((mFrame & 31) == 0) fireWeapon(dt, trackGates, players);

		// A true result means the ship is relocated on the next frame, so the look-ahead count is
		// cleared.
		if (((mFrame & 31) == 0) && reset()) mGatesSeenAhead = 0;
	}

	private void drive(final float dt, final ArrayList<TrackGate> trackGates,
			@SuppressWarnings("unused") final Player[] players)
	{
		// find course to steer
		final Vector3 p = mShip.getFrontTipPos();
		final float shipWidth = mShip.getSize().x;

		mGatesSeenAhead = 0;
		// Each of the next three gates (wrapping past the last) is tried. A target counts only if
		// the line from the bow passes every nearer gate, within a tolerance that shrinks with
		// distance, e.g. width 4 allows 4 at the next gate and 2 at the one after. The next gate
		// needs no test, so mTarget is always set and the count is 1 to 3. A farther accepted
		// target overwrites a nearer one.
		for (int ahead = 0; ahead < 3; ahead++)
		{
			final TrackGate gate = trackGates.get((mNextGate + ahead) % trackGates.size());
			if (ahead == 0)
				gate.getNearestPoint(p, 2f * shipWidth, Temp.p1);
			else
				gate.getCenterPos(Temp.p1);
			boolean targetOK = true;
			for (int test = 0; test < ahead; test++)
			{
				final TrackGate g = trackGates.get((mNextGate + test) % trackGates.size());
				final float epsilon = shipWidth / (test + 1);
				if (!g.isLinePassingThroughGate(p, Temp.p1, epsilon))
				{
					targetOK = false;
					break;
				}
			}
			if (targetOK)
			{
				mTarget.set(Temp.p1);
				mGatesSeenAhead++;
			}
		}

		// steer
		Temp.v1.set(mTarget)
				.sub(p);
		Debug.addArrow(p, Temp.v1);
		final float dist = Temp.v1.len();
		Temp.v1.nor();
		final Floater f = mShip.getFloaters()[0];
		Temp.vFront.set(f.mFront);
		final float dot = Temp.v1.dot(Temp.vFront);
		final float speed = f.mVel.len();

		float rudder = 0f;
		// Below 0.95, about 18 degrees off, full rudder is used, its sign taken from the y part of
		// target direction crossed with heading.
		if (dot < 0.95f)
		{
			Temp.vUp.set(Temp.v1)
					.crs(Temp.vFront);
			if (Temp.vUp.y > 0)
				rudder = 1f;
			else
				rudder = -1f;
		}

		float thrust = 0.8f;
		// A target beside or behind makes the ship reverse with the rudder flipped. Otherwise it
		// uses 0.3 for a close off-axis target, full thrust when aligned and far with more gates
		// in line, and brakes or creeps when the gate line ends close ahead; 0.8 is the default.
		if (dot < 0.1f)
		{
			thrust = -1f;
			rudder = -rudder;
		}
		else if (dist < 6f * shipWidth && dot < 0.8f)
			thrust = 0.3f;
		else if (dot > 0.95f && mGatesSeenAhead > 1 && dist > 4f * shipWidth)
			thrust = 1f;
		else if (mGatesSeenAhead <= 1 && dist < 5f * shipWidth)
		{
			if (speed > 3f * shipWidth)
				thrust = -1f;
			else
				thrust = 0.5f;
		}

		mShip.setRudders(rudder);
		Temp.vRight.set(f.mRight);
		Temp.vRight.scl(rudder);
		Debug.addArrow(mShip.getPickupPos(), Temp.vRight);
		mShip.setThrust(mAILevel * thrust);
	}

	private void fireWeapon(@SuppressWarnings("unused") final float dt,
			@SuppressWarnings("unused") final ArrayList<TrackGate> trackGates, final Player[] players)
	{
		switch (mShip.getWeaponType())
		{
		case WeaponType.MINE:
			// fire when the ship is slow or reversing
			if (mShip.getThrust() / mAILevel < 0.5f) mShip.fireWeapon();
			break;

		case WeaponType.TORPEDO:
		case WeaponType.TRIPLE_TORPEDO:
		case WeaponType.HARPOON:
			// Fires at the first unfinished ship 12 to 60 units away within about 37 degrees of
			// the bow. The ship itself, if listed, is at distance 0 and never qualifies.
			for (int i = 0; i < players.length; i++)
			{
				final Player player = players[i];
				if (player.isFinished()) continue;
				final Vector3 p = player.mShip.getCenterPos();
				Temp.v1.set(mShip.getFloaters()[0].mFront);
				Temp.v2.set(p)
						.sub(mShip.getCenterPos());
				final float dist = Temp.v2.len();
				if (dist > 12f && dist < 60f)
				{
					Temp.v2.nor();
					if (Temp.v1.dot(Temp.v2) > 0.8f)
					{
						mShip.fireWeapon();
						break;
					}
				}
			}
			break;

		case WeaponType.BOOSTER:
			// fire when several gates ahead are in line and the ship drives fast
			if (mGatesSeenAhead > 2 && mShip.getThrust() / mAILevel > 0.7f) mShip.fireWeapon();
			break;

		}
	}

	private void stop()
	{
		mShip.setThrust(0f);
		mShip.setRudders(0f);
	}

}
