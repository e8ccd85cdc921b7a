package de.pelrozo.shipsim.util;

import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.world.Floater;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.VoxelGrid;

public class Methods
{

	/**
	 * shock wave
	 * @param radius radius of the wave
	 * @param strength force to apply
	 * @param floaters grid of floaters to act upon
	 */
	public static void shockwave(Vector3 center, float radius, float strength, VoxelGrid floaters)
	{
		// grid cells covered by the wave
		final int idxI1 = floaters.getGridIndex(center.x - radius);
		final int idxJ1 = floaters.getGridIndex(center.z - radius);
		final int idxI2 = floaters.getGridIndex(center.x + radius);
		final int idxJ2 = floaters.getGridIndex(center.z + radius);
		
		for (int i = idxI1; i <= idxI2; i++)
			for (int j = idxJ1; j <= idxJ2; j++)
			{
				final VoxelGrid.Cell c = floaters.getCellByIndex(i, j);
				for (int k=0; k<c.numFloaters; k++)
				{
					final Floater f = c.floaters[k];
					
					// direction away from the center, biased upwards
					Temp.v1.set(f.mPos).sub(center);
					final float d = Temp.v1.len();
					// Adds 3 on Y before normalizing, so an offset of (1,0,0) becomes (1,3,0)/√10.
					Temp.v1.add(Vector3.Y).add(Vector3.Y).add(Vector3.Y);
					Temp.v1.nor();
					
					// apply force
					final float distNormalized = Math.min(1, d / radius);
					// Velocity is damped: zeroed at the center and unchanged at the edge.
					f.mVel.scl(distNormalized);
					// Force falls linearly to 0 at the radius; dividing by mass turns it into a
					// velocity change.
					final float force = (float) (strength * Math.PI * f.mRadius) * (1 - distNormalized);
					Temp.v2.set(Temp.v1).scl(force / f.mMass);
					f.mVel.add(Temp.v2);

					// stall engine if next to center
					if (distNormalized < 0.25f && f.mObject != null && f.mObject instanceof Ship)
						((Ship)f.mObject).stallEngine(6);
				}
			}
		
	}
}
