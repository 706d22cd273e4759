/*
 * Renders one published job position as a list row and sends user actions back through the adapter
 * listener inherited from ListCell. loadView inflates the row and caches its views. setData then
 * fills those views from a JSON object and keeps that object and its positionId for later actions,
 * so it must run after loadView. Tapping the edit icon sends "editPosition" with the stored JSON
 * text and the row index. A long press asks for confirmation in a dialog, then sends
 * "deletePosition" with the position id and the list position.
 */
package com.bririrex.cell;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririrex.data.JsonUtils;
import com.bririrex.data.YSConstants;
import com.bririrex.xiaokebao.R;

import utils.image.BitmapUtils;

public class PositionCell extends ListCell {
    TextView positionTextView, positionTypeTextView, salaryTextView, workYearTextView, degreeTextView;
    View editView;
    int positionId;
    Object positionInfo;

    @Override
    public View loadView(ViewGroup parent, int row) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_published_position, parent, false);
        positionTextView = (TextView) view.findViewById(R.id.position_tv);
        positionTypeTextView = (TextView) view.findViewById(R.id.position_type_tv);
        salaryTextView = (TextView) view.findViewById(R.id.salary_tv);
        workYearTextView = (TextView) view.findViewById(R.id.work_year_tv);
        degreeTextView = (TextView) view.findViewById(R.id.degree_tv);
        editView = view.findViewById(R.id.edit_img);
        // One value serves as both width and height, so all three icons are drawn at a square 24
        // by 24 size.
        int width = 24;
        BitmapUtils.setLeftDrawable(salaryTextView, R.drawable.ic_salary, width, width);
        BitmapUtils.setLeftDrawable(workYearTextView, R.drawable.ic_work_year, width, width);
        BitmapUtils.setLeftDrawable(degreeTextView, R.drawable.ic_edu, width, width);

        return view;
    }

    public void setData(Object json, final int row) {
        positionInfo = json;
        positionId = JsonUtils.getInteger(json, "positionId", 0);
        String sub2 = JsonUtils.getString(json, "subPosition2", "all");
        // If subPosition2 is missing or equals "all", the broader subPosition is shown instead;
        // either way a "|" separator is appended, e.g. "Android|".
        positionTextView.setText(("all".equals(sub2) ? JsonUtils.getString(json, "subPosition", "") : sub2) + "|");
        // workType is used directly as an index into POSITION_TYPE, and a missing key falls back
        // to index 0.
        positionTypeTextView.setText(YSConstants.POSITION_TYPE[JsonUtils.getInteger(json, "workType", 0)]);
        salaryTextView.setText(YSConstants.salaryRange(JsonUtils.getInteger(json, "minBaseSalary", 0), JsonUtils.getInteger(json, "maxBaseSalary", 0)));
        workYearTextView.setText(YSConstants.calcWorkYearRagne((float) JsonUtils.getDouble(json, "minWorkYear", 0), (float) JsonUtils.getDouble(json, "maxWorkYear", 0)));
        // A degree of 0, or a missing key, shows "不限" (no requirement); any other value indexes
        // DEGREES.
        degreeTextView.setText(JsonUtils.getInteger(json, "degree", 0) == 0 ? "不限" : YSConstants.DEGREES[JsonUtils.getInteger(json, "degree", 0)]);

        // The listener captures this call's row, so each rebind replaces it with the current row
        // index.
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit(row);
            }
        });
    }

    void edit(int index) {
        adapterListener.ask("editPosition", new Object[]{positionInfo.toString(), index});
    }

    @Override
    public void onCellClick(ViewGroup parent, View view, int position) {

    }

    @Override
    public boolean onCellLongClick(final ViewGroup parent, View view, final int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(parent.getContext());
        alert.setMessage("删除该职位？");
        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Sends the positionId from the most recent setData together with the adapter
                // position, packed as an int pair.
                adapterListener.ask("deletePosition", new int[]{positionId, position});
            }
        }).setNegativeButton("取消", null);
        alert.show();
        return true;
    }
}
