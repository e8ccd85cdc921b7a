/*
 * Builds a scene2d Table of labels one row at a time: a heading row spans the table, while header
 * and data rows get one label per item. Each label is padded with a space on both sides, scaled to
 * the label text size, and aligned from the per-column alignment array. The table is handed out
 * through getTable, and can be emptied and counted.
 */
package de.pelrozo.shipsim.renderer;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import de.pelrozo.shipsim.util.AssetMan;
import de.pelrozo.shipsim.util.Vis;

public class ResultsTable {

	private final float PAD_HORIZONTAL = Vis.getInnerTablePaddingHor();
	private final float PAD_VERTICAL = Vis.getInnerTablePaddingVert();
	private final Skin mSkin = AssetMan.loadSkin();
	private final Table mTable = new Table();
	/**
	 * Alignment per column index, used by header and data rows; all start as left.
	 */
	private final int[] mColAlignment = new int[8];
	
	public ResultsTable() {
		for (int i = 0; i < mColAlignment.length; i++)
			mColAlignment[i] = Align.left;
	}
	
	public Table getTable() {
		return mTable;
	}
	
	public void addHeading (CharSequence text) {
		// The row defaults span 20 columns, so the heading stretches across any header or data row
		// below it.
		mTable.row().colspan(20).padBottom(PAD_VERTICAL).fill();
		Label l = new Label(" " + text + " ", mSkin, "table-heading");
		l.setAlignment(Align.center);
		l.setFontScale(Vis.getLabelTextScale());
		mTable.add(l);
	}

	public void addHeader (CharSequence... items) {
		mTable.row().padRight(PAD_HORIZONTAL).padBottom(PAD_VERTICAL).fill();
		int i = 0;
		for (CharSequence txt : items){
			Label l = new Label(" " + txt + " ", mSkin, "table-header");
			l.setAlignment(mColAlignment[i]);
			l.setFontScale(Vis.getLabelTextScale());
			mTable.add(l);
			i++;
		}
	}

	public void addRow (CharSequence... items) {
		mTable.row().padRight(PAD_HORIZONTAL).padBottom(PAD_VERTICAL).fill();
		int i = 0;
		for (CharSequence txt : items){
			Label l = new Label(" " + txt + " ", mSkin, "table-row");
			l.setAlignment(mColAlignment[i]);
			l.setFontScale(Vis.getLabelTextScale());
			mTable.add(l);
			i++;
		}
	}
	
	/**
	 * Copies the given alignments into the first columns and leaves the others unchanged. Labels
	 * take their alignment when they are created, so call this before adding rows.
	 */
	public void setAlignment (int[] colAlignments) {
		for (int i = 0; i < colAlignments.length; i++)
			mColAlignment[i] = colAlignments[i];
	}

	public void clear () {
		mTable.clear();
	}

	public int getNumRows () {
		return mTable.getRows();
	}
}
