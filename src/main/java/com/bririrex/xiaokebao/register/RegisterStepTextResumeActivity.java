/*
 * Collects the talent's first resume section during registration and posts it to /resume/add.
 * Position, salary and city come back from child screens through onActivityResult, and trade and
 * status come from in-place list dialogs. Each choice is stored in a field and shown in its row
 * with fillLayout. save runs checkParams, posts the fields, marks the account as having a resume,
 * and then shows a non-cancelable dialog. That dialog opens the main screen, optionally followed
 * by the resume editor.
 */
package com.bririrex.xiaokebao.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.views.CustomToast;
import com.bririrex.xiaokebao.ChooseSalaryActivity;
import com.bririrex.xiaokebao.EditAddressActivity;
import com.bririrex.xiaokebao.MainContainerActivity;
import com.bririrex.xiaokebao.MyApplication;
import com.bririrex.xiaokebao.MyResumeActivity;
import com.bririrex.xiaokebao.R;
import com.bririrex.xiaokebao.TopPositionListActivity;

import java.util.HashMap;

import utils.network.ResponseCallback;

/**
 * Every value the form sends is held in fields until save reads them.
 */
public class RegisterStepTextResumeActivity extends RegisterProcedureActivity {

    /**
     * A part-time choice keeps status at 1, as set in showStatusDialog.
     */
    int status = 1;//状态列表下标+1
    int workType = 1;//1:full time;2:be open to part time opportunities
    String trade;
    String city;
    String position;
    String subPosition;
    String subPosition2;
    /**
     * Both start at 0 and are stored after multiplying by 1000 in onActivityResult.
     */
    int minSalary;
    int maxSalary;
    String summary;
    RequestQueue requestQueue;
    /**
     * The base status list with "寻求兼职" appended. showStatusDialog treats the last index as that
     * part-time entry.
     */
    String[] currentStatus;
    static final String SALARY_REQUIREMENTS = "薪资要求";
    static final String IDEAL_TRADE = "期望行业";
    static final String CURRENT_STATUS = "当前状态";
    static final String SUMMARY = "我的亮点";
    static final String IDEAL_POSITION = "期望职位";
    static final String CITY_REQUIREMENTS = "地点要求";
    /**
     * These codes tell the onActivityResult branches apart.
     */
    static final int REQUEST_CODE_SALARY = 0;
    static final int REQUEST_CODE_POSITION = 1;
    static final int REQUEST_CODE_CITY = 2;

    @Override
    int getStep() {
        return STEP_RESUME_TEXT;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_register_resume;
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        currentStatus = YSConstants.concat(YSConstants.EMPLOYEE_STATUS, new String[]{"寻求兼职"});

        requestQueue = Volley.newRequestQueue(this);
        setOtherInfoText("个人简历");

        fillLayout(R.id.ideal_job_layout, IDEAL_POSITION, "");
        // At start this shows the range for 0 and 0, since no salary has been chosen yet.
        fillLayout(R.id.salary_layout, SALARY_REQUIREMENTS, YSConstants.salaryRange(minSalary, maxSalary));
        fillLayout(R.id.ideal_trade_layout, IDEAL_TRADE, "");
        fillLayout(R.id.ideal_location_layout, CITY_REQUIREMENTS, "");
        // Shows the first status, which matches the defaults of status 1 and workType 1.
        fillLayout(R.id.current_status_layout, CURRENT_STATUS, currentStatus[0]);
        fillLayout(R.id.summary_layout, SUMMARY, "");
        findViewById(R.id.next_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ideal_job_layout) {
            // The chosen position comes back under REQUEST_CODE_POSITION.
            TopPositionListActivity.launch(this, REQUEST_CODE_POSITION);
        } else if (v.getId() == R.id.salary_layout) {
            ChooseSalaryActivity.launch(this, REQUEST_CODE_SALARY);
        } else if (v.getId() == R.id.ideal_trade_layout) {
            showIdealTradeDialog(v);
        } else if (v.getId() == R.id.current_status_layout) {
            showStatusDialog(v);
        } else if (v.getId() == R.id.ideal_location_layout) {
            Intent intent = new Intent(this, EditAddressActivity.class);
            startActivityForResult(intent, REQUEST_CODE_CITY);
        } else if (v.getId() == R.id.next_btn) {
            save();
        }
    }

    /**
     * Reads the summary row, then checks position, trade, city and summary in that order, showing
     * only the first failure. Only subPosition is tested for the position. The summary length must
     * be between 10 and 400 inclusive, so 9 characters is rejected and 400 is accepted.
     */
    boolean checkParams() {
        boolean valid = false;
        summary = getItemValue(R.id.summary_layout);


        if (TextUtils.isEmpty(subPosition)) {
            CustomToast.showToast("请填写期望职位", false, false);
        } else if (TextUtils.isEmpty(trade)) {
            CustomToast.showToast("请填写期望行业", false, false);
        } else if (TextUtils.isEmpty(city)) {
            CustomToast.showToast("请填写地点要求", false, false);
        } else if (TextUtils.isEmpty(summary)) {
            CustomToast.showToast("请填写我的亮点", false, false);
        } else if (summary.length() < 10 || summary.length() > 400) {
            CustomToast.showToast("\"我的亮点\"字数应在10-400之间", false, false);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Posts resume section "1" with every field as a string. The salaries are sent already
     * multiplied by 1000.
     */
    void save() {
        if (checkParams()) {
            String url = "/resume/add";
            final HashMap<String, String> postBody = new HashMap<String, String>();
            postBody.put("uid", UserAccount.account.uid);
            postBody.put("sectionId", "1");
            postBody.put("status", "" + status);
            postBody.put("workType", "" + workType);
            postBody.put("trade", trade);
            postBody.put("city", city);
            postBody.put("position", position);
            postBody.put("subPosition", subPosition);
            postBody.put("subPosition2", subPosition2);
            postBody.put("minSalary", "" + minSalary);
            postBody.put("maxSalary", "" + maxSalary);
            postBody.put("summary", summary);
            FastJsonRequest fastJsonRequest = new FastJsonRequest(Request.Method.POST, url, JSON.toJSONString(postBody), new ResponseCallback() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CustomToast.showToast("服务器连接失败", false, false);
                    hideLoadingView();
                }

                @Override
                public void onReceiveResponse(Object response) {
                    hideLoadingView();
                    if (JsonUtils.getInteger(response, "code", -1) == 0) {
                        // The flag is persisted before the dialog opens, so it holds whichever
                        // choice the user makes.
                        UserAccount.account.hasResume = true;
                        UserAccount.account.save();
                        showSelectionDialog();
                    } else {
                        CustomToast.showToast(YSConstants.RequestResultCode.getErrorMessage(JsonUtils.getInteger(response, "code", 0)), false, false);
                    }
                }
            });
            showLoadingView();
            requestQueue.add(fastJsonRequest);
        }
    }

    /**
     * Non-cancelable, so the user must pick one of the two entries. Either way the main container
     * starts, and "继续完善简历" also starts the resume editor after it. Then
     * MyApplication.instance.finishAll() is called.
     */
    void showSelectionDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("保存成功!接下来：");
        alert.setCancelable(false);
        String[] items = new String[]{"继续完善简历", "先看看工作"};
        alert.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intentMain = new Intent(RegisterStepTextResumeActivity.this, MainContainerActivity.class);
                Intent intentResume = null;
                // This event is logged for both choices, followed by a second event specific to
                // the choice.
                MobclickAgent.onEvent(RegisterStepTextResumeActivity.this, "kEvtOnboard", "3简历信息");
                switch (which) {
                    case 0:
                        intentResume = new Intent(RegisterStepTextResumeActivity.this, MyResumeActivity.class);
                        MobclickAgent.onEvent(RegisterStepTextResumeActivity.this, "kEvtOnboard", "4人才继续");
                        break;
                    case 1:
                        MobclickAgent.onEvent(RegisterStepTextResumeActivity.this, "kEvtOnboard", "4人才看工作");
                        break;
                }
                startActivity(intentMain);
                if (intentResume != null) {
                    startActivity(intentResume);
                }
                MyApplication.instance.finishAll();
            }
        });
        alert.show();
    }


    void showIdealTradeDialog(final View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(YSConstants.TRADES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The display string itself is kept as the trade and sent as is.
                trade = YSConstants.TRADES[which];
                fillLayout(R.id.ideal_trade_layout, IDEAL_TRADE, trade);
            }
        });
        dialog.show();
    }

    void showStatusDialog(final View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(currentStatus, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fillLayout(R.id.current_status_layout, "求职状态", currentStatus[which]);
                // The part-time entry is always last. For example, if there are four base
                // statuses, index 4 gives workType 2 and status 1, while index 2 gives workType 1
                // and status 3.
                if (which == currentStatus.length - 1) {//寻求兼职
                    workType = 2;
                    status = 1;
                } else {
                    workType = 1;
                    status = which + 1;
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SALARY) {
                minSalary = data.getIntExtra("min_salary", 0);
                maxSalary = data.getIntExtra("max_salary", 0);
                // For example, extras of 8 and 12 become 8000 and 12000. A missing extra becomes
                // 0.
                minSalary *= 1000;
                maxSalary *= 1000;
                fillLayout(R.id.salary_layout, SALARY_REQUIREMENTS, YSConstants.salaryRange(minSalary, maxSalary));
            } else if (requestCode == REQUEST_CODE_POSITION) {
                position = data.getStringExtra("position");
                subPosition = data.getStringExtra("subposition");
                subPosition2 = data.getStringExtra("subposition2");
                // A subPosition2 of "all" is left out of the text, giving "A-B" instead of
                // "A-B-C".
                fillLayout(R.id.ideal_job_layout, IDEAL_POSITION, position + "-" + subPosition + ("all".equals(subPosition2) ? "" : "-" + subPosition2));
            } else if (requestCode == REQUEST_CODE_CITY) {
                // The address string from the edit screen becomes the city sent in save.
                city = data.getStringExtra("address");
                fillLayout(R.id.ideal_location_layout, CITY_REQUIREMENTS, city);
            }
        }
    }

}
