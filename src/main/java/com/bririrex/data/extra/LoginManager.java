/*
 * Logs the user in to the server and routes them to the next screen from the returned profile;
 * separately logs in to the chat service. login stores the credentials on the shared
 * UserAccount.account, posts them, and on success hands the response's data object to
 * onLoginSucceed. That method saves the profile, checks the minimum app version and picks the next
 * activity; any failure sends the user back to LoginActivity. loginIM runs on its own: on error
 * -1005 it calls modifyPassword, whose response posts "delayedLoginIM" through NotificationCenter.
 * The login paths cast their context to Activity to finish it, so callers must pass an Activity.
 */
package com.bririrex.data.extra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.MD5;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.views.CustomToast;
import com.bririrex.views.LoadingDialog;
import com.bririrex.xiaokebao.LoginActivity;
import com.bririrex.xiaokebao.MainContainerActivity;
import com.bririrex.xiaokebao.ModifyPasswordActivity;
import com.bririrex.xiaokebao.MyApplication;
import com.bririrex.xiaokebao.register.RegisterStepChooseRoleActivity;
import com.bririrex.xiaokebao.register.RegisterStepPersonalInfoActivity;

import java.util.HashMap;
import java.util.Map;

import utils.network.ResponseListenerWrapper;

public class LoginManager {

  /**
   * Set to true when loginIM's -1005 handler sends a password-change request, so later -1005
   * errors do not send another. It is reset only when that request fails at the network level;
   * after a successful response it stays true.
   */
  public static boolean modifyPassword = false;
  public static final String KEY_LAST_LOGIN_TS = "last_login";

  /**
   * The credentials are written onto the shared account before the request is sent, so they are
   * set even if login then fails.
   */
  public static void login(final Context context, String username,
      final String password) {
    Map<String, String> body = new HashMap<String, String>();
    UserAccount.account.loginId = username;
    UserAccount.account.loginType = "2";
    UserAccount.account.password = password;
    body.put("type", "2");
    body.put("loginId", username);
    body.put("password", password);
    body.put("pushType", "2");
    body.put("pushToken", "");
    body.put("lastDevice", MyApplication.platform);
    // Location is optional: when the GPS service has no fix, the longitude and latitude keys are
    // left out of the body.
    BDLocation bdLocation = MyApplication.instance.gpsService.getLocation();
    if (null != bdLocation) {
      body.put("longitude", "" + bdLocation.getLongitude());
      body.put("latitude", "" + bdLocation.getLatitude());
    }
    final LoadingDialog loadingDialog = LoadingDialog
        .createLoadingDialog(context);

    RequestQueue queue = Volley.newRequestQueue(context);
    // Only code 0 counts as success. Any other code is shown as a mapped error message, with
    // USER_PASSWORD_ERROR used when the response has no code; the user is then sent back to
    // LoginActivity and the current activity is finished.
    ResponseListenerWrapper lis = new ResponseListenerWrapper() {
      @Override
      public void onReceiveResponse(Object response) {
        loadingDialog.dismiss();
        if (JsonUtils.getInteger(response, "code", -1) == 0) {
          onLoginSucceed(context, JsonUtils.getObject(response, "data"));
        } else {
          CustomToast
              .showToast(
                  YSConstants.RequestResultCode.getErrorMessage(JsonUtils
                      .getInteger(response, "code",
                          YSConstants.RequestResultCode.USER_PASSWORD_ERROR)), false, false);
          LoginActivity.launch(context);
          ((Activity) context).finish();
        }
      }

    };

    // A network-level failure takes the same way out as a rejected login: a toast, dismissing the
    // dialog, relaunching LoginActivity and finishing the current activity.
    ErrorListener errLis = new ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        android.util.Log.d("qinmi", "login fail" + error.getMessage());
        CustomToast.showToast("连接服务器失败", false, false);
        loadingDialog.dismiss();
        LoginActivity.launch(context);
        ((Activity) context).finish();
      }
    };
    FastJsonRequest loginRequest = new FastJsonRequest(Method.POST,
        "/user/login", JSON.toJSONString(body), lis,
        errLis);

    // The dialog is shown before the request is queued; both listeners dismiss it.
    loadingDialog.show();
    queue.add(loginRequest);
  }

  /**
   * Records the login time, copies the profile fields (with empty or zero defaults) into the
   * shared account and saves it, then stores the minimum version. If the update dialog is shown,
   * no navigation happens and the activity stays open until its button is pressed. Otherwise the
   * checks run in order: status 0 goes to password change, role 0 goes to role choice, and a
   * missing avatar or username goes to personal info. Only then does the user reach
   * MainContainerActivity, after which the current activity is finished.
   */
  static void onLoginSucceed(Context context, Object blob) {
    SharedPreferences sp = PreferenceManager
        .getDefaultSharedPreferences(MyApplication.instance);
    sp.edit().putLong(KEY_LAST_LOGIN_TS, System.currentTimeMillis()).commit();
    UserAccount.account.uid = JsonUtils.getString(blob, "uid", "");
    UserAccount.account.authToken = JsonUtils.getString(blob, "sessionToken",
        "");
    UserAccount.account.username = JsonUtils.getString(blob, "username", "");
    UserAccount.account.avatarUrl = JsonUtils.getString(blob, "avatar", "");
    UserAccount.account.loginType = "2";
    UserAccount.account.pushType = "2";
    UserAccount.account.status = JsonUtils.getInteger(blob, "status", 0);
    // hasResume is true only when the server sends exactly 1; a missing field counts as 0, so it
    // is false.
    UserAccount.account.hasResume = JsonUtils.getInteger(blob, "hasResume", 0) == 1;
    UserAccount.account.role = JsonUtils.getInteger(blob, "role", 0);
    UserAccount.account.companyName = JsonUtils
        .getString(blob, "companyName", "");
    UserAccount.account.jsonData = blob;
    UserAccount.account.save();
    // A missing androidMinVersion falls back to "1.0.0".
    String minVersion = JsonUtils.getString(blob, "androidMinVersion", "1.0.0");
    PreferenceManager.getDefaultSharedPreferences(MyApplication.instance)
        .edit().putString("minVersion", minVersion).commit();
    if (!showVersionDialog(context, minVersion)) {
      if (UserAccount.account.status == 0) {
        // need to modify password
        ModifyPasswordActivity.launch(context, true);
      } else if (UserAccount.account.role == 0) {
        // have not chosen role yet
        RegisterStepChooseRoleActivity.launch(context);
      } else {
        if (TextUtils.isEmpty(UserAccount.account.avatarUrl) || TextUtils.isEmpty(UserAccount.account.username)) {  
          RegisterStepPersonalInfoActivity.launch(context, UserAccount.account.role);
        } else {
          Intent intent = new Intent(context, MainContainerActivity.class);
          context.startActivity(intent);
        }
      }
      ((Activity) context).finish();
    }
  }

  /**
   * The chat password is the MD5 of uid followed by uPwd, not the raw password. Callbacks may
   * arrive off the UI thread, so both result handlers switch to the activity's UI thread before
   * doing any work.
   */
  public static void loginIM(final Activity activity, final String uid,
      final String uPwd) {
    EMChatManager.getInstance().login(uid, MD5.getMD5(uid + uPwd), new EMCallBack() {
      public void onSuccess() {

        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Groups and conversations are loaded before "loginIM" is posted, so listeners of that
            // name can read them.
            EMGroupManager.getInstance().loadAllGroups();
            EMChatManager.getInstance().loadAllConversations();
            NotificationCenter.getInstance().postNotification(null, "loginIM",
                null);
          }
        });

      }

      public void onError(int errorCode, String message) {
        android.util.Log.d("xkb", errorCode + " IM error:" + message);
        final int code = errorCode;
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Only error -1005 starts the password-change request, and only while no earlier
            // request is in flight or done.
            if (code == -1005) {
              if (!modifyPassword) {
                modifyPassword(activity, uPwd);
              }
            }
          }
        });
      }

      public void onProgress(int progress, String status) {

      }
    });
  }

  /**
   * Sends the given password as both oldPassword and newPassword for the current uid. Any server
   * response, whatever its code, posts "delayedLoginIM" with 3000L as the parameter, for listeners
   * of that name to interpret.
   */
  static void modifyPassword(final Activity activity, String password) {
    modifyPassword = true;
    RequestQueue queue = Volley.newRequestQueue(activity);
    Map<String, String> body = new HashMap<String, String>();
    body.put("uid", UserAccount.account.uid);
    body.put("oldPassword", password);
    body.put("newPassword", password);
    FastJsonRequest chgPwdRequest = new FastJsonRequest(Method.POST, "/user/chgpwd",
        JSON.toJSONString(body), new ResponseListenerWrapper() {
          @Override
          public void onReceiveResponse(Object response) {
            NotificationCenter.getInstance().postNotification(null, "delayedLoginIM", 3000l);
          }
        }, new ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            modifyPassword = false;
          }
        });
    queue.add(chgPwdRequest);
  }

  /**
   * Returns true only when an update is required; callers use this to skip navigation. The dialog
   * cannot be cancelled and has one button, which opens the download page and finishes the
   * activity. For example, minVersion "1.2.0" against app version "1.1.9" returns true.
   */
  static boolean showVersionDialog(final Context context, String minVersion) {
    boolean rst = false;
    if (VersionManager.isNeedUpdate(minVersion, MyApplication.appVersion)) {
      rst = true;
      AlertDialog.Builder alert = new AlertDialog.Builder(context);
      alert.setTitle("重要消息！");
      alert.setMessage("你的亲秘版本过低，请更新！");

      alert.setPositiveButton("点击下载", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
          openBrowser(context);
          ((Activity) context).finish();
        }
      });
      alert.setCancelable(false);
      alert.show();
    }
    return rst;
  }

  /**
   * Opens a fixed download URL through an ACTION_VIEW intent.
   */
  static void openBrowser(final Context activity) {
    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("http://download.example/app/client.apk"));
    activity.startActivity(intent);
  }
}
