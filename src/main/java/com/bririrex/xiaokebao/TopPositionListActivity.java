/*
 * Two-level job category picker. It loads positions.json from the assets as an array of
 * categories, each with a "name" and a "children" array. Each row shows a category name above its
 * children's names joined by " | ". Tapping a row stores its index and sends that category's
 * children, as a JSON string, to ChoosePositionActivity for a result. On RESULT_OK it returns the
 * category name plus the picked "position" and "subposition", then finishes.
 */
package com.bririrex.xiaokebao;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.data.JsonUtils;

import utils.file.FileManager;

public class TopPositionListActivity extends BaseActivity {
	
	public static final String EXTRA_POSITION = "position";
	public static final String EXTRA_SUBPOSITION = "subposition";
	public static final String EXTRA_SUBPOSITION2 = "subposition2";
	
	/**
	 * The caller receives the picked values in its onActivityResult under the given requestCode.
	 */
	public static void launch(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, TopPositionListActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	String[] positions;
	String[] subPositions;
	ListView listView;
	LayoutInflater layoutInflater;
	
	
	@Override
	protected int getLayoutRes() {
		return R.layout.activity_plain_list;
	}
	

	@Override
	protected CharSequence getNavigationTitle() {
		return "选择职位分类";
	}

	@Override
	protected void onInitView() {
		// Positions must load before the adapter is set, because the adapter reads both arrays.
		loadPositions();
		layoutInflater = LayoutInflater.from(this);
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored so onActivityResult can find the category name after the child screen
				// returns.
				selectedIndex = position;
				ChoosePositionActivity.launch(TopPositionListActivity.this, 
						JsonUtils.getObject(JsonUtils.getObject(positionJson, position), "children").toString(), 
						REQUEST_CODE_CHOOSE_POSITION);
			}
		});
		listView.setAdapter(new TopPositionAdapter());
	}
	
	Object positionJson;
	void loadPositions() {
		positionJson = FileManager.decodeAssetsJsonFile(this, "positions.json");
		positions = jsonToPositions(positionJson);
		// Must follow jsonToPositions, because it sizes its result by positions.length.
		subPositions = jsonToSubPositions(positionJson);
	}
	
	/**
	 * 转换出 职位大类
	 */
	String[] jsonToPositions(Object json) {
		// A category with no "name" becomes an empty string, keeping indexes aligned with the JSON
		// array.
		final int length = JsonUtils.length(json);
		final String[] p = new String[length];
		for (int i = 0; i < length; ++i) {
			p[i] = JsonUtils.getString(JsonUtils.getObject(json, i), "name", "");
		}
		return p;
	}
	
	/**
	 * 转换出子职位列表
	 */
	String[] jsonToSubPositions(Object json) {
		// One summary per category, at the same index as its name.
		final String[] p = new String[positions.length];
		for (int i = 0; i < positions.length; ++i) {
			p[i] = generateSubPositionString(JsonUtils.getObject(JsonUtils.getObject(json, i), "children"));
		}
		return p;
	}
	
	String generateSubPositionString(Object position) {
		final int length = JsonUtils.length(position);
		final StringBuffer sb = new StringBuffer();
		// The first child is added before the loop so separators only fall between names, e.g.
		// children A, B, C give "A | B | C".
		sb.append(JsonUtils.getString(JsonUtils.getObject(position, 0), "name", ""));
		for (int i = 1; i < length; ++i) {
			sb.append(" | ").append(JsonUtils.getString(JsonUtils.getObject(position, i), "name", ""));
		}
		return sb.toString();
	}
	
	class TopPositionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rows are driven by position alone; getItem and getItemId are not relied on by the
			// click handler.
			return positions.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and both texts are set on every call, so a reused row
			// never shows stale data.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.cell_top_position, parent, false);
			}
			((TextView)convertView.findViewById(R.id.position_name_tv)).setText(positions[position]);
			((TextView)convertView.findViewById(R.id.subpositions_tv)).setText(subPositions[position]);
			return convertView;
		}
		
	}
	
	/**
	 * Identifies the child picker's result in onActivityResult.
	 */
	public final static int REQUEST_CODE_CHOOSE_POSITION = 1010;
	int selectedIndex = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or unrelated results are ignored and this screen stays open.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_POSITION) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_POSITION, positions[selectedIndex]);
			// The child's "position" and "subposition" extras are passed on under
			// EXTRA_SUBPOSITION and EXTRA_SUBPOSITION2.
			intent.putExtra(EXTRA_SUBPOSITION, data.getStringExtra("position"));
			intent.putExtra(EXTRA_SUBPOSITION2, data.getStringExtra("subposition"));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
