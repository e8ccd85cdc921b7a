/*
 * Fires a two-part harpoon from the front of a ship at the nearest ship inside a forward cone, and
 * on a hit pulls the two ships together with a stiffening rope. The tip and shaft are separate
 * floaters held by a stiff spring. A weak rope spring runs from the shaft to the frontmost floater
 * of the firing ship. frame watches the tip's collision info. On a hit it rewires the rope to join
 * the own floater to the struck floater and removes the flight floaters. cleanup removes what is
 * left once frame reports completion, which happens after a miss, once the rope is short enough,
 * or on timeout.
 */
package de.pelrozo.shipsim.world.weapon;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.world.Floater;
import de.pelrozo.shipsim.world.FloaterCollisionInfo;
import de.pelrozo.shipsim.world.IItemManager;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.SoundSource;
import de.pelrozo.shipsim.world.Spring;
import de.pelrozo.shipsim.world.SpringVis;

public class Harpoon extends Weapon {

   private static final float SPEED = 45f;
   private static final float LENGTH = 2.8f;
   private static final float SCAN_RANGE_MAX = 30f;
   private static final float SCAN_RANGE_MIN = 8f;

   private static final int STATE_FLYING = 0;
   private static final int STATE_STUCK = 10;

   // ---- Winkel, fuer den das Schiff nach Zielen scannt.
   // Das Dot-Prod von Frontvektor und Normalisiertem Zielvektor muss
   // dieses Produkt uebertreffen, sonst wird das Ziel nicht beachtet.
   // Winkel ist also quasi das Doppelte dieser Winkel.
   // 45 grad
   private static final float SCAN_ANGLE = (float)Math.cos(Math.PI * 0.25);

   private static final Color ROPE_COLOR = new Color(0xA59678ff);
   /**
    * Goes from STATE_FLYING to STATE_STUCK when the tip touches a floater; nothing sets it back.
    */
   private int mState = STATE_FLYING;
   /**
    * Seconds spent in the current state; reset to 0 on the hit.
    */
   private float mTime = 0f;
   
   private Floater mFloater1, mFloater2;
   private Spring mSpring;
   
   // ---- Der getroffene Floater des Zielschiffs
   private Floater mTargetShipFloater = null;

   // ---- Der Floater vom eigenen Schiff, von dem die Harpune herausgeschossen wird
   private Floater mOwnShipFloater = null;
   
   // ---- Das Seil
   private Spring mRopeSpring;
   
   private Spring mAttachSpring = null;
   private SpringVis mRope;
   
   private final Ship[] mShips;
   
   // ---- Der Mittelpunkt der Harpune bzw. der Trefferpunkt
   private Vector3 mCenterPos = new Vector3();
   
   private final IItemManager mItemManager;
   
   public Harpoon(Ship ship, IItemManager man) {
      super(WeaponType.HARPOON);
      mItemManager = man;
      
      // The manager fills this array; selectTarget stops at the first null, so at most 16 ships
      // are scanned.
      mShips = new Ship[16];
      man.get(mShips);
      // Must run before the aim and placement code below, which reads mOwnShipFloater; a ship
      // without floaters leaves it null and the constructor fails.
      selectOwnShipFloater(ship);
      final Ship target = selectTarget(ship);
      
      if (target != null) {
         Temp.vDir.set(target.getCenterPos()).sub(ship.getCenterPos());
         // Lifts the aim by 5% of the distance to fire in an arc: a target 20 units away gets y +
         // 1 before normalising.
         Temp.vDir.y += Temp.vDir.len() * 0.05f;
         Temp.vDir.nor();
      } else {
         Temp.vDir.set(ship.getFront());
      }
      
      // ---- Position der Spitze + direction angleichen
      Temp.vFront.set(ship.getFront()).scl(mOwnShipFloater.mRadius * 2f);
      Temp.p1.set(mOwnShipFloater.mPos).add(Temp.vFront);
      
      Temp.vSpeed.set(ship.getSpeed());
      Temp.vSpeed.y = 0f;
      // Only the ship's horizontal forward speed is inherited, clamped at 0, so a ship moving
      // backwards still fires at plain SPEED (45).
      final float speed = Math.max(0f, ship.getFront().dot(Temp.vSpeed));

      // ---- Harpunenschaft:
      mFloater2 = new Floater(
            Temp.p1, 0.05f, 1f);
      mFloater2.mCollisions = true;
      mFloater2.mSimplifiedMode = true;
      mFloater2.mObject = this;
      
      // ---- Harpunenspitze:
      Temp.v4.set(Temp.vDir).scl(LENGTH);
      Temp.p0.set(Temp.p1).add(Temp.v4);
      mFloater1 = new Floater(
            Temp.p0, 0.05f, 1.1f);
      mFloater1.mCollisions = true;
      mFloater1.mSimplifiedMode = true;
      mFloater1.mCollisionInfo = new FloaterCollisionInfo();
      mFloater1.mObject = this;
      mSpring = new Spring(mFloater1, mFloater2, 800f);

      mFloater2.mVel.set(Temp.vDir).scl(speed + SPEED);
      mFloater1.mVel.set(Temp.vDir).scl(speed + SPEED);
      
      // The rope starts almost slack at k 0.01; frame stiffens it later.
      mRopeSpring = new Spring(mFloater2, mOwnShipFloater, 0.01f, true);
      mRope = new SpringVis(mRopeSpring, 0.075f, ROPE_COLOR,  man);
      
      final SoundSource sound = SoundSource.Pool.alloc().init(SoundSource.T_HARPOON, Temp.p1);
      
      man.add(sound);
      man.add(mFloater1);
      man.add(mFloater2);
      man.add(mSpring);
      man.add(this);
   }
   
   public boolean frame(float dt) {
      boolean finished = false;
      switch (mState) {
      
      case STATE_FLYING:
         mCenterPos.set(mFloater1.mPos).add(mFloater2.mPos).scl(0.5f);
         final FloaterCollisionInfo c = mFloater1.mCollisionInfo;
         if (c.mFloater != null) {
            mTargetShipFloater = c.mFloater;
            // Rewiring keeps the same spring and its current stiffness; from here it pulls the own
            // front floater toward the struck floater.
            mRopeSpring.mF1 = mOwnShipFloater;
            mRopeSpring.mF2 = mTargetShipFloater;
            
            final SoundSource sound =
                  SoundSource.Pool.alloc().init(SoundSource.T_HARPOON_HIT, mFloater1.mPos);
            mItemManager.add(sound);
            
            mItemManager.remove(mFloater1); mFloater1 = null;
            mItemManager.remove(mFloater2); mFloater2 = null;
            mItemManager.remove(mSpring); mSpring = null;
            mState = STATE_STUCK; mTime = 0f;
         }
         // In flight the rope stiffness grows by 0.1 per call, not per second, after 1.5 s until
         // it reaches 2; without a hit the harpoon ends after 4 s.
         if (mTime > 1.5f && mRopeSpring.mK < 2f) {
            mRopeSpring.mK += 0.1f;
         }
         if (mTime > 4f) finished = true;
         break;
         
      case STATE_STUCK:
         // Stiffness grows by 0.33 per call up to 80; the pull ends once the rope's mLLast is at
         // most 6 or after 10 s stuck.
         if (mRopeSpring.mK < 80f) mRopeSpring.mK += 0.33f;
         if (mRopeSpring.mLLast <= 6f) {
            finished = true;
         }
         if (mTime > 10f) {
            finished = true;
         }
         mCenterPos.set(mTargetShipFloater.mPos);
         break;
      }
      // Time advances after the state logic, so on the hit frame the reset to 0 is followed by
      // this frame's dt.
      mTime += dt;
      if (finished) cleanup();
      return finished;
   }
   
   public boolean isVisible(Frustum frustum) {
      // After the hit mFloater2 is null, so culling uses the struck floater instead.
      return mFloater2 != null ? frustum.sphereInFrustum(mFloater2.mPos, 1.2f) :
                                 frustum.sphereInFrustum(mTargetShipFloater.mPos, 1.2f); 
   }
   
   public void getRotationMatrix(Matrix4 matOut) {
      if (mState == STATE_FLYING) {
         Temp.vFront.set(mFloater1.mPos).sub(mFloater2.mPos).nor();
      } else {
         Temp.vFront.set(mTargetShipFloater.mPos).sub(mOwnShipFloater.mPos).nor();
      }
      // The right axis is built against world Y, not a ship's up vector; up is then rebuilt
      // perpendicular to the harpoon direction.
      Temp.vRight.set(Temp.vFront).crs(Vector3.Y).nor();
      Temp.vUp.set(Temp.vRight).crs(Temp.vFront);
      matOut.set(Temp.vRight, Temp.vFront, Temp.vUp, Vector3.Zero);
      matOut.tra();
   }
   
   public Vector3 getCenterPos() {
      return mCenterPos;
   }
   
   /**
    * Picks the ship whose front tip is nearest to this ship's center, among tips 8 to 30 units
    * away (squared 64 to 900) and within 45° of the front. Example: a tip 20 units away at 30° off
    * the front gives d2 400 and a dot product of 0.87 ≥ 0.71, so it beats one 25 units away.
    * Returns null if none qualifies.
    */
   private Ship selectTarget(Ship ship) {
      final Vector3 pos = ship.getCenterPos();
      final Vector3 dir = ship.getFront();
      
      Ship targetShip = null;
      float nearest = SCAN_RANGE_MAX * SCAN_RANGE_MAX;
      for (int i=0; i<mShips.length; i++) {
         final Ship s = mShips[i];
         if (s == null) break;
         if (s == ship) continue;
         Temp.v1.set(s.getFrontTipPos()).sub(pos);
         final float d2 = Temp.v1.len2();
         if (d2 < nearest && 
             d2 > SCAN_RANGE_MIN * SCAN_RANGE_MIN) {
            Temp.v1.nor();
            final float a = dir.dot(Temp.v1);
            if (a >= SCAN_ANGLE) {
               targetShip = s;
               nearest = d2;
            }
         }
      }
      return targetShip;
   }
   
   private void selectOwnShipFloater(Ship ship) {
      final Vector3 c = ship.getCenterPos();
      // Keeps the floater with the largest projection onto the front, that is, the one furthest
      // forward.
      float best = -999;
      for (final Floater f : ship.getFloaters()) {
         Temp.v1.set(f.mPos).sub(c);
         final float dot = Temp.v1.dot(ship.getFront());
         if (dot > best) {
            best = dot;
            mOwnShipFloater = f;
         }
      }
   }

   /**
    * The null checks cover the flight parts already removed on a hit; the rope parts are removed
    * in every case.
    */
   private void cleanup() {
      if (mFloater1 != null) { mItemManager.remove(mFloater1); mFloater1 = null; }
      if (mFloater2 != null) { mItemManager.remove(mFloater2); mFloater2 = null; }
      if (mSpring != null) { mItemManager.remove(mSpring); mSpring = null; }
      mItemManager.remove(mRope); mRope = null;
      mItemManager.remove(mRopeSpring); mRopeSpring = null;
      mItemManager.remove(mAttachSpring); mAttachSpring = null;
   }
   

}
