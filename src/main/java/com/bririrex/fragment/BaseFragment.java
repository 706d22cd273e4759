/*
 * Base for fragments built from one layout. onCreateView inflates the subclass's layout and runs
 * onInitView. Only when that layout contains a navi_bar does it pass the bar to
 * onInitNavigationBar before returning the view. Subclasses override the hooks and use
 * findViewById, which searches the inflated view.
 */
package com.bririrex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririrex.views.NavigationBar;
import com.bririrex.xiaokebao.R;

public abstract class BaseFragment extends Fragment {

	View mainView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(getLayoutRes(), container,false);
		onInitView();
		if (findViewById(R.id.navi_bar) != null) {
			onInitNavigationBar((NavigationBar) findViewById(R.id.navi_bar));
		}
		return mainView;
	}

	protected abstract int getLayoutRes();

	protected void onInitNavigationBar(NavigationBar navigationBar) {

	}

	protected void onInitView() {

	};

	/**
	 * Valid only after onCreateView has assigned mainView; before that the lookup dereferences
	 * null.
	 */
	public View findViewById(int id) {
		return mainView.findViewById(id);
	}
}
