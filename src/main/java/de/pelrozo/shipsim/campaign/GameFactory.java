/*
 * Turns a Race into a running Game. It loads the race's track file through FileLoader, then builds
 * either the normal race game or the last-man-standing variant on that world, using the race's
 * players, laps and pickup count.
 */
package de.pelrozo.shipsim.campaign;

import de.pelrozo.shipsim.game.Game;
import de.pelrozo.shipsim.game.RaceGame;
import de.pelrozo.shipsim.game.RaceGameLMS;
import de.pelrozo.shipsim.world.World;

public class GameFactory {

    public static class Result {
        public Game mGame;
        public World mWorld;
    }
    
    public static Result build( Race r ) {
        
        FileLoader.Result lres = FileLoader.load( Tracks.FILES[ r.mTrack ] );
        Result res = new Result();
        res.mWorld = lres.mWorld;
        
        if ( ! r.mLastManStanding ) {
            res.mGame = new RaceGame( res.mWorld, lres.mBuoys, r.mPlayers, r.mLaps, r.mNumPickups );
        } else {
            res.mGame = new RaceGameLMS( res.mWorld, lres.mBuoys, r.mPlayers, r.mLaps, r.mNumPickups );
        }
        
        return res;
    }
   
}
