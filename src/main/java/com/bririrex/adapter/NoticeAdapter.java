/*
 * Adapter that renders every data row of its list as a NoticeCell.
 */
package com.bririrex.adapter;

import com.bririrex.cell.ListCell;
import com.bririrex.cell.NoticeCell;

public class NoticeAdapter extends ListDataAdapter {

	@Override
	Class<? extends ListCell> getCellType(Object json, int position) {
		return NoticeCell.class;
	}

}
