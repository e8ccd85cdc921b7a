/*
 * Models a large buoy as three equal floaters in a horizontal triangle plus a heavier weight
 * floater below them, all joined by springs, with the weight tied by a chain spring to an anchor
 * floater at height zero. The constructor registers every floater, spring and the buoy itself with
 * the item manager. The static frame pass then recomputes the center from the three top floaters
 * and pins the anchor back to its fixed position each step. Orientation and visibility are derived
 * from the current floater positions.
 */
package de.pelrozo.shipsim.world;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.Temp;

import java.util.ArrayList;

public class BuoyBig
{
	private static final float RADIUS = 0.7f;
	public Color mTintColor = Color.WHITE;
	private Vector3 mCenterPos = new Vector3();
	private Floater mFloaters[];
	private final Vector3 mAnchorPos;
	private Floater mAnchorFloater;
	private Spring mChain;
	
	public BuoyBig(Vector3 pos, IItemManager man)
	{
		// The top floaters sit at 0°, -120° and +120° around pos, RADIUS away in the x-z plane.
		// For example, floater 1 lands near x - 0.606, z - 0.35.
		final float ang = (float) (2.0 * Math.PI / 3.0);
		final float c120 = (float) Math.cos(ang);
		final float s120 = (float) Math.sin(ang);
		final float cm120 = (float) Math.cos(-ang);
		final float sm120 = (float) Math.sin(-ang);
		
		mFloaters = new Floater[]{
				new Floater(pos.x, pos.y, pos.z + RADIUS, RADIUS, 3.0f, false),
				new Floater(pos.x + RADIUS * sm120, pos.y, pos.z + RADIUS * cm120, RADIUS, 3.0f, false),
				new Floater(pos.x + RADIUS * s120, pos.y, pos.z + RADIUS * c120, RADIUS, 3.0f, false),
				new Floater(pos.x, pos.y - RADIUS * 2f, pos.z, RADIUS * 1 / 3f, 30.0f, false)
		};
		for (int i = 0; i < mFloaters.length; i++)
		{
			mFloaters[i].mCollisions = true;
			mFloaters[i].mObject = this;
			man.add(mFloaters[i]);
		}
		// Only the three top floaters leave simplified mode; the weight keeps the constructor
		// default of true.
		mFloaters[0].mSimplifiedMode = false;
		mFloaters[1].mSimplifiedMode = false;
		mFloaters[2].mSimplifiedMode = false;
		
		ArrayList<Spring> springs = new ArrayList<>();
		
		springs.add(new Spring(mFloaters[0], mFloaters[1], 2000));
		springs.add(new Spring(mFloaters[1], mFloaters[2], 2000));
		springs.add(new Spring(mFloaters[2], mFloaters[0], 2000));
		
		// These three springs tie the weight to each top floater, closing a tetrahedron so the
		// triangle cannot fold.
		springs.add(new Spring(mFloaters[3], mFloaters[0], 2000));
		springs.add(new Spring(mFloaters[3], mFloaters[1], 2000));
		springs.add(new Spring(mFloaters[3], mFloaters[2], 2000));
		
		for (Spring s : springs)
		{
			man.add(s);
		}
		
		// The anchor sits at y = 0 under pos and does not displace water; frame() resets it every
		// step.
		mAnchorPos = new Vector3(pos.x, 0f, pos.z);
		mAnchorFloater = new Floater(mAnchorPos, 0.1f, 0.5f, false);
		mAnchorFloater.mDisplacement = false;
		man.add(mAnchorFloater);
		
		mChain = new Spring(mAnchorFloater, mFloaters[3], 125f, true);
		man.add(mChain);
		new SpringVis(mChain, man);
		
		// Until the first frame() call, the center is floater 0's position rather than the
		// triangle's centroid.
		mCenterPos.set(mFloaters[0].mPos);
		man.add(this);
	}
	
	public Floater getWeightFloater()
	{
		return mFloaters[3];
	}
	
	public Spring getChainSpring()
	{
		return mChain;
	}
	
	/**
	 * @param color the color
	 * @see Color#WHITE
	 */
	public void setTintColor(Color color)
	{
		mTintColor = color;
	}
	
	public boolean isVisible(Frustum frustum)
	{
		// The culling sphere has radius 1.4, twice the floater ring radius.
		return frustum.sphereInFrustum(mCenterPos, (RADIUS * 2f));
	}
	
	/**
	 * Sets matOut to the orientation of this buoy object.
	 */
	public void rotationMatrix(Matrix4 matOut)
	{
		// Builds a basis from the top triangle: v1 is the normalized edge from floater 0 to
		// floater 1, v2 the triangle normal and v3 lies in the plane, perpendicular to v1. This
		// overwrites the shared Temp scratch vectors v1 to v3.
		Temp.v1.set(mFloaters[1].mPos);
		Temp.v1.sub(mFloaters[0].mPos);
		
		Temp.v2.set(mFloaters[2].mPos);
		Temp.v2.sub(mFloaters[0].mPos);
		
		Temp.v1.nor();
		Temp.v2.crs(Temp.v1).nor();
		
		Temp.v3.set(Temp.v2);
		Temp.v3.crs(Temp.v1).nor();
		
		matOut.set(Temp.v1, Temp.v3, Temp.v2, Vector3.Zero);
		matOut.tra();
	}
	
	public static void frame(float dt, ArrayList<BuoyBig> buoys)
	{
		for (int i = 0, n = buoys.size(); i < n; i++)
		{
			BuoyBig b = buoys.get(i);
			
			// The center averages only the three top floaters; the weight is excluded.
			b.mCenterPos.set(b.mFloaters[0].mPos);
			b.mCenterPos.add(b.mFloaters[1].mPos);
			b.mCenterPos.add(b.mFloaters[2].mPos);
			b.mCenterPos.scl(1 / 3f);
			
			// Putting the anchor back with zero velocity each step makes it a fixed point that the
			// chain pulls against.
			b.mAnchorFloater.mPos.set(b.mAnchorPos);
			b.mAnchorFloater.mVel.setZero();
		}
	}
	
	public Vector3 getCenterPos()
	{
		return mCenterPos;
	}
}
