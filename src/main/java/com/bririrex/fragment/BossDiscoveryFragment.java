/*
 * Lists resumes fetched by POST from /resume/list with the user's uid, using the list handling of
 * ListDataFragment. Three labels open pick-lists for salary, work experience and education. Each
 * choice edits the shared post body from listViewHelper, hands it back through updatePostBody and
 * reloads the list, so the filters combine. Picking the first item of a list removes that filter
 * and restores the label's default text. Page visits are reported to Umeng under "boss_discovery".
 */
package com.bririrex.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bririrex.adapter.BossDiscoveryAdapter;
import com.bririrex.adapter.ListDataAdapter;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.views.NavigationBar;
import com.bririrex.xiaokebao.R;

import java.util.HashMap;
import java.util.Map;

public class BossDiscoveryFragment extends ListDataFragment implements
		View.OnClickListener {
	@Override
	protected int getLayoutRes() {
		return R.layout.fragment_boss_discovery;
	}

	@Override
	protected void onInitView() {
		// The base class setup runs first, before the filter labels are wired.
		super.onInitView();
		findViewById(R.id.salary_label).setOnClickListener(this);
		findViewById(R.id.experience_label).setOnClickListener(this);
		findViewById(R.id.edu_label).setOnClickListener(this);
	}

	@Override
	protected boolean usePost() {
		return true;
	}

	@Override
	protected void onInitNavigationBar(NavigationBar navigationBar) {
		navigationBar.setCenterText("发现人才");
	}

	@Override
	public String getAPI() {
		return "/resume/list";
	}

	@Override
	public Map<String, Object> getPostBody() {
		HashMap<String, Object> postBody = new HashMap<String, Object>();
		postBody.put("uid", UserAccount.account.uid);
		return postBody;
	}

	@Override
	public ListDataAdapter getDataAdapter() {
		return new BossDiscoveryAdapter();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Start and end calls are paired in onResume and onPause, so the page is tracked only
		// while it is visible.
		MobclickAgent.onPageStart("boss_discovery");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("boss_discovery");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.edu_label) {
			showDegreeDialog(v);
		} else if (v.getId() == R.id.experience_label) {
			showWorkExpDialog(v);
		} else if (v.getId() == R.id.salary_label) {
			showSalaryDialog(v);
		}
	}

	void showSalaryDialog(final View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
		dialog.setItems(YSConstants.SALARY_RANGE,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The item index picks a [min, max] pair from a parallel table.
						// SALARY_RANGE and SALARY_RANGE_INDEX_TO_RANGE must therefore keep the
						// same length and order.
						filterSalary(YSConstants.SALARY_RANGE_INDEX_TO_RANGE[which]);
						if (which == 0) {
							((TextView) v).setText("薪水");
						} else {
							((TextView) v)
									.setText(YSConstants.SALARY_RANGE[which]);
						}
					}
				});
		dialog.show();
	}

	void filterSalary(int[] range) {
		Map<String, Object> postBody = listViewHelper.getPostBody();
		// A bound of 0 or less drops that key. For example, {10, 0} sends only minBaseSalary "10".
		if (range[0] > 0) {
			postBody.put("minBaseSalary", "" + range[0]);
		} else {
			postBody.remove("minBaseSalary");
		}
		if (range[1] > 0) {
			postBody.put("maxBaseSalary", "" + range[1]);
		} else {
			postBody.remove("maxBaseSalary");
		}
		// updatePostBody runs before refreshData so that the reload uses the new filters.
		updatePostBody(postBody);
		refreshData();
	}

	void showWorkExpDialog(final View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
		dialog.setItems(YSConstants.WORK_EXP_RANGE,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// As with salary, the shown list and the range table are matched by index.
						filterWorkExp(YSConstants.WORK_EXP_RANGE_INDEX_TO_RANGE[which]);
						if (which == 0) {
							((TextView) v).setText("经验");
						} else {
							((TextView) v)
									.setText(YSConstants.WORK_EXP_RANGE[which]);
						}
					}
				});
		dialog.show();
	}

	void filterWorkExp(float[] range) {
		Map<String, Object> postBody = listViewHelper.getPostBody();
		if (range[0] > 0) {
			// The bounds are floats turned into text, so 1 year is sent as "1.0".
			postBody.put("minWorkYear", "" + range[0]);
		} else {
			postBody.remove("minWorkYear");
		}
		if (range[1] > 0) {
			postBody.put("maxWorkYear", "" + range[1]);
		} else {
			postBody.remove("maxWorkYear");
		}
		updatePostBody(postBody);
		refreshData();
	}

	void showDegreeDialog(final View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
		// The item index is passed straight to filterDegree, so the order of this list decides
		// which codes are sent.
		final String[] items = new String[] { "默认", "高中", "中专", "大专", "本科",
				"硕士", "博士" };
		dialog.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				filterDegree(which);
				if (which == 0) {
					((TextView) v).setText("学历");
				} else {
					((TextView) v).setText(items[which]);
				}
			}
		});
		dialog.show();
	}

	void filterDegree(int degree) {
		Map<String, Object> postBody = listViewHelper.getPostBody();
		if (degree == 0) {
			postBody.remove("minDegree");
		} else {
			// The index is shifted by 2: "高中" at index 1 sends minDegree "3", and "博士" at index 6
			// sends "8".
			postBody.put("minDegree", "" + (degree + 2));
		}
		updatePostBody(postBody);
		refreshData();
	}
}
