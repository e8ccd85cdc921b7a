/*
 * Builds a lap race from buoy entries and runs it frame by frame. The constructor first turns the
 * entries into gates sorted by index, then strings cables between neighbouring gates, scatters
 * pickups and lines the ships up on gate 0; each later step reads the finished gate list. Each
 * frame moves every player and re-ranks them every eighth frame. Until getPlayer() finishes, it
 * also resets AI levels by how far each AI is behind mPlayers[0].
 */
package de.pelrozo.shipsim.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.Rand;
import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.world.BuoyBig;
import de.pelrozo.shipsim.world.BuoySmall;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.Spring;
import de.pelrozo.shipsim.world.SpringVis;
import de.pelrozo.shipsim.world.World;
import de.pelrozo.shipsim.world.weapon.Pickup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RaceGame extends Game
{
	private ArrayList<TrackGate> mGates = new ArrayList<TrackGate>();
	
	private final int mNumLaps;
	
	/**
	 * Configured AI level per player, indexed like mPlayers, so updateAILevels can restore it
	 * after a temporary change.
	 */
	private float[] mPlayersAILevel;

	public RaceGame(World world, List<BuoyInfo> trackBuoys,
			List<PlayerInfo> players, int laps, int pickups)
	{
		super(world, trackBuoys, players);
		mNumLaps = laps;
		
		mPlayersAILevel = new float[mPlayers.length];
		for (int i=0; i<mPlayers.length; i++)
		{
			PlayerInfo pi = players.get(i);
			mPlayersAILevel[i] = pi.mAILevel;
		}

        setupTrack(world, trackBuoys);
        setupTrackBoundary(world);
		
		placePickups(world, pickups);
		
		placeShipsAtStart();
	}
	
	public int getNumLaps()
	{
		return mNumLaps;
	}
	
	public TrackGate getNextGate()
	{
		return mGates.get(getNextGateIdx());
	}
	
	public TrackGate getFinishGate()
	{
		return mGates.get(0);
	}
	
	@Override
	public void frame(float dt)
	{
		super.frame(dt);

        switch (mState) {
        case STATE_COUNTDOWN:
        	break;
        	
        case STATE_PLAYER_FINISHED:
            for (int i = 0; i < mPlayers.length; i++) {
                Player p = mPlayers[i];
                p.frame(dt, mGates, mPlayers);
            }

        	if ((mFrame & 7) != 0) break; // be faster -- don't compute racepos every frame..
        	
        	updatePlayersRacePosition();
        	break;

        default:
        
	        for (int i = 0; i < mPlayers.length; i++) {
	            Player p = mPlayers[i];
	            p.frame(dt, mGates, mPlayers);
	        }
	        
	        if ((mFrame & 7) != 0) break; // be faster -- don't compute racepos every frame..
	        
	        updatePlayersRacePosition();
        	
        	// Once getPlayer() has finished, switch to STATE_PLAYER_FINISHED. Ships keep moving
        	// there, but the finish check and AI adjustment stop.
        	if (getPlayer().isFinished())
        	{
        		mState = STATE_PLAYER_FINISHED;
        	}

        	// This point is reached only on every eighth frame, so the switch to the finished
        	// state can lag by up to seven frames, and AI levels change only every 64th frame.
        	if ((mFrame & 63L) == 0L)
        	{
        		updateAILevels();
        	}
        }

	}

	/**
	 * Ranks each unfinished player by counting the players that are already finished or further
	 * ahead by lap plus track position; that count is its zero-based slot in mPlayersRanked. With
	 * one finished player, A at 2.4 and B at 1.9, A gets slot 1 (position 2) and B gets slot 2
	 * (position 3).
	 */
	protected void updatePlayersRacePosition() {
		int np = mPlayers.length;
		for (int i = 0; i < np; i++) {
		    Player p = mPlayers[i];
		    if (p.mFinished) continue;
		    			    
		    float pos = p.mLap + p.mTrackPos;
		    int better = 0;
		    for (int j = 0; j < np; j++) {
		        float otherPos = mPlayers[j].mLap + mPlayers[j].mTrackPos;
		        if (mPlayers[j].mFinished || ((i != j) && (otherPos > pos))) {
		            better++;
		        }
		    }
		    
		    p.mRacePos = better + 1;
		    mPlayersRanked[better] = p;
	        // Finishing is set after the slot is stored, so later passes skip this player and its
	        // slot stays fixed.
	        if (p.mLap > mNumLaps)
	            p.mFinished = true;
		}
	}
	
	/**
	 * Every player after mPlayers[0] must be an AIPlayer for the cast. One more than 0.1 behind
	 * mPlayers[0] in lap plus track position gets level 1, and any other gets its configured level
	 * back; only real changes are written and logged.
	 */
	private void updateAILevels()
	{
		Player p = mPlayers[0];
		float playerRacePos = p.mLap + p.mTrackPos;

		for (int i=1; i<mPlayers.length; i++)
		{
			p = mPlayers[i];
			float aiPos = p.mLap + p.mTrackPos;
			
			float aiLevel;

			if (aiPos < playerRacePos - 0.1f) {
				aiLevel = 1;
			}
			else
			{
				aiLevel = mPlayersAILevel[i];
			}
			
			AIPlayer ai = (AIPlayer)p;
	        if (ai.mAILevel != aiLevel)
	        {
	        	ai.mAILevel = aiLevel;
	        	
	        	System.out.println("player " + i + " adjusting to ai level " + aiLevel);
	        }
		}

		
	}
	
	private TrackGate findGate(int index)
	{
		for (TrackGate g : mGates)
			if (g.mIndex == index)
				return g;
		
		return null;
	}

    /**
     * Groups buoy entries into gates by gateIdx, taking the racing line from each gate's first
     * entry. A position within 1 unit of a buoy already on a gate reuses that buoy, so adjacent
     * gates can share one. Update and the distance pass need at least one gate, each with both a
     * left and a right buoy.
     */
    private void setupTrack(World world, List<BuoyInfo> trackBuoys) {
    	for (BuoyInfo tb : trackBuoys)
    	{
    		TrackGate gate = findGate(tb.gateIdx);
    		if (gate == null)
    		{
    			gate = new TrackGate();
    			gate.mIndex = tb.gateIdx;
    			gate.mRacingLine = tb.raceLine;
    			
    			mGates.add(gate);
    		}
    		
    		BuoyBig buoy = findBuoy(tb.pos);
    		if (buoy == null)
    		{
    			buoy = new BuoyBig(tb.pos, world);
    		}
    		
    		if (tb.left)
    		{
    			gate.mBuoyLeft = buoy;
    			buoy.setTintColor(BuoyInfo.BUOY_COLOR_LEFT);
    		}
    		else
    		{
    			gate.mBuoyRight = buoy;
    			buoy.setTintColor(BuoyInfo.BUOY_COLOR_RIGHT);
    		}
    	}
    	
    	// Sorting makes list order match gate order, which the track positions and the boundary
    	// linking rely on.
    	Collections.sort(mGates);
    	
    	for (TrackGate g : mGates)
    		g.update();
    	
    	int n = mGates.size();
    	
    	// compute track positions
    	{
    		// Cumulative center-to-center distance, normalised by the whole round, so gate 0 is 0
    		// and the leg back to gate 0 ends at 1. Legs of 30, 30 and 40 give 0, 0.3 and 0.6.
    		double dist = 0;
    		for (int i=1; i< n; i++)
    		{
    			TrackGate g1 = mGates.get(i-1);
    			TrackGate g2 = mGates.get(i);
    			
    			g1.getCenterPos(Temp.p1);
    			g2.getCenterPos(Temp.p2);
    			
    			Temp.v1.set(Temp.p2).sub(Temp.p1);
    			dist += Temp.v1.len();
    			
    			g2.mTrackPos = dist;
    		}
    		mGates.get(n-1).getCenterPos(Temp.p1);
    		mGates.get(0).getCenterPos(Temp.p2);
    		dist += Temp.p1.dst(Temp.p2);
    		
    		for (int i=1; i<n; i++)
    		{
    			TrackGate g2 = mGates.get(i);
    			g2.mTrackPos /= dist;
    		}
    	}
    }

	private void setupTrackBoundary(World world)
	{
		for (int i=0; i<mGates.size(); i++)
		{
			TrackGate gate1 = mGates.get(i);
			TrackGate gate2 = mGates.get((i+1) % mGates.size());
			
			// link track buoys with spring/cable
			for (int side=0; side<2; side++)
			{
				BuoyBig b1 = side == 0 ? gate1.mBuoyLeft : gate1.mBuoyRight; 
				BuoyBig b2 = side == 0 ? gate2.mBuoyLeft : gate2.mBuoyRight;
				
				if (b1 == b2) continue;

				Color tint = side == 0 ? BuoyInfo.BUOY_COLOR_LEFT : BuoyInfo.BUOY_COLOR_RIGHT;
				
				// if far enough apart, insert small buoys in between
				Temp.v1.set(b2.getCenterPos()).sub(b1.getCenterPos());
				float d = Temp.v1.len();
				
				// One small buoy per full 9 units, evenly spaced: a 30-unit gap gives n = 3 and
				// delta 7.5, with buoys at 7.5, 15 and 22.5 from b1. Gaps under 9 units get a
				// single cable.
				int n = (int)(d / 9);
				if (n > 0)
				{
					float delta = d / (n+1);
					
					Temp.v1.nor().scl(delta);
					
					Temp.p1.set(b1.getCenterPos());
					
					BuoySmall last = null;
					for (int j=0; j < n; j++)
					{
						Temp.p1.add(Temp.v1);
						BuoySmall b = new BuoySmall(Temp.p1, world);
						b.setTintColor(tint);
						
						if (last != null)
						{
							Spring spring = new Spring(last.getBottomFloater(), b.getBottomFloater(), 10.f, true);
							new SpringVis(spring, 0.2f, tint, world);
						}
						
						// if first in line, link again to big buoy
						if (j == 0)
						{
							Spring spring = new Spring(b1.getWeightFloater(), b.getBottomFloater(), 10.f, true);
							new SpringVis(spring, 0.2f, tint, world);
						}
						
						// if last in line, link again to big buoy
						if (j == n-1)
						{
							Spring spring = new Spring(b2.getWeightFloater(), b.getBottomFloater(), 10.f, true);
							new SpringVis(spring, 0.2f, tint, world);
						}
						
						last = b;
					}
				}
				else
				{
					// link the two buoys with one cable
					Spring spring = new Spring(b1.getWeightFloater(), b2.getWeightFloater(), 10.f, true);
					new SpringVis(spring, 0.2f, tint, world);
				}
			}
		}
	}
	
	/**
	 * Ships stand at (i+1)/(n+1) of the gate width from the left buoy: three ships on a 20-unit
	 * gate stand at 5, 10 and 15, all facing along right × Y.
	 */
	private void placeShipsAtStart()
	{
		TrackGate gate = mGates.get(0);

		Vector3 pleft = gate.mBuoyLeft.getCenterPos();
		Vector3 pright = gate.mBuoyRight.getCenterPos();
		Vector3 right = new Vector3(pright).sub(pleft);
		
		float width = right.len();
		right.nor();
		
		Vector3 up = new Vector3(Vector3.Y);
		Vector3 front = new Vector3(right).crs(up).nor(); 
		
		int n = mPlayers.length;
		for (int i=0; i<n; i++)
		{
			Ship s = mPlayers[i].mShip;
			
			Vector3 pos = new Vector3(right).scl(((i+1)*width) / (n+1));
			pos.add(pleft);
			
			s.setLocation(pos, right, up, front);
		}
	}
	
	private BuoyBig findBuoy(Vector3 pos)
	{
		for (TrackGate g : mGates)
		{
			if (g.mBuoyLeft != null && g.mBuoyLeft.getCenterPos().dst(pos) <= 1.0f) return g.mBuoyLeft;
			if (g.mBuoyRight != null && g.mBuoyRight.getCenterPos().dst(pos) <= 1.0f) return g.mBuoyRight;
		}
		
		return null;
	}
	
	/**
	 * Each gate except the first and last receives at most one group of pickups. A negative num
	 * means three quarters of those gates, rounded down: 10 gates give 8 candidates and 6 pickups.
	 * Placement stops early if the gates run out, and at least two gates are needed for the two
	 * removals.
	 */
	private void placePickups(World world, int num)
	{
		List<TrackGate> gates = new LinkedList<TrackGate>();
		gates.addAll(mGates);
		gates.remove(0);
		gates.remove(gates.size()-1);
		
		if (num < 0) num = (gates.size()*3) / 4;
		
		int added = 0;
		while (added < num)
		{
			if (gates.size() <= 0) break;
			
			TrackGate g = gates.get(Rand.om(0, gates.size()-1));
			gates.remove(g);
			
			int remaining = num - added;
			
			int rand = Rand.om(0, 100);
			int n = 1;
			if (rand > 95 && remaining >= 3) n = 3;
			else if (rand > 80 && remaining >= 2) n = 2;
			
			for (int p=0; p<n; p++)
			{
				// Pickup p of n is drawn from its own slice of the width, mapped into 0.2..0.8.
				// With n = 2 the slices are 0.2..0.5 and 0.5..0.8, which keeps the pickups apart
				// and clear of the buoys.
				float s = 0.2f + Rand.omf(p/(float)n, (p+1) / (float)n)*0.6f;
				
				Vector3 pos = new Vector3();
				g.getLerpPos(s, pos);
				
				new Pickup(pos, world);
				
				added++;
			}			
		}
	}	

}
