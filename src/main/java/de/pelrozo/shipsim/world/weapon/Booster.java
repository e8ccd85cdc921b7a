/*
 * Pushes a ship forward for a fixed time while flame and smoke particles and a sound come from a
 * point behind it. The constructor places the emitter and runs one zero-length frame. It then
 * registers the two particle groups, the sound and itself with the item manager. Each frame call
 * moves the emitter and sound back to the ship's stern and adds the same forward velocity change
 * to every floater of the ship. It also spawns particles on a frame-count schedule and returns
 * true once DURATION has passed.
 */
package de.pelrozo.shipsim.world.weapon;

import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.Rand;
import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.world.Floater;
import de.pelrozo.shipsim.world.IItemManager;
import de.pelrozo.shipsim.world.Particle;
import de.pelrozo.shipsim.world.ParticleGroup;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.SoundSource;

public class Booster extends Weapon {

   /**
    * Elapsed boost time in seconds; frame returns true once it exceeds DURATION (4.3).
    */
   private float mTime = 0f;
   /**
    * Counts frame calls, including the one from the constructor; its low bits pace the particle
    * emission.
    */
   private int mFrame = 0;
   /**
    * Emitter point behind the ship; the sound follows it, and it is the center used for culling
    * and as getCenterPos.
    */
   private final Vector3 mPosition = new Vector3();
   
   private final Ship mShip;
   private final ParticleGroup mSmokeParticles, mFireParticles;

   private static final float DURATION = 4.3f;
   private static final float POWER = 2.5f;
   
   private final SoundSource mSound;
   
   public Booster(Ship ship, IItemManager man) {
      super(WeaponType.BOOSTER);
      mShip = ship;
      mPosition.set(mShip.getCenterPos());
      
      mSmokeParticles = new ParticleGroup(ParticleGroup.TYPE_SMOKE2);
      mFireParticles = new ParticleGroup(ParticleGroup.TYPE_BOOST);
      mSound = SoundSource.Pool.alloc().init(SoundSource.T_BOOSTER, mPosition);
      mSound.mRange = 15f;
      
      // With dt 0 this places the emitter and sound without pushing the ship or advancing the
      // time, but it still emits one fire and one smoke particle because mFrame is 0.
      frame(0);
      
      man.add(mSmokeParticles);
      man.add(mFireParticles);
      man.add(mSound);
      man.add(this);
   }

   public boolean frame(float dt) {
      
      // Example: a ship with size z 4 puts the emitter 1.1 + 2 = 3.1 units behind its center along
      // the front vector.
      final float rocketLength = 1.1f + mShip.getSize().z * 0.5f;
      Temp.vFront.set(mShip.getFront()).scl(-rocketLength);
      mPosition.set(mShip.getCenterPos()).add(Temp.vFront);
      mSound.mPos.set(mPosition);
      
      final Floater[] f = mShip.getFloaters();
      final int n = f.length;
      
      // The change goes straight into each floater's velocity, so every floater gains POWER units
      // per second along the front regardless of its mass; at dt 0.02 that is 0.05 per call.
      Temp.vForce.set(mShip.getFront());
      Temp.vForce.scl(POWER * dt);
      
      for (int i=0; i<n; i++) {
         final Floater ff = f[i];
         ff.mVel.add(Temp.vForce);
      }
      
      // ---- Partikel ---
      createParticle();
      
      mTime += dt;
      mFrame++;
      return mTime > DURATION;
   }
   
   public boolean isVisible(Frustum frustum) {
      return frustum.sphereInFrustum(mPosition, 1.2f);
   }
   
   public void getRotationMatrix(Matrix4 matOut) {
      Temp.vFront.set(mShip.getFront());
      // Right is front × ship up, and up is rebuilt from right × front so it stays perpendicular
      // to the front; the matrix is filled from the three axes and transposed.
      Temp.vRight.set(Temp.vFront).crs(mShip.getUp()).nor();
      Temp.vUp.set(Temp.vRight).crs(Temp.vFront);
      matOut.set(Temp.vRight, Temp.vFront, Temp.vUp, Vector3.Zero);
      matOut.tra();
   }
   
   public Vector3 getCenterPos() {
      return mPosition;
   }

   private void createParticle() {
      final Vector3 dir = mShip.getFront();
      
      // Fire spawns on every 4th call (mFrame 0, 4, 8, ...) and smoke on every 8th, so the
      // emission rate follows the frame rate, not dt.
      if ((mFrame & 3) == 0) {
         Particle p = Particle.Pool.alloc();
         p.mPos.set(mPosition);
         p.speed.set(dir).scl(-4f);
         p.mScale.x = p.mScale.y = Rand.omf(1.5f, 2.0f);
         p.scale_vel = Rand.omf(0.8f, 2.0f);
         p.alpha_vel = 4.0f;
         p.alpha_acc = -15f;
         p.angle = Rand.omf(0f, 6.3f);
         p.angle_vel = Rand.omf(-0.1f, 0.1f);
         mFireParticles.add(p);
      }
      
      if ((mFrame & 7) == 0) {
         Particle p = Particle.Pool.alloc();
         // Smoke starts one unit further back than the fire, moves faster, rises slightly and has
         // its speed damped.
         Temp.p1.set(dir).scl(-1f).add(mPosition);
         p.mPos.set(Temp.p1);
         p.speed.set(dir).scl(-6f);
         p.acc.y = 0.05f;
         p.speedDamp = 0.99f;
         p.mScale.x = p.mScale.y = Rand.omf(1.4f, 1.9f);
         p.scale_vel = Rand.omf(1.8f, 8.0f);
         p.alpha_vel = 2.0f;
         p.alpha_acc = Rand.omf(-5.0f, -3.0f);
         p.angle = Rand.omf(-0.2f, 5.2f);
         p.angle_vel = Rand.omf(-0.1f, 0.1f);
         mSmokeParticles.add(p);
      }
   }
}
