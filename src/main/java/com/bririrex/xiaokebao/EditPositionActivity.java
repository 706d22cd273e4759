/*
 * Lets a user create a new job posting or edit an existing one, sends it to the server and hands
 * the result back to the caller. onInitView fills the fields from a JSON string in the launch
 * intent, if there is one, and draws each row through the inherited fillLayout. Taps on rows reach
 * onClick, which opens selection dialogs or child screens; their answers come back through dialog
 * callbacks and onActivityResult. The add button runs submit, which validates with checkParams and
 * posts to the add or update endpoint depending on the from extra. On success it finishes with a
 * result intent carrying the posting as JSON from generatePositionJson.
 */
package com.bririrex.xiaokebao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.data.extra.NotificationCenter;
import com.bririrex.fragment.BossMineFragment;
import com.bririrex.views.CustomToast;
import com.bririrex.views.LoadingDialog;

import java.util.HashMap;

import utils.network.ResponseListenerWrapper;

/**
 * The row labels are the constants below; the editable state lives in package-private fields that
 * the dialogs, onActivityResult and submit all read and write.
 */
public class EditPositionActivity extends EditableItemActivity implements View.OnClickListener {


    static final String POSITION_NAME = "职位名称";
    static final String POSITION_DESCPRITION = "职责描述";
    static final String POSITION_TYPE = "职位类型";
    static final String SALARY_EXPLANATION = "薪酬详解";
    static final String SALARY_RANGE = "薪资范围";
    static final String EDU_REQUIREMENT = "学历要求";
    /**
     * Labels for the degree dialog; for entries after the first, the stored degree is not the list
     * index (see showDegreeDialog).
     */
    static final String[] DEGREES = {"不限", "高中", "中专", "大专", "本科", "硕士", "博士"};
    static final String WORK_EXPERIENCE = "工作经验";
    /**
     * Labels for the work experience dialog; each index maps to a year range through
     * YSConstants.WORK_EXP_RANGE_INDEX_TO_RANGE.
     */
    public static final String[] WORK_EXP_RANGE = {"不限", "应届生", "1年以内", "1-3年", "3-5年","5-10年","10年以上"};

    /**
     * Three-level job category chosen in the position picker; a subPosition2 of "all" means there
     * is no third level, and it is left out of the row label.
     */
    String position = "", subposition = "";
    String subPosition2 = "";
    /**
     * Salary bounds in the units sent to the server, which are the picker's values times 1000.
     */
    int minSalary = 0, maxSalary = 0;
    /**
     * Server id of the posting being edited; it is taken from the launch JSON and sent as
     * positionId only in modify mode.
     */
    int positionId;
    String productIntroduce;
    String salaryExplanation;
    /**
     * Index into YSConstants.POSITION_TYPE, also sent as workType.
     */
    int positionType;
    int degree;
    float minWorkYear = 0,maxWorkYear = 0;
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_INDEX = "index";
    public static final int FROM_ADD = 1;
    public static final int FROM_MODIFY = 2;
    /**
     * FROM_ADD or FROM_MODIFY from the launch intent, defaulting to FROM_ADD; it picks the
     * endpoint, title, button label and success handling.
     */
    int from;
    public static final int REQUEST_CODE_POSITION = 1;
    public static final int REQUEST_CODE_PRODUCT = 2;
    public static final int REQUEST_CODE_POSITION_TYPE = 3;
    public static final int REQUEST_CODE_SALARY = 4;
    public static final int REQUEST_CODE_ADDITION_SALARY = 5;
    public static final int REQUEST_CODE_SALARY_EXPLANATION = 6;
    int jobId;

    @Override
    protected int getLayoutRes() {
        return R.layout.edit_position;
    }

    /**
     * Builds the posting JSON returned to the caller. The two descriptions are read from the input
     * rows rather than the fields, and id is passed in so the add path can supply the id the
     * server assigned.
     */
    Object generatePositionJson(int id) {
        Object jobObj = JsonUtils.New(false);
        JsonUtils.setString(jobObj, "position", position);
        JsonUtils.setString(jobObj, "subPosition", subposition);
        JsonUtils.setString(jobObj, "subPosition2", subPosition2);
        JsonUtils.setInteger(jobObj, "workType", positionType);
        JsonUtils.setString(jobObj, "workDesc", getItemValue(R.id.product_layout));
        JsonUtils.setInteger(jobObj, "minBaseSalary", minSalary);
        JsonUtils.setInteger(jobObj, "maxBaseSalary", maxSalary);
        JsonUtils.setInteger(jobObj, "positionId", id);
        JsonUtils.setInteger(jobObj, "degree", degree);
        JsonUtils.setDouble(jobObj, "minWorkYear", minWorkYear);
        JsonUtils.setDouble(jobObj, "maxWorkYear", maxWorkYear);
        JsonUtils.setString(jobObj, "salaryDesc", getItemValue(R.id.salary_explanation_layout));
        return jobObj;
    }

    @Override
    protected void onInitView() {
        // Without a position extra the fields keep their empty or zero defaults, as when adding a
        // new posting.
        if (getIntent().getStringExtra(EXTRA_POSITION) != null) {
            Object root = JsonUtils.Parse(getIntent().getStringExtra(EXTRA_POSITION));
            position = JsonUtils.getString(root, "position", "");
            subposition = JsonUtils.getString(root, "subPosition", "");
            productIntroduce = JsonUtils.getString(root, "workDesc", "");
            positionType = JsonUtils.getInteger(root, "workType", 0);
            minSalary = JsonUtils.getInteger(root, "minBaseSalary", 0);
            maxSalary = JsonUtils.getInteger(root, "maxBaseSalary", 0);
            positionId = JsonUtils.getInteger(root, "positionId", 0);
            degree = JsonUtils.getInteger(root, "degree", 0);
            minWorkYear = (float) JsonUtils.getDouble(root, "minWorkYear", 0);
            maxWorkYear = (float) JsonUtils.getDouble(root, "maxWorkYear", 0);
            salaryExplanation = JsonUtils.getString(root, "salaryDesc", "");
            // A missing subPosition2 defaults to "all", so the label shows only two levels.
            subPosition2 = JsonUtils.getString(root, "subPosition2","all");
        }
        from = getIntent().getIntExtra(EXTRA_FROM, FROM_ADD);
        // Example: position A, subposition B and subPosition2 "all" give "A-B"; with subPosition2
        // C the label is "A-B-C".
        fillLayout(R.id.position_layout, POSITION_NAME, position + "-" + subposition + ("all".equals(subPosition2)?"":( "-"+subPosition2)));
        fillLayout(R.id.product_layout, POSITION_DESCPRITION
                , productIntroduce);
        // positionType is used directly as an array index, so it must lie within
        // YSConstants.POSITION_TYPE.
        fillLayout(R.id.position_type_layout, POSITION_TYPE, YSConstants.POSITION_TYPE[positionType]);
        // Degree 0 shows the no-requirement label; any other stored value indexes
        // YSConstants.DEGREES, not this class's DEGREES.
        fillLayout(R.id.degree_layout, EDU_REQUIREMENT, degree == 0 ? "不限" : YSConstants.DEGREES[degree]);
        fillLayout(R.id.salary_layout, SALARY_RANGE, YSConstants.salaryRange(minSalary, maxSalary));
        fillLayout(R.id.work_year_layout, WORK_EXPERIENCE, YSConstants.calcWorkYearRagne(minWorkYear,maxWorkYear));
        findViewById(R.id.add_btn).setOnClickListener(this);
        // In modify mode the add button serves as the confirm-change button.
        if (from == FROM_MODIFY) {
            ((Button) findViewById(R.id.add_btn)).setText("确认修改");
        }
        fillLayout(R.id.salary_explanation_layout, SALARY_EXPLANATION, salaryExplanation);
    }

    @Override
    protected CharSequence getNavigationTitle() {
        // The title switches between publishing and editing based on from.
        return from == FROM_ADD ? "发布新的职位" : "修改职位";
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.position_layout) {
            // The picker's answer comes back through onActivityResult with REQUEST_CODE_POSITION.
            TopPositionListActivity.launch(this, REQUEST_CODE_POSITION);
        } else if (v.getId() == R.id.position_type_layout) {
            showPositionTypeDialog(v);
        } else if (v.getId() == R.id.salary_layout) {
            Intent intent = new Intent(this, ChooseSalaryActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SALARY);
        } else if (v.getId() == R.id.add_btn) {
            submit();
        } else if (v.getId() == R.id.degree_layout) {
            showDegreeDialog(v);
        } else if (v.getId() == R.id.work_year_layout) {
            showWorkExpDialog(v);
        }
    }


    void showDegreeDialog(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(DEGREES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fillLayout(v.getId(), EDU_REQUIREMENT, DEGREES[which]);
                // Index 0 is stored as 0, and any other index is stored shifted by two: choosing
                // index 1 stores 3, and index 6 stores 8.
                if(which==0){
                    degree = which;
                }else{
                    degree = which+2;
                }
            }
        });
        builder.show();
    }


    void showPositionTypeDialog(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(YSConstants.POSITION_TYPE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fillLayout(v.getId(), POSITION_TYPE, YSConstants.POSITION_TYPE[which]);
                // The chosen list index is stored unchanged and later sent as workType.
                positionType = which;
            }
        });
        builder.show();
    }

    void showWorkExpDialog(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setItems(WORK_EXP_RANGE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fillLayout(v.getId(), WORK_EXPERIENCE, WORK_EXP_RANGE[which]);
                // Each option maps to a [min, max] pair of years from the YSConstants table, while
                // the label shown is the option text itself.
                minWorkYear = YSConstants.WORK_EXP_RANGE_INDEX_TO_RANGE[which][0];
                maxWorkYear = YSConstants.WORK_EXP_RANGE_INDEX_TO_RANGE[which][1];
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the fields untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_POSITION) {
                position = data.getStringExtra("position");
                subposition = data.getStringExtra("subposition");
                // All three category levels are replaced together from the picker's extras.
                subPosition2 = data.getStringExtra("subposition2");
                fillLayout(R.id.position_layout, POSITION_NAME, position + "-" + subposition + ("all".equals(subPosition2)?"":( "-"+subPosition2)));
            }else if(requestCode == REQUEST_CODE_SALARY) {
                minSalary = data.getIntExtra("min_salary", 0);
                maxSalary = data.getIntExtra("max_salary", 0);
                // The salary screen returns thousands; for example, a choice of 5 to 8 becomes
                // 5000 and 8000 here.
                minSalary *= 1000;
                maxSalary *= 1000;
                fillLayout(R.id.salary_layout, SALARY_RANGE, YSConstants.salaryRange(minSalary,maxSalary));
            }
        }
    }


    /**
     * Checks run in order and only the first failure is shown in a toast; the method also
     * refreshes productIntroduce and salaryExplanation from the input rows.
     */
    boolean checkParams() {
        boolean pass = false;
        productIntroduce = getItemValue(R.id.product_layout);
        salaryExplanation = getItemValue(R.id.salary_explanation_layout);
        // A posting needs a chosen sub-category; position on its own is not checked.
        if (TextUtils.isEmpty(subposition)) {
            CustomToast.showToast("请选择职位", false, false);
        } else if (TextUtils.isEmpty(productIntroduce)) {
            CustomToast.showToast("请填写职责描述", false, false);
        } else if (productIntroduce.length() < 10 || productIntroduce.length() > 1000) {
            CustomToast.showToast("职责描述应在10-1000字之间", false, false);
        } else if (!TextUtils.isEmpty(salaryExplanation) && salaryExplanation.length() > 1000) {
            CustomToast.showToast("薪资详解应少于1000字", false, false);
        } else {
            pass = true;
        }
        return pass;
    }

    void submit(){
        if(checkParams()){
            final LoadingDialog ld = LoadingDialog.createLoadingDialog(this);
            // A new queue is created for each submit and stopped in both callbacks once its single
            // request completes.
            final RequestQueue requestQueue = Volley.newRequestQueue(this);
            HashMap<String, String> map = new HashMap<>();
            String url = "/position/add";
            // Modify mode switches to the update endpoint and adds positionId to identify the
            // posting.
            if(from == FROM_MODIFY){
                url = "/position/update";
                map.put("positionId",""+positionId);
            }
            map.put("uid", UserAccount.account.uid);
            map.put("position", position);
            map.put("subPosition", subposition);
            map.put("subPosition2",subPosition2);
            map.put("workDesc", getItemValue(R.id.product_layout));
            map.put("workType", "" + positionType);
            map.put("minBaseSalary", "" + minSalary);
            map.put("maxBaseSalary", "" + maxSalary);
            map.put("degree", ""+degree);
            map.put("salaryDesc", getItemValue(R.id.salary_explanation_layout));
            // Work years are floats, so they are sent as strings such as "1.0".
            map.put("minWorkYear", ""+minWorkYear);
            map.put("maxWorkYear", ""+maxWorkYear);
            // The form is sent as one JSON object whose values are all strings.
            FastJsonRequest request = new FastJsonRequest(Request.Method.POST, url,
                    JSON.toJSONString(map), new ResponseListenerWrapper() {
                @Override
                public void onReceiveResponse(Object response) {
                    ld.dismiss();
                    requestQueue.stop();
                    // A missing code counts as -1, so only an explicit 0 is treated as success.
                    int code = JsonUtils.getInteger(response, "code", -1);
                    if (code == 0) {
                        // Modify keeps the id it was launched with; add replaces it with the
                        // positionId from the response data, or 0 if that is absent.
                        int positionId = EditPositionActivity.this.positionId;
                        if(from==FROM_ADD){
                            CustomToast.showToast("添加成功", true, false);
                            // Adding a posting updates the boss profile's progress value, posts
                            // updateInfoPercent to listeners, logs an analytics event and raises
                            // the shown position count by one.
                            BossMineFragment.percentPublishJob = 40;
                            NotificationCenter.getInstance().postNotification(null,"updateInfoPercent",null);
                            MobclickAgent.onEvent(EditPositionActivity.this,"kEvtAddJob");
                            BossMineFragment.updatePositionCount(1);
                            Object obj = JsonUtils.getObject(response, "data");
                            positionId = JsonUtils.getInteger(obj, "positionId", 0);
                        }else {
                            CustomToast.showToast("修改成功", true, false);
                        }
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_POSITION,generatePositionJson(positionId).toString());
                        intent.putExtra(EXTRA_FROM,from);
                        // The index extra from the launch intent is echoed back, defaulting to 0.
                        intent.putExtra(EXTRA_INDEX, getIntent().getIntExtra(EXTRA_INDEX,0));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Non-zero codes are shown through the shared error-message lookup, and
                        // the screen stays open.
                        CustomToast.showToast(YSConstants.RequestResultCode.getErrorMessage(
                                JsonUtils.getInteger(response,
                                        "code", 0)), false, false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network failures only close the dialog and stop the queue; no message is
                    // shown and the form stays editable.
                    ld.dismiss();
                    requestQueue.stop();
                }
            });
            // The dialog is shown before the request is queued, so it is already up when either
            // callback dismisses it.
            ld.show();
            requestQueue.add(request);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page to the analytics SDK; this pairs with the call in onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
