package com.bririrex.data.extra;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririrex.adapter.AdapterListener;
import com.bririrex.adapter.ListDataAdapter;
import com.bririrex.data.DataCallback;
import com.bririrex.data.RemoteListDataModel;

import java.util.Map;

/**
 * Wires a PullToRefreshListView to a ListDataAdapter and to a RemoteListDataModel it creates from
 * the list's context. Data-source settings (API, list key, POST body, callbacks, local storage)
 * are forwarded to the model. setAdapter must run before setAdapterListener, load and refreshData,
 * because those dereference the adapter field.
 */
public class PullListViewHelper {
  Context context;
  PullToRefreshListView pullToRefreshListView;
  ListDataAdapter adapter;
  RemoteListDataModel dataModel;

  public PullListViewHelper(PullToRefreshListView pullListView) {
    this.pullToRefreshListView = pullListView;
    this.context = pullListView.getContext();
    dataModel = new RemoteListDataModel(context);
  }

  /**
   * The adapter receives the model and the list, and serves as the list's item-click, refresh,
   * last-item-visible and long-click listener; long clicks are set on the inner ListView.
   */
  public void setAdapter(ListDataAdapter adapter) {
    this.adapter = adapter;
    adapter.setDataModel(dataModel);
    adapter.setListView(pullToRefreshListView);
    pullToRefreshListView.setOnItemClickListener(adapter);
    pullToRefreshListView.setOnRefreshListener(adapter);
    pullToRefreshListView.setOnLastItemVisibleListener(adapter);
    pullToRefreshListView.setAdapter(adapter);
    pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(adapter);
  }

  public RemoteListDataModel getDataModel() {
    return dataModel;
  }

  public void addCallback(DataCallback dc) {
    dataModel.addCallback(dc);
  }

  public void setListKey(String key) {
    dataModel.setListKey(key);
  }

  public void removeCallback(DataCallback dc) {
    dataModel.removeCallback(dc);
  }

  public void setApi(String api) {
    dataModel.setApi(api);
  }

  public void setPostBody(Map<String, Object> body) {
    dataModel.setPostBody(body);
  }

  public Map<String, Object> getPostBody() {
    return dataModel.getPostBody();
  }

  public void setAdapterListener(AdapterListener adapterListener) {
    adapter.setAdapterListener(adapterListener);
  }

  /**
   * Shows the pull-to-refresh indicator first, then asks the adapter to load.
   */
  public void load() {
    pullToRefreshListView.setRefreshing();
    adapter.loadData();
  }

  public void refreshData() {
    adapter.refreshData();
  }

  public void usePost() {
    dataModel.usePost();
  }

  public ListDataAdapter getAdapter(){
    return adapter;
  }

  public void userLocalStorage() {
    dataModel.useLocalStorage();
  }
}
