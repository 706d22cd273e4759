/*
 * Company-info registration step for a boss. The short name is read from its row, trade and size
 * come from list dialogs, and the city comes from an address screen. The next button validates all
 * four and posts them to the user-update endpoint. On success a non-cancelable choice opens the
 * main screen, optionally with the company-info editor on top, and then closes the registered
 * registration screens.
 */
package com.bririrex.xiaokebao.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.views.CustomToast;
import com.bririrex.xiaokebao.CompanyInfoActivity;
import com.bririrex.xiaokebao.EditAddressActivity;
import com.bririrex.xiaokebao.MainContainerActivity;
import com.bririrex.xiaokebao.MyApplication;
import com.bririrex.xiaokebao.R;

import java.util.HashMap;

import utils.network.ResponseCallback;

public class RegisterStepCompanyInfoActivity extends RegisterProcedureActivity {

	String companyShortName;
	String companyTrade;
	/**
	 * 0 means not chosen; it holds the value mapped from the dialog index, not the index itself.
	 */
	int companySize = 0;
	String city;
	final static int REQUEST_CODE_CHOOSE_CITY = 1;
	RequestQueue requestQueue;
	@Override
	protected void onInitView() {
		super.onInitView();
		// One queue is kept for the screen's life and reused for each submit attempt.
		requestQueue = Volley.newRequestQueue(this);
		setOtherInfoText("公司信息");
		findViewById(R.id.next_btn).setOnClickListener(this);
		fillLayout(R.id.company_short_name_layout, "公司简称", "");
		fillLayout(R.id.trade_layout, "所在行业", "");
		fillLayout(R.id.company_size_layout, "公司规模", "");
		fillLayout(R.id.city_layout, "所在城市", "");
	}

	/**
	 * Only the short name is re-read from its row. The other three come from dialogs or the
	 * address screen and stay null or 0 until chosen. Checks stop at the first missing value.
	 */
	boolean checkParams(){
		companyShortName = getItemValue(R.id.company_short_name_layout);
		if(TextUtils.isEmpty(companyShortName)){
			CustomToast.showToast("请填写公司简称", false, false);
			return false;
		} else if(TextUtils.isEmpty(companyTrade)){
			CustomToast.showToast("请填写所在行业", false, false);
			return false;
		}else if(companySize == 0){
			CustomToast.showToast("请选择公司规模", false, false);
			return false;
		}else if(TextUtils.isEmpty(city)){
			CustomToast.showToast("请选择所在城市", false, false);
			return false;
		}else
			return true;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.next_btn){
			setCompanyInfo();
		}else if(v.getId() == R.id.city_layout){
			Intent intent = new Intent(this, EditAddressActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CHOOSE_CITY);
		} else if(v.getId() == R.id.trade_layout){
			showTradeDialog(v);
		}else if(v.getId() == R.id.company_size_layout){
			showCompanySizeDialog(v);
		}
	}

	@Override
	int getStep() {
		return STEP_COMPANY_INFO;
	}
	
	@Override
	protected int getLayoutRes() {
		return R.layout.activity_register_company_info;
	}
	
	void showTradeDialog(final View v){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setItems(YSConstants.TRADES, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				companyTrade = YSConstants.TRADES[which];
				// Refreshes the trade row by its id, with the label shown in the dialog.
				fillLayout(R.id.trade_layout, "所在行业", companyTrade);
			}
		});
		
		dialog.show();
	}
	
	void showCompanySizeDialog(final View v){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setItems(YSConstants.COMPANY_SIZE, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fillLayout(R.id.company_size_layout, "公司规模", YSConstants.COMPANY_SIZE[which]);
				// Maps the dialog index to the size sent to the server through
				// COMPANY_SIZE_INDEX_TO_SIZE, which must line up with COMPANY_SIZE entry by entry.
				companySize = YSConstants.COMPANY_SIZE_INDEX_TO_SIZE[which];
			}
		});
		
		dialog.show();
	}
	
	void setCompanyInfo(){
		if(checkParams()){
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("uid", UserAccount.account.uid);
			params.put("companyShortName", companyShortName);
			params.put("companyTrade", companyTrade);
			params.put("companyCity", city);
			params.put("companySize", "" + companySize);
			// Sent as a JSON body of string values; one ResponseCallback handles both a network
			// failure and a server response.
			FastJsonRequest request = new FastJsonRequest(Method.POST, "/user/update", JSON.toJSONString(params), new ResponseCallback(){

				@Override
				public void onErrorResponse(VolleyError error) {
					hideLoadingView();
					CustomToast.showToast("连接服务器失败", false, false);
				}

				@Override
				public void onReceiveResponse(Object response) {
					hideLoadingView();
					// Code 0 is success; a response without a code reads as -1 and counts as a
					// failure.
					if(JsonUtils.getInteger(response, "code", -1) == 0){
						showSelectionDialog();
					} else {
						CustomToast.showToast(YSConstants.RequestResultCode.getErrorMessage(JsonUtils.getInteger(response, "code", 0)), false, false);
					}
				}
			});
			showLoadingView();
			requestQueue.add(request);
		}
	}
	
	void showSelectionDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("保存成功!接下来：");
		// Not cancelable, so the user must pick one of the two next steps.
		alert.setCancelable(false);
		alert.setItems(new String[]{"继续完善公司信息", "先看看简历"}, new AlertDialog.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(RegisterStepCompanyInfoActivity.this, MainContainerActivity.class);
				Intent bossIntent = null;
				MobclickAgent.onEvent(RegisterStepCompanyInfoActivity.this, "kEvtOnboard", "3公司信息"); 
				switch(which){
				case 0:
					bossIntent = new Intent(RegisterStepCompanyInfoActivity.this, CompanyInfoActivity.class);
					MobclickAgent.onEvent(RegisterStepCompanyInfoActivity.this, "kEvtOnboard", "4老板继续"); 
					break;
				case 1:
					MobclickAgent.onEvent(RegisterStepCompanyInfoActivity.this, "kEvtOnboard", "4老板看简历"); 
					break;
				}
				// The main screen starts first and the company-info editor after it, so the editor
				// opens above the main screen.
				RegisterStepCompanyInfoActivity.this.startActivity(intent);
				if(bossIntent != null)
					RegisterStepCompanyInfoActivity.this.startActivity(bossIntent);
				// Called only after the new screens are started, while this activity can still
				// launch them.
				MyApplication.instance.finishAll();
			}
		});
		
		alert.show();
	}
	
	@Override
	public void onBackPressed() {
		CustomToast.showToast("请完善信息", false, false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_CODE_CHOOSE_CITY){
				// The chosen city arrives in the "address" extra and is stored and shown as given.
				city = data.getStringExtra("address");
				fillLayout(R.id.city_layout, "所在城市", city);
			}
		}
	}
}
