/*
 * Shows a themed dialog with cancel and call buttons. Both buttons share one click handler, which
 * starts a phone-call intent only for the call button and then dismisses the dialog either way.
 */
package com.bririrex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bririrex.xiaokebao.R;

public class ImproveRankingDialog extends Dialog implements View.OnClickListener {

	public ImproveRankingDialog(Context context) {
		super(context, R.style.DialogTheme);
		onInitView(context);
	}

	void onInitView(Context context) {
		setContentView(R.layout.dialog_improve_ranking);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.call_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.call_btn) {
			call(v.getContext());
		}
		dismiss();
	}

	void call(Context context) {
		// ACTION_CALL places the call directly instead of opening the dialer, which Android allows
		// only with the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:010-55501234"));
		context.startActivity(intent);
	}
}
