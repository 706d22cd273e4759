/*
 * Shows an employer's profile and job list, with a chat bar to message them, a like toggle for the
 * selected job, and a share or report menu. Data comes either as JSON strings in the launching
 * intent or from two Volley GET requests, which fill the fields userInfo and positions.
 * onRequestUserInfoSucceed and onRequestPositionSucceed write the header views and then refresh
 * BossInfoAdapter. The adapter draws row 0 as the company brief plus the selected job, and each
 * later row as one job; tapping a job row relaunches this activity with the JSON already fetched.
 * selectedPosition, positionId and hasLiked are shared by the share menu, the like toggle and the
 * view record sent to the server.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bririrex.data.extra.RichTextUtils;
import com.bririrex.fragment.BaseMineFragment;
import com.bririrex.fragment.BossMineFragment;
import com.bririrex.fragment.MessageFragment;
import com.bririrex.views.CustomToast;
import com.bririrex.views.NavigationBar;

import java.util.HashMap;
import java.util.Locale;

import utils.image.BitmapUtils;
import utils.image.RoundedTransformation;
import utils.location.AddressDecoder;
import utils.network.ResponseCallback;
import utils.network.ResponseListenerWrapper;
import utils.social.WeixinUtils;

public class BossInfoActivity extends BaseActivity {
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_POSITION_ID = "position_id";
    public static final String EXTRA_USER_INFO = "userinfo";
    public static final String EXTRA_FROM = "userinfo";
    public static final String EXTRA_POSITIONS = "positions";
    public static final int FROM_OTHER = 0;
    public static final int FROM_PREVIEW = 1;
    /**
     * Layouts indexed by the adapter's view type: index 0 is the brief row, index 1 a job row, so
     * the order must match getItemViewType.
     */
    public static final int[] CELL_VIEWS = {R.layout.cell_company_brief, R.layout.cell_simple_published_job};
    /**
     * Passed as both width and height to BitmapUtils.setLeftDrawable for the small icons beside
     * text fields.
     */
    static final int DRAWABLE_WIDTH = 15;
    BossInfoAdapter adapter;
    /**
     * -1 means no job was requested, and getSelectedPosition then falls back to the first job;
     * once positions load it is replaced by the selected job's id.
     */
    int positionId = -1;
    /**
     * Mirrors the selected job's isLike flag and decides whether likePosition calls the add or the
     * delete endpoint.
     */
    boolean hasLiked = false;
    /**
     * Parsed JSON read only through JsonUtils; it holds intent data or the response's data object,
     * and onRequestUserInfoSucceed replaces it.
     */
    Object userInfo;
    Object positions;
    /**
     * Computed once by getSelectedPosition; because that method returns this field when it is
     * non-null, later position loads keep the first choice.
     */
    Object selectedPosition;
    RequestQueue requestQueue;
    /**
     * Avatar URL from user info; it stays null until user info arrives and is passed as is to
     * ChatActivity.
     */
    String avatar;
    /**
     * Filled only by the Picasso success callback; until then showMoreDialog shares the launcher
     * icon instead.
     */
    Bitmap avatarBitmap;
    ListView listView;
    NavigationBar navigationBar;

    /**
     * Opens the screen with a source flag; FROM_PREVIEW swaps the navigation bar for the in-page
     * header and hides the selected-job block.
     */
    public static void launch(Context context, int from, String uid) {
        Intent intent = new Intent(context, BossInfoActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivity(intent);
    }

    /**
     * Opens the screen focused on one job; the data is fetched over the network because no
     * positions extra is set.
     */
    public static void launch(Context context, String uid, int positionId) {
        Intent intent = new Intent(context, BossInfoActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_POSITION_ID, positionId);
        context.startActivity(intent);
    }

    /**
     * Passes positions and user info as JSON strings so the new screen renders at once, skips both
     * GET requests and records the view.
     */
    public static void launch(Context context, String uid, String positions, String userInfo,
                              int positionId) {
        Intent intent = new Intent(context, BossInfoActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_POSITION_ID, positionId);
        intent.putExtra(EXTRA_POSITIONS, positions);
        intent.putExtra(EXTRA_USER_INFO, userInfo);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_boss_info;
    }

    @Override
    protected boolean useLoadingView() {
        return true;
    }

    @Override
    protected void onInitNavigationBar(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
        navigationBar.setLeftImage(R.drawable.navi_back);
        navigationBar.setCenterText(getNavigationTitle());
        navigationBar.setRightImage(R.drawable.ic_share);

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

    @Override
    protected void onInitView() {
        requestQueue = Volley.newRequestQueue(this);
        // The field's -1 serves as the default, so an intent without a position id keeps it.
        positionId = getIntent().getIntExtra(EXTRA_POSITION_ID, positionId);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new BossInfoAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the company brief, so job rows start at 1 and map to positions index
                // position - 1; with positions [A, B], tapping row 2 opens B's positionId.
                if (position > 0) {
                    BossInfoActivity.this.launch(BossInfoActivity.this, getIntent().getStringExtra
                            (EXTRA_UID), BossInfoActivity.this.positions.toString(), String.valueOf(BossInfoActivity
                            .this.userInfo), JsonUtils.getInteger(JsonUtils.getObject
                            (BossInfoActivity.this.positions, position - 1), "positionId", 0));
                }
            }
        });
        listView.setAdapter(adapter);
        // Viewing one's own profile hides the chat and like bar, since there is no one to message.
        if (UserAccount.account.uid.equals(getIntent().getStringExtra(EXTRA_UID))) {
            findViewById(R.id.chat_bar).setVisibility(View.GONE);
        }
        // Preview mode uses header_layout, which has its own back and share buttons wired below,
        // in place of the navigation bar; other modes hide that header.
        if (getIntent().getIntExtra(EXTRA_FROM, FROM_OTHER) == FROM_PREVIEW) {
            findViewById(R.id.navi_bar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.header_layout).setVisibility(View.GONE);
        }
        findViewById(R.id.chat_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPostionsDialog();
            }
        });
        findViewById(R.id.like_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likePosition();
            }
        });

        // Positions are rendered before user info here, which is the reverse of the network order;
        // each handler refreshes the adapter itself.
        String p = getIntent().getStringExtra(EXTRA_POSITIONS);
        if (p != null) {
            positions = JsonUtils.Parse(p);
            userInfo = JsonUtils.Parse(getIntent().getStringExtra(EXTRA_USER_INFO));
            onRequestPositionSucceed(positions);
            onRequestUserInfoSucceed(userInfo);
            hideLoadingView();
            // The view record is sent only on this branch, where the data came in through the
            // intent.
            notifyViewed();
        } else {
            // Both requests run at once and each hides the loading view on arrival; only a failed
            // position request closes the screen.
            requestUserInfo();
            requestPosition();
        }
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.share_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });
    }

    /**
     * Builds share text, a link path and menu items; the choice depends on whether the viewer is
     * the profile's owner.
     */
    void showMoreDialog() {
        WeixinUtils.register(BossInfoActivity.this);
        String title;
        String content;
        String url;
        String[] items;
        String shareType;
        // The owner shares the whole company: the title gives the number of open jobs, and the
        // link is the company share path for the owner's uid.
        if (UserAccount.account.uid.equals(getIntent().getStringExtra(EXTRA_UID))) {
            title = String.format(Locale.getDefault(), "【人人直聘】%s%s正直聘%d个职位。虚位以待，" +
                            "速来！", JsonUtils.getString(userInfo, "companyShortName", ""), JsonUtils
                            .getString(userInfo,"username", ""), JsonUtils
                            .length(positions));
            content = "来人人直聘，最高效的找工作平台，直接和Boss谈。";
            url = "/share/company/" + UserAccount.account.uid;
            items = new String[]{"分享给微信好友", "分享到微信朋友圈"};
            shareType = "老板分享职位";
        } else {
            // Other viewers share the selected job, named by subPosition2 unless that is "all", in
            // which case subPosition is used; the menu adds a third item to report the job.
            String subPosition2 = JsonUtils.getString(selectedPosition, "subPosition2", "all");
            title = String.format("【人人直聘】%s%s正直聘%s。虚位以待，速来！",
                    JsonUtils.getString(userInfo, "companyShortName", ""), JsonUtils
                            .getString(userInfo, "username",
                                    ""), "all".equals(subPosition2) ? JsonUtils.getString
                            (selectedPosition, "subPosition", "") : subPosition2);
            content = "来人人直聘，最高效的找工作平台，直接和Boss谈。";
            items = new String[]{"分享给微信好友", "分享到微信朋友圈", "举报不实职位信息"};
            // Built from the target uid and the selected job's positionId; it gives 0 when no job
            // is selected.
            url = "/share/position/" + (getIntent().getStringExtra(EXTRA_UID)) + "/" +
                    (JsonUtils.getInteger(selectedPosition, "positionId", 0));
            shareType = "人才分享职位";
        }
        // Uses the avatar captured from share_holder_img once it has loaded, and otherwise the
        // launcher icon's bitmap.
        final Bitmap shareBitmap = avatarBitmap != null ? avatarBitmap : ((BitmapDrawable)
                getResources().getDrawable(R.drawable.ic_launcher))
                .getBitmap();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final String shareTitle = title;
        final String shareContent = content;
        final String shareUrl = url;
        // Analytics parameters: type is set now, and channel is added when an item is picked,
        // before the event is logged.
        final HashMap<String,String> map = new HashMap<>();
        map.put("type", shareType);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes follow the items array: 0 shares to a WeChat friend, 1 to Moments, and 2
                // exists only in the non-owner list and opens the position report.
                switch (which) {
                    case 0:
                        WeixinUtils.shareToWX(shareUrl, shareTitle, shareContent, true,
                                shareBitmap);
                        map.put("channel", "微信好友");
                        MobclickAgent.onEvent(BossInfoActivity.this, "kEvtShare",map);
                        break;
                    case 1:
                        WeixinUtils.shareToWX(shareUrl, shareTitle, shareContent, false,
                                shareBitmap);
                        map.put("channel", "微信朋友圈");
                        MobclickAgent.onEvent(BossInfoActivity.this, "kEvtShare",map);
                        break;
                    case 2:
                        openReportActivit(ReportActivity.REPORT_TYPE_POSITION);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Reports the profile's uid together with the given report type.
     */
    void openReportActivit(int type) {
        ReportActivity.launch(this, getIntent().getStringExtra(EXTRA_UID), type);
    }

    /**
     * If MessageFragment.userInfo already has an entry for this uid, chat opens with an empty
     * position; otherwise the user first picks which job the chat is about.
     */
    void showPostionsDialog() {
        if (MessageFragment.userInfo.containsKey(getIntent().getStringExtra(EXTRA_UID))) {
            openChatActivity("");
        } else {
            // Each label is position-subPosition, with -subPosition2 added unless it is "all"; for
            // example {position:A, subPosition:B, subPosition2:all} gives "A-B", and subPosition2
            // C gives "A-B-C".
            String[] itmes = new String[JsonUtils.length(positions)];
            for (int i = 0; i < itmes.length; ++i) {
                Object obj = JsonUtils.getObject(positions, i);
                String sub = JsonUtils.getString(obj, "subPosition2", "all");
                itmes[i] = JsonUtils.getString(obj, "position", "") + "-" + JsonUtils.getString
                        (obj, "subPosition", "") + ("all".equals(sub) ? "" : "-" + sub);
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("请选择职位");
            alert.setItems(itmes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen job's JSON text is handed to the chat screen; the dialog index
                    // equals the positions index because the labels were built in order.
                    openChatActivity(JsonUtils.getObject(BossInfoActivity.this.positions, which)
                            .toString());
                }
            });
            alert.show();
        }
    }

    /**
     * Opens a chat with this profile in the boss role, passing the name, avatar and company name
     * from userInfo; position is a JSON string or empty.
     */
    void openChatActivity(String position) {
        String name = JsonUtils.getString(userInfo, "username", "");
        ChatActivity.launch(this, name, getIntent().getStringExtra(EXTRA_UID), avatar, YSConstants.ROLE_BOSS,
                position, BaseMineFragment.getCompanyName(userInfo));
        MobclickAgent.onEvent(this, "kEvtNewChat", "销售发起");
    }

    /**
     * Tells the server the profile and job were shown; positionId is sent as text, so an unset id
     * is sent as "-1", and the reply is ignored.
     */
    void notifyViewed() {
        HashMap<String, String> postBody = new HashMap<>();
        postBody.put("uid", getIntent().getStringExtra(EXTRA_UID));
        postBody.put("positionId", positionId + "");
        FastJsonRequest request = new FastJsonRequest(Request.Method.POST, "/position/recordshow",
                JSON.toJSONString(postBody), ResponseCallback
                .emptyCallback);
        requestQueue.add(request);
    }

    /**
     * Sets the label always, but sets the value only when it is non-empty, so an empty value
     * leaves whatever the layout already shows.
     */
    protected void fillLayout(View layout, String itemName, String itemValue) {
        TextView textView = (TextView) layout.findViewById(R.id.item_name_tv);
        textView.setText(itemName);
        if (!TextUtils.isEmpty(itemValue)) {
            TextView textView1 = (TextView) layout.findViewById(R.id.item_value_tv);
            textView1.setText(itemValue);
        }
    }

    /**
     * The path holds the viewer's uid and then the profile's uid.
     */
    void requestUserInfo() {
        String url = "/user/info/" + UserAccount.account.uid + "/" + getIntent()
                .getStringExtra(EXTRA_UID);
        FastJsonRequest request = new FastJsonRequest(Request.Method.GET, url, null, new ResponseListenerWrapper() {
            @Override
            public void onReceiveResponse(Object response) {
                hideLoadingView();
                // Only code 0 counts as success; any other code just removes the loading view and
                // leaves the header empty.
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

    /**
     * Fills the header (title and company, city, name, avatar, verified badge), then stores json
     * in userInfo and refreshes the list so the brief row reads the new data.
     */
    void onRequestUserInfoSucceed(Object json) {
        ((TextView) findViewById(R.id.position_tv)).setText(JsonUtils.getString(json,
                "companyPosition", "") + " | " + JsonUtils.getString(json, "companyName", ""));
        ((TextView) findViewById(R.id.location_tv)).setText(AddressDecoder.getCity(
                JsonUtils.getString(json, "companyCity", "")));
        BitmapUtils.setLeftDrawable(findViewById(R.id.location_tv), R.drawable.ic_location,
                DRAWABLE_WIDTH, DRAWABLE_WIDTH);
        ((TextView) findViewById(R.id.name_tv)).setText(JsonUtils.getString(json, "username", ""));
        avatar = JsonUtils.getString(json, "avatar", "");
        if (!TextUtils.isEmpty(avatar)) {
            Picasso.with(this).load(avatar + "?imageView2/1/h/100/w/100").transform(new
                    RoundedTransformation(0, 0)).into((ImageView) findViewById(R.id.avatar_img));
            // The same avatar also loads into share_holder_img; its success callback takes that
            // drawable's bitmap for sharing.
            Picasso.with(this).load(avatar + "?imageView2/1/h/100/w/100").into((ImageView) findViewById(R.id.share_holder_img), new Callback() {
                @Override
                public void onSuccess() {
                    avatarBitmap = ((BitmapDrawable) ((ImageView) findViewById(R.id
                            .share_holder_img)).getDrawable()).getBitmap();
                }

                @Override
                public void onError() {

                }
            });
            findViewById(R.id.avatar_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewLargeImageActivity.launch(v.getContext(), avatar, false);
                }
            });
        }
        // The verified badge appears only when isVip equals BossMineFragment.VERIFY_STATUS_DONE.
        if (JsonUtils.getInteger(json, "isVip", 0) == BossMineFragment.VERIFY_STATUS_DONE) {
            findViewById(R.id.verified_img).setVisibility(View.VISIBLE);
        }
        userInfo = json;
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for all jobs of the uid; with a requested id the path ends in it, for example
     * /position/show/u1/7.
     */
    void requestPosition() {
        String url = "/position/show/" + getIntent().getStringExtra(EXTRA_UID);
        if (positionId > -1) {
            url += "/" + positionId;
        }
        FastJsonRequest request = new FastJsonRequest(Request.Method.GET, url, null, new ResponseListenerWrapper() {
            @Override
            public void onReceiveResponse(Object response) {
                hideLoadingView();
                if (JsonUtils.getInteger(response, "code", -1) == 0) {
                    onRequestPositionSucceed(JsonUtils.getObject(JsonUtils.getObject(response,
                            "data"), "positions"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingView();
                // Without job data the screen cannot show, so a network failure shows a toast and
                // closes it.
                CustomToast.showToast("连接服务器失败", false, false);
                finish();
            }
        });
        // The tag lets onDestroy cancel this request so its callbacks do not touch a finished
        // activity.
        request.setTag("q");
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged "q" and then stops the queue created in onInitView.
        requestQueue.cancelAll("q");
        requestQueue.stop();
    }

    /**
     * Stores the job array, shows the open-job count or hides that text when there are none, picks
     * the selected job and syncs positionId and the like icon from it.
     */
    void onRequestPositionSucceed(Object json) {
        positions = json;
        if (JsonUtils.length(positions) > 0) {
            ((TextView) findViewById(R.id.position_count_tv)).setText("正在招聘" + JsonUtils
                    .length(positions) + "个职位");
        } else {
            findViewById(R.id.position_count_tv).setVisibility(View.GONE);
        }
        // Must run after positions is set, because getSelectedPosition searches that array.
        selectedPosition = getSelectedPosition();
        if (selectedPosition != null) {
            // Keeps the current positionId if the job has no id, so later like and view calls use
            // the job actually shown.
            positionId = JsonUtils.getInteger(selectedPosition, "positionId", positionId);
            hasLiked = JsonUtils.getInteger(selectedPosition, "isLike", 0) == 1;
            updateLikeStatus(hasLiked);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the cached selection if there is one; otherwise it returns the job whose positionId
     * matches, or null if none matches, or the first job when no id was requested.
     */
    Object getSelectedPosition() {
        Object selectedPosition;
        if (this.selectedPosition != null) {
            selectedPosition = this.selectedPosition;
        } else {
            // For example, with positionId 7 and jobs with ids [3, 7] the second job is returned;
            // with ids [3, 5] the result is null and the selected-job block stays empty.
            if (positionId >= 0) {
                for (int i = 0, j = JsonUtils.length(positions); i < j; ++i) {
                    if (JsonUtils.getInteger(JsonUtils.getObject(positions, i), "positionId", 0) ==
                            positionId) {
                        return JsonUtils.getObject(positions, i);
                    }
                }
                return null;
            } else {
                // Index 0 of an empty array gives whatever JsonUtils.getObject returns for a
                // missing item.
                selectedPosition = JsonUtils.getObject(positions, 0);
            }
        }
        return selectedPosition;
    }

    /**
     * Fills the brief row: two collapsible descriptions, company facts, section icons, and the
     * selected-job block unless in preview mode.
     */
    void fillBrief(final View view) {
        final TextView companyDescTextView = ((TextView) view.findViewById(R.id
                .company_description_tv));
        companyDescTextView.setText(JsonUtils.getString(userInfo, "companyDesc", ""));
        // Line count is known only after layout, so the check is posted; text longer than two
        // lines is cut to two and the "view more" control appears.
        companyDescTextView.post(new Runnable() {
            @Override
            public void run() {
                if (companyDescTextView.getLineCount() > 2) {
                    view.findViewById(R.id.view_more_brief_layout).setVisibility(View.VISIBLE);
                    companyDescTextView.setLines(2);
                }
            }
        });
        final TextView productDescTextView = ((TextView) view.findViewById(R.id
                .product_introduce_tv));
        productDescTextView.setText(JsonUtils.getString(userInfo, "companyProductDesc", ""));
        productDescTextView.post(new Runnable() {
            @Override
            public void run() {
                if (productDescTextView.getLineCount() > 2) {
                    view.findViewById(R.id.view_more_product_layout).setVisibility(View.VISIBLE);
                    productDescTextView.setLines(2);
                }
            }
        });
        // A missing companySize falls back to 1 before YSConstants.calcCompanySize turns it into
        // text.
        fillLayout(view.findViewById(R.id.company_size_layout), "公司规模：", YSConstants
                .calcCompanySize(JsonUtils.getInteger(userInfo, "companySize", 1)));
        fillLayout(view.findViewById(R.id.company_fullname_layout), "公司全称：", JsonUtils
                .getString(userInfo, "companyName", ""));
        fillLayout(view.findViewById(R.id.company_addr_layout), "公司地址：", JsonUtils
                .getString(userInfo, "companyAddr", ""));

        BitmapUtils.setLeftDrawable(view.findViewById(R.id.company_brief_tv), R.drawable
                .ic_company, 24, 24);
        BitmapUtils.setLeftDrawable(view.findViewById(R.id.product_introduce_title_tv), R.drawable
                .ic_product, 24, 24);
        BitmapUtils.setLeftDrawable(view.findViewById(R.id.position_list_tv), R.drawable
                .ic_position, 24, 24);

        // Expanding hides the control and raises the line cap to 1000, which in effect shows the
        // full text; the product handler below does the same.
        view.findViewById(R.id.view_more_brief_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.company_description_tv)).setMaxLines(1000);
            }
        });

        view.findViewById(R.id.view_more_product_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.product_introduce_tv)).setMaxLines(1000);
            }
        });

        // Preview mode hides the selected-job block; fillSelectedPosition also has a preview
        // branch, which is not reached from here.
        if (getIntent().getIntExtra(EXTRA_FROM, FROM_OTHER) == FROM_PREVIEW) {
            view.findViewById(R.id.selected_position_layout).setVisibility(View.GONE);
        } else {
            fillSelectedPosition(view.findViewById(R.id.selected_position_layout));
        }
    }

    /**
     * Does nothing until a job is selected; after that it fills the job details and, outside
     * preview, the boss summary inside the brief row.
     */
    void fillSelectedPosition(View view) {
        if (selectedPosition != null) {
            String subPosition2 = JsonUtils.getString(selectedPosition, "subPosition2", "all");
            // Title and work type are joined with "|"; the last three characters of the string, at
            // the work-type end, are resized to 12 by RichTextUtils.
            String p = (!"all".equals(subPosition2) ? subPosition2 : JsonUtils.getString
                    (selectedPosition, "subPosition", "")) + "|" + YSConstants.POSITION_TYPE[JsonUtils
                    .getInteger(selectedPosition, "workType",
                            0)];
            ((TextView) view.findViewById(R.id.position_tv)).setText(RichTextUtils.toResizedText
                    (p, p.length() - 3, p.length(), 12));
            ((TextView) view.findViewById(R.id.salary_tv)).setText(YSConstants.salaryRange
                    (JsonUtils.getInteger(selectedPosition, "minBaseSalary", 0), JsonUtils
                            .getInteger(selectedPosition, "maxBaseSalary", 0)));
            ((TextView) view.findViewById(R.id.work_year_tv)).setText(YSConstants
                    .calcWorkYearRagne((float) JsonUtils.getDouble(selectedPosition, "minWorkYear", -1),
                            (float) JsonUtils.getDouble(selectedPosition, "maxWorkYear", -1)));
            ((TextView) view.findViewById(R.id.degree_tv)).setText(JsonUtils.getInteger
                    (selectedPosition, "degree", 0) == 0 ? "不限" : YSConstants.DEGREES[JsonUtils
                    .getInteger(selectedPosition, "degree", 0)]);
            ((TextView) view.findViewById(R.id.city_tv)).setText(AddressDecoder.getCity(JsonUtils
                    .getString(userInfo, "companyCity", "")));
            ((TextView) view.findViewById(R.id.position_description_tv)).setText(JsonUtils
                    .getString(selectedPosition, "workDesc", ""));
            ((TextView) view.findViewById(R.id.salary_explanation_tv)).setText(JsonUtils.getString
                    (selectedPosition, "salaryDesc", ""));

            BitmapUtils.setLeftDrawable(view.findViewById(R.id.salary_tv), R.drawable.ic_yuan,
                    DRAWABLE_WIDTH, DRAWABLE_WIDTH);
            BitmapUtils.setLeftDrawable(view.findViewById(R.id.work_year_tv), R.drawable
                    .ic_work_year, DRAWABLE_WIDTH, DRAWABLE_WIDTH);
            BitmapUtils.setLeftDrawable(view.findViewById(R.id.degree_tv), R.drawable.ic_edu,
                    DRAWABLE_WIDTH, DRAWABLE_WIDTH);
            BitmapUtils.setLeftDrawable(view.findViewById(R.id.city_tv), R.drawable.ic_location,
                    DRAWABLE_WIDTH, DRAWABLE_WIDTH);

            // The navigation title becomes the selected job's name, using the same subPosition2
            // and subPosition fallback as the share title.
            navigationBar.setCenterText("all".equals(subPosition2) ? JsonUtils.getString(selectedPosition,
                    "subPosition", "") : subPosition2);

            // In preview the info block is shown and the hiring image's top margin is set to 10
            // units scaled by MyApplication.screenDensity.
            if (getIntent().getIntExtra(EXTRA_FROM, FROM_OTHER) == FROM_PREVIEW) {
                view.findViewById(R.id.info_layout).setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.findViewById(R.id.hiring_img).getLayoutParams();
                lp.topMargin = (int) (10 * MyApplication.screenDensity);
                view.findViewById(R.id.hiring_img).setLayoutParams(lp);
            } else {
                ((TextView) view.findViewById(R.id.boss_position_tv)).setText(JsonUtils.getString
                        (userInfo, "companyPosition", "") + " | " + BaseMineFragment
                        .getCompanyName(userInfo));
                ((TextView) view.findViewById(R.id.name_tv)).setText(JsonUtils.getString(userInfo,
                        "username", ""));
                if (!TextUtils.isEmpty(avatar)) {
                    Picasso.with(this).load(avatar + "?imageView2/1/h/100/w/100").transform(new
                            RoundedTransformation(0, 0)).into((ImageView) view.findViewById(R.id.avatar_img));
                    view.findViewById(R.id.avatar_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewLargeImageActivity.launch(v.getContext(), avatar, false);
                        }
                    });
                }
                ((TextView) view.findViewById(R.id.position_count_tv)).setText("正在招聘" +
                        JsonUtils.length(positions) + "个职位");
                if (JsonUtils.getInteger(userInfo, "isVip", 0) == BossMineFragment.VERIFY_STATUS_DONE) {
                    view.findViewById(R.id.verified_img).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fills one job row from positions[index] using the same title, salary, work-year and degree
     * rules as the selected-job block.
     */
    void fillPosition(View view, int index) {
        Object position = JsonUtils.getObject(positions, index);
        String subPosition2 = JsonUtils.getString(position, "subPosition2", "all");
        String p = "all".equals(subPosition2) ? JsonUtils.getString(position, "subPosition", "") :
                subPosition2;
        // workType indexes YSConstants.POSITION_TYPE directly, and a missing workType gives index
        // 0.
        p += "|" + YSConstants.POSITION_TYPE[JsonUtils.getInteger(position, "workType", 0)];
        ((TextView) view.findViewById(R.id.position_tv)).setText(RichTextUtils.toResizedText(p, p
                .length() - 3, p.length(), 12));
        ((TextView) view.findViewById(R.id.salary_tv)).setText(YSConstants.salaryRange(JsonUtils
                .getInteger(position, "minBaseSalary", 0), JsonUtils.getInteger(position,
                "maxBaseSalary", 0)));
        ((TextView) view.findViewById(R.id.work_year_tv)).setText(YSConstants.calcWorkYearRagne(
                (float) JsonUtils.getDouble(position, "minWorkYear", -1), (float) JsonUtils
                        .getDouble(position, "maxWorkYear", -1)));
        ((TextView) view.findViewById(R.id.degree_tv)).setText(JsonUtils.getInteger(position,
                "degree", 0) == 0 ? "不限" : YSConstants.DEGREES[JsonUtils.getInteger(position,
                "degree", 0)]);
        // Icons are set again on each bind, because recycled rows arrive here with their old
        // state.
        BitmapUtils.setLeftDrawable(view.findViewById(R.id.salary_tv), R.drawable.ic_yuan,
                DRAWABLE_WIDTH, DRAWABLE_WIDTH);
        BitmapUtils.setLeftDrawable(view.findViewById(R.id.work_year_tv), R.drawable.ic_work_year,
                DRAWABLE_WIDTH, DRAWABLE_WIDTH);
        BitmapUtils.setLeftDrawable(view.findViewById(R.id.degree_tv), R.drawable.ic_edu,
                DRAWABLE_WIDTH, DRAWABLE_WIDTH);
    }

    /**
     * Toggles the like on the selected job with an optimistic update: the icon and like count
     * change at once, before the reply comes.
     */
    void likePosition() {
        HashMap<String, String> postBody = new HashMap<>();
        postBody.put("positionUid", getIntent().getStringExtra(EXTRA_UID));
        postBody.put("positionId", positionId + "");
        // hasLiked is read when the request is built, so a liked job calls delete and an unliked
        // one calls add.
        FastJsonRequest request = new FastJsonRequest(Request.Method.POST,
                "/like/position/" + (hasLiked ? "delete" : "add"), JSON.toJSONString(postBody), new
                ResponseListenerWrapper() {
                    @Override
                    public void onReceiveResponse(Object response) {
                        if (JsonUtils.getInteger(response, "code", -1) == 0) {
                            // Un-liking clears InterestedListActivity's cache; the flag flips only
                            // after the server confirms.
                            if (hasLiked) {
                                InterestedListActivity.clearCache();
                            }
                            hasLiked = !hasLiked;
                            updateLikeStatus(hasLiked);
                        } else {
                            // A non-zero code puts the icon back to the stored state and reverses
                            // the optimistic count change; for example, when adding, +1 is applied
                            // first and -1 here.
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
        // This runs before any reply, so the icon shows the requested state and the count moves by
        // +1 for add or -1 for delete.
        updateLikeStatus(!hasLiked);
        BaseMineFragment.updateLikeCount(hasLiked ? -1 : 1);
    }

    /**
     * Shows the pressed or the normal like icon; hasLiked is not changed here.
     */
    void updateLikeStatus(boolean like) {
        if (like) {
            ((ImageView) findViewById(R.id.like_img)).setImageResource(R.drawable.ic_like_pressed);
        } else {
            ((ImageView) findViewById(R.id.like_img)).setImageResource(R.drawable.ic_like);
        }
    }

    /**
     * Supplies one brief row plus one row per job; getItem and getItemId are not used by the click
     * handling, which reads positions directly.
     */
    class BossInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The + 1 is the brief row, so the brief shows even when the job array is empty.
            return JsonUtils.length(positions) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no recycled view; the list recycles by view type, so a
            // reused view always has the layout for its row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(CELL_VIEWS[getItemViewType
                        (position)], parent, false);
            }
            // Every bind refills the row in full, because recycled views keep their old content.
            if (getItemViewType(position) == 0) {
                fillBrief(convertView);
            } else {
                fillPosition(convertView, position - 1);
            }
            return convertView;
        }
    }
}
