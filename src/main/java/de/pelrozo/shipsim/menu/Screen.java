/*
 * Provides the base for menu screens. Each screen owns a root Table that is sized to the stage and
 * added to it at construction, and subclasses fill mTable in their constructors. show slides that
 * table into place, while hide slides it out, optionally runs a callback and then removes it from
 * the stage. The remaining helpers derive font scale, padding and button sizes from Vis, so every
 * screen shares the same scaling.
 */
package de.pelrozo.shipsim.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import de.pelrozo.shipsim.util.Texts;
import de.pelrozo.shipsim.util.Vis;

public abstract class Screen {

    /** Animation constant to move a screen to/from the top */
    public static final int ANIM_TOP_DOWN = 0;
    /** Animation constant to move a screen to/from the bottom */
    public static final int ANIM_BOTTOM_UP = 1;
    /** Animation constant to not move a screen */
    public static final int ANIM_NONE = 2;

    /**
     * Root of every subclass layout; its height is also the slide distance for show and hide.
     */
    protected final Table mTable = new Table();

    public Screen(Stage stage) {
        mTable.setSize(stage.getWidth(), stage.getHeight());
        stage.addActor(mTable);
    }

    /**
     * Scene2d y grows upward, so TOP_DOWN starts one table height above and slides down to 0 over
     * half a second, and BOTTOM_UP starts below. ANIM_NONE and unknown values start at 0, so the
     * move does nothing visible.
     */
    public void show(int anim) {
        float sign = 0f;

        switch (anim) {
        case ANIM_TOP_DOWN:
            sign = 1.0f;
            break;

        case ANIM_BOTTOM_UP:
            sign = -1.0f;
            break;

        default:
        case ANIM_NONE:
            sign = 0f;
            break;
        }

        mTable.setY(mTable.getHeight() * sign);
        mTable.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow3Out));
    }

    public void hide(int anim) {
        hide(anim, null);
    }

    public void hide(int anim, Runnable r) {
        // Touch is disabled first so buttons cannot be clicked while the screen slides away before
        // it is removed.
        mTable.setTouchable(Touchable.disabled);

        float sign = 0f;

        switch (anim) {
        // Directions mirror show: TOP_DOWN leaves downward and BOTTOM_UP leaves upward.
        case ANIM_TOP_DOWN:
            sign = -1.0f;
            break;

        case ANIM_BOTTOM_UP:
            sign = 1.0f;
            break;

        default:
        case ANIM_NONE:
            sign = 0f;
            break;
        }

        // The callback runs after the 0.3 second move and before the table is removed from the
        // stage.
        if (r != null)
            mTable.addAction(Actions.sequence(
                    Actions.moveBy(0, mTable.getHeight() * sign, 0.3f,
                            Interpolation.pow3In), Actions.run(r),
                    Actions.removeActor()));
        else
            mTable.addAction(Actions.sequence(
                    Actions.moveBy(0, mTable.getHeight() * sign, 0.3f,
                            Interpolation.pow3In), Actions.removeActor()));

    }

    /**
     * The scale targets 1.5 times Vis.cm2px(1), capped at a tenth of the screen height and divided
     * by 64; e.g. 80 on a 600 high screen caps 120 to 60, giving 0.9375.
     */
    protected final float getHeadingScale() {
        float s = 1.5f * Vis.cm2px(1);

        final float h = Gdx.graphics.getHeight();
        if (s > h * 0.1)
            s = h * 0.1f;

        s = s / 64;
        return s;
    }

    protected void applyFontScale(TextButton b) {
        b.getLabel().setFontScale(getLabelScale());
    }

    protected void applyFontScale(ImageTextButton b) {
        b.getLabel().setFontScale(getLabelScale());
    }

    protected void applyFontScale(Label l) {
        l.setFontScale(getLabelScale());
    }

    protected void applyFontScale(CheckBox cb) {
        applyFontScale(cb.getLabel());

        // The checkbox image is a square of 0.65 times the button height, with half that size as
        // the gap to the label; e.g. a height of 100 gives a 65 by 65 image and a 32.5 gap.
        float size = getButtonHeight() * 0.65f;
        cb.getImageCell().height(size);
        cb.getImageCell().width(size).padRight(0.5f * size);
        cb.getImage().setScaling(Scaling.fillY);
        cb.getLabelCell().align(Align.left);
    }

    /** Returns a scaling factor for labels and buttons. */
    protected final float getLabelScale() {
        return Vis.getLabelTextScale();
    }

    /** Default amount of padding, depending on the screen DPI. */
    protected final float getDefaultPadding() {
        return Vis.getDefaultPadding();
    }

    /** Returns the default height of buttons. */
    protected final float getButtonHeight() {
        return Vis.getButtonHeight();
    }

    protected Label defaultLabel(String text, Skin skin) {
        Label l = new Label(text, skin);
        l.setFontScale(getLabelScale());
        return l;
    }

    protected Label defaultLabel(String text, Skin skin, String styleClass) {
        // The styled variant pads the text with two spaces on each side, which gives table cells
        // extra spacing.
        Label l = new Label("  " + text + "  ", skin, styleClass);
        l.setFontScale(getLabelScale());
        return l;
    }

    /**
     * Returns the same cell so callers can keep chaining cell settings.
     */
    protected Cell<?> buttonSized(Cell<?> c) {
        return c.width(Vis.getButtonWidth()).height(Vis.getButtonHeight());
    }

    /** Creates a generic back button. */
    protected ImageTextButton createBackButton(Skin skin) {
        ImageTextButton b = new ImageTextButton(Texts.get("back"), skin,
                "back-button");
        applyFontScale(b);
        return b;
    }

}
