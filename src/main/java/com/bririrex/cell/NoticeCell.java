/*
 * Renders one notification row whose layout depends on the role stored in the item itself, not on
 * the signed-in account. setData records uid, role and positionId and loads the avatar. It then
 * asks adapterListener for the list's notice type, which picks the sentence shown in
 * contentTextView. Items whose role is ROLE_BOSS show name, company and trade, while every other
 * role shows resume figures in positionLayout. onCellClick reuses the recorded role, uid and
 * positionId, so it depends on setData having run for the row.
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
import com.bririrex.data.YSConstants;
import com.bririrex.data.extra.RichTextUtils;
import com.bririrex.data.extra.TimeUtils;
import com.bririrex.fragment.BaseMineFragment;
import com.bririrex.xiaokebao.BossInfoActivity;
import com.bririrex.xiaokebao.EditAddressActivity;
import com.bririrex.xiaokebao.NotificationListActivity;
import com.bririrex.xiaokebao.R;
import com.bririrex.xiaokebao.ResumeActivity;

import utils.image.BitmapUtils;
import utils.image.RoundedTransformation;

public class NoticeCell extends ListCell{

    ImageView avatarImageView;
    TextView nameTextView;
    TextView infoTextView;
    TextView contentTextView;
    View positionLayout;

    TextView salaryTextView;
    TextView workYearTextView;
    TextView degreeTextView;
    String uid;
    /**
     * Role of the person in the item, read in setData. It is 0 when the field is absent, which
     * sends the row down the non-boss branch and makes clicks do nothing.
     */
    int role = 0;
    /**
     * Reset to -1 on each bind before being read from positionBrief, where -1 is also the
     * fallback.
     */
    int positionId;
    @Override
    public View loadView(ViewGroup parent, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View convertView = layoutInflater.inflate(R.layout.cell_notice, parent, false);

        avatarImageView = (ImageView) convertView.findViewById(R.id.avatar_img);

        nameTextView = (TextView) convertView.findViewById(R.id.name_tv);
        infoTextView = (TextView) convertView.findViewById(R.id.info_tv);
        contentTextView = (TextView) convertView.findViewById(R.id.content_tv);
        positionLayout = convertView.findViewById(R.id.position_layout);

        salaryTextView = (TextView) convertView.findViewById(R.id.salary_tv);
        workYearTextView = (TextView) convertView.findViewById(R.id.work_year_tv);
        degreeTextView = (TextView) convertView.findViewById(R.id.degree_tv);


        return convertView;
    }

    @Override
    public void setData(Object data, int position) {
        uid = JsonUtils.getString(data, "uid", "");
        role = JsonUtils.getInteger(data, "role", 0);
        positionId = -1;

        if (!TextUtils.isEmpty(JsonUtils.getString(data, "avatar", ""))) {
            // Appends a query suffix carrying h/100 and w/100 to the avatar URL before loading.
            Picasso.with(avatarImageView.getContext()).
                    load(JsonUtils.getString(data, "avatar", "") + "?imageView2/1/h/100/w/100").
                    transform(new RoundedTransformation(0, 0)).into(avatarImageView);
        } else {
            // Cancelling first keeps a load started for a previous item from filling this view
            // after it is cleared.
            Picasso.with(avatarImageView.getContext()).cancelRequest(avatarImageView);
            avatarImageView.setImageDrawable(null);
        }

        // Requires adapterListener to be set and to answer "noticeType" with a non-null Integer,
        // since the result is unboxed to int.
        int type = (Integer) adapterListener.ask("noticeType", null);

        if (role == YSConstants.ROLE_BOSS) {
            positionId = JsonUtils.getInteger(JsonUtils.getObject(data, "positionBrief"), "positionId", -1);

            String nameString = JsonUtils.getString(data, "username", "");
            // Builds "<username> | <companyPosition>@<company name>".
            String content = nameString + " | " + JsonUtils.getString(data, "companyPosition", "") +
                    "@" + BaseMineFragment.getCompanyName(data);

            // Resizes everything after the username to size 12. With a username of length 4, the
            // span runs from 4 to the end.
            nameTextView.setText(RichTextUtils.toResizedText(content, nameString.length(), content.length(), 12));
            // A missing companyTrade shows "未知行业", and a missing companySize is passed to
            // calcCompanySize as 1.
            infoTextView.setText(JsonUtils.getString(data, "companyTrade", "未知行业") + " | " +
                    YSConstants.calcCompanySize(JsonUtils.getInteger(data, "companySize", 1)));
            contentTextView.setText(JsonUtils.getString(data, "companyDesc", ""));

            if (type == NotificationListActivity.NOTICE_TYPE_VIEW_PROFILE_USERS) {
                // calcDaysFromNow turns the item's timestamp (0 when absent) into the leading time
                // text of each sentence in this branch.
                contentTextView.setText(TimeUtils.calcDaysFromNow(JsonUtils.getLong(data, "timestamp", 0)) + "看过你的简历");
            }
            else if (type == NotificationListActivity.NOTICE_TYPE_LIKE_PROFILE_USERS) {
                contentTextView.setText(TimeUtils.calcDaysFromNow(JsonUtils.getLong(data, "timestamp", 0)) + "对你的简历感兴趣");
            }
            else {
                Object positionBrief = JsonUtils.getObject(data, "positionBrief");
                String subPosition = JsonUtils.getString(positionBrief, "subPosition2", "all");
                // Any other notice type is read as a posting: "<time>发布了“<position>”一职". It uses
                // subPosition2 unless that field is missing or "all".
                contentTextView.setText(new StringBuilder().
                        append(TimeUtils.calcDaysFromNow(JsonUtils.getLong(data, "timestamp", 0))).append("发布了“").
                        append("all".equals(subPosition) ? JsonUtils.getString(positionBrief, "subPosition", "") : subPosition).
                        append("”一职").toString());
            }

        }
        else {
            // The non-boss layout shows the position panel and hides the info line.
            positionLayout.setVisibility(View.VISIBLE);
            infoTextView.setVisibility(View.GONE);

            Object positionBrief = JsonUtils.getObject(data, "positionBrief");
            // The positionId comes from positionBrief, while the name and figures below come from
            // resumeBrief.
            positionId = JsonUtils.getInteger(positionBrief, "positionId", -1);

            // name
            Object resumeBrief = JsonUtils.getObject(data, "resumeBrief");
            String positionName = JsonUtils.getString(resumeBrief, "subPosition2", "all");
            int workType = JsonUtils.getInteger(resumeBrief, "workType", 1);
            // Builds "<username> | <position> | 全职 or 兼职". workType 1, which is also the default,
            // gives 全职.
            nameTextView.setText(new StringBuilder().append(JsonUtils.getString(data, "username", "")).append(" | ").
                    append("all".equals(positionName) ? JsonUtils.getString(resumeBrief, "subPosition", "") : positionName).append(" | ").
                    append(workType == 1 ? "全职" : "兼职").toString());
            salaryTextView.setText(YSConstants.salaryRange(JsonUtils.getInteger(resumeBrief, "minSalary", 0),
                    JsonUtils.getInteger(resumeBrief, "maxSalary", 0)));
            // Work years are read from the item's top level with default 0.5, not from
            // resumeBrief.
            workYearTextView.setText(YSConstants.workYearToString(JsonUtils.getDouble(data, "workYear", 0.5)));
            // DEGREES is indexed directly, so degree 0 shows entry 0 rather than a fixed label.
            degreeTextView.setText(YSConstants.DEGREES[JsonUtils.getInteger(resumeBrief, "degree", 0)]);

            String subPosition = JsonUtils.getString(positionBrief, "subPosition2", "all");
            // A subPosition2 that is "all" or missing falls back to the coarser subPosition.
            if ("all".equals(subPosition)) subPosition = JsonUtils.getString(positionBrief, "subPosition", "");

            if (type == NotificationListActivity.NOTICE_TYPE_VIEW_POSITION_USERS) {
                // The text color is set in every branch because the last branch switches it to
                // theme_blue. A reused view would otherwise keep that color.
                contentTextView.setTextColor(contentTextView.getResources().getColor(R.color.content_color));
                String content = "看过" + "“" + subPosition + "”一职";
                // Colors the span from 2 to length-2 in theme_blue. For subPosition "Java", the
                // content 看过“Java”一职 has length 10, so characters 2 to 8, the quoted name with its
                // quotes, are colored.
                contentTextView.setText(RichTextUtils.toColoredText(content, 2, content.length() - 2,
                        contentTextView.getResources().getColor(R.color.theme_blue)));
            }
            else if (type == NotificationListActivity.NOTICE_TYPE_LIKE_POSITION_USERS) {
                contentTextView.setTextColor(contentTextView.getResources().getColor(R.color.content_color));

                String content = "对我发布的" + "“" + subPosition + "”一职感兴趣";
                // The fixed prefix and the part after the closing quote are both five characters
                // here. With "Java" the content has length 16, and the span 5 to 11 again covers
                // the quoted name.
                contentTextView.setText(RichTextUtils.toColoredText(content, 5, content.length() - 5,
                        contentTextView.getResources().getColor(R.color.theme_blue)));
            }
            else {
                contentTextView.setTextColor(contentTextView.getResources().getColor(R.color.theme_blue));

                // Other notice types show when the person joined, with the whole text in
                // theme_blue.
                contentTextView.setText(TimeUtils.calcDaysFromNow(JsonUtils.getLong(data, "timestamp", 0)) + "加入");
            }

            // Left icons are attached on each non-boss bind, and the degree field uses ic_edu.
            BitmapUtils.setLeftDrawable(salaryTextView, R.drawable.ic_yuan, 15, 15);
            BitmapUtils.setLeftDrawable(workYearTextView, R.drawable.ic_work_year, 15, 15);
            BitmapUtils.setLeftDrawable(degreeTextView, R.drawable.ic_edu, 15, 15);
        }
    }

    /**
     * Builds "salary | city | work years | degree" from resumeBrief, with degree read from the
     * item's top level. maxSalary 0 gives "薪资面议". Otherwise the values are integer-divided by
     * 1000, so 9999 and 15000 give "9k-15k". workYear indexes SUB_WORK_YEARS, and degree 0 shows
     * "其他学历".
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
     * Builds the same four parts from position fields. maxBaseSalary 0 gives "薪资面议", and the city
     * comes from passing company to getCity. Years come from calcWorkYearRagne over the min/max
     * pair (-1 when absent), and degree 0 shows "学历不限".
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
     * Uses the item's role, not the account's. Boss items open BossInfoActivity with uid and
     * positionId, and employee items open the resume of uid. Any other role, including the 0
     * default, does nothing.
     */
    @Override
    public void onCellClick(ViewGroup parent, View view, int position) {
        if (role == YSConstants.ROLE_BOSS) {
            BossInfoActivity.launch(parent.getContext(), uid, positionId);
        }
        else if (role == YSConstants.ROLE_EMPLOYEE) {
            ResumeActivity.launch(parent.getContext(), uid);
        }
    }
}
