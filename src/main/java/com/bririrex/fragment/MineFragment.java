/*
 * Shows an employee's own profile page with a completeness score built from five static parts:
 * user info is set to 30 and not changed in this class, each resume section earns 15 and the
 * introduction video earns 25. onInitView resets the four earned parts and sends a GET for the
 * resume, which fills the three resume parts. onReceiveUserInfo fills the video part. Both paths
 * call updateInfoPercent, which adds the parts and hands the total to setInfoPercent to show or
 * hide the hint of what is still missing. Another screen can push a new video URL through
 * updateIntroduceVideo, which this fragment receives in onReceive.
 */
package com.bririrex.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.umeng.analytics.MobclickAgent;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.data.extra.NotificationCenter;
import com.bririrex.xiaokebao.AddVideoActivity;
import com.bririrex.xiaokebao.MainContainerActivity;
import com.bririrex.xiaokebao.MyResumeActivity;
import com.bririrex.xiaokebao.R;
import com.bririrex.xiaokebao.ResumeActivity;

import java.util.ArrayList;

import utils.image.BitmapUtils;
import utils.network.ResponseListenerWrapper;

public class MineFragment extends BaseMineFragment {
	/**
	 * Notification key shared by updateIntroduceVideo, which posts it, and onReceive, which
	 * handles it.
	 */
	static final String KEY_UPDATE_INTRODUCE_VIDEO = "upload_introduce_video";
	/**
	 * The parts are static, so every instance shares them and they outlive the fragment. That is
	 * why onInitView zeroes them before any response arrives.
	 */
	public static int percentResumeEduExp = 0;
	public static int percentResumeWorkExp = 0;
	public static int percentIntroduceShow = 0;
	public static int percentResumeText = 0;
	public static int percentUserInfo = 30;
	
	Object resumeData;
	
	/**
	 * Both URLs come from the resumeBrief object in the user-info response. introduceUrl may be
	 * empty until that response arrives.
	 */
	String caseShowUrl, introduceUrl;
	
	
	@Override
	protected int getLayoutRes() {
		return R.layout.employee_mine;
	}
	
	@Override
	protected void onInitView() {
		percentIntroduceShow = 0;
		percentResumeEduExp = 0;
		percentResumeText = 0;
		percentResumeWorkExp = 0;
		
		// With the four earned parts at 0, this first call shows 30, the user-info share alone.
		updateInfoPercent();
		
		fillLayout(R.id.resume_layout, "    我的简历", "");
		fillLayout(R.id.preview_layout, "    预览我的页面", "");
		
		int size = 15;
		BitmapUtils.setLeftDrawable(findViewById(R.id.introduce_video_tv), R.drawable.ic_camera, size, size);
		findViewById(R.id.introduce_video_tv).setOnClickListener(this);
		
		size = 24;
		setLeftDrawable(findViewById(R.id.resume_layout), R.drawable.ic_resume, size, size);
		setLeftDrawable(findViewById(R.id.preview_layout), R.drawable.ic_eye, size, size);
		
		findViewById(R.id.introduce_video_tips_tv).setOnClickListener(this);
		
		super.onInitView();
		
		requestResume();
	}
	
	
	
	/**
	 * Requests "/resume/show/<uid>/0" for the current account. Each non-empty section raises its
	 * part from 0 to 15, and a missing section leaves it at 0. Errors are ignored, so on failure
	 * the shown percentage stays as it was.
	 */
	void requestResume() {
		String url = "/resume/show/" + UserAccount.account.uid + "/0";
		FastJsonRequest request = new FastJsonRequest(Method.GET, url, null,
				new ResponseListenerWrapper() {
					@Override
					public void onReceiveResponse(Object response) {
						Object obj = JsonUtils.getObject(response, "data");
						
						if (JsonUtils.length(JsonUtils.getObject(obj, "educations")) > 0)
							percentResumeEduExp = 15;
						
						if (JsonUtils.length(JsonUtils.getObject(obj, "jobs")) > 0)
							percentResumeWorkExp = 15;
						
						// Resume text counts as present only when brief.position is a non-empty
						// string.
						if (!TextUtils.isEmpty(JsonUtils.getString(JsonUtils.getObject(obj, "brief"), "position", "")))
							percentResumeText = 15;
						
						updateInfoPercent();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		requestQueue.add(request);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Both the video label and its tips label open the same video screen with the current
		// introduceUrl.
		if (v.getId() == R.id.introduce_video_tv || v.getId() == R.id.introduce_video_tips_tv) {
			AddVideoActivity.launch(v.getContext(), introduceUrl, AddVideoActivity.VIDEO_TYPE_INTRODUCE);
			MobclickAgent.onEvent(v.getContext(), "kEvtIntroShow", "进入");
		} else if (v.getId() == R.id.resume_layout) {
			MyResumeActivity.launch(v.getContext());
		} else if (v.getId() == R.id.preview_layout) {
			ResumeActivity.launch(v.getContext(), UserAccount.account.uid);
		}
	}
	
	@Override
	protected void onReceiveUserInfo(Object response) {
		super.onReceiveUserInfo(response);
		
		Object obj = JsonUtils.getObject(response, "resumeBrief");
		caseShowUrl = JsonUtils.getString(obj, "caseShow", "");
		introduceUrl = JsonUtils.getString(obj, "introduceShow", "");
		// Only a value of exactly 1 means the user has a resume; a missing field defaults to 0,
		// which gives false.
		UserAccount.account.hasResume = JsonUtils.getInteger(response, "hasResume", 0) == 1;
		
		// A non-empty intro URL earns the 25 share. The casts sit in try blocks, so a host of
		// another type or a detached fragment skips the tips call instead of crashing.
		if (!TextUtils.isEmpty(introduceUrl)) {
			percentIntroduceShow = 25;
			
			try {
				((MainContainerActivity)getActivity()).hideVideoTips();
			} catch (Exception e) {
			}
		} else {
			try {
				((MainContainerActivity)getActivity()).showVideoTips();
			} catch (Exception e) {
			}
		}
		
		// Gender is 1-based: 2 selects GENDERS[1], and 0 or below shows the unknown label. Work
		// years default to 0.5, and the prefix is added only above 0.5.
		int gender = JsonUtils.getInteger(response, "gender", 1);
		double workYear = JsonUtils.getDouble(response, "workYear", 0.5);
		((TextView) findViewById(R.id.position_tv)).setText(
				((gender > 0) ? YSConstants.GENDERS[gender - 1] : "性别未知") + " | "
				+ YSConstants.DEGREES[JsonUtils.getInteger(response, "degree", 0)] + " | "
				+ (workYear > 0.5 ? "工作" : "") + YSConstants.workYearToString(workYear));
		
		updateInfoPercent();
	}

	/**
	 * Left empty, so this fragment does nothing when setBaseInfo is called.
	 */
	@Override
	protected void setBaseInfo(Object response) {
	}
	
	
	@Override
	public void onReceive(Object sender, String key, Object obj) {
		super.onReceive(sender, key, obj);
		if ("refreshUserInfo".equals(key)) {
			// A refresh request fetches user info again, using the avatar view's context.
			requestUserInfo(avatarImageView.getContext());
		} else if (KEY_UPDATE_INTRODUCE_VIDEO.equals(key)) {
			// The payload must be a String or the cast throws. The score is recomputed with the
			// current parts.
			introduceUrl = (String) obj;
			updateInfoPercent();
		}
	}
	
	/**
	 * Static, so any screen can report a new video without holding this fragment. The notification
	 * is posted with a null sender.
	 */
	public static void updateIntroduceVideo(String url) {
		NotificationCenter.getInstance().postNotification(null, KEY_UPDATE_INTRODUCE_VIDEO, url);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking opens here and closes in onPause, so each visible period counts as one
		// page view.
		MobclickAgent.onPageStart("employee_mine");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("employee_mine");
	}

	@Override
	void updateInfoPercent() {
		setInfoPercent(percentIntroduceShow 
				+ percentResumeEduExp
				+ percentResumeText
				+ percentResumeWorkExp
				+ percentUserInfo);
	}
	
	@Override
	public void setInfoPercent(int percent) {
		super.setInfoPercent(percent);
		
		TextView tv = ((TextView) findViewById(R.id.required_percent_tv));
		// Only an exact 100 hides the hint. Otherwise each part still at 0 adds its label and
		// share, and the video part also decides whether the video tips are shown.
		if (percent == 100) {
			tv.setVisibility(View.INVISIBLE);
			findViewById(R.id.introduce_video_tips_tv).setVisibility(View.GONE);
			
			try {
				((MainContainerActivity)getActivity()).hideVideoTips();
			} catch (Exception e) {
			}
		} else {
			tv.setVisibility(View.VISIBLE);
			StringBuffer sb = new StringBuffer("还需要：");
			
			ArrayList<String> list = new ArrayList<String>();
			if (percentResumeText == 0)
				list.add("文字简历 15%");
			if (percentResumeWorkExp == 0)
				list.add("工作简历 15%");
			if (percentResumeEduExp == 0)
				list.add("教育简历 15%");
			if (percentIntroduceShow == 0){
				findViewById(R.id.introduce_video_tips_tv).setVisibility(View.VISIBLE);
				list.add("自荐视频 25%");
				
				try {
					((MainContainerActivity)getActivity()).showVideoTips();
				} catch (Exception e) {
				}
			}else{
				findViewById(R.id.introduce_video_tips_tv).setVisibility(View.GONE);
				try {
					((MainContainerActivity)getActivity()).hideVideoTips();
				} catch (Exception e) {
				}
			}
			
			// The first item is appended alone and the rest with ", " before them, so the text has
			// no leading separator.
			sb.append(list.get(0));
			for (int i = 1; i < list.size(); ++i) {
				sb.append(", ").append(list.get(i));
			}
			tv.setText(sb);		
		}
	}
}
