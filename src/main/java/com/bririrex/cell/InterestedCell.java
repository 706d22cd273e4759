/*
 * Renders one row of an "interested" list, with its layout and text chosen by the signed-in
 * account's role in UserAccount.account. loadView inflates the row, caches its views in fields and
 * attaches left icons. setData then fills those views from a JSON-like item through JsonUtils and
 * records uid and positionId. onCellClick reads those two recorded values, so setData must run for
 * a row before it is clicked. Employees see position figures from the item's positionBrief, while
 * every other role sees resume figures from resumeBrief.
 */
package com.bririrex.cell;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.data.extra.RichTextUtils;
import com.bririrex.fragment.BaseMineFragment;
import com.bririrex.xiaokebao.BossInfoActivity;
import com.bririrex.xiaokebao.EditAddressActivity;
import com.bririrex.xiaokebao.R;
import com.bririrex.xiaokebao.ResumeActivity;

import utils.image.BitmapUtils;
import utils.image.RoundedTransformation;

public class InterestedCell extends ListCell{

    ImageView avatarImageView;

    TextView nameTextView;

    TextView salaryTextView;

    TextView workYearTextView;

    TextView degreeTextView;

    TextView companyTextView;

    /**
     * Stays -1 unless the employee branch of setData reads a positionId. onCellClick passes it to
     * BossInfoActivity.
     */
    int positionId = -1;

    String uid;

    /**
     * Must run before setData, which writes into the views cached here. For employees the avatar
     * view is set to GONE at inflate time, although setData still loads images into it.
     */
    @Override
    public View loadView(ViewGroup parent, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View convertView = layoutInflater.inflate(R.layout.cell_interested, parent, false);

        avatarImageView = (ImageView) convertView.findViewById(R.id.avatar_img);

        nameTextView = (TextView) convertView.findViewById(R.id.position_tv);
        salaryTextView = (TextView) convertView.findViewById(R.id.salary_tv);
        workYearTextView = (TextView) convertView.findViewById(R.id.work_year_tv);
        degreeTextView = (TextView) convertView.findViewById(R.id.degree_tv);

        companyTextView = (TextView) convertView.findViewById(R.id.company_name_tv);

        BitmapUtils.setLeftDrawable(salaryTextView, R.drawable.ic_yuan, 15, 15);
        BitmapUtils.setLeftDrawable(workYearTextView, R.drawable.ic_work_year, 15, 15);
        BitmapUtils.setLeftDrawable(degreeTextView, R.drawable.ic_degree, 15, 15);

        if (YSConstants.ROLE_EMPLOYEE == UserAccount.account.role) {
            avatarImageView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void setData(Object data, int position) {
        uid = JsonUtils.getString(data, "uid", "");
        // Reset on every bind so that a positionId from an earlier item is not kept when this bind
        // takes the non-employee branch.
        positionId = -1;

        if (!TextUtils.isEmpty(JsonUtils.getString(data, "avatar", ""))) {
            // Appends a query suffix carrying h/100 and w/100 to the avatar URL before Picasso
            // loads it.
            Picasso.with(avatarImageView.getContext()).
                    load(JsonUtils.getString(data, "avatar", "") + "?imageView2/1/h/100/w/100").
                    transform(new RoundedTransformation(0, 0)).into(avatarImageView);
        } else {
            // Cancelling the pending request first stops an image started for a previous item from
            // landing in this view after it is cleared.
            Picasso.with(avatarImageView.getContext()).cancelRequest(avatarImageView);
            avatarImageView.setImageDrawable(null);
        }

        if (YSConstants.ROLE_EMPLOYEE == UserAccount.account.role) {
            Object positionBrief = JsonUtils.getObject(data, "positionBrief");

            // A missing subPosition2 falls back to "all", the same marker that makes the code use
            // the coarser subPosition instead.
            String positionName = JsonUtils.getString(positionBrief, "subPosition2", "all");

            // Builds "<position> |<work type>", where the work type comes from indexing
            // POSITION_TYPE with workType (0 when absent).
            String positionString = new StringBuilder().append("all".equals(positionName) ? JsonUtils.getString(positionBrief, "subPosition", "") : positionName).
                    append(" |").append(YSConstants.POSITION_TYPE[JsonUtils.getInteger(positionBrief, "workType", 0)]).toString();

            // Applies text size 12 to the last three characters only. For example, a string of
            // length 20 has the span 17 to 20 resized, which is the end of the work-type suffix.
            nameTextView.setText(RichTextUtils.toResizedText(positionString, positionString.length() - 3,
                    positionString.length(), 12));
            workYearTextView.setText(YSConstants.calcWorkYearRagne( (float) JsonUtils.getDouble(positionBrief, "minWorkYear", -1),
                    (float) JsonUtils.getDouble(positionBrief, "maxWorkYear", -1)));
            // Degree 0 means no requirement and shows "不限". Other values index DEGREES.
            degreeTextView.setText(JsonUtils.getInteger(positionBrief, "degree", 0) == 0 ? "不限" : YSConstants.DEGREES[JsonUtils.getInteger(positionBrief, "degree", 0)]);
            salaryTextView.setText(YSConstants.salaryRange(JsonUtils.getInteger(positionBrief, "minBaseSalary", 0),
                    JsonUtils.getInteger(positionBrief, "maxBaseSalary", 0)));
            companyTextView.setText("@" + BaseMineFragment.getCompanyName(data));

            // Recorded for onCellClick, which opens BossInfoActivity for uid and this positionId.
            positionId = JsonUtils.getInteger(positionBrief, "positionId", -1);
        }
        else {
            Object resumeBrief = JsonUtils.getObject(data, "resumeBrief");
            String positionName = JsonUtils.getString(resumeBrief, "subPosition2", "all");
            String name = JsonUtils.getString(data, "username", "");

            // Builds "<username> |<position> |<全职 or 兼职>". workType 1, which is also the default,
            // gives 全职, and any other value gives 兼职.
            String content = new StringBuilder().append(name).append(" |").
                    append("all".equals(positionName) ? JsonUtils.getString(resumeBrief, "subPosition", "") : positionName).
                    append(" |").append(JsonUtils.getInteger(resumeBrief, "workType", 1) == 1 ? "全职" : "兼职").toString();
            // Resizes everything after the username to size 12. With a username of length 3, the
            // span runs from 3 to the end.
            nameTextView.setText(RichTextUtils.toResizedText(content, name.length(), content.length(), 12));

            // Work years are read from the item's top level rather than from resumeBrief, and
            // default to 0.5.
            workYearTextView.setText(YSConstants.workYearToString(JsonUtils.getDouble(data, "workYear", 0.5)));
            degreeTextView.setText(YSConstants.DEGREES[JsonUtils.getInteger(resumeBrief, "degree", 0)]);
            salaryTextView.setText(YSConstants.salaryRange(JsonUtils.getInteger(resumeBrief, "minSalary", 0),
                    JsonUtils.getInteger(resumeBrief, "maxSalary", 0)));
        }
    }

    /**
     * Builds "salary | city | work years | degree" from resumeBrief, with degree read from the
     * item's top level. A maxSalary of 0 yields "薪资面议" instead of a range. Otherwise the amounts
     * are integer-divided by 1000, so 8500 and 12000 give "8k-12k". Degree 0 shows "其他学历".
     */
    String generateEmployeeInfo(Object data) {
        StringBuffer info = new StringBuffer();


        // 薪资
        Object resumeBrief = JsonUtils.getObject(data, "resumeBrief");
        if (JsonUtils.getInteger(resumeBrief, "maxSalary", 0) == 0) {
            info.append("薪资面议").append(" | ");
        } else {
            info.append(JsonUtils.getLong(resumeBrief, "minSalary", 0) / 1000).append("k-")
                    .append(JsonUtils.getInteger(resumeBrief, "maxSalary", 0) / 1000).append("k").append(" | ");
        }

        // 地点
        info.append(EditAddressActivity.getCity(JsonUtils.getString(resumeBrief, "city", ""))).append(" | ");
        // 工作年限
        info.append(YSConstants.SUB_WORK_YEARS[JsonUtils.getInteger(resumeBrief, "workYear", 0)]).append(" | ");
        // 学历
        info.append(JsonUtils.getInteger(data, "degree", 0) == 0 ? "其他学历" : YSConstants.DEGREES[JsonUtils.getInteger(data, "degree", 0)]);

        return info.toString();
    }

    /**
     * Same four parts as generateEmployeeInfo, taken from position fields instead. maxBaseSalary 0
     * gives "薪资面议", and the city comes from passing company to EditAddressActivity.getCity. Years
     * come from the min/max pair, with -1 when absent, and degree 0 shows "学历不限".
     */
    String generateBossInfo(String company, Object data) {
        StringBuffer info = new StringBuffer();

        // 薪资
        if (JsonUtils.getInteger(data, "maxBaseSalary", 0) == 0) {
            info.append("薪资面议").append(" | ");
        } else {
            info.append(JsonUtils.getLong(data, "minBaseSalary", 0) / 1000).append("k-")
                    .append(JsonUtils.getInteger(data, "maxBaseSalary", 0) / 1000).append("k").append(" | ");
        }

        // 地点
        info.append(EditAddressActivity.getCity(company)).append(" | ");
        // 工作年限
        info.append(YSConstants.calcWorkYearRagne( (float) JsonUtils.getDouble(data, "minWorkYear", -1),
                (float) JsonUtils.getDouble(data, "maxWorkYear", -1))).append(" | ");
        // 学历
        info.append(JsonUtils.getInteger(data, "degree", 0) == 0 ? "学历不限" : YSConstants.DEGREES[JsonUtils.getInteger(data, "degree", 0)]);

        return info.toString();
    }


    /**
     * Bosses open the resume of uid, and employees open BossInfoActivity with uid and positionId.
     * Any other role does nothing.
     */
    @Override
    public void onCellClick(ViewGroup parent, View view, int position) {
        if (YSConstants.ROLE_BOSS == UserAccount.account.role) {
            ResumeActivity.launch(parent.getContext(), uid);
        }
        else if (YSConstants.ROLE_EMPLOYEE == UserAccount.account.role) {
            BossInfoActivity.launch(parent.getContext(), uid, positionId);
        }
    }
}
