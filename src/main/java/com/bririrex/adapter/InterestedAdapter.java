/*
 * Adapter that renders every data row of its list as an InterestedCell.
 */
package com.bririrex.adapter;

import com.bririrex.cell.InterestedCell;
import com.bririrex.cell.ListCell;

public class InterestedAdapter extends ListDataAdapter {

	@Override
	Class<? extends ListCell> getCellType(Object json, int position) {
		return InterestedCell.class;
	}

}
