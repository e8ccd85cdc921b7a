/*
 * Drops a mine behind a ship that explodes shortly after it touches another floater. The
 * constructor throws the floater backwards and upwards, adds the ship's velocity and plays a
 * splash. frame steps through floating, triggered (click, 0.2 s fuse) and explosion states. When
 * the fuse ends, the floater is removed and explode adds a water wave if the mine was visible, a
 * shockwave on the floater grid, a ring of smoke and a sound. After 0.5 s in the explosion state
 * the wave is removed and frame returns true.
 */
package de.pelrozo.shipsim.world.weapon;

import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.Methods;
import de.pelrozo.shipsim.util.Rand;
import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.world.Floater;
import de.pelrozo.shipsim.world.FloaterCollisionInfo;
import de.pelrozo.shipsim.world.IItemManager;
import de.pelrozo.shipsim.world.Particle;
import de.pelrozo.shipsim.world.ParticleGroup;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.SoundSource;
import de.pelrozo.shipsim.world.wavegen.ExplosionWave;

public class Mine extends Weapon {

   /**
    * States only move forward: FLOATING to TRIGGERED to EXPLOSION.
    */
   private int mState = STATE_FLOATING;
   private static final int STATE_FLOATING = 0;
   private static final int STATE_TRIGGERED = 5;
   private static final int STATE_EXPLOSION = 10;
   
   private float mTime = 0f;
   private final Floater mFloater;
   
   private ExplosionWave mExplWaveGen;
   /**
    * Result of the last isVisible call; explode reads it, so the water wave is added only if the
    * mine passed the last frustum test, and never if isVisible was never called.
    */
   private boolean mIsVisible = false;
   
   private final IItemManager mItemManager;
   
   public Mine(Ship ship, IItemManager man) {
      super(WeaponType.MINE);

      // The spawn point lies 0.75 × size z + 1.34 behind the ship center; a ship with size z 4
      // drops it 4.34 units back.
      Temp.vFront.set(ship.getFront()).scl(-0.75f*ship.getSize().z - 1.34f);
      Temp.p1.set(ship.getCenterPos()).add(Temp.vFront);
      
      // Launch velocity is (up − front) × 4 plus the ship's velocity; with unit, perpendicular
      // front and up the speed relative to the ship is about 5.7.
      Temp.vSpeed.set(ship.getFront()).scl(-1f).add(ship.getUp()).scl(4f);
      Temp.vSpeed.add(ship.getSpeed());
      
      mItemManager = man;
      
      mFloater = new Floater(Temp.p1, 0.67f, 16f);
      mFloater.mCollisions = true;
      mFloater.mSimplifiedMode = false;
      mFloater.mCollisionInfo = new FloaterCollisionInfo();
      mFloater.mVel.set(Temp.vSpeed);
      mFloater.mObject = this;
      
      man.add(mFloater);
      man.add(this);
      
      SoundSource s;
      s = SoundSource.Pool.alloc();
      s.init(SoundSource.T_DROPSPLASH, mFloater.mPos);
      mItemManager.add(s);
   }

   @Override
   public boolean frame(float dt) {
      boolean done = false;
      
      switch (mState) {
      
         case STATE_FLOATING:
            // Any floater contact in the collision info arms the mine; mTime does not advance
            // while floating.
            if (mFloater.mCollisionInfo.mFloater != null) {
               SoundSource s = SoundSource.Pool.alloc();
               s.init(SoundSource.T_CLICK, mFloater.mPos);
               mItemManager.add(s);
               mState = STATE_TRIGGERED;
               mTime = 0f;
            }
            break;
      
         case STATE_TRIGGERED:
            mTime += dt;
            if (mTime > 0.2f) {
               mState = STATE_EXPLOSION;
               mTime = 0f;
               // The floater leaves the manager before explode runs; explode still reads its
               // position.
               mItemManager.remove(mFloater);
               explode();
            }
            break;
            
         case STATE_EXPLOSION:
            mTime += dt;
            if (mTime > 0.5f) {
               if (mExplWaveGen != null) {
                  // Only a wave that explode actually created is removed; explosions that were not
                  // visible skip this.
                  mItemManager.getWater().removeWaveGen(mExplWaveGen);
               }
               done = true;
            }
            break;
      }
      return done;
   }
   
   public boolean isVisible(Frustum frustum) {
      mIsVisible =
         (mState != STATE_EXPLOSION &&
          frustum.sphereInFrustum(mFloater.mPos, 1.2f));
      return mIsVisible;
   }
   
   public void getRotationMatrix(Matrix4 matOut) {
      matOut.idt();
   }
   
   public Vector3 getCenterPos() {
      // Still returns the removed floater's position after the explosion.
      return mFloater.mPos;
   }
 
   private void explode() {
      final Vector3 p = mFloater.mPos;

      // ---- NUR, wenn sichtbar, eine Wasserexplosion hinzufuegen
      if (mIsVisible) {
         mExplWaveGen = new ExplosionWave(mFloater.mPos, 15f, 8f);
         mItemManager.getWater().addWaveGen(mExplWaveGen);
      }
      
      // ---- Fuege eine Schockwelle im Wasser hinzu
      Methods.shockwave(p, 15f, 50f, mItemManager.getFloaterGrid());
      
      // ---- Partikel
      ParticleGroup g = new ParticleGroup(ParticleGroup.TYPE_SMOKE);
      final int MAX = 32;
      for (int i=0; i<MAX; i++) {
         Particle pa = Particle.Pool.alloc();
         
         // 32 particles form a horizontal ring: each starts 2 units from the center at angle
         // 2πi/32, 11.25° apart, and moves outward at speed 8.
         final float angle = (float)(Math.PI * 2 * i / MAX);
         Temp.v1.x = (float)Math.cos(angle);
         Temp.v1.y = 0f;
         Temp.v1.z = (float)Math.sin(angle);
         pa.mPos.x = p.x + Temp.v1.x * 2f;
         pa.mPos.y = p.y;
         pa.mPos.z = p.z + Temp.v1.z * 2f;
         
         pa.speed.set(Temp.v1).scl(8f);
         pa.speedDamp = Rand.omf(0.975f, 0.985f);
         pa.mScale.x = pa.mScale.y = Rand.omf(1.8f, 2.5f);
         pa.scale_vel = Rand.omf(0.8f, 1.1f);
         pa.angle = Rand.omf(0, 6.3f);
         pa.angle_vel = Rand.omf(-0.3f, 0.3f);
         pa.alpha = 0.1f;
         pa.alpha_vel = 2f;
         pa.alpha_acc = Rand.omf(-0.7f, -0.5f);
         
         g.add(pa);
      }
      mItemManager.add(g);
      
      // ---- Sound
      SoundSource s;
      s = SoundSource.Pool.alloc();
      s.init(SoundSource.T_EXPLOSION, p);
      s.mRange = 70f;
      mItemManager.add(s);
   }
}
