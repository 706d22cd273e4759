/*
 * Screen for adding or editing one education entry of a resume. An optional JSON entry in the
 * launching intent prefills school, specialty, degree, years and entry id. The user then picks a
 * degree in a dialog and a year range from TimeRangeActivity, whose result comes back through
 * onActivityResult. On the add button, checkParams reads the text fields back and validates them.
 * addEduExp then posts everything to the add or update endpoint and closes with RESULT_OK when the
 * server answers code 0.
 */
package com.bririrex.xiaokebao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.data.extra.TimeUtils;
import com.bririrex.views.CustomToast;
import com.bririrex.views.LoadingDialog;

import java.util.HashMap;

import utils.network.ResponseListenerWrapper;

public class EduExpActivity extends EditableItemActivity {

	public static final int REQUEST_CODE_SCHOOL = 1;
	public static final int REQUEST_CODE_DEPARTMENT = 2;
	public static final int REQUEST_CODE_TIME_RANGE = 3;
	public static final String EXTRA_EDUCATIOIN = "education";
	public static final String EXTRA_FROM = "from";
	public static final int FROM_ADD = 1;
	public static final int FROM_MODIFY = 2;
	String school;
	String department;
	/**
	 * Holds the degree code sent to the server; the same value is used directly as an index into
	 * YSConstants.DEGREES when the screen is built.
	 */
	int eduLevel;
	/**
	 * Times are seconds since the epoch; 0 means not chosen.
	 */
	int entryTime;
	int graduationTime;
	int from;
	/**
	 * Only sent when editing, to identify the entry to update.
	 */
	int educationId;
	@Override
	protected int getLayoutRes() {
		return R.layout.activity_edu_level;
	}

	@Override
	protected void onInitView() {
		// Without this extra the fields keep their defaults: school and department stay null, and
		// the numbers stay 0.
		if(getIntent().getStringExtra(EXTRA_EDUCATIOIN)!=null) {
			Object object = JsonUtils.Parse(getIntent().getStringExtra(EXTRA_EDUCATIOIN));
			school = JsonUtils.getString(object, "school", "");
			department = JsonUtils.getString(object, "specialty", "");
			eduLevel = JsonUtils.getInteger(object, "degree", 0);
			entryTime = JsonUtils.getInteger(object, "enrollTime", 0);
			graduationTime = JsonUtils.getInteger(object, "graduationTime", 0);
			educationId = JsonUtils.getInteger(object, "educationId", 0);
		}
		// A missing extra means add mode.
		from = getIntent().getIntExtra(EXTRA_FROM, FROM_ADD);
		fillLayout(findViewById(R.id.school_layout),"学校",school);
		fillLayout(findViewById(R.id.department_layout), "专业", department);
		// The degree code read from the entry must be a valid index into DEGREES, or this line
		// throws.
		fillLayout(findViewById(R.id.edu_level_layout), "学历", YSConstants.DEGREES[eduLevel]);
		if(entryTime>0) {
			// Multiplying by 1000L widens to long before scaling; seconds times 1000 in int
			// arithmetic would overflow for present-day timestamps.
			fillLayout(findViewById(R.id.time_range_layout), "时间段", TimeUtils.timeRangeToDateString(entryTime*1000L,"yyyy")+"-"+TimeUtils.timeRangeToDateString(graduationTime*1000L,"yyyy"));
		}else {
			fillLayout(findViewById(R.id.time_range_layout), "时间段","");
		}
		findViewById(R.id.add_btn).setOnClickListener(this);
		if(from==FROM_MODIFY) {
			((Button)findViewById(R.id.add_btn)).setText("确认修改");
			
		}
	}

	@Override
	protected CharSequence getNavigationTitle() {
		return "教育经历";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.edu_level_layout) {
			showDegreeDialog(v);
		} else if (v.getId() == R.id.time_range_layout) {
			Intent intent = new Intent(this, TimeRangeActivity.class);
			startActivityForResult(intent, REQUEST_CODE_TIME_RANGE);
		} else if (v.getId() == R.id.add_btn) {
			addEduExp();
		}
	}

	void showDegreeDialog(final View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		final String[] items = { "其他", "高中", "中专", "大专", "本科", "硕士", "博士" };
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// v is the tapped degree row, so its label is updated in place.
				fillLayout(v, "学历", items[which]);
				// every choice except the first maps to a degree code two above its list index
				if (which == 0) {
					eduLevel = which;
				} else {
					eduLevel = which + 2;
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers return early, which leaves the fields untouched and also
		// avoids reading a null data intent.
		if(resultCode!=RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_DEPARTMENT) {
			department = data.getStringExtra("attr");
			fillLayout(findViewById(R.id.department_layout), "专业", department);
		} else if (requestCode == REQUEST_CODE_SCHOOL) {
			school = data.getStringExtra("attr");
			fillLayout(findViewById(R.id.school_layout), "学校", school);
		} else if (requestCode == REQUEST_CODE_TIME_RANGE) {
			// A missing extra yields 0, which checkParams then rejects as no time entered.
			entryTime = data.getIntExtra("start_time", 0);
			graduationTime = data.getIntExtra("end_time", 0);
			fillLayout(findViewById(R.id.time_range_layout), "时间段",TimeUtils.timeRangeToDateString(entryTime*1000L,"yyyy")+"-"+TimeUtils.timeRangeToDateString(graduationTime*1000L,"yyyy"));
		}
	}

	boolean checkParams() {
		// Reads the visible text back into the fields, so the request sends what is shown rather
		// than only what the pickers returned.
		school = getItemValue(R.id.school_layout);
		department = getItemValue(R.id.department_layout);
		if (TextUtils.isEmpty(school)) {
			CustomToast.showToast("请填写学校", false, false);
		}else if(school.length() < 4 || school.length() > 10) {
			CustomToast.showToast("学校名称应在4-10字之间", false, false);
		} else if (TextUtils.isEmpty(department)) {
			CustomToast.showToast("请填写专业", false, false);
		} else if(department.length() < 2 || department.length() > 10) {
			CustomToast.showToast("专业应在2-10字之间", false, false);
		} else if (entryTime == 0) {
			CustomToast.showToast("请填写时间", false, false);
		} else {
			return true;
		}
		// Checks run in order, so only the first problem is shown in a toast.
		return false;
	}

	void addEduExp() {
		if (checkParams()) {
			final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(this);
			// A fresh queue is made for each submission and stopped in both callbacks once the
			// single request is done.
			final RequestQueue queue = Volley.newRequestQueue(this);
			String api = "/resume/add";
			HashMap<String, String> body = new HashMap<>();
			// Edit mode switches the endpoint and adds the entry id; every other field is the same
			// for add and update.
			if(from==FROM_MODIFY) {
				api = "/resume/update";
				body.put("educationId", ""+educationId);
			}
			body.put("uid", UserAccount.account.uid);
			body.put("sectionId", "3");
			body.put("school", school);
			body.put("specialty", department);
			// All values go into the body as strings, and the map is then serialized to a JSON
			// object string.
			body.put("degree", eduLevel + "");
			body.put("enrollTime", entryTime+"");
			body.put("graduationTime", graduationTime+"");
			FastJsonRequest request = new FastJsonRequest(Request.Method.POST, api, JSON.toJSONString(body),
					new ResponseListenerWrapper() {

						@Override
						public void onReceiveResponse(Object response) {
							loadingDialog.dismiss();
							queue.stop();
							Log.d("xkb", "respone:" + response);
							// A response without a code falls back to -1 and is handled as a
							// failure.
							int code = JsonUtils.getInteger(response, "code", -1);
							if (code == 0) {
								if(from==FROM_ADD) {
									CustomToast.showToast("添加成功", true, false);
								}else {
									CustomToast.showToast("修改成功", true, false);
								}
								MobclickAgent.onEvent(EduExpActivity.this, "kEvtResume", "教育");
								// Reports success to the activity that started this one before
								// closing.
								setResult(RESULT_OK);
								finish();
							} else {
								CustomToast.showToast(
										YSConstants.RequestResultCode.getErrorMessage(JsonUtils.getInteger(response, "code", 0)), false, false);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							loadingDialog.dismiss();
							queue.stop();
							CustomToast.showToast("连接服务器失败", false, false);
						}
					});
			// The loading dialog is shown before the request is queued, so a callback can always
			// dismiss it.
			loadingDialog.show();
			queue.add(request);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics library can time the session on this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
