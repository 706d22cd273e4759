/*
 * Picks a range of years and returns it as Unix seconds. The start wheel lists the last 50 years
 * up to the current one. The end wheel lists every year from the chosen start to the current year,
 * plus a final "至今" entry. Changing the start rebuilds the end list and resets it to its first
 * item. Saving returns both values with RESULT_OK, and an end time of 0 stands for "至今".
 */
package com.bririrex.xiaokebao;

import android.content.Intent;
import android.view.View;

import com.bririrex.data.extra.TimeUtils;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class TimeRangeActivity extends BaseActivity implements
	OnWheelChangedListener, View.OnClickListener {

	public static final String EXTRA_START_TIME = "start_time";
	public static final String EXTRA_END_TIME = "end_time";
	
	WheelView startTimeWheelView, endTimeWheelView;
	
	static final int MAX_RANGE = 50;
	int currentYear;
	
	@Override
	protected int getLayoutRes() {
		return R.layout.activity_time_range;
	}

	@Override
	protected CharSequence getNavigationTitle() {
		return "选择时间范围";
	}

	@Override
	protected void onInitView() {
		startTimeWheelView = (WheelView)findViewById(R.id.start_wheel);
		endTimeWheelView = (WheelView)findViewById(R.id.end_wheel);
		startTimeWheelView.addChangingListener(this);
		endTimeWheelView.addChangingListener(this);
		
		// The current year is read by formatting the current time with the "yyyy" pattern.
		currentYear = Integer.parseInt(TimeUtils.timeRangeToDateString(System.currentTimeMillis(), "yyyy"));
		// Spans currentYear - 50 through currentYear, 51 items, so index 50 is the current year,
		// which is selected just below.
		startTimeWheelView.setViewAdapter(new NumericWheelAdapter(this, currentYear - MAX_RANGE, currentYear, "%d年"));
		
		// The initial end list covers the whole range because no change event has fired yet.
		endTimeWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this, generateYearStrings(currentYear - MAX_RANGE, currentYear)));
		
		startTimeWheelView.setCurrentItem(MAX_RANGE);
		
		findViewById(R.id.save_btn).setOnClickListener(this);
	}
	
	String[] generateYearStrings(int start, int end) {
		// One slot per year plus one for "至今", e.g. start = end - 2 gives 4 entries.
		String[] strings = new String[end - start + 2];
		for (int year  = start; year <= end; ++year) {
			strings[year - start] = year + "年";
		}
		strings[strings.length-1] = "至今";
		return strings;
	}

	/**
	 * Both are written only in save, as seconds.
	 */
	int startTime = 0, endTime = 0;
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == startTimeWheelView) {
			// The start year is index + currentYear - 50; e.g. index 48 gives currentYear - 2, and
			// the end list becomes that year, the next two and "至今".
			endTimeWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this, generateYearStrings(wheel.getCurrentItem() + currentYear - MAX_RANGE, currentYear)));
			endTimeWheelView.setCurrentItem(0);
		}
	}

	@Override
	public void onClick(View v) {
		save();
	}
	
	void save() {
		Intent intent = new Intent();
		
		String start = "" + (startTimeWheelView.getCurrentItem() + currentYear - MAX_RANGE);
		// Milliseconds are divided by 1000 and cast to int seconds.
		startTime = (int) (TimeUtils.dateStringToTimestamp(start, "yyyy") / 1000);
		
		// The last end item is always "至今", which is returned as 0.
		if (endTimeWheelView.getViewAdapter().getItemsCount() == endTimeWheelView.getCurrentItem() + 1) {
			endTime = 0;
		} else {
			// The end list begins at the start year, so end index i means start + i.
			endTime = (int) (TimeUtils.dateStringToTimestamp(""+(Integer.parseInt(start) + endTimeWheelView.getCurrentItem()), 
					"yyyy") / 1000);
		}
		
		intent.putExtra(EXTRA_START_TIME, startTime);
		intent.putExtra(EXTRA_END_TIME, endTime);
		setResult(RESULT_OK, intent);
		finish();
	}
}
