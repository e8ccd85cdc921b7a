/*
 * Checks each weapon in a live World by building fishing boats, stepping the world with the
 * Controller's time step, and watching engine stalls, positions and speeds.
 * firedWeaponsReachTheirTargets gives every weapon its own shooter and target and fires all four
 * at once. It then samples every frame, keeping the best value seen rather than only the state at
 * the end. duckGivesAWeaponOnlyToAnUnarmedShip follows an unarmed boat's weapon from NONE through
 * UNKNOWN to a real type, while a boat that is already armed keeps its weapon. All world work runs
 * inside GameHarness.onGL.
 */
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

/**
 * The weapons, fired as SPACE fires them, in a world of fishing boats lying still on the water with
 * their bows towards -z. Each case sits 100 units from the next, out of reach of the others.
 */
public class WeaponTest {

    /** One physics step, as the Controller makes it. */
    private static final float DT = 1.1f / 60f;

    /**
     * chase reads Gdx.graphics, so the game must be running before any test builds a world.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.start();
    }

    private static Ship ship( World w, float x, float z ) {
        // Every boat is ship type 0 at height 8, the same height as the pickups placed later.
        return ShipFactory.build( 0, new Vector3( x, 8, z ), w );
    }

    /** The camera chases the first ship, as in a race. */
    private static void chase( World w, Ship s ) {
        // The camera is given the live center and front vectors of the ship, together with the
        // frame size and the screen height.
        w.setCamera( new ChasingCamera( GraphicsRenderer.frameWidth(), GraphicsRenderer.frameHeight(),
                Gdx.graphics.getHeight(), s.getCenterPos(), s.getFront(), 7 ) );
    }

    private static void fire( Ship s, int type ) {
        // Setting the type directly skips the pickup, so each weapon can be tested on its own.
        s.setWeaponType( type );
        s.fireWeapon();
        assertEquals( "a fired weapon is used up", WeaponType.NONE, s.getWeaponType() );
    }

    private static boolean stalled( Ship s ) {
        // Only the first engine is checked, because a weapon hit shows up as that engine stalling.
        return s.mEngines[0].isStalled();
    }

    @Test
    public void firedWeaponsReachTheirTargets() throws Exception {
        GameHarness.onGL( () -> {
            World w = new World();
            // The bows face -z, so the follower lies 7 astern of the mine layer, the torpedo
            // target lies 18 ahead, and the whale lies 20 ahead of the whaler.
            Ship mineLayer = ship( w, 0, 0 ), follower = ship( w, 0, 7 );
            Ship torpedoBoat = ship( w, 100, 0 ), torpedoTarget = ship( w, 100, -18 );
            Ship whaler = ship( w, 200, 0 ), whale = ship( w, 200, -20 );
            Ship racer = ship( w, 300, 0 );
            chase( w, mineLayer );
            // The world runs 30 steps before firing, which is 30 × 1.1/60 = 0.55 units of game
            // time.
            for ( int i = 0; i < 30; i++ ) {
                w.frame( DT );
            }
            // The position is copied so that later frames cannot change the start it is compared
            // with.
            Vector3 whaleStart = new Vector3( whale.getCenterPos() );
            fire( mineLayer, WeaponType.MINE );
            fire( torpedoBoat, WeaponType.TORPEDO );
            fire( whaler, WeaponType.HARPOON );
            fire( racer, WeaponType.BOOSTER );

            boolean mineHit = false, torpedoHit = false;
            // gap starts at the first whale-to-whaler distance and only shrinks. boostedSpeed
            // keeps the highest forward speed, meaning the velocity's component along the bow.
            float boostedSpeed = 0, gap = whale.getCenterPos().dst( whaler.getCenterPos() );
            // 240 steps make 4.4 units of game time. Each hit flag latches with |=, so a stall
            // that later ends still counts.
            for ( int i = 0; i < 240; i++ ) {
                w.frame( DT );
                mineHit |= stalled( follower );
                torpedoHit |= stalled( torpedoTarget );
                gap = Math.min( gap, whale.getCenterPos().dst( whaler.getCenterPos() ) );
                boostedSpeed = Math.max( boostedSpeed, racer.getSpeed().dot( racer.getFront() ) );
            }
            assertTrue( "the mine stalls the ship that runs onto it", mineHit );
            assertTrue( "the torpedo stalls the ship ahead", torpedoHit );
            // Moving towards the whaler means moving in +z, since the whale starts at z = -20 and
            // the whaler at z = 0.
            Vector3 pulled = new Vector3( whale.getCenterPos() ).sub( whaleStart );
            // the rope pulls both ships, from 20 apart, till it's at most 6 long
            assertTrue( "the harpooned ship is pulled towards the whaler: " + pulled + ", " + gap,
                    pulled.z > 3 && gap < 10 );
            // without thrust a ship lies still; the booster alone drives it
            assertTrue( "the booster speeds its ship up: " + boostedSpeed, boostedSpeed > 2 );
        } );
    }

    @Test
    public void duckGivesAWeaponOnlyToAnUnarmedShip() throws Exception {
        GameHarness.onGL( () -> {
            World w = new World();
            Ship unarmed = ship( w, 0, 0 ), armed = ship( w, 100, 0 );
            chase( w, unarmed );
            // the ducks float at the bows
            new Pickup( new Vector3( 0, 8, -2.5f ), w );
            Pickup untouched = new Pickup( new Vector3( 100, 8, -2.5f ), w );
            // Arming this boat first is what should make it leave its duck alone.
            armed.setWeaponType( WeaponType.TORPEDO );

            int step = 0;
            // step counts every frame across both loops, so the cap of 400 in the second loop is a
            // total and not a fresh count.
            while ( unarmed.getWeaponType() == WeaponType.NONE && step++ < 60 ) {
                w.frame( DT );
            }
            assertEquals( "while the duck is hauled in its weapon is unknown", WeaponType.UNKNOWN,
                    unarmed.getWeaponType() );

            // The loop ends on any type other than UNKNOWN, or when the step total reaches 400.
            while ( unarmed.getWeaponType() == WeaponType.UNKNOWN && step++ < 400 ) {
                w.frame( DT );
            }
            int got = unarmed.getWeaponType();
            // The values from MINE to BOOSTER are taken as the range of real weapons.
            assertTrue( "the duck gives a real weapon: " + got, got >= WeaponType.MINE && got <= WeaponType.BOOSTER );
            assertEquals( WeaponType.TORPEDO, armed.getWeaponType() );
            // The armed boat's duck is still available, so an armed ship neither takes a pickup
            // nor uses one up.
            assertEquals( Pickup.STATE_AVAILABLE, untouched.mState );
        } );
    }
}
