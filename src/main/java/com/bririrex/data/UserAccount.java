/*
 * Holds the signed-in user's profile and session in public fields and persists them to the app's
 * default SharedPreferences. load() fills the fields from preferences, save() writes them back,
 * and isLogin() decides the session state from the uid and auth token only. clear() resets most
 * fields in memory only, while logout() sends a logout request to the server, clears memory,
 * blanks the stored uid and token, and detaches the chat push listener and chat session.
 */
package com.bririrex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.easemob.chat.EMChatManager;
import com.bririrex.chat.ChatPushListener;
import com.bririrex.xiaokebao.MyApplication;

import java.util.HashMap;

import utils.network.ResponseListenerWrapper;

public class UserAccount {

    public static final boolean IS_DEBUG = false;

    private static final String KEY_UID = "uid";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_AVATAR_URL = "avatar_url";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_PUSH_TYPE = "push_type";
    private static final String KEY_LOGIN_ID = "login_id";
    private static final String KEY_STATUS = "status";
    private static final String KEY_HAS_RESUME = "has_resume";
    private static final String KEY_ROLE = "role";
    private static final String KEY_COMPANY_NAME = "company_name";
    private static final String KEY_VERIFY_STATUS = "verify_status";

    public static final String TEST_MAIN_HOST = "http://test.api.example";
    public static final String TEST_UPLOAD_SERVER = "http://test.upload.example";
    public static final String TEST_SHARE_HOST = "http://test.share.example/jobs";

    public static String MAIN_HOST = "https://api.example";
    public static String UPLOAD_SERVER = "https://upload.example";
    public static String SHARE_HOST = "http://share.example/jobs";

    public String uid = "";
    public String username = "";

    public String password = "";
    public String pushToken = "";
    public String avatarUrl = "";
    public String loginType = "";
    public String pushType = "";
    public String loginId = "";
    public String companyName = "";
    public int verifyStatus = 0;
    public String authToken;
    public String weixin;
    public Object jsonData;
    public Object positions;

    public int likeNotifyInterval = 1; // 1 every day
    public int showNotifyInterval = 2;
    public int newNotifyInterval = 2;
    public int status = -1;
    public boolean hasResume;
    public int role;

    /**
     * Shared instance slot for the current account; nothing in this class assigns it, so callers
     * must set it before relying on it.
     */
    public static UserAccount account;

    /**
     * Uses the application-wide context, so it works without a caller context. The uid and auth
     * token fall back to their current field values when absent. Every other field falls back to a
     * fixed default, e.g. status becomes 0 here even though the field starts at -1.
     */
    public void load() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
        uid = pref.getString(KEY_UID, uid);
        authToken = pref.getString(KEY_AUTH_TOKEN, authToken);

        avatarUrl = pref.getString(KEY_AVATAR_URL, "");
        password = pref.getString(KEY_PASSWORD, "");
        loginType = pref.getString(KEY_LOGIN_TYPE, "");
        loginId = pref.getString(KEY_LOGIN_ID, "");
        pushType = pref.getString(KEY_PUSH_TYPE, "");
        status = pref.getInt(KEY_STATUS, 0);
        hasResume = pref.getBoolean(KEY_HAS_RESUME, false);
        username = pref.getString(KEY_USERNAME, "");
        role = pref.getInt(KEY_ROLE, YSConstants.ROLE_EMPLOYEE);
        companyName = pref.getString(KEY_COMPANY_NAME, "");
        verifyStatus = pref.getInt(KEY_VERIFY_STATUS, 0);
    }

    /**
     * Both values must be non-empty; an account that has a uid but a blank token counts as logged
     * out.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(uid);
    }

    /**
     * pushToken, weixin, jsonData, positions and the notify intervals are not written, so they do
     * not survive a restart.
     */
    public void save() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_UID, uid);
        editor.putString(KEY_AUTH_TOKEN, authToken);

        editor.putString(KEY_AVATAR_URL, avatarUrl);
        editor.putString(KEY_LOGIN_TYPE, loginType);
        editor.putString(KEY_PASSWORD, password);
        editor.putString(KEY_PUSH_TYPE, pushType);
        editor.putString(KEY_LOGIN_ID, loginId);
        editor.putString(KEY_USERNAME, username);
        editor.putInt(KEY_STATUS, status);
        editor.putBoolean(KEY_HAS_RESUME, hasResume);
        editor.putInt(KEY_ROLE, role);
        editor.putString(KEY_COMPANY_NAME, companyName);
        editor.putInt(KEY_VERIFY_STATUS, verifyStatus);


        // commit() writes synchronously, so a load() right after save() sees the new values.
        editor.commit();
    }

    /**
     * Only resets memory; preferences keep their old values until save() or logout(). avatarUrl,
     * status, hasResume and role are left untouched.
     */
    public void clear() {
        uid = "";
        authToken = "";
        username = "";
        password = "";
        loginType = "";
        loginId = "";
        pushType = "";
        jsonData = null;
        companyName = "";
        verifyStatus = 0;
    }

    public void logout(Context context) {
        // The uid is captured before clear() runs further down; moving clear() earlier would post
        // an empty uid.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put(KEY_UID, uid);

        // A fresh queue is made for each logout and stopped from whichever callback fires, so its
        // worker threads end after the single request.
        final RequestQueue queue = Volley.newRequestQueue(context);
        FastJsonRequest request = new FastJsonRequest(Request.Method.POST, MAIN_HOST + "/user/logout", JSON.toJSONString(param), new ResponseListenerWrapper() {

            @Override
            public void onReceiveResponse(Object response) {
                queue.stop();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
            }
        });

        queue.add(request);

        // The request is queued asynchronously, so local state is cleared at once without waiting
        // for the server.
        clear();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
        SharedPreferences.Editor editor = pref.edit();
        // Only the uid and token are blanked, which is enough for isLogin() to fail after the next
        // load(); other stored profile keys remain.
        editor.putString(KEY_UID, "");
        editor.putString(KEY_AUTH_TOKEN, "");
        editor.commit();

        // The listener is unregistered before release() so the chat manager does not keep a
        // reference to the released instance.
        EMChatManager.getInstance().unregisterEventListener(ChatPushListener.getInstance());
        ChatPushListener.release();

        EMChatManager.getInstance().logout();
    }

}
