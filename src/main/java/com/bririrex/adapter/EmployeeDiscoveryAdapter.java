/*
 * Adapter that renders every data row of its list as an EmployeeDiscoveryCell, whatever the row's
 * data.
 */
package com.bririrex.adapter;

import com.bririrex.cell.EmployeeDiscoveryCell;
import com.bririrex.cell.ListCell;

public class EmployeeDiscoveryAdapter extends ListDataAdapter {

	@Override
	Class<? extends ListCell> getCellType(Object json, int position) {
		return EmployeeDiscoveryCell.class;
	}

}
