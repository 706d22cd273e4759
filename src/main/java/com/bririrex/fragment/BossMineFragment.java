/*
 * Shows the employer's own profile page: section rows for company info, published positions,
 * preview and ranking tips, a verification banner, and a profile completeness figure. Completeness
 * is the sum of three static shares: 30 for a company name, 40 once at least one position exists,
 * and a fixed 30. Each place here that changes a share calls updateInfoPercent to redraw it. The
 * position count comes first from a GET on the user's positions and is then adjusted by increments
 * posted through NotificationCenter under KEY_UPDATE_POSITION_COUNT. Verification state lives in
 * UserAccount.account.verifyStatus, and setVerifyStatus mirrors it onto the views.
 */
package com.bririrex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.umeng.analytics.MobclickAgent;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.extra.NotificationCenter;
import com.bririrex.dialog.ImproveRankingDialog;
import com.bririrex.views.CustomToast;
import com.bririrex.xiaokebao.BossInfoActivity;
import com.bririrex.xiaokebao.CompanyInfoActivity;
import com.bririrex.xiaokebao.EditPositionActivity;
import com.bririrex.xiaokebao.PositionListActivity;
import com.bririrex.xiaokebao.R;
import com.bririrex.xiaokebao.UploadCardActivity;

import utils.image.BitmapUtils;
import utils.network.ResponseListenerWrapper;

public class BossMineFragment extends BaseMineFragment {

    /**
     * Row titles. onReceive swaps the positions title for a plain 职位列表 title when the count drops
     * to zero, and onInitView builds the ranking title with the same four-space prefix.
     */
    static final String PUBLISHED_JOBS = "    " + "发布的职位";
    static final String PREVIEW_MINE = "    " + "个人页面预览";
    static final String COMPANY_INFO = "    " + "公司信息";


    /**
     * Matched in onActivityResult to recognise a return from UploadCardActivity.
     */
    private static final int REQUEST_CODE_UPLOAD_CARD = 2;

    //系统消息
    public static final int SYSTEM_TYPE_VERIFIED = 101;
    public static final int SYSTEM_TYPE_VERIFY_FAILED = 102;

    //用户实名认证
    public static final int VERIFY_STATUS_NONE = 0; // 未认证
    public static final int VERIFY_STATUS_WAITING = 1;// 等待实名验证
    public static final int VERIFY_STATUS_FAILED = 2;// 实名验证失败，请重新上传名片
    public static final int VERIFY_STATUS_DONE = 3; // 实名验证通过

    /**
     * Labels indexed by the VERIFY_STATUS_* codes 0 to 3.
     */
    public static final String[] VERIFY_STATUS = {"", "等待验证", "验证失败", ""};

    /**
     * These shares are static, so their values are shared by every instance of this fragment.
     * setInfoPercent also reads them to build the missing-items text. With all three set, the
     * total is 30 + 40 + 30 = 100.
     */
    public static int percentCompanyInfo;  //公司信息百分比
    public static int percentPublishJob; //发布工作信息百分占比
    public static int percentUserInfo = 30;
    /**
     * Lets any caller adjust the shown position count without holding this fragment. The
     * increment, positive or negative, is posted as the notification parameter and applied in
     * onReceive.
     */
    public static void updatePositionCount(int increasement){
        NotificationCenter.getInstance().postNotification(null, KEY_UPDATE_POSITION_COUNT, increasement);
    }

    private static final String KEY_UPDATE_POSITION_COUNT = "updatePositionCount";
    @Override
    protected int getLayoutRes() {
        return R.layout.boss_mine;
    }

    @Override
    protected void onInitView() {
        // The company share is taken from the cached account and the position share is cleared
        // before the first redraw. requestJobs or onReceive raise the position share later.
        percentCompanyInfo = TextUtils.isEmpty(UserAccount.account.companyName) ? 0 : 30;
        percentPublishJob = 0;
        updateInfoPercent();

        fillLayout(findViewById(R.id.company_info_layout), COMPANY_INFO, "");
        fillLayout(findViewById(R.id.position_list_layout), PUBLISHED_JOBS, "");
        fillLayout(findViewById(R.id.preview_layout), PREVIEW_MINE, "");
        fillLayout(findViewById(R.id.ranking_layout), "    " + getResources().getString(R.string.improve_ranking), "");

        findViewById(R.id.publish_new_job_tv).setOnClickListener(this);

        // Icon size passed to the left-drawable helpers: 24 for the section rows and 15 for the
        // smaller add-position link below.
        int width = 24;
        setLeftDrawable(findViewById(R.id.company_info_layout), R.drawable.ic_company_info, width, width);
        setLeftDrawable(findViewById(R.id.position_list_layout), R.drawable.ic_published_job, width, width);
        setLeftDrawable(findViewById(R.id.preview_layout), R.drawable.ic_eye, width, width);
        setLeftDrawable(findViewById(R.id.ranking_layout), R.drawable.ic_prompt, width, width);
        width = 15;
        BitmapUtils.setLeftDrawable(findViewById(R.id.publish_new_job_tv), R.drawable.ic_add_job, width, width);

        // Shows the cached verification state at once; onReceiveUserInfo replaces it when fresh
        // user data arrives.
        setVerifyStatus(UserAccount.account.verifyStatus);
        findViewById(R.id.verify_container).setOnClickListener(this);

        super.onInitView();
        // Runs after the rows are filled, so the response can write the count into the positions
        // row.
        requestJobs();
    }
    /**
     * Stores status in the shared account before touching any view, so onClick later reads the
     * same value. A code outside 0 to 3 is stored but changes no view. Example: 2 shows the banner
     * with the re-upload text and hides the verified badge, while 3 hides the banner and shows the
     * badge.
     */
    public void setVerifyStatus(int status){
        UserAccount.account.verifyStatus = status;
        switch (status){
            case VERIFY_STATUS_NONE :
                findViewById(R.id.verify_container).setVisibility(View.VISIBLE);
                findViewById(R.id.verified_img).setVisibility(View.GONE);
                break;
            case VERIFY_STATUS_WAITING:
                findViewById(R.id.verify_container).setVisibility(View.VISIBLE);
                findViewById(R.id.verified_img).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.verify_tips_tv)).setText("你的身份验证正在审核中，请耐心等待");
                break;
            case VERIFY_STATUS_FAILED:
                findViewById(R.id.verify_container).setVisibility(View.VISIBLE);
                findViewById(R.id.verified_img).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.verify_tips_tv)).setText("你的身份验证未通过，请重新上传名片");
                break;
            case VERIFY_STATUS_DONE:
                findViewById(R.id.verify_container).setVisibility(View.GONE);
                findViewById(R.id.verified_img).setVisibility(View.VISIBLE);
                break;
        }
    }
    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the branches below only react to this
        // layout's ids.
        super.onClick(v);
        if (v.getId() == R.id.company_info_layout) {
            Intent intent = new Intent(v.getContext(), CompanyInfoActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.position_list_layout) {
            Intent intent = new Intent(v.getContext(), PositionListActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.ranking_layout){
            new ImproveRankingDialog(v.getContext()).show();
        }else if (v.getId() == R.id.verify_container){
            // While a check is pending, tapping the banner only repeats the pending message
            // instead of opening the upload screen again.
            if(UserAccount.account.verifyStatus == BossMineFragment.VERIFY_STATUS_WAITING){
                CustomToast.showToast("你的身份验证正在审核中，请耐心等待", false, false);
            }else {
                Intent intent = new Intent(v.getContext(), UploadCardActivity.class);
                // Started for a result so that a successful upload can switch the banner to
                // pending in onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_UPLOAD_CARD);
            }
        }else if (v.getId() == R.id.publish_new_job_tv){
            Intent intent = new Intent(v.getContext(), EditPositionActivity.class);
            intent.putExtra(EditPositionActivity.EXTRA_FROM, EditPositionActivity.FROM_ADD);
            startActivity(intent);
        }else if (v.getId() == R.id.preview_layout){
            BossInfoActivity.launch(v.getContext(), BossInfoActivity.FROM_PREVIEW, UserAccount.account.uid);
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the card upload counts. The state is switched to waiting
        // locally, without asking the server.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_UPLOAD_CARD){
            setVerifyStatus(VERIFY_STATUS_WAITING);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("boss_mine"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("boss_mine");
    }

    /**
     * Last known number of published positions; requestJobs sets it and onReceive adjusts it.
     */
    int positionCount = 0;
    void requestJobs(){
        FastJsonRequest request = new FastJsonRequest(Request.Method.GET, "/position/show/" + UserAccount.account.uid, null, new ResponseListenerWrapper() {
            @Override
            public void onReceiveResponse(Object response) {
                // Positions sit under data.positions in the reply and are cached on the shared
                // account. The count replaces, not adds to, any earlier value.
                UserAccount.account.positions = JsonUtils.getObject(JsonUtils.getObject(response, "data"), "positions");
                positionCount = JsonUtils.length(UserAccount.account.positions);
                // With zero positions nothing is redrawn, so the row keeps its empty value and the
                // 40 share stays at 0, as set in onInitView.
                if (positionCount > 0){
                    percentPublishJob = 40;
                    fillLayout(findViewById(R.id.position_list_layout), PUBLISHED_JOBS, positionCount + "");
                    updateInfoPercent();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(request);
    }

    @Override
    protected void onReceiveUserInfo(Object json) {
        super.onReceiveUserInfo(json);
        // The company row and share follow the freshly received company name. An empty name leaves
        // the share as it was.
        fillLayout(findViewById(R.id.company_info_layout), COMPANY_INFO, UserAccount.account.companyName);
        if(!TextUtils.isEmpty(UserAccount.account.companyName)){
            percentCompanyInfo = 30;
            updateInfoPercent();
        }
        // The verification code is read from the isVip field and defaults to 0 (none) when that
        // field is absent.
        UserAccount.account.verifyStatus = JsonUtils.getInteger(json, "isVip", 0);
        ((TextView) findViewById(R.id.position_tv)).setText(JsonUtils.getString(json, "companyPosition", "") + " | " + getCompanyName(json));

        setVerifyStatus(UserAccount.account.verifyStatus);

    }

    @Override
    public void onReceive(Object sender, String name, Object param) {
        super.onReceive(sender, name, param);
        // Example: with positionCount 1, an increment of -1 gives 0. The share then drops to 0 and
        // the row shows the plain title with a blank value. A later +1 restores the count title
        // and the 40 share.
        if (KEY_UPDATE_POSITION_COUNT.equals(name)){
            positionCount += (Integer)param;
            if (positionCount > 0) {
                percentPublishJob = 40;
                fillLayout(findViewById(R.id.position_list_layout), PUBLISHED_JOBS, positionCount + "");
            }else {
                percentPublishJob = 0;
                fillLayout(findViewById(R.id.position_list_layout), "职位列表", "  ");
            }
            updateInfoPercent();

        }
    }

    @Override
    void updateInfoPercent() {
        // The figure shown is the plain sum of the three shares, which is 100 at most with the
        // values set here.
        setInfoPercent(percentCompanyInfo + percentPublishJob + percentUserInfo);
    }

    @Override
    public void setInfoPercent(int infoPercent) {
        super.setInfoPercent(infoPercent);
        TextView textView = (TextView) findViewById(R.id.required_percent_tv);
        // At exactly 100 the hint is made invisible but still keeps its space in the layout.
        if (infoPercent == 100){
            textView.setVisibility(View.INVISIBLE);
        }else {
            textView.setVisibility(View.VISIBLE);
            // Appends each missing share. With neither share set, the text reads 还需要：公司信息 30%,
            // 发布工作 40%; the comma appears only when the company part comes before it.
            StringBuffer required = new StringBuffer("还需要：");
            if (percentCompanyInfo == 0){
                required.append("公司信息" + " " + 30 + "%");
            }
            if (percentPublishJob == 0){
                if (percentCompanyInfo == 0){
                    required.append(", 发布工作" + " " + 40 + "%");
                }else {
                    required.append("发布工作" + " " + 40 + "%");
                }
            }
            textView.setText(required);
        }
    }



}
