/*
 * Adapter that renders every data row of its list as a BossDiscoveryCell.
 */
package com.bririrex.adapter;

import com.bririrex.cell.BossDiscoveryCell;
import com.bririrex.cell.ListCell;

public class BossDiscoveryAdapter extends ListDataAdapter {

	@Override
	Class<? extends ListCell> getCellType(Object json, int position) {
		return BossDiscoveryCell.class;
	}

}
