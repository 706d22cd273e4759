/*
 * Adapter whose rows, odd or even, each resolve to TestListCell.
 */
package com.bririrex.adapter;

import com.bririrex.cell.ListCell;
import com.bririrex.cell.TestListCell;

public class TestAdapter extends ListDataAdapter {

	@Override
	Class<? extends ListCell> getCellType(Object json, int position) {
		return position % 2 == 1 ? TestListCell.class : TestListCell.class;
	}

}
