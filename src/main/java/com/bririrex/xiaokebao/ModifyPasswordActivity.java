/*
 * Lets the user change their password, either from settings or as a forced step after a first
 * login. The first-time intent flag hides the back arrow, blocks the back key, and after success
 * sends the user on through registration instead of just closing. onConfirmClick checks the three
 * fields locally, comparing the old password's MD5 with the stored hash, and then POSTs the MD5
 * hashes to "/user/chgpwd". When the reply code is 0, it stores the new session token and hash,
 * saves the account and repeats the chat login.
 */
package com.bririrex.xiaokebao;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.MD5;
import com.bririrex.data.UserAccount;
import com.bririrex.data.extra.LoginManager;
import com.bririrex.views.CustomToast;
import com.bririrex.views.LoadingDialog;
import com.bririrex.views.NavigationBar;
import com.bririrex.xiaokebao.register.RegisterStepChooseRoleActivity;
import com.bririrex.xiaokebao.register.RegisterStepPersonalInfoActivity;

import java.util.HashMap;

import utils.network.ResponseListenerWrapper;

public class ModifyPasswordActivity extends BaseActivity {
	/**
	 * Intent extra key for first-time mode; when it is absent, getBooleanExtra gives false.
	 */
	public static final String EXTRA_FIRST_TIME="first_time";
	EditText oldPasswordEditText;
	boolean firstTime;
	EditText newPasswordEditText;
	EditText confirmPasswordEditText;

	public static void launch(Context context) {
		Intent intent = new Intent(context, ModifyPasswordActivity.class);
		context.startActivity(intent);
	}

	public static void launch(Context context, boolean firstTime) {
		Intent intent = new Intent(context, ModifyPasswordActivity.class);
		intent.putExtra(EXTRA_FIRST_TIME,firstTime);
		context.startActivity(intent);
	}

	@Override
	protected void onInitView() {
		// onInitNavigationBar reads firstTime, so it hides the back arrow only if this line has
		// already run.
		this.firstTime=getIntent().getBooleanExtra(EXTRA_FIRST_TIME,false);
		if(firstTime)
			findViewById(R.id.first_time_tv).setVisibility(View.VISIBLE);

		oldPasswordEditText = (EditText) findViewById(R.id.old_password_et);
		newPasswordEditText=(EditText) findViewById(R.id.new_password_et);
		confirmPasswordEditText=(EditText) findViewById(R.id.confirm_password_et);
	}

	@Override
	protected void onInitNavigationBar(NavigationBar navigationBar) {
		if(!firstTime)
			navigationBar.setLeftImage(R.drawable.navi_back);
		navigationBar.setCenterText("修改密码");
		navigationBar.setOnNavigationBarClickListener(new NavigationBar.OnNavigationBarClickListener() {
			@Override
			public void onRightClick(View navi) {
			}
			@Override
			public void onLeftClick(View navi) {
				finish();
			}
			@Override
			public void onCenterClick(View navi) {
			}
		});
	}
	/**
	 * Checks run in order, and the first failure shows its toast and returns false. The old
	 * password is checked against the stored MD5 hash, with no request made. The "unchanged" test
	 * compares the old text with the confirm text, and the length test (at least 6) comes last.
	 * For example, old "abc123" with both new fields "abc123" reports no change, and a matching
	 * "12345" fails on length.
	 */
	boolean areAllParamsValid() {
		if(TextUtils.isEmpty(oldPasswordEditText.getText())){
			CustomToast.showToast("旧密码不能为空", false, false);
		}else if(!UserAccount.account.password.equals(MD5.getMD5(oldPasswordEditText.getText().toString()))){
			CustomToast.showToast("旧密码错误", false, false);
		}else if(TextUtils.isEmpty(newPasswordEditText.getText())){
			CustomToast.showToast("新密码不能为空", false, false);
		}else if(TextUtils.isEmpty(confirmPasswordEditText.getText())){
			CustomToast.showToast("确认密码不能为空", false, false);
		}else if(!newPasswordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())){
			CustomToast.showToast("两次输入的密码不匹配", false, false);
		}else if(oldPasswordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())){
			CustomToast.showToast("密码没有修改", false, false);
		}else if(confirmPasswordEditText.getText().length()<6){
			CustomToast.showToast("密码长度不能低于6位", false, false);
		}else return true;
		return false;
	}

	/**
	 * Each submit builds its own RequestQueue, which both listeners stop. The loading dialog is
	 * shown before the request is queued and is dismissed on success and on error.
	 */
	void submit() {
		if (areAllParamsValid()) {
			final LoadingDialog loadingDialog=LoadingDialog.createLoadingDialog(this);
			final RequestQueue requestQueue = Volley.newRequestQueue(this);
			HashMap<String, String> postBody = new HashMap<String, String>();
			postBody.put("uid", UserAccount.account.uid);
			postBody.put("oldPassword", MD5.getMD5(oldPasswordEditText.getText().toString()));
			postBody.put("newPassword", MD5.getMD5(newPasswordEditText.getText().toString()));

			FastJsonRequest jsonRequest = new FastJsonRequest(Request.Method.POST,
					"/user/chgpwd", JSON.toJSONString(postBody),
					new ResponseListenerWrapper() {
						@Override
						public void onReceiveResponse(Object response) {
                            loadingDialog.dismiss();
							requestQueue.stop();
							// A missing code gives -1 and so takes the failure branch.
							int code = JsonUtils.getInteger(response, "code", -1);
							if (code == 0) {
								CustomToast.showToast("修改成功",true, false);
								Object data = JsonUtils.getObject(response, "data");
								// Keeps the current token if the reply has no sessionToken.
								UserAccount.account.authToken=JsonUtils.getString(data,"sessionToken",UserAccount.account.authToken);
								// Stores the hash of the new password, so later areAllParamsValid
								// checks and chat logins use it.
								UserAccount.account.password=MD5.getMD5(newPasswordEditText.getText().toString());
								UserAccount.account.status=1;
								UserAccount.account.save();
                                LoginManager.loginIM(ModifyPasswordActivity.this, UserAccount.account.uid,
                                        UserAccount.account.password);
								if(firstTime)
									completeRegister();
								else
									finish();
							} else{
								// Shows data.msg from the reply, or "修改失败" when it is absent; a
								// network error only closes the dialog, with no toast.
								CustomToast.showToast(JsonUtils.getString(JsonUtils.getObject(response,"data"),"msg","修改失败"), false, false);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loadingDialog.dismiss();
							requestQueue.stop();
						}
					});
			loadingDialog.show();
			requestQueue.add(jsonRequest);
		}
	}
	public void onConfirmClick(View v){
		submit();
	}
	@Override
	protected int getLayoutRes() {
		return R.layout.activity_modify_password;
	}
	@Override
	public void onBackPressed() {
		// Reads the same extra as firstTime, so in first-time mode the back key only shows a
		// toast.
		if(getIntent().getBooleanExtra(EXTRA_FIRST_TIME,false)){
			CustomToast.showToast("首次登陆需要修改密码！", false, false);
		}else{
			super.onBackPressed();
		}
	}
	/**
	 * Role 0 goes to role selection. A missing avatar URL or username goes to the personal-info
	 * step with the current role. Any other account goes to the main screen. This activity
	 * finishes in every case.
	 */
	void completeRegister() {
        if (UserAccount.account.role == 0) {// 选择角色
            RegisterStepChooseRoleActivity.launch(this);
		} else if(TextUtils.isEmpty(UserAccount.account.avatarUrl) || TextUtils.isEmpty(UserAccount.account.username)){
			RegisterStepPersonalInfoActivity.launch(this, UserAccount.account.role);
		} else {
			startActivity(new Intent(this, MainContainerActivity.class));
		}
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
