/*
 * Template for pull-to-refresh list screens. Subclasses supply the endpoint, the adapter, an
 * optional post body, the list key and whether to POST. onInitView wires these into a
 * PullListViewHelper and starts the first load. After that, updatePostBody and refreshData let
 * subclasses change the request and reload through the same helper.
 */
package com.bririrex.fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririrex.adapter.AdapterListener;
import com.bririrex.adapter.ListDataAdapter;
import com.bririrex.data.extra.PullListViewHelper;
import com.bririrex.xiaokebao.R;

import java.util.Map;

public abstract class ListDataFragment extends BaseFragment implements AdapterListener {


    PullToRefreshListView pullToRefreshListView;

    PullListViewHelper listViewHelper;

    protected PullListViewHelper getListViewHelper() {
        return listViewHelper;
    }

    @Override
    protected void onInitView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        PullListViewHelper helper = new PullListViewHelper(pullToRefreshListView);
        helper.setApi(getAPI());
        helper.setAdapter(getDataAdapter());
        helper.setAdapterListener(this);
        helper.setPostBody(getPostBody());
        helper.setListKey(getListKey());
        if (usePost()) {
            helper.usePost();
        }
        helper.load();
        this.listViewHelper = helper;
    }

    protected boolean usePost() {
        return false;
    }

    public void updatePostBody(Map<String, Object> body){
        listViewHelper.setPostBody(body);
    }

    public void refreshData(){
        listViewHelper.refreshData();
    }

    /**
     * Returns null by default, for lists that send no body fields.
     */
    public Map<String, Object> getPostBody() {
        return null;
    }

    @Override
    public Object ask(String question, Object params) {
        return null;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_list;
    }

    public String getListKey() {
        return "list";
    }

    public abstract String getAPI();

    public abstract ListDataAdapter getDataAdapter();


}
