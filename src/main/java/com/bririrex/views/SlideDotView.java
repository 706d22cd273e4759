/*
 * A horizontal, centred row of dot images. init(count) rebuilds the children, and setSelected
 * chooses which dot shows the selected drawable while the rest show the unselected one.
 */
package com.bririrex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bririrex.data.extra.DensityUtils;
import com.bririrex.xiaokebao.R;

/** 引导页下方的页码圆点 */
public class SlideDotView extends LinearLayout {

    public SlideDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Each dot is 8 dp square with 4 dp margins on both sides, so dot centres sit 16 dp apart.
     * Dots have no image until setSelected is called.
     */
    public void init(int count) {
        removeAllViews();
        int size = DensityUtils.dp2px(8);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = params.rightMargin = size / 2;
            addView(dot, params);
        }
    }

    /**
     * An index outside 0..count-1 leaves every dot unselected.
     */
    public void setSelected(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView dot = (ImageView) getChildAt(i);
            dot.setSelected(i == index);
            dot.setImageResource(i == index ? R.drawable.dot_select : R.drawable.dot_unselect);
        }
    }
}
