/*
 * Describes one race of a campaign through chainable setters and holds its RaceResult once the
 * race is run; the race counts as finished exactly when a result is set.
 */
package de.pelrozo.shipsim.campaign;

import de.pelrozo.shipsim.game.PlayerInfo;

import java.util.ArrayList;

public class Race {
    /** index in {@link Tracks} */
    public int mTrack = -1;
    public int mLaps = 1;
    public ArrayList<PlayerInfo> mPlayers = null;
    public RaceResult mResult = null;
    /**
     * Stays -1 unless pickups() is called, and is passed on to the game unchanged.
     */
    public int mNumPickups = -1;
    public boolean mLastManStanding = false;

    public Race() {
        
    }

    public Race track( int track ) {
        mTrack = track;
        return this;
    }

    public Race lastmanstanding() {
        mLastManStanding = true;
        return this;
    }

    public Race laps( int laps ) {
        mLaps = laps;
        return this;
    }

    public Race pickups( int num ) {
        mNumPickups = num;
        return this;
    }
    
    public Race players( ArrayList<PlayerInfo> players ) {
        mPlayers = players;
        return this;
    }
    
    /**
     * Creates the list on first use. After players() it appends to the list that was passed in.
     */
    public PlayerInfo player() {
        if ( mPlayers == null ) {
            mPlayers = new ArrayList<PlayerInfo>();
        }
        PlayerInfo p = new PlayerInfo();
        mPlayers.add( p );
        return p;
    }
    
    public boolean isFinished() {
        return mResult != null;
    }
    
    public void setResult( RaceResult result ) {
        // An overwrite is reported on stderr but still happens.
        if ( mResult != null ) {
            System.err.println( "Race result gets overwritten" );
        }
        mResult = result;
    }
}
