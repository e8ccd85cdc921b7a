/*
 * Builds the main menu table in two columns: a heading and a large regatta button spanning both,
 * settings and credits side by side, and a quit button spanning both. Button actions are attached
 * afterwards through the on...Click methods, each of which adds a ClickRunner to one fixed slot of
 * the button array.
 */
package de.pelrozo.shipsim.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import de.pelrozo.shipsim.util.Texts;

/**
 * Menu screen: Main
 */
public class Main extends Screen {
	private TextButton[] mButton = new TextButton[4];
	
	public Main(Stage stage, Skin skin) {
		super(stage);
		final float BUTTON_HEIGHT_L = getButtonHeight() * 1.4f;
		final float BUTTON_HEIGHT_S = getButtonHeight() * 1.0f;
		final float BUTTON_WIDTH  = BUTTON_HEIGHT_L * 5;
		final float PAD = getDefaultPadding();

		Label heading = new Label("The RC Ship Simulator", skin, "heading");
		heading.setFontScale(getHeadingScale());
		heading.setColor(Color.WHITE);
		
		mTable.add(heading).colspan(2).pad(PAD).row();
		
		// Indices are fixed: 0 regatta, 1 single race, 2 settings, 3 credits, 4 quit; the
		// on...Click methods below rely on this order.
		mButton = new TextButton[] {
			new TextButton(Texts.get("regatta"), skin, "main"),
			new TextButton(Texts.get("singlerace"), skin),
			new TextButton(Texts.get("settings"), skin),
			new TextButton(Texts.get("credits"), skin),
			new TextButton(Texts.get("quit"),    skin)
		};
		
		TextButton b;
		
		b = mButton[0];
		b.pad(PAD);
		applyFontScale(b);
		mTable.add(b).colspan(2).size(BUTTON_WIDTH, BUTTON_HEIGHT_L).pad(PAD).fill().row();
		
		b = mButton[2];
		b.pad(PAD);
		applyFontScale(b);
		// Half width minus PAD makes the two half cells line up with the full rows: with a button
		// height of 50, BUTTON_WIDTH is 70*5 = 350, so each half cell is (175-PAD) plus 2*PAD of
		// padding, giving 350+2*PAD in total, the same as a spanning row.
		mTable.add(b).size(BUTTON_WIDTH*0.5f-PAD,BUTTON_HEIGHT_S).pad(PAD).align(Align.right).fill();
		
		b = mButton[3];
		b.pad(PAD);
		applyFontScale(b);
		mTable.add(b).size(BUTTON_WIDTH*0.5f-PAD,BUTTON_HEIGHT_S).pad(PAD).align(Align.left).fill().row();
		
		b = mButton[4];
		b.pad(PAD);
		applyFontScale(b);
		mTable.add(b).colspan(2).size(BUTTON_WIDTH,BUTTON_HEIGHT_S).pad(PAD).fill().row();
	}
	
	public void onRegattaClick(Runnable r) {
		mButton[0].addListener(new ClickRunner(r));
	}
	
	public void onSingleRaceClick(Runnable r) {
		mButton[1].addListener(new ClickRunner(r));
	}

	public void onSettingsClick(Runnable r) {
		mButton[2].addListener(new ClickRunner(r));
	}
	
	public void onCreditsClick(Runnable r) {
		mButton[3].addListener(new ClickRunner(r));
	}
	
	public void onQuitClick(Runnable r) {
		mButton[4].addListener(new ClickRunner(r));
	}
}
