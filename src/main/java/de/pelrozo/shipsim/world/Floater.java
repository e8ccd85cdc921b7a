package de.pelrozo.shipsim.world;

import com.badlogic.gdx.math.Vector3;

/**
 * Describes circular and point objects that behave like spheres while floating on a liquid surface.
 */
public final class Floater
{
	/**
	 * Shared by all floaters, so mIndex follows the order of construction.
	 */
	private static int sGlobalCounter = 0;
	/**
	 * How much percent of the floaters volume is in the water [0..1]. Normally a floater gets sunk when the liquid
	 * surface
	 * has entered the top of the floater sphere. This might be unrealistic. To correct this value we multiply with a
	 * desity factor.
	 */
	public float mDepthPercent = 0f;
	/**
	 * Null if there is no collision
	 */
	public FloaterCollisionInfo mCollisionInfo = null;
	/**
	 * This floater belongs to this objects, just for easy identification later on
	 */
	public Object mObject = null;
	/**
	 * Postion in world space.
	 */
	public final Vector3 mPos;
	/**
	 * Velocity in world space.
	 */
	public final Vector3 mVel;
	/**
	 * Radius of the floater
	 */
	public final float mRadius;
	/**
	 * null if no ship behaviour
	 */
	public final Vector3 mFront, mUp, mRight;
	/**
	 * Mass in kg
	 */
	public final float mMass;
	/**
	 * If true the floater is used as a point because it displacement radius is too small
	 */
	public boolean mSimplifiedMode;
	/**
	 * True: partially displace water. False: totally displace water
	 */
	public boolean mDisplacement;
	/**
	 * The flavour of this floater
	 */
	protected final boolean mShipBehaviour;
	/**
	 * Floater can collide with another floater
	 */
	public boolean mCollisions;
	/**
	 * Is the floater free to move?
	 */
	public boolean mFloating;
	/**
	 * Unique identifier
	 */
	protected final int mIndex;
	
	/**
	 * Defaults are simplified mode, no displacement, no collisions, floating, and no owner.
	 * Callers set anything else after construction.
	 */
	public Floater(float x, float y, float z, float r, float m, boolean shipBehaviour)
	{
		// Copies the coordinates, so later changes to a caller's vector do not move the floater.
		mPos = new Vector3(x, y, z);
		mVel = new Vector3(0, 0, 0);
		mRadius = r;
		if (shipBehaviour)
		{
			// Ship floaters start facing +X with up +Y and right +Z. All other floaters have null
			// axes.
			mFront = new Vector3(1, 0, 0);
			mUp = new Vector3(0, 1, 0);
			mRight = new Vector3(0, 0, 1);
		}
		else
		{
			mFront = null;
			mUp = null;
			mRight = null;
		}
		
		mMass = m;
		mSimplifiedMode = true;
		mDisplacement = false;
		mShipBehaviour = shipBehaviour;
		mCollisions = false;
		mFloating = true;
		mObject = null;
		mIndex = sGlobalCounter++;
	}
	
	public Floater(Vector3 pos, float r, float m, boolean shipBehaviour)
	{
		this(pos.x, pos.y, pos.z, r, m, shipBehaviour);
	}
	
	public Floater(Vector3 pos, float r, float m)
	{
		this(pos.x, pos.y, pos.z, r, m, false);
	}
}
