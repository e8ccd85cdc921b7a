/*
 * Ignores clicks until the given milliseconds have passed since construction, then forwards each
 * click to clicked2(); with a timeout of 500, for example, the first half-second is blocked.
 */
package de.pelrozo.shipsim.util;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.TimeUtils;

public abstract class TimeoutClickListener extends ClickListener
{
	private final long mUnlockTime;
	
	public TimeoutClickListener(long timeout)
	{
		mUnlockTime = TimeUtils.millis() + timeout;
	}

	@Override
	public void clicked(InputEvent event, float x, float y)
	{
		if (TimeUtils.millis() >= mUnlockTime)
			clicked2();
	}
	
	
	public abstract void clicked2();

}
