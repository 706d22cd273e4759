/*
 * A minimal list cell that shows each item's string form with its row number and sends a
 * "question" request to the adapter listener when tapped.
 */
package com.bririrex.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririrex.xiaokebao.R;

public class TestListCell extends ListCell {

    TextView nameTextView;

    @Override
    public View loadView(ViewGroup parent, int row) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_test,parent,false);
        nameTextView=(TextView)view.findViewById(R.id.name_tv);
        return view;
    }

    @Override
    public void setData(Object json, int row) {
        // The row is appended with no separator, e.g. item "a" at row 3 shows "arow=3".
        nameTextView.setText(json.toString()+"row="+row);
    }

    @Override
    public void onCellClick(ViewGroup parent, View view, int position) {
        // No payload is attached to the request.
        adapterListener.ask("question",null);
    }

}
