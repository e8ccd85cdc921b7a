/*
 * Abstract base for in-world weapons: it stores the type code and declares the per-frame update,
 * culling, orientation and position that subclasses supply.
 */
package de.pelrozo.shipsim.world.weapon;

import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

public abstract class Weapon {

	public final int mType;

	public void destroy() {
		
	}

	protected Weapon(int type) {
		mType = type;
	}

	public abstract boolean frame(float dt);

	public abstract boolean isVisible(Frustum f);

	public abstract void getRotationMatrix(Matrix4 matOut);

	public abstract Vector3 getCenterPos();

}
