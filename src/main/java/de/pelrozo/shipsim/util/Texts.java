/*
 * Looks up localized strings from the i18n/texts bundle, which is loaded on the first call; a
 * missing key prints a stack trace and returns the key itself.
 */
package de.pelrozo.shipsim.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.MissingResourceException;

public class Texts
{
	private static I18NBundle mBundle = null;

	public static String get(String key)
	{
		if (mBundle == null)
		{
			FileHandle baseFileHandle = Gdx.files.internal("i18n/texts");
			mBundle = I18NBundle.createBundle(baseFileHandle);
		}
		if (mBundle != null)
		{
			try {
				key = mBundle.get(key);
			} catch (MissingResourceException ex) {
				ex.printStackTrace();
			}
		}
		return key;
	}
}
