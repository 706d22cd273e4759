/*
 * Shows and edits the signed-in user's profile: name, gender, degree, work years, company
 * position, WeChat id, role and avatar. The form is filled from the cached
 * UserAccount.account.jsonData, or fetched from the server when nothing is cached. Dialog choices
 * and the uploaded avatar are written into the activity's fields, and save() reads them back,
 * checks them and posts them. onInitView also requests a Qiniu upload token; handleImage needs
 * that token before it can upload a picked photo. After a successful update the shared UserAccount
 * is changed, saved and has its cache cleared.
 */
package com.bririrex.xiaokebao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.fragment.BaseMineFragment;
import com.bririrex.views.CustomToast;
import com.bririrex.views.LoadingDialog;
import com.bririrex.views.NavigationBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utils.file.FileManager;
import utils.image.BitmapUtils;
import utils.image.RoundedTransformation;
import utils.network.ResponseListenerWrapper;

public class UserInfoActivity extends EditableItemActivity implements View.OnClickListener {

	/**
	 * Read in onInitView; when the extra is absent the activity behaves as if opened with
	 * FROM_MINE.
	 */
	public static final String EXTRA_FROM = "from";
	// 从我的页面跳转过来的
	public static final int FROM_MINE = 1;
	/**
	 * In this flow the back key is blocked, and a successful save opens MainContainerActivity
	 * before finishing.
	 */
	public static final int FROM_REGISTER = 2;

	/**
	 * onActivityResult skips results with either of these codes, so they are never taken as image
	 * picks.
	 */
	public static final int REQUEST_CODE_UPDATE_NAME = 10002;
	public static final int REQUEST_CODE_UPDATE_WEIXIN = 10001;
	/**
	 * Placeholder text shown in required rows during registration; getLayoutValue reads it back as
	 * an empty value.
	 */
	static final String HINT = "*必填*";

	String name, weixin, companyPosition, avatarUrl;
	/**
	 * 0 means unset; showGenderDialog stores index + 1, so a non-zero value is a 1-based index
	 * into GENDERS.
	 */
	int gender = 0;
	/**
	 * Used as an index into SUB_WORK_YEARS after an int cast; the dialog's first entry stores 0.5,
	 * which truncates back to index 0.
	 */
	double workYear = 0;
	/**
	 * 0 means no role chosen, and checkParamsValid rejects that.
	 */
	int role = 0;
	int degree = 0;
	/**
	 * Index 0 is the boss button and index 1 the employee button; roles[0] also hosts the delayed
	 * finish in delayFinish.
	 */
	View[] roles;
	/**
	 * Shared by requestUserInfo and handleImage; the token callback dismisses it if one exists.
	 */
	LoadingDialog loadingDialog;
	int from;

	/**
	 * Stays empty until requestQiniuToken succeeds; handleImage passes whatever value it holds at
	 * that moment.
	 */
	String qiniuToken = "";

	RequestQueue requestQueue;

	public static void launch(Context context, int from) {
		Intent intent = new Intent(context, UserInfoActivity.class);
		intent.putExtra(EXTRA_FROM, from);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_user_info;
	}

	@Override
	protected void onInitView() {
		requestQueue = Volley.newRequestQueue(this);
		from = getIntent().getIntExtra(EXTRA_FROM, FROM_MINE);
		roles = new View[2];
		roles[0] = findViewById(R.id.boss_btn);
		roles[1] = findViewById(R.id.employee_btn);
		String hint = HINT;
		// When opened from the profile page, avatar and role cannot be changed and rows get no
		// hint; a boss also loses the degree and work-year rows.
		if (from == FROM_MINE) {
			findViewById(R.id.avatar_layout).setVisibility(View.GONE);
			findViewById(R.id.role_layout).setVisibility(View.GONE);
			hint = "";
			if (UserAccount.account.role == YSConstants.ROLE_BOSS) {
				hidePartInfo();
			}
		}
		// Rows start with their label and hint only; onRequestSucceed later overwrites them with
		// the real values.
		fillLayout(R.id.name_layout, "姓名", hint);
		fillLayout(R.id.gender_layout, "性别", hint);
		fillLayout(R.id.degree_layout, "最高学历", hint);
		fillLayout(R.id.work_year_layout, "工作年限", hint);
		fillLayout(R.id.position_layout, "公司职位", "");
		fillLayout(R.id.weixin_layout, "微信号", "");
		// The cached JSON avoids a network round trip; updateUserInfo clears it after a save, so
		// the next visit fetches fresh data.
		if (UserAccount.account.jsonData == null) {
			requestUserInfo();
		} else {
			onRequestSucceed(UserAccount.account.jsonData);
		}
		// Requested on every open, independent of whether the profile came from cache.
		requestQiniuToken();
		findViewById(R.id.avatar_layout).setOnClickListener(this);
		findViewById(R.id.save_btn).setOnClickListener(this);
	}

	void hidePartInfo() {
		findViewById(R.id.degree_layout).setVisibility(View.GONE);
		findViewById(R.id.work_year_layout).setVisibility(View.GONE);
		findViewById(R.id.position_layout).setVisibility(View.VISIBLE);
	}

	void showPartInfo() {
		findViewById(R.id.degree_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.work_year_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.position_layout).setVisibility(View.GONE);
	}

	void requestUserInfo() {
		loadingDialog = LoadingDialog.createLoadingDialog(this);
		String url = "/user/info/" + UserAccount.account.uid + "/" + UserAccount.account.uid;
		FastJsonRequest fastJsonRequest = new FastJsonRequest(Method.GET, url, null, new ResponseListenerWrapper() {

			@Override
			public void onReceiveResponse(Object json) {
				loadingDialog.dismiss();
				// Code 0 means success; a missing code reads as -1 and counts as failure, leaving
				// the rows showing their hints.
				if (JsonUtils.getInteger(json, "code", -1) == 0) {
					onRequestSucceed(JsonUtils.getObject(json, "data"));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
			}
		});
		loadingDialog.show();
		requestQueue.add(fastJsonRequest);
	}

	/**
	 * Copies the profile JSON into the fields, fills the rows, sets role-dependent visibility and
	 * caches the object.
	 */
	void onRequestSucceed(Object object) {
		name = JsonUtils.getString(object, "username", "");
		gender = JsonUtils.getInteger(object, "gender", 0);
		workYear = JsonUtils.getDouble(object, "workYear", 0);
		// Clamps values of -1 or below to 0 so the array index below is valid, e.g. -1 becomes 0.
		workYear = workYear > -1 ? workYear : 0;
		weixin = JsonUtils.getString(object, "weixinId", "");
		degree = JsonUtils.getInteger(object, "degree", 0);
		avatarUrl = JsonUtils.getString(object, "avatar", "");
		companyPosition = JsonUtils.getString(object, "companyPosition", "");

		fillLayout(findViewById(R.id.name_layout), "姓名", name);
		// With gender 0 the row keeps its hint; gender 2 shows GENDERS[1].
		if (gender > 0) {
			fillLayout(findViewById(R.id.gender_layout), "性别", YSConstants.GENDERS[gender - 1]);
		}
		// The cast truncates, so 0.5 shows entry 0 and 3.0 shows entry 3.
		fillLayout(findViewById(R.id.work_year_layout), "工作年限", YSConstants.SUB_WORK_YEARS[(int) workYear]);
		fillLayout(findViewById(R.id.weixin_layout), "微信号", weixin);
		fillLayout(findViewById(R.id.degree_layout), "最高学历", YSConstants.DEGREES[degree]);
		fillLayout(R.id.position_layout, "公司职位", companyPosition);
		role = JsonUtils.getInteger(object, "role", 0);
		if (!TextUtils.isEmpty(avatarUrl)) {
			// The query suffix asks the image host for a 100×100 thumbnail.
			Picasso.with(this).load(avatarUrl + "?imageView2/1/h/100/w/100").transform(new RoundedTransformation(0, 0))
					.into(((ImageView) findViewById(R.id.avatar_img)));
		}

		// A known role is preselected and its buttons get no click listener, so only an account
		// with no role can pick one here.
		if (role == YSConstants.ROLE_BOSS) {
			roles[0].setSelected(true);
			hidePartInfo();
		} else if (role == YSConstants.ROLE_EMPLOYEE) {
			roles[1].setSelected(true);
			showPartInfo();
		} else {
			roles[0].setOnClickListener(this);
			roles[1].setOnClickListener(this);
		}
		UserAccount.account.jsonData = object;
	}

	void requestQiniuToken() {
		String url = UserAccount.MAIN_HOST + "/upload/token/qinmi-picture/avatar/" + UserAccount.account.uid;
		FastJsonRequest fastJsonRequest = new FastJsonRequest(Method.GET, url, null, new ResponseListenerWrapper() {

			@Override
			public void onReceiveResponse(Object json) {
				// loadingDialog is only set if requestUserInfo or handleImage ran before this
				// response arrives.
				if (loadingDialog != null)
					loadingDialog.dismiss();
				if (JsonUtils.getInteger(json, "code", -1) == 0) {
					// Becomes an empty string when data lacks uploadToken.
					qiniuToken = JsonUtils.getString(JsonUtils.getObject(json, "data"), "uploadToken", "");
				}
			}
		}, new Response.ErrorListener() {

			// Failures are ignored, so qiniuToken keeps its previous value.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		requestQueue.add(fastJsonRequest);
	}

	/**
	 * Clearing every button before selecting one keeps the selection single.
	 */
	void switchRole(View selectView) {
		for (View role : roles) {
			role.setSelected(false);
		}
		selectView.setSelected(true);
	}

	@Override
	protected void onInitNavigationBar(NavigationBar navigationBar) {
		navigationBar.setCenterText("个人信息");
		// The back arrow is only shown for FROM_MINE, but a left click finishes in either flow.
		if (from == FROM_MINE)
			navigationBar.setLeftImage(R.drawable.navi_back);
		navigationBar.setOnNavigationBarClickListener(new NavigationBar.OnNavigationBarClickListener() {

			@Override
			public void onRightClick(View v) {

			}

			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onCenterClick(View v) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; ids that match no branch are ignored.
		if (v.getId() == R.id.work_year_layout) {
			showWorkYearDialog(v);
		} else if (v.getId() == R.id.gender_layout) {
			showGenderDialog(v);
		} else if (v.getId() == R.id.boss_btn) {
			switchRole(v);
			role = YSConstants.ROLE_BOSS;
			hidePartInfo();
		} else if (v.getId() == R.id.employee_btn) {
			switchRole(v);
			role = YSConstants.ROLE_EMPLOYEE;
			showPartInfo();
		} else if (v.getId() == R.id.avatar_layout) {
			// The picked or captured image comes back through onActivityResult.
			BitmapUtils.showChooseImageDialog(this);
		} else if (v.getId() == R.id.save_btn) {
			save();
		} else if (v.getId() == R.id.degree_layout) {
			showDegreeDialog(v);
		}

	}

	void showDegreeDialog(final View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		final String[] items = new String[] { "其他", "高中", "中专", "大专", "本科", "硕士", "博士" };
		dialog.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int index) {
				fillLayout(v, "最高学历", items[index]);
				// Index 0 stores 0 and every other index is shifted by two, e.g. index 4 stores
				// degree 6.
				if (index == 0) {
					degree = index;
				} else {
					degree = index + 2;
				}

			}
		});
		dialog.show();
	}

	/**
	 * Checks run in order; the first failing one shows a toast and the method returns false. Name,
	 * WeChat id and position are re-read from the rows first.
	 */
	boolean checkParamsValid() {
		boolean isChecked = false;
		name = getItemValue(R.id.name_layout);
		weixin = getItemValue(R.id.weixin_layout);
		companyPosition = getItemValue(R.id.position_layout);
		if (role == 0) {
			CustomToast.showToast("请选择你的身份", false, false);
		} else if (TextUtils.isEmpty(avatarUrl)) {
			CustomToast.showToast("请上传头像", false, false);
		} else if (TextUtils.isEmpty(name)) {
			CustomToast.showToast("请填写姓名", false, false);
		} else if (name.length() < 2 || name.length() > 10) {
			CustomToast.showToast("姓名字数限制为2-10个字", false, false);
		} else if (gender == 0) {
			CustomToast.showToast("请填写性别", false, false);
		} else if (role == YSConstants.ROLE_EMPLOYEE && workYear < 0) {
			CustomToast.showToast("请填写工作年限", false, false);
		} else if (role == YSConstants.ROLE_EMPLOYEE && degree == -1) {
			CustomToast.showToast("请填写最高学历", false, false);
		} else if (!TextUtils.isEmpty(weixin) && weixin.length() > 20) {
			CustomToast.showToast("微信不能超过20个字符", false, false);
		} else {
			isChecked = true;
		}
		return isChecked;
	}

	void save() {
		if (checkParamsValid())
			updateUserInfo();
	}

	void delayFinish(long delay) {
		// Posting through a view runs the runnable on the UI thread after the delay.
		roles[0].postDelayed(new Runnable() {

			@Override
			public void run() {
				if (from == FROM_REGISTER) {
					Intent intent = new Intent(UserInfoActivity.this, MainContainerActivity.class);
					startActivity(intent);
				}
				finish();
			}
		}, delay);
	}

	/**
	 * Builds the update body from the fields: a boss sends companyPosition, any other role sends
	 * workYear and degree instead.
	 */
	void updateUserInfo() {
		final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", UserAccount.account.uid);
		params.put("username", name);
		params.put("gender", "" + gender);
		if (role == YSConstants.ROLE_BOSS) {
			params.put("companyPosition", companyPosition);
		} else {
			params.put("workYear", "" + workYear);
			params.put("degree", "" + degree);
		}
		params.put("weixinId", weixin);
		params.put("role", "" + role);
		// The avatar comes from the shared account, which handleImage updates after a successful
		// upload.
		params.put("avatar", UserAccount.account.avatarUrl);
		// The map is sent as a JSON string body.
		FastJsonRequest jsonRequest = new FastJsonRequest(Method.POST, "/user/update",
				JSON.toJSONString(params), new ResponseListenerWrapper() {

			@Override
			public void onReceiveResponse(Object json) {
				loadingDialog.dismiss();
				if (JsonUtils.getInteger(json, "code", -1) == 0) {
					CustomToast.showToast("更新成功", true, false);
					// Finishing is delayed 2000 ms so the toast stays visible; the account updates
					// below run at once.
					delayFinish(2000);
					UserAccount.account.status = 1;
					UserAccount.account.avatarUrl = avatarUrl;
					UserAccount.account.username = name;
					UserAccount.account.role = role;
					UserAccount.account.weixin = weixin;
					UserAccount.account.save();
					MobclickAgent.onEvent(UserInfoActivity.this, "kEvtPersonalInfo",
							role == YSConstants.ROLE_BOSS ? "boss" : "销售");
					// Clearing the cache makes the next opening of this screen fetch the profile
					// again.
					UserAccount.account.jsonData = null;
					BaseMineFragment.updateUserInfo();
				} else {
					// A non-zero code is mapped to a message; a missing code reads as 0 here.
					CustomToast.showToast(YSConstants.RequestResultCode.getErrorMessage(JsonUtils.getInteger(json, "code", 0)), false,
							false);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
			}
		});
		loadingDialog.show();
		requestQueue.add(jsonRequest);
	}

	String getLayoutValue(View layout) {
		TextView tv = (TextView) layout.findViewById(R.id.item_value_tv);
		// A row still showing the hint counts as empty.
		return HINT.equals(tv.getText().toString()) ? "" : tv.getText().toString();
	}

	void showWorkYearDialog(final View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setItems(YSConstants.SUB_WORK_YEARS, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int index) {
				fillLayout(v, "工作年限", YSConstants.SUB_WORK_YEARS[index]);
				// Index 0 stores half a year and every other index stores itself, e.g. index 3
				// stores 3.0.
				if (index == 0) {
					workYear = 0.5;
				} else {
					workYear = index;
				}
			}
		});
		dialog.show();
	}

	void showGenderDialog(final View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setItems(YSConstants.GENDERS, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int index) {
				fillLayout(v, "性别", YSConstants.GENDERS[index]);
				// Stored 1-based so that 0 keeps meaning unset.
				gender = index + 1;
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results count, and only ones not carrying the name or WeChat request
		// codes.
		if (resultCode == RESULT_OK && requestCode != REQUEST_CODE_UPDATE_NAME
				&& requestCode != REQUEST_CODE_UPDATE_WEIXIN) {
			if (requestCode == BitmapUtils.REQUEST_CODE_CHOOSE_CAMERA_IMAGE) {
				handleImage(data);
			} else if (requestCode == BitmapUtils.REQUEST_CODE_CHOOSE_GALLERY_IMAGE) {
				// The gallery result's URI is put into BitmapUtils.imageUri; the camera branch
				// uses whatever URI imageUri already holds.
				BitmapUtils.imageUri = data.getData();
				handleImage(data);
			}
		}
	}

	void handleImage(Intent data) {
		// The user id and current millis give each upload its own object key.
		final String key = "xkb/avatar/" + UserAccount.account.uid + "/" + System.currentTimeMillis() + ".jpg";
		loadingDialog = LoadingDialog.createLoadingDialog(this);
		loadingDialog.setLoadingText("正在上传...");
		loadingDialog.show();
		final String url = "http://pic.example/" + key;
		// The bitmap is decoded here, before imageUri is cleared below; the upload result arrives
		// later in complete.
		FileManager.qiniuUpload(BitmapUtils.decodeBitmap(this, BitmapUtils.imageUri, 1), qiniuToken, key,
				new UpCompletionHandler() {

					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						loadingDialog.dismiss();
						// On failure avatarUrl keeps its old value, so validation still sees the
						// earlier avatar or none.
						if (!info.isOK()) {
							CustomToast.showToast("上传失败", false, false);
							return;
						}
						Picasso.with(UserInfoActivity.this).load(url + "?imageView2/1/h/100/w/100")
								.transform(new RoundedTransformation(0, 0))
								.into(((ImageView) findViewById(R.id.avatar_img)));
						avatarUrl = url;
						UserAccount.account.avatarUrl = url;
					}
				}, null);
		BitmapUtils.imageUri = null;
	}

	@Override
	public void onBackPressed() {
		// During registration the back key only shows a toast, so the form must be saved to leave.
		if (from == FROM_REGISTER) {
			CustomToast.showToast("请填写相关信息", false, false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
