/*
 * Builds a menu with one square cup button per regatta, laid out in a horizontally scrolling row
 * between a heading and a back button. The constructor lays out every widget and decides which
 * buttons accept touches. onRegattaSelect and onBackClick only attach listeners afterwards, so
 * they must be called after construction. Button indices in mButton match the indices of the
 * Regattas passed in. A regatta can be selected only when it has races and the regatta before it
 * has been won.
 */
package de.pelrozo.shipsim.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import de.pelrozo.shipsim.campaign.Regatta;
import de.pelrozo.shipsim.campaign.Regattas;
import de.pelrozo.shipsim.util.Texts;
import de.pelrozo.shipsim.util.Vis;

/**
 * Menu for selecting a regatta.
 * 
 */
public class RegattaSelection extends Screen {

    /**
     * Kept so onRegattaSelect can map each button index back to its regatta.
     */
    private Regattas mRegattas;
    private ImageTextButton[] mButton;
    private ImageTextButton mBackButton;

    /** Sets up the menu UI. */
    public RegattaSelection(Stage stage, Skin skin, Regattas regattas) {
        super(stage);
        mRegattas = regattas;

        // Button height is five times Vis.cm2px(1), capped at half the screen height; e.g. with a
        // value of 100 on a 720 high screen, 500 is reduced to 360.
        final float CM = Vis.cm2px(1);
        float BUTTON_HEIGHT = 5.0f * CM;

        float h = Gdx.graphics.getHeight();
        if (BUTTON_HEIGHT > 0.5f * h) {
            BUTTON_HEIGHT = 0.5f * h;
        }

        // Buttons are square.
        final float BUTTON_WIDTH = BUTTON_HEIGHT;

        final float PAD = getDefaultPadding();

        Label heading = new Label(Texts.get("regattas"), skin, "heading");
        heading.setFontScale(getHeadingScale());
        mTable.add(heading).pad(PAD).row();

        mButton = new ImageTextButton[regattas.getNum()];
        // prev regatta was completed
        boolean unlocked = true;

        for (int i = 0; i < regattas.getNum(); i++) {
            Regatta r = regattas.get(i);
            // A regatta without races becomes a placeholder that shows the comingsoon text instead
            // of a finished/total count such as 2/5.
            boolean stub = r.getNumRaces() == 0;

            ImageTextButton b = new ImageTextButton(Texts.get(r.mName), skin,
                    "cup-button");
            // The default image-beside-label layout is cleared and rebuilt as image above title
            // above the extra label.
            b.clearChildren();
            b.add(b.getImage()).fill().row();
            b.add(b.getLabel());
            Label label2 = null;
            if (!stub)
                label2 = new Label(
                        r.getNumFinishedRaces() + "/" + r.getNumRaces(), skin);
            else
                label2 = new Label(Texts.get("comingsoon"), skin);
            b.row();

            b.add(label2);
            b.getLabel().setFontScale(getLabelScale());
            applyFontScale(label2);
            b.getImage().setColor(new Color(r.mColor));
            // For example, with A won, B not won and then C, buttons A and B accept touches and C
            // does not; stubs never do, and disabled buttons are drawn at half alpha.
            boolean enabled = !stub && unlocked;
            b.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
            b.setColor(1, 1, 1, enabled ? 1.0f : 0.5f);

            mButton[i] = b;
            // The unlocked state carries forward only one step, so the next button depends on this
            // regatta being won and not on any earlier one.
            unlocked = r.isWon();
        }

        Table scrollTable = new Table();
        for (ImageTextButton b : mButton) {
            scrollTable.add(b).size(BUTTON_WIDTH, BUTTON_HEIGHT).padLeft(PAD)
                    .padRight(PAD);
        }
        ScrollPane scroller = new ScrollPane(scrollTable);
        // Overscroll is allowed only horizontally, matching the single row of buttons.
        scroller.setOverscroll(true, false);
        mTable.add(scroller).pad(PAD);

        // back button
        Table backTable = new Table();
        mBackButton = createBackButton(skin);
        buttonSized(backTable.add(mBackButton));

        mTable.row();
        mTable.add(backTable).left().padTop(PAD).padLeft(PAD);
    }

    /**
     * Each call adds another listener to every button, so calling it twice makes one click report
     * the regatta twice.
     */
    public void onRegattaSelect(final Event selEvent) {
        for (int i = 0; i < mRegattas.getNum(); i++) {
            // Declared final inside the loop so each anonymous Runnable captures its own regatta
            // rather than the loop index.
            final Regatta reg = mRegattas.get(i);

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    // start regatta
                    selEvent.select(reg);
                }
            };

            mButton[i].addListener(new ClickRunner(run));
        }
    }

    public void onBackClick(Runnable r) {
        mBackButton.addListener(new ClickRunner(r));
    }

    public static interface Event {
        public void select(Regatta regatta);
    }
}
