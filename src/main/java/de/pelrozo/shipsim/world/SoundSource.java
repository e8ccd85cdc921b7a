/*
 * Pooled sound event with a type, position, range and looping flag, drawn from a fixed pool of
 * 128. Callers allocate it, init it and pass it to the item manager; it becomes reclaimable once
 * mDestroyed is set.
 */
package de.pelrozo.shipsim.world;

import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.PoolItem;
import de.pelrozo.shipsim.util.PoolT;

public class SoundSource extends PoolItem {
	public final static PPool Pool = new PPool();
	
	// type constants
	public final static int T_EXPLOSION = 0;
	public final static int T_CLICK = 1;
	public final static int T_DROPSPLASH = 2;
	public final static int T_TORPEDO = 3;
	public final static int T_HARPOON = 4;
	public final static int T_HARPOON_HIT = 5;
	public final static int T_BOOSTER = 6;
	public final static int T_SPLASH1 = 7;
	public final static int T_SPLASH2 = 8;
	public final static int T_SPLASH3 = 9;
	public final static int T_SPLASH4 = 10;
	public final static int T_BREAKING1 = 13;

	public final Vector3 mPos = new Vector3();
	public int mType;
	public long mInstanceId;
	
	public float mRange;
	public boolean mLooping;
	
	public boolean mDestroyed;
	
	/**
	 * Private, so instances are created only to fill the static pool buffer.
	 */
	private SoundSource() {
	}
	
	/**
	 * Leaves mRange, mInstanceId and mDestroyed untouched, so they keep their current values, such
	 * as the defaults from reset.
	 */
	public SoundSource init(int aType, Vector3 aPos, boolean aLooping) {
		mType = aType;
		mPos.set(aPos);
		mLooping = aLooping;
		
		return this;
	}
	
	public SoundSource init(int aType, Vector3 aPos) {
		return init(aType, aPos, false);
	}
	
	@Override
	protected boolean isGarbage() {
		return mDestroyed;
	}
	
	@Override
	protected void reset() {
		// -1 marks an unset type and instance id, and the range defaults to 40.
		mType = -1;
		mInstanceId = -1;
		mRange = 40;
		mLooping = false;
		mDestroyed = false;
	}
	
	public static class PPool extends PoolT<SoundSource> {
		private final static int SIZE = 128;
		
		private final static SoundSource[] buffer = new SoundSource[SIZE];
		static {
			for(int i = 0; i < SIZE; i++) {
				buffer[i] = new SoundSource();
			}
		}
		
		public PPool() { super(buffer); }
	}
}
