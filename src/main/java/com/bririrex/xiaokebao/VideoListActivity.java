/*
 * Lets the user pick one video from device storage and returns it to the caller. It queries the
 * media store for all external videos, newest id first, and looks up a thumbnail path for each.
 * The results go into a grid that shows micro thumbnails and durations. Tapping a cell toggles a
 * single selection held in selectedIndex. Confirming returns the video's content URI, MIME type
 * and duration through setResult.
 */
package com.bririrex.xiaokebao;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririrex.views.CustomToast;
import com.bririrex.views.NavigationBar;

import java.util.ArrayList;

public class VideoListActivity extends BaseActivity {
    GridView gridView;

    NavigationBar navigationBar;

    TextView textView;

    ArrayList<VideoInfo> videoInfos;

    public static final String EXTRA_MIMETYPE="mimeType";

    public static final String EXTRA_DURATION="duration";

    ImageAdapter imageAdapter;

    /**
     * Position in videoInfos of the chosen cell, or -1 when nothing is chosen. It is used both to
     * draw the check mark and by confirm.
     */
    int selectedIndex=-1;

    public static void launch(Context context){
        Intent intent=new Intent(context,VideoListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onInitView() {
        gridView=(GridView)findViewById(R.id.image_gv);
        loadAllVideos();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_image_list;
    }

    @Override
    protected void onInitNavigationBar(NavigationBar navigationBar) {
        this.navigationBar=navigationBar;
        // Configures the bar found by R.id.navi_bar; the bar passed in is only stored in the
        // field.
        NavigationBar naviBar=(NavigationBar) findViewById(R.id.navi_bar);
        naviBar.setLeftText(R.string.back);
        naviBar.setCenterText("选择视频");
        naviBar.setRightText("确定");
        naviBar.setOnNavigationBarClickListener(new NavigationBar.OnNavigationBarClickListener() {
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
        if(selectedIndex==-1){
            CustomToast.showToast("请选择视频",false,false);
        }else{
            Intent intent=new Intent();
            // Builds the item URI by appending the id to the external video content URI. For
            // example, id 42 gives that URI followed by "/42".
            Uri data=Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI+"/"+videoInfos.get(selectedIndex).id);
            intent.setData(data);
            intent.putExtra(EXTRA_MIMETYPE,videoInfos.get(selectedIndex).mimeType);
            intent.putExtra(EXTRA_DURATION,videoInfos.get(selectedIndex).duration);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    class VideoInfo{
        public int id;
        public String thumbnailPath;
        public String mimeType;
        public long duration;
    }

    /**
     * Runs on the calling thread. It makes one thumbnail query for every video row, so the work
     * grows with the number of videos.
     */
    void loadAllVideos(){
        String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};

        Cursor cur = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media._ID + " desc");
        videoInfos=new ArrayList<>();
        String[] thumbnailProjection={MediaStore.Video.Thumbnails.DATA,MediaStore.Video.Thumbnails.VIDEO_ID};
        String whereClause = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
        // A single one-element array is reused for every thumbnail query, with the current video
        // id written into slot 0 before each query.
        String[] whereClauseArgs={""};
        while (cur.moveToNext()){
            VideoInfo info=new VideoInfo();
            info.id=cur.getInt(cur.getColumnIndex(MediaStore.Video.Media._ID));
            info.mimeType=cur.getString(cur.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
            info.duration=cur.getLong(cur.getColumnIndex(MediaStore.Video.Media.DURATION));
            whereClauseArgs[0]=""+info.id;
            Cursor thumbnailCursor=getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,thumbnailProjection,whereClause,whereClauseArgs,"");
            // Videos without a thumbnail row keep a null thumbnailPath.
            if(thumbnailCursor.moveToFirst()){
                info.thumbnailPath=thumbnailCursor.getString(thumbnailCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            }
            thumbnailCursor.close();
           videoInfos.add(info);
        }
        cur.close();
        imageAdapter=new ImageAdapter();
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected cell clears the selection, and tapping another cell moves
                // it there. Redrawing the grid updates every check mark.
                if(selectedIndex==position){
                    selectedIndex=-1;
                }else{
                    selectedIndex=position;
                }
                imageAdapter.notifyDataSetChanged();
            }
        });
    }

    class ImageAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return videoInfos.size();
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
            if(convertView==null){
                convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_sys_video,parent,false);
            }
            ImageView img=(ImageView)convertView.findViewById(R.id.sys_img);
            // Fetches the micro thumbnail by video id for each cell as it is bound, on the UI
            // thread.
            img.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(),videoInfos.get(position).id,MediaStore.Video.Thumbnails.MICRO_KIND,null));
            TextView textView=(TextView)convertView.findViewById(R.id.duration_tv);
            textView.setText(durationToString(videoInfos.get(position).duration));
            // Recycled views carry the previous cell's check state, so visibility is set in both
            // branches.
            if(position==selectedIndex){
                convertView.findViewById(R.id.check_img).setVisibility(View.VISIBLE);
            }else{
                convertView.findViewById(R.id.check_img).setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Formats milliseconds as hh:mm:ss and truncates partial seconds. For example, 3725000 ms is
     * 3725 s, which gives "01:02:05".
     */
    String durationToString(long milliSeconds){
        int secondVal=(int)(milliSeconds/1000);
        StringBuffer sb=new StringBuffer();
        sb.append(String.format("%02d:",secondVal/3600));
        sb.append(String.format("%02d:",secondVal%3600/60));
        sb.append(String.format("%02d",secondVal%60));
        return sb.toString();
    }
}
