/*
 * Models a gate between a left and a right buoy using three vertical planes built by update: one
 * through both buoys and one at each buoy facing inward. The crossing, in-gate and distance tests
 * use signed distances to these planes, so update must run after both buoys are set. Ordering by
 * mIndex sorts a gate list into track order.
 */
package de.pelrozo.shipsim.game;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.world.BuoyBig;

public class TrackGate implements Comparable<TrackGate>
{
	public BuoyBig mBuoyLeft;
	public BuoyBig mBuoyRight;
	protected int mIndex;
	public int timeout = 3;
	protected double mTrackPos = 0;
	protected Vector3 mRacingLine = null;
	
	private float mWidth;
    private final Plane[] mPlanes;
	
	public TrackGate()
	{
		Vector3 x = Vector3.X;
		mPlanes = new Plane[] {
				new Plane(x, 0), new Plane(x, 0), new Plane(x, 0)
		};
	}
	
	/**
	 * Accepts points within 1 unit of the gate plane and at most 2 units outside either buoy; the
	 * side distances are positive between the buoys.
	 */
	public boolean isPointInGate(Vector3 p)
	{
		float d = mPlanes[0].distance(p);
		float dleft = mPlanes[1].distance(p);
		float dright = mPlanes[2].distance(p);
		
		
		return (d >= -1 && d <= 1 && dleft >= -2 && dright >= -2);
	}
	
	public boolean isLinePassingThroughGate(Vector3 p1, Vector3 p2, float epsilon)
	{
        // Writes into the shared Temp.pTemp. A non-negative intersection result counts as a
        // crossing, and the hit must lie at least epsilon inside both buoys.
        Vector3 intersection = Temp.pTemp;
		if (Intersector.intersectLinePlane(p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, mPlanes[0], intersection) >= 0)      
        {
			float dleft = mPlanes[1].distance(intersection);
			float dright = mPlanes[2].distance(intersection);        
            return (dleft >= epsilon && dright >= epsilon);
        }
        
        return false;
	}
	
	public float distance(Vector3 point)
	{
		return Math.abs(mPlanes[0].distance(point));
	}
	
	/**
	 * Plane 0 passes through both buoys and a point one unit above the right buoy, which makes it
	 * vertical. Planes 1 and 2 sit on the left and right buoy with normals pointing toward each
	 * other.
	 */
	public void update()
	{
		Vector3 pleft = mBuoyLeft.getCenterPos();
		Vector3 pright = mBuoyRight.getCenterPos();

		Temp.p1.set(pright).add(Vector3.Y);
		mPlanes[0].set(pright, pleft, Temp.p1);
		
		Temp.vNormal.set(pright).sub(pleft).nor();
		mPlanes[1].set(pleft, Temp.vNormal);
		Temp.vNormal.scl(-1);
		mPlanes[2].set(pright, Temp.vNormal);
		
		mWidth = pleft.dst(pright);
	}
	
	@Override
	public int compareTo(TrackGate other) {
		return mIndex < other.mIndex ? -1 : 1;
	}

	public void getCenterPos(Vector3 outPos)
	{
		outPos.set(mBuoyLeft.getCenterPos()).add(mBuoyRight.getCenterPos()).scl(0.5f);
	}

	/**
	 * s = 0 gives the left buoy, 1 the right buoy and 0.5 the centre.
	 */
	public void getLerpPos(float s, Vector3 outPos)
	{
		outPos.set(mBuoyRight.getCenterPos()).sub(mBuoyLeft.getCenterPos()).scl(s).add(mBuoyLeft.getCenterPos());
	}

	public void getRacingLine(Vector3 outPos)
	{
		if (mRacingLine != null)
			outPos.set(mRacingLine);
		else
			getCenterPos(outPos);
	}

	/**
	 * Works in the x-z plane on the buoy segment pulled in by epsilon at each end; the height is
	 * the mean y of the two buoys.
	 */
	public void getNearestPoint(Vector3 point, float epsilon, Vector3 outPos)
	{
		Vector3 pleft = mBuoyLeft.getCenterPos();
		Vector3 pright = mBuoyRight.getCenterPos();
		
		Temp.vTemp.set(pright).sub(pleft).nor();
		float x1 = pleft.x + Temp.vTemp.x * epsilon;
		float y1 = pleft.z + Temp.vTemp.z * epsilon;
		float x2 = pright.x - Temp.vTemp.x * epsilon;
		float y2 = pright.z - Temp.vTemp.z * epsilon;

		Intersector.nearestSegmentPoint(x1, y1, x2, y2, point.x, point.z, Temp.p2d);
		outPos.x = Temp.p2d.x;
		outPos.y = (pleft.y + pright.y) * 0.5f;
		outPos.z = Temp.p2d.y;
	}

	public float getWidth() {
		return mWidth;
	}
}
