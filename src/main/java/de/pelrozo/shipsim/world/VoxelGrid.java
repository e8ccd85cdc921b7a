/*
 * Buckets collision-enabled floaters by their x/z position into a fixed table of 4096 cells, found
 * by hashing integer cell coordinates, so distant regions may share a cell. Floaters are added
 * once and then rehomed as they move. updateLazy walks the table round-robin across calls, and
 * updateArea rechecks a square region. remove falls back from the current cell to a local refresh
 * and then a full scan.
 */
package de.pelrozo.shipsim.world;

import java.util.List;

/**
 * Voxel grid over map, used for collisions.
 * Static number of cells, use hashing to find index for array.
 */
public class VoxelGrid {
	// 3 meters per voxel (diameter)
	private static final float CELL_SIZE = 3;
	private static final float CELL_SIZE_RCP = 1f/CELL_SIZE;
	// number of voxel cells (up to mod)
	private static final int NUM_CELLS_BITS = 12;
	private static final int NUM_CELLS = 1 << NUM_CELLS_BITS;
	// hashing primes
	private static final int LARGE_PRIME1 = 73379;
	private static final int LARGE_PRIME2 = 97571;
	
	public static class Cell {
		/**
		 * Capacity is fixed at 32. Beyond that, add refuses and logs, and returns false.
		 */
		public Floater[] floaters = new Floater[32];
		public int numFloaters;
		
		public boolean add(Floater f) {
			boolean added = false;
			if (numFloaters < floaters.length) {
				floaters[numFloaters] = f;
				numFloaters++;
				added = true;
			} else {
				System.err.println("Floater overflow at " 
						+f.mPos.x + ", " + f.mPos.z);
			}
			return added;
		}
		
		/**
		 * Swaps the last entry into slot i, so order is lost and a caller that is iterating must
		 * revisit i.
		 */
		public void remove(int i) {
			numFloaters--;
			floaters[i] = floaters[numFloaters];
			floaters[numFloaters] = null;
		}
		
		/**
		 * Remove floater if in grid. Returns true if sucessfully removed.
		 * @param f Floater.
		 * @return Success.
		 */
		public boolean remove(Floater f) {
			boolean removed = false;
			for (int i = 0; i < numFloaters; i++) {
				if (f == floaters[i]) {
					remove(i);
					removed = true;
					break;
				}
			}
			return removed;
		}
	}
	
	private final Cell[] mCells = new Cell[NUM_CELLS];
	private int mLastUpdatedCell = 0;
	
	public VoxelGrid() {
		for (int i = 0; i < NUM_CELLS; i++) mCells[i] = new Cell();
	}
	
	public Cell getCellByIndex(int i, int j) {
		// Multiplies each coordinate by a prime, XORs the results and keeps the low 12 bits. Only
		// the resulting Cell identity matters, so the moves below compare Cell objects, not
		// coordinates.
		int idx = (LARGE_PRIME1*i ^ LARGE_PRIME2*j) & (NUM_CELLS-1);
		return mCells[idx];
	}
	
	public Cell getCellByPos(float x, float z) {
		// The int cast truncates toward zero, so x anywhere in (-3, 3) gives index 0, while x =
		// 7.5 gives 2.
		int i = (int)(x*CELL_SIZE_RCP);
		int j = (int)(z*CELL_SIZE_RCP);
		return getCellByIndex(i, j);
	}
	
	public int getGridIndex(float x) {
		return (int)(x*CELL_SIZE_RCP);
	}
	
	public void addAll(List<Floater> floaters) {
		for (Floater f : floaters) {
			if (f.mCollisions) {
				Cell c = getCellByPos(f.mPos.x, f.mPos.z);
				c.add(f);
			}
		}
	}
	
	public void add(Floater f) {
		if (f.mCollisions) {
			Cell c = getCellByPos(f.mPos.x, f.mPos.z);
			c.add(f);
		}
	}
	
	public void updateLazy() {
		int numUpdated = 0; // updated cells this frame
		int numChecked = 0; // checked cells this frame
		// Stops after 16 non-empty cells (4096 >> 8) or one full lap, and resumes from
		// mLastUpdatedCell on the next call.
		while (numChecked < NUM_CELLS &&
				numUpdated < (NUM_CELLS >> 8)) {
			mLastUpdatedCell = (mLastUpdatedCell + 1) & (NUM_CELLS-1);
			Cell c = mCells[mLastUpdatedCell];
			numChecked++;
			if (c.numFloaters == 0) continue;
			numUpdated++;
			for (int i = 0; i < c.numFloaters; i++) {
				Floater f = c.floaters[i];
				Cell c_ = getCellByPos(f.mPos.x, f.mPos.z);
				if (c != c_) {
					// A floater leaves its old cell only once the new cell has accepted it, so a
					// full target keeps it where it is.
					if (c_.add(f)) {
						c.remove(i);
						i--; // next float has now this i, so decrement
					}
				}
			}
		}
	}
	
	public void updateArea(float x, float z, float width) {
		float width2 = width*0.5f;
		int minI = getGridIndex(x - width2);
		int maxI = getGridIndex(x + width2);
		int minJ = getGridIndex(z - width2);
		int maxJ = getGridIndex(z + width2);
		
		for (int i = minI; i <= maxI; i++) {
			for (int j = minJ; j <= maxJ; j++) {
				Cell c = getCellByIndex(i, j);
				for (int k = 0; k < c.numFloaters; k++) {
					Floater f = c.floaters[k];
					Cell c_ = getCellByPos(f.mPos.x, f.mPos.z);
					if (c != c_) {
						if (c_.add(f)) {
							c.remove(k);
							k--; // next float has now this index, so decrement
						}
					}
				}
			}
		}
	}
	
	public void remove(Floater f) {
		Cell c = getCellByPos(f.mPos.x, f.mPos.z);
		if (!c.remove(f)) {
			// Rechecks cells up to 15 units each way, in case the floater moved since its cell was
			// last rehomed.
			updateArea(f.mPos.x, f.mPos.z, 30);
			if (!c.remove(f)) {
				for (int i = 0; i < NUM_CELLS; i++) {
					if (mCells[i].remove(f)) return;
				}
				// Floaters without collisions are never added, so not finding them is expected.
				if(f.mCollisions) System.err.println("Floater was not found in voxel grid");
			}
		}
	}
}
