/*
 * Camera that eases its look-at point and look direction toward their targets each frame. It then
 * places itself where a ray, cast backwards from the look point at height mCamLookY, meets the
 * horizontal plane at height mCamPosY.
 */
package de.pelrozo.shipsim.world;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.Temp;

public class LookCamera extends Camera {
	private final static float SPEED_SCALE = 3.0f;
	
	private final Vector3 mLookPosTarget = new Vector3(0, 0, 0);
	private final Vector3 mLookDirTarget = new Vector3(0, 0, 1);
	private final Vector3 mLookPosIs = new Vector3(0, 0, 0);
	private final Vector3 mLookDirIs = new Vector3(0, 0, 1);
	
	public LookCamera(int viewWidth, int viewHeight, int screenHeight, float lookAtPlane) {
		super(viewWidth, viewHeight, screenHeight, lookAtPlane);
	}

	@Override
	public void frame(float dt) {
		// position
		Temp.v1.set(mLookPosTarget).sub(mLookPosIs);
		// Each frame closes dt*3 of the remaining gap, e.g. six percent at dt=0.02, so the point
		// approaches the target exponentially.
		Temp.v1.scl(dt * SPEED_SCALE);
		mLookPosIs.add(Temp.v1);
		// direction
		mLookDirIs.lerp(mLookDirTarget, SPEED_SCALE * dt).nor();

		// sanity corrections for horizon level
		Temp.v1.set(mLookDirIs);
		final float l0 = (float)Math.sqrt(Temp.v1.x * Temp.v1.x + Temp.v1.z * Temp.v1.z);
		final float l1 = (float)Math.sqrt(Temp.v1.y * Temp.v1.y);
		final float maxtilt = 1.2f;
		// A direction flatter than a slope of 1.2 gets y forced to -1.2 times its horizontal
		// length, e.g. (1,0,0) becomes (1,-1.2,0) before normalising.
		if(maxtilt * l0 > l1) {
			Temp.v1.y = (-maxtilt) * l0;
			Temp.v1.nor();
		}
		
		// update camera position
		Temp.v1.scl(-1);
		Temp.p1.set(mLookPosIs); Temp.p1.y = mCamLookY;
		Temp.ray1.set(Temp.p1, Temp.v1);
		
		Temp.p2.set(0, mCamPosY, 0);
		Temp.plane1.set(Temp.p2, Vector3.Y);
		
		Intersector.intersectRayPlane(Temp.ray1, Temp.plane1, Temp.p4);
		position.set(Temp.p4);
		
		// set new orientation
		up.set(Vector3.Y);
		super.lookAt(Temp.p1);
		super.normalizeUp();
	}

	@Override
	public Vector3 getLookAtPos() {
		return mLookPosIs;
	}

	public void setLookPosTarget(Vector3 pos) {
		mLookPosTarget.set(pos);
	}

	public void getLookPosTarget(Vector3 outPos) {
		outPos.set(mLookPosTarget);
	}
	
	public void setLookDirTarget(Vector3 dir) {
		mLookDirTarget.set(dir).nor();
	}

	public void getLookDirTarget(Vector3 outDir) {
		outDir.set(mLookDirTarget);
	}
}
