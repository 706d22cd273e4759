/*
 * Shows and edits the logged-in user's company profile. On start, each item is filled with its
 * title and an empty value, and then a GET request loads the profile and refills the items when
 * the reply has code 0. On save, the text values are read back from the item views, while
 * companySize lives only in its field, set from the server or from the size dialog. The values are
 * checked, then posted as JSON to /user/update. On success the shared account state is updated,
 * listeners are notified, and the screen finishes with RESULT_OK.
 */
package com.bririrex.xiaokebao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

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
import com.bririrex.fragment.BaseMineFragment;
import com.bririrex.fragment.BossMineFragment;
import com.bririrex.views.CustomToast;
import com.bririrex.views.LoadingDialog;

import java.util.HashMap;

import utils.network.ResponseListenerWrapper;

public class CompanyInfoActivity extends EditableItemActivity {
    /**
     * Request codes for child screens; onActivityResult here handles only REQUEST_CODE_CITY.
     */
    public static final int REQUEST_CODE_COMPANY_NAME = 1;
    public static final int REQUEST_CODE_MY_POSITION = 2;
    public static final int REQUEST_CODE_CITY = 3;
    public static final int REQUEST_CODE_COMPANY_DESC = 4;
    public static final int REQUEST_CODE_COMPANY_SIZE = 5;
    public static final int REQUEST_CODE_COMPANY_ADDR = 6;
    public static final int REQUEST_CODE_PRODUCT = 7;
    public static final int REQUEST_CODE_TRADE = 8;
    public static final int REQUEST_CODE_COMPANY_SHORT_NAME = 9;

    String companyName;
    String companyShortName;
    String companyTrade;
    String companyBrief;
    String city;
    String companyAddr;
    String productDescription;
    /**
     * The numeric size sent to the server, not the label shown in the item.
     */
    int companySize;

    RequestQueue requestQueue;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_company_info;
    }

    @Override
    protected boolean useLoadingView() {
        return true;
    }

    @Override
    protected void onInitView() {
        // Placeholders so the titles appear while the profile request is still in flight.
        fillLayout(R.id.company_short_name_layout, "公司简称", "");
        fillLayout(R.id.company_name_layout, "公司全称", "");
        fillLayout(R.id.company_trade_layout, "所在行业", "");
        fillLayout(R.id.company_size_layout, "公司规模", "");
        fillLayout(R.id.company_description_layout, "公司亮点", "");
        fillLayout(R.id.product_description_layout, "产品介绍", "");
        fillLayout(R.id.city_layout, "所在城市", "");
        fillLayout(R.id.company_address_layout, "详细地址", "");
        findViewById(R.id.save_btn).setOnClickListener(this);

        requestQueue = Volley.newRequestQueue(this);
        requestCompanyInfo();
    }

    void requestCompanyInfo(){
        // The account's uid fills both path segments.
        String addr = "/user/info/" + UserAccount.account.uid + "/" + UserAccount.account.uid;
        FastJsonRequest request = new FastJsonRequest(Request.Method.GET, addr, null, new ResponseListenerWrapper() {
            @Override
            public void onReceiveResponse(Object response) {
                // The loading view is hidden on success and on error; a non-zero code leaves the
                // items with their empty values and shows no message.
                hideLoadingView();
                int code = JsonUtils.getInteger(response, "code", -1);
                if(code == 0) onRequestSucceed(JsonUtils.getObject(response, "data"));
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

    void onRequestSucceed(Object json){
        companyName = JsonUtils.getString(json, "companyName", "");
        companyShortName = JsonUtils.getString(json, "companyShortName", "");
        companyTrade = JsonUtils.getString(json, "companyTrade", "");
        city = JsonUtils.getString(json, "companyCity", "");
        companyBrief = JsonUtils.getString(json, "companyDesc", "");
        // A missing size defaults to 0, and YSConstants.calcCompanySize turns the number into
        // display text below.
        companySize = JsonUtils.getInteger(json, "companySize", 0);
        companyAddr = JsonUtils.getString(json, "companyAddr", "");
        productDescription= JsonUtils.getString(json, "companyProductDesc", "");

        fillLayout(R.id.company_short_name_layout, "公司简称", companyShortName);
        fillLayout(R.id.company_name_layout, "公司全称", companyName);
        fillLayout(R.id.company_trade_layout, "所在行业", companyTrade);
        fillLayout(R.id.company_size_layout, "公司规模", YSConstants.calcCompanySize(companySize));
        fillLayout(R.id.company_description_layout, "公司亮点", companyBrief);
        fillLayout(R.id.product_description_layout, "产品介绍", productDescription);
        fillLayout(R.id.city_layout, "所在城市", city);
        fillLayout(R.id.company_address_layout, "详细地址", companyAddr);
    }

    @Override
    protected CharSequence getNavigationTitle() {
        return "我的公司";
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
    public void onClick(View v) {
        if(v.getId() == R.id.company_name_layout){

        }else if(v.getId() == R.id.company_size_layout){
            showCompanySizeDialog(v);
        }else if(v.getId() == R.id.save_btn){
            save();
        }else if(v.getId() == R.id.company_trade_layout){
            showTradeDialog(v);
        }else if(v.getId() == R.id.city_layout){
            Intent intent = new Intent(this, EditAddressActivity.class);
            startActivityForResult(intent, REQUEST_CODE_CITY);
        }

    }

    /**
     * Reads every text item back from its view, so edits made in the items are picked up, but
     * companySize is not re-read and keeps its last value. The checks run in order and only the
     * first failure is shown as a toast before false is returned.
     */
    boolean checkParams(){
        boolean b = false;

        companyName = getItemValue(R.id.company_name_layout);
        companyShortName = getItemValue(R.id.company_short_name_layout);
        companyTrade = getItemValue(R.id.company_trade_layout);
        companyBrief = getItemValue(R.id.company_description_layout);
        productDescription = getItemValue(R.id.product_description_layout);
        city = getItemValue(R.id.city_layout);
        companyAddr = getItemValue(R.id.company_address_layout);

        // The limits include their ends: a 2-character full name passes and a 21-character one
        // fails. The descriptions may run to 1000 characters and the address to 40, and empty
        // optional fields pass.
        if(TextUtils.isEmpty(companyName)) CustomToast.showToast("请填写公司全称", false, false);
        else if(companyName.length() < 2 || companyName.length() > 20) CustomToast.showToast("公司全称应在2-20字之间", false, false);
        else if(TextUtils.isEmpty(companyShortName)) CustomToast.showToast("请填写公司简称", false, false);
        else if(companyShortName.length() < 2 || companyShortName.length() > 10) CustomToast.showToast("公司简称应在2-10字之间", false, false);
        else if(TextUtils.isEmpty(companyTrade)) CustomToast.showToast("请填写公司行业", false, false);
        else if(TextUtils.isEmpty(city)) CustomToast.showToast("请填写公司所在城市", false, false);
        else if(!TextUtils.isEmpty(companyBrief) && companyBrief.length() > 1000) CustomToast.showToast("公司亮点应少于1000字", false, false);
        else if(!TextUtils.isEmpty(productDescription) && productDescription.length() > 1000) CustomToast.showToast("产品介绍应少于1000字", false, false);
        else if(!TextUtils.isEmpty(companyAddr) && companyAddr.length() > 40) CustomToast.showToast("公司地址应少于40字", false, false);
        else b = true;
        return b;
    }

    void save(){
        if(checkParams()){
            final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(this);
            // Each save builds its own queue, and both callbacks stop it after the reply; the
            // field queue is used only for the GET.
            final RequestQueue requestQueue = Volley.newRequestQueue(this);
            String addr = "/user/update";
            HashMap<String, String> postBody = new HashMap<>();
            postBody.put("uid", UserAccount.account.uid);
            postBody.put("companyName", companyName);
            postBody.put("companyShortName", companyShortName);
            postBody.put("companyTrade", companyTrade);
            postBody.put("companyDesc", companyBrief);
            postBody.put("companyCity", city);
            postBody.put("companyAddr", companyAddr);
            // Concatenation turns the int into text because the body map holds only strings.
            postBody.put("companySize", "" + companySize);
            postBody.put("companyProductDesc", productDescription);
            FastJsonRequest request = new FastJsonRequest(Request.Method.POST, addr, JSON.toJSONString(postBody), new ResponseListenerWrapper() {
                @Override
                public void onReceiveResponse(Object response) {
                    loadingDialog.dismiss();
                    requestQueue.stop();
                    int code = JsonUtils.getInteger(response, "code", -1);
                    if(code == 0){
                        // Sets the company share of the profile percentage and posts
                        // updateInfoPercent so observers redraw it.
                        BossMineFragment.percentCompanyInfo = 30;
                        NotificationCenter.getInstance().postNotification(null, "updateInfoPercent", null);
                        CustomToast.showToast("保存成功", true, false);
                        // Only companyName is copied into the shared account object here.
                        UserAccount.account.companyName = companyName;
                        setResult(RESULT_OK);
                        BaseMineFragment.updateUserInfo();
                        finish();
                    }else{
                        // A non-zero code is mapped to a readable message, and the screen stays
                        // open.
                        CustomToast.showToast(YSConstants.RequestResultCode.getErrorMessage(JsonUtils.getInteger(response, "code", 0)), false, false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure dismisses the dialog and stops the queue without a
                    // message, leaving the form open to try again.
                    loadingDialog.dismiss();
                    requestQueue.stop();
                }
            });
            // The dialog is shown before the request is queued, so it covers the whole round trip.
            loadingDialog.show();
            requestQueue.add(request);
        }
    }

    void openEditCityActivity(){
        Intent intent = new Intent(this, EditAddressActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CITY);
    }

    void showCompanySizeDialog(final View v){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(YSConstants.COMPANY_SIZE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // COMPANY_SIZE and COMPANY_SIZE_INDEX_TO_SIZE are read with the same index, so the
                // item shows the label while companySize gets the matching number.
                fillLayout(v.getId(), "公司规模", YSConstants.COMPANY_SIZE[which]);
                companySize = YSConstants.COMPANY_SIZE_INDEX_TO_SIZE[which];
            }
        });
        dialog.show();
    }

    void showTradeDialog(final View v){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(YSConstants.TRADES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike size, the trade is stored and sent as the label text itself.
                companyTrade = YSConstants.TRADES[which];
                fillLayout(v.getId(), "所在行业", companyTrade);
            }
        });
        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_CITY){
            // The picked city comes back in the "address" extra and replaces both the field and
            // the item text.
            city = data.getStringExtra("address");
            fillLayout(R.id.city_layout, "所在城市", city);
        }
    }
}
