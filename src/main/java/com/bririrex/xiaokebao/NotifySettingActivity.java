/*
 * Lets the user choose how often to be told about likes, views and new matches, then sends the
 * choices to the server. The three intervals start as copies of the account's values and change
 * only in these fields while the user picks from a dialog. The account itself is updated only
 * after the server reports success. fillLayout fills each row and makes this activity its click
 * listener, and a tag on each row tells the dialog which title and icon belong to it.
 */
package com.bririrex.xiaokebao;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;
import com.bririrex.views.CustomToast;
import com.bririrex.views.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import utils.network.ResponseListenerWrapper;

public class NotifySettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Indexed by the account role. Row 0 is empty, so onInitView needs role 1 or 2, each giving
     * three titles in the like, view, new order that ICONS and the row tags also use.
     */
    public static final String[][] ITEM_TITLES = new String[][] {
    	{},
    	{"有人对我的简历感兴趣",
    			"有人查看了我的简历",
    			"有人新发布了我期望的职位"},
    	{"有人对我的职位感兴趣",
    			"有人查看了我的职位",
    			"我招聘的职位有新人注册"}
    };
	
	static final int[] ICONS = new int[] {
		R.drawable.notice_like,
		R.drawable.notice_view,
		R.drawable.notice_new,
	};
	
	/**
	 * Intervals are 1-based: a value of 1 is shown as NOTIFY_INTERVAL[0].
	 */
	int likeNotifyInterval = UserAccount.account.likeNotifyInterval;
	int showNotifyInterval = UserAccount.account.showNotifyInterval;
	int newNotifyInterval = UserAccount.account.newNotifyInterval;

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_notify_setting;
	}
	
	@Override
	protected CharSequence getNavigationTitle() {
		return "提醒设置";
	}

	@Override
	protected void onInitView() {
		fillLayout(findViewById(R.id.like_layout), ITEM_TITLES[UserAccount.account.role][0],
				YSConstants.NOTIFY_INTERVAL[likeNotifyInterval-1], ICONS[0]);
        fillLayout(findViewById(R.id.view_layout), ITEM_TITLES[UserAccount.account.role][1],
        		YSConstants.NOTIFY_INTERVAL[showNotifyInterval-1], ICONS[1]);
        fillLayout(findViewById(R.id.new_notice_layout), ITEM_TITLES[UserAccount.account.role][2],
        		YSConstants.NOTIFY_INTERVAL[newNotifyInterval-1], ICONS[2]);
        // Each tag is the column of ITEM_TITLES and ICONS for that row, so the dialog can refill
        // the tapped row with its own title and icon.
        findViewById(R.id.like_layout).setTag(R.id.tag_index, 0);
        findViewById(R.id.view_layout).setTag(R.id.tag_index, 1);
        findViewById(R.id.new_notice_layout).setTag(R.id.tag_index, 2);
        findViewById(R.id.save_btn).setOnClickListener(this);
	}
	
	protected void fillLayout(View layout, String itemName, String itemValue, int icon) {
        TextView nameTextView = (TextView) layout.findViewById(R.id.item_name_tv);
        nameTextView.setText(itemName);
        layout.setOnClickListener(this);
        // An empty value leaves the row's previous text in place, and a non-positive icon hides
        // the image.
        if (!TextUtils.isEmpty(itemValue)) {
            TextView valueTextView= (TextView) layout.findViewById(R.id.item_value_tv);
            valueTextView.setText(itemValue);
        }
        ImageView img = (ImageView) layout.findViewById(R.id.icon_img);
        if (icon > 0) {
        	img.setVisibility(View.VISIBLE);
        	img.setImageResource(icon);
        } else {
        	img.setVisibility(View.GONE);
        }
    }
	
	void showIntervalDialog(final View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setItems(YSConstants.NOTIFY_INTERVAL, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fillLayout(v, ITEM_TITLES[UserAccount.account.role][(Integer)v.getTag(R.id.tag_index)],
						YSConstants.NOTIFY_INTERVAL[which], ICONS[(Integer)v.getTag(R.id.tag_index)]);
				// The dialog index is 0-based, so picking the second entry (which = 1) stores 2.
				// Any row other than like and view is treated as the new-notice row.
				if (v.getId() == R.id.like_layout) {
					likeNotifyInterval = which+1;
				} else if (v.getId() == R.id.view_layout) {
					showNotifyInterval = which+1;
				} else {
					newNotifyInterval = which+1;
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Every row and the save button share this listener, and anything that is not the save
		// button is handled as an interval row.
		if (R.id.save_btn == v.getId()) {
			save();
		} else {
			showIntervalDialog(v);
		}
	}
	
	void save() {
		final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(this);
		// A new queue is made for each save and is stopped in both callbacks once its single
		// request finishes.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		
		Map<String, String> params = new HashMap<>();
		params.put("uid", UserAccount.account.uid);
		params.put("likeNotifyInterval", likeNotifyInterval + "");
		params.put("showNotifyInterval", showNotifyInterval + "");
		params.put("newNotifyInterval", newNotifyInterval + "");
		FastJsonRequest request = new FastJsonRequest(Request.Method.POST, "/user/update", JSON.toJSONString(params),
				new ResponseListenerWrapper() {
					@Override
					public void onReceiveResponse(Object object) {
						loadingDialog.dismiss();
						requestQueue.stop();
						// Only code 0 copies the chosen intervals to the account and closes the
						// screen. Any other code shows its error message and leaves the screen
						// open.
						if (JsonUtils.getInteger(object, "code", -1) == 0) {
							CustomToast.showToast("更新成功", true, false);
							UserAccount.account.likeNotifyInterval = likeNotifyInterval;
							UserAccount.account.showNotifyInterval = showNotifyInterval;
							UserAccount.account.newNotifyInterval = newNotifyInterval;
							finish();
						} else {
							CustomToast.showToast(YSConstants.RequestResultCode.getErrorMessage(JsonUtils.getInteger(object, "code", 0)), false, false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the loading dialog closes with no message, and the
						// account keeps its old values.
						loadingDialog.dismiss();
						requestQueue.stop();
					}
				});
		loadingDialog.show();
		requestQueue.add(request);
	}

}
