package de.pelrozo.shipsim.util;

/**
 * trying to avoid pauses and gc hell;
 * 
 * always alloc/free only single objects
 */
public class PoolT<T extends PoolItem>
{
	/**
	 * mUsed[0..mNumUsed) and mUnused[0..mNumUnused) are kept packed, and each item's index equals
	 * its slot in its array.
	 */
	private int mNumUsed = 0;	// scan only this at iteration!
	private final int mSize;
	private final PoolItem[] mUsed;
	private final PoolItem[] mUnused;
	private int mNumUnused;
	
	/**
	 * ctor
	 * @param buffer the items the pool manages
	 */
	public PoolT(PoolItem[] buffer)
	{
		mSize = buffer.length;
		mUsed = new PoolItem[mSize];
		mUnused = new PoolItem[mSize];
		
		int idx = 0;
		for (PoolItem p : buffer)
		{
			mUnused[idx] = p;
			mUnused[idx].setIndex(idx);
			idx++;
		}
		
		mNumUnused = mSize;
		mNumUsed = 0;
	}
	
	/** alloc a single item; reuses the first used item when the pool is exhausted */
	public T alloc()
	{
		PoolItem p;
		if (mNumUnused > 0)
		{
			p = mUnused[mNumUnused-1];
			mUsed[mNumUsed] = p;
			p.setIndex(mNumUsed);
			mNumUnused--;
			mNumUsed++;
		}
		else // are we out of space?
		{
			// When the pool is exhausted, the first used item is reset and handed out again, so
			// its previous holder now shares it.
			p = mUsed[0];
		}
		p.reset();
		return (T)p;
	}

	/** bring item back into unused pool */
	public void free(T p)
	{
		// The item must currently be in use. Freeing it twice corrupts both arrays. The last used
		// item moves into the freed slot, so the order of used items is not kept.
		mUnused[mNumUnused] = p;
		int idx = p.getIndex();
		mUsed[idx] = mUsed[mNumUsed-1];
		mUsed[idx].setIndex(idx);
		p.setIndex(mNumUnused);
		
		mNumUnused++;
		mNumUsed--;
	}
	
	/** frees all items! */
	public void freeAll()
	{
		// mUsed[0] is always valid here because free fills holes from the end.
		while (mNumUsed > 0)
			free((T)mUsed[0]);
		
		sanityCheck();
	}

	/** some debug checks */
	private void sanityCheck()
	{
		for (int i=0; i<mNumUsed; i++)
			if (mUsed[i].getIndex() != i)
				System.err.println("bad buffer state");
		for (int i=0; i<mNumUnused; i++)
			if (mUnused[i].getIndex() != i)
				System.err.println("bad buffer state");
	}
}
