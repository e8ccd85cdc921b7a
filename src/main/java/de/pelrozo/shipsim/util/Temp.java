/*
 * Shared scratch math objects let per-frame code avoid allocating. Nothing owns them, so a value
 * written to one lasts only until other code writes the same field. A caller must finish with a
 * field before calling anything that may write it; for example, Debug.render overwrites p1 for
 * each spring.
 */
package de.pelrozo.shipsim.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;

import de.pelrozo.shipsim.world.VoxelGrid;

/**
 * global temporary variables for everyone
 * 
 * (without any order to understand ;)
 */
abstract public class Temp
{
	
	/**
	 * Final fixes only the reference; the contents change freely, and Methods.shockwave, for
	 * example, writes v1 and v2 for each floater.
	 */
	public static final Vector3 v1 = new Vector3();
	public static final Vector3 v2 = new Vector3();
	public static final Vector3 v3 = new Vector3();
	public static final Vector3 v4 = new Vector3();

	public static final Vector3 vRight = new Vector3();
	public static final Vector3 vUp = new Vector3();
	public static final Vector3 vFront = new Vector3();
	public static final Vector3 vDir = new Vector3();

	public static final Vector3 p0 = new Vector3();
	public static final Vector3 p1 = new Vector3();
	public static final Vector3 p2 = new Vector3();
	public static final Vector3 p3 = new Vector3();
	public static final Vector3 p4 = new Vector3();
	public static final Vector3 pTemp = new Vector3();

	public static final Vector3 vNormal = new Vector3();
	public static final Vector3 vForce = new Vector3();
	public static final Vector3 vSpeed = new Vector3();
	public static final Vector3 vTemp = new Vector3();

	public static final Vector2 p2d = new Vector2(); 

	public static final Matrix4 mScale = new Matrix4();
	public static final Matrix4 mRotation = new Matrix4();
	public static final Matrix4 mTransform = new Matrix4();
	public static final Matrix4 mCombined = new Matrix4();
	
	public static final Color color1 = new Color();
	public static final Color color2 = new Color();
	
	/**
	 * Planes start with a zero normal and must be set before use.
	 */
	public static final Plane plane1 = new Plane(new Vector3(), 0);
	public static final Plane planeLeft = new Plane(new Vector3(), 0);
	public static final Plane planeRight = new Plane(new Vector3(), 0);
	
	public static final BoundingBox boundingBox = new BoundingBox();
	public static final Ray ray1 = new Ray();

	/**
	 * The array has a fixed capacity of 32 cells, and its slots start null.
	 */
	public static final VoxelGrid.Cell[] voxelCells = new VoxelGrid.Cell[32];
}
