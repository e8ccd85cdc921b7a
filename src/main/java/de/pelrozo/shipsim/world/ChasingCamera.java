package de.pelrozo.shipsim.world;

import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.Temp;

/**
 * Flexible camera implementation. It follows a point and distance, if it gets too far away or too close the camera
 * will adjust for keeping a good distance.
 */
public class ChasingCamera extends Camera
{
	private static final float SPEED_SCALE = 10f;
	private Vector3 mPosition = new Vector3();
	public Vector3 mChasingPoint;
	public Vector3 mChasingDirection;
	private final float mMinDist;
	private final float mMaxDist;
	
	public ChasingCamera(int viewWidth, int viewHeight, int screenHeight, Vector3 chasingPoint, Vector3 chasingDir, float lookAtPlane)
	{
		super(viewWidth, viewHeight, screenHeight, lookAtPlane);
		mChasingPoint = chasingPoint;
		mChasingDirection = chasingDir;
		
		mMinDist = 3f;
		// The height above the plane is 9, so the maximum horizontal distance is 9 * 0.85 = 7.65.
		mMaxDist = (mCamPosY - mCamLookY) * 0.85f;
		
		// The start distance exceeds 1.2 * mMaxDist, so the first frame() snaps behind the target.
		mPosition.set(999999, 0, 999999); // Set it far away so it does a straightened cam in first frame
	}
	
	/**
	 * Point and dir has to be a Reference.
	 */
	public void chase(Vector3 point, Vector3 dir)
	{
		mChasingPoint = point;
		mChasingDirection = dir;
	}
	
	@Override
	public void frame(float dt)
	{
		Temp.v1.set(mChasingPoint);
		Temp.v1.sub(mPosition);
		Temp.v1.y = 0f;
		float dist = Temp.v1.len();
		Temp.v1.scl(1f / dist);
		// Past 1.2 * max the camera jumps behind the point. Between min and max it does not move
		// horizontally.
		if (dist > mMaxDist * 1.2f)
		{
			straighten();
		}
		else if (dist < mMinDist)
		{
			Temp.v2.set(Temp.v1);
			// The factor is negative here, so the camera backs away at a speed proportional to the
			// shortfall times 10.
			Temp.v2.scl((dist - mMinDist) * dt * SPEED_SCALE);
			mPosition.add(Temp.v2);
		}
		else if (dist > mMaxDist)
		{
			Temp.v2.set(Temp.v1);
			Temp.v2.scl((dist - mMaxDist) * dt * SPEED_SCALE);
			mPosition.add(Temp.v2);
		}
		
		mPosition.y = mCamPosY;
		
		Temp.p1.set(mChasingPoint);
		Temp.p1.y = mCamLookY;
		// Eye and target are both moved forward by half the horizontal gap. This keeps the viewing
		// angle but puts the chased point lower in the view.
		Temp.vFront.set(Temp.p1).sub(mPosition).scl(0.5f);
		
		Temp.v1.set(mPosition);
		Temp.v1.x += Temp.vFront.x;
		Temp.v1.z += Temp.vFront.z;
		Temp.v2.set(Temp.p1);
		Temp.v2.x += Temp.vFront.x;
		Temp.v2.z += Temp.vFront.z;
		position.set(Temp.v1);
		super.lookAt(Temp.v2);
		up.set(Vector3.Y);
		super.normalizeUp();
	}
	
	@Override
	public Vector3 getLookAtPos()
	{
		return mChasingPoint;
	}
	
	private void straighten()
	{
		// Only the horizontal part of the direction is used, so the camera ends mMaxDist behind
		// the point.
		Temp.v1.set(mChasingDirection);
		Temp.v1.y = 0f;
		Temp.v1.nor().scl(mMaxDist);
		mPosition.set(mChasingPoint).sub(Temp.v1);
	}
}
