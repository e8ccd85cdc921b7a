/*
 * Builds a regatta summary screen with a heading and condition lines spanning two columns, then a
 * races table and a ranking table side by side, each in its own vertically scrolling pane. A row
 * of back, restart and start buttons sits below them. All content is read from the Regatta once in
 * the constructor, so the screen does not update if the regatta changes later. Whether the regatta
 * has started or finished decides which buttons are visible and what the start button says. The
 * on...Click methods only attach listeners to those buttons.
 */
package de.pelrozo.shipsim.menu;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import de.pelrozo.shipsim.campaign.Race;
import de.pelrozo.shipsim.campaign.Regatta;
import de.pelrozo.shipsim.campaign.Tracks;
import de.pelrozo.shipsim.game.PlayerInfo;
import de.pelrozo.shipsim.util.Texts;
import de.pelrozo.shipsim.util.Vis;

/**
 * Shows the races and the player ranking of a regatta.
 * 
 */
public class RegattaView extends Screen {

    public interface Event {
        public void select(Regatta regatta);
    }

    private ImageTextButton mBackButton;
    private TextButton mStartButton, mResetButton;

    /** Sets up the menu UI. */
    public RegattaView(Stage stage, Skin skin, Regatta regatta) {
        super(stage);

        final float PAD = getDefaultPadding();
        final float TPADH = Vis.getInnerTablePaddingHor();
        final float TPADV = Vis.getInnerTablePaddingVert();

        Label heading = new Label(Texts.get(regatta.mName), skin, "heading");
        heading.setFontScale(getHeadingScale());
        mTable.add(heading).colspan(2).padBottom(PAD).row();

        // The condition text is looked up under the regatta name plus _condition and split on
        // newlines, and each line becomes its own label across both columns.
        String text = Texts.get(regatta.mName + "_condition");
        for (String line : text.split("\n")) {
            Label condition = new Label(line, skin);
            condition.setFontScale(getLabelScale());
            mTable.add(condition).colspan(2).row();
        }

        // races table

        Table racesTable = new Table(skin).pad(PAD);
        ScrollPane scroller = new ScrollPane(racesTable);
        scroller.setOverscroll(false, true);
        // Every row uses the same right and bottom inner padding and fill, so heading, header and
        // data rows line up in three columns.
        racesTable.row().padRight(TPADH).padBottom(TPADV).fill();
        heading = defaultLabel("Races", skin, "table-heading");
        heading.setAlignment(Align.center);
        racesTable.add(heading).colspan(3).center();
        racesTable.row().padRight(TPADH).padBottom(TPADV).fill();
        racesTable.add(defaultLabel("Location", skin, "table-header")).left();
        racesTable.add(defaultLabel("Pos", skin, "table-header")).right();
        racesTable.add(defaultLabel("Pnts", skin, "table-header")).right();
        for (Race race : regatta.mRaces) {
            String strPos = "-";
            String strPnts = "-";

            // Races without a result show - for position and points, and finished ones read both
            // from race.mResult.
            if (race.isFinished()) {
                strPos = "" + race.mResult.getPlayerPosition();
                strPnts = "" + race.mResult.getPlayerPoints();
            }

            racesTable.row().padRight(TPADH).padBottom(TPADV).fill();
            // race.mTrack is used directly as an index into Tracks.NAMES.
            String trackName = Tracks.NAMES[race.mTrack];
            racesTable.add(defaultLabel(trackName, skin, "table-row")).left();
            racesTable.add(defaultLabel(strPos, skin, "table-row")).right();
            racesTable.add(defaultLabel(strPnts, skin, "table-row")).right();
        }

        mTable.add(scroller).top();

        // regatta ranking

        Table playerTable = new Table(skin).pad(PAD);
        scroller = new ScrollPane(playerTable);
        scroller.setOverscroll(false, true);
        playerTable.row().padRight(TPADH).padBottom(TPADV).fill();
        heading = defaultLabel("Ranking", skin, "table-heading");
        heading.setAlignment(Align.center);
        playerTable.add(heading).colspan(3).center();
        playerTable.row().padRight(TPADH).padBottom(TPADV).fill();
        playerTable.add(defaultLabel("#", skin, "table-header")).left();
        playerTable.add(defaultLabel("Name", skin, "table-header")).left();
        playerTable.add(defaultLabel("Pnts", skin, "table-header")).right();

        // Each player's overall position is fetched once by index, so the ordering loops below
        // don't ask the regatta again.
        int n = regatta.mPlayers.size();
        int[] positions = new int[n];
        int i;
        for (i = 0; i < n; i++) {
            positions[i] = regatta.getPlayerPosition(i);
        }

        int pos;
        // Players are listed in position order by scanning all players for each position 1..n.
        // Players sharing a position appear in index order, and a player whose position lies
        // outside 1..n is never listed. For n players this takes n*n checks.
        for (pos = 1; pos <= n; pos++) {
            for (i = 0; i < n; i++) {
                if (pos == positions[i]) {
                    PlayerInfo p = regatta.mPlayers.get(i);
                    int points = regatta.getPlayerPoints(i);

                    String strPos = "-";
                    // Before the regatta starts every position shows -, while points are still
                    // shown.
                    if (regatta.isStarted())
                        strPos = pos + "";

                    playerTable.row().padRight(TPADH).padBottom(TPADV).fill();
                    playerTable.add(defaultLabel(strPos, skin, "table-row"))
                            .left();
                    playerTable.add(defaultLabel(p.mName, skin, "table-row"))
                            .left();
                    playerTable.add(
                            defaultLabel(points + "", skin, "table-row"))
                            .right();
                }
            }
        }

        mTable.add(scroller).top();

        // back and start buttons

        Table buttons = new Table();

        mBackButton = createBackButton(skin);

        // expandX on the back button cell pushes the restart and start buttons toward the right
        // edge.
        buttonSized(buttons.add(mBackButton).left().padRight(PAD).expandX());
        // Back is hidden once the regatta is finished, which leaves the start button, labelled ok,
        // as the way on.
        mBackButton.setVisible(!regatta.isFinished());

        mResetButton = new TextButton(Texts.get("restart"), skin);
        applyFontScale(mResetButton);
        buttonSized(buttons.add(mResetButton)).padRight(PAD);
        // Restart is offered only after the regatta has started.
        mResetButton.setVisible(regatta.isStarted());

        // Not started gives start, started and finished gives ok, and otherwise nextrace.
        String s = !regatta.isStarted() ? Texts.get("start") : regatta
                .isFinished() ? Texts.get("ok") : Texts.get("nextrace");
        mStartButton = new TextButton(s, skin, "main");
        applyFontScale(mStartButton);
        buttonSized(buttons.add(mStartButton)).padRight(PAD);

        mTable.row();
        // The button row spans both table columns and fills their width.
        mTable.add(buttons).colspan(2).padRight(PAD).fillX();
    }

    public void onBackClick(Runnable r) {
        mBackButton.addListener(new ClickRunner(r));
    }

    public void onStartClick(Runnable r) {
        mStartButton.addListener(new ClickRunner(r));
    }

    public void onResetClick(Runnable r) {
        mResetButton.addListener(new ClickRunner(r));
    }
}
