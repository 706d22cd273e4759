/*
 * Lets the user pick a position and then one of its sub-positions from a JSON array passed in the
 * launch intent, and returns both as strings. The array is parsed once, and each element's "name"
 * fills the left list while its "children" fill the right list. The two selection indexes are
 * shared by the click listeners and both adapters: tapping a position rebuilds subpositions and
 * resets the sub-selection, then both lists redraw so the highlight follows the taps. Saving
 * returns the position name and either "all" or the chosen child string.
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
import com.bririrex.views.NavigationBar;

public class ChoosePositionActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_POSITION_JSON = "position_json";
    public static final String EXTRA_SUBPOSITION = "subposition";

    String[] positions;
    String[] subpositions;
    /**
     * Indexes into positions and subpositions; both start at 0, so the first entry of each list
     * shows as selected before any tap.
     */
    int selectedPositionIndex = 0;
    int selectedSubPositionIndex = 0;

    /**
     * Parsed array kept so jsonToSubPositions can read the children of whichever position is
     * tapped later.
     */
    Object positionJson;
    ListView positionListView, listView;
    SubpositionAdapter adapter;
    PositionAdapter positionAdapter;
    LayoutInflater inflater;

    /**
     * The caller passes the position tree as a JSON string and gets EXTRA_POSITION and
     * EXTRA_SUBPOSITION back in onActivityResult under reqCode.
     */
    public static void launch(Activity activity, String positionJson, int reqCode){
        Intent intent = new Intent(activity, ChoosePositionActivity.class);
        intent.putExtra(EXTRA_POSITION_JSON, positionJson);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_choose_position;
    }

    @Override
    protected void onInitView() {
        // Runs before the adapters are attached because both getCount methods read positions and
        // subpositions, which are null until this fills them.
        initPositions();
        inflater = LayoutInflater.from(this);

        positionListView = (ListView)findViewById(R.id.position_listView);
        listView = (ListView) findViewById(R.id.listView);
        positionAdapter = new PositionAdapter();
        positionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPositionIndex = position;
                // The old sub-index may not exist in the new child list, for example index 3 when
                // the new position has 2 children, so it goes back to the first child.
                selectedSubPositionIndex = 0;
                subpositions = jsonToSubPositions(selectedPositionIndex);
                // Both lists redraw: the left one to move its highlight, the right one to show the
                // new children.
                positionAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            }
        });
        positionListView.setAdapter(positionAdapter);
        adapter = new SubpositionAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedSubPositionIndex = position;
                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);
    }

    void initPositions(){
        positionJson = JsonUtils.Parse(getIntent().getStringExtra(EXTRA_POSITION_JSON));
        positions = jsonToPositions(positionJson);
        // The index is 0 here, so the right list starts with the children of the first position.
        subpositions = jsonToSubPositions(selectedSubPositionIndex);
    }

    String[] jsonToPositions(Object json){
        String[] p = new String[JsonUtils.length(json)];
        // Each top-level element is an object whose "name" field becomes the row text, with an
        // empty string as the default.
        for(int i = 0; i < p.length; i++) p[i] = JsonUtils.getString(JsonUtils.getObject(json, i), "name", "");
        return p;
    }

    String[] jsonToSubPositions(int index){
        // Children are read as plain strings by index, unlike top-level entries, which are objects
        // with a name.
        Object list = JsonUtils.getObject(JsonUtils.getObject(positionJson, index), "children");
        String[] p = new String[JsonUtils.length(list)];
        for(int i = 0; i < p.length; i++) p[i] = JsonUtils.getString(list, i, "");
        return p;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onInitNavigationBar(NavigationBar navigationBar) {
        navigationBar.setLeftImage(R.drawable.navi_back);
        navigationBar.setCenterText("选择职位");
        navigationBar.setRightText("保存");
        navigationBar.setOnNavigationBarClickListener(new NavigationBar.OnNavigationBarClickListener() {
            @Override
            public void onRightClick(View navi) {
                confirm();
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

    void confirm(){
        Intent intent = new Intent();
        intent.putExtra(EXTRA_POSITION, positions[selectedPositionIndex]);
        // Sub-index 0 is sent as "all" instead of that child's text, so the first child works as a
        // catch-all entry; any other index sends the child string itself.
        intent.putExtra(EXTRA_SUBPOSITION, selectedSubPositionIndex == 0? "all" : subpositions[selectedSubPositionIndex]);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Both adapters return a null item and id 0; getView reads the shared arrays by index
     * directly.
     */
    class SubpositionAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return subpositions.length;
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
            if(convertView == null) convertView = inflater.inflate(R.layout.cell_subposition, parent, false);
            ((TextView)convertView.findViewById(R.id.subposition_tv)).setText(subpositions[position]);
            // The selected state is set on every bind because recycled cells would otherwise keep
            // the highlight of the row they showed before.
            convertView.findViewById(R.id.subposition_tv).setSelected(selectedSubPositionIndex == position);
            return convertView;
        }
    }

    class PositionAdapter extends BaseAdapter{
        @Override
        public int getCount() {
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
            if(convertView == null) convertView = inflater.inflate(R.layout.cell_choose_position, parent, false);
            TextView textView = (TextView)convertView.findViewById(R.id.position_tv);
            textView.setText(positions[position]);
            textView.setSelected(selectedPositionIndex == position);
            return convertView;
        }
    }
}
