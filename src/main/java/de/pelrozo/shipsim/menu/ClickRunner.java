package de.pelrozo.shipsim.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Helper class for starting a {@link Runnable} on click.
 */
class ClickRunner extends ClickListener {

	/**
	 * May be null; a click then does nothing.
	 */
	private final Runnable mR;
	
	ClickRunner(Runnable r) {
		mR = r;
	}
	
	@Override
	public void clicked(InputEvent event, float x, float y) {
		if (mR != null) mR.run();
	}
}
