/*
 * Holds the draw settings for one spring (width, tint, hidden flag). Constructing it registers the
 * spring and itself with the item manager. It counts as visible when not hidden and at least one
 * endpoint lies in the frustum.
 */
package de.pelrozo.shipsim.world;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Frustum;

public class SpringVis {
	public float mWidth = 0.05f;
	public Color mTintColor = Color.WHITE;
	private boolean mHidden = false;
	public final Spring mSpring;
	public SpringVis(Spring s, IItemManager man) {
		mSpring = s;
		man.add(s);
		man.add(this);
	}
	public SpringVis(Spring s, Color tintColor, IItemManager man) {
		this(s, man);
		mTintColor = tintColor;
	}
	public SpringVis(Spring s, float width, Color tintColor,
			IItemManager man) {
		this(s, man);
		mWidth = width;
		mTintColor = tintColor;
	}
	
	public boolean isVisible(Frustum frustum) {
		return !mHidden && 
				(frustum.pointInFrustum(mSpring.mF1.mPos) || 
				frustum.pointInFrustum(mSpring.mF2.mPos));
	}
	
	public void setHidden(boolean h) {
		mHidden = h;
	}
}
