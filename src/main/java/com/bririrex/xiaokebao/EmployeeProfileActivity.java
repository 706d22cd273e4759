/*
 * Shows another user's resume: the applicant's base info, video briefs, work and education
 * history. It also lets the viewer report the resume, like it, or open a chat about one of their
 * own positions. onInitView creates the request queue and fetches the resume. onReceiveResume then
 * fills each section from the response, and the fill methods store the video URLs, username,
 * avatar and like state in fields. Later click handlers read those fields. Chat, like and report
 * controls are hidden or disabled when the profile belongs to the signed-in account.
 */
package com.bririrex.xiaokebao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.bririrex.chat.ChatActivity;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.data.extra.TimeUtils;
import com.bririrex.fragment.BaseMineFragment;
import com.bririrex.fragment.BossMineFragment;
import com.bririrex.views.CustomToast;
import com.bririrex.views.NavigationBar;

import java.util.HashMap;

import utils.image.BitmapUtils;
import utils.image.RoundedTransformation;
import utils.network.ResponseListenerWrapper;

public class EmployeeProfileActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_UID = "uid";

    /**
     * Set by fillBrief and read by onClick, so these stay null until a resume response with a
     * brief arrives.
     */
    String caseUrl;
    String introduceUrl;
    /**
     * Non-null after onInitView, because the extra is concatenated with an empty string.
     */
    String uid;
    String username;
    String avatar;

    RequestQueue requestQueue;

    public static void launch(Context context, String uid) {
        Intent intent = new Intent(context, EmployeeProfileActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_employee_profile;
    }

    @Override
    protected void onInitNavigationBar(NavigationBar navigationBar) {
        navigationBar.setLeftImage(R.drawable.navi_back);
        navigationBar.setCenterText("简历详情");
        // Offers the report menu only on someone else's profile; onRightClick checks the same
        // condition again, because the listener is set either way.
        if(!UserAccount.account.uid.equals(uid)) navigationBar.setRightText("更多");
        navigationBar.setOnNavigationBarClickListener(new NavigationBar.OnNavigationBarClickListener() {
            @Override
            public void onRightClick(View navi) {
                if(!UserAccount.account.uid.equals(uid)) {
                    showMoreDialog();
                }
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
     * Each dialog index maps to one report type, so with these three items the type is always set
     * before the report screen opens.
     */
    void showMoreDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(new String[]{"举报不实学历", "举报不实工作经历", "举报不良视频"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int type = 0;
                switch (which) {
                    case 0: type = ReportActivity.REPORT_TYPE_EDU_RESUME; break;
                    case 1: type = ReportActivity.REPORT_TYPE_WORK_RESUME; break;
                    case 2: type = ReportActivity.REPORT_TYPE_INTRODUCE_VIDEO; break;
                }
                openReportActivit(type);
            }
        });

        dialog.show();
    }

    /**
     * Reads the same "uid" extra that EXTRA_UID names, so the report targets the viewed profile.
     */
    void openReportActivit(int type) {
        ReportActivity.launch(this, getIntent().getStringExtra("uid"), type);
    }

    @Override
    protected void onInitView() {
        // The queue must exist before requestResume, which adds its request to this field;
        // onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);

        // A missing extra becomes the string "null" rather than null, so the equals calls on uid
        // cannot throw.
        uid = getIntent().getStringExtra(EXTRA_UID) + "";
        findViewById(R.id.chat_layout).setOnClickListener(this);
        findViewById(R.id.like_layout).setOnClickListener(this);

        requestResume(EmployeeProfileActivity.this);
        sendMobEvent();

        // The chat and like bar is removed when viewing your own profile.
        if(uid.equals(UserAccount.account.uid)) {
            findViewById(R.id.chat_bar).setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean useLoadingView() {
        return true;
    }

    /**
     * The analytics event is sent only when TimeUtils.todayHasDoneThis returns false for this key.
     */
    void sendMobEvent() {
        if(!TimeUtils.todayHasDoneThis("view_employee")) MobclickAgent.onEvent(this, "kEvtViewDetailOnce", "简历详情");
    }

    /**
     * Uses its own local queue, not the field, so onDestroy does not stop it. Failures are ignored
     * silently.
     */
    void requestUserInfo(Context context) {
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        String url = UserAccount.MAIN_HOST + "/user/info/" + getIntent().getStringExtra("uid") + "/" + UserAccount.account.uid;
        FastJsonRequest request = new FastJsonRequest(com.android.volley.Request.Method.GET, url, null, new ResponseListenerWrapper() {
                    @Override
                    public void onReceiveResponse(Object response) {
                        if (JsonUtils.getInteger(response, "code", -1) == 0) {
                            // Stores the response data in the shared UserAccount.account object
                            // before handing it to the hook, so other screens see the update.
                            UserAccount.account.jsonData = JsonUtils.getObject(response, "data");
                            onReceiveUserInfo(UserAccount.account.jsonData);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        requestQueue.add(request);
    }

    /**
     * Empty hook that subclasses can override to react to the user info response.
     */
    protected void onReceiveUserInfo(Object json) {

    }

    /**
     * A response whose code is not 0 is dropped without a message; only code 0 reaches
     * onReceiveResume.
     */
    void requestResume(final Context context) {
        String url = UserAccount.MAIN_HOST + "/resume/show/" + getIntent().getStringExtra("uid") + "/0";
        FastJsonRequest request = new FastJsonRequest(com.android.volley.Request.Method.GET, url, null, new ResponseListenerWrapper() {
                    @Override
                    public void onReceiveResponse(Object response) {
                        // Hidden on both success and error, so the loading view enabled by
                        // useLoadingView never stays on screen.
                        hideLoadingView();
                        if (JsonUtils.getInteger(response, "code", -1) == 0) {
                            onReceiveResume(JsonUtils.getObject(response, "data"));
                        }
                    }
                },  new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingView();
                    }
                }
        );
        requestQueue.add(request);
    }

    /**
     * The base fields are read from the top-level data object, while brief, jobs and educations
     * are each read from their own sub-object.
     */
    void onReceiveResume(Object json) {
        fillBaseInfo(json);
        fillBrief(JsonUtils.getObject(json, "brief"));
        fillWorkExp(JsonUtils.getObject(json, "jobs"));
        fillEduExp(JsonUtils.getObject(json, "educations"));
    }

    void fillBaseInfo(Object json) {
        username = JsonUtils.getString(json, "username", "");

        // Gender indexes GENDERS at gender-1, so it must be 1 or more; a missing value defaults to
        // 1. Only gender 2 gets the female video label.
        int gender = JsonUtils.getInteger(json, "gender", 1);
        ((TextView)findViewById(R.id.name_tv)).setText(JsonUtils.getString(json, "username", "") + " | " + YSConstants.GENDERS[gender-1]);
        ((TextView)findViewById(R.id.work_year_tv)).setText(YSConstants.SUB_WORK_YEARS[JsonUtils.getInteger(json, "workYear", 0)]);
        ((TextView)findViewById(R.id.degree_tv)).setText(YSConstants.DEGREES[JsonUtils.getInteger(json, "degree", 0)]);
        ((TextView)findViewById(R.id.video_tv)).setText(gender == 2 ? "她的视频" : "他的视频");

        // Kept in a field so the click listener and openChatActivity see the latest value.
        avatar = JsonUtils.getString(json, "avatar", "");
        if(!TextUtils.isEmpty(avatar)) {
            // The avatar tap and the chat launch both use the unmodified URL, while the image
            // request adds a size suffix.
            Picasso.with(this).load(avatar + "?imageView2/1/h/100/w/100").transform(new RoundedTransformation(0, 0)).into((ImageView) findViewById(R.id.avatar_img));
            findViewById(R.id.avatar_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewLargeImageActivity.launch(v.getContext(), avatar, false);
                }
            });
        }
    }

    void fillBrief(Object brief) {
        if(brief != null) {

            // A video row becomes clickable and shows its cover overlay only when its URL is
            // non-empty. Its thumbnail URL is derived from the video URL.
            caseUrl = JsonUtils.getString(brief, "caseShow", "");
            if(!TextUtils.isEmpty(caseUrl)) {
                Picasso.with(this).load(BitmapUtils.generateThumbUrlFromVideoUrl(JsonUtils.getString(brief, "caseShow", ""))).into((ImageView) findViewById(R.id.case_img));
                findViewById(R.id.case_img).setOnClickListener(this);
                findViewById(R.id.case_cover_img).setVisibility(View.VISIBLE);
            }

            introduceUrl = JsonUtils.getString(brief, "introduceShow", "");
            if(!TextUtils.isEmpty(introduceUrl)) {
                Picasso.with(this).load(BitmapUtils.generateThumbUrlFromVideoUrl(JsonUtils.getString(brief, "introduceShow", ""))).into((ImageView) findViewById(R.id.introduce_img));
                findViewById(R.id.introduce_img).setOnClickListener(this);
                findViewById(R.id.introduce_cover_img).setVisibility(View.VISIBLE);
            }

            // A subPosition2 of "all", or a missing value, drops the third part: position "A", sub
            // "B", sub2 "all" gives "A-B", and sub2 "C" gives "A-B-C".
            String subPosition2 = JsonUtils.getString(brief, "subPosition2", "all");
            ((TextView)findViewById(R.id.position_tv)).setText(JsonUtils.getString(brief, "position", "") + "-" + JsonUtils.getString(brief, "subPosition", "") + ("all".equals(subPosition2) ? "" : "-" + subPosition2));
            ((TextView)findViewById(R.id.location_tv)).setText(EditAddressActivity.getCity(JsonUtils.getString(brief, "city", "")));

            // A maxSalary of 0 means negotiable. Otherwise both bounds are divided as integers by
            // 1000, so 8500 and 15000 show as "￥8k-15k".
            if(JsonUtils.getInteger(brief, "maxSalary", 0) == 0) {
                ((TextView)findViewById(R.id.salary_tv)).setText("薪资面议");
            } else {
                ((TextView)findViewById(R.id.salary_tv)).setText("￥" +JsonUtils.getInteger(brief, "minSalary", 0)/1000 + "k-" + JsonUtils.getInteger(brief, "maxSalary", 0)/1000 + "k");
            }

            // Status 0 is treated as 1 so that the index status-1 stays at 0 or above. Any
            // workType other than 1 shows the part-time text instead.
            int status = JsonUtils.getInteger(brief, "status", 0);
            if(status == 0) status = 1;
            int workType = JsonUtils.getInteger(brief, "workType", 1);
            ((TextView)findViewById(R.id.status_tv)).setText(workType == 1 ? YSConstants.EMPLOYEE_STATUS[status-1] : "寻求兼职");

            ((TextView)findViewById(R.id.ideal_trade_tv)).setText("期望行业  " + JsonUtils.getString(brief, "trade", ""));

            // The server's isLike flag seeds hasLiked, which likeResume then toggles.
            hasLiked = JsonUtils.getInteger(brief, "isLike", 0) == 1;
            updateLikeStatus(hasLiked);
        }
    }

    void fillWorkExp(Object json) {
        int length = JsonUtils.length(json);
        // An empty or missing list returns before removeAllViews, so the layout keeps whatever
        // children it already had.
        if(length == 0) return;

        LinearLayout layout = (LinearLayout)findViewById(R.id.work_experience_layout);
        layout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        for(int i=0; i<length; ++i) {
            View itemView = inflater.inflate(R.layout.profile_work_exp_item, layout, false);
            Object item = JsonUtils.getObject(json, i);

            // The times are in seconds and are multiplied by a long 1000 to get milliseconds. With
            // an int, a value such as 1500000000 * 1000 would overflow.
            int joinTime = JsonUtils.getInteger(item, "joinTime", 0);
            int resignTime = JsonUtils.getInteger(item, "resignTime", 0);
            ((TextView)itemView.findViewById(R.id.department_tv)).setText(JsonUtils.getString(item, "companyName", ""));
            ((TextView)itemView.findViewById(R.id.time_range_tv)).setText(TimeUtils.timeRangeToDateString(joinTime * 1000l, "yyyy") + "-" + TimeUtils.timeRangeToDateString(resignTime * 1000l, "yyyy"));
            String subPosition2 = JsonUtils.getString(item, "subPosition2", "all");
            ((TextView)itemView.findViewById(R.id.position_tv)).setText(JsonUtils.getString(item, "position", "") + "-" + JsonUtils.getString(item, "subPosition", "") + ("all".equals(subPosition2) ? "" : "-" + subPosition2));

            layout.addView(itemView);
        }
    }

    void fillEduExp(Object json) {
        int length = JsonUtils.length(json);
        if(length == 0) return;

        LinearLayout layout = (LinearLayout)findViewById(R.id.edu_experience_layout);
        layout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        for(int i=0; i<length; ++i) {
            View itemView = inflater.inflate(R.layout.profile_edu_exp_item, layout, false);
            Object item = JsonUtils.getObject(json, i);

            int enrollTime = JsonUtils.getInteger(item, "enrollTime", 0);
            int graduationTime = JsonUtils.getInteger(item, "graduationTime", 0);
            ((TextView)itemView.findViewById(R.id.school_tv)).setText(JsonUtils.getString(item, "school", ""));
            ((TextView)itemView.findViewById(R.id.time_range_tv)).setText(TimeUtils.timeRangeToDateString(enrollTime * 1000l, "yyyy") + "-" + TimeUtils.timeRangeToDateString(graduationTime * 1000l, "yyyy"));
            ((TextView)itemView.findViewById(R.id.degree_tv)).setText(JsonUtils.getString(item, "specialty", "") + "|" + YSConstants.DEGREES[JsonUtils.getInteger(item, "degree", 0)]);

            layout.addView(itemView);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.case_img) {
            ShowVideoActivity.launch(this, caseUrl);
            MobclickAgent.onEvent(this, "kEvtCaseShow");
        } else if(v.getId() == R.id.introduce_img) {
            ShowVideoActivity.launch(this, introduceUrl);
            MobclickAgent.onEvent(this, "kEvtIntroShow");
        } else if(v.getId() == R.id.chat_layout) {
            // Chat needs both a completed company profile and at least one published job, judged
            // by the static percentages in BossMineFragment.
            if(BossMineFragment.percentCompanyInfo == 0) CustomToast.showToast("没有完善公司信息无法发起聊天", false, false);
            else if (BossMineFragment.percentPublishJob == 0) CustomToast.showToast("没有发布职位无法发起聊天", false, false);
            else showPostionsDialog();
        } else if(v.getId() == R.id.like_layout) {
            likeResume();
        }
    }

    void showPostionsDialog() {
        // There is one item per entry in the account's positions, in the same order, so the index
        // picked in the dialog maps back to the same position object.
        String[] items = new String[JsonUtils.length(UserAccount.account.positions)];
        for(int i=0; i< items.length; ++i) {
            Object obj = JsonUtils.getObject(UserAccount.account.positions, i);
            String sub = JsonUtils.getString(obj, "subPosition2", "all");
            items[i] = JsonUtils.getString(obj, "position", "") + "-" + JsonUtils.getString(obj, "subPosition", "") + ("all".equals(sub) ? "" : "-" + sub);
        }

        AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle("请选择职位");
        alert.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen position object is passed to the chat as its JSON string.
                openChatActivity(JsonUtils.getObject(UserAccount.account.positions, which).toString());
            }
        });
        alert.show();
    }

    void openChatActivity(String position) {
        ChatActivity.launch(this, username, uid, avatar, YSConstants.ROLE_EMPLOYEE, position);
        MobclickAgent.onEvent(this, "kEvtNewChat", "Boss发起");
    }

    /**
     * Tracks the confirmed server state; the like icon can briefly show the opposite while a
     * request is pending.
     */
    boolean hasLiked = false;

    /**
     * Updates optimistically: the icon and like count change at once, then are put back if the
     * request fails. For example, with hasLiked false the icon turns liked and the count goes up
     * by 1; on error the icon reverts and the count goes down by 1.
     */
    void likeResume() {
        HashMap<String, String> postBody = new HashMap<String, String>();
        postBody.put("uid", getIntent().getStringExtra("uid"));

        FastJsonRequest request = new FastJsonRequest(com.android.volley.Request.Method.POST, "/like/profile/" + (hasLiked ? "delete" : "add"), JSON.toJSONString(postBody), new ResponseListenerWrapper() {
            @Override
            public void onReceiveResponse(Object response) {
                if (JsonUtils.getInteger(response, "code", -1) == 0) {
                    // The interested list cache is cleared only when a like is removed, and this
                    // runs before hasLiked flips.
                    if(hasLiked) InterestedListActivity.clearCache();
                    hasLiked = !hasLiked;
                    updateLikeStatus(hasLiked);
                } else {
                    // A non-zero code undoes the optimistic change in the same way as a network
                    // error.
                    updateLikeStatus(hasLiked);
                    BaseMineFragment.updateLikeCount(hasLiked ? 1 : -1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomToast.showToast("连接服务器失败", false, false);
                updateLikeStatus(hasLiked);
                BaseMineFragment.updateLikeCount(hasLiked ? 1 : -1);
            }
        });
        requestQueue.add(request);

        //pre modification
        updateLikeStatus(!hasLiked);
        // hasLiked has not flipped yet, so an existing like counts -1 and a new like counts +1.
        BaseMineFragment.updateLikeCount(hasLiked ? -1 : 1);
    }

    void updateLikeStatus(boolean like) {
        if(like) ((ImageView)findViewById(R.id.like_img)).setImageResource(R.drawable.ic_like_pressed);
        else ((ImageView)findViewById(R.id.like_img)).setImageResource(R.drawable.ic_like);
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
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onInitView once the activity is destroyed.
        requestQueue.stop();
    }
}
