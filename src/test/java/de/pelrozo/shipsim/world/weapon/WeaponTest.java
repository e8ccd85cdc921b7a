package de.pelrozo.shipsim.world.weapon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;

import org.junit.BeforeClass;
import org.junit.Test;

import de.pelrozo.shipsim.GameHarness;
import de.pelrozo.shipsim.renderer.GraphicsRenderer;
import de.pelrozo.shipsim.world.ChasingCamera;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.World;
import de.pelrozo.shipsim.world.ships.ShipFactory;

public class WeaponTest {

    private static final float DT = 1.1f / 60f;

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.start();
    }

    /** A fishing boat on the water at (x, z), bow towards -z. */
    static Ship ship( World w, float x, float z ) {
        Ship s = ShipFactory.build( 0, new Vector3( x, 8, z ), w );
        return s;
    }

    @Test
    public void explore() throws Exception {
        GameHarness.onGL( () -> {
            World w = new World();
            Ship mineA = ship( w, 0, 0 ), mineB = ship( w, 0, 7 );
            Ship torA = ship( w, 100, 0 ), torB = ship( w, 100, -18 );
            Ship harA = ship( w, 200, 0 ), harB = ship( w, 200, -20 );
            Ship boo = ship( w, 300, 0 );
            Ship duck = ship( w, 400, 0 );
            new Pickup( new Vector3( 400, 8, -2.5f ), w );
            w.setCamera( new ChasingCamera( GraphicsRenderer.frameWidth(), GraphicsRenderer.frameHeight(),
                    Gdx.graphics.getHeight(), mineA.getCenterPos(), mineA.getFront(), 7 ) );
            for ( int i = 0; i < 60; i++ ) w.frame( DT );
            System.out.println( "front " + mineA.getFront() + " center " + mineA.getCenterPos() + " tip " + mineA.getFrontTipPos() + " size " + mineA.getSize());
            System.out.println( "duck type " + duck.getWeaponType() );
            mineA.setWeaponType( WeaponType.MINE ); mineA.fireWeapon(); Weapon mine = w.mWeapons.get(w.mWeapons.size()-1);
            torA.setWeaponType( WeaponType.TORPEDO ); torA.fireWeapon();
            harA.setWeaponType( WeaponType.HARPOON ); harA.fireWeapon();
            boo.setWeaponType( WeaponType.BOOSTER ); boo.fireWeapon();
            float harD0 = harB.getCenterPos().dst( harA.getCenterPos() );
            Vector3 torB0 = new Vector3( torB.getCenterPos() );
            long t0 = System.nanoTime();
            for ( int i = 0; i < 400; i++ ) {
                w.frame( DT );
                if ( i % 20 == 0 ) { System.out.println("mine " + mine.getCenterPos() + " B " + mineB.getCenterPos() + " Btip " + mineB.getFrontTipPos());
                    System.out.printf( "%d mineB %b mineA %b torB %b %s harD %.2f booV %.2f duck %d weapons %d%n", i,
                            mineB.mEngines[0].isStalled(), mineA.mEngines[0].isStalled(), torB.mEngines[0].isStalled(),
                            torB.getCenterPos().cpy().sub( torB0 ), harB.getCenterPos().dst( harA.getCenterPos() ),
                            boo.getSpeed().dot( boo.getFront() ), duck.getWeaponType(), w.mWeapons.size() );
                }
            }
            System.out.println( "ms " + ( System.nanoTime() - t0 ) / 1e6 + " harD0 " + harD0 );
        } );
    }
}
