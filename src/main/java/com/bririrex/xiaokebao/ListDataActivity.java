/*
 * Template for screens that show a pull-to-refresh list loaded from a server path. onInitView
 * builds a PullListViewHelper from the subclass hooks (path, adapter, optional POST body, list key
 * and storage flags), starts a load, and keeps the helper for refreshData. Subclasses must supply
 * getAPI and getDataAdapter. The other hooks default to GET, no body, key "list" and no local
 * storage.
 */
package com.bririrex.xiaokebao;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririrex.adapter.AdapterListener;
import com.bririrex.adapter.ListDataAdapter;
import com.bririrex.data.extra.PullListViewHelper;

import java.util.Map;

public abstract class ListDataActivity extends BaseActivity implements AdapterListener {
    PullToRefreshListView pullToRefreshListView;
    PullListViewHelper listViewHelper;

    PullListViewHelper getListViewHelper() {
        return listViewHelper;
    }

    @Override
    protected void onInitView() {
        pullToRefreshListView = findViewById(R.id.listView);
        PullListViewHelper helper = new PullListViewHelper(pullToRefreshListView);
        helper.setApi(getAPI());
        helper.setAdapter(getDataAdapter());
        helper.setAdapterListener(this);
        helper.setPostBody(getPostBody());
        helper.setListKey(getListKey());
        if (usePost())
            helper.usePost();
        if (useLocalStorage())
            helper.userLocalStorage();
        // Every setting is applied before load, so the first request uses them. The helper field
        // is set only afterwards, so refreshData depends on onInitView having run.
        helper.load();
        listViewHelper = helper;
    }

    public void refreshData() {
        listViewHelper.load();
    }

    public abstract String getAPI();

    public abstract ListDataAdapter getDataAdapter();

    public Map<String, Object> getPostBody() {
        return null;
    }

    /**
     * Answers every adapter question with null.
     */
    @Override
    public Object ask(String question, Object params) {
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_list;
    }

    public String getListKey() {
        return "list";
    }

    protected boolean usePost() {
        return false;
    }
    protected boolean useLocalStorage() {
        return false;
    }
}
