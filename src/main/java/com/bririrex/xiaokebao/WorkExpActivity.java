/*
 * Edits one work-experience entry of the user's résumé, either creating it or changing an existing
 * one. onInitView seeds the fields from a JSON string passed in the intent and shows them in
 * labelled rows. The position picker, time-range screen and trade dialog each overwrite their
 * fields and refresh their row, while company, department and description are read back from their
 * rows only on submit. addWorkExp validates the fields and posts them to the add or update
 * endpoint, chosen by the launch mode, and finishes with RESULT_OK when the server returns code 0.
 */
package com.bririrex.xiaokebao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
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

public class WorkExpActivity extends EditableItemActivity {
	public final static String EXTRA_JOBS = "jobs";
	public final static String EXTRA_FROM = "from";
	public final static int FROM_ADD = 1;
	public final static int FROM_MODIFY = 2;
	public final static int REQUEST_CODE_POSITION = 1;
	public final static int REQUEST_CODE_COMPANY_NAME = 2;
	public final static int REQUEST_CODE_TIME_RANGE = 3;
	
	String position = "";
	String subPosition = "";
	String subPosition2 = "";
	
	String companyName = "";
	String trade = "";
	String workDescription = "";
	String department = "";
	/**
	 * Join and resign times are held in seconds and multiplied by 1000 before formatting; a resign
	 * time of 0 is sent as the current job.
	 */
	int joinTime;
	int resignTime;
	int jobId;
	/**
	 * Selects the endpoint, the button text and the success message; onInitView defaults it to
	 * FROM_ADD when the intent carries no value.
	 */
	int from; //1:add 2:modify;
	
	@Override
	protected int getLayoutRes() {
		return R.layout.activity_add_work_exp;
	}

	@Override
	protected void onInitView() {
		// With no entry JSON, which is the add case, every field keeps its initial value; keys
		// missing from the JSON fall back to the defaults given here.
		if(getIntent().getStringExtra(EXTRA_JOBS) != null){
			Object jobs = JsonUtils.Parse(getIntent().getStringExtra(EXTRA_JOBS));
			position = JsonUtils.getString(jobs, "position", "");
			subPosition = JsonUtils.getString(jobs, "subPosition", "");
			// Defaulting to "all" makes the position label leave out its third part when the entry
			// has none.
			subPosition2 = JsonUtils.getString(jobs, "subPosition2", "all");
			companyName = JsonUtils.getString(jobs, "companyName", "");
			joinTime = JsonUtils.getInteger(jobs, "joinTime", 0);
			resignTime = JsonUtils.getInteger(jobs, "resignTime", 0);
			trade = JsonUtils.getString(jobs, "trade", "");
			jobId = JsonUtils.getInteger(jobs, "jobId", 0);
			workDescription = JsonUtils.getString(jobs, "workDesc", "");
			department = JsonUtils.getString(jobs, "department", department);
		}
		
		from = getIntent().getIntExtra(EXTRA_FROM, FROM_ADD);
		
		// The label is position-subPosition, plus -subPosition2 unless that is "all":
		// "A","B","all" gives "A-B", and "A","B","C" gives "A-B-C".
		fillLayout(findViewById(R.id.position_layout), "职位", position + "-" + subPosition + ("all".equals(subPosition2)?"":"-" + subPosition2));
		fillLayout(findViewById(R.id.company_layout), "公司名称", companyName);
		fillLayout(findViewById(R.id.trade_layout), "行业", trade);
		// A join time of 0 means no range is set, so the row stays empty. The 1000l factor makes
		// the product a long, since a seconds value such as 1,500,000,000 times 1000 would
		// overflow int.
		if(joinTime > 0)
			fillLayout(findViewById(R.id.time_range_layout), "时间段", TimeUtils.timeRangeToDateString(joinTime * 1000l, "yyyy") + "-" + TimeUtils.timeRangeToDateString(resignTime * 1000l, "yyyy"));
		else
			fillLayout(findViewById(R.id.time_range_layout), "时间段", "");
		fillLayout(R.id.description_layout, "详细描述", workDescription);
		fillLayout(R.id.department_layout, "所在部门", department);
		findViewById(R.id.add_btn).setOnClickListener(this);
		if(from == FROM_MODIFY){
			((Button)findViewById(R.id.add_btn)).setText("确认修改");
		}
	}

	@Override
	protected CharSequence getNavigationTitle() {
		return "工作经历";
	}

	@Override
	public void onClick(View v) {
		// Company, department and description rows are not dispatched here; checkParams reads
		// their values straight from the rows.
		if(v.getId() == R.id.position_layout){
			TopPositionListActivity.launch(this, REQUEST_CODE_POSITION);
		} else if(v.getId() == R.id.time_range_layout){
			Intent intent = new Intent(this, TimeRangeActivity.class);
			startActivityForResult(intent, REQUEST_CODE_TIME_RANGE);
		} else if(v.getId() == R.id.trade_layout){
			showIdealTradeDialog(v);
		} else if(v.getId() == R.id.add_btn){
			addWorkExp();
		}
	}

	void showIdealTradeDialog(final View v){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setItems(YSConstants.TRADES, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the same TRADES array the dialog lists, so the chosen label and
				// the stored value match.
				trade = YSConstants.TRADES[which];
				fillLayout(v, "行业", trade);
			}
		});
		
		dialog.show(); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current values and labels untouched.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_CODE_POSITION){
				position = data.getStringExtra("position");
				subPosition = data.getStringExtra("subposition");
				subPosition2 = data.getStringExtra("subposition2");
				fillLayout(findViewById(R.id.position_layout), "职位", position + "-" + subPosition + ("all".equals(subPosition2)?"":"-" + subPosition2));
			} else if(requestCode == REQUEST_CODE_COMPANY_NAME){
				companyName = data.getStringExtra("attr");
				fillLayout(findViewById(R.id.company_layout), "公司名称", companyName);
			}else if(requestCode == REQUEST_CODE_TIME_RANGE){
				// Both times default to 0 when the extra is missing, and checkParams then rejects
				// a join time of 0.
				joinTime = data.getIntExtra("start_time", 0);
				resignTime = data.getIntExtra("end_time", 0);
				fillLayout(findViewById(R.id.time_range_layout), "时间段", TimeUtils.timeRangeToDateString(joinTime * 1000l, "yyyy") + "-" + TimeUtils.timeRangeToDateString(resignTime * 1000l, "yyyy"));
			}
		}
	}
	
	/**
	 * Copies the free-text rows into the fields first, so addWorkExp sends what is on screen.
	 * Checks run in order, and only the first missing value gets a toast. Position is tested
	 * through subPosition alone, and the description may be empty.
	 */
	boolean checkParams(){
		companyName = getItemValue(R.id.company_layout);
		workDescription = getItemValue(R.id.description_layout);
		department = getItemValue(R.id.department_layout);
		if(TextUtils.isEmpty(subPosition)){
			CustomToast.showToast("请填写职位", false, false);
			return false;
		} else if(TextUtils.isEmpty(companyName)){
			CustomToast.showToast("请填写公司名称", false, false);
			return false;
		} else if(TextUtils.isEmpty(department)){
			CustomToast.showToast("请填写所在部门", false, false);
			return false;
		} else if(TextUtils.isEmpty(trade)){
			CustomToast.showToast("请填写行业", false, false);
			return false;
		} else if(joinTime == 0){
			CustomToast.showToast("请填写时间段", false, false);
			return false;
		} else
			return true;
	}
	
	void addWorkExp(){
		if(!checkParams())
			return;
		final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(this);
		// A fresh queue is built for each submission and stopped in both callbacks once its single
		// request completes.
		final RequestQueue queue = Volley.newRequestQueue(this);
		HashMap<String,String> params = new HashMap<String,String>();
		String url = "/resume/add";
		// Only an update carries jobId, taken from the entry JSON, or 0 if it was absent.
		if(from == FROM_MODIFY){
			url = "/resume/update";
			params.put("jobId", "" + jobId);
		}
		params.put("uid", UserAccount.account.uid);
		params.put("sectionId","2");
		params.put("companyName", companyName);
		params.put("joinTime", "" + joinTime);
		params.put("resignTime", "" + resignTime);
		// 1 when resignTime is 0, otherwise 0, so an entry with no end time is flagged as the
		// current job.
		params.put("isCurrentJob", "" + (resignTime == 0?1:0));
		params.put("position", position);
		params.put("subPosition", subPosition);
		params.put("subPosition2", subPosition2);
		params.put("trade", trade);
		params.put("workDesc", workDescription);
		params.put("department", department);
		
		// The map is serialized as the JSON request body, so every value goes as a string.
		FastJsonRequest request = new FastJsonRequest(Method.POST, url, JSON.toJSONString(params), new ResponseListenerWrapper(){

			@Override
			public void onReceiveResponse(Object response) {
				loadingDialog.dismiss();
				queue.stop();
				// Code 0 is success. A response without a code reads as -1 here and fails the
				// check, and its message is then looked up with 0.
				if(JsonUtils.getInteger(response, "code", -1) == 0){
					if(from == FROM_ADD)
						CustomToast.showToast("添加成功", true, false);
					else
						CustomToast.showToast("修改成功", true, false);
					MobclickAgent.onEvent(WorkExpActivity.this, "kEvtResume", "工作"); 
					// Reports RESULT_OK to the screen that started this one for a result, then
					// closes.
					WorkExpActivity.this.setResult(RESULT_OK);
					finish();
				} else {
					CustomToast.showToast(YSConstants.RequestResultCode.getErrorMessage(JsonUtils.getInteger(response, "code", 0)), false, false);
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
		// Shown before queueing so that whichever callback runs has an open dialog to dismiss.
		loadingDialog.show();
		queue.add(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below to bracket this screen's analytics session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
