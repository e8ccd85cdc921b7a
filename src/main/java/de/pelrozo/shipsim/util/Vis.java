package de.pelrozo.shipsim.util;

import com.badlogic.gdx.Gdx;

/**
 * This class should be used to get "default" values to form a coherent UI ui visual aspect. These values are dependent
 * on the screen height and DPI.
 */
public abstract class Vis
{
	/**
	 * Converts a value in "centimeters" to a value in "pixels".
	 */
	public static float cm2px(float cm)
	{
		// Uses the horizontal pixels-per-centimeter value for both axes.
		return Gdx.graphics.getPpcX() * cm;
	}
	
	/**
	 * Normalized by default font size.
	 *
	 * @return 0.6cm normally.
	 */
	public static float getLabelTextScale()
	{
		final float px06cm = cm2px(1.0f) * 0.6f;
		
		// A 0.6 cm text height is capped at 4.4% of the screen height, then divided by 48 to
		// become a scale of the default font. On a 1000 px screen the cap is 44 px, a scale of
		// about 0.92.
		return (px06cm > Gdx.graphics.getHeight() * 0.044) ? Gdx.graphics.getHeight() * 0.044f / 48f : px06cm / 48f;
	}
	
	public static float getDefaultPadding()
	{
		final float edge = cm2px(0.12f);
		
		// The padding is 0.12 cm, capped at 1/40 of the screen height, so an 800 px screen allows
		// at most 20 px.
		return (edge > Gdx.graphics.getHeight() / 40f) ? Gdx.graphics.getHeight() / 40f : edge;
	}
	
	public static float getInnerTablePaddingHor()
	{
		return cm2px(0.03f);
	}
	
	public static float getInnerTablePaddingVert()
	{
		return cm2px(0.06f);
	}
	
	/**
	 * should be properly applied to padding within buttons. Usually the height of a button is calculated by font size.
	 * So we set it fix and guarantee that a button with text or a "+" looks like the rest.
	 *
	 * @return pixel of height
	 */
	public static float getButtonHeight()
	{
		final float pxBtnHei = cm2px(1.0f) * 1.2f;
		
		// The 1.2 cm height is capped at 10% of the screen height so buttons stay usable on short
		// screens.
		return (pxBtnHei > Gdx.graphics.getHeight() * 0.1) ? Gdx.graphics.getHeight() * 0.1f : pxBtnHei;
	}
	
	/**
	 * Buttons are four times as wide as they are high.
	 *
	 * @return pixel of width
	 */
	public static float getButtonWidth()
	{
		return getButtonHeight() * 4f;
	}
}
