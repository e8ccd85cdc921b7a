/*
 * Simulates the water surface as a 128×128 height field with node spacing SCALE, and moves
 * floaters on it. Indices wrap through a mask over the flat array. When simulation is on, each
 * frame pulls every node's speed toward its four neighbours' average height. Random wind impulses
 * follow, then floaters get buoyancy, drag, gravity and integration, optionally pushing the
 * surface down. Registered wave generators then edit both arrays. The parallel job performs the
 * same relaxation on a band of rows with a fixed 1/60 step.
 */
package de.pelrozo.shipsim.world;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import de.pelrozo.shipsim.util.Calc;
import de.pelrozo.shipsim.util.Parallel;
import de.pelrozo.shipsim.util.Rand;
import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.world.wavegen.IWaveGen;

import java.util.ArrayList;

public class Water {
	public static final float SCALE = 0.51f;
	public static final float INITIAL_LEVEL = 8;
	private static final float RHO = 30f;

	public static final int WIDTH = 128;
	public static final int HEIGHT = 128;
	public static final int WIDTH_SHIFT = 7;

	// mask for wrapping indices into the grid array (size is a power of 2)
	public static final int MODULO = 16383;

	public float mWindStrength = 50f;

	/**
	 * Height and vertical speed per node, indexed y*WIDTH + x; getPositionArray returns this same
	 * height array.
	 */
	private final float[] mPos = new float[WIDTH * HEIGHT];
	private final float[] mSpeed = new float[WIDTH * HEIGHT];

	// parallelization
	private class UpdateWaterJob extends Parallel.Job {
		private final int mStartRow, mEndRow;
		public UpdateWaterJob(int startRow, int endRow) {
			mStartRow = startRow;
			mEndRow = endRow;
		}

		@Override
		public void run() {
			super.start();
			int startRow = mStartRow;
			int endRow = mEndRow;

			// local fields
			float[] pos = mPos;
			float[] speed = mSpeed;

			final int MODULO = Water.MODULO;
			final int WIDTH = Water.WIDTH;

			// update velocity and position by summing up force on
			// node springs interaction with neighbours
			final float dt = 1f / 60f;
			for (int y = startRow; y < endRow; y++) {
				int iThis = y * WIDTH;
				int iNeighborBottom = (iThis + WIDTH) & MODULO;
				int iNeighborTop = (iThis - WIDTH) & MODULO;
				int iNeighborLeft = iThis - 1;
				int iNeighborRight = iThis + 1;
				for (int x = 0; x < WIDTH; x++) {
					float du = (pos[iNeighborLeft & MODULO]
							+ pos[iNeighborRight & MODULO] + pos[iNeighborTop] + pos[iNeighborBottom])
							* 0.25f - pos[iThis];
					speed[iThis] += du;
					pos[iThis] += speed[iThis] * dt;
					speed[iThis] *= 0.99f;
					iThis++;
					iNeighborBottom++;
					iNeighborTop++;
					iNeighborRight++;
					iNeighborLeft++;
				}
			}
			super.finish();
		}
	}

	private UpdateWaterJob[] mUpdateWaterJobs = new UpdateWaterJob[Parallel.getNumJobs()];

	private boolean mSimulationEnabled = true;

	public void enableSimulation(boolean ena) {
		mSimulationEnabled = ena;
	}
	
	public Water() {
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				// Starts at INITIAL_LEVEL with a 0.1-high ripple along x, so the surface moves
				// from the first frame.
				mPos[y * WIDTH + x] = INITIAL_LEVEL + (float)(0.1* Math.sin(x*0.15));
			}
		}
		// initialize parallel jobs: split y-axis
		int jobs = mUpdateWaterJobs.length;
		for (int i = 0; i < jobs; i++) {
			// Each job gets WIDTH/jobs consecutive rows; for example, with 4 jobs, job 1 takes
			// rows 32 to 63.
			mUpdateWaterJobs[i] = new UpdateWaterJob(
					(WIDTH / jobs) * i,
					((i+1) * (WIDTH / jobs)));
		}
	}
	
	public float[] getPositionArray() {
		return mPos;
	}

	public void frame(float dt, ArrayList<Floater> floaters) {
		float[] pos = mPos;
		float[] speed = mSpeed;

		final int MODULO = Water.MODULO;
		final int WIDTH = Water.WIDTH;

		if (mSimulationEnabled) {
			// update velocity and position by summing up force on
			// node springs interaction with neighbours
			int yBase = 0;
			for (int y = 0; y < HEIGHT; y++) {
				int iThis = yBase;
				// For row 0 the top index wraps to row 127, and for row 127 the bottom index wraps
				// to row 0. Both then stay in range while advancing, so only left and right are
				// masked per read.
				int iNeighborBottom = (iThis + WIDTH) & MODULO;
				int iNeighborTop = (iThis - WIDTH) & MODULO;
				int iNeighborLeft = iThis - 1;
				int iNeighborRight = iThis + 1;
				for (int x = 0; x < WIDTH; x++) {
					// Updates happen in place, so the top and left neighbours already hold this
					// frame's values. Speed gains the height difference without dt, height then
					// integrates, and speed loses 1% per step.
					float du = (pos[iNeighborLeft & MODULO] + pos[iNeighborRight & MODULO]
							+ pos[iNeighborTop] + pos[iNeighborBottom]) * 0.25f
							- pos[iThis];
					speed[iThis] += du;
					pos[iThis] += speed[iThis] * dt;
					speed[iThis] *= 0.99f;
					iThis++;
					iNeighborBottom++;
					iNeighborTop++;
					iNeighborRight++;
					iNeighborLeft++;
				}
				yBase += WIDTH;
			}
		}

		// generate waves by changes of wind direction
		for (int i = 0; i < 12; i++) {
			// The 12 impulses alternate in sign, so their sum is zero.
			int idx = Rand.om(0, MODULO);
			float f = (i & 1) == 0 ? mWindStrength : -mWindStrength;
			speed[idx] += f * dt;
		}
		
		// update floaters
		frameFloater(floaters, dt);
		
		if (mSimulationEnabled) {
			// update wave generators
			int n = mWaveGenerators.size();
			for (int i = 0; i < n; i++) {
				IWaveGen gen = mWaveGenerators.get(i);
				gen.wave(pos, speed, WIDTH, HEIGHT, SCALE, dt);
			}
		}
	}
	
	private void frameFloater(ArrayList<Floater> floaters, float dt) {
		final int n = floaters.size();
		for (int i = 0; i < n; i++) {
			Floater f = floaters.get(i);
			// Nearest node, masked into the array, so positions off the map still index a node.
			int x = Calc.round(f.mPos.x / SCALE);
			int y = Calc.round(f.mPos.z / SCALE);
			int idx0 = ((y << WIDTH_SHIFT) + x) & MODULO; // position in array
			// limit to indices
			int n1 = (idx0 - 1 + WIDTH*HEIGHT) & MODULO;
			int n2 = (idx0 + 1) & MODULO;
			int n3 = (idx0 - WIDTH + WIDTH*HEIGHT) & MODULO;
			int n4 = (idx0 + WIDTH) & MODULO;
			
			// Averages the four neighbours, not the centre node.
			float level = (mPos[n1] + mPos[n2] + mPos[n3] + mPos[n4]) * 0.25f;
			
			// Depth of the floater's bottom below that level. For example, radius 1, level 8 and y
			// 8.5 give du 0.5 and mDepthPercent 0.25, which is clamped at 0 but not at 1.
			float du = (level - (f.mPos.y - f.mRadius));
			
			f.mDepthPercent = du / (2*f.mRadius);
			if (f.mDepthPercent < 0) f.mDepthPercent = 0;
				
			if (du > 0 && f.mFloating) {
				float volume = f.mRadius*f.mRadius*du;
				// Uses r²·du as the volume. With the numbers above the force is 30·0.5·9.81 ≈ 147.
				float force = RHO * volume * 9.81f;
			
				float acc = force / f.mMass;
				
				if (f.mSimplifiedMode) {
					f.mVel.y += acc*dt;
				} else {
					// The four crossed offsets sum to (h1−h2, 4·SCALE, h3−h4), where hN is
					// neighbour N's height minus level, giving a normal tilted away from the
					// higher side.
					Temp.v1.set(SCALE, mPos[n2]-level, 0).crs(Vector3.Z);
					Temp.v2.set(-SCALE, mPos[n1]-level, 0).crs(Vector3.Z);
					Temp.v3.set(0, mPos[n3]-level, -SCALE).crs(Vector3.X);
					Temp.v4.set(0, mPos[n4]-level, SCALE).crs(Vector3.X);
					Temp.vNormal.setZero().sub(Temp.v1).add(Temp.v2).sub(Temp.v3).add(Temp.v4);
					// A normal leaning more than a third sideways gets 5 added to y before
					// normalising, which limits the push on steep slopes.
					if (Math.abs(Temp.vNormal.x) > Math.abs(Temp.vNormal.y)/3f
							|| Math.abs(Temp.vNormal.z) > Math.abs(Temp.vNormal.y)/3f) {
						Temp.vNormal.y += 5;
					}
					Temp.vNormal.nor();

					// apply force: F = M*a
					Temp.v1.set(Temp.vNormal).scl(acc*dt);
					f.mVel.add(Temp.v1);
				}
				
				// let the floater push the wave down
				if (f.mDisplacement) {
					// Depth measured against the centre node only, and acted on only while the
					// bottom lies less than 2r below it.
					float collWater = (mPos[idx0] - (f.mPos.y - f.mRadius));
					if (collWater > 0 && collWater < f.mRadius*2) {
						int n5 = (idx0 - WIDTH - 1 + WIDTH*HEIGHT) & MODULO;
						int n6 = (idx0 - WIDTH + 1 + WIDTH*HEIGHT) & MODULO;
						int n7 = (idx0 + WIDTH - 1) & MODULO;
						int n8 = (idx0 + WIDTH + 1) & MODULO;
							
						float displacementFactor = (1.0f + f.mVel.len()*0.1f);
						// The centre loses collWater·factor of speed and the eight neighbours gain
						// an eighth each, so the total speed is unchanged. A floater speed of 10
						// doubles the factor.
						mSpeed[idx0] -= collWater * displacementFactor;
						
						float delta = 0.125f*collWater*displacementFactor;
						mSpeed[n1] += delta;
						mSpeed[n2] += delta;
						mSpeed[n3] += delta;
						mSpeed[n4] += delta;
						mSpeed[n5] += delta;
						mSpeed[n6] += delta;
						mSpeed[n7] += delta;
						mSpeed[n8] += delta;
					}
				}

				
				if (f.mShipBehaviour) {
					// behaviour for ships
					float damping = Math.min(1, du / (f.mRadius*2));

					// Quadratic drag along each local axis, not scaled by dt and weighted by depth
					// capped at 1: sideways 0.05, forward 0.001, up 0.02. For example, 10 units
					// forward at full depth loses 0.1 per frame.
					float speedRight = f.mRight.dot(f.mVel);
					float dampingRight = 
							Math.signum(speedRight)*speedRight*speedRight*0.05f*damping;

					f.mVel.x -= f.mRight.x * dampingRight;
					f.mVel.y -= f.mRight.y * dampingRight;
					f.mVel.z -= f.mRight.z * dampingRight;

					float speedFront = f.mFront.dot(f.mVel);
					float dampingFront = 
							Math.signum(speedFront)*speedFront*speedFront*0.001f*damping;

					// Moving backwards makes dampingFront negative, so backward drag is five times
					// stronger.
					if (dampingFront < 0) dampingFront *= 5; // backwards damping

					f.mVel.x -= f.mFront.x * dampingFront;
					f.mVel.y -= f.mFront.y * dampingFront;
					f.mVel.z -= f.mFront.z * dampingFront;

					float speedUp = f.mUp.dot(f.mVel);
					float dampingUp = 
							Math.signum(speedUp)*speedUp*speedUp*0.02f*damping;

					f.mVel.x -= f.mUp.x * dampingUp;
					f.mVel.y -= f.mUp.y * dampingUp;
					f.mVel.z -= f.mUp.z * dampingUp;
				} else {
					// general behaviour
					float dampFactor = 0.15f * f.mRadius * Math.min(1, f.mDepthPercent);
					// Linear drag that grows with radius and depth; radius 1 fully submerged loses
					// 15% per frame.
					f.mVel.x -= f.mVel.x * dampFactor;
					f.mVel.y -= f.mVel.y * dampFactor;
					f.mVel.z -= f.mVel.z * dampFactor;
				}
			} else {
				// Out of the water, or with mFloating off, a floater gets only 1.8% drag per
				// frame.
				f.mVel.x *= 0.982f;
				f.mVel.y *= 0.982f;
				f.mVel.z *= 0.982f;
			}
			// gravity
			f.mVel.y -= 9.81f * dt;
			
			// velocity integration
			f.mPos.x += f.mVel.x * dt;
			f.mPos.y += f.mVel.y * dt;
			f.mPos.z += f.mVel.z * dt;
		}
	}
	
	public void shoot(Ray ray) {
		// Intersects the plane at the water's initial level, y = 8. The hit node is set to height 5.
		Plane plane = new Plane(new Vector3(0, 1, 0), -INITIAL_LEVEL);
		Vector3 intersection = new Vector3();

		if (Intersector.intersectRayPlane(ray, plane, intersection)) {
			// Coordinates are truncated and then masked; neighbour averaging spreads the dip on
			// later frames.
			int x = (int)(intersection.x/SCALE);
			int y = (int)(intersection.z/SCALE);
			mPos[(y * WIDTH + x) & MODULO] = 5;
		}
	}
	
	
	private ArrayList<IWaveGen> mWaveGenerators = new ArrayList<IWaveGen>();
	
	public void addWaveGen(IWaveGen gen) {
		// Null is ignored. Generators run in insertion order, after the floaters and only while
		// simulation is enabled.
		if (gen != null) mWaveGenerators.add(gen);
	}
	
	public void removeWaveGen(IWaveGen gen) {
		mWaveGenerators.remove(gen);
	}
}
