/*
 * Adapter that renders every data row of its list as an OtherPositionCell.
 */
package com.bririrex.adapter;

import com.bririrex.cell.ListCell;
import com.bririrex.cell.OtherPositionCell;

public class OtherPositionAdapter extends ListDataAdapter {

	@Override
	Class<? extends ListCell> getCellType(Object json, int position) {
		return OtherPositionCell.class;
	}

}
