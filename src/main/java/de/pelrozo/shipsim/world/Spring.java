/*
 * Couples pairs of floaters with damped linear springs by changing only their velocities, never
 * their positions. Each spring keeps its rest length from construction and its length from the
 * last frame in which it was processed, which frame uses for damping.
 */
package de.pelrozo.shipsim.world;

import com.badlogic.gdx.math.Vector3;

import java.util.List;

public class Spring {
	public Floater mF1, mF2;
	public float mK;
	public float mLLast;
	// initial length
	public final float mL0;
	
	private final boolean mDontPush;
	
	public Spring(Floater f1, Floater f2, float k) {
		this(f1, f2, k, false);
	}
	
	public Spring(Floater f1, Floater f2, float k, boolean dontpush) {
		mF1 = f1;
		mF2 = f2;
		mK = k;
		// Rest length and last length both start at the creation distance, so a new spring exerts
		// no force.
		mLLast = f1.mPos.dst(f2.mPos);
		mL0 = mLLast;
		mDontPush = dontpush;
	}
	
	public static void frame(List<Spring> springs, float dt) {
		final int n = springs.size();
		for (int i = 0; i < n; i++) {
			Spring s = springs.get(i);
        Floater f1 = s.mF1, f2 = s.mF2;
        Vector3 p1 = f1.mPos, p2 = f2.mPos;
        float L0 = s.mL0;
        
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        float dz = p1.z - p2.z;
        float l2 = dx*dx + dy*dy + dz*dz;
        
        // With the no-push flag, a compressed spring is skipped entirely, like a rope, and its
        // last length is not updated.
        if (s.mDontPush && l2 < L0*L0) {
        	continue;
        }
        
        Vector3 v1 = f1.mVel, v2 = f2.mVel;
        float m1Rcp = 1f/f1.mMass;
        float m2Rcp = 1f/f2.mMass;
        
        float l = (float)Math.sqrt(l2);
        
        // Requires the floaters not to coincide, because the direction is divided by the length.
        float l_rcp = 1f/l;
        
        // Positive when stretched. For example, rest 2, length 3 and k 10 give 10, and the impulse
        // 10·dt moves f1 toward f2 and f2 toward f1, each scaled by inverse mass.
        float f = (l - L0)*s.mK;
        
        dx *= l_rcp;
        dy *= l_rcp;
        dz *= l_rcp;
        
        float ax = dx*f*dt;
        float ay = dy*f*dt;
        float az = dz*f*dt;
        
        // m*a... divide by mass to get acceleration
        v1.x -= ax*m1Rcp;
        v1.y -= ay*m1Rcp;
        v1.z -= az*m1Rcp;
        v2.x += ax*m2Rcp;
        v2.y += ay*m2Rcp;
        v2.z += az*m2Rcp;
        
        // damping against the change of length since the last frame
        float Fdmp = -0.15f * (l - s.mLLast);
        
        // Growth since the last frame makes Fdmp negative, which pulls the ends together; this
        // change is not scaled by dt.
        float Admp1 = Fdmp*m1Rcp;
        
        v1.x += dx*Admp1;
        v1.y += dy*Admp1;
        v1.z += dz*Admp1;
        
        float Admp2 = -Fdmp*m2Rcp;
        
        v2.x += dx*Admp2;
        v2.y += dy*Admp2;
        v2.z += dz*Admp2;
        
        s.mLLast = l;
		}
	}
	
}
