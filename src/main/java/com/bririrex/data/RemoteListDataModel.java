/*
 * Holds a paged list of JSON items fetched with Volley from one api and tells each registered
 * DataCallback when a load ends. load() replays the cached last response through onSuccess and
 * then requests page 1; loadMore() requests the next page, whose items are appended. onSuccess
 * reads data.<listKey>, optionally sorts through getComparator and updates hasMore and dataState
 * before calling listeners. With useLocalStorage set, loadCache does nothing and the last page is
 * merged with a list kept in shared preferences.
 */
package com.bririrex.data;

import android.content.Context;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.bririrex.xiaokebao.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import utils.network.ResponseListenerWrapper;

public class RemoteListDataModel {
	public static final int STATE_DONE = 1;
	public static final int STATE_EMPTY = 2;
	public static final int STATE_ERROR = 3;
	public static final int STATE_LOADING = 4;
	
	final static String FIRST_TIMESTAMP = "firstTimestamp";
	final static String LAST_TIMESTAMP = "lastTimestamp";

	/**
	 * Current items; every change except setJsonItemAt and sorting replaces it with a new array,
	 * and getRawList exposes it directly.
	 */
	Object[] list;
	Context context;
	ArrayList<DataCallback> listeners;
	RequestQueue requestQueue;
	int dataState = STATE_EMPTY;
	boolean hasMore = false;
	FastJsonRequest fastJsonRequest;
	String api;
	Map<String, Object> postBody;
	/**
	 * Mode of the latest request; onSuccess and onFailure read it to append or to undo the page
	 * step.
	 */
	boolean isLoadMore = false;
	boolean useLocalStorage = false;
	long firstTimestamp;
	long lastTimestamp;

	final static String NEXT_START = "pageNo";
	final static int PAGE_SIZE = 20;// 分页获取的数量,
	int nextStart = 1;// 用于下一次获取的起始编号

	int requestMethod = Request.Method.GET;
	String listKey = "list";

	public RemoteListDataModel(Context context) {
		this.context = context;
		listeners = new ArrayList<DataCallback>();
		requestQueue = Volley.newRequestQueue(context);
		list = new Object[0];
	}

	public void setApi(String api) {
		this.api = api;
	}

	public void setPostBody(Map<String, Object> body) {
		postBody = body;
	}

	public Map<String, Object> getPostBody() {
		return postBody;
	}

	public void refresh() {
		requestData(false);
	}

	public void usePost() {
		requestMethod = Request.Method.POST;
	}

	public void useGet() {
		requestMethod = Request.Method.GET;
	}

	public void setListKey(String key) {
		listKey = key;
	}

	void requestData(final boolean isLoadMore) {
		// Example: with nextStart 2 and page 2 still loading, another loadMore steps back to 1 and
		// then forward to 2, so page 2 is asked for again instead of 3.
		if (this.isLoadMore && dataState == STATE_LOADING) {
			nextStart--;// the page still loading is cancelled below
		}
		this.isLoadMore = isLoadMore;
		if (isLoadMore) {
			nextStart++;
			// Requires at least one item; the last item's timestamp is sent as lastTimestamp.
			lastTimestamp = JsonUtils.getLong(list[list.length - 1],
					"timestamp", 0);
		} else {
			nextStart = 1;
			lastTimestamp = 0;
			// A refresh starts over from page 1 with no lastTimestamp and the firstTimestamp saved
			// in preferences, 0 if none.
			firstTimestamp = getFirstTimestamp();
		}

		if (fastJsonRequest != null) {
			fastJsonRequest.cancel();
		}

		if (postBody == null) {
			postBody = new Hashtable<String, Object>();
		}

		// For GET, paging goes in the query, e.g. an api without '?' becomes
		// api?pageNo=2&pageSize=20&lastTimestamp=T&limit=20; the body string is still built and
		// passed.
		String url = api;
		if (requestMethod == Request.Method.GET) {
			if (api.contains("?")) {
				url = api + "&" + NEXT_START + "=" + nextStart + "&pageSize="
						+ PAGE_SIZE;
			} else {
				url = api + "?" + NEXT_START + "=" + nextStart + "&pageSize="
						+ PAGE_SIZE;
			}
			if (firstTimestamp != 0) {
				url += ("&" + FIRST_TIMESTAMP + "=" + firstTimestamp);
			}
			if (lastTimestamp != 0) {
				url += ("&" + LAST_TIMESTAMP + "=" + lastTimestamp);
			}
			url += ("&limit=" + PAGE_SIZE);
		} else {
			// For POST the shared postBody map is updated in place and kept between requests, so
			// lastTimestamp is removed when 0 to keep a refresh from sending the previous page's
			// value.
			postBody.put(NEXT_START, nextStart);
			postBody.put("pageSize", PAGE_SIZE);
			postBody.put("limit", PAGE_SIZE);
			if (firstTimestamp != 0) {
				postBody.put(FIRST_TIMESTAMP, firstTimestamp);
			}
			if (lastTimestamp != 0) {
				postBody.put(LAST_TIMESTAMP, lastTimestamp);
			} else {
				postBody.remove(LAST_TIMESTAMP);
			}
		}

		fastJsonRequest = new FastJsonRequest(requestMethod, url,
				JSON.toJSONString(postBody),
				new ResponseListenerWrapper() {

					@Override
					public void onReceiveResponse(Object response) {

						onSuccess(response);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						onFailure();
					}
				});
		requestQueue.add(fastJsonRequest);
		dataState = STATE_LOADING;

	}

	long getFirstTimestamp() {
		return PreferenceManager.getDefaultSharedPreferences(
				MyApplication.instance).getLong(getLocalStorageKey(), 0);
	}

	void setFirstTimestamp(long firstTimestamp) {
		PreferenceManager.getDefaultSharedPreferences(MyApplication.instance)
				.edit().putLong(getLocalStorageKey(), firstTimestamp).commit();
	}

	public void load() {
		loadCache();
		requestData(false);
	}

	public void loadMore() {
		requestData(true);
	}

	void onSuccess(Object json) {
		// A missing data or list key gives null, which leaves the list unchanged on a refresh and
		// appends nothing on load-more.
		Object rawList = JsonUtils.getObject(JsonUtils.getObject(json, "data"),
				listKey);
		if (isLoadMore) {
			appendData(rawList);
		} else {
			if (rawList != null) {
				list = new Object[JsonUtils.length(rawList)];
				for (int i = 0; i < list.length; i++) {
					list[i] = JsonUtils.getObject(rawList, i);
				}
				// Only a response that carried a list is written to the file cache.
				storeCache(json);
			}
		}

		// make list ordered
		list = getOrderedList();

		// Based on the page size, not the list: 20 items means another page may exist, 7 means
		// this was the last.
		hasMore = JsonUtils.length(rawList) == PAGE_SIZE;

		// code defaults to -1, so a response without code never counts; list[0] is read after
		// sorting and before stored items are appended, and the merged list is saved back.
		if (!hasMore && useLocalStorage
				&& JsonUtils.getInteger(json, "code", -1) == 0) {
			if (list.length > 0) {
				setFirstTimestamp(JsonUtils.getLong(list[0], "timestamp", 0));
			}
			appendData(loadSavedDataFromLocalStorage());
			saveDataToLocalStorage(JSON.toJSON(list));
		}

		dataState = STATE_DONE;

		if (list.length == 0) {
			dataState = STATE_EMPTY;
		}

		notifyDataReceived(json);

	}

	void notifyDataReceived(Object json) {
		for (DataCallback dc : listeners) {
			dc.onDataReceived(this, json);
		}
	}

	void appendData(Object json) {
		// JsonUtils.length(null) is 0, so appending null leaves a copy of the same items; e.g. 20
		// held plus 20 new gives 40.
		Object[] tmp = new Object[list.length + JsonUtils.length(json)];
		System.arraycopy(list, 0, tmp, 0, list.length);
		for (int i = list.length; i < tmp.length; i++) {
			tmp[i] = JsonUtils.getObject(json, i - list.length);
		}
		list = tmp;
	}

	void onFailure() {
		if (isLoadMore) {
			// Undoes the page step so the next loadMore asks for the failed page again; listeners
			// then get null json.
			nextStart--;
		}
		dataState = STATE_ERROR;
		notifyDataReceived(null);
	}

	public Object getJsonItemAt(int index) {
		return list[index];
	}

	public void setJsonItemAt(Object object, int index) {
		list[index] = object;
	}

	public Object[] getRawList() {
		return list;
	}

	public void deleteItemAt(int index) {
		// index must be in 0..length-1 or arraycopy throws; e.g. 3 items with index 1 copies item
		// 0, then item 2 into slot 1.
		Object[] tmp = new Object[list.length - 1];
		System.arraycopy(list, 0, tmp, 0, index);
		System.arraycopy(list, index + 1, tmp, index, tmp.length - index);
		list = tmp;
	}

	public void addItem(Object item) {
		Object[] tmp = new Object[list.length + 1];
		System.arraycopy(list, 0, tmp, 0, list.length);
		tmp[tmp.length - 1] = item;
		list = tmp;
	}

	public void deleteAll() {
		list = new Object[0];
	}

	public int getListSize() {
		return list.length;
	}

	public int getDataState() {
		return dataState;
	}

	public void addCallback(DataCallback c) {
		listeners.add(c);
	}

	public void removeCallback(DataCallback c) {
		listeners.remove(c);
	}

	public boolean hasMore() {
		return hasMore;
	}

	public String getErrorMessage() {
		return "";
	}

	public int getErrorCode() {
		return 0;
	}

	/**
	 * Drops listeners, list and queue, so the model must not be used afterwards.
	 */
	public void release() {
		if (fastJsonRequest != null) {
			fastJsonRequest.cancel();
		}
		requestQueue.stop();
		listeners.clear();
		listeners = null;
		list = null;
		fastJsonRequest = null;
		requestQueue = null;
	}

	void loadCache() {
		// An unparsable cache gives null json, which onSuccess handles by keeping the list and
		// still notifying listeners.
		if (!useLocalStorage) {
			Object json = JsonUtils.Parse(MyApplication.instance.fileManager
					.readStringFromFile(getCacheKey()));
			onSuccess(json);
		}
	}

	void storeCache(Object json) {
		if (json != null) {
			MyApplication.instance.fileManager.writeStringToFile(
					getCacheKey(), json.toString());
		}
	}

	/**
	 * Writes the current list into the cached response under data.<listKey> so the next loadCache
	 * shows local edits; without a data object, the null is skipped and data is removed from the
	 * stored JSON.
	 */
	public void notityCacheChanged() {
		Object json = JsonUtils.Parse(MyApplication.instance.fileManager
				.readStringFromFile(getCacheKey()));
		if (json != null) {
			Object data = JsonUtils.getObject(json, "data");
			JsonUtils.setObject(data, listKey, JSON.toJSON(list));
			JsonUtils.setObject(json, "data", data);
			storeCache(json);
		}
	}

	/**
	 * Separates caches by account uid and MD5.getMD5 of api.
	 */
	String getCacheKey() {
		return UserAccount.account.uid + MD5.getMD5(api);
	}

	/**
	 * With _data appended, this key names the preference holding the saved list.
	 */
	public String getLocalStorageKey() {
		return "local_" + getCacheKey();
	}

	/**
	 * return null to use default insert order
	 */
	Comparator<Object> getComparator() {
		return null;
	}

	/**
	 * Arrays.asList is backed by list, so the sort reorders list in place and the same array is
	 * returned.
	 */
	Object[] getOrderedList() {
		Comparator<Object> comparator = getComparator();
		if (comparator == null) {
			return list;
		} else {
			List<Object> listData = Arrays.asList(list);
			Collections.sort(listData, comparator);
			for (int i = 0; i < list.length; i++) {
				list[i] = listData.get(i);
			}
			return list;
		}
	}

	public void useLocalStorage() {
		useLocalStorage = true;
	}

	Object loadSavedDataFromLocalStorage() {
		return JsonUtils.Parse(PreferenceManager.getDefaultSharedPreferences(MyApplication.instance)
				.getString(getLocalStorageKey() + "_data", "[]"));
	}

	public void saveDataToLocalStorage(Object json) {
		if(json != null) {
			PreferenceManager
					.getDefaultSharedPreferences(MyApplication.instance)
					.edit()
					.putString(getLocalStorageKey() + "_data", json.toString())
					.commit();
		}
	}
}
