/*
 * Loading header for pull-to-refresh that shows a still image while the user pulls and swaps it
 * for the progress view once refreshing starts. The other state callbacks do nothing.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.bririrex.xiaokebao.R;

public class AnimLoadingLayout extends LoadingLayout {

    static final int ROTATION_ANIMATION_DURATION = 1200;

    public AnimLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
    }

    /**
     * The supplied drawable is ignored, so the header keeps the default still image.
     */
    @Override
    public void onLoadingDrawableSet(Drawable imageDrawable) {
        // NO-OP
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        // Runs on every pull step and undoes the swap made in refreshingImpl. resetImpl does
        // nothing, so the progress view stays visible until the next pull.
        mHeaderImage.setVisibility(View.VISIBLE);
        mHeaderProgress.setVisibility(View.GONE);
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.loading_still;
    }

    @Override
    protected void pullToRefreshImpl() {
        // NO-OP

    }

    @Override
    protected void refreshingImpl() {
        mHeaderImage.setVisibility(View.GONE);
        mHeaderProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void releaseToRefreshImpl() {
        // NO-OP
    }

    @Override
    protected void resetImpl() {
        // NO-OP
    }
}
