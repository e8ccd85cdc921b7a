/*
 * Provides a perspective camera with a 75° field of view, near 0.1 and far 100. It stores a
 * look-at plane height and a camera height 9 above that plane for subclasses. It also computes the
 * axis-aligned box that the view's four corner rays cut from that plane. Subclasses supply frame()
 * and getLookAtPos().
 */
package de.pelrozo.shipsim.world;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;

import de.pelrozo.shipsim.util.Debug;
import de.pelrozo.shipsim.util.Temp;

public abstract class Camera extends PerspectiveCamera
{
	/**
	 * Height of the camera above the look-at plane
	 */
	private static final float HEIGHT_ABOVE = 9f;
	protected final float mCamPosY;
	protected final float mCamLookY;
	private final float mViewWidth, mViewHeight, mScreenHeight;
	
	public Camera(int viewWidth, int viewHeight, int screenHeight, float lookAtPlane)
	{
		super(75, viewWidth, viewHeight);
		
		// This temporary placement and update give valid matrices before a subclass first
		// positions the camera.
		position.set(0, 2, 4);
		super.lookAt(0, 0, 0);
		near = 0.1f;
		far = 100f;
		super.update();
		
		mCamPosY = HEIGHT_ABOVE + lookAtPlane;
		mCamLookY = lookAtPlane;
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
		mScreenHeight = screenHeight;
	}
	
	/**
	 * Calculates the bounding box of the intersection of the camera frustum and the y = h plane.
	 */
	public void getGroundIntersectionBB(BoundingBox outBox)
	{
		Temp.p1.set(0, mCamLookY, 0);
		Temp.plane1.set(Temp.p1, Vector3.Y);
		
		// This offset is passed as the viewport y to getPickRay. For example, a 1080 screen with a
		// 720 view gives 360.
		float viewOffsetY = mScreenHeight - mViewHeight;
		
		// This ray goes through the view corner (0, 0). If it misses the plane y = mCamLookY, for
		// example when it points above the horizon, the corner falls back to the origin.
		Ray ray = super.getPickRay(0, 0, 0, viewOffsetY, mViewWidth, mViewHeight);
		if (!Intersector.intersectRayPlane(ray, Temp.plane1, Temp.p1))
		{
			Temp.p1.setZero();
		}
		// The offset vectors are used only for the debug arrows, not for the box.
		Temp.v1.set(Temp.p1).sub(position);
		Debug.addArrow(position, Temp.v1); //! DEBUG
		
		ray = super.getPickRay(mViewWidth - 0, 0, 0, viewOffsetY, mViewWidth, mViewHeight);
		if (!Intersector.intersectRayPlane(ray, Temp.plane1, Temp.p2))
		{
			Temp.p2.setZero();
		}
		Temp.v2.set(Temp.p2).sub(position);
		Debug.addArrow(position, Temp.v2); //! DEBUG
		
		ray = super.getPickRay(mViewWidth - 0, mViewHeight - 0, 0, viewOffsetY, mViewWidth, mViewHeight);
		if (!Intersector.intersectRayPlane(ray, Temp.plane1, Temp.p3))
		{
			Temp.p3.setZero();
		}
		Temp.v3.set(Temp.p3).sub(position);
		Debug.addArrow(position, Temp.v3); //! DEBUG
		
		ray = super.getPickRay(0, mViewHeight - 0, 0, viewOffsetY, mViewWidth, mViewHeight);
		if (!Intersector.intersectRayPlane(ray, Temp.plane1, Temp.p4))
		{
			Temp.p4.setZero();
		}
		Temp.v4.set(Temp.p4).sub(position);
		Debug.addArrow(position, Temp.v4); //! DEBUG
		
		// The box spans all four plane hits. Because it reuses Temp p1–p4, v1–v4 and plane1,
		// callers must not hold those across this call.
		outBox.set(Temp.p1, Temp.p2);
		outBox.ext(Temp.p3).ext(Temp.p4);
	}
	
	public abstract void frame(float dt);
	
	public abstract Vector3 getLookAtPos();
}
