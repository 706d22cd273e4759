/*
 * Shows the device's external images in a grid, lets the user mark at most one, and returns the
 * chosen image's media content URI as the activity result. onInitView shows a progress bar and
 * calls loadImages, which queries the media store on a background thread and fills the parallel id
 * lists. Back on the UI thread it hides the bar and installs ImageAdapter with a click listener.
 * The shared selectedIndex ties the pieces together: clicks toggle it, getView draws a check mark
 * on that cell, and confirm turns it into a URI.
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

import com.squareup.picasso.Picasso;
import com.bririrex.views.CustomToast;
import com.bririrex.views.NavigationBar;

import java.util.ArrayList;

public class ImageListActivity extends BaseActivity {
    GridView gridView;
    /**
     * Parallel lists indexed by grid position: the adapter reads thumbnailIds to draw cells and
     * confirm reads imageIds for the result, so both must stay the same length.
     */
    ArrayList<String> thumbnailIds;
    ArrayList<String> imageIds;
    ImageAdapter imageAdapter;
    NavigationBar navigationBar;
    TextView textView;
    /**
     * Grid position of the marked image, or -1 when none is marked; a single int means at most one
     * selection exists.
     */
    int selectedIndex = -1;
    public static void launch(Context context) {
        Intent intent = new Intent(context, ImageListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onInitView() {
        gridView = findViewById(R.id.image_gv);
        loadImages();
        // Hiding the bar is posted through runOnUiThread from the loader thread, so it cannot run
        // before this line, even though the thread is started first.
        this.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_image_list;
    }

    @Override
    protected void onInitNavigationBar(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
        navigationBar = findViewById(R.id.navi_bar);
        navigationBar.setLeftImage(R.drawable.navi_back);
        navigationBar.setCenterText("选择图片");
        navigationBar.setRightText("确定");
        // The right button returns the selection, and the left one closes without setting a
        // result.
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

    /**
     * With nothing marked it only shows a toast and keeps the screen open. Example: selectedIndex
     * 2 and imageIds.get(2) equal to "57" give the external images content URI with "57" appended
     * as the last path segment, which is returned with RESULT_OK before finishing.
     */
    void confirm() {
        if (selectedIndex == -1) {
            CustomToast.showToast("请选择图片", false, false);
        } else {
            Intent data = new Intent();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().
                    appendPath(imageIds.get(selectedIndex)).build();
            data.setData(uri);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Draws one cell per entry in thumbnailIds; getItem and getItemId carry no data because
     * selection is tracked by position in selectedIndex.
     */
    class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return thumbnailIds.size();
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
            // Inflates only when the grid has no recycled cell to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_system_image, parent, false);
            }
            ImageView img = convertView.findViewById(R.id.sys_img);
            // Each cell loads its image by appending its id to the external images content URI,
            // and Picasso scales it to 80 by 100.
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().
                    appendPath(thumbnailIds.get(position)).build();
            Picasso.with(parent.getContext())
                    .load(uri)
                    .resize(80, 100)
                    .into(img);
            // Both branches set visibility because a recycled cell keeps whatever check-mark state
            // it had for its previous position.
            if (position == selectedIndex) {
                convertView.findViewById(R.id.check_img).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.check_img).setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Synchronous variant that reads the thumbnails table, newest thumbnail _ID first, collecting
     * DATA and IMAGE_ID, then wires the grid the same way loadImages does.
     */
    void loadAllImages() {
        String[] projectionPhotos = {
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA,
        };
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                projectionPhotos, null, null, MediaStore.Images.Thumbnails._ID + " desc");
        thumbnailIds = new ArrayList<String>();
        imageIds = new ArrayList<String>();
        while (cursor.moveToNext()) {
            thumbnailIds.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA)));
            imageIds.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID)));
        }
        imageAdapter = new ImageAdapter();
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (selectedIndex == i) {
                    selectedIndex = -1;
                } else {
                    selectedIndex = i;
                }
                imageAdapter.notifyDataSetChanged();
            }
        });
    }

    // Collects the image ids on a background thread, then fills the grid on the UI thread.
    void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] projectionPhotos = {
                        MediaStore.Images.Media._ID
                };
                Cursor cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projectionPhotos, null, null, MediaStore.Images.Media._ID + " desc");
                // The new lists are built on this thread; the UI thread reads them only through
                // the adapter, which is created after the loop ends.
                thumbnailIds = new ArrayList<String>();
                imageIds = new ArrayList<String>();
                String[] innerProjectionPhotos = {
                        MediaStore.Images.Thumbnails._ID,
                        MediaStore.Images.Thumbnails.IMAGE_ID,
                };
                String whereClause = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
                String[] selectArgs = {""};
                Cursor innerCursor;
                while (cursor.moveToNext()) {
                    // The single-element argument array is reused, and its slot is overwritten
                    // with each row's media _ID.
                    selectArgs[0] = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    innerCursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                            innerProjectionPhotos, whereClause, selectArgs, "");
                    // Both lists get the same media _ID, so the drawn cell and the returned URI
                    // refer to the same image.
                    thumbnailIds.add(selectArgs[0]);
                    imageIds.add(selectArgs[0]);
                    innerCursor.close();
                }
                cursor.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        imageAdapter = new ImageAdapter();
                        gridView.setAdapter(imageAdapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Tapping the marked cell again clears the mark, and tapping
                                // another cell moves it. Example: with 3 marked, tapping 3 gives
                                // -1 and tapping 5 gives 5. notifyDataSetChanged then redraws
                                // every visible cell's check mark.
                                if (selectedIndex == i) {
                                    selectedIndex = -1;
                                } else {
                                    selectedIndex = i;
                                }
                                imageAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        }).start();

    }
}
