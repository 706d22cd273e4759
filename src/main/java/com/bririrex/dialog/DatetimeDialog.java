/*
 * Builds alert dialogs that host a DatetimeWheel picker. Each factory creates the wheel, attaches
 * the caller's change listener and starting time, and returns the builder unshown, so the caller
 * can still adjust it before calling show(). The dialog class itself adds nothing to Dialog, and
 * the picked value reaches the caller only through the wheel's change listener.
 */
package com.bririrex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.bririrex.views.DatetimeWheel;

public class DatetimeDialog extends Dialog {

	public DatetimeDialog(Context context) {
		super(context);
	}

	public static AlertDialog.Builder createDatetimeDialog(Context context,long initTime, final DatetimeWheel.OnDatetimeChangeListener onDatetimeChangeListener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		DatetimeWheel datetimeWheel = new DatetimeWheel(context);
		datetimeWheel.setOnDatetimeChangeListener(onDatetimeChangeListener);
		datetimeWheel.setInitTime(initTime);
		alert.setView(datetimeWheel);
		// A null listener means the button only closes the dialog.
		alert.setPositiveButton("确定", null);
		return alert;
	}
	
	public static AlertDialog.Builder createDatetimeDialog(Context context,long initTime,int maxDays, final DatetimeWheel.OnDatetimeChangeListener onDatetimeChangeListener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		DatetimeWheel datetimeWheel = new DatetimeWheel(context);
		datetimeWheel.setOnDatetimeChangeListener(onDatetimeChangeListener);
		datetimeWheel.setInitTime(initTime);
		// Only this overload passes a day limit to the wheel, and it passes the value unchanged.
		datetimeWheel.setMaxDays(maxDays);
		datetimeWheel.setInitTime(initTime);
		alert.setView(datetimeWheel);
		alert.setPositiveButton("确定", null);
		return alert;
	}
}
