/*
 * Lets the user pick a salary range in thousands on two wheels running from 0 to 100, and returns
 * the minimum and maximum as ints. Changing the minimum wheel rebuilds the maximum wheel so that
 * it starts at the chosen minimum, which keeps the maximum from going below it. Because of that
 * rebuild, the maximum wheel's index is an offset that save adds back to the minimum.
 */
package com.bririrex.xiaokebao;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class ChooseSalaryActivity extends BaseActivity implements OnWheelChangedListener, View.OnClickListener {
    public static final String EXTRA_MIN_SALARY = "min_salary";
    public static final String EXTRA_MAX_SALARY = "max_salary";
    static final int MAX_SALARY = 100;
    int[] maxSalaryRange;
    WheelView minSalaryWheelView, maxSalaryWheelView;
    int minSalary, maxSalary;

    public static void launch(Activity activity, int requestCode){
        Intent intent = new Intent(activity, ChooseSalaryActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_choose_salary;
    }

    @Override
    protected CharSequence getNavigationTitle() {
        return "选择薪资范围";
    }

    @Override
    protected void onInitView() {
        minSalaryWheelView = (WheelView) findViewById(R.id.min_salary_wheel);
        maxSalaryWheelView = (WheelView) findViewById(R.id.max_salary_wheel);

        minSalaryWheelView.addChangingListener(this);
        maxSalaryWheelView.addChangingListener(this);

        // These wheels start at 0, so an item's index equals its value.
        minSalaryWheelView.setViewAdapter(new NumericWheelAdapter(this, 0, MAX_SALARY, "%dk"));
        maxSalaryWheelView.setViewAdapter(new NumericWheelAdapter(this, 0, MAX_SALARY, "%dk"));

        findViewById(R.id.save_btn).setOnClickListener(this);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if(wheel == minSalaryWheelView){
            // The max wheel now starts at the min value, so its index is an offset: min 5 gives
            // items 5k to 100k, and item 0 is 5k.
            maxSalaryWheelView.setViewAdapter(new NumericWheelAdapter(this, wheel.getCurrentItem(), MAX_SALARY, "%dk"));
            // Resetting to item 0 makes the maximum equal the new minimum after each change.
            maxSalaryWheelView.setCurrentItem(0);
        }
    }

    @Override
    public void onClick(View v) {
        save();
    }

    void save(){
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MIN_SALARY, minSalaryWheelView.getCurrentItem());
        // Adds the offset back: min 5 and max item 3 save 8, the value shown as 8k.
        intent.putExtra(EXTRA_MAX_SALARY, minSalaryWheelView.getCurrentItem() + maxSalaryWheelView.getCurrentItem());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause so Umeng analytics records the time this screen is in
        // front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
