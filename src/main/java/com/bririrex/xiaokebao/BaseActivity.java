/*
 * Base for screens: onCreate sets the subclass's layout, prepares a loading overlay, shows it if
 * useLoadingView says so, then calls onInitView and, when the layout has a navi_bar,
 * onInitNavigationBar. Subclasses supply the layout and may override the hooks and the title.
 */
package com.bririrex.xiaokebao;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bririrex.views.NavigationBar;

public abstract class BaseActivity extends Activity {
    protected abstract int getLayoutRes();

    View loadingView;
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first so onInitView and the navi_bar lookup find the subclass's
        // views.
        setContentView(getLayoutRes());
        initLoadingView();
        if (useLoadingView()){
            showLoadingView();
        }
        onInitView();
        if (findViewById(R.id.navi_bar)!=null){
            onInitNavigationBar((NavigationBar) findViewById(R.id.navi_bar));
        }
    }

    protected boolean useLoadingView(){
        return false;
    }

    private void initLoadingView(){
        FrameLayout rootView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        // Inflated against the content frame for its layout params but not attached, so it stays
        // hidden until showLoadingView.
        loadingView= LayoutInflater.from(this).inflate(R.layout.activity_loading_view,rootView,false);
    }

    protected void showLoadingView(){
        // Adding only when it has no parent keeps repeated calls from adding it twice, which
        // Android rejects for a view that already has a parent.
        if (loadingView.getParent()==null){
            FrameLayout rootView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
            rootView.addView(loadingView);
        }
    }

    protected void hideLoadingView(){
        FrameLayout rootView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.removeView(loadingView);
    }

    protected void onInitView(){}

    /**
     * Default bar: the left back image finishes the screen, the centre shows getNavigationTitle,
     * and right and centre taps do nothing.
     */
    protected void onInitNavigationBar(NavigationBar navigationBar){
        navigationBar.setLeftImage(R.drawable.navi_back);
        navigationBar.setCenterText(getNavigationTitle());
        navigationBar.setOnNavigationBarClickListener(new NavigationBar.OnNavigationBarClickListener() {
            @Override
            public void onRightClick(View navi) {

            }

            @Override
            public void onLeftClick(View navi) {
                finish();
            }

            @Override
            public void onCenterClick(View navi) {

            }
        });
    }

    protected CharSequence getNavigationTitle(){
        return "";
    }
}
