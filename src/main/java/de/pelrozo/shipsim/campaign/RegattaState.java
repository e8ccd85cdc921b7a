/*
 * Stores progress in a local file named after the regatta plus ".state". saveToFile copies the
 * player's ship and the results into a fresh state object before writing it. loadFromFile reads
 * the file, if present, and copies the ship and results back into the regatta.
 */
package de.pelrozo.shipsim.campaign;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import java.util.ArrayList;

/**
 * State object for {@link Regatta}, encapsulating the progress of one single player, and
 * saving it as JSON to a local file.
 */
public class RegattaState {

    private static final String FILE_EXT = ".state";

    // attributes
    public int mPlayerShip;
    public ArrayList<RaceResult> mResults;

    private void load( Regatta r ) {
        r.setPlayerShip( mPlayerShip );
        
        if ( mResults != null ) {
        	for (int i=0; i<mResults.size(); ++i ) {
        		// Results are assigned to races by position, so the regatta must have at least as
        		// many races as were saved.
        		r.mRaces.get(i).mResult = mResults.get( i );
        	}
        }
    }
    
    /**
     * Only the leading run of finished races is stored. Saving stops at the first race without a
     * result, so a finished race after it is not written.
     */
    private void save( Regatta r ) {
        mPlayerShip = r.mPlayers.get(0).mShip;
        
        mResults = new ArrayList<RaceResult>();
        for ( Race race : r.mRaces ) {
        	if ( race.mResult == null ) {
        		break;
        	} else {
        		mResults.add( race.mResult);
        	}
        }
    }
    
    public static void saveToFile( Regatta regatta ) {

        Json json = new Json();
        RegattaState state = new RegattaState();
        state.save( regatta );
        String text = json.toJson( state );
        Gdx.files.local( regatta.mName + FILE_EXT ).writeString( text, false );
    }

    public static void loadFromFile( Regatta regatta ) {
        FileHandle file = Gdx.files.local( regatta.mName + FILE_EXT );

        if ( file.exists() ) {
            String text = file.readString();
            Json json = new Json();
            RegattaState state = json.fromJson( RegattaState.class, text );
            if ( state != null ) {
                state.load( regatta );
            }
        }
    }
}
