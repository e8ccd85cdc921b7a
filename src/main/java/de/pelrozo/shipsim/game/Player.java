/*
 * Tracks one racer's progress around a loop of gates. Each frame() adds time; every 8th frame it
 * checks gate passing, laps, off-track state and a track position interpolated between gates, and
 * every 32nd frame it checks for a flip. Resets take two steps: reset() only sets a request when
 * off-track or flipped, and the next frame() moves the ship back to the last passed gate.
 */
package de.pelrozo.shipsim.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.weapon.WeaponType;

import java.util.ArrayList;

public class Player
{
	public final Ship				mShip;
	/**
	 * Shares the ship's tint Color object, so the tint Game sets afterwards shows here too.
	 */
	public final Color				mColor;
	public float					mTrackPos;

	protected int					mNextGate;
	public int						mLap;
	public int						mRacePos			= -1;
	protected int					mFrame;
	public double					mTime				= 0.0;
	public boolean					mFinished			= false;
	public String					mName				= "???";
	public boolean					mOutOfTrack			= false;
	public boolean					mFlipped			= false;

	private boolean					mResetRequested		= false;

	public Player(final Ship ship)
	{
		mShip = ship;
		// A lap is counted each time gate 0 is passed, so a racer starts on lap 1 heading for gate
		// 1.
		mNextGate = 1;
		mFrame = -1;
		mLap = 1;
		mColor = ship.mTintColor;
	}

	public void frame(final float dt, final ArrayList<TrackGate> trackGates,
			@SuppressWarnings("unused") final Player[] players)
	{
		mFrame++;
		if (!mFinished) mTime += dt;

		// Check if a race gate has been reached
		if ((mFrame & 7) == 0)
		{
			final TrackGate gate = trackGates.get(mNextGate);
			final Vector3 pship = mShip.getFrontTipPos();
			if (gate.isPointInGate(pship))
			{
				if (mNextGate == 0)
				{
					mLap++;
				}
				mNextGate = (mNextGate + 1) % trackGates.size();
			}
		}

		// check if out of track
		if ((mFrame & 7) == 0 && !mFinished)
		{
			final int ng = trackGates.size();
			final TrackGate g1 = trackGates.get(mNextGate);
			final TrackGate g0 = trackGates.get((mNextGate - 1 + ng) % ng);

			g1.getCenterPos(Temp.p1);
			g0.getCenterPos(Temp.p0);

			final Vector3 tipPos = mShip.getFrontTipPos();

			final float dst = Intersector.distanceSegmentPoint(Temp.p0.x, Temp.p0.z, Temp.p1.x, Temp.p1.z, tipPos.x,
					tipPos.z);

			// Off track when the bow lies farther from the segment joining the previous and next
			// gate centres, in the XZ plane, than 0.75 of the wider gate, e.g. widths 20 and 30
			// allow 22.5.
			final float trackWidth = Math.max(g0.getWidth(), g1.getWidth());
			mOutOfTrack = (dst > 0.75f * trackWidth);

			// compute track pos
			Temp.v1.set(Temp.p1)
					.sub(Temp.p0);
			final float len = Temp.v1.len();
			Temp.v2.set(tipPos)
					.sub(Temp.p0);
			float segment_pos = Temp.v1.dot(Temp.v2) / (len * len);
			if (segment_pos < 0f) segment_pos = 0f;
			if (segment_pos > 1f) segment_pos = 1f;
			final double g0pos = g0.mTrackPos;
			double g1pos = g1.mTrackPos;
			// The last segment ends at 1 instead of gate 0's own position, e.g. g0 at 0.9 and
			// halfway along gives 0.95.
			if (mNextGate == 0) g1pos = 1;
			final double pos = g0pos + segment_pos * (g1pos - g0pos);
			mTrackPos = (float) pos;
		}

		// check if ship turned upside down
		if ((mFrame & 31) == 0 && !mFinished)
		{
			final Vector3 up = mShip.getFloaters()[0].mUp;
			// An up vector with y below -0.5 is tilted more than 120 degrees from vertical.
			mFlipped = up.y < -0.5f;
		}

		// check if reset was called
		if (mResetRequested)
		{
			// reset position
			mResetRequested = false;
			final int ng = trackGates.size();
			final TrackGate g0 = trackGates.get((mNextGate - 1 + ng) % ng);
			// The ship is set to face across the previous gate's buoy line, twice its height above
			// the gate centre, with its weapon cleared.
			Temp.vRight.set(g0.mBuoyRight.getCenterPos())
					.sub(g0.mBuoyLeft.getCenterPos())
					.nor();
			Temp.vUp.set(Vector3.Y);
			Temp.vFront.set(Temp.vRight)
					.crs(Temp.vUp);

			Temp.v1.set(Vector3.Y)
					.scl(mShip.getSize().y * 2f);
			g0.getCenterPos(Temp.p1);
			Temp.p1.add(Temp.v1);

			mShip.setLocation(Temp.p1, Temp.vRight, Temp.vUp, Temp.vFront);
			mShip.setWeaponType(WeaponType.NONE);
			mFlipped = false;
			mOutOfTrack = false;
		}
	}

	public boolean reset()
	{
		boolean result = true;
		if (!mOutOfTrack && !mFlipped)
			result = false;
		else
			mResetRequested = true;
		return result;
	}

	public boolean isFinished()
	{
		return mFinished;
	}
}
