package de.pelrozo.shipsim.util;

/**
 * base class for your poolable items.
 */
public abstract class PoolItem
{
	/**
	 * -1 until a pool adopts the item. After that it is the item's slot in whichever pool array
	 * currently holds it.
	 */
	private int mIndex = -1;
	
	protected int getIndex() { return mIndex; }
	protected void setIndex(int i) { mIndex = i; }
	
	/** tells whether the item is in garbage state */
	protected abstract boolean isGarbage();
	/** called after an item was alloc'ed */
	protected abstract void reset();
}
