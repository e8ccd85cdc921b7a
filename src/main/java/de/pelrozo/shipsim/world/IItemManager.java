/*
 * Registry through which world objects such as ships, springs, floaters, particle groups, sounds
 * and weapons join or leave the simulation. It also exposes the water, the camera and the floater
 * grid.
 */
package de.pelrozo.shipsim.world;

import de.pelrozo.shipsim.world.weapon.Weapon;

public interface IItemManager {
	public void get(Ship[] out);
	public void add(Ship s);
	public void remove(Ship s);
	public void add(Spring s);
	public void remove(Spring s);
	/**
	 * Buoys and sound sources can only be added here. A sound source instead leaves its pool once
	 * its mDestroyed flag is set.
	 */
	public void add(BuoySmall b);
	public void add(BuoyBig b);
	public void add(SpringVis s);
	public void remove(SpringVis s);
	public VoxelGrid getFloaterGrid();
	public void add(Floater f);
	public void remove(Floater f);
	public void add(ParticleGroup particleGroup);
	public void remove(ParticleGroup particleGroup);
	public void add(SoundSource sound);
	public void add(Weapon weapon);
	public void remove(Weapon weapon);
	public Water getWater();
	public Camera getCamera();
	public void setCamera(Camera cam);
	
}
