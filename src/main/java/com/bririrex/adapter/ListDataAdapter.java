/*
 * Base list adapter that binds rows of a RemoteListDataModel to ListCell subclasses and adds
 * synthetic rows: an optional header first, one empty or error row when there is no data, and
 * footer and load-more rows after the data. The owner calls setDataModel, which registers this
 * adapter for data callbacks, then setListView to inflate the extra views, then loadData, and
 * release to unregister. A pull-to-refresh gesture calls refreshData, reaching the last item calls
 * loadMore while the model has more, and each data callback ends the refresh animation and
 * redraws. Subclasses only pick the cell class for each row through getCellType.
 */
package com.bririrex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririrex.cell.ListCell;
import com.bririrex.data.DataCallback;
import com.bririrex.data.RemoteListDataModel;
import com.bririrex.xiaokebao.R;

public abstract class ListDataAdapter extends BaseAdapter implements DataCallback, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	/**
	 * Set by setDataModel; counting, binding and paging all read it, so it must be set before the
	 * list asks for rows.
	 */
	RemoteListDataModel listData;
    /**
     * Copied into each cell only when getView creates it, so cells that already exist keep the
     * previous value.
     */
    AdapterListener adapterListener;
	/**
	 * May be a PullToRefreshListView wrapper; its full height is used to size the empty and error
	 * rows.
	 */
	ViewGroup listView;
	View emptyView, errorView, moreView, headerView, footerView;

	/**
	 * Hook run each time the empty row is bound, after its height is set; it does nothing by
	 * default.
	 */
	protected void onEmpty(View emptyView) {
	}

	/**
	 * Hook run each time the error row is bound, with the model's error code; it does nothing by
	 * default.
	 */
	protected void onError(View errorView, int errorCode) {
	}

    protected void onMore(View moreView) {
    }

    public void setDataModel(RemoteListDataModel listData) {
		this.listData = listData;
		listData.addCallback(this);
	}

    public void setAdapterListener(AdapterListener listener) {
        this.adapterListener = listener;
    }

	public void setListView(ViewGroup listView) {
		this.listView = listView;
		// The inner ListView of a pull-to-refresh wrapper is used as the inflation parent.
		ViewGroup lv = listView instanceof PullToRefreshListView ? ((PullToRefreshListView) listView).getRefreshableView() : listView;
		// Inflating against a parent with attachToRoot false gives each view layout params without
		// adding it, and adjustHeight later reads those params. A resource id of 0 leaves that
		// view null. This must run before the first getView.
		LayoutInflater inflater = LayoutInflater.from(listView.getContext());
		if (getEmptyViewRes() != 0)
			emptyView = inflater.inflate(getEmptyViewRes(), lv, false);
		if (getErrorViewRes() != 0)
			errorView = inflater.inflate(getErrorViewRes(), lv, false);
		if (getMoreViewRes() != 0)
            moreView = inflater.inflate(getMoreViewRes(), lv, false);
		if (getHeaderViewRes() != 0)
			headerView = inflater.inflate(getHeaderViewRes(), lv, false);
		if (getFooterViewRes() != 0)
			footerView = inflater.inflate(getFooterViewRes(), lv, false);
	}

	public void release() {
		listData.removeCallback(this);
	}

	public void loadData() {
		listData.load();
	}

	@Override
	public int getCount() {
		// Example: 10 rows with more pages available, no header or footer, gives 11; 0 rows with
		// empty or error views gives 1, and the load-more row is not added in that case.
		int count = getRowCount();
		if (count == 0 && (emptyView != null || errorView != null))
			count++;
		else if (moreView != null && listData.hasMore())
            count++;
		if (headerView != null)
			count++;
		if (footerView != null)
			count++;
		return count;
	}

	/**
	 * Counts data rows only, without the synthetic rows.
	 */
	int getRowCount() {
		return listData.getListSize();
	}

	/**
	 * Rows read their data through getJsonItemAt, so the item and id lookups are not used for
	 * binding.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	int getEmptyViewRes() {
		return R.layout.empty_view;
	}

	int getErrorViewRes() {
		return R.layout.error_view;
	}

	int getMoreViewRes() {
        return R.layout.more_view;
	}

	/**
	 * Returning 0 inflates no header or footer; subclasses override these to supply one.
	 */
	int getHeaderViewRes() {
		return 0;
	}

	int getFooterViewRes() {
		return 0;
	}

	Object getJsonItemAt(int position) {
		return listData.getJsonItemAt(position);
	}

	abstract Class<? extends ListCell> getCellType(Object json, int position);

	/**
	 * Example: a list 800 high with a 200-high header gives 600, so the empty or error row fills
	 * the space under the header. Returns 0 before setListView.
	 */
	int getListContentHeight() {
		if (listView == null)
			return 0;
		int height = listView.getHeight();
		if (headerView != null)
			height -= headerView.getHeight();
		return height;
	}

	public void adjustHeight(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = getListContentHeight();
		view.setLayoutParams(lp);
	}

	/**
	 * Replaces any inflated header and redraws; passing null removes the header row, so every row
	 * index shifts up by one.
	 */
	public void setHeaderView(View headerView) {
		this.headerView = headerView;
		notifyDataSetChanged();
	}

	public void setFooterView(View footerView) {
		this.footerView = footerView;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View cellView;

		if (headerView != null && position == 0)
            cellView = headerView;
		else if (getRowCount() == 0) {
			// data state 3 means loading failed
			if (listData.getDataState() == RemoteListDataModel.STATE_ERROR) {
				adjustHeight(errorView);
                onError(errorView, listData.getErrorCode());
				cellView = errorView;
			} else {
				adjustHeight(emptyView);
                onEmpty(emptyView);
                cellView = emptyView;
			}
        } else {
			// Converts the list position to a data index by skipping the header row.
			if (headerView != null)
				position--;
			// The footer takes index rowCount, and the load-more row then follows at rowCount + 1;
			// without a footer the load-more row sits at rowCount.
			if (footerView != null && getRowCount() == position)
                cellView = footerView;
			else if (getRowCount() == position && moreView != null && listData.hasMore())
                cellView = moreView;
			else if (footerView != null && getRowCount() + 1 == position && moreView != null && listData.hasMore())
                cellView = moreView;
			else {
                // Synthetic views are never recycled as data cells, because they do not carry a
                // cell tag.
                if (convertView == emptyView || convertView == errorView || convertView == moreView || convertView == headerView || convertView == footerView)
                    convertView = null;
                Class<? extends ListCell> cellClazz = getCellType(getJsonItemAt(position), position);
                ListCell cell = null;
                if (convertView != null) {
                    cell = (ListCell) convertView.getTag(R.id.tag_cell);
                    // A recycled view built by a different cell class is thrown away, so a fresh
                    // view is built by the class this row needs.
                    if (cell != null && cell.getClass() != cellClazz) {
                        convertView = null;
                        cell = null;
                    }
                }
                if (cell == null) {
                    try {
                        // Needs an accessible no-argument constructor on the cell class.
                        cell = cellClazz.newInstance();
                        convertView = cell.loadView(parent, position);
                        convertView.setTag(R.id.tag_cell, cell);
                        cell.adapterListener = adapterListener;
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                // Data is bound on every call, for both new and recycled cells.
                cell.setData(getJsonItemAt(position), position);
                cellView = convertView;
            }
		}

		return cellView;
	}

	public void refreshData() {
		listData.refresh();
	}

	@Override
	public void onDataReceived(RemoteListDataModel dataModel, Object json) {
		if (listView instanceof PullToRefreshListView)
			((PullToRefreshListView) listView).onRefreshComplete();
		notifyDataSetChanged();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is lowered once for a header and once more in every case. Example: with a
		// header, position 3 maps to data row 1. Taps that map outside the data rows are ignored.
		if (headerView != null)
			position--;
        position--;
		if (position < 0 || position >= getRowCount())
			return;
        ListCell cell = ((ListCell) view.getTag(R.id.tag_cell));
		cell.onCellClick(parent, view, position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the same mapping as onItemClick; it returns false so the long click is not consumed
		// when the position falls outside the data rows.
		if (headerView != null)
			position--;
        position--;
		if (position < 0 || position >= getRowCount())
			return false;
        ListCell cell = ((ListCell) view.getTag(R.id.tag_cell));
        return cell.onCellLongClick(parent, view, position);
	}

	@Override
	public void onLastItemVisible() {
        // Paging is triggered only while the model reports more data.
        if (listData.hasMore())
            listData.loadMore();
	}
}
