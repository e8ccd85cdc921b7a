package de.pelrozo.shipsim.world;

/**
 * Describes an Collision between two floaters for one or more frames.
 */
public class FloaterCollisionInfo
{
	/**
	 * Null if there is no collision
	 */
	public Floater mFloater = null;
	/**
	 * First frame in which the collision occured. Set to -inf if no collision.
	 */
	public long mFirstFrame = -999999;
	/**
	 * Last frame in which the collision happend. Set to -inf if no collision.
	 */
	public long mLastFrame = -999999;
	/**
	 * Squared penetration
	 */
	public float mPenetrationSq = 0.0f;
}
