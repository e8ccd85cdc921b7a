/*
 * Draws floaters, springs and arrows as debug geometry when ENABLED is true. Floaters and springs
 * stay listed until they are removed or clear() runs. render() draws queued arrows once and then
 * drops them, so arrows must be re-added each frame. Add and remove calls do nothing while
 * disabled. The static initializer builds three meshes and loads the "model" shader through
 * AssetMan, so the class must first be touched after a GL context exists.
 */
package de.pelrozo.shipsim.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.world.Floater;
import de.pelrozo.shipsim.world.Spring;

import java.util.ArrayList;
import java.util.List;

/**
 * visual debugging
 */
public class Debug
{
	/** enable it here */
	public static boolean ENABLED = false;
	/**
	 * Scratch objects overwritten by each draw in render.
	 */
	private static final Matrix4 mTempMat = new Matrix4();
	private static final Vector3 mTempVec = new Vector3();
	
	private static final ArrayList<Floater> mFloaters = new ArrayList<Floater>(100);
	private static final ArrayList<Spring> mSprings = new ArrayList<Spring>(100);
	private static final ArrayList<Arrow> mArrows = new ArrayList<Arrow>(100);
	private static Mesh mFloaterMesh, mSpringMesh, mArrowMesh;
	private static final ShaderProgram mFloaterShader;

	// static ctor
	static
	{
		// create floater mesh
		MeshBuilder meshBuilder = new MeshBuilder();
		meshBuilder.begin(Usage.Position | Usage.ColorUnpacked | Usage.Normal, GL20.GL_TRIANGLES);
		meshBuilder.setColor(Color.WHITE);
		// A sphere of size 2 has unit radius, so scaling by mRadius in render gives the floater's
		// true size.
		meshBuilder.sphere(2, 2, 2, 18, 18);
		mFloaterMesh = meshBuilder.end();

		// create spring mesh
		meshBuilder.begin(Usage.Position | Usage.ColorUnpacked | Usage.Normal, GL20.GL_TRIANGLES);
		// Unit cylinder centered on the origin along Y; render shifts it up by half so it spans 0
		// to 1.
		meshBuilder.cylinder(1, 1, 1, 8);
		mSpringMesh = meshBuilder.end();

		// create arrow mesh
		meshBuilder.begin(Usage.Position | Usage.ColorUnpacked | Usage.Normal, GL20.GL_TRIANGLES);
		meshBuilder.arrow(0, 0, 0, 0, 1, 0, .25f, .3f, 16);
		mArrowMesh = meshBuilder.end();
		
		mFloaterShader = AssetMan.loadShader("model");
	}
	
	/**
	 * arrow data
	 */
	private static class Arrow
	{
		public Vector3 dir, start;
	}

	/**
	 * render debug scene
	 */
	public static void render(Camera camera)
	{
		if (ENABLED == false)
			return;
		
		Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
		Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);
		Gdx.gl.glDepthMask(true);

		// render floaters
		for (Floater f : mFloaters)
		{
			// Floaters outside the frustum are skipped; the normal matrix stays identity because
			// the sphere is only translated and uniformly scaled.
			if (camera.frustum.sphereInFrustum(f.mPos, f.mRadius) == false)
				continue;
			mFloaterShader.begin();
			mTempMat.idt(); mFloaterShader.setUniformMatrix("u_normalTrans", mTempMat);
			mTempMat.setToTranslation(f.mPos);
			mTempMat.scl(f.mRadius);
			mTempMat.mulLeft(camera.combined);
			mFloaterShader.setUniformMatrix("u_projTrans", mTempMat);
			mFloaterShader.setUniformf("u_tint_color", Color.WHITE);
			mFloaterMesh.render(mFloaterShader, GL20.GL_TRIANGLES);
			mFloaterShader.end();
		}

		// springs
		for (Spring s : mSprings)
		{
			// Culling tests only the spring midpoint with radius 0.1, so a spring whose middle is
			// off screen is skipped even if its ends are visible.
			Temp.p1.set(s.mF1.mPos); Temp.p1.add(s.mF2.mPos); Temp.p1.scl(.5f);
			if (camera.frustum.sphereInFrustum(Temp.p1, .1f) == false)
				continue;
			mFloaterShader.begin();
			mTempVec.set(s.mF1.mPos);
			mTempVec.sub(s.mF2.mPos);
			final float l = mTempVec.len();
			mTempVec.nor();
			mTempMat.idt();
			// Transforms act right to left on a vertex: shift to span 0..1 on Y, stretch to length
			// l, turn Y toward F1 minus F2, then move to F2. With F2 at the origin and F1 at
			// (0,0,3), this gives a 3-unit bar along +Z.
			mTempMat.mul(camera.combined).translate(s.mF2.mPos).rotate(Vector3.Y, mTempVec).scale(.05f, l, .05f).translate(0, .5f, 0);
			mFloaterShader.setUniformMatrix("u_projTrans", mTempMat);
			mTempMat.idt().rotate(Vector3.Y, mTempVec);
			mFloaterShader.setUniformMatrix("u_normalTrans", mTempMat);
			mSpringMesh.render(mFloaterShader, GL20.GL_TRIANGLES);
			mFloaterShader.end();
		}
		
		// arrows
		for (Arrow a : mArrows)
		{
			mFloaterShader.begin();
			mTempVec.set(a.dir);
			final float l = mTempVec.len();
			mTempVec.nor();
			mTempMat.idt();
			// The arrow mesh runs from the origin to (0,1,0), so scaling Y by the length of dir
			// and turning Y onto dir spans start to start+dir.
			mTempMat.mul(camera.combined).translate(a.start).rotate(Vector3.Y, mTempVec).scale(1, l, 1);
			mFloaterShader.setUniformMatrix("u_projTrans", mTempMat);
			mTempMat.idt().rotate(Vector3.Y, mTempVec);
			mFloaterShader.setUniformMatrix("u_normalTrans", mTempMat);
			mArrowMesh.render(mFloaterShader, GL20.GL_TRIANGLES);
			mFloaterShader.end();
		}
		
		// Arrows last one frame.
		mArrows.clear();
	}
	
	/**
	 * add floaters
	 */
	public static void addFloater(List<Floater> floaters)
	{
		if (ENABLED == true)
			mFloaters.addAll(floaters);
	}
	public static void addFloater(Floater floaters)
	{
		if (ENABLED == true)
			mFloaters.add(floaters);
	}
	public static void removeFloater(Floater f)
	{
		if (ENABLED == true)
			mFloaters.remove(f);
	}
	
	/**
	 * add springs
	 */
	public static void addSpring(List<Spring> springs)
	{
		if (ENABLED == true)
			mSprings.addAll(springs);
	}
	public static void addSpring(Spring sp)
	{
		if (ENABLED == true)
			mSprings.add(sp);
	}
	public static void removeSpring(Spring s)
	{
		if (ENABLED == true)
			mSprings.remove(s);
	}
	
	/**
	 * add arrow
	 */
	public static void addArrow(Vector3 start, Vector3 dir)
	{
		if (ENABLED == true)
		{
			Arrow a = new Arrow();
			// Copies are stored, so callers may keep reusing their own vectors.
			a.start = new Vector3(start);
			a.dir = new Vector3(dir);
			mArrows.add(a);
		}
	}
	

	/**
	 * clean up the mess
	 */
	public static void clear()
	{
		mFloaters.clear();
		mSprings.clear();
		mArrows.clear();
	}
}
