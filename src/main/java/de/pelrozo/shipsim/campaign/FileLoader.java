/*
 * Builds a World and a list of buoys from an XML track file in the internal assets. The root's
 * children are scanned three times: world attributes first, then left and right buoys, then race
 * lines. Race lines attach to buoys already collected by gate index, so the order of elements in
 * the file does not matter. A parse error yields null instead of a Result.
 */
package de.pelrozo.shipsim.campaign;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.XmlReader;

import de.pelrozo.shipsim.game.BuoyInfo;
import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.world.World;
import de.pelrozo.shipsim.world.wavegen.WavegenFactory;

import com.badlogic.gdx.utils.SerializationException;
import java.util.ArrayList;

public abstract class FileLoader {
   
    /**
     * Returns null only on SerializationException. Other errors, such as a missing required
     * attribute or a number that fails to parse, propagate to the caller.
     */
    public static Result load( String fileName ) {
      
        Result res = new Result();
        res.mWorld = new World();
        
        try {
            FileHandle fh = Gdx.files.internal( fileName );
            XmlReader rdr = new XmlReader(); 
            XmlReader.Element root = rdr.parse( fh );
            int n = root.getChildCount();
            
            for ( int i = 0; i < n; i++ ) {
                final XmlReader.Element e = root.getChild(i);
                final boolean isWorldAttr = "WorldAttributes".equals( e.getName() );
                // Each WorldAttributes element overwrites the world settings and adds one more
                // wave generator, so a file with two such elements gets two generators.
                if ( isWorldAttr ) {
                    int sky = e.getInt( "sky", 0 );
                    int ground = e.getInt( "ground", 0 );
                    // Colors are hex RGBA strings parsed as long and cast to int. A value such as
                    // FFAAAAFF (4289374975) exceeds Integer.MAX_VALUE and would make
                    // Integer.parseInt throw; the cast keeps the same 32 bits for Color's RGBA8888
                    // constructor.
                    int lightColor = (int)Long.parseLong( e.get( "lightColor", "FFAAAAFF" ), 16 );
                    int groundColor = (int)Long.parseLong( e.get( "groundColor", "444027FF" ), 16 );
                    int skyColor = (int)Long.parseLong( e.get( "skyColor", "6d757bFF" ), 16 );
                    int windStrength = e.getInt( "windStrength", 50 );
                    float causticsFactor = e.getFloat( "caustics", 0 );
                    // Defaults to -1 when absent; it is passed to WavegenFactory together with
                    // waveStrength.
                    int waveGen = e.getInt( "waveGen", -1 );
                    float waveFactor = e.getFloat( "waveStrength", 1 );
                    
                    String lightDir = e.get( "lightDir", "0.5,-1,0" );
                    String[] lightDirParts = lightDir.split(",");

                    // A direction is applied only when it has exactly three comma-separated parts,
                    // and it is then normalized, so "0,-2,0" becomes (0,-1,0). Otherwise the
                    // World's own direction remains.
                    if ( lightDirParts.length == 3 ) {
                        res.mWorld.mLightDir.x = Float.parseFloat(lightDirParts[0] );
                        res.mWorld.mLightDir.y = Float.parseFloat( lightDirParts[1] );
                        res.mWorld.mLightDir.z = Float.parseFloat( lightDirParts[2] );
                        res.mWorld.mLightDir.nor();
                    }

                    res.mWorld.mSky = sky;
                    res.mWorld.mGround = ground;
                    res.mWorld.mLightColor = new Color( lightColor );
                    res.mWorld.mGroundColor = new Color( groundColor );
                    res.mWorld.mSkyColor = new Color( skyColor );
                    res.mWorld.mCausticsFactor = causticsFactor;
                    res.mWorld.mWater.mWindStrength = windStrength;
                    res.mWorld.mWater.addWaveGen( WavegenFactory.build( waveGen, waveFactor ) );
                }
            }
            
            for ( int i = 0; i < n; i++ ) {
                final XmlReader.Element e = root.getChild(i);
                final boolean isBuoyRight = "BuoyRight".equals( e.getName() );
                final boolean isBuoyLeft = "BuoyLeft".equals( e.getName() );
                
                if ( isBuoyLeft || isBuoyRight ) {
                    // The file's y coordinate becomes the world z, and every buoy sits at height
                    // 8.0. The x, y and index attributes have no defaults, so a missing one
                    // throws.
                    float x = e.getFloat("x");
                    float z = e.getFloat("y");
                    int index = e.getInt("index");

                    // Temp.p1 is shared scratch space, so it is copied into a new Vector3 before
                    // the next element reuses it.
                    Temp.p1.x = x;
                    Temp.p1.y = 8.0f;
                    Temp.p1.z = z;

                    BuoyInfo b = new BuoyInfo();
                    b.pos = new Vector3( Temp.p1 );
                    b.left = isBuoyLeft;
                    b.gateIdx = index;
                    
                    res.mBuoys.add(b);
                }
            }

            for ( int i = 0; i < n; i++ ) {
                final XmlReader.Element e = root.getChild(i);
                final boolean isRaceLine = "RaceLine".equals( e.getName() );

                if ( isRaceLine ) {
                    float x =  e.getFloat("x");
                    float z = e.getFloat("y");
                    int index = e.getInt("index");

                    Temp.p1.x = x;
                    Temp.p1.y = 8.0f;
                    Temp.p1.z = z;
                    
                    // Every buoy of the matching gate receives the line position. A later RaceLine
                    // with the same index overwrites an earlier one, and a line with no matching
                    // buoy is dropped.
                    for ( BuoyInfo t : res.mBuoys ) {
                        if ( t.gateIdx == index ) {
                            t.raceLine = new Vector3( Temp.p1 );
                        }
                    }
                }
            }

        } catch ( SerializationException e ) {
            e.printStackTrace();
            res = null;
        }
        
        return res;
    }
    
    /**
     * Its fields are package-private and are read by GameFactory.
     */
    public static class Result {
        World mWorld = null;
        ArrayList<BuoyInfo> mBuoys = new ArrayList<BuoyInfo>();
    }
}
