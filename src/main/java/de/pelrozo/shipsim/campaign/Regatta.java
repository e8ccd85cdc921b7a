/*
 * A campaign of races shared by a set of players, built with chainable calls. Index 0 of mPlayers
 * is the player whose ship setPlayerShip changes and RegattaState saves. Points are summed over
 * finished races only. Standings, the next race and completion are all derived from which races
 * hold a result.
 */
package de.pelrozo.shipsim.campaign;

import de.pelrozo.shipsim.game.PlayerInfo;

import java.util.ArrayList;

public class Regatta {
    public String mName;
    private WinCondition mWinCondition;

    public final ArrayList<PlayerInfo> mPlayers = new ArrayList<PlayerInfo>();
    public final ArrayList<Race> mRaces = new ArrayList<Race>();
    public int mColor = -1;

    public Regatta() {

    }

    public Regatta name( String name ) {
        mName = name;
        return this;
    }

    public Regatta color( int color ) {
        mColor = color;
        return this;
    }

    public Race race() {
        Race r = new Race();
        mRaces.add( r );
        return r;
    }

    public PlayerInfo player() {
        PlayerInfo p = new PlayerInfo();
        mPlayers.add( p );
        return p;
    }

    public Regatta unlockCondition( WinCondition c ) {
        mWinCondition = c;
        return this;
    }

    /**
     * Without an unlock condition, a regatta is never won.
     */
    public boolean isWon() {
        return mWinCondition != null && mWinCondition.isFulfilled( this );
    }

    /**
     * Returns true for a regatta with no races.
     */
    public boolean isFinished() {
        for ( Race r : mRaces ) {
            if ( !r.isFinished() ) {
                return false;
            }
        }
        return true;
    }

    public int getNumFinishedRaces() {
        int c = 0;
        for ( Race r : mRaces ) {
            if ( r.isFinished() ) {
                c += 1;
            }
        }
        return c;
    }

    public int getNumRaces() {
        return mRaces.size();
    }

    public int getNumPlayers() {
        return mPlayers.size();
    }

    /**
     * Returns the first race in list order without a result, or null when all races are finished.
     */
    public Race getNextRace() {
        Race r = null;
        for ( Race c : mRaces ) {
            if ( !c.isFinished() ) {
                r = c;
                break;
            }
        }
        return r;
    }

    public boolean isStarted() {
        return mRaces.get( 0 ).isFinished();
    }

    public int getPlayerPoints( int plIdx ) {
        int sum = 0;
        for ( Race r : mRaces ) {
            if ( r.isFinished() ) {
                sum += r.mResult.getPlayerPoints( plIdx );
            }
        }
        return sum;
    }

    /**
     * The rank is one plus the number of players with strictly more points, so ties share a place.
     * With points {5, 3, 5}, players 0 and 2 are first and player 1 is third.
     */
    public int getPlayerPosition( int plIdx ) {
        int position = 1;
        int playerPoints = getPlayerPoints( plIdx );

        for ( int i = 0; i < mPlayers.size(); i++ ) {
            int otherPlayerPoints = getPlayerPoints( i );
            if ( otherPlayerPoints > playerPoints ) {
                position += 1;
            }
        }
        return position;
    }

    /**
     * Sets the results directly, which skips setResult's overwrite warning.
     */
    public void clearResults() {
        for ( Race r : mRaces ) {
            r.mResult = null;
        }
    }

    public void setPlayerShip( int shipType ) {
        mPlayers.get( 0 ).mShip = shipType;
    }

    public interface WinCondition {
        public abstract boolean isFulfilled( Regatta regatta );
    }

}
