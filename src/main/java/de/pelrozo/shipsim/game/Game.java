/*
 * Keeps race bookkeeping around a fixed player array. setupPlayers builds one ship per PlayerInfo,
 * with index 0 a plain Player and the rest AIPlayer. frame advances the clock and a
 * countdown-to-running state machine. mPlayersRanked starts in setup order and feeds
 * getPlayerByRacePos and the chase camera, which in STATE_PLAYER_FINISHED is re-aimed at the
 * best-ranked unfinished player.
 */
package de.pelrozo.shipsim.game;

import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.world.ChasingCamera;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.World;
import de.pelrozo.shipsim.world.ships.ShipFactory;

import java.util.List;

public class Game
{
	public static final int	STATE_COUNTDOWN			= 10;
	public static final int	STATE_RUNNING			= 20;
	public static final int	STATE_PLAYER_FINISHED	= 30;

	protected long			mFrame					= 0;	// count frames
	protected int			mState					= STATE_COUNTDOWN;	// current
																		// game
																		// state

	private double			mRaceTime				= -3.0;

	private int				mFramesSinceCamSwitch	= 0;

	protected final World	mWorld;
	protected Player[]		mPlayers;
	protected Player[]		mPlayersRanked;

	public Game(final World world, final List<BuoyInfo> trackBuoys, final List<PlayerInfo> players)
	{
		mWorld = world;
		setupPlayers(world, players);
	}

	public int getNextGateIdx()
	{
		return mPlayers[0].mNextGate;
	}

	public Player getPlayer(final int idx)
	{
		return mPlayers[idx];
	}

	/**
	 * Takes a 1-based position, so pos 1 is index 0.
	 */
	public Player getPlayerByRacePos(final int pos)
	{
		return mPlayersRanked[pos - 1];
	}

	public Player getPlayer()
	{
		return mPlayers[0];
	}

	public int getNumPlayers()
	{
		return mPlayers.length;
	}

	public int getState()
	{
		return mState;
	}

	public double getRaceTime()
	{
		return mRaceTime;
	}

	public int getNumFinishedPlayers()
	{
		int c = 0;
		for (int i = 0; i < mPlayers.length; i++)
			if (mPlayers[i].mFinished) c++;
		return c;
	}

	public boolean allPlayersFinished()
	{
		return getNumFinishedPlayers() == getNumPlayers();
	}

	public void frame(final float dt)
	{
		mRaceTime += dt;

		switch (mState)
		{
		case STATE_COUNTDOWN:
			if (mRaceTime >= 0.0)
			{
				mState = STATE_RUNNING;
				// Set to -1 because the increment below makes it 0, so running frames count from
				// zero.
				mFrame = -1;
			}
			break;

		case STATE_PLAYER_FINISHED:
			mFramesSinceCamSwitch++;
			// The counter must exceed 180, so the camera retargets every 181 frames.
			if (mFramesSinceCamSwitch > 180)
			{
				updateChaseCam();
				mFramesSinceCamSwitch = 0;
			}
			break;
		}

		mFrame += 1;
	}

	private void setupPlayers(final World world, final List<PlayerInfo> players)
	{
		mPlayers = new Player[players.size()];

		for (int i = 0; i < mPlayers.length; i++)
		{
			final PlayerInfo pi = players.get(i);

			// build a ship of the desired type
			final Vector3 tempPos = new Vector3(i * 10, 0, 0);
			final Ship ship = ShipFactory.build(pi.mShip, tempPos, world);

			// build a player of the desired class, the actual ship object is
			// already created with the object factory
			Player p;
			if (i == 0)
				p = new Player(ship);
			else
				p = new AIPlayer(ship, pi.mAILevel);

			p.mRacePos = i + 1;
			p.mName = pi.mName;
			p.mShip.mTintColor.set(pi.mColor);
			// Alpha is forced to 1 whatever the PlayerInfo colour holds.
			p.mShip.mTintColor.a = 1;
			mPlayers[i] = p;
		}

		mPlayersRanked = new Player[mPlayers.length];
		for (int i = 0; i < mPlayers.length; i++)
			mPlayersRanked[i] = mPlayers[i];
	}

	protected void updateChaseCam()
	{
		for (int i = 0; i < mPlayersRanked.length; i++)
		{
			final Player p = mPlayersRanked[i];
			// If every player has finished, the camera keeps its target; the world camera must be
			// a ChasingCamera or the cast throws.
			if (!p.isFinished())
			{
				final Ship s = p.mShip;
				final ChasingCamera cam = (ChasingCamera) mWorld.getCamera();
				cam.chase(s.getCenterPos(), s.getRight());
				break;
			}
		}
	}
}
