/*
 * Adapter that renders every data row of its list as an InterviewCell.
 */
package com.bririrex.adapter;

import com.bririrex.cell.InterviewCell;
import com.bririrex.cell.ListCell;

public class InterviewAdapter extends ListDataAdapter {

	@Override
	Class<? extends ListCell> getCellType(Object json, int position) {
		return InterviewCell.class;
	}

}
