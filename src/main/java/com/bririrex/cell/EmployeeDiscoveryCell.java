/*
 * List cell that shows one JSON record as a job card: avatar, position with type, base salary,
 * company city, work year range, degree, poster with company, company size, and trade. loadView
 * inflates the layout once and caches its child views. setData refills them on every bind and
 * stores uid and positionId. A tap on the cell passes both to BossInfoActivity. A tap on the
 * avatar opens it full size.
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
import com.bririrex.fragment.BaseMineFragment;
import com.bririrex.xiaokebao.BossInfoActivity;
import com.bririrex.xiaokebao.EditAddressActivity;
import com.bririrex.xiaokebao.R;
import com.bririrex.xiaokebao.ViewLargeImageActivity;

import utils.image.BitmapUtils;
import utils.image.RoundedTransformation;

public class EmployeeDiscoveryCell extends ListCell {

	/**
	 * uid and positionId are kept from the last setData so a click opens the record currently
	 * shown.
	 */
	String uid;
	int positionId;
	TextView positionTextView, salaryTextView, cityTextView, workYearTextView,	eduTextView,
			briefTextView, companySizeTextView, companyTradeTextView;
	ImageView avatarImageView;

	@Override
	public View loadView(ViewGroup parent, int position) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_discovery, parent, false);
		avatarImageView = (ImageView) view.findViewById(R.id.avatar_img);
		positionTextView = (TextView) view.findViewById(R.id.position_tv);
		salaryTextView = (TextView) view.findViewById(R.id.salary_tv);
		cityTextView = (TextView) view.findViewById(R.id.city_tv);
		workYearTextView = (TextView) view.findViewById(R.id.work_year_tv);
		eduTextView = (TextView) view.findViewById(R.id.edu_tv);
		briefTextView = (TextView) view.findViewById(R.id.brief_tv);
		companySizeTextView = (TextView) view.findViewById(R.id.company_size_tv);
		companyTradeTextView = (TextView) view.findViewById(R.id.company_trade_tv);
		// Icon size for the left drawables of the four detail fields.
		int r = 15;
		BitmapUtils.setLeftDrawable(salaryTextView, R.drawable.ic_yuan, r, r);
		BitmapUtils.setLeftDrawable(cityTextView, R.drawable.ic_location, r, r);
		BitmapUtils.setLeftDrawable(workYearTextView, R.drawable.ic_work_year, r, r);
		BitmapUtils.setLeftDrawable(eduTextView, R.drawable.ic_degree, r, r);
		return view;
	}

	@Override
	public void setData(Object data, int position) {
		final String avatar = JsonUtils.getString(data, "avatar", "");
		if (!TextUtils.isEmpty(avatar)) {
			// Loaded with a fixed query suffix and rounded; a tap opens the full image.
			Picasso.with(avatarImageView.getContext()).
					load(avatar + "?imageView2/1/h/100/w/100").
					transform(new RoundedTransformation(0, 0)).into(avatarImageView);
			avatarImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewLargeImageActivity.launch(v.getContext(), avatar, false);
				}
			});
		} else {
			// Cancelling the pending load stops a recycled row from later receiving the previous
			// record's avatar.
			Picasso.with(avatarImageView.getContext()).cancelRequest(avatarImageView);
			avatarImageView.setImageDrawable(null);
			avatarImageView.setOnClickListener(null);
		}
		// subPosition2 is used unless it is absent or "all", in which case subPosition is used.
		String temp = JsonUtils.getString(data, "subPosition2", "all");
		temp = "all".equals(temp) ? JsonUtils.getString(data, "subPosition", "") : temp;
		// workType indexes POSITION_TYPE, defaulting to entry 0.
		temp += " |" + YSConstants.POSITION_TYPE[JsonUtils.getInteger(data, "workType", 0)];
		// The last three characters, the bar and the two-character type, are drawn at size 12.
		positionTextView.setText(RichTextUtils.toResizedText(temp, temp.length() - 3, temp.length(), 12));
		// A maximum of 0 or a missing maximum shows a fixed label. Otherwise both bounds are
		// divided by 1000 with integer division. Example: 8500 and 12000 give "8k-12k".
		if (JsonUtils.getInteger(data, "maxBaseSalary", 0) == 0)
			salaryTextView.setText("薪资面议");
		else
			salaryTextView.setText((JsonUtils.getInteger(data, "minBaseSalary", 0) / 1000) + "k-" +
			(JsonUtils.getInteger(data, "maxBaseSalary", 0) / 1000) + "k");
		cityTextView.setText(EditAddressActivity.getCity(JsonUtils.getString(data, "companyCity", "")));
		// A missing bound is passed as -1 to the range formatter.
		workYearTextView.setText(YSConstants.calcWorkYearRagne(
				(float) JsonUtils.getDouble(data, "minWorkYear", -1),
				(float) JsonUtils.getDouble(data, "maxWorkYear", -1)));
		// The poster name, company name and company position are joined with " | ".
		briefTextView.setText(JsonUtils.getString(data, "username", "")
				+ " | " + BaseMineFragment.getCompanyName(data) +
				" | " + JsonUtils.getString(data, "companyPosition", ""));
		companySizeTextView.setText("公司规模：" + YSConstants.calcCompanySize(JsonUtils.getInteger(data, "companySize", 0)));
		companyTradeTextView.setText("公司行业：" + JsonUtils.getString(data, "companyTrade", ""));
		// Degree 0 shows a fixed label. Any other value indexes DEGREES.
		eduTextView.setText(JsonUtils.getInteger(data, "degree", 0) == 0 ? "不限" :
				YSConstants.DEGREES[JsonUtils.getInteger(data, "degree", 0)]);
		positionId = JsonUtils.getInteger(data, "positionId", 0);
		uid = JsonUtils.getString(data, "uid", "");
	}

	@Override
	public void onCellClick(ViewGroup parent, View view, int position) {
		BossInfoActivity.launch(parent.getContext(), uid, positionId);
	}

}
