/*
 * Lets the signed-in user report another user's content with a written reason. Callers start it
 * through launch(), which puts the reported uid and a report type code into the intent. report()
 * reads both back and posts them as a JSON body to the report endpoint, together with the current
 * user's uid and the reason. A loading dialog is shown while the request runs, and the activity
 * finishes only when the response code is 0.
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
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.views.CustomToast;
import com.bririrex.views.LoadingDialog;

import java.util.HashMap;

import utils.network.ResponseListenerWrapper;

/**
 * 举报
 */
public class ReportActivity extends BaseActivity {
    /**
     * Type codes sent as the "type" field; callers pass one of these to launch().
     */
    public static final int REPORT_TYPE_TEXT_RESUME = 1;
    public static final int REPORT_TYPE_WORK_RESUME = 2;
    public static final int REPORT_TYPE_EDU_RESUME = 3;
    public static final int REPORT_TYPE_INTRODUCE_VIDEO = 4;
    public static final int REPORT_TYPE_CASE_SHOW_VIDEO = 5;
    public static final int REPORT_TYPE_POSITION = 6;
    public static final int REPORT_TYPE_AVATAR = 7;
    public static final int REPORT_TYPE_BASE_INFO = 8;
    public static final int REPORT_TYPE_CHAT_CONTENT = 9;

    public static final String EXTRA_UID="uid";
    public static final String EXTRA_REPORT_TYPE="report_type";
    /**
     * The uid becomes "nauseousUid" in the request body and type becomes "type".
     */
    public static void launch(Context context,String uid,int type){
        Intent intent=new Intent(context,ReportActivity.class);
        intent.putExtra(EXTRA_UID,uid);
        intent.putExtra(EXTRA_REPORT_TYPE,type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_report;
    }

    @Override
    protected CharSequence getNavigationTitle() {
        return "举报";
    }

    EditText contentEditText;
    @Override
    protected void onInitView() {
        contentEditText=(EditText)findViewById(R.id.content_et);
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
    }

    boolean checkParams(){
        boolean result=false;
        if(TextUtils.isEmpty(contentEditText.getText().toString().trim())){
            CustomToast.showToast("请填写举报原因",false,false);
        }
        else
            result=true;
        return result;
    }

    void report(){
        if(checkParams()){
            // A new Volley queue is created for each request, and both callbacks stop it so its
            // dispatcher threads do not keep running.
            final RequestQueue queue=Volley.newRequestQueue(this);
            final LoadingDialog loadingDialog=LoadingDialog.createLoadingDialog(this);
            HashMap<String,String> postBody=new HashMap<>();
            postBody.put("uid", UserAccount.account.uid);
            postBody.put("nauseousUid",getIntent().getStringExtra(EXTRA_UID));
            // A missing type extra defaults to 0 and is sent as the string "0".
            postBody.put("type",""+getIntent().getIntExtra(EXTRA_REPORT_TYPE,0));
            postBody.put("content",contentEditText.getText().toString());
            FastJsonRequest request=new FastJsonRequest(Request.Method.POST, "/interact/report", JSON.toJSONString(postBody), new ResponseListenerWrapper() {
                @Override
                public void onReceiveResponse(Object response) {
                    queue.stop();
                    loadingDialog.dismiss();
                    // A missing or unreadable code reads as -1 and falls into the error branch,
                    // which reads the code again with default 0 to look up the message.
                    if(JsonUtils.getInteger(response,"code",-1)==0){
                        CustomToast.showToast("已举报",true,false);
                        finish();
                    }
                    else
                        CustomToast.showToast(YSConstants.RequestResultCode.getErrorMessage(JsonUtils.getInteger(response,"code",0)),false,false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.stop();
                    CustomToast.showToast("服务器连接失败", false, false);
                    loadingDialog.dismiss();
                }
            });
            // The dialog is shown before the request is queued, and each callback dismisses it.
            loadingDialog.show();
            queue.add(request);
        }
    }

}
