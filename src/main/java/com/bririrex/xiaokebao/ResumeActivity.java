/*
 * Shows one user's resume, fetched by the uid passed in the launching Intent, and lets the viewer
 * share it, report it, start a chat or toggle a like. onInitView sets up the Volley queue and
 * list, then requestResume fetches the JSON. onReceiveResume stores it in fields and refreshes
 * ResumeAdapter, whose getView calls fillBrief, fillWorkExp and fillEduExp row by row. The header
 * is filled directly by fillBaseInfo. Values captured while filling (username, avatar, position,
 * summary, hasLiked, avatarBitmap) are read later by the share dialog, the chat launch and
 * likeResume, so those actions depend on the resume having loaded first.
 */
package com.bririrex.xiaokebao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Callback;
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

import java.util.HashMap;
import java.util.Locale;

import utils.image.BitmapUtils;
import utils.image.RoundedTransformation;
import utils.location.AddressDecoder;
import utils.network.ResponseListenerWrapper;
import utils.social.WeixinUtils;

public class ResumeActivity extends EditableItemActivity {
    public static final String EXTRA_UID = "uid";
    ListView listView;
    ResumeAdapter resumeAdapter;
    int jobCount;
    int educationCount;
    /**
     * Raw "data" object from the last successful resume response. It stays null until then, and
     * the brief row reads its "brief" member on every getView.
     */
    Object resumeJson;
    String introduceUrl, avatar, position;
    String username;
    String summary;
    double workYear;
    String uid;
    boolean hasLiked = false;
    RequestQueue requestQueue;
    /**
     * Raw JSON arrays of work and education entries. The fill methods index into them by row
     * offset.
     */
    Object jobs, educations;
    int gender;
    /**
     * Avatar bitmap kept for the share dialog. It is set only when the second Picasso load in
     * fillBaseInfo succeeds, and stays null otherwise.
     */
    Bitmap avatarBitmap;
    String caseUrl;


    /**
     * Layouts indexed by the adapter's view type: 0 section title, 1 brief, 2 work entry, 3
     * education entry. The order must match getItemViewType.
     */
    static final int[] CELL_VIEWS = new int[] {
            R.layout.resume_cell_title,
            R.layout.resume_cell_brief,
            R.layout.profile_work_exp_item,
            R.layout.profile_edu_exp_item
    };

    public static void launch(Context context, String uid) {
        Intent intent = new Intent(context, ResumeActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_resume;
    }

    void openReportActivit(int type) {
        ReportActivity.launch(this, getIntent().getStringExtra(EXTRA_UID), type);
    }

    @Override
    protected void onInitView() {
        requestQueue = Volley.newRequestQueue(this);
        // Appending "" gives uid a non-null String, so the equals checks against the account uid
        // below cannot throw even if the extra is missing.
        uid = getIntent().getStringExtra(EXTRA_UID) + "";

        listView = (ListView)findViewById(R.id.listView);
        resumeAdapter = new ResumeAdapter();
        listView.setAdapter(resumeAdapter);
        // The request is asynchronous, so the list first renders with no data. jobCount is 0,
        // getCount is 4, and the rows are three titles and an empty brief.
        requestResume(this);

        sendMobEvent();

        findViewById(R.id.back_img).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        findViewById(R.id.share_img).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // username is filled only after the resume arrives, so the share/report
                        // menu stays inert until then.
                        if (!TextUtils.isEmpty(username))
                            showMoreDialog();
                    }
                }
        );

        // When the viewed uid is the signed-in user's own, the chat/like bar is hidden.
        if (UserAccount.account.uid.equals(uid))
            findViewById(R.id.chat_bar).setVisibility(View.GONE);
        findViewById(R.id.chat_layout).setOnClickListener(this);
        findViewById(R.id.like_layout).setOnClickListener(this);
    }

    void showMoreDialog() {
        WeixinUtils.register(this);
        // Title text is built from the loaded username, workYear and position. A workYear below 1
        // uses a fixed label instead of the formatted experience.
        final String title = String.format(
                Locale.getDefault(),
                "【人人直聘】人才%s: %s，目标%s 靠谱Boss赶紧出手",
                username,
                workYear < 1 ? "应届生" : YSConstants.workYearToString(workYear) + "工作经验",
                position
        );
        final String content = TextUtils.isEmpty(summary) ? "来人人直聘，最高效的招聘平台，人才和Boss直接聊。" : summary;
        final String url = "/share/profile/" + uid;
        String[] items;
        final String shareType;
        // Compares with the raw Intent extra rather than uid. Viewing oneself offers only the two
        // share rows, while viewing another user adds three report rows.
        if (UserAccount.account.uid.equals(getIntent().getStringExtra(EXTRA_UID))) {
            items = new String[] {"分享给微信好友", "分享到微信朋友圈"};
            shareType = "人才分享自己";
        }
        else {
            items = new String[] {"分享给微信好友", "分享到微信朋友圈", "举报不实学历", "举报不实工作经历", "举报不良视频"};
            shareType = "老板分享人才";
        }
        // Falls back to the launcher icon when the avatar bitmap never loaded, so shareToWX always
        // receives a bitmap.
        final Bitmap shareBitmap = avatarBitmap == null ? ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_launcher)).getBitmap() : avatarBitmap;
        final HashMap<String, String> map = new HashMap<>();
        map.put("type", shareType);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Share rows leave type at 0 and return after logging. Rows 2-4 set a report type
                // that is passed on to openReportActivit.
                int type = 0;
                switch (which) {
                    case 0:
                        WeixinUtils.shareToWX(
                                url,
                                title,
                                content,
                                true,
                                shareBitmap
                        );
                        map.put("channel", "微信好友");
                        MobclickAgent.onEvent(ResumeActivity.this, "kEvtShare", map);
                        break;
                    case 1:
                        WeixinUtils.shareToWX(
                                url,
                                title,
                                content,
                                false,
                                shareBitmap
                        );
                        map.put("channel", "微信朋友圈");
                        MobclickAgent.onEvent(ResumeActivity.this, "kEvtShare", map);
                        break;
                    case 2:
                        type = ReportActivity.REPORT_TYPE_EDU_RESUME;
                        break;
                    case 3:
                        type = ReportActivity.REPORT_TYPE_WORK_RESUME;
                        break;
                    case 4:
                        type = ReportActivity.REPORT_TYPE_INTRODUCE_VIDEO;
                        break;
                    default:
                        break;
                }
                if (type != 0)
                    openReportActivit(type);

            }
        });
        dialog.show();
    }

    @Override
    protected boolean useLoadingView() {
        return true;
    }


    /**
     * Sends the view event only when TimeUtils.todayHasDoneThis("view_employee") returns false.
     */
    void sendMobEvent() {
        if (!TimeUtils.todayHasDoneThis("view_employee"))
            MobclickAgent.onEvent(this, "kEvtViewDetailOnce", "简历详情");
    }


    void requestResume(Context context) {
        // The uid here is read from the Intent rather than the uid field. A missing extra would
        // put the text "null" into the path.
        String url = UserAccount.MAIN_HOST + "/resume/show/" +  getIntent().getStringExtra(EXTRA_UID) + "/0";
        FastJsonRequest request = new FastJsonRequest(
                Request.Method.GET,
                url,
                null,
                new ResponseListenerWrapper() {
                    @Override
                    public void onReceiveResponse(Object response) {
                        hideLoadingView();
                        // Any code other than 0, or a missing code (default -1), only hides the
                        // loading view and leaves the list in its empty state.
                        if (JsonUtils.getInteger(response, "code", -1) == 0) {
                            onReceiveResume(JsonUtils.getObject(response, "data"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingView();
                    }
                }
        );
        requestQueue.add(request);
    }

    /**
     * Stores the response and refreshes the list. Both counts are clamped to at least 1, so each
     * section keeps one row even when empty; that row shows the "未填写" placeholder. For example, 0
     * jobs and 2 educations give getCount 1 + 3 + 1 + 2 = 7.
     */
    void onReceiveResume(Object json) {
        resumeJson = json;
        fillBaseInfo(json);
        jobs = JsonUtils.getObject(json, "jobs");
        educations = JsonUtils.getObject(json, "educations");
        jobCount = JsonUtils.length(jobs);
        educationCount = JsonUtils.length(educations);
        jobCount = jobCount > 0 ? jobCount : 1;
        educationCount = educationCount > 0 ? educationCount : 1;
        resumeAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the header views outside the list directly from the top-level fields. It also records
     * username, avatar and workYear for the share and chat actions.
     */
    void fillBaseInfo(Object json) {
        username = JsonUtils.getString(json, "username", "");
        gender = JsonUtils.getInteger(json, "gender", 1);
        ((TextView)findViewById(R.id.name_tv)).setText(username);
        // workYear defaults to 0.5 when absent. Only values above 0.5 get the "工作" prefix before
        // the formatted years.
        workYear = JsonUtils.getDouble(json, "workYear", 0.5d);
        ((TextView)findViewById(R.id.brief_tv)).setText(
                (gender == 2 ? "女" : "男") + " | " +
                YSConstants.DEGREES[JsonUtils.getInteger(json, "degree", 0)] + " | " +
                        (workYear > 0.5 ? "工作" : "") + YSConstants.workYearToString(workYear)
        );
        avatar = JsonUtils.getString(json, "avatar", "");
        if (!TextUtils.isEmpty(avatar)) {
            // Appends the imageView2 suffix to the avatar URL and loads it rounded into the header
            // image. A click opens the full avatar URL.
            Picasso.with(this).
                    load(avatar + "?imageView2/1/h/100/w/100").transform(new RoundedTransformation(0, 0)).
                    into((ImageView) findViewById(R.id.avatar_img));
            findViewById(R.id.avatar_img).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewLargeImageActivity.launch(v.getContext(), avatar, false);
                        }
                    });

            // A second load of the same URL goes into share_holder_img. Its success callback
            // copies that view's bitmap into avatarBitmap for sharing.
            Picasso.with(this).load(avatar + "?imageView2/1/h/100/w/100").into((ImageView)findViewById(R.id.share_holder_img), new Callback() {
                @Override
                public void onSuccess() {
                    avatarBitmap = ((BitmapDrawable)((ImageView)findViewById(R.id.share_holder_img)).getDrawable()).getBitmap();
                }

                @Override
                public void onError() {}
            });
        }

        Object brief = JsonUtils.getObject(json, "brief");

        // A status of 0 or a missing status is mapped to 1, so EMPLOYEE_STATUS is indexed from 0.
        // workType 2 overrides the status text.
        int status = JsonUtils.getInteger(brief, "status", 0);
        if (status == 0)
            status = 1;
        int workType = JsonUtils.getInteger(brief, "workType", 1);
        ((TextView)findViewById(R.id.status_tv)).setText(
                workType == 2 ? "寻求兼职" : YSConstants.EMPLOYEE_STATUS[status - 1]
        );
    }

    /**
     * Binds the brief row and records introduceUrl, position, summary and hasLiked, which the
     * click, share and like handlers read later. It runs again each time the row is rebound.
     */
    void fillBrief(View view, Object brief) {
        if (brief != null) {
            introduceUrl = JsonUtils.getString(brief, "introduceShow", "");
            // With no intro video, the cover image is hidden and no click listener is set, so
            // onClick never sees introduce_video_img without a URL.
            if (!TextUtils.isEmpty(introduceUrl)) {
                Picasso.with(this).
                        load(BitmapUtils.generateThumbUrlFromVideoUrl(JsonUtils.getString(brief, "introduceShow", "")) + "?imageView2/1/h/100/w/100").transform(new RoundedTransformation(10, 0)).
                        into((ImageView) view.findViewById(R.id.introduce_video_img));
                view.findViewById(R.id.introduce_video_img).setOnClickListener(this);
            }
            else
                view.findViewById(R.id.video_cover_img).setVisibility(View.GONE);

            // subPosition2 "all", or absent, falls back to subPosition. For example, "all" with
            // subPosition "Java" gives position "Java".
            String subPosition2 = JsonUtils.getString(brief, "subPosition2", "all");
            if ("all".equals(subPosition2))
                subPosition2 = JsonUtils.getString(brief, "subPosition", "");
            position = subPosition2;
            fillLayout(view.findViewById(R.id.ideal_position_layout), "期望职位：", position);
            fillLayout(view.findViewById(R.id.ideal_trade_layout), "期望行业：", JsonUtils.getString(brief, "trade", ""));
            fillLayout(view.findViewById(R.id.ideal_city_layout), "期望城市：", AddressDecoder.getCity(JsonUtils.getString(brief, "city", "")));
            fillLayout(view.findViewById(R.id.ideal_salary_layout), "期望薪水：", YSConstants.salaryRange(JsonUtils.getInteger(brief, "minSalary", 0), JsonUtils.getInteger(brief, "maxSalary", 0)));

            summary = JsonUtils.getString(brief, "summary", "");
            ((TextView)view.findViewById(R.id.summary_tv)).setText(summary);

            // The server's like flag is applied each time this row binds, which resets the icon to
            // the server value from the last response.
            hasLiked = (JsonUtils.getInteger(brief, "isLike", 0) == 1);
            updateLikeStatus(hasLiked);
        }
    }

    /**
     * index is the row position minus 3. When jobs is empty, the single clamped row gets the
     * placeholder and no divider.
     */
    void fillWorkExp(View view, int index) {
        if (JsonUtils.length(jobs) == 0) {
            ((TextView) view.findViewById(R.id.department_tv)).setText("未填写");
            view.findViewById(R.id.divider_view).setVisibility(View.GONE);
        }
        else {
            Object workExp = JsonUtils.getObject(jobs, index);
            int joinTime = JsonUtils.getInteger(workExp, "joinTime", 0);
            int resignTime = JsonUtils.getInteger(workExp, "resignTime", 0);
            ((TextView) view.findViewById(R.id.trade_tv)).setText(
                    JsonUtils.getString(workExp, "trade", "") + " | " +
                            JsonUtils.getString(workExp, "companyName", "")
            );
            ((TextView) view.findViewById(R.id.time_range_tv)).setText(
                    TimeUtils.timeRangeToDateString((long) joinTime * 1000, "yyyy") + "-" + TimeUtils.timeRangeToDateString((long) resignTime * 1000, "yyyy")
            );
            String subPosition2 = JsonUtils.getString(workExp, "subPosition2", "all");
            ((TextView) view.findViewById(R.id.department_tv)).setText(
                    JsonUtils.getString(workExp, "department", "") + " | " +
                            JsonUtils.getString(workExp, "subPosition", "") +
                            ("all".equals(subPosition2) ? "" : "-" + subPosition2)
            );
            ((TextView) view.findViewById(R.id.work_description_tv)).setText(JsonUtils.getString(workExp, "workDesc", ""));
            // Recycled views keep old visibility, so the divider is set explicitly both ways. Only
            // the last job hides it.
            if (index == JsonUtils.length(jobs) - 1)
                view.findViewById(R.id.divider_view).setVisibility(View.GONE);
            else
                view.findViewById(R.id.divider_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * index is position - 4 - jobCount. For example, with jobCount 2, position 6 maps to education
     * 0.
     */
    void fillEduExp(View view, int index) {
        if (JsonUtils.length(educations) == 0)
            ((TextView)view.findViewById(R.id.school_tv)).setText("未填写");
        else {
            Object eduExp = JsonUtils.getObject(educations, index);
            int enrollTime = JsonUtils.getInteger(eduExp, "enrollTime", 0);
            int graduationTime = JsonUtils.getInteger(eduExp, "graduationTime", 0);
            ((TextView) view.findViewById(R.id.school_tv)).setText(JsonUtils.getString(eduExp, "school", ""));
            ((TextView) view.findViewById(R.id.time_range_tv)).setText(
                    TimeUtils.timeRangeToDateString((long) enrollTime * 1000, "yyyy") + "-" + TimeUtils.timeRangeToDateString((long) graduationTime * 1000, "yyyy")
            );
            ((TextView) view.findViewById(R.id.degree_tv)).setText(
                    JsonUtils.getString(eduExp, "specialty", "") + "|" +
                            YSConstants.DEGREES[JsonUtils.getInteger(eduExp, "degree", 0)]
            );
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.introduce_video_img) {
            ShowVideoActivity.launch(this, introduceUrl);
            MobclickAgent.onEvent(this, "kEvtIntroShow");
        }
        else if (v.getId() == R.id.chat_layout) {
            // Chat is blocked while either static completion value on BossMineFragment is 0. The
            // company check comes first.
            if (BossMineFragment.percentCompanyInfo == 0) {
                CustomToast.showToast("没有完善公司信息无法发起聊天", false, false);
            }
            else if (BossMineFragment.percentPublishJob == 0) {
                CustomToast.showToast("没有发布职位无法发起聊天", false, false);
            }
            else {
                showPostionsDialog();
            }
        }
        else if (v.getId() == R.id.like_layout) {
            likeResume();
        }
    }

    void showPostionsDialog() {
        // Chatting with oneself skips the picker and passes an empty position.
        if (UserAccount.account.uid.equals(uid)) {
            openChatActivity("");
        }
        else {
            // One dialog row per position in the signed-in account. Each row reads
            // position-subPosition, plus "-subPosition2" unless that is "all".
            String[] items = new String[JsonUtils.length(UserAccount.account.positions)];
            for (int i = 0; i < items.length; ++i) {
                Object pos = JsonUtils.getObject(UserAccount.account.positions, i);
                String subPosition2 = JsonUtils.getString(pos, "subPosition2", "all");
                items[i] = JsonUtils.getString(pos, "position", "") + "-" + JsonUtils.getString(pos, "subPosition", "") +
                        ("all".equals(subPosition2) ? "" : "-" + subPosition2);
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("请选择职位");
            alert.setItems(items, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int choice) {
                    // The chosen position's JSON object is passed as its string form.
                    openChatActivity(JsonUtils.getObject(UserAccount.account.positions, choice).toString());
                }
            });
            alert.show();
        }
    }

    void openChatActivity(String position) {
        ChatActivity.launch(this, username, uid, avatar, YSConstants.ROLE_EMPLOYEE, position, "");
        MobclickAgent.onEvent(ResumeActivity.this, "kEvtNewChat", "Boss发起");
    }

    /**
     * Updates the UI before the response and sends add or delete based on the current hasLiked.
     * hasLiked itself flips only on a code-0 response.
     */
    void likeResume() {
        HashMap<String, String> postBody = new HashMap<>();
        postBody.put("uid", getIntent().getStringExtra(EXTRA_UID));
        FastJsonRequest request = new FastJsonRequest(
                Request.Method.POST,
                "/like/profile/" + (hasLiked ? "delete" : "add"),
                JSON.toJSONString(postBody),
                new ResponseListenerWrapper() {
                    @Override
                    public void onReceiveResponse(Object response) {
                        if (JsonUtils.getInteger(response, "code", -1) == 0) {
                            // A successful delete (hasLiked still true before the flip) clears
                            // InterestedListActivity's cache.
                            if (hasLiked)
                                InterestedListActivity.clearCache();
                            hasLiked = !hasLiked;
                            updateLikeStatus(hasLiked);
                        } else {
                            // A non-zero code restores the icon to hasLiked. It then adjusts the
                            // count by the opposite of the optimistic change below: starting
                            // unliked, +1 then -1 nets 0.
                            updateLikeStatus(hasLiked);
                            BaseMineFragment.updateLikeCount(hasLiked ? 1 : -1);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomToast.showToast("连接服务器失败", false, false);
                        updateLikeStatus(hasLiked);
                        BaseMineFragment.updateLikeCount(hasLiked ? 1 : -1);
                    }
                }
        );
        requestQueue.add(request);

        // Show the new state right away, before the server answers
        updateLikeStatus(!hasLiked);
        // hasLiked is still the old value here, so an unliked resume adds 1 and a liked one
        // subtracts 1.
        BaseMineFragment.updateLikeCount(hasLiked ? -1 : 1);
    }

    void updateLikeStatus(boolean isLike) {
        if (isLike) {
            ((ImageView) findViewById(R.id.like_img)).setImageResource(R.drawable.ic_like_pressed);
        }
        else
            ((ImageView) findViewById(R.id.like_img)).setImageResource(R.drawable.ic_like);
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
        // Stops the queue created in onInitView.
        requestQueue.stop();
    }

    /**
     * Row layout for jobCount J and educationCount E: 0 title, 1 brief, 2 title, 3 to 2+J work,
     * 3+J title, then 4+J to 3+J+E education.
     */
    class ResumeAdapter extends BaseAdapter {
        // Rows: title, brief, title, work items, title, education items
        @Override
        public int getCount() {
            // The constant 4 counts the brief and three titles. Before data loads both counts are
            // 0, so only those four rows show.
            return 1 + 3 + jobCount + educationCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // The 3+jobCount title check runs before the work-range check. Every position past it
            // is education.
            if (position == 0 || position == 2 || position == 3 + jobCount)
                return 0;
            else if (position == 1)
                return 1;
            else if (position > 2 && position < jobCount + 3)
                return 2;
            else
                return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(CELL_VIEWS[type], parent, false);
            if (type == 0) {
                int drawableRes = 0;
                // The title icon is drawn 24 by 24 on the left of the text.
                int drawableSize = 24;
                if (position == 0) {
                    ((TextView)convertView.findViewById(R.id.title_tv)).setText(" 求职信息");
                    drawableRes = R.drawable.ic_microphone;
                }
                else if (position == 2) {
                    ((TextView)convertView.findViewById(R.id.title_tv)).setText(" 工作经历");
                    drawableRes = R.drawable.ic_work_exp;
                }
                else {
                    ((TextView)convertView.findViewById(R.id.title_tv)).setText(" 教育经历");
                    drawableRes = R.drawable.ic_edu_exp;
                }
                BitmapUtils.setLeftDrawable(convertView.findViewById(R.id.title_tv), drawableRes, drawableSize, drawableSize);
            }
            else if (type == 1) {
                fillBrief(convertView, JsonUtils.getObject(resumeJson, "brief"));
            }
            else if (type == 2) {
                // Work rows start at position 3, so this gives a zero-based index into jobs.
                fillWorkExp(convertView, position - 3);
            }
            else {
                fillEduExp(convertView, position - 4 - jobCount);
            }
            return convertView;
        }
    }
}
