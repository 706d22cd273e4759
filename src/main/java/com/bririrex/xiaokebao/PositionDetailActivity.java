/*
 * Shows one job posting together with its poster's company details, and lets the viewer chat with
 * the poster, like or unlike the posting, or report it. onInitView sends two independent GET
 * requests, one for the position and one for the poster's user info, and whichever answers first
 * hides the loading view. The position reply fills the posting views and sets positionId and
 * hasLiked, which likePosition then relies on. The user-info reply fills the company views and
 * stores userInfo, userName and avatar for the chat button, so these stay null until it arrives.
 * The shared requestQueue is created in onInitView and stopped in onDestroy.
 */
package com.bririrex.xiaokebao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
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
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.bririrex.chat.ChatActivity;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.data.extra.RichTextUtils;
import com.bririrex.data.extra.TimeUtils;
import com.bririrex.fragment.BaseMineFragment;
import com.bririrex.views.CustomToast;
import com.bririrex.views.NavigationBar;

import java.util.HashMap;

import utils.image.RoundedTransformation;
import utils.network.ResponseListenerWrapper;

public class PositionDetailActivity extends BaseActivity {

    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_POSITION_ID = "position_id";

    /**
     * The uid extra names the posting's owner and is reused in every request URI and in the chat
     * and report screens; a positionId of -1 or less makes requestPosition omit the id segment.
     */
    public static void launch(Context context, String uid, int positionId) {
        Intent i = new Intent(context, PositionDetailActivity.class);
        i.putExtra(EXTRA_UID, uid);
        i.putExtra(EXTRA_POSITION_ID, positionId);
        context.startActivity(i);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_position_detail;
    }

    @Override
    protected boolean useLoadingView() {
        return true;
    }

    @Override
    protected void onInitNavigationBar(NavigationBar navigationBar) {
        navigationBar.setLeftImage(R.drawable.navi_back);
        navigationBar.setCenterText("职位详情");
        navigationBar.setRightText("更多");
        navigationBar.setOnNavigationBarClickListener(new NavigationBar.OnNavigationBarClickListener() {
            @Override
            public void onRightClick(View navi) {
                showMoreDialog();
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

    void showMoreDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(new String[]{"举报不实职位信息"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openReportActivit(ReportActivity.REPORT_TYPE_POSITION);
            }
        });
        dialog.show();
    }

    /**
     * Reports are filed against the owner uid from the intent, not against the position id.
     */
    void openReportActivit(int type) {
        ReportActivity.launch(this, getIntent().getStringExtra(EXTRA_UID), type);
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
    protected void onInitView() {
        requestQueue = Volley.newRequestQueue(this);
        // Defaults to -1 when the extra is missing, which requestPosition treats as "no specific
        // position".
        positionId = getIntent().getIntExtra(EXTRA_POSITION_ID, -1);

        findViewById(R.id.chat_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.launch(PositionDetailActivity.this, userName, getIntent().getStringExtra("uid"), avatar,
                        YSConstants.ROLE_BOSS, BaseMineFragment.getCompanyName(userInfo));
                MobclickAgent.onEvent(PositionDetailActivity.this, "kEvtNewChat", "销售发起");
            }
        });
        findViewById(R.id.like_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likePosition();
            }
        });

        // The two requests are not ordered; either response may arrive first.
        requestPosition();
        requestUserInfo();

        sendMobEvent();
    }

    void sendMobEvent() {
        // The event is only sent when todayHasDoneThis returns false for this key.
        if (!TimeUtils.todayHasDoneThis("view_position")) {
            MobclickAgent.onEvent(this, "kEvtViewDetailOnce", "职位详情");
        }
    }

    void requestUserInfo() {
        // Combines the logged-in account's uid with the viewed owner's uid.
        String uri = "/user/info/" + UserAccount.account.uid + "/" + getIntent().getStringExtra(EXTRA_UID);
        FastJsonRequest request = new FastJsonRequest(Request.Method.GET, uri, null, new ResponseListenerWrapper() {
            @Override
            public void onReceiveResponse(Object response) {
                hideLoadingView();
                // A missing code defaults to -1, so any reply without code 0 leaves the company
                // views empty; a network error also only hides the loading view.
                if (JsonUtils.getInteger(response, "code", -1) == 0) {
                    onRequestUserInfoSucceed(JsonUtils.getObject(response, "data"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingView();
            }
        });
        requestQueue.add(request);
    }

    void onRequestUserInfoSucceed(Object json) {
        // Kept for the chat button, which derives the company name from it.
        userInfo = json;
        int txtColor = getResources().getColor(R.color.common_text_color);
        ((TextView) findViewById(R.id.company_size_tv)).setText(RichTextUtils.toColoredText("公司规模：" +
                YSConstants.calcCompanySize(JsonUtils.getInteger(json, "companySize", 0)), 0, 4, txtColor));
        final String companyName = JsonUtils.getString(json, "companyName", "");
        ((TextView) findViewById(R.id.company_name_tv)).setText(RichTextUtils.toColoredText("公司名称：" +
                companyName, 0, 4, txtColor));
        ((TextView) findViewById(R.id.company_addr_tv)).setText(RichTextUtils.toColoredText("公司地址：" +
                JsonUtils.getString(json, "companyAddr", ""), 0, 4, txtColor));
        ((TextView) findViewById(R.id.company_desc_tv)).setText(RichTextUtils.toColoredText("公司简介：" +
                JsonUtils.getString(json, "companyDesc", ""), 0, 4, txtColor));
        ((TextView) findViewById(R.id.boss_info_tv)).setText(JsonUtils.getString(json, "companyPosition", ""));
        userName = JsonUtils.getString(json, "username", "");
        ((TextView) findViewById(R.id.boss_name_tv)).setText(userName);

        avatar = JsonUtils.getString(json, "avatar", "");
        // With an empty avatar URL nothing is loaded and the image gets no click handler.
        if (!TextUtils.isEmpty(avatar)) {
            // The resize suffix is added only for this thumbnail load; the click handler opens the
            // plain avatar URL.
            Picasso.with(this).load(avatar + "?imageView2/1/h/100/w/100").transform(new RoundedTransformation(0,0))
                    .into((ImageView) findViewById(R.id.avatar_img));
            findViewById(R.id.avatar_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewLargeImageActivity.launch(v.getContext(), avatar, false);
                }
            });
        }

        // companyName is captured here, so the other-positions screen gets the name from this
        // response.
        findViewById(R.id.other_position_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherPositionListActivity.launch(v.getContext(), companyName, getIntent().getStringExtra(EXTRA_UID));
            }
        });
    }

    RequestQueue requestQueue;

    void requestPosition() {
        String uri = "/position/show/" + getIntent().getStringExtra(EXTRA_UID);
        // Zero counts as a valid id; only negative values omit the segment.
        if ( positionId > -1 ) {
            uri += "/" + positionId;
        }
        FastJsonRequest request = new FastJsonRequest(Request.Method.GET, uri, null, new ResponseListenerWrapper() {
            @Override
            public void onReceiveResponse(Object response) {
                hideLoadingView();
                if (JsonUtils.getInteger(response, "code", -1) == 0) {
                    onRequestPositionSucceed(JsonUtils.getObject(response, "data"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the user-info request, a failure here closes the screen, because there is
                // no posting to show.
                hideLoadingView();
                CustomToast.showToast("连接服务器失败", false, false);
                finish();
            }
        });
        // Only this request carries the tag, so onDestroy's cancelAll affects only it.
        request.setTag("q");
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling before stopping keeps the position callback from touching views after the
        // activity is gone.
        requestQueue.cancelAll("q");
        requestQueue.stop();
    }

    void onRequestPositionSucceed(Object json) {
        // An empty or missing positions array is treated as a deleted posting and closes the
        // screen.
        if ( JsonUtils.length(JsonUtils.getObject(json, "positions"))  == 0 ) {   //职位已删除
            CustomToast.showToast("该职位已被删除", false, false);
            finish();
        } else {
            // Only the first entry of the array is displayed.
            Object position = JsonUtils.getObject(JsonUtils.getObject(json, "positions"), 0);
            // A missing subPosition2 defaults to "all", which drops the third segment: position
            // "A", subPosition "B", subPosition2 "C" shows "A-B-C", while "all" shows "A-B".
            String subPos2 = JsonUtils.getString(position, "subPosition2", "all");
            ((TextView) findViewById(R.id.position_tv)).setText(JsonUtils.getString(position, "position", "") +
                    "-" + JsonUtils.getString(position, "subPosition", "") +
                    ("all".equals(subPos2) ? "" : "-" + subPos2));
            // A maxBaseSalary of 0 means negotiable; otherwise both bounds are integer-divided by
            // 1000, so 8500 and 12000 show as "￥8k-12k".
            if ( JsonUtils.getInteger(position, "maxBaseSalary", 0) == 0 )
                ((TextView) findViewById(R.id.salary_tv)).setText("￥薪资面议");
            else
                ((TextView) findViewById(R.id.salary_tv)).setText("￥" + JsonUtils.getInteger(position, "minBaseSalary", 0) / 1000 + "k-" +
                        JsonUtils.getInteger(position, "maxBaseSalary", 0) / 1000 + "k");
            ((TextView) findViewById(R.id.city_tv)).setText(EditAddressActivity.getCity(JsonUtils.getString(json,
                    "companyCity", "")));
            ((TextView) findViewById(R.id.work_desc_tv)).setText(JsonUtils.getString(position, "workDesc", ""));
            ((TextView) findViewById(R.id.work_year_tv)).setText(
                    YSConstants.calcWorkYearRagne((float)JsonUtils.getDouble(position, "minWorkYear", -1),
                            (float)JsonUtils.getDouble(position, "maxWorkYear", -1)));
            ((TextView) findViewById(R.id.edu_tv)).setText(
                    JsonUtils.getInteger(position, "degree", 0) == 0 ? "不限" :
                            YSConstants.DEGREES[JsonUtils.getInteger(position, "degree", 0)
                                    ]);
            hasLiked = JsonUtils.getInteger(position, "isLike", 0) == 1;
            // Replaces the launch id with the server's id, keeping the current one if absent, so a
            // like sent after launching with -1 still carries a real id.
            positionId = JsonUtils.getInteger(position, "positionId", positionId);
            updateLikeStatus(hasLiked);
        }
    }

    boolean hasLiked = false;
    int positionId;

    /**
     * Optimistic toggle: the icon and the mine-page like count change at once, but hasLiked flips
     * only after a successful reply. From hasLiked false, the icon turns on and the count rises by
     * 1; on failure the icon is reset and updateLikeCount(-1) undoes the rise.
     */
    void likePosition() {
        HashMap<String, String> postBody = new HashMap<>();
        postBody.put("positionUid", getIntent().getStringExtra(EXTRA_UID));
        postBody.put("positionId", ""+positionId);
        // The endpoint is chosen from hasLiked before the request is sent: "delete" when already
        // liked, otherwise "add".
        FastJsonRequest request = new FastJsonRequest(Request.Method.POST,
                "/like/position/" + (hasLiked ? "delete" : "add"), JSON.toJSONString(postBody),
                new ResponseListenerWrapper() {
                    @Override
                    public void onReceiveResponse(Object response) {
                        if (JsonUtils.getInteger(response, "code", -1) == 0) {
                            // A successful unlike clears the interested-list cache so it reloads
                            // without this posting.
                            if (hasLiked)
                                InterestedListActivity.clearCache();

                            hasLiked = !hasLiked;
                            updateLikeStatus(hasLiked);
                        } else {
                            // A rejected reply restores the icon from the unchanged hasLiked and
                            // reverses the earlier count change.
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
        updateLikeStatus(!hasLiked);
        //update UI
        BaseMineFragment.updateLikeCount(hasLiked ? -1 : 1);
    }

    /**
     * The parameter shadows the field, so the icon shows the state passed in, which lets
     * likePosition show the pending state before hasLiked changes.
     */
    void updateLikeStatus(boolean hasLiked) {
        if ( hasLiked )
            ((ImageView)findViewById(R.id.like_img)).setImageResource(R.drawable.ic_like_pressed);
        else
            ((ImageView)findViewById(R.id.like_img)).setImageResource(R.drawable.ic_like);
    }

    Object userInfo;
    String userName;
    String avatar;
}
