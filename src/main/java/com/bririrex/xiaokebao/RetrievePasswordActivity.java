/*
 * Lets a user reset a forgotten password by phone. The phone number is validated as 11 digits
 * starting with 1 and posted to the SMS endpoint to get a code. The code, the MD5 hash of the new
 * password and the phone number then go to the reset endpoint. One Volley queue, created in
 * onInitView and stopped in onDestroy, carries both requests. The ticker field is shared by the
 * send handler and a countdown runnable, and it blocks a new SMS request while it is above zero; a
 * successful reset closes the screen.
 */
package com.bririrex.xiaokebao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.bririrex.data.YSConstants;
import com.bririrex.views.CustomToast;
import com.bririrex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import utils.image.BitmapUtils;
import utils.network.ResponseListenerWrapper;

public class RetrievePasswordActivity extends BaseActivity {
	
	EditText phoneEditText,
	  codeEditText, newPasswordEditText;
	Button sendSmsButton;
	
	RequestQueue requestQueue;
	
	public static void launch(Context c) {
		Intent intent = new Intent(c, RetrievePasswordActivity.class);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Zeroing ticker ends the countdown on the runnable's next run: it skips the decrement,
		// restores the button label and does not repost itself.
		ticker = 0;
		// Stops the queue created in onInitView, so no further queued requests are dispatched once
		// the activity is gone.
		requestQueue.stop();
	}

	@Override
	protected void onInitView() {
		// The queue is created here rather than in onCreate, so onDestroy depends on this method
		// having run.
		requestQueue = Volley.newRequestQueue(this);
		sendSmsButton = (Button) findViewById(R.id.get_identifying_code_btn);
		codeEditText = (EditText) findViewById(R.id.identifying_code_et);
		newPasswordEditText = (EditText) findViewById(R.id.new_password_et);
		phoneEditText = (EditText) findViewById(R.id.phone_et);
		BitmapUtils.setLeftDrawable(phoneEditText, R.drawable.ic_mobile, LoginActivity.LEFT_DRAWABLE_WIDTH, LoginActivity.LEFT_DRAWABLE_WIDTH);
		BitmapUtils.setLeftDrawable(codeEditText, R.drawable.ic_code, LoginActivity.LEFT_DRAWABLE_WIDTH, LoginActivity.LEFT_DRAWABLE_WIDTH);
		BitmapUtils.setLeftDrawable(newPasswordEditText, R.drawable.ic_lock, LoginActivity.LEFT_DRAWABLE_WIDTH, LoginActivity.LEFT_DRAWABLE_WIDTH);
		
		findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onConfirmClick(v);
			}
		});
		
		setupTopImage();
	}
	
	void setupTopImage() {
		ImageView topImageView = (ImageView)findViewById(R.id.top_img);
		RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topImageView.getLayoutParams();
		topLayoutParams.width = MyApplication.screenWidth;
		// Full screen width at a 3:2 aspect, e.g. a width of 1080 gives a height of 720.
		topLayoutParams.height = MyApplication.screenWidth * 2 / 3;
		topImageView.setLayoutParams(topLayoutParams);
		topImageView.setImageResource(R.drawable.login_top);
		
		ImageView avatarImageView = (ImageView)findViewById(R.id.avatar_img);
		RelativeLayout.LayoutParams avatarLayoutParams = (RelativeLayout.LayoutParams) avatarImageView.getLayoutParams();
		// The avatar's top margin is half the image height (1080 * 2 / 6 = 360), which puts the
		// avatar at the image's vertical middle.
		avatarLayoutParams.topMargin = MyApplication.screenWidth * 2 / 6;
		avatarImageView.setLayoutParams(avatarLayoutParams);
	}
	
	public void onSendSmsClick(View v) {
		// The click is ignored while a countdown is running or the number fails validation;
		// isPhoneNumberValid shows its own toast on failure.
		if (isPhoneNumberValid() && ticker <= 0) {
			final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(this);
			loadingDialog.show();
			Map<String, String> postBody = new HashMap<String, String>();
			postBody.put("mobilePhone", phoneEditText.getText().toString());
			postBody.put("module", "findpwd");
			String url = UserAccount.MAIN_HOST + "/sms/sendcode";
			
			FastJsonRequest request = new FastJsonRequest(Request.Method.POST, url,
					JSON.toJSONString(postBody), 
					
				new ResponseListenerWrapper() {

					@Override
					public void onReceiveResponse(Object response) {
						loadingDialog.dismiss();
						// A response code of 0 means success; a missing code reads as -1 and is
						// treated as failure.
						if (JsonUtils.getInteger(response, "code", -1) == 0) {
							CustomToast.showToast("验证码已发送，请注意查收", true, false);
							// The countdown starts only after the server confirms, so a failed
							// send leaves the button usable at once.
							startTicker();
						} else {
							// When the response has no code, USER_NOT_EXIST is used to pick the
							// error message.
							CustomToast.showToast(YSConstants.RequestResultCode.getErrorMessage(JsonUtils.getInteger(response, "code", YSConstants.RequestResultCode.USER_NOT_EXIST)), false, false);
						}
					}
				} 
					, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loadingDialog.dismiss();
							CustomToast.showToast("服务器连接错误", false, false);
						}
					});
			
			requestQueue.add(request);
		}
	}
	
	void startTicker() {
		// Starting at 61 means the first run, posted with no delay, drops straight to 60 and shows
		// it; the label then counts down by one each second until it is restored at 0.
		ticker = 61;
		// Posting through the view's queue runs the runnable on the UI thread, so it can update
		// the button.
		codeEditText.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (ticker > 0) {
					--ticker;
				}
				if (ticker > 0) {
					codeEditText.postDelayed(this, 1000);
					sendSmsButton.setText(ticker + "秒后重新发送");
				} else {
					sendSmsButton.setText("获取验证码");
				}
			}
		}, 0);
	}
	
	boolean isPhoneNumberValid() {
		boolean isOk = false;
		// A null or empty field and any length other than 11 share the same toast; each failure
		// shows its message and returns false.
		if (TextUtils.isEmpty(phoneEditText.getText()) || phoneEditText.getText().length() !=11) {
			CustomToast.showToast("请填写11位手机号码", false, false);
		} else if (!phoneEditText.getText().toString().startsWith("1")) {
			CustomToast.showToast("请填写正确的手机号码", false, false);
		} else {
			isOk = true;
		}
		return isOk;
	}
	
	boolean areAllParamsValid() {
		boolean isOk = false;
		// Checks run in order: code present, password present, password at least 6 characters;
		// only the first failure is shown.
		if (TextUtils.isEmpty(codeEditText.getText())) {
			CustomToast.showToast("请输入验证码", false, false);
		} else if (TextUtils.isEmpty(newPasswordEditText.getText())) {
			CustomToast.showToast("新密码不能为空", false, false);
		} else if (newPasswordEditText.getText().length() < 6) {
			CustomToast.showToast("密码长度不能低于6位", false, false);
		} else {
			isOk = true;
		}
		return isOk;
	}
	
	public void onConfirmClick(View v) {
		resetPassword();
	}
	
	/**
	 * Seconds left before another SMS code may be requested; 0 means sending is allowed.
	 */
	int ticker = 0;
	
	void resetPassword() {
		if (areAllParamsValid()) {
			Map<String, String> postBody = new HashMap<String, String>();
			postBody.put("smsCode", codeEditText.getText().toString());
			// The new password is sent as its MD5 hash, not as the typed text.
			postBody.put("newPassword", MD5.getMD5(newPasswordEditText.getText().toString()));
			postBody.put("mobilePhone", phoneEditText.getText().toString());
			final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(this);
			FastJsonRequest request = new FastJsonRequest(Request.Method.POST, UserAccount.MAIN_HOST + "/user/findpwd", 
					  JSON.toJSONString(postBody), 
					  new ResponseListenerWrapper() {
						  
						@Override
						public void onReceiveResponse(Object response) {
							loadingDialog.dismiss();
							if (JsonUtils.getInteger(response, "code", -1) == 0) {
								onResetPasswordSucceed(JsonUtils.getObject(response, "data"));
							} else {
								// When the response has no code, SMS_VERIFY_CODE_ERROR is used to
								// pick the error message.
								CustomToast.showToast(YSConstants.RequestResultCode.getErrorMessage(JsonUtils.getInteger(response, "code", YSConstants.RequestResultCode.SMS_VERIFY_CODE_ERROR)), false, false);
							}
						}
					  }, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A network failure here only logs and dismisses the dialog; the user
							// sees no message.
							Log.d("qinmi", "login fail" + error.getMessage());
							loadingDialog.dismiss();
						}
					});
			// The dialog is shown only after the request is built, just before it is queued.
			loadingDialog.show();
			requestQueue.add(request);
		}
	}
	
	/**
	 * The data object from the response is passed in but not read; the user is told to log in and
	 * the screen closes.
	 */
	void onResetPasswordSucceed(Object json) {
		CustomToast.showToast("密码修改成功，请登录", true, false);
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
	
	@Override
	protected int getLayoutRes() {
		return R.layout.retrieve_password;
	}
	
	public void onBackClick(View v) {
		finish();
	}

}
