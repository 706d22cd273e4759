/*
 * Lists the positions posted by one user, whose uid and company name come from the launching
 * intent. The name becomes the bar title, the uid is appended to the list endpoint, and items are
 * read from the "positions" key.
 */
package com.bririrex.xiaokebao;

import android.content.Context;
import android.content.Intent;

import com.bririrex.adapter.ListDataAdapter;
import com.bririrex.adapter.OtherPositionAdapter;

public class OtherPositionListActivity extends ListDataActivity {
	public static final String EXTRA_UID = "uid";
	public static final String EXTRA_COMPANY_NAME = "company_name";

	public static void launch(Context context, String companyName, String uid) {
		Intent intent = new Intent(context, OtherPositionListActivity.class);
		intent.putExtra(EXTRA_COMPANY_NAME, companyName);
		intent.putExtra(EXTRA_UID, uid);
		context.startActivity(intent);
	}

	@Override
	protected CharSequence getNavigationTitle() {
		return getIntent().getStringExtra(EXTRA_COMPANY_NAME);
	}

	@Override
	public String getAPI() {
		return "/position/show/" + getIntent().getStringExtra(EXTRA_UID);
	}

	@Override
	public ListDataAdapter getDataAdapter() {
		return new OtherPositionAdapter();
	}

	@Override
	public String getListKey() {
		return "positions";
	}

	@Override
	public Object ask(String question, Object params) {
		// A "showDetail" question opens that position's detail page, using params as the integer
		// position id. The superclass still receives the question, and its answer is returned.
		if ("showDetail".equals(question)) {
			PositionDetailActivity.launch(this,
					getIntent().getStringExtra(EXTRA_UID), (Integer) params);
		}
		return super.ask(question, params);
	}

}
