/*
 * Turns the race into an elimination. Whenever the leader's lap count changes, the rearmost
 * unfinished player outside slot 0 is blown up and marked finished; once only one player remains,
 * everyone is marked finished. Every fourth frame red smoke rises from the current rearmost racer,
 * and the chase camera follows that racer. Ranking compares only surviving players, while explode
 * fills slots from the back with the eliminated ones.
 */
package de.pelrozo.shipsim.game;

import com.badlogic.gdx.graphics.Color;

import de.pelrozo.shipsim.util.Rand;
import de.pelrozo.shipsim.world.ChasingCamera;
import de.pelrozo.shipsim.world.Particle;
import de.pelrozo.shipsim.world.ParticleGroup;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.SoundSource;
import de.pelrozo.shipsim.world.World;

import java.util.List;

public class RaceGameLMS extends RaceGame
{
	/**
	 * Leader's lap as seen on the previous frame; a change triggers an elimination.
	 */
	private int mRaceLapOld = 1;
	private ParticleGroup mRedSmoke;
	private static final Color SMOKE_COLOR = new Color(0.8f, 0, 0, 1.0f);
	
	public RaceGameLMS(World world, List<BuoyInfo> trackBuoys,
			List<PlayerInfo> players, int laps, int pickups)
	{
		super(world, trackBuoys, players, laps, pickups);
	}
	
	@Override
	public void frame(float dt)
	{
		super.frame(dt);

        switch (mState) {
        case STATE_COUNTDOWN:
        	break;
        	
        default:
        	if (mPlayersRanked[0].mLap != mRaceLapOld)
        	{
        		mRaceLapOld = mPlayersRanked[0].mLap;
        		// Scans from the back and stops before slot 0, so the leader is never eliminated.
        		for (int i=mPlayersRanked.length-1; i >= 1; i--) {
        			Player p = mPlayersRanked[i];
        			if (!p.isFinished()) {
        				explode(p);
        				break;
        			}
        		}
        		
        		// With one survivor left, all players are marked finished, the survivor included.
        		if (getNumFinishedPlayers() == getNumPlayers() - 1)
        		{
        			for (Player p : mPlayers)
        				p.mFinished = true;
        		}
        	}
        	
        	// Smoke rises every fourth frame from the same ship that the next elimination would
        	// pick.
        	if ((mFrame & 3L) == 0) {
        		Ship ship = null;
        		
	        	for (int i=mPlayersRanked.length-1; i >= 1; i--) {
	        		Player p = mPlayersRanked[i];
	        		if (!p.isFinished()) {
	        			ship = p.mShip;
	        			break;
	        		}
	        	}
	        	
	        	if (ship != null)
	        	{
				    	// The group is created on first use and then shared with the burst in
				    	// explode.
				    	if (mRedSmoke == null) {
				    		mRedSmoke = new ParticleGroup(ParticleGroup.TYPE_SMOKE, SMOKE_COLOR, false);
				    		mWorld.add(mRedSmoke);
				    	}
						Particle p = Particle.Pool.alloc();
						p.mPos.set(ship.getCenterPos());
						p.speed.y = 1;
						p.acc.y = Rand.omf(1.8f,3);
						p.mScale.x = p.mScale.y = Rand.omf(1,1.1f);
			            p.scale_vel = Rand.omf(1.8f,3);
						p.alpha_vel = 1;
			            p.alpha_acc = Rand.omf(-4,-1);
						p.angle = Rand.omf(-0.2f,5.2f);
						p.angle_vel = Rand.omf(-0.2f,0.2f);
						mRedSmoke.add(p);
				}
        	}
        	break;
        }		
	}
	
	/**
	 * Stalls the ship's engine, marks the player finished, moves it to its elimination slot, plays
	 * a sound and emits 50 particles into mRedSmoke.
	 */
	private void explode(Player pl)
	{
		pl.mShip.stallEngine(9999999.f);
		pl.mFinished = true;
		
		// pl is marked finished first, and this slot index relies on that. With 6 players and 1
		// finished it gives slot 5, after the remaining racers. Its position is that slot's.
		int slot = getNumPlayers() - getNumFinishedPlayers();
		mPlayersRanked[slot] = pl;
		pl.mRacePos = slot + 1;

	   	SoundSource s = SoundSource.Pool.alloc();
	   	s.init(SoundSource.T_BREAKING1, pl.mShip.getCenterPos());
	   	mWorld.add(s);
	   	
		for (int i=0; i<50; i++)
		{
			Particle p = Particle.Pool.alloc();
			p.mPos.set(pl.mShip.getCenterPos());
			p.speed.x = Rand.omf(-1.5f, 1.5f);
			p.speed.y = Rand.omf(3, 5);
			p.speed.z = Rand.omf(-1.5f, 1.5f);
			p.acc.x = Math.abs(p.speed.x) * Rand.omf(0.1f, 1.0f);
			p.acc.y = Rand.omf(1.8f,3);
			p.acc.z = Math.abs(p.speed.z) * Rand.omf(0.1f, 1.0f);
			p.speedDamp = 0.985f;
			p.mScale.x = p.mScale.y = Rand.omf(1, 1.5f);
            p.scale_vel = Rand.omf(1.8f,3);
			p.alpha_vel = 1;
            p.alpha_acc = Rand.omf(-4,-1);
			p.angle = Rand.omf(-0.2f,5.2f);
			p.angle_vel = Rand.omf(-0.2f,0.2f);

			mRedSmoke.add(p);
		}
	}
	
	/**
	 * Unlike the base version, finished players are not counted as ahead and no lap limit is
	 * applied, so survivors fill slots from 0 upward. With 5 players and one eliminated, survivors
	 * hold slots 0 to 3 and explode has placed the eliminated player in slot 4.
	 */
	@Override
	protected void updatePlayersRacePosition()
	{
		int np = mPlayers.length;
		for (int i = 0; i < np; i++) {
		    Player p = mPlayers[i];
		    if (p.mFinished) continue;
		    			    
		    float pos = p.mLap + p.mTrackPos;
		    int better = 0;
		    for (int j = 0; j < np; j++) {
		        float otherPos = mPlayers[j].mLap + mPlayers[j].mTrackPos;
		        if ((i != j) && !mPlayers[j].mFinished && (otherPos > pos)) {
		            better++;
		        }
		    }
		    
		    p.mRacePos = better + 1;
		    mPlayersRanked[better] = p;
		}
	}
	
	@Override
	protected void updateChaseCam()
	{
		boolean allFinished = true;
		// Follows the rearmost unfinished player, slot 0 included; once all players have finished,
		// it follows slot 0.
		for (int i=mPlayersRanked.length-1; i >= 0; i--) {
			Player p = mPlayersRanked[i];
			if (!p.isFinished()) {
				Ship s = p.mShip;
				ChasingCamera cam = (ChasingCamera)mWorld.getCamera();
				cam.chase(s.getCenterPos(), s.getRight());
				allFinished = false;
				break;
			}
		}
		
		if (allFinished)
		{
			Ship s = mPlayersRanked[0].mShip;
			ChasingCamera cam = (ChasingCamera)mWorld.getCamera();
			cam.chase(s.getCenterPos(), s.getRight());
		}
	}
}
