/*
 * List cell that shows one JSON record as a candidate card: position with work type, salary range,
 * city, work years, degree, name with gender, summary, avatar, and a video thumbnail. loadView
 * inflates the layout once and keeps its child views in fields. setData then refills them on every
 * bind, including recycled ones, and stores the uid. A tap on the cell passes that uid to
 * ResumeActivity. A tap on the avatar opens it in ViewLargeImageActivity.
 */
package com.bririrex.cell;

import android.annotation.TargetApi;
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
import com.bririrex.xiaokebao.EditAddressActivity;
import com.bririrex.xiaokebao.R;
import com.bririrex.xiaokebao.ResumeActivity;
import com.bririrex.xiaokebao.ViewLargeImageActivity;

import utils.image.BitmapUtils;
import utils.image.RoundedTransformation;

public class BossDiscoveryCell extends ListCell {

    /**
     * Kept from the last setData so onCellClick opens the record currently shown.
     */
    String uid;
    TextView positionTextView, salaryTextView, cityTextView, workYearTextView, eduTextView, briefTextView, descriptionTextView;
    ImageView avatarImageView, caseImageView, introduceImageView, introduceCoverImageView;

    @Override
    @TargetApi(11)
    public View loadView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_boss_discovery, parent, false);
        positionTextView = (TextView) view.findViewById(R.id.position_tv);
        salaryTextView = (TextView) view.findViewById(R.id.salary_tv);
        cityTextView = (TextView) view.findViewById(R.id.city_tv);
        workYearTextView = (TextView) view.findViewById(R.id.work_year_tv);
        eduTextView = (TextView) view.findViewById(R.id.edu_tv);
        briefTextView = (TextView) view.findViewById(R.id.brief_tv);
        descriptionTextView = (TextView) view.findViewById(R.id.description_tv);
        avatarImageView = (ImageView) view.findViewById(R.id.avatar_img);
        caseImageView = (ImageView) view.findViewById(R.id.case_img);
        introduceImageView = (ImageView) view.findViewById(R.id.introduce_img);
        introduceCoverImageView = (ImageView) view.findViewById(R.id.introduce_cover_img);
        // Icon size applied to the left drawable of each of the four detail fields.
        int r = 15;
        BitmapUtils.setLeftDrawable(salaryTextView, R.drawable.ic_yuan, r, r);
        BitmapUtils.setLeftDrawable(workYearTextView, R.drawable.ic_work_year, r, r);
        BitmapUtils.setLeftDrawable(cityTextView, R.drawable.ic_location, r, r);
        BitmapUtils.setLeftDrawable(eduTextView, R.drawable.ic_edu, r, r);
        return view;
    }

    @Override
    public void setData(final Object data, int position) {
        uid = JsonUtils.getString(data, "uid", "");
        // subPosition2 is used unless it is absent or equal to "all", in which case subPosition is
        // used instead.
        String temp = JsonUtils.getString(data, "subPosition2", "all");
        temp = "all".equals(temp) ? JsonUtils.getString(data, "subPosition", "") : temp;
        // workType 1, which is also the default, selects the first of two fixed two-character
        // labels.
        temp += " |" + (JsonUtils.getInteger(data, "workType", 1) == 1 ? "全职" : "兼职");
        // Only the last three characters, the bar and the two-character label, are drawn at size
        // 12.
        positionTextView.setText(RichTextUtils.toResizedText(temp, temp.length() - 3, temp.length(), 12));
        salaryTextView.setText(YSConstants.salaryRange(
                JsonUtils.getInteger(data, "minSalary", 0),
                JsonUtils.getInteger(data, "maxSalary", 0)));
        cityTextView.setText(EditAddressActivity.getCity(JsonUtils.getString(data, "city", "")));
        workYearTextView.setText(YSConstants.workYearToString(JsonUtils.getDouble(data, "workYear", 0)));
        // The degree value is used directly as an index into DEGREES.
        eduTextView.setText(YSConstants.DEGREES[JsonUtils.getInteger(data, "degree", 0)]);
        temp = JsonUtils.getString(data, "username", "");
        // Gender 1, the default, picks the first one-character label. The single last character is
        // then drawn at size 14.
        temp += " |" + (JsonUtils.getInteger(data, "gender", 1) == 1 ? "男" : "女");
        briefTextView.setText(RichTextUtils.toResizedText(temp, temp.length() - 1, temp.length(), 14));
        descriptionTextView.setText(JsonUtils.getString(data, "summary", ""));
        final String avatar = JsonUtils.getString(data, "avatar", "");
        // A fixed query suffix is appended to the avatar URL before loading.
        if (!TextUtils.isEmpty(avatar)) {
            Picasso.with(avatarImageView.getContext()).
                    load(avatar + "?imageView2/1/h/100/w/100").transform(new RoundedTransformation(0,0)).
                    into(avatarImageView);
            avatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewLargeImageActivity.launch(v.getContext(), avatar, false);
                }
            });
        } else {
            // Cancelling any pending load keeps a recycled row from showing the previous record's
            // avatar once that load finishes.
            Picasso.with(avatarImageView.getContext()).cancelRequest(avatarImageView);
            avatarImageView.setImageDrawable(null);
            avatarImageView.setOnClickListener(null);
        }
        // The placeholder is reset and the cover hidden first, so a recycled row does not keep the
        // last record's thumbnail.
        introduceImageView.setImageResource(R.drawable.no_video);
        introduceCoverImageView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(JsonUtils.getString(data, "introduceShow", ""))) {
            // The thumbnail URL is derived from the video URL in introduceShow. The cover is shown
            // over it only when such a video exists.
            Picasso.with(avatarImageView.getContext()).
                    load(BitmapUtils.generateThumbUrlFromVideoUrl(JsonUtils.getString(data, "introduceShow", "")) + "?imageView2/1/h/100/w/100").
                    transform(new RoundedTransformation(10,0)).
                    into(introduceImageView);
            introduceImageView.setVisibility(View.VISIBLE);
            introduceCoverImageView.setVisibility(View.VISIBLE);
        } else
            introduceImageView.setVisibility(View.GONE);
    }

    @Override
    public void onCellClick(ViewGroup parent, View view, int position) {
        ResumeActivity.launch(parent.getContext(), uid);
    }
}
