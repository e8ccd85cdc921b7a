/*
 * Records each player's finishing position and time from a Game and converts positions into
 * campaign points through a fixed table.
 */
package de.pelrozo.shipsim.campaign;

import de.pelrozo.shipsim.game.Game;
import de.pelrozo.shipsim.game.Player;

public class RaceResult {

    /**
     * Indexed by race position: places 1, 2 and 3 give 3, 2 and 1 points, places 4 to 31 give 0 as
     * unset entries, and position 0 maps to a large negative entry.
     */
    public static final int[] POINTS;
    
    static {
        POINTS = new int[32];
        POINTS[0] = -5000;
        POINTS[1] = 3;
        POINTS[2] = 2;
        POINTS[3] = 1;
    }

    public int[] mPosition;
    public double[] mTime;

    /**
     * A no-argument constructor, which libGDX Json needs to rebuild results when RegattaState
     * reads them back.
     */
    public RaceResult() {

    }

    public RaceResult( Game game ) {
        final int n = game.getNumPlayers();
        mPosition = new int[n];
        mTime = new double[n];

        for ( int i = 0; i < n; i++ ) {
            Player p = game.getPlayer(i);
            mPosition[i] = p.mRacePos;
            mTime[i] = p.mTime;
        }

    }

    public int getPlayerPosition() {
        return getPlayerPosition( 0 );
    }

    public int getPlayerPosition( int plIdx ) {
        return mPosition[ plIdx ];
    }

    public int getPlayerPoints() {
        return getPlayerPoints( 0 );
    }

    /**
     * Return point gain/loss for the given boat. Assume {@code plIdx} does not
     * participate if out of range of the recorded positions.
     */
    public int getPlayerPoints( int plIdx ) {
        // Example: with mPosition = {2, 1}, player 1 gets POINTS[1] = 3 and player 5 gets 0, since
        // 5 lies beyond the array.
        return (plIdx >= mPosition.length) ? 0 : POINTS[ mPosition[ plIdx ] ];
    }

}
