/*
 * Renders one position row from an item that is itself a position object rather than one wrapped
 * in positionBrief. setData fills labeled fields, coloring each two-character label with
 * common_text_color, and records positionId. A click then hands that id to adapterListener as
 * "showDetail".
 */
package com.bririrex.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririrex.data.JsonUtils;
import com.bririrex.data.YSConstants;
import com.bririrex.data.extra.RichTextUtils;
import com.bririrex.xiaokebao.R;

public class OtherPositionCell extends ListCell{

    TextView positionNameTextView;
    TextView salaryTextView;
    TextView typeTextView;
    TextView degreeTextView;
    TextView descriptionTextView;
    TextView experienceTextView;
    int positionId;

    @Override
    public View loadView(ViewGroup parent, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View convertView = layoutInflater.inflate(R.layout.cell_other_position, parent, false);

        positionNameTextView = (TextView) convertView.findViewById(R.id.position_tv);
        salaryTextView = (TextView) convertView.findViewById(R.id.salary_tv);
        typeTextView = (TextView) convertView.findViewById(R.id.type_tv);
        degreeTextView = (TextView) convertView.findViewById(R.id.degree_tv);
        descriptionTextView = (TextView) convertView.findViewById(R.id.description_tv);
        experienceTextView = (TextView) convertView.findViewById(R.id.exp_tv);

        return convertView;
    }

    @Override
    public void setData(Object data, int position) {
        int color = positionNameTextView.getContext().getResources().getColor(R.color.common_text_color);
        String subPosition = JsonUtils.getString(data, "subPosition2", "all");
        // Joins position and subPosition with "-", adding "-<subPosition2>" only when that field
        // is present and not "all". For example, "Tech", "Dev" and "all" give "Tech-Dev".
        positionNameTextView.setText(new StringBuilder().
                append(JsonUtils.getString(data, "position", "")) .append("-").
                append(JsonUtils.getString(data, "subPosition", "")).
                append("all".equals(subPosition) ? "" : "-" + subPosition).toString());

        // A maxBaseSalary of 0 is shown as "面议" instead of a range.
        if (JsonUtils.getInteger(data, "maxBaseSalary", 0) == 0) {
            salaryTextView.setText(RichTextUtils.toColoredText("薪资：面议", 0, 2, color));
        }
        else {
            // Integer division by 1000 drops the remainder, so 6500 and 12000 give "￥6k-12k". The
            // colored span 0 to 2 covers only the label.
            salaryTextView.setText(RichTextUtils.toColoredText("薪资：￥" +
                    JsonUtils.getInteger(data, "minBaseSalary", 0) / 1000 + "k-" +
                    JsonUtils.getInteger(data, "maxBaseSalary", 0) / 1000 + "k", 0, 2, color));
        }

        descriptionTextView.setText(RichTextUtils.toColoredText("描述：" + JsonUtils.getString(data, "workDesc", "")
                , 0, 2, color));

        // A missing minimum or maximum work year is passed to calcWorkYearRagne as -1.
        experienceTextView.setText(RichTextUtils.toColoredText("经验：" + YSConstants.calcWorkYearRagne(

                (float) JsonUtils.getDouble(data, "minWorkYear", -1),
                (float) JsonUtils.getDouble(data, "maxWorkYear", -1)

        ), 0, 2, color));

        // Degree 0 shows "不限". Other values index DEGREES.
        degreeTextView.setText(RichTextUtils.toColoredText(new StringBuilder().append("学历：").
                append( JsonUtils.getInteger(data, "degree", 0) == 0 ?
                "不限" : YSConstants.DEGREES[JsonUtils.getInteger(data, "degree", 0)]).toString(), 0, 2, color));

        typeTextView.setText(RichTextUtils.toColoredText("类型：" +
                YSConstants.POSITION_TYPE[JsonUtils.getInteger(data, "workType", 0)], 0, 2, color));

        // Set to -1 when the item has no positionId, and passed on as-is when the row is clicked.
        positionId = JsonUtils.getInteger(data, "positionId", -1);
    }

    /**
     * Delegates to whatever answers "showDetail" on adapterListener, which must be set before the
     * row is clicked.
     */
    @Override
    public void onCellClick(ViewGroup parent, View view, int position) {
        adapterListener.ask("showDetail", positionId);
    }
}
