/*
 * A floating crate that a ship without a weapon can grab: a rope pulls it to the ship, the ship
 * gets a random weapon, and after a reload time the crate reappears 5 units lower than its first
 * position. The body is four floaters in a tetrahedron, joined by six stiff springs. A rope spring
 * runs from the top floater to an attach floater, which is pinned to the ship's pickup point
 * during a pull. pickByShip starts a pull, and frame drives SHIP_PICKUP, RELOADING, APPEARING and
 * back to AVAILABLE. frame always returns false; destroy removes the floaters, springs and rope.
 */
package de.pelrozo.shipsim.world.weapon;

import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.world.Floater;
import de.pelrozo.shipsim.world.IItemManager;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.Spring;
import de.pelrozo.shipsim.world.SpringVis;

public class Pickup extends Weapon {

   /**
    * AVAILABLE is the only state in which pickByShip accepts a ship.
    */
   public static final int STATE_AVAILABLE = 0;
   public static final int STATE_SHIP_PICKUP = 1;
   public static final int STATE_RELOADING = 2;
   public static final int STATE_APPEARING = 3;
   
   // ---- Dauer, bis das Pickup nach dem Aufnehmen wieder erscheint
   private static final float RELOAD_TIME = 6f;
   /**
    * Near-slack rope stiffness used at rest and restored on respawn.
    */
   private static final float INITIAL_K = 0.05f;
   
   public int mState = STATE_AVAILABLE;
   private float mTime = 0f;
   
   private final IItemManager mItemMan;
   private final Floater[] mFloaters;
   private final Floater mAttachFloater;
   private final Spring[] mShapeSprings;
   private Spring mRopeSpring;
   private SpringVis mRopeVis;
   /**
    * Respawn point, 5 units below the constructor's position; only the first placement uses the
    * position unlowered.
    */
   private final Vector3 mInitialPosition;
   
   // ---- Zielposition am Schiff, zu der das Pickup gezogen wird
   private Vector3 mPickTarget;
   
   // ---- Das Schiff, das mich greift
   private Ship mShip;
   
   /**
    * These sines and cosines of ±120° spread the three lower floaters 120° apart on a horizontal
    * circle of radius 0.3, the first at +z, with index 0 sitting 0.3 above the center. Example:
    * index 2 lands at (0.3·sin(−120°), 0, 0.3·cos(−120°)) ≈ (−0.26, 0, −0.15).
    */
   private static final float s120 = (float)Math.sin(Math.PI * 2.0 / 3.0);
   private static final float c120 = (float)Math.cos(Math.PI * 2.0 / 3.0);
   private static final float sm120 = (float)Math.sin(-Math.PI * 2.0 / 3.0);
   private static final float cm120 = (float)Math.cos(-Math.PI * 2.0 / 3.0);
   private static final Vector3[] sFloaterPositions = new Vector3[] {
      new Vector3( 0.0f, 0.3f, 0.0f),
      new Vector3( 0.0f, 0.0f, 0.3f),
      new Vector3(0.3f*sm120, 0.0f, 0.3f*cm120),
      new Vector3(0.3f* s120, 0.0f, 0.3f*c120)
   };

   public Pickup(Vector3 pos, IItemManager man) {
      super(WeaponType.PICKUP);
      
      mItemMan = man;
      
      mInitialPosition = new Vector3(pos);
      // ---- Tieferlegen
      mInitialPosition.y -= 5f;
      
      mFloaters = new Floater[4];
      // Only floater 0, the largest, collides and runs in full mode; the three small ones only
      // shape the body.
      mFloaters[0] = new Floater(0, 0, 0, 0.5f, 1.5f, false);
      mFloaters[1] = new Floater(0, 0, 0, 0.2f, 1.5f, false);
      mFloaters[2] = new Floater(0, 0, 0, 0.2f, 1.5f, false);
      mFloaters[3] = new Floater(0, 0, 0, 0.2f, 1.5f, false);
      mFloaters[0].mCollisions = true;
      mFloaters[0].mSimplifiedMode = false;
      mFloaters[0].mObject = this;
      for (int i=1; i<4; i++) {
         mFloaters[i].mCollisions = false;
         mFloaters[i].mSimplifiedMode = true;
         mFloaters[i].mObject = this;
      }
      
      // Anchor end of the rope: moveFloatersTo places it at the body center, and frame pins it to
      // the pick target during a pull.
      mAttachFloater = new Floater(0, 0, 0, 1f, 1f, false);
      mAttachFloater.mObject = this;
      mAttachFloater.mCollisions = false;
      
      moveFloatersTo(pos);
      
      man.add(mFloaters[0]);
      man.add(mFloaters[1]);
      man.add(mFloaters[2]);
      man.add(mFloaters[3]);
      // All six pairs of the four floaters are linked at k 800, which holds the tetrahedron shape.
      mShapeSprings = new Spring[] {
         new Spring(mFloaters[0], mFloaters[1], 800f),
         new Spring(mFloaters[0], mFloaters[2], 800f),
         new Spring(mFloaters[0], mFloaters[3], 800f),
         new Spring(mFloaters[1], mFloaters[2], 800f),
         new Spring(mFloaters[2], mFloaters[3], 800f),
         new Spring(mFloaters[3], mFloaters[1], 800f)
      };
      for (Spring s : mShapeSprings)
         man.add(s);
      
      mRopeSpring = new Spring(mFloaters[0], mAttachFloater, INITIAL_K, true);
      mRopeVis = new SpringVis(mRopeSpring, man);
      mRopeVis.setHidden(true);
      
      man.add(this);
   }
   
   public boolean isVisible(Frustum frustum) {
      // Hidden only while reloading; it shows again from APPEARING on.
      return STATE_RELOADING != mState &&
             frustum.sphereInFrustum(mFloaters[0].mPos, 0.5f);
   }
   
   public void getRotationMatrix(Matrix4 matOut) {
      // Right runs from floater 1 to 2 and front from 1 to 3; these edges are 60° apart, so right
      // is rebuilt as front × up to make the basis orthogonal.
      Temp.vRight.set(mFloaters[2].mPos).sub(mFloaters[1].mPos);
      Temp.vFront.set(mFloaters[3].mPos).sub(mFloaters[1].mPos);
      Temp.vUp.set(Temp.vFront).crs(Temp.vRight);
      Temp.vUp.nor();
      Temp.vFront.nor();
      Temp.vRight.set(Temp.vFront).crs(Temp.vUp);

      matOut.set(
         Temp.vRight,
         Temp.vFront,
         Temp.vUp,
         Vector3.Zero);
      matOut.tra();
   }
   
   public Vector3 getCenterPos() {
      return mFloaters[0].mPos;
   }

   @Override
   public boolean frame(float dt) {
      mTime += dt;
      switch (mState) {
         case STATE_SHIP_PICKUP:
            final Floater f0 = mFloaters[0];
            
            // ---- Attach-Floater an Zielposition
            mAttachFloater.mPos.set(mPickTarget);
            mAttachFloater.mVel.setZero();
            
            for (int i=0; i<mFloaters.length; i++) {
               // Damps every body floater's velocity by 3% per call during the pull.
               mFloaters[i].mVel.scl(0.97f);
            }
            // The pull ends after at least 2 s once floater 0 is within 1.5 units of the target
            // (1.5² = 2.25).
            if (mTime > 2f &&
                mPickTarget.dst2(f0.mPos) <= 2.25f) {
               mState = STATE_RELOADING;
               mRopeVis.setHidden(true);
               mTime = 0f;
               // The ship's weapon type was UNKNOWN during the pull and is now replaced with a
               // random weapon.
               mShip.setWeaponType(WeaponFactory.random());
               mPickTarget = null;
               mShip = null;
            }
            // Rope stiffness rises linearly, 35 after 1 s and close to 350 at 10 s, then keeps its
            // last value.
            if (mTime < 10f) {
               mRopeSpring.mK = mTime * 35f;
            }
            break;
         
         case STATE_RELOADING:
            if (mTime >= RELOAD_TIME) {
               // Respawns at the lowered start position with zero velocity and the slack rope.
               moveFloatersTo(mInitialPosition);
               mRopeSpring.mK = INITIAL_K;
               mState = STATE_APPEARING;
               mTime = 0f;
            }
            break;
            
         case STATE_APPEARING:
            // APPEARING lasts a single frame call before the pickup is available again.
            mState = STATE_AVAILABLE;
            break;
      }
      return false;
   }
   
   public void pickByShip(Ship ship) {
      // Only an available pickup and a ship with weapon type NONE qualify, so repeated calls
      // during a pull are ignored.
      if (mState == STATE_AVAILABLE &&
          ship.getWeaponType() == WeaponType.NONE) {
         mState = STATE_SHIP_PICKUP;
         mShip = ship;
         // The target is read from the ship once here and used on every pull frame.
         mPickTarget = mShip.getPickupPos();
         mRopeVis.setHidden(false);
         // Starts the rope at k 1; the first frame call replaces this with mTime × 35.
         mRopeSpring.mK = 1f;
         mShip.setWeaponType(WeaponType.UNKNOWN);
         mTime = 0f;
      }
   }
   
   private void moveFloatersTo(Vector3 pos) {
      for (int i=0; i<mFloaters.length; i++) {
         // Each floater goes to its offset from pos; the attach floater goes to pos itself, 0.3
         // below the top floater.
         Temp.p1.set(sFloaterPositions[i]).add(pos);
         mFloaters[i].mPos.set(Temp.p1);
         mFloaters[i].mVel.setZero();
      }
      mAttachFloater.mPos.set(pos);
   }
   
   public void destroy() {
      for (Floater f : mFloaters)
         mItemMan.remove(f);
      for (Spring s : mShapeSprings)
         mItemMan.remove(s);
      mItemMan.remove(mRopeSpring);
      mItemMan.remove(mRopeVis);
   }
   
}
