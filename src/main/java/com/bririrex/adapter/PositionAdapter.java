/*
 * Adapter that renders every data row of its list as a PositionCell.
 */
package com.bririrex.adapter;

import com.bririrex.cell.ListCell;
import com.bririrex.cell.PositionCell;

public class PositionAdapter extends ListDataAdapter {

	@Override
	Class<? extends ListCell> getCellType(Object json, int position) {
		return PositionCell.class;
	}

}
