/*
 * Settings screen built on EditableItemActivity, with a password row and a row showing
 * MyApplication.appVersion. Tapping the password row opens ModifyPasswordActivity. Tapping logout
 * posts a "logout" notification through NotificationCenter with a null sender and then closes this
 * screen.
 */
package com.bririrex.xiaokebao;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bririrex.data.extra.NotificationCenter;

public class SettingActivity extends EditableItemActivity {
	
	public static void launch(Context c) {
		Intent intent = new Intent(c, SettingActivity.class);
		c.startActivity(intent);
	}

	@Override
	protected CharSequence getNavigationTitle() {
		return "系统设置";
	}

	@Override
	protected void onInitView() {
		fillLayout(R.id.modify_password_layout, "修改密码", "");
		fillLayout(R.id.version_layout, "版本号", MyApplication.appVersion);
		findViewById(R.id.logout_btn).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.modify_password_layout) {
			ModifyPasswordActivity.launch(v.getContext());
		} else if (v.getId() == R.id.logout_btn) {
			// Logout is broadcast instead of being done here, so observers of "logout" carry it
			// out.
			NotificationCenter.getInstance().postNotification(null, "logout", "");
			finish();
		} else if (v.getId() == R.id.version_layout) {
			
		}
	}
	
	@Override
	protected int getLayoutRes() {
		return R.layout.activity_setting;
	}

}
