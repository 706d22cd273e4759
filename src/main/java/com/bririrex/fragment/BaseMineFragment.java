/*
 * Shows the signed-in user's profile page and keeps it in step with the server and with app-wide
 * notifications. onInitView wires the page, creates the Volley queue and requests the user record.
 * onReceiveUserInfo then copies fields into the shared UserAccount.account and refreshes the
 * avatar, name and interested count. An avatar change runs as a chain: a "setAvatar" notification
 * fetches a Qiniu upload token, uploadAvatar sends the chosen image, and on success updateAvatar
 * posts the new URL and saves the account. Other screens post the static keys below through
 * NotificationCenter to adjust the like count or reload the profile.
 */
package com.bririrex.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.easemob.chat.EMChatManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.squareup.picasso.Picasso;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.data.extra.NotificationCenter;
import com.bririrex.views.NavigationBar;
import com.bririrex.xiaokebao.InterestedListActivity;
import com.bririrex.xiaokebao.ModifyPasswordActivity;
import com.bririrex.xiaokebao.R;
import com.bririrex.xiaokebao.SettingActivity;
import com.bririrex.xiaokebao.UserInfoActivity;

import java.util.HashMap;

import org.json.JSONObject;

import utils.file.FileManager;
import utils.image.BitmapUtils;
import utils.image.RoundedTransformation;
import utils.network.ResponseListenerWrapper;

public class BaseMineFragment extends EditableItemFragment implements
		NotificationCenter.OnReceiveNotificationListener {

	/**
	 * Notification names handled in onReceive; the static helpers below post two of them.
	 */
	public static final String KEY_UPDATE_INFO_PERCENT = "updateInfoPercent";

	public static final String KEY_UPDATE_LIKE_COUNT = "updateLikeCount";

	public static final String KEY_UPDATE_USER_INFO = "updateUserInfo";

	ImageView avatarImageView;

	/**
	 * Set by a successful token response in requestQiniuToken and read by uploadAvatar, so it must
	 * be filled before an upload starts.
	 */
	String qiniuToken;

	RequestQueue requestQueue;

	/**
	 * One id shared by every show and cancel call of the avatar upload status.
	 */
	public static final int UPLOAD_NOTIFICATION_ID = 100;

	/**
	 * Chosen in onInitView from the user's role: the JSON key the count is read from. It stays
	 * empty until then.
	 */
	String interestedCountKey = "";

	String interestedTitle = "";

	/**
	 * Loaded from the user record, then shifted by the deltas that KEY_UPDATE_LIKE_COUNT
	 * notifications carry.
	 */
	int interestedCount = 0;

	static final String TITLE_SPACE = "    ";

	@Override
	protected int getLayoutRes() {
		return R.layout.fragment_mine;
	}

	@Override
	protected void onInitNavigationBar(NavigationBar navigationBar) {
		navigationBar.setCenterText("我的");
		// A long press on the title opens a list dialog that shows the current uid; returning true
		// consumes the press.
		navigationBar.getCenterTextView().setOnLongClickListener(
				new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						showUserInfoDialog(v.getContext());
						return true;
					}
				});
	}

	void showUserInfoDialog(Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setItems(new String[] { "uid:" + UserAccount.account.uid }, null);
		alert.show();
	}

	@Override
	protected void onInitView() {
		findViewById(R.id.setting_img).setOnClickListener(this);
		findViewById(R.id.modify_personal_info_tv).setOnClickListener(this);
		findViewById(R.id.avatar_layout).setOnClickListener(this);
		NotificationCenter.getInstance().registerListener(null, "setAvatar",
				this);
		avatarImageView = (ImageView) findViewById(R.id.avatar_img);
		// The queue must exist before requestUserInfo, because that method adds its request to it.
		requestQueue = Volley.newRequestQueue(avatarImageView.getContext());
		requestUserInfo(findViewById(R.id.avatar_img).getContext());
		avatarImageView.setOnClickListener(this);

		// Bosses read likeProfileCnt and every other role reads likePositionCnt. Volley delivers
		// the user-info response on the main thread after this method returns, so the key is
		// already set when onReceiveUserInfo reads it.
		if (YSConstants.ROLE_BOSS == UserAccount.account.role) {
			interestedTitle = "感兴趣的人才";
			interestedCountKey = "likeProfileCnt";
		} else {
			interestedTitle = "感兴趣的工作";
			interestedCountKey = "likePositionCnt";
		}

		fillLayout(R.id.intested_layout, TITLE_SPACE + interestedTitle, "");
		setLeftDrawable(findViewById(R.id.intested_layout),
				R.drawable.ic_interested, 24, 24);
		BitmapUtils.setRightDrawable(findViewById(R.id.modify_personal_info_tv),
				R.drawable.ic_pencil, 15, 15);
		
		// Shows the cached avatar at once; onReceiveUserInfo loads it again from the fresh record.
		if (!TextUtils.isEmpty(UserAccount.account.avatarUrl)) {
			Picasso.with(findViewById(R.id.avatar_img).getContext()).load(UserAccount.account.avatarUrl + "?imageView2/1/h/100/w/100")
			.transform(new RoundedTransformation(0, 0))
			.into(((ImageView) findViewById(R.id.avatar_img)));
		}

		((TextView) findViewById(R.id.name_tv))
				.setText(UserAccount.account.username);
	}

	protected void setBaseInfo(Object json) {

	}

	/**
	 * Colour by threshold: at most 50 is red, 51 to 99 is orange, 100 and above is green. For
	 * example, 75 shows orange with text ending in "75%".
	 */
	public void setInfoPercent(int percent) {
		TextView textView = (TextView) findViewById(R.id.percent_tv);
		int color = getResources().getColor(R.color.percent_green);
		if (percent <= 50) {
			color = getResources().getColor(R.color.percent_red);
		} else if (percent < 100) {
			color = getResources().getColor(R.color.percent_orange);
		}
		textView.setText("完成度" + percent + "%");
		textView.setTextColor(color);
	}

	protected void requestUserInfo(Context context) {

		// The uid fills both path segments.
		String url = "/user/info/" + UserAccount.account.uid + "/"
				+ UserAccount.account.uid;

		FastJsonRequest request = new FastJsonRequest(Request.Method.GET, url,
				null, new ResponseListenerWrapper() {

					@Override
					public void onReceiveResponse(Object response) {
						// Only code 0 counts as success, and a missing code reads as -1. The data
						// object goes onto the shared account before the view is refreshed from
						// it.
						if (JsonUtils.getInteger(response, "code", -1) == 0) {
							UserAccount.account.jsonData = JsonUtils
									.getObject(response, "data");
							onReceiveUserInfo(UserAccount.account.jsonData);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

		requestQueue.add(request);
	}

	protected void onReceiveUserInfo(Object json) {
		// Missing fields fall back to empty strings, so an absent avatar clears the cached URL and
		// skips the image load.
		UserAccount.account.avatarUrl = JsonUtils.getString(json, "avatar", "");
		if (!TextUtils.isEmpty(UserAccount.account.avatarUrl)) {
			Picasso.with(findViewById(R.id.avatar_img).getContext()).load(UserAccount.account.avatarUrl + "?imageView2/1/h/100/w/100")
					.transform(new RoundedTransformation(0, 0))
					.into(((ImageView) findViewById(R.id.avatar_img)));
		}
		UserAccount.account.companyName = JsonUtils.getString(json,
				"companyName", "");
		UserAccount.account.weixin = JsonUtils.getString(json, "weixinId", "");
		((TextView) findViewById(R.id.name_tv)).setText(JsonUtils.getString(
				json, "username", ""));
		
		// The chat nickname falls back to the uid when the record has no username.
		EMChatManager.getInstance().updateCurrentUserNick(
				JsonUtils.getString(json, "username", UserAccount.account.uid));
		
		// Defaults apply when the record omits an interval: 1 for likes, and 2 for both show and
		// new.
		UserAccount.account.likeNotifyInterval = JsonUtils.getInteger(json, "likeNotifyInterval", 1);
		UserAccount.account.showNotifyInterval = JsonUtils.getInteger(json, "showNotifyInterval", 2);
		UserAccount.account.newNotifyInterval = JsonUtils.getInteger(json, "newNotifyInterval", 2);
		// A count of 0 or less leaves the value text empty instead of showing "0".
		interestedCount = JsonUtils.getInteger(json, interestedCountKey, 0);
		fillLayout(findViewById(R.id.intested_layout), TITLE_SPACE
				+ interestedTitle, interestedCount > 0 ? "" + interestedCount : "");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onInitView, so the notification center no longer holds
		// this fragment.
		NotificationCenter.getInstance().unregisterListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.avatar_layout) {
			// The avatar row posts chooseAvatar only while the fragment is attached to an
			// activity; the avatar image below posts it unconditionally.
			if (getActivity() != null) {
				NotificationCenter.getInstance().postNotification(null,
						"chooseAvatar", null);
			}
		} else if (v.getId() == R.id.modify_password_layout) {
			ModifyPasswordActivity.launch(v.getContext());
		} else if (v.getId() == R.id.modify_personal_info_tv) {
			Intent intent = new Intent(v.getContext(), UserInfoActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.avatar_img) {
			NotificationCenter.getInstance().postNotification(null,
					"chooseAvatar", null);
		} else if (v.getId() == R.id.intested_layout) {
			Intent intent = new Intent(v.getContext(),
					InterestedListActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.setting_img) {
			SettingActivity.launch(v.getContext());
		}
	}

	@Override
	public void onReceive(Object sender, String name, Object param) {
		if ("setAvatar".equals(name)) {
			// Starts the upload chain by asking for a token scoped to this uid. The tag later
			// routes the token to uploadAvatar in onReceiveQiniuToken.
			requestQiniuToken(UserAccount.MAIN_HOST
					+ "/upload/token/qinmi-picture/avatar/"
					+ UserAccount.account.uid, "tag_avatar");
		} else if (KEY_UPDATE_INFO_PERCENT.equals(name)) {
			updateInfoPercent();
		} else if (KEY_UPDATE_LIKE_COUNT.equals(name)) {
			// param must be an Integer delta, as updateLikeCount posts. For example, a count of 3
			// with param -1 shows "2", and reaching 0 clears the text.
			interestedCount += (Integer) param;
			fillLayout(findViewById(R.id.intested_layout), TITLE_SPACE
					+ interestedTitle,interestedCount > 0 ? "" + interestedCount : "");
		}else if(KEY_UPDATE_USER_INFO.equals(name)){
			// Reloads the whole record instead of patching single fields.
			requestUserInfo(avatarImageView.getContext());
		}
	}
	
	/**
	 * Static, so any screen can adjust the count without a reference to this fragment; the change
	 * arrives through onReceive.
	 */
	public static void updateLikeCount(int increasement) {
		NotificationCenter.getInstance().postNotification(null,KEY_UPDATE_LIKE_COUNT, increasement);
	}

	public static void updateUserInfo(){
		NotificationCenter.getInstance().postNotification(null,KEY_UPDATE_USER_INFO, null);
	}
	
	void requestQiniuToken(String url, final String tag) {
		// The uploading status appears before the token request, so it covers the whole chain.
		// Each failure path shows a failure message and then cancels the same id.
		NotificationCenter.showStatusNotification(avatarImageView.getContext(),
				BaseMineFragment.UPLOAD_NOTIFICATION_ID, "正在上传...");
		FastJsonRequest request = new FastJsonRequest(Request.Method.GET, url, null,
				new ResponseListenerWrapper() {

					@Override
					public void onReceiveResponse(Object response) {
						// The token sits at data.uploadToken. It is kept in qiniuToken because
						// uploadAvatar reads the field, not the method argument.
						if (JsonUtils.getInteger(response, "code", -1) == 0) {
							qiniuToken = JsonUtils.getString(JsonUtils
									.getObject(response, "data"),
									"uploadToken", "");
							onReceiveQiniuToken(qiniuToken, tag);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						NotificationCenter.showStatusNotification(avatarImageView.getContext(),
								UPLOAD_NOTIFICATION_ID, "上传失败，请重试");
						NotificationCenter.cancelNotification(avatarImageView.getContext(), UPLOAD_NOTIFICATION_ID);
					}
				});
		requestQueue.add(request);
	}

	void onReceiveQiniuToken(String token, String tag) {
		// Only the avatar tag triggers an upload.
		if ("tag_avatar".equals(tag)) {
			uploadAvatar();
		}
	}

	void updateAvatar() {
		// The body is sent as JSON with uid and avatar. By this point avatar already holds the
		// uploaded URL, set in uploadAvatar's callback.
		String url = UserAccount.MAIN_HOST + "/user/update";
		HashMap<String, String> postBody = new HashMap<String, String>();
		postBody.put("uid", UserAccount.account.uid);
		postBody.put("avatar", UserAccount.account.avatarUrl);

		FastJsonRequest request = new FastJsonRequest(Request.Method.POST, url,
				JSON.toJSONString(postBody), new ResponseListenerWrapper() {
					@Override
					public void onReceiveResponse(Object response) {
						if (JsonUtils.getInteger(response, "code", -1) == 0) {
							NotificationCenter
							.showStatusNotification(
									avatarImageView.getContext(),
									UPLOAD_NOTIFICATION_ID, "上传成功");
							NotificationCenter.cancelNotification(avatarImageView.getContext(), UPLOAD_NOTIFICATION_ID);
							// The new avatarUrl is persisted only after the server accepts it.
							UserAccount.account.save();
						}else {
							NotificationCenter
							.showStatusNotification(
									avatarImageView.getContext(),
									UPLOAD_NOTIFICATION_ID, "上传失败，请重试");
							NotificationCenter.cancelNotification(avatarImageView.getContext(), UPLOAD_NOTIFICATION_ID);
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		requestQueue.add(request);
	}

	void uploadAvatar() {
		// The storage key joins the uid and the current time in milliseconds, e.g.
		// xkb/avatar/42/123456.jpg, so successive uploads get distinct keys.
		String key = "xkb/avatar/" + UserAccount.account.uid + "/"
				+ System.currentTimeMillis() + ".jpg";
		final ImageView avatar = (ImageView) findViewById(R.id.avatar_img);
		// The public URL is the fixed host followed by the storage key; this is the value later
		// saved as the avatar.
		final String url =  "http://pic.photohost.example/" + key;
		// The bitmap is decoded from BitmapUtils.imageUri as an argument, so decoding finishes
		// before the upload call begins.
		FileManager.qiniuUpload(
				BitmapUtils.decodeBitmap(getActivity(),
						BitmapUtils.imageUri, 1), qiniuToken, key,
				new UpCompletionHandler() {

					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject response) {
						// On failure the chain stops here, and both the displayed avatar and the
						// account stay unchanged.
						if (!info.isOK()) {
							NotificationCenter.showStatusNotification(avatarImageView.getContext(),
									UPLOAD_NOTIFICATION_ID, "上传失败，请重试");
							NotificationCenter.cancelNotification(avatarImageView.getContext(), UPLOAD_NOTIFICATION_ID);
							return;
						}
						Picasso.with(avatar.getContext()).load(url + "?imageView2/1/h/100/w/100")
								.transform(new RoundedTransformation(0, 0))
								.into(((ImageView) findViewById(R.id.avatar_img)));
						// Must be set before updateAvatar, because that method reads the URL from
						// the account.
						UserAccount.account.avatarUrl = url;
						updateAvatar();
					}
				}, null);
		// Clearing the uri does not affect this upload, since the image was already decoded above.
		BitmapUtils.imageUri = null;
	}

	synchronized void updateInfoPercent(){
		
	}

	public void setLeftDrawable(View layout, int resId, int width, int height) {
		// Puts the icon on the row's item_name_tv, so the layout passed in must contain that view.
		BitmapUtils.setLeftDrawable((TextView) layout.findViewById(R.id.item_name_tv), resId, width, height);
	}
	
	public void setRightDrawable(View layout, int resId, int width, int height) {
		BitmapUtils.setRightDrawable((TextView) layout.findViewById(R.id.item_name_tv), resId, width, height);
	}
	
	/**
	 * Returns companyShortName when it is non-empty; otherwise returns companyName, or an empty
	 * string if both are missing.
	 */
	public static String getCompanyName(Object json){
		return TextUtils.isEmpty(JsonUtils.getString(json, "companyShortName", "")) 
				? JsonUtils.getString(json,"companyName", "") : JsonUtils.getString(json,"companyShortName", "");
	}
	
}
