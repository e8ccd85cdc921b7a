/*
 * Holds every object of the ship simulation and advances them once per simulated frame, with
 * separate per-render work in frameVis. frame(dt) steps the water with all floaters, then springs,
 * ships and the camera, refreshes the floater voxel grid and, on even frames, pushes overlapping
 * floaters apart. Every fourth frame ships collect pickups their floaters touched recently, and
 * finished weapons, particle groups and sounds are dropped. mCamera is read by frame and frameVis,
 * so setCamera must come first.
 */
package de.pelrozo.shipsim.world;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import de.pelrozo.shipsim.util.Debug;
import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.world.weapon.Pickup;
import de.pelrozo.shipsim.world.weapon.Weapon;

import java.util.ArrayList;

public class World implements IItemManager {
	public Camera mCamera;
	public PerspectiveCamera mDebugCamera;
	public int mGround, mSky;
	/**
	 * Normalized, so (-1,-1,0) becomes about (-0.707,-0.707,0).
	 */
	public final Vector3 mLightDir = new Vector3(-1f,-1f,0).nor();
	public Color mLightColor = new Color(0xccccccff),
			mSkyColor = new Color(0x6d757bff),
			mGroundColor = new Color(0x444027ff);
	public float mCausticsFactor = 0.5f;
	private long mFrame = 0; // increases for each frame that is simulated
	private long mFrameVis = 0; // increases for each frame that is rendered

	// elements that have a simulation method
	public final Water mWater = new Water();
	public final ArrayList<Ship> mShips = new ArrayList<Ship>();
	
	// interactable objects
	private final ArrayList<Floater> mFloaters = new ArrayList<Floater>();
	private final ArrayList<Spring> mSprings = new ArrayList<Spring>();
	public final ArrayList<BuoyBig> mBuoysBig = new ArrayList<BuoyBig>();
	public final ArrayList<BuoySmall> mBuoysSmall = new ArrayList<BuoySmall>();
	private final VoxelGrid mVoxelGrid = new VoxelGrid();

	// purely visual lists
	public final ArrayList<SpringVis> mSpringsVis = new ArrayList<SpringVis>();
	public final ArrayList<Weapon> mWeapons = new ArrayList<Weapon>();
	public final ArrayList<ParticleGroup> mParticles = new ArrayList<ParticleGroup>();
	public final ArrayList<SoundSource> mSounds = new ArrayList<SoundSource>();
	
	// call setCamera before other functions that use it
	@Override public void setCamera(Camera cam) { mCamera = cam; }
	public void setDebugCamera(PerspectiveCamera cam) { mDebugCamera = cam;}
	@Override public Camera getCamera() { return mCamera; }

	@Override public void add(Ship ship) { mShips.add(ship); }
	/**
	 * The ship is destroyed before it leaves the list.
	 */
	@Override public void remove(Ship s) {
		s.destroy();
		mShips.remove(s);
	}

	@Override public void add(BuoyBig buoy) { mBuoysBig.add(buoy); }
	@Override public void add(BuoySmall buoy) { mBuoysSmall.add(buoy); }
	
	@Override public void add(Floater f) {
		mFloaters.add(f);
		mVoxelGrid.add(f);
		Debug.addFloater(f);
	}
	@Override public void remove(Floater f) {
		int n = mFloaters.size();
		// Scans from the end and compares by identity, removing at most one entry; the grid and
		// Debug removals run even when the floater is not in the list.
		for(int i=n-1; i>=0; i--) {
			if(mFloaters.get(i) == f) {
				mFloaters.remove(i);
				break;
			}
		}
		mVoxelGrid.remove(f);
		Debug.removeFloater(f);
	}
	
	@Override public void add(Spring s) { mSprings.add(s); Debug.addSpring(s); }
	@Override public void remove(Spring s) { mSprings.remove(s); Debug.removeSpring(s); }

	@Override public void add(SpringVis sv) { mSpringsVis.add(sv); }
	@Override public void remove(SpringVis sv) { mSpringsVis.remove(sv); }

	@Override public void add(Weapon w) { mWeapons.add(w); }
	@Override public void remove(Weapon w) {
		w.destroy();
		mWeapons.remove(w);
	}
	
	@Override public void add(SoundSource s) { mSounds.add(s); }
	@Override public void add(ParticleGroup p) { mParticles.add(p); }
	@Override public void remove(ParticleGroup p) { mParticles.remove(p); }
	
	@Override public VoxelGrid getFloaterGrid() { return mVoxelGrid; }
	@Override public Water getWater() { return mWater; }

	// fills the given array with ships, remaining slots with null
	@Override public void get(Ship[] ships) {
		// If the array is shorter than the ship list the extra ships are left out; with 3 ships
		// and an array of 5 the result is s0,s1,s2,null,null.
		int n = mShips.size();
		for(int i=0; i<ships.length; i++) {
			ships[i] = i<n ? mShips.get(i) : null;
		}
	}
	
	public void frame(float dt) {
		// Incremented before any use, so the first simulated frame is 1 and the even-frame branch
		// below first runs on frame 2.
		mFrame++;

		// update physical objects
		mWater.frame(dt, mFloaters);
		Spring.frame(mSprings, dt);
		int n = mShips.size();
		for(int i=0; i<n; i++) {
			Ship s = mShips.get(i);
			s.frame(dt);
		}
		mCamera.frame(dt);
		
		// update floater grid
		mVoxelGrid.updateLazy();
		// On even frames only, the grid area within 20 units of the camera's look-at point is
		// refreshed and floater collisions are resolved.
		if((mFrame & 1) == 0) {
			Vector3 p = mCamera.getLookAtPos();
			mVoxelGrid.updateArea(p.x, p.z, 20f);
			frameFloaterCollisionsNew(dt);
		}
		
		// evaluate collisions
		frameShipCollisions(dt);
		
		// update non-physical objects
		BuoyBig.frame(dt, mBuoysBig);
	
		// update weapons, drop finished ones
		n = mWeapons.size();
		// Swap-remove: the finished entry is overwritten by the last one, the list shrinks, and
		// i-- makes the moved entry get its own frame call. List order is not kept.
		for(int i = 0; i<n; i++) {
			Weapon w = mWeapons.get(i);
			if(w.frame(dt)) {
				mWeapons.set(i, mWeapons.get(n-1));
				mWeapons.remove(n - 1);
				n--; i--;
			}
		}
		
		n = mParticles.size();
		for(int i = 0; i<n; i++) {
			ParticleGroup g = mParticles.get(i);
			if(g.frame(dt)) {
				mParticles.set(i, mParticles.get(n-1));
				mParticles.remove(n - 1);
				n--; i--;
			}
		}

		n = mSounds.size();
		for(int i = 0; i<n; i++) {
			SoundSource s = mSounds.get(i);
			if(s.isGarbage()) {
				// The sound goes back to its pool before its slot is overwritten.
				SoundSource.Pool.free(s);
				mSounds.set(i, mSounds.get(n-1));
				mSounds.remove(n - 1);
				n--; i--;
			}
		}
	}
	
	public void frameVis() {
		// check if ships should be displaced by the water.
		// this can be expensive, so only execute it every 16 frames
		if((mFrameVis & 0xf) == 0) {
			// mFrameVis is incremented after this check, so the first call runs it and then every
			// 16th.
			int n = mShips.size();
			for(int i=0; i<n; i++) {
				Ship s = mShips.get(i);
				Vector3 size = s.getSize();
				boolean visible = s.isVisible(mCamera.frustum);
				// Squared distance is compared with size.z * 225; for size.z = 4 the limit is 900,
				// so a ship counts as near within 30 units.
				boolean near = s.getCenterPos().dst2(mCamera.position) <
						size.z * 15.0f * 15.0f;
				s.setWaterDisplacement(visible && near);
			}
		}

		mFrameVis++;
	}


	/**
	 * For each colliding floater, collects its own grid cell and the eight around it into the
	 * shared Temp.voxelCells scratch array and tests every floater there. Overlap gives a push of
	 * 600 times the squared penetration, split by mass and applied only in x and z. Example: radii
	 * 1 and 1 at distance 1.5 give 4 - 2.25 = 1.75, force 1050; with mass 10 and dt 0.02 the speed
	 * change is 2.1.
	 */
	private void frameFloaterCollisionsNew(float dt) {
		int n = mFloaters.size();
		for(int i = 0; i<n; i++) {
			Floater f1 = mFloaters.get(i);
			if(!f1.mCollisions) continue;
			// Cells are indexed by x and z only, so y never affects which floaters are compared.
			int idxI = mVoxelGrid.getGridIndex(f1.mPos.x);
			int idxJ = mVoxelGrid.getGridIndex(f1.mPos.z);
			int numInterestingCells = 0;
			VoxelGrid.Cell[] voxelCells = Temp.voxelCells;
			voxelCells[numInterestingCells++] = mVoxelGrid.getCellByIndex(idxI, idxJ);
			voxelCells[numInterestingCells++] = mVoxelGrid.getCellByIndex(idxI-1, idxJ);
			voxelCells[numInterestingCells++] = mVoxelGrid.getCellByIndex(idxI+1, idxJ);
			voxelCells[numInterestingCells++] = mVoxelGrid.getCellByIndex(idxI, idxJ-1);
			voxelCells[numInterestingCells++] = mVoxelGrid.getCellByIndex(idxI, idxJ+1);
			voxelCells[numInterestingCells++] = mVoxelGrid.getCellByIndex(idxI-1, idxJ-1);
			voxelCells[numInterestingCells++] = mVoxelGrid.getCellByIndex(idxI+1, idxJ-1);
			voxelCells[numInterestingCells++] = mVoxelGrid.getCellByIndex(idxI-1, idxJ+1);
			voxelCells[numInterestingCells++] = mVoxelGrid.getCellByIndex(idxI+1, idxJ+1);
			
			int nC = numInterestingCells;
			for(int iC=0; iC<nC; iC++) {
				VoxelGrid.Cell c = Temp.voxelCells[iC];
				int nF = c.numFloaters;
				for(int j=0; j<nF; j++) {
					Floater f2 = c.floaters[j];
					// The mIndex ordering handles each pair once, though both floaters find each
					// other. Floaters of the same object never collide.
					if( f1.mIndex < f2.mIndex && f1.mObject != f2.mObject &&
							f2.mCollisions) {
						float dx = f1.mPos.x - f2.mPos.x;
						float dy = f1.mPos.y - f2.mPos.y;
						float dz = f1.mPos.z - f2.mPos.z;
						float d2 = dx*dx + dy*dy + dz*dz;
						float mr = f1.mRadius + f2.mRadius;
						final float penetration2 = mr*mr - d2;

						if(penetration2 > 0.0f) {
							final float f = 600 * penetration2;
							float d_rcp = 1f / (float)Math.sqrt(d2);
							float dx_ = dx*d_rcp;
							float dz_ = dz*d_rcp;
							float dv1 = f/f1.mMass*dt;
							// Equal and opposite impulses along the direction from f2 to f1.
							float dv2 = -f/f2.mMass*dt;
							f1.mVel.add(dx_*dv1, 0.0f, dz_*dv1);
							f2.mVel.add(dx_*dv2, 0.0f, dz_*dv2);		
							
							// mFirstFrame resets only when the partner changes, so first and last
							// frame span contact with one partner; with several overlaps the last
							// one processed is kept.
							if(f1.mCollisionInfo != null) {
								if(f1.mCollisionInfo.mFloater != f2) {
									f1.mCollisionInfo.mFloater = f2;
									f1.mCollisionInfo.mFirstFrame = mFrame;
								}
								f1.mCollisionInfo.mLastFrame = mFrame;
								f1.mCollisionInfo.mPenetrationSq = penetration2;
							}
							if(f2.mCollisionInfo != null) {
								if(f2.mCollisionInfo.mFloater != f1) {
									f2.mCollisionInfo.mFloater = f1;
									f2.mCollisionInfo.mFirstFrame = mFrame;
								}
								f2.mCollisionInfo.mLastFrame = mFrame;
								f2.mCollisionInfo.mPenetrationSq = penetration2;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads each ship floater's collision info without a null check, so every ship floater needs
	 * one.
	 */
	private void frameShipCollisions(float dt) {
		// let ships pick up recently touched pickups
		if((mFrame & 3) == 0) {
			int ns = mShips.size();
			for(int i=0; i<ns; i++) {
				Ship s = mShips.get(i);
				Floater[]  floaters = s.getFloaters();
				int nf = floaters.length;
				for(int j=0; j<nf; j++) {
					Floater f = floaters[j];
					FloaterCollisionInfo c = f.mCollisionInfo;
					// Runs on frames divisible by 4 and accepts contacts from the last 3 frames.
					// At frame 8 that is 5 to 8, and contacts are only recorded on even frames, so
					// the frame-6 and frame-8 contacts since the check at frame 4 are all seen.
					if( c.mFloater != null && c.mFloater.mObject != null &&
							c.mLastFrame >= mFrame-3 &&
							c.mFloater.mObject instanceof Pickup ) {
						Pickup p = (Pickup) c.mFloater.mObject;
						p.pickByShip(s);
					}
				}
			}
		}
	}

	/**
	 * Hands the ray to the water only; ships and floaters are not hit here.
	 */
	public void shoot(Ray ray) {
		mWater.shoot(ray);
	}

	public void updateDebug() {

		// When enabled, all floaters and springs are registered with Debug again. Otherwise its
		// data is cleared.
		if(Debug.ENABLED) {
			Debug.addFloater(mFloaters);
			Debug.addSpring(mSprings);
		} else {
			Debug.clear();
		}
	}


}
