/*
 * Shows and edits the signed-in user's resume. On start it fetches the resume from the server,
 * fills the brief rows (job, salary, trade, city, status, summary) and rebuilds the education and
 * work lists from JSON arrays. Brief values are edited through dialogs or child activities that
 * report back in onActivityResult. They are held in fields until the Save button posts them
 * together. Experience items are edited in their own activities or deleted by long-press, and both
 * paths end in requestResume redrawing the screen. All requests share one RequestQueue, which
 * onDestroy stops.
 */
package com.bririrex.xiaokebao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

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
import com.bririrex.data.extra.TimeUtils;
import com.bririrex.fragment.MineFragment;
import com.bririrex.views.CustomToast;
import com.bririrex.views.LoadingDialog;
import com.bririrex.views.NavigationBar;

import java.util.HashMap;

import utils.image.BitmapUtils;
import utils.network.ResponseListenerWrapper;

public class MyResumeActivity extends EditableItemActivity {

    //以下变量表示求职者已填入的数据
    int status = 1;
    /**
     * 2 marks the appended part-time option, the last entry of currentStatus; dialog picks of
     * other options set it to 1.
     */
    int workType = 0;
    /**
     * Kept in the units sent to the server. A maxSalary of 0 is shown as negotiable instead of a
     * range.
     */
    int minSalary;
    int maxSalary;
    String city = "";
    String trade = "";
    String idealJob = "";//期望职位，只表示position
    String subposition = "";//子职位
    /**
     * The value "all" drops this third part from the displayed job text, both after loading and
     * after picking.
     */
    String subPosition2 = "";//子职位2
    String summary;

    RequestQueue requestQueue;

    //备选的选项列表，跟选项值一一对应
    String[] currentStatus;

    /**
     * Assigned only when a fetched array is non-empty. The tag_index stored on each list row
     * indexes into this array.
     */
    Object jobs;//工作经历 json array
    Object educations;//教育经历 json array

    /**
     * Its children are rebuilt on every fetch: either one "无" placeholder row or one row per item.
     */
    LinearLayout workExpLayout;//添加工作经历的layout
    LinearLayout eduExpLayout;//添加教育经历的layout

    /**
     * Opens the screen with no extras; all data comes from the server fetch in onInitView.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MyResumeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_my_resume;
    }

    @Override
    protected boolean useLoadingView() {
        return true;
    }

    @Override
    protected void onInitView() {
        // Appends one extra option after the shared employee statuses. Its position as the last
        // element is what fillBrief and showStatusDialog map to workType 2.
        currentStatus = YSConstants.concat(YSConstants.EMPLOYEE_STATUS, new String[]{"寻求兼职"});

        // Labels are set with empty values so the rows have titles before the fetched data
        // arrives.
        fillLayout(R.id.ideal_job_layout, "期望职位", "");
        fillLayout(R.id.salary_layout, "薪资需求", "");
        fillLayout(R.id.ideal_trade_layout, "期望行业", "");
        fillLayout(R.id.ideal_location_layout, "地点要求", "");
        fillLayout(R.id.current_status_layout, "求职状态", "");
        fillLayout(R.id.summary_layout, "我的亮点", "");
        findViewById(R.id.add_edu_exp_btn).setOnClickListener(this);
        findViewById(R.id.add_work_exp_btn).setOnClickListener(this);
        BitmapUtils.setLeftDrawable(findViewById(R.id.add_edu_exp_btn), R.drawable.ic_add_job, 12, 12);
        BitmapUtils.setLeftDrawable(findViewById(R.id.add_work_exp_btn), R.drawable.ic_add_job, 12, 12);

        fillLayout(R.id.personal_info_divider, "个人信息", "");
        fillLayout(R.id.work_exp_divider, "工作经历", "");
        fillLayout(R.id.edu_exp_divider, "教育经历", "");

        workExpLayout = (LinearLayout) findViewById(R.id.work_exp_layout);
        eduExpLayout = (LinearLayout) findViewById(R.id.edu_exp_layout);

        // The row listeners are created here, before requestResume, so they exist when
        // fillEducation and fillJobs attach them. Each reads the row's position from the tag_index
        // those methods set.
        onEduExpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEduExpActivity((Integer) v.getTag(R.id.tag_index));
            }
        };

        onWorkExpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWorkExpActivity((Integer) v.getTag(R.id.tag_index));
            }
        };

        // The number passed is the resume section id sent to /resume/delete: 3 for education and 2
        // for work. Save sends the brief as section 1.
        onEduExpLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteResumeDialog("删除该教育经历？", 3, (Integer) v.getTag(R.id.tag_index));
                return true;
            }
        };

        onWorkExpLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteResumeDialog("删除该工作经历？", 2, (Integer) v.getTag(R.id.tag_index));
                return true;
            }
        };

        //填充"无"模板，初始状态下，显示工作经验和教育经历为"无"
        fillLayout(workExpLayout.getChildAt(0), "无", "");
        // These are the XML-provided first children; fillEducation and fillJobs replace them
        // later.
        fillLayout(eduExpLayout.getChildAt(0), "无", "");

        // The queue lives for the whole activity and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        requestResume();
    }

    View.OnLongClickListener onEduExpLongClickListener;
    View.OnLongClickListener onWorkExpLongClickListener;

    /**
     * Sends the selected education as a JSON string with FROM_MODIFY. Request code 0 falls into
     * the reload branch of onActivityResult when the result is OK.
     */
    void openEduExpActivity(int index) {
        Intent intent = new Intent(this, EduExpActivity.class);
        intent.putExtra(EduExpActivity.EXTRA_FROM, EduExpActivity.FROM_MODIFY);
        intent.putExtra(EduExpActivity.EXTRA_EDUCATIOIN, JsonUtils.getObject(educations, index).toString());
        startActivityForResult(intent, 0);
    }

    /**
     * Same pattern as openEduExpActivity, but for the jobs array and WorkExpActivity.
     */
    void openWorkExpActivity(int index) {
        Intent intent = new Intent(this, WorkExpActivity.class);
        intent.putExtra(WorkExpActivity.EXTRA_FROM, WorkExpActivity.FROM_MODIFY);
        intent.putExtra(WorkExpActivity.EXTRA_JOBS, JsonUtils.getObject(jobs, index).toString());
        startActivityForResult(intent, 0);
    }


    View.OnClickListener onEduExpClickListener;
    View.OnClickListener onWorkExpClickListener;

    /**
     * The path is relative and carries the account uid. The loading view is hidden on both success
     * and error. A reply with a non-zero code leaves the screen unchanged with no message.
     */
    void requestResume() {
        String url = "/resume/show/" + UserAccount.account.uid + "/0";
        FastJsonRequest request = new FastJsonRequest(Request.Method.GET, url, null, new ResponseListenerWrapper() {
            @Override
            public void onReceiveResponse(Object response) {
                hideLoadingView();
                int code = JsonUtils.getInteger(response, "code", -1);
                if (code == 0) {
                    onReceiveResume(JsonUtils.getObject(response, "data"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomToast.showToast("服务器连接失败", false, false);
                hideLoadingView();
            }
        });

        requestQueue.add(request);
    }

    /**
     * Fills the brief rows and both lists, then posts "updateInfoPercent" once the MineFragment
     * percentage fields set along the way are current.
     */
    void onReceiveResume(Object json) {
        Object brief = JsonUtils.getObject(json, "brief");
        fillBrief(brief);

        fillEducation(JsonUtils.getObject(json, "educations"));
        fillJobs(JsonUtils.getObject(json, "jobs"));
        NotificationCenter.getInstance().postNotification(null, "updateInfoPercent", null);
    }

    /**
     * Copies the brief into fields using defaults for missing keys, then renders each row. Note
     * the defaults: trade falls back to "不限", workType to 1, and subPosition2 to "all".
     */
    void fillBrief(Object brief) {
        idealJob = JsonUtils.getString(brief, "position", "");
        subposition = JsonUtils.getString(brief, "subPosition", "");
        subPosition2 = JsonUtils.getString(brief, "subPosition2", "all");
        status = JsonUtils.getInteger(brief, "status", 1);
        // Status is a 1-based index into currentStatus, so 0 is mapped to 1 to keep status - 1
        // from becoming -1.
        if (status == 0) status = 1;
        workType = JsonUtils.getInteger(brief, "workType", 1);
        city = JsonUtils.getString(brief, "city", "");
        trade = JsonUtils.getString(brief, "trade", "不限");
        summary = JsonUtils.getString(brief, "summary", "");

        // For example, position A, subPosition B and subPosition2 "all" show "A-B"; with
        // subPosition2 C they show "A-B-C".
        fillLayout(findViewById(R.id.ideal_job_layout), "期望职位", idealJob + "-" + subposition + ("all".equals(subPosition2) ? "" : "-" + subPosition2));
        fillLayout(findViewById(R.id.ideal_trade_layout), "期望行业", trade);
        fillLayout(findViewById(R.id.ideal_location_layout), "地点要求", city);
        // With workType 2 the appended part-time entry is shown. Otherwise status 1 shows
        // currentStatus[0].
        fillLayout(findViewById(R.id.current_status_layout), "求职状态", workType == 2 ? currentStatus[currentStatus.length - 1] : currentStatus[status - 1]);

        minSalary = JsonUtils.getInteger(brief, "minSalary", 0);
        maxSalary = JsonUtils.getInteger(brief, "maxSalary", 0);
        if (maxSalary == 0) {
            fillLayout(findViewById(R.id.salary_layout), "薪资需求", "薪资面议");
        } else {
            // The server values are in plain units, so integer division gives thousands. For
            // example, 8500 and 12000 show "8k-12k", since 8500 / 1000 truncates to 8.
            fillLayout(findViewById(R.id.salary_layout), "薪资需求", minSalary / 1000 + "k" + "-" + maxSalary / 1000 + "k");
        }

        fillLayout(findViewById(R.id.summary_layout), "我的亮点", summary);


        //更新个人资料百分比
        MineFragment.percentResumeText = 0;
        // The text part of the resume counts 15 only when a position is set, regardless of the
        // other brief fields.
        if (!TextUtils.isEmpty(idealJob))
            MineFragment.percentResumeText = 15;
    }

    /**
     * Rebuilds the education rows from the array and sets MineFragment.percentResumeEduExp to 0 or
     * 15. An empty or missing array yields a single unclickable "无" row.
     */
    void fillEducation(Object json) {
        MineFragment.percentResumeEduExp = 0;
        int length = JsonUtils.length(json);
        if (length == 0) {
            eduExpLayout.removeAllViews();
            // Inflating with the parent and false gives the row the parent's layout params without
            // attaching it twice.
            eduExpLayout.addView(LayoutInflater.from(this).inflate(R.layout.user_info_editable_item, eduExpLayout, false));
            fillLayout(eduExpLayout.getChildAt(0), "无", "");
            //设置top项的圆角
            eduExpLayout.getChildAt(0).setBackgroundResource(R.drawable.top_item_bg);
        } else {
            MineFragment.percentResumeEduExp = 15;

            educations = json;
            eduExpLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);

            for (int i = 0; i < length; i++) {
                View v = inflater.inflate(R.layout.user_info_editable_item, eduExpLayout, false);

                Object item = JsonUtils.getObject(json, i);

                // The times arrive in seconds and are scaled by 1000 to milliseconds before
                // formatting as years.
                long startTime = JsonUtils.getLong(item, "enrollTime", 0) * 1000;
                long endTime = JsonUtils.getLong(item, "graduationTime", 0) * 1000;

                fillLayout(v, JsonUtils.getString(item, "school", ""),
                        TimeUtils.timeRangeToDateString(startTime, "yyyy") + "-" + TimeUtils.timeRangeToDateString(endTime, "yyyy"));

                // The tag stores the array index; the click and long-click listeners read it back
                // to find the item.
                v.setTag(R.id.tag_index, i);
                v.setOnClickListener(onEduExpClickListener);
                v.setOnLongClickListener(onEduExpLongClickListener);
                eduExpLayout.addView(v);
            }

            //设置top项的圆角
            eduExpLayout.getChildAt(0).setBackgroundResource(R.drawable.top_item_bg);
        }
    }

    /**
     * Mirrors fillEducation for the work array: joinTime and resignTime give the year range, and
     * companyName is the row title.
     */
    void fillJobs(Object json) {
        MineFragment.percentResumeWorkExp = 0;
        int length = JsonUtils.length(json);
        if (length == 0) {
            workExpLayout.removeAllViews();
            workExpLayout.addView(LayoutInflater.from(this).inflate(R.layout.user_info_editable_item, workExpLayout, false));
            fillLayout(workExpLayout.getChildAt(0), "无", "");
            //设置top项的圆角
            workExpLayout.getChildAt(0).setBackgroundResource(R.drawable.top_item_bg);
        } else {
            MineFragment.percentResumeWorkExp = 15;

            // Replaced on every non-empty fetch, so indexes stay in step with the freshly built
            // rows.
            jobs = json;
            workExpLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);

            for (int i = 0; i < length; i++) {
                View v = inflater.inflate(R.layout.user_info_editable_item, workExpLayout, false);

                Object item = JsonUtils.getObject(json, i);
                long startTime = JsonUtils.getLong(item, "joinTime", 0) * 1000;
                long endTime = JsonUtils.getLong(item, "resignTime", 0) * 1000;

                fillLayout(v, JsonUtils.getString(item, "companyName", ""),
                        TimeUtils.timeRangeToDateString(startTime, "yyyy") + "-" + TimeUtils.timeRangeToDateString(endTime, "yyyy"));

                v.setTag(R.id.tag_index, i);
                v.setOnClickListener(onWorkExpClickListener);
                v.setOnLongClickListener(onWorkExpLongClickListener);

                workExpLayout.addView(v);
            }

            //设置top项的圆角
            workExpLayout.getChildAt(0).setBackgroundResource(R.drawable.top_item_bg);
        }
    }

    /**
     * The experience screens use request code 0, so any OK result that is not codes 1, 2 or 4
     * triggers a reload.
     */
    static final int REQUEST_CODE_IDEAL_JOB = 1;
    static final int REQUEST_CODE_IDEAL_SALARY = 2;
    static final int REQUEST_CODE_IDEAL_TRADE = 3;
    static final int REQUEST_CODE_IDEAL_LOCATION = 4;
    static final int REQUEST_CODE_CURRENT_STATUS = 5;
    static final int REQUEST_CODE_SUMMARY = 6;

    /**
     * Dispatches on the clicked view id. The trade and status rows use in-place dialogs, while the
     * other rows open activities for a result.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ideal_job_layout) {
            TopPositionListActivity.launch(this, REQUEST_CODE_IDEAL_JOB);
        } else if (v.getId() == R.id.ideal_trade_layout) {
            //期望行业
            showIdealTradeDialog(v);
        } else if (v.getId() == R.id.ideal_location_layout) {
            //地点要求
            Intent intent = new Intent(this, EditAddressActivity.class);
            startActivityForResult(intent, REQUEST_CODE_IDEAL_LOCATION);
        } else if (v.getId() == R.id.current_status_layout) {
            //求职状态
            showStatusDialog(v);
        } else if (v.getId() == R.id.salary_layout) {
            //预期薪水
            Intent intent = new Intent(this, ChooseSalaryActivity.class);
            startActivityForResult(intent, REQUEST_CODE_IDEAL_SALARY);
        } else if (v.getId() == R.id.add_edu_exp_btn) {
            // Adding experience requires a resume that has already been saved once; save sets
            // hasResume after a successful post.
            if(!UserAccount.account.hasResume) {
                CustomToast.showToast("请先填写基本信息并保存", false, false);
                return;
            }
            //添加教育经历
            Intent intent = new Intent(this, EduExpActivity.class);
            startActivityForResult(intent, 0);
        } else if (v.getId() == R.id.add_work_exp_btn) {
            if(!UserAccount.account.hasResume) {
                CustomToast.showToast("请先填写基本信息并保存", false, false);
                return;
            }
            //添加工作经历
            Intent intent = new Intent(this, WorkExpActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Only updates the field and the row text; nothing reaches the server until Save.
     */
    void showIdealTradeDialog(final View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(YSConstants.TRADES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trade = YSConstants.TRADES[which];
                fillLayout(v, "期望行业", trade);
            }
        });
        dialog.show();
    }

    /**
     * For example, with five entries, picking index 4 gives workType 2 and status 1, and picking
     * index 2 gives workType 1 and status 3.
     */
    void showStatusDialog(final View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(currentStatus, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fillLayout(v, "求职状态", currentStatus[which]);
                if (which == currentStatus.length - 1) {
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

    /**
     * Results other than RESULT_OK are ignored, so cancelling a picker keeps the previous values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_IDEAL_JOB) {
                //期望职位选完了
                idealJob = data.getStringExtra("position");
                subposition = data.getStringExtra("subposition");
                subPosition2 = data.getStringExtra("subposition2");
                fillLayout(findViewById(R.id.ideal_job_layout), "期望职位", idealJob + "-" + subposition + ("all".equals(subPosition2) ? "" : "-" + subPosition2));
            } else if (requestCode == REQUEST_CODE_IDEAL_LOCATION) {
                //地点要求选完了
                city = data.getStringExtra("address");
                fillLayout(findViewById(R.id.ideal_location_layout), "地点要求", city);
            } else if (requestCode == REQUEST_CODE_IDEAL_SALARY) {
                //期望薪水
                minSalary = data.getIntExtra("min_salary", 0);
                maxSalary = data.getIntExtra("max_salary", 0);

                if (maxSalary == 0) {
                    fillLayout(findViewById(R.id.salary_layout), "薪资需求", "薪资面议");
                } else {
                    fillLayout(findViewById(R.id.salary_layout), "薪资需求", minSalary + "k" + "-" + maxSalary + "k");
                }
                // Scaling after display keeps the fields in the plain units that fillBrief reads
                // and save sends.
                minSalary *= 1000;
                maxSalary *= 1000;
            } else {
                //更新工作经历或教育经历
                requestResume();
            }
        }
    }

    /**
     * The right button saves only the brief fields; the back button finishes without saving.
     */
    @Override
    protected void onInitNavigationBar(NavigationBar navigationBar) {
        navigationBar.setLeftImage(R.drawable.navi_back);
        navigationBar.setCenterText("个人简历");
        navigationBar.setRightText("保存");
        navigationBar.setOnNavigationBarClickListener(new NavigationBar.OnNavigationBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                //save
                save();
            }

            @Override
            public void onCenterClick(View v) {

            }
        });
    }

    /**
     * Reads the summary from its row's current value before checking. Each check runs in order,
     * and only the first failure shows a toast. The summary must be 10 to 400 characters
     * inclusive, so a 9-character summary fails and one of 400 passes.
     */
    boolean checkParams() {
        boolean res = false;
        summary = getItemValue(R.id.summary_layout);
        if (TextUtils.isEmpty(subposition)) {
            CustomToast.showToast("请填写期望职位", false, false);
        } else if (TextUtils.isEmpty(trade)) {
            CustomToast.showToast("请填写期望行业", false, false);
        } else if (TextUtils.isEmpty(summary)) {
            CustomToast.showToast("请填写我的亮点", false, false);
        } else if (summary.length() < 10 || summary.length() > 400) {
            CustomToast.showToast("\"我的亮点\"字数应在10-400之间", false, false);
        } else {
            res = true;
        }

        return res;
    }

    /**
     * Posts the brief to /resume/update if the account already has a resume, and to /resume/add
     * otherwise. The body is a JSON string of string values and always uses sectionId 1.
     */
    void save() {
        if (!checkParams()) return;

        final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(this);

        String url;
        if (UserAccount.account.hasResume) {
            url = "/resume/update";
        } else {
            url = "/resume/add";
        }

        HashMap<String, String> postBody = new HashMap<>();
        postBody.put("uid", UserAccount.account.uid);
        postBody.put("sectionId", "1");
        postBody.put("status", "" + status);
        postBody.put("workType", "" + workType);//兼职或全职
        postBody.put("trade", trade);
        postBody.put("city", city);
        postBody.put("position", idealJob);
        postBody.put("subPosition", subposition);
        postBody.put("subPosition2", subPosition2);
        postBody.put("minSalary", "" + minSalary);
        postBody.put("maxSalary", "" + maxSalary);
        postBody.put("summary", summary);

        FastJsonRequest request = new FastJsonRequest(Request.Method.POST, url, JSON.toJSONString(postBody),
                new ResponseListenerWrapper() {
                    @Override
                    public void onReceiveResponse(Object response) {
                        loadingDialog.dismiss();
                        if (JsonUtils.getInteger(response, "code", -1) == 0) {
                            CustomToast.showToast("保存成功", true, false);
                            // Setting and persisting hasResume makes later saves use
                            // /resume/update and unlocks the add-experience buttons.
                            UserAccount.account.hasResume = true;
                            UserAccount.account.save();
                            MobclickAgent.onEvent(MyResumeActivity.this, "kEvtResume", "文字");
                        } else {
                            CustomToast.showToast(YSConstants.RequestResultCode.getErrorMessage(JsonUtils.getInteger(response, "code", 0)), false, false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                CustomToast.showToast("服务器连接失败", false, false);
            }
        });

        // The dialog is shown before queuing, and both callbacks dismiss it.
        loadingDialog.show();
        requestQueue.add(request);
    }

    /**
     * The analytics calls in onResume and onPause are paired so each visit to the screen is
     * counted.
     */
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests so their callbacks don't touch the UI after teardown.
        requestQueue.stop();
    }

    /**
     * Deletion runs only on the positive button; the cancel button just closes the dialog.
     */
    void showDeleteResumeDialog(String title, final int sectionId, final int index) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(title).setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteResume(sectionId, index);
            }
        }).setNegativeButton("取消", null);

        dialog.show();
    }

    /**
     * Looks up the item's id in the cached array at the given index, using 0 if the key is
     * missing. On success the resume is fetched again, which rebuilds the rows and renumbers their
     * indexes.
     */
    void deleteResume(int sectionId, int index) {
        final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(this);

        HashMap<String, String> postBody = new HashMap<>();
        postBody.put("uid", UserAccount.account.uid);
        postBody.put("sectionId", "" + sectionId);
        if (sectionId == 2) {
            postBody.put("jobId", "" + JsonUtils.getInteger(JsonUtils.getObject(jobs, index), "jobId", 0));
        }
        if (sectionId == 3) {
            postBody.put("educationId", "" + JsonUtils.getInteger(JsonUtils.getObject(educations, index), "educationId", 0));
        }

        FastJsonRequest request = new FastJsonRequest(Request.Method.POST, "/resume/delete", JSON.toJSONString(postBody),
                new ResponseListenerWrapper() {
                    @Override
                    public void onReceiveResponse(Object response) {
                        loadingDialog.dismiss();
                        if (JsonUtils.getInteger(response, "code", -1) == 0) {
                            CustomToast.showToast("已删除", true, false);
                            requestResume();
                        } else {
                            CustomToast.showToast(YSConstants.RequestResultCode.getErrorMessage(JsonUtils.getInteger(response, "code", 0)), false, false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomToast.showToast("服务器连接失败", false, false);
                loadingDialog.dismiss();
            }
        });

        loadingDialog.show();
        requestQueue.add(request);
    }
}
