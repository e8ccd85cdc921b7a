/*
 * Builds a settings screen with a heading, one sensor control checkbox followed by its description
 * lines, and a back button. The checkbox starts from the stored preference and writes it back on
 * every change, so no separate save step is needed. onBackClick only attaches the back listener.
 */
package de.pelrozo.shipsim.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import de.pelrozo.shipsim.util.Prefs;
import de.pelrozo.shipsim.util.Texts;

/** Settings dialog. */
public class Settings extends Screen {

    private ImageTextButton mBackButton;

    public Settings(Stage stage, Skin skin) {
        super(stage);

        final float PAD = getDefaultPadding();

        Label heading = new Label(Texts.get("settings"), skin, "heading");
        heading.setFontScale(getHeadingScale());
        mTable.add(heading).padBottom(5 * PAD).row();

        final CheckBox check = new CheckBox(Texts.get("setting_sensor_ctrl"), skin);
        applyFontScale(check);
        // Each extra row begins with a zero-height empty label so the image column stays empty and
        // the text lines up under the checkbox label.
        check.row();
        check.add(new Label("", skin)).height(0);

        for (String line : Texts.get("setting_sensor_ctrl_description")
                .split("\n")) {
            check.row();
            check.add(new Label("", skin)).height(0);
            Label description = new Label(line, skin);
            // Description lines use three quarters of the normal label scale.
            description.setFontScale(getLabelScale() * 0.75f);
            check.add(description).align(Align.left);
        }

        // The stored value is applied before the listener is attached, so loading it does not
        // trigger a write.
        check.setChecked(Prefs.getBool(Prefs.SENSOR_CONTROLS_ENABLED, false));
        check.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Saved on every toggle under SENSOR_CONTROLS_ENABLED, which defaults to false.
                Prefs.setBool(Prefs.SENSOR_CONTROLS_ENABLED, check.isChecked());
            }
        });
        mTable.add(check).pad(PAD).row();

        Table buttons = new Table();

        mBackButton = createBackButton(skin);
        buttonSized(buttons.add(mBackButton).expandX());

        // Top padding of ten times PAD keeps the back button well apart from the setting.
        mTable.add(buttons).padTop(10 * PAD).row();
    }

    public void onBackClick(Runnable r) {
        mBackButton.addListener(new ClickRunner(r));
    }

}
