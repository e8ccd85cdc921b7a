/*
 * Models a small buoy as a collidable top floater and a smaller bottom floater 0.798 below it,
 * joined by one spring. Its orientation comes from the bottom-to-top vector. Both the culling
 * sphere and the reported center use the top floater.
 */
package de.pelrozo.shipsim.world;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.Temp;

import java.util.ArrayList;

public class BuoySmall
{
	public Color mTintColor = Color.WHITE;
	private ArrayList<Floater> mFloaters = new ArrayList<>();
	private Spring mSpring;
	
	public BuoySmall(Vector3 pos, IItemManager man)
	{
		// Both floaters have mass 3.5. The top one has radius 0.6 and the bottom one 0.2, set 0.6
		// * 1.33 below pos.
		Floater f[] = new Floater[]{
				new Floater(pos.x, pos.y, pos.z, 0.6f, 3.5f, false),
				new Floater(pos.x, pos.y - 0.6f * 1.33f, pos.z, 0.2f, 3.5f, false)
		};
		f[0].mCollisions = true;
		f[0].mObject = this;
		f[1].mObject = this;
		mFloaters.add(f[0]);
		mFloaters.add(f[1]);
		
		
		man.add(f[0]);
		man.add(f[1]);
		
		mSpring = new Spring(f[0], f[1], 500);
		man.add(mSpring);
		man.add(this);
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
		return frustum.sphereInFrustum(mFloaters.get(0).mPos, 0.9f);
	}
	
	/**
	 * Sets matOut to the orientation of this buoy object.
	 */
	public void rotationMatrix(Matrix4 matOut)
	{
		// up is the normalized bottom-to-top vector, right is up × Z and front is up × right. The
		// three vectors are written into shared Temp scratch vectors.
		Temp.vUp.set(mFloaters.get(0).mPos);
		Temp.vUp.sub(mFloaters.get(1).mPos);
		Temp.vUp.nor();
		
		Temp.vRight.set(Temp.vUp).crs(Vector3.Z).nor();
		Temp.vFront.set(Temp.vUp).crs(Temp.vRight).nor();
		
		matOut.set(Temp.vRight, Temp.vFront, Temp.vUp, Vector3.Zero);
		matOut.tra();
	}
	
	public Floater getBottomFloater()
	{
		return mFloaters.get(1);
	}
	
	public Vector3 getCenterPos()
	{
		// This returns the floater's live position vector, so writing to it moves the floater.
		return mFloaters.get(0).mPos;
	}
}
