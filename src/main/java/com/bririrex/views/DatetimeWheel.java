/*
 * Date-and-time picker with three wheels: date labels for maxDays days starting at initTime, hours
 * 0 to 23 and minutes 0 to 59. Any wheel change rebuilds a string from the selected date label,
 * hour and minute and parses it into milliseconds for the listener. setMaxDays rebuilds the date
 * labels. setInitTime moves the three wheels to match a given time.
 */
package com.bririrex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bririrex.data.extra.TimeUtils;
import com.bririrex.xiaokebao.R;

import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DatetimeWheel extends LinearLayout implements OnWheelChangedListener {
	WheelView dateWheelView, hourWheelView, minuWheelView;
	/**
	 * Number of days in the date wheel. The default 3650 covers about ten years.
	 */
	int maxDays = 3650;
	/**
	 * Day 0 of the date list. It defaults to the moment the view is created.
	 */
	long initTime = System.currentTimeMillis();
	String[] dates;
	
	public DatetimeWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}
	
	public DatetimeWheel(Context context) {
		super(context);
		
		initView(context);
	}
	
	void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_datetimewheel, this, true);
		dateWheelView = (WheelView) findViewById(R.id.date_wheel);
		hourWheelView = (WheelView) findViewById(R.id.hour_wheel);
		minuWheelView = (WheelView) findViewById(R.id.minu_wheel);
		
		initDates();
		// All three wheels report changes to onChanged, so turning any one of them notifies the
		// listener.
		dateWheelView.addChangingListener(this);
		
		// Hours and minutes wrap around and show two digits, for example "07".
		hourWheelView.setViewAdapter(new NumericWheelAdapter(context, 0, 23, "%02d"));
		hourWheelView.setCyclic(true);
		hourWheelView.addChangingListener(this);
		minuWheelView.setViewAdapter(new NumericWheelAdapter(context, 0, 59, "%02d"));
		minuWheelView.setCyclic(true);
		minuWheelView.addChangingListener(this);
	}
	
	public void setMaxDays(int days) {
		// The labels are rebuilt from the current initTime, and the adapter is replaced.
		maxDays = days;
		initDates();
	}
	
	void initDates() {
		dates = new String[maxDays];
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < dates.length; ++i) {
			// Day i is initTime plus i times 86,400,000 ms. The 1000L makes the product a long,
			// for example 3649 × 86,400 s × 1000.
			c.setTimeInMillis(initTime + i * 24 * 3600 * 1000L);
			// Calendar months start at 0, hence the +1.
			dates[i] = String.format(Locale.getDefault(), "%d年%02d月%02d日",
					c.get(Calendar.YEAR), 
					c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH));
		}
		ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(getContext(), dates);
		wheelAdapter.setTextSize(12);
		dateWheelView.setViewAdapter(wheelAdapter);
	}
	
	OnDatetimeChangeListener onDatetimeChangeListener;
	public void setOnDatetimeChangeListener(OnDatetimeChangeListener onDatetimeChangeListener) {
		this.onDatetimeChangeListener = onDatetimeChangeListener;
		// Fires at once, so a new listener receives the current selection without waiting for a
		// wheel change.
		onDatetimeChange();
	}
	
	/**
	 * The date labels are not rebuilt here. The wheel picks the label that matches time, or stays
	 * on item 0 when none matches.
	 */
	public void setInitTime(long time) {
		initTime = time;
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		dateWheelView.setCurrentItem(0);
		String str = String.format(Locale.getDefault(), "%d年%02d月%02d日",
				c.get(Calendar.YEAR), 
				c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH));
		for (int i = 0; i < dates.length; ++i) {
			if (str.equals(dates[i])) {
				dateWheelView.setCurrentItem(i);
				break;
			}
		}
		hourWheelView.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
		minuWheelView.setCurrentItem(c.get(Calendar.MINUTE));
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		onDatetimeChange();
	}
	
	void onDatetimeChange() {
		if (onDatetimeChangeListener != null) {
			// Hour and minute are appended without padding, so 9:05 gives "… 9:5" before parsing
			// with the HH:mm pattern.
			String datetimeString = dates[dateWheelView.getCurrentItem()]
					+ " " + hourWheelView.getCurrentItem()
					+ ":" + minuWheelView.getCurrentItem();
			
			onDatetimeChangeListener.onDatetimeChange(
					TimeUtils.dateStringToTimestamp(datetimeString, "yyyy年MM月dd日 HH:mm"));
		}
	}
	
	public interface OnDatetimeChangeListener {
		public void onDatetimeChange(long timeMillisecond);
	}
}
