/*
 * Collects a newly registered user's personal details and stores them on the server before moving
 * on to the next registration screen. onInitView labels the rows and hides those that do not apply
 * to the role passed in the launch intent. It then fires two requests at once: one that records
 * the role, and one that fetches the upload token for the avatar. Choosing an avatar leads through
 * onActivityResult to handleImage, which uploads the picture with that token and stores the
 * resulting URL on the shared UserAccount.account. The next button runs checkParams and then posts
 * the form. On success it opens the company-info screen for a boss, or the resume screen
 * otherwise.
 */
package com.bririrex.xiaokebao.register;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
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
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.views.CustomToast;
import com.bririrex.xiaokebao.R;

import java.util.HashMap;

import org.json.JSONObject;

import utils.file.FileManager;
import utils.image.BitmapUtils;
import utils.image.RoundedTransformation;
import utils.network.ResponseCallback;
import utils.network.ResponseListenerWrapper;

/**
 * Registration step whose form changes with the role. The flow relies on state shared through
 * UserAccount.account and BitmapUtils.imageUri.
 */
public class RegisterStepPersonalInfoActivity extends RegisterProcedureActivity {

    RequestQueue requestQueue;
    /**
     * Stays null until the response from requestQiniuToken arrives. handleImage uses whatever
     * value is held at the moment the upload starts.
     */
    String qiniuToken;
    public static final String EXTRA_ROLE = "role";
    String username;
    String myPosition;
    String weixin;
    int gender = 0;//0:未选择，其余为性别列表下标+1
    int role = 0;//1:人才，2:老板
    /**
     * The default of 0.5 is the same value that showWorkYearDialog assigns for its first entry.
     */
    double workYear = 0.5;//工作年限(单位:年)
    /**
     * The default of 0 matches the "其他" text shown at start and the value for the first entry in
     * showDegreeDialog.
     */
    int degree = 0;
    TextView uploadTextView;

    /**
     * The role travels as an int extra. onInitView reads it back with a default of 0, and any
     * value other than YSConstants.ROLE_BOSS gets the talent layout.
     */
    public static void launch(Context context, int role) {
        Intent intent = new Intent(context, RegisterStepPersonalInfoActivity.class);
        intent.putExtra(EXTRA_ROLE, role);
        context.startActivity(intent);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // One queue per activity instance. It is shared by the role, token and form requests.
        requestQueue = Volley.newRequestQueue(this);
        role = getIntent().getIntExtra(EXTRA_ROLE, 0);

        findViewById(R.id.next_btn).setOnClickListener(this);
        findViewById(R.id.avatar_img).setOnClickListener(this);
        uploadTextView = (TextView) findViewById(R.id.upload_tv);
        findViewById(R.id.upload_tv).setOnClickListener(this);

        fillLayout(R.id.name_layout, "姓名", "");
        fillLayout(R.id.gender_layout, "性别", "");
        fillLayout(R.id.position_layout, "公司职位", "");
        fillLayout(R.id.work_year_layout, "工作年限", YSConstants.workYearToString(workYear));
        fillLayout(R.id.degree_layout, "最高学历", "其他");
        fillLayout(R.id.weixin_layout, "微信号", "");
        // The rows hidden here match the fields that checkParams validates for each role and the
        // keys that setPersonalInfo sends for it.
        if (role == YSConstants.ROLE_BOSS) {//老板
            findViewById(R.id.work_year_layout).setVisibility(View.GONE);
            findViewById(R.id.degree_layout).setVisibility(View.GONE);
            setOtherInfoText("公司信息");
        } else {//人才
            findViewById(R.id.position_layout).setVisibility(View.GONE);
            setOtherInfoText("个人简历");
        }

        // Both requests start at once and neither waits for the other. A slow token response
        // leaves qiniuToken null if the user uploads straight away.
        setRole();
        requestQiniuToken();
    }

    /**
     * Posts only uid and role to /user/update as a JSON map of strings. A network error or a
     * non-zero code closes this activity, so the form cannot be completed unless the role was
     * stored.
     */
    void setRole() {
        String url = "/user/update";
        final HashMap<String, String> body = new HashMap<String, String>();
        body.put("uid", UserAccount.account.uid);
        body.put("role", "" + role);
        FastJsonRequest fastJsonRequest = new FastJsonRequest(Request.Method.POST, url, JSON.toJSONString(body), new ResponseCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomToast.showToast("连接服务器失败", false, false);
                finish();
            }

            @Override
            public void onReceiveResponse(Object response) {
                Log.d("xkb", "role:" + response);
                // The default of -1 means a response with no code counts as a failure. On success
                // the role is cached and persisted locally.
                if (JsonUtils.getInteger(response, "code", -1) == 0) {
                    UserAccount.account.role = role;
                    UserAccount.account.save();
                } else {
                    CustomToast.showToast(YSConstants.RequestResultCode.getErrorMessage(JsonUtils.getInteger(response, "code", 0)), false, false);
                    finish();
                }
            }
        });
        requestQueue.add(fastJsonRequest);
    }

    @Override
    int getStep() {
        return STEP_PERSONAL_INFO;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_register_personal_info;
    }

    /**
     * Validates the form first; if checkParams fails, nothing is sent and only its toast is shown.
     * The request is queued after the loading view appears, and both callbacks hide it again.
     */
    void setPersonalInfo() {
        if (checkParams()) {
            String url = "/user/update";
            final HashMap<String, String> body = new HashMap<String, String>();
            body.put("uid", UserAccount.account.uid);
            body.put("username", username);
            body.put("gender", "" + gender);
            body.put("weixinId", weixin);
            // Set by handleImage only after a successful upload, and checkParams refuses to
            // continue while it is empty.
            body.put("avatar", UserAccount.account.avatarUrl);
            if (role == YSConstants.ROLE_BOSS) {//老板
                body.put("companyPosition", myPosition);
            } else {//人才
                body.put("degree", "" + degree);
                body.put("workYear", "" + workYear);
            }
            FastJsonRequest fastJsonRequest = new FastJsonRequest(Request.Method.POST, url, JSON.toJSONString(body), new ResponseCallback() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure only removes the loading view, so the user stays on the
                    // form with no message.
                    hideLoadingView();
                }

                @Override
                public void onReceiveResponse(Object response) {
                    hideLoadingView();
                    // The analytics event is logged for every server response, including those
                    // with a non-zero code.
                    MobclickAgent.onEvent(RegisterStepPersonalInfoActivity.this, "kEvtOnboard", role == YSConstants.ROLE_BOSS ? "2老板个人信息" : "2人才个人信息");
                    if (JsonUtils.getInteger(response, "code", -1) == 0) {
                        Intent intent;
                        if (role == YSConstants.ROLE_BOSS) {
                            intent = new Intent(RegisterStepPersonalInfoActivity.this, RegisterStepCompanyInfoActivity.class);
                        } else {
                            intent = new Intent(RegisterStepPersonalInfoActivity.this, RegisterStepTextResumeActivity.class);
                        }
                        // The next screen starts without finishing this one. The save persists the
                        // username that checkParams copied into the account.
                        startActivity(intent);
                        UserAccount.account.save();
                    }
                }
            });
            showLoadingView();
            requestQueue.add(fastJsonRequest);
        }
    }

    /**
     * Reads the text rows into fields and copies the username into the account before any check
     * runs, so the copy happens even when validation fails. The checks run in order, and only the
     * first failing one shows its toast.
     */
    boolean checkParams() {
        boolean valid = false;
        username = getItemValue(R.id.name_layout);
        myPosition = getItemValue(R.id.position_layout);
        weixin = getItemValue(R.id.weixin_layout);
        UserAccount.account.username = username;


        if (TextUtils.isEmpty(UserAccount.account.avatarUrl)) {
            CustomToast.showToast("请上传头像", false, false);
        } else if (TextUtils.isEmpty(username)) {
            CustomToast.showToast("请填写姓名", false, false);
        } else if (gender == 0) {
            CustomToast.showToast("请选择你的性别", false, false);
        } else if ((role == YSConstants.ROLE_BOSS) && (TextUtils.isEmpty(myPosition))) {
            CustomToast.showToast("请填写你的职位", false, false);
        } else if ((role == YSConstants.ROLE_EMPLOYEE) && (workYear == -1)) {
            CustomToast.showToast("请选择工作年限", false, false);
        } else if ((role == YSConstants.ROLE_EMPLOYEE) && (degree == -1)) {
            CustomToast.showToast("请选择最高学历", false, false);
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_btn) {
            setPersonalInfo();
        } else if (v.getId() == R.id.gender_layout) {
            showGenderDialog(v);
        } else if (v.getId() == R.id.avatar_img || v.getId() == R.id.upload_tv) {
            BitmapUtils.showChooseImageDialog(this);
        } else if (v.getId() == R.id.work_year_layout) {
            showWorkYearDialog(v);
        } else if (v.getId() == R.id.degree_layout) {
            showDegreeDialog(v);
        }
    }

    void showGenderDialog(final View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(YSConstants.GENDERS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fillLayout(v, "性别", YSConstants.GENDERS[which]);
                // Shifted by one so that 0 can keep meaning "not chosen". For example, the first
                // entry gives gender 1.
                gender = which + 1;
            }
        });
        dialog.show();
    }

    void showWorkYearDialog(final View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(YSConstants.SUB_WORK_YEARS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fillLayout(v, "工作年限", YSConstants.SUB_WORK_YEARS[which]);
                // Entries after the first map to their index as whole years. Index 3 gives 3.0,
                // which setPersonalInfo sends as the string "3.0".
                if (which == 0) {//半年
                    workYear = 0.5;
                } else {
                    workYear = which;
                }
            }
        });
        dialog.show();
    }

    void showDegreeDialog(final View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Index 0 stays 0, and every other index is shifted by two. "高中" at index 1 becomes 3 and
        // "博士" at index 6 becomes 8, so this dialog never produces 1 or 2.
        final String[] items = new String[]{"其他", "高中", "中专", "大专", "本科", "硕士", "博士"};
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fillLayout(v, "最高学历", items[which]);
                if (which == 0) {
                    degree = which;
                } else {
                    degree = which + 2;
                }
            }
        });
        dialog.show();
    }

    /**
     * Uses an absolute URL built from UserAccount.MAIN_HOST and the uid. On code 0 it keeps
     * data.uploadToken, or "" if that is absent. Any other code leaves qiniuToken unchanged, and a
     * network error only shows a toast.
     */
    void requestQiniuToken() {
        String url = UserAccount.MAIN_HOST + "/upload/token/qinmi-picture/avatar/" + UserAccount.account.uid;
        FastJsonRequest fastJsonRequest = new FastJsonRequest(Request.Method.GET, url, null, new ResponseListenerWrapper() {
            @Override
            public void onReceiveResponse(Object response) {
                if (JsonUtils.getInteger(response, "code", -1) == 0) {
                    Object object = JsonUtils.getObject(response, "data");
                    qiniuToken = JsonUtils.getString(object, "uploadToken", "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomToast.showToast("连接服务器失败", false, false);
            }
        });
        requestQueue.add(fastJsonRequest);
    }

    void handleImage() {
        // The uid and the current millisecond time make a new key for each upload. The public URL
        // is the fixed host followed by that same key.
        final String qiniuKey = "xkb/avatar/" + UserAccount.account.uid + "/" + System.currentTimeMillis() + ".jpg";
        final String url = "http://pic.avatar-host.example/" + qiniuKey;

        Bitmap bitmap = BitmapUtils.decodeBitmap(this, BitmapUtils.imageUri, 1);
        // Every UI change made from the completion and progress handlers goes through
        // runOnUiThread.
        FileManager.qiniuUpload(bitmap, qiniuToken, qiniuKey, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // A failed upload resets the label and leaves avatarUrl as it was, so an earlier
                // successful avatar still counts.
                if (!info.isOK()) {
                    RegisterStepPersonalInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadTextView.setText(R.string.click_to_upload_avatar);
                            CustomToast.showToast("上传失败，请重试", false, false);
                        }
                    });
                    return;
                }
                UserAccount.account.avatarUrl = url;
                RegisterStepPersonalInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Loads the uploaded picture through Qiniu's imageView2 query, asking for
                        // a 100 by 100 version, and draws it with the rounded transformation.
                        Picasso.with(RegisterStepPersonalInfoActivity.this).load(url + "?imageView2/1/h/100/w/100").transform(new RoundedTransformation(0, 0)).into((ImageView) findViewById(R.id.avatar_img));
                        uploadTextView.setText(R.string.click_to_upload_avatar);
                        CustomToast.showToast("上传成功", true, false);
                    }
                });
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, final double percent) {
                // percent runs from 0 to 1. For example, 0.256 is shown as "正在上传...25.6%".
                final String txt = "正在上传..." + String.format("%.1f", (percent * 100)) + "%";
                RegisterStepPersonalInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadTextView.setText(txt);
                    }
                });
            }
        }, null));
        // Cleared once the bitmap has been decoded and the upload started, so a later pick cannot
        // reuse an old Uri.
        BitmapUtils.imageUri = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery branch stores the returned Uri first. The camera branch leaves
        // BitmapUtils.imageUri as it is, so handleImage decodes whatever Uri that field already
        // holds.
        if (resultCode == RESULT_OK) {
            if (requestCode == BitmapUtils.REQUEST_CODE_CHOOSE_GALLERY_IMAGE) {
                BitmapUtils.imageUri = data.getData();
                handleImage();
            } else if (requestCode == BitmapUtils.REQUEST_CODE_CHOOSE_CAMERA_IMAGE) {
                handleImage();
            }
        }
    }
}
