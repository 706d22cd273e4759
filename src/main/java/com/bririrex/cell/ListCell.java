/*
 * Base for list rows: subclasses inflate a row in loadView and bind an item in setData. By
 * default, click does nothing and long click returns false.
 */
package com.bririrex.cell;

import android.view.View;
import android.view.ViewGroup;

import com.bririrex.adapter.AdapterListener;

public abstract class ListCell {

    /**
     * NoticeCell and OtherPositionCell call ask on this, so it must be set before they bind or are
     * clicked.
     */
    public AdapterListener adapterListener;


    public abstract View loadView(ViewGroup parent, int position);
    public abstract void setData(Object data, int position);


    public void onCellClick(ViewGroup parent, View view, int position) {
    }

    public boolean onCellLongClick(ViewGroup parent, View view, int position) {
        return false;
    }
}
