/*
 * Dialog subclass that applies the shared visual scales to the title, body text and buttons, and
 * makes the dialog modal, fixed in place and fixed in size. The text and button overrides wrap
 * plain strings in skin-styled widgets and return this, so calls can be chained as Menu does.
 */
package de.pelrozo.shipsim.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import de.pelrozo.shipsim.util.Vis;

/**
 * Modal dialog box with some default attributes.
 */
public class ModalDialog extends Dialog {

	private final Skin mSkin;
	
	public ModalDialog(String title, Skin skin) {
		super(title, skin);
		mSkin = skin;
		super.getTitleLabel().setFontScale(Vis.getLabelTextScale());
		initialize();
	}
	
	private void initialize() {
		pad(Vis.getDefaultPadding() * 2f);
		// The top padding is one button height, leaving room for the title bar above the content.
		padTop(Vis.getButtonHeight());
		
		// These defaults apply to every button added later through button.
		getButtonTable().defaults()
		  .height(Vis.getButtonHeight())
		  .padTop(Vis.getDefaultPadding());
		
		setModal(true);
		setMovable(false);
		setResizable(false);
	}
	
	@Override
	public ModalDialog text(String text) {
		Label l = new Label(text, mSkin);
		l.setFontScale(Vis.getLabelTextScale());
		super.text(l);
		return this;
	}
	
	@Override
	public ModalDialog button(String buttonText, Object obj) {
		TextButton button = new TextButton(buttonText, mSkin);
		button.getLabel().setFontScale(Vis.getLabelTextScale());
		super.button(button, obj);
		return this;
	}
}
