/*
 * Builds a modal loading indicator from the WaitingAlertDialog style and the dialog_loading
 * layout, centered with a 0.2 dim behind it. The constructors are private, so instances come only
 * from the factories. Both createLoadingDialog versions return a dialog that is not yet showing,
 * while show builds the dialog, sets its message and displays it.
 */
package com.bririrex.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bririrex.xiaokebao.R;

public class LoadingDialog extends Dialog {
	public static LoadingDialog createLoadingDialog(Context context) {
		// Cannot be cancelled, and no cancel listener is set.
		LoadingDialog waittingAlert = new LoadingDialog(context, R.style.WaitingAlertDialog);
		waittingAlert.setTitle("");
		waittingAlert.setContentView(R.layout.dialog_loading);
		waittingAlert.setCancelable(false);
		waittingAlert.setOnCancelListener(null);
		// Gravity is written into the window attributes in place, and setAttributes then applies
		// them together with the dim amount.
		waittingAlert.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = waittingAlert.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		waittingAlert.getWindow().setAttributes(lp);
		return waittingAlert;
	}
	
	public static LoadingDialog createLoadingDialog(Context context, OnCancelListener listener) {
		LoadingDialog waittingAlert = new LoadingDialog(context, R.style.WaitingAlertDialog);
		waittingAlert.setTitle("");
		waittingAlert.setContentView(R.layout.dialog_loading);
		waittingAlert.setCancelable(false);
		// Dialog.setCanceledOnTouchOutside(true) also turns cancelable back on. A touch outside or
		// a back press then cancels the dialog and calls the listener.
		waittingAlert.setCanceledOnTouchOutside(true);
		waittingAlert.setOnCancelListener(listener);
		waittingAlert.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = waittingAlert.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		waittingAlert.getWindow().setAttributes(lp);
		return waittingAlert;
	}
	
	private LoadingDialog(Context context) {
		super(context);
	}

	private LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Null or empty text leaves the label as it is, including hidden if show had hidden it.
	 */
	public void setLoadingText(String str) {
		if(str != null && str.length() > 0){
			findViewById(R.id.view152).setVisibility(View.VISIBLE);
			TextView txt = (TextView) findViewById(R.id.view152);
			txt.setText(str);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public static LoadingDialog show(Context context, CharSequence message,
			boolean cancelable, OnCancelListener cancelListener) {
		LoadingDialog dialog = new LoadingDialog(context,
				R.style.WaitingAlertDialog);
		dialog.setTitle("");
		dialog.setContentView(R.layout.dialog_loading);
		// An empty or null message hides the label, so only the loading layout's other views
		// remain.
		if (message == null || message.length() == 0) {
			dialog.findViewById(R.id.view152).setVisibility(View.GONE);
		} else {
			TextView txt = (TextView) dialog.findViewById(R.id.view152);
			txt.setText(message);
		}
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);
		// The dialog is already showing when returned, so the caller only needs to dismiss it.
		dialog.show();
		return dialog;
	}
}
