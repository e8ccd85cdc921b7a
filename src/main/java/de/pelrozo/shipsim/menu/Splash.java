/*
 * Shows a logo centered on the stage at half the stage width, keeping the texture's aspect ratio,
 * and fades it in from transparent over one second with sine easing. onClick runs the given action
 * on clicks anywhere on the screen's table.
 */
package de.pelrozo.shipsim.menu;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import de.pelrozo.shipsim.util.AssetMan;

public class Splash extends Screen {

	public Splash(Stage stage) {
		super(stage);
		Image logo = new Image(AssetMan.loadTexture2D("menu/logo.png", true));
		float aspectratio = logo.getHeight() / logo.getWidth();
		float w = stage.getWidth()/2;
		logo.setColor(1, 1, 1, 0);
		logo.addAction(Actions.fadeIn(1, Interpolation.sine));
		mTable.add(logo).size(w, w*aspectratio);
	}
	
	public void onClick(Runnable r){
		mTable.addListener(new ClickRunner(r));
	}
}
