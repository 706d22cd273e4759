/*
 * Collects an interview's position, address, remark and time range for a candidate, posts it to
 * "/interview/add", and returns the posted fields as JSON on success. launch starts it for a
 * result with the candidate uid and an optional position id. Start and end times are linked
 * through duration: picking a start keeps the gap, and picking an end resets it. The navigation
 * bar's right text runs checkParams and then submit. A reply code of 0 closes the screen with the
 * result; any other code shows a toast. requestQueue is created in onInitView and stopped in
 * onDestroy.
 */
package com.bririrex.xiaokebao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.data.extra.TimeUtils;
import com.bririrex.dialog.DatetimeDialog;
import com.bririrex.views.CustomToast;
import com.bririrex.views.DatetimeWheel;
import com.bririrex.views.NavigationBar;

import java.util.HashMap;

import utils.network.ResponseCallback;

public class EditInterviewActivity extends EditableItemActivity {
	
	public static final String EXTRA_POSITION_ID = "position_id";
	public static final String EXTRA_UID = "uid";
	
	static final String INTERVIEW_POSITION = "面试职位";
	static final String INTERVIEW_ADDRESS = "预约地点";
	static final String INTERVIEW_REMARK = "面试备注";
	public static final String START_TIME_FORMAT = "yyyy年MM月dd HH:mm";
	public static final String END_TIME_FORMAT = "HH:mm";
	
	RequestQueue requestQueue;
	
	String interviewAddress;
	String interviewRemark;
	/**
	 * Index into UserAccount.account.positions. submit reads the positionId from this entry.
	 */
	int positionIndex;
	
	long startTime, endTime;
	/**
	 * Gap between start and end in milliseconds, initially 3,600,000 (one hour).
	 */
	long duration = 1 * 60 * 60 * 1000;
	
	TextView startTimeTextView, endTimeTextView;
	
	/**
	 * Passes the uid and position id as extras, and plays a slide-up enter animation that finish
	 * later mirrors.
	 */
	public static void launch(Activity context, int requestCode, String uid, int positionId) {
		Intent intent = new Intent(context, EditInterviewActivity.class);
		intent.putExtra(EXTRA_UID, uid);
		intent.putExtra(EXTRA_POSITION_ID, positionId);
		context.startActivityForResult(intent, requestCode);
		context.overridePendingTransition(R.anim.in_bottom_to_top, R.anim.out_fade);
	}

	@Override
	protected void onInitView() {
		requestQueue = Volley.newRequestQueue(this);
		
		initPosition();
		
		fillLayout(R.id.address_layout, INTERVIEW_ADDRESS, "");
		fillLayout(R.id.remark_layout, INTERVIEW_REMARK, "");
		
		findViewById(R.id.start_time_layout).setOnClickListener(this);
		findViewById(R.id.end_time_layout).setOnClickListener(this);
		
		startTimeTextView = (TextView) findViewById(R.id.start_time_tv);
		endTimeTextView = (TextView) findViewById(R.id.end_time_tv);
		startTime = System.currentTimeMillis();
		endTime = startTime + duration;
		// The start shows a full date and time, while the end shows only the time of day.
		startTimeTextView.setText(TimeUtils.timestampToDateString(startTime, START_TIME_FORMAT));
		endTimeTextView.setText(TimeUtils.timestampToDateString(endTime, END_TIME_FORMAT));
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_edit_interview;
	}

	@Override
	protected void onInitNavigationBar(NavigationBar navigationBar) {
		super.onInitNavigationBar(navigationBar);
		navigationBar.setRightText("发送");
		navigationBar.getRightTextView().setOnClickListener(this);
	}
	
	void initPosition() {
		// -1 means no preset position. The field is then left empty, and checkParams forces the
		// user to choose one.
		int positionId = getIntent().getIntExtra(EXTRA_POSITION_ID, -1);
		if (positionId != -1) {
			// If the id is not among the account's positions, the index stays 0 and the first
			// position is shown.
			positionIndex = 0;
			for (int i = 0; i < JsonUtils.length(UserAccount.account.positions); i++) {
				if (positionId == JsonUtils.getInteger(JsonUtils.getObject(UserAccount.account.positions, i), "positionId", 0)) {
					positionIndex = i;
					break;	
				}
			}
			fillLayout(R.id.position_layout, INTERVIEW_POSITION, 
					 (JsonUtils.getString(JsonUtils.getObject(UserAccount.account.positions, positionIndex), "position", "")
							 + "-" + YSConstants.getSubPosition(JsonUtils.getObject(UserAccount.account.positions, positionIndex))));
		} else {
			fillLayout(R.id.position_layout, INTERVIEW_POSITION, "");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.start_time_layout) {
			// A new start carries the end along with it: for example, a 9:00 start with a one-hour
			// duration gives a 10:00 end.
			DatetimeDialog.createDatetimeDialog(this, startTime, new DatetimeWheel.OnDatetimeChangeListener() {
				@Override
				public void onDatetimeChange(long time) {
					startTimeTextView.setText(TimeUtils.timestampToDateString(time, START_TIME_FORMAT));
					startTime = time;
					endTime = startTime + duration;
					endTimeTextView.setText(TimeUtils.timestampToDateString(endTime, END_TIME_FORMAT));
				}
			}).show();
		} else if (v.getId() == R.id.end_time_layout){
			// The picker opens at start plus the current duration.
			DatetimeDialog.createDatetimeDialog(this, startTime + duration, 1, new DatetimeWheel.OnDatetimeChangeListener() {
				@Override
				public void onDatetimeChange(long time) {
					endTimeTextView.setText(TimeUtils.timestampToDateString(time, END_TIME_FORMAT));
					endTime = time;
					// The new gap is stored, so the next change of start preserves it.
					duration = endTime - startTime;
				}
			}).show();
		} else if (v.getId() == R.id.position_layout) {
			showPostionsDialog();
		} else if (v.getId() == R.id.right_tv && checkParams()) {
			submit();
		}
	}
	
	void showPostionsDialog() {
		final String[] items = new String[JsonUtils.length(UserAccount.account.positions)];
		for (int i = 0; i < items.length; i++) {
			Object eachPosition = JsonUtils.getObject(UserAccount.account.positions, i);
			// A missing subPosition2 counts as "all". Labels are "A-B", or "A-B-C" when
			// subPosition2 is present and not "all".
			String subPosition2 = JsonUtils.getString(eachPosition, "subPosition2", "all");
			items[i] = JsonUtils.getString(eachPosition, "position", "") + "-" + JsonUtils.getString(eachPosition, "subPosition", "")
					+ ("all".equals(subPosition2) ? "" : ("-" + subPosition2));
		}
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("请选择职位");
		alert.setItems(items, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			positionIndex = which;
			fillLayout(R.id.position_layout, INTERVIEW_POSITION, items[which]);
		  }
		});
		alert.show();
	}
	
	boolean checkParams() {
		// Both checks run, so both toasts can appear at once.
		boolean valid = true;
		interviewAddress = getItemValue(R.id.address_layout);
		interviewRemark = getItemValue(R.id.remark_layout);
		if (TextUtils.isEmpty(getItemValue(R.id.position_layout))) {
			CustomToast.showToast("请选择面试职位", false, false);
			valid = false;
		}
		if (TextUtils.isEmpty(interviewAddress)) {
			CustomToast.showToast("请填写预约地点", false, false);
			valid = false;
		}
		
		return valid;
	}

	/* 
	 * 提交面试
	 */
	void submit() {
		final HashMap<String, String> postBody = new HashMap<String, String>();
		// Falls back to "0" when the selected entry lacks positionId.
		postBody.put("positionId", "" + JsonUtils.getInteger(JsonUtils.getObject(UserAccount.account.positions, positionIndex), "positionId", 0));
		postBody.put("candidate", getIntent().getStringExtra(EXTRA_UID));
		// Times are sent in seconds: a one-hour range gives appointmentTime start/1000 and
		// duration "3600".
		postBody.put("appointmentTime", "" + (startTime / 1000));
		postBody.put("duration", "" + ((endTime - startTime) / 1000));
		postBody.put("addr", interviewAddress);
		postBody.put("remark", interviewRemark);
		postBody.put("detailAddr", "");
		FastJsonRequest request = new FastJsonRequest(
				Request.Method.POST, 
				"/interview/add", 
				JSON.toJSONString(postBody),
				new ResponseCallback() {					
			
		    @Override
			public void onErrorResponse(VolleyError error) {
		    	hideLoadingView();
			}
			
			@Override
			public void onReceiveResponse(Object data) {
					  hideLoadingView();
					  if (JsonUtils.getInteger(data, "code", -1) == 0) {
						  // The same map is reused for the result, with the displayed position
						  // label added so the caller can show it.
						  postBody.put("position", getItemValue(R.id.position_layout));
						  setResult(RESULT_OK, new Intent().putExtra("interview", JSON.toJSONString(postBody)));
						  finish();
					  } else {
						  CustomToast.showToast(YSConstants.RequestResultCode.getErrorMessage(JsonUtils.getInteger(data, "code", 0)), false, false);
					  }
			}
			
		});
		// The loading view is shown before the request is queued, and both callbacks hide it.
		showLoadingView();
		requestQueue.add(request);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Slides the screen back down, the reverse of the enter animation used in launch.
		overridePendingTransition(0, R.anim.out_top_to_bottom); // 离场界面
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops this screen's own queue, which was created in onInitView.
		requestQueue.stop();
	}
}
