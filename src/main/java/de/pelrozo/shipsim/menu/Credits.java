/*
 * Builds the credits screen as one vertical column on the inherited table: a heading, a version
 * line, a "built with" label above the libgdx logo, a scrollable list of asset attributions and a
 * back button. The back button is created here but has no action until the owner calls
 * onBackClick, which Menu does right after construction.
 */
package de.pelrozo.shipsim.menu;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;

import de.pelrozo.shipsim.util.Texts;

/**
 * Menu screen: Credits
 */
public class Credits extends Screen {
	private ImageTextButton mBackButton;
	
	public Credits(Stage stage, Skin skin) {
		super(stage);
		float PAD = getDefaultPadding();
		
		Label heading = new Label(Texts.get("credits"), skin, "heading");
		heading.setFontScale(getHeadingScale());
		mTable.add(heading).pad(PAD).row();
		
		Label ver = new Label("RC Ship Sim 1.1.1", skin);
		applyFontScale(ver);
		mTable.add(ver).pad(PAD).row();
		
		Label gdx = new Label("built with", skin);
		applyFontScale(gdx);
		Image gdxLogo = new Image(skin,"libgdx");
		// The logo row is six paddings high, and Scaling.fillY keeps the logo's aspect ratio while
		// filling that height.
		float h = PAD * 6;
		gdxLogo.setScaling(Scaling.fillY);
		mTable.add(gdx).row();
		mTable.add(gdxLogo).height(h).padBottom(1*PAD).row();
		
		String[] texts = {
			"Modified Simple Container Ship by ArtistOne from blendswap.com",
			"Modified Swiftboat by ArtistTwo from blendswap.com",
			"Modified Shrimp Boat by ArtistThree from blendswap.com",
			"Modified Low poly rubber duck by ArtistFour from blendswap.com",
			"Modified First Burst Turbine by ArtistFive from blendswap.com",
			"Some engine sounds by SoundmakerOne from freesound.org",
			"Marine dieses sound by SoundmakerTwo from freesound.org",
			"Large Splashes by SoundmakerThree from freesound.org",
			"heavy_crate_smash by SoundmakerFour from freesound.org"
		};
		
		// Attributions go into their own table inside a ScrollPane so a long list does not push
		// the back button off the screen; each line uses three quarters of the normal label scale.
		Table scrollTable = new Table();
		for (String t : texts) {
			Label l = new Label(t, skin);
			l.setFontScale(getLabelScale() * 0.75f);
			scrollTable.add(l).row();
		}
		
		ScrollPane scroller = new ScrollPane(scrollTable);
		// Overscroll is switched off horizontally and on vertically.
		scroller.setOverscroll(false, true);
		mTable.add(scroller).row();
		
		Table buttons = new Table();
		mBackButton = createBackButton(skin);
		buttonSized(buttons.add(mBackButton).expandX());
		mTable.add(buttons).pad(PAD).row();
	}

	/**
	 * Each call adds one more listener, so calling it twice runs both runnables on a single click.
	 */
	public void onBackClick(Runnable r) {
		mBackButton.addListener(new ClickRunner(r));
	}
}
