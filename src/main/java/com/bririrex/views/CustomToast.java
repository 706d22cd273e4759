/*
 * Shows a toast whose view is built in code: a vertical layout with a success or failure icon
 * above white, centered text, sized from dimension resources and centered vertically on screen.
 * Both public methods run the same steps and give the same result.
 */
package com.bririrex.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririrex.xiaokebao.MyApplication;
import com.bririrex.xiaokebao.R;

public class CustomToast {
	public static void showToastBlack(String text, boolean success, boolean longDuration) {
		// Uses the application instance as context, so a caller needs no Activity.
		Context context = MyApplication.instance;
		ImageView iv = new ImageView(context);
		TextView tv = new TextView(context);
		LinearLayout lay = new LinearLayout(context);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.setBackgroundResource(R.drawable.loading_dialog_bg);
		// Minimum height and width keep short messages in a box of fixed minimum size. The text
		// width is capped separately below, so long text wraps.
		lay.setMinimumHeight(MyApplication.instance.getResources()
				.getDimensionPixelSize(R.dimen.toast_min_height));
		lay.setMinimumWidth(MyApplication.instance.getResources()
				.getDimensionPixelSize(R.dimen.toast_min_width));
		tv.setPadding(MyApplication.instance.getResources()
						.getDimensionPixelSize(R.dimen.toast_text_padding),
				0,
				MyApplication.instance.getResources()
						.getDimensionPixelSize(R.dimen.toast_text_padding),
				0);
		tv.setText(text);
		tv.setMaxWidth(MyApplication.instance.getResources()
				.getDimensionPixelSize(R.dimen.toast_text_width));
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		Toast toastStart;
		if (longDuration) {
			// makeText is used only to get a Toast with the chosen duration. Its default view is
			// replaced by setView further down.
			toastStart = Toast.makeText(context, tv.getText(),
					Toast.LENGTH_LONG);
		} else {
			toastStart = Toast.makeText(context, tv.getText(),
					Toast.LENGTH_SHORT);
		}
		// The success flag only chooses the icon. The text and layout are the same in both cases.
		if (success) {
			iv.setImageResource(R.drawable.toast_succeed);
		} else {
			iv.setImageResource(R.drawable.toast_fail);
		}
		// Order matters in the vertical layout: the icon is added first, so it sits above the
		// text.
		lay.addView(iv);
		lay.addView(tv);
		toastStart.setView(lay);
		// Centered vertically with no offset, regardless of the system's default toast position.
		toastStart.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toastStart.show();
	}

	
	
	/**
	 * Same steps and result as showToastBlack.
	 */
	public static void showToast(String text, boolean success, boolean longDuration) {
		Context context = MyApplication.instance;
		ImageView iv = new ImageView(context);
		TextView tv = new TextView(context);
		LinearLayout lay = new LinearLayout(context);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.setBackgroundResource(R.drawable.loading_dialog_bg);
		lay.setMinimumHeight(MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.toast_min_height));
		lay.setMinimumWidth(MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.toast_min_width));
		tv.setPadding(MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.toast_text_padding), 0, MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.toast_text_padding), 0);
		tv.setText(text);
		tv.setMaxWidth(MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.toast_text_width));
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		Toast toastStart;
		if (longDuration) {
			toastStart = Toast.makeText(context, tv.getText(),Toast.LENGTH_LONG);
		} else {
			toastStart = Toast.makeText(context, tv.getText(),Toast.LENGTH_SHORT);
		}
		if (success) {
			iv.setImageResource(R.drawable.toast_succeed);
		} else {
			iv.setImageResource(R.drawable.toast_fail);
		}
		lay.addView(iv);
		lay.addView(tv);
		toastStart.setView(lay);
		toastStart.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toastStart.show();
	}
	
	
}
