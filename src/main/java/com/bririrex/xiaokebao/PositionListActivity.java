/*
 * Lists the logged-in account's own job postings and handles adding, editing and deleting them.
 * Fetching and display come from ListDataActivity, configured through getAPI, getDataAdapter and
 * getListKey. Rows ask the activity to delete or edit through ask(); edits and additions run
 * EditPositionActivity for a result, and deletes POST straight to the server. After every
 * successful change the list model is copied back into UserAccount.account.positions, its cache is
 * marked changed and the adapter is refreshed.
 */
package com.bririrex.xiaokebao;

import android.app.Activity;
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
import com.bririrex.adapter.ListDataAdapter;
import com.bririrex.adapter.PositionAdapter;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.fragment.BossMineFragment;
import com.bririrex.views.CustomToast;
import com.bririrex.views.LoadingDialog;
import com.bririrex.views.NavigationBar;

import java.util.HashMap;

import utils.network.ResponseListenerWrapper;

public class PositionListActivity extends ListDataActivity {

    public static final int REQUEST_CODE_ADD_POSITION = 1;
    public static final int REQUEST_CODE_EIDT_POSITION = 2;

    @Override
    public String getAPI() {
        // Uses the logged-in account's own uid, so only that account's postings are listed.
        return "/position/show/" + UserAccount.account.uid;
    }

    @Override
    public ListDataAdapter getDataAdapter() {
        return new PositionAdapter();
    }

    @Override
    protected void onInitNavigationBar(NavigationBar navigationBar) {
        navigationBar.setLeftImage(R.drawable.navi_back);
        navigationBar.setCenterText("职位列表");
        navigationBar.setRightText("新增");
        navigationBar.setOnNavigationBarClickListener(new NavigationBar.OnNavigationBarClickListener() {
            @Override
            public void onRightClick(View navi) {
                // Adding is blocked until the account has a company name.
                if ( TextUtils.isEmpty(UserAccount.account.companyName) )
                    CustomToast.showToast("请先完善公司信息", false, false);
                else
                    startAddPositionActivity();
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
        super.onInitView();
    }

    void startAddPositionActivity() {
        Intent i = new Intent(this, EditPositionActivity.class);
        i.putExtra(EditPositionActivity.EXTRA_FROM, EditPositionActivity.FROM_ADD);
        startActivityForResult(i, REQUEST_CODE_ADD_POSITION);
    }

    /**
     * The row index goes to the editor and returns in the result, so onActivityResult can replace
     * that row.
     */
    void startEditPositionActivity(String positionStr, int index) {
        Intent i = new Intent(this, EditPositionActivity.class);
        i.putExtra(EditPositionActivity.EXTRA_FROM, EditPositionActivity.FROM_MODIFY);
        i.putExtra(EditPositionActivity.EXTRA_POSITION, positionStr);
        i.putExtra(EditPositionActivity.EXTRA_INDEX, index);
        startActivityForResult(i, REQUEST_CODE_EIDT_POSITION);
    }

    @Override
    public Object ask(String question, Object param) {
        // For deletePosition, param is an int array of {position id, row index}; for editPosition
        // it is an Object array of {position JSON, Integer row index}. Both fall through to
        // super.ask, whose result is returned.
        if ( "deletePosition".equals(question) ) {                  //删除职位
            int[] params = (int[]) param;
            deletePosition(params[0], params[1]);
        } else if ( "editPosition".equals(question) ) {             //编辑职位
            Object[] params = (Object[]) param;
            startEditPositionActivity(params[0].toString(), (Integer)params[1]);
        }
        return super.ask(question, param);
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
    public String getListKey() {
        return "positions";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled editors change nothing.
        if ( resultCode == Activity.RESULT_OK ) {
            if ( requestCode == REQUEST_CODE_ADD_POSITION ) {
                // A newly added position is appended to the model.
                listViewHelper.getDataModel().addItem(JsonUtils.Parse(data.getStringExtra("position")));
            } else if ( requestCode == REQUEST_CODE_EIDT_POSITION ) {
                // A missing index extra defaults to 0, which would overwrite the first row.
                listViewHelper.getDataModel().setJsonItemAt(JsonUtils.Parse(data.getStringExtra("position")),
                        data.getIntExtra("index", 0));
            }

            // Keeps the account's cached positions in line with the list shown.
            UserAccount.account.positions = JSON.toJSON(listViewHelper.getDataModel().getRawList());
            listViewHelper.getDataModel().notityCacheChanged();
            listViewHelper.getAdapter().notifyDataSetChanged();
        }
    }

    void deletePosition(int id, final int index) {
        final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(this);
        // Each delete gets its own queue, which both callbacks stop once the request finishes.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        HashMap<String, String> postBody = new HashMap<>();
        String uri = "/position/delete";
        postBody.put("uid", UserAccount.account.uid);
        postBody.put("positionId", "" + id);
        FastJsonRequest request = new FastJsonRequest(Request.Method.POST, uri, JSON.toJSONString(postBody),
                new ResponseListenerWrapper() {
                    @Override
                    public void onReceiveResponse(Object response) {
                        loadingDialog.dismiss();
                        requestQueue.stop();
                        if (JsonUtils.getInteger(response, "code", -1) == 0) {
                            // The row is removed only after the server confirms, using the index
                            // captured when the delete was requested.
                            listViewHelper.getDataModel().deleteItemAt(index);
                            listViewHelper.getDataModel().notityCacheChanged();
                            listViewHelper.getAdapter().notifyDataSetChanged();
                            UserAccount.account.positions = JSON.toJSON(listViewHelper.getDataModel().getRawList());

                            // Keeps the mine page's position count in step with the deletion.
                            BossMineFragment.updatePositionCount(-1);

                        } else {
                            // The error text is looked up from the server's code, with 0 used when
                            // the code is missing.
                            CustomToast.showToast(YSConstants.RequestResultCode.getErrorMessage(JsonUtils.getInteger(response, "code", 0)),
                                    false, false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                requestQueue.stop();
                CustomToast.showToast("连接服务器失败", false, false);
            }
        });
        // The dialog is shown before enqueueing so it is visible for the whole request.
        loadingDialog.show();
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
