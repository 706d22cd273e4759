/*
 * Shows one image full-screen with zoom, loaded from a web URL or a local file path. Tapping the
 * image closes the screen. An optional save button writes the loaded bitmap on a background
 * thread. Opening and closing both use a fade transition.
 */
package com.bririrex.xiaokebao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.bririrex.views.CustomToast;
import com.bririrex.views.LoadingDialog;
import com.bririrex.views.ZoomImageView;

import java.io.File;

import utils.image.BitmapUtils;

public class ViewLargeImageActivity extends BaseActivity {
    ZoomImageView zoomImageView;
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ENABLE_SAVE="enable_save";
    /**
     * The bitmap as loaded, before any downscaling for display. It stays null until loading
     * succeeds, and saveImage checks for that.
     */
    Bitmap largeImage;

    public static void launch(Context context, String url) {
        launch(context, url, true);
    }

    public static void launch(Context context, String url, boolean enableSave) {
        Intent intent = new Intent(context, ViewLargeImageActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ENABLE_SAVE,enableSave);
        context.startActivity(intent);
        // The fade can only be applied when the context is an Activity; for other contexts the
        // default transition is used.
        if (context instanceof Activity) {
            ((Activity)context).overridePendingTransition(R.anim.in_fade,R.anim.out_fade);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onInitView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        zoomImageView = (ZoomImageView) findViewById(R.id.large_img);
        zoomImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
        // Saving is allowed unless the caller passed false. An intent without the extra keeps the
        // button.
        if(!getIntent().getBooleanExtra(EXTRA_ENABLE_SAVE,true)){
            findViewById(R.id.save_btn).setVisibility(View.GONE);
        }
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            Callback callback=new Callback() {
                @Override
                public void onSuccess() {
                    findViewById(R.id.progressbar).setVisibility(View.GONE);
                    // Picasso has already placed its result in the view, so the bitmap is read
                    // back from the drawable. An image wider than 1000 is replaced on screen by
                    // getScaledBitmap(largeImage, 1000), while largeImage keeps the unscaled
                    // bitmap for saving.
                    largeImage=((BitmapDrawable)zoomImageView.getDrawable()).getBitmap();
                    if(largeImage.getWidth()>1000){
                        zoomImageView.setImageBitmap(BitmapUtils.getScaledBitmap(largeImage,1000));
                    }else{
                        zoomImageView.setImageBitmap(largeImage);
                    }
                }

                @Override
                public void onError() {
                    findViewById(R.id.progressbar).setVisibility(View.GONE);
                    CustomToast.showToast("图片加载失败", false, false);
                }
            };
            // Any value starting with "http", including "https", is loaded as a URL. Everything
            // else is treated as a file path.
            if(url.startsWith("http")){
                Picasso.with(this).load(url).into(zoomImageView,callback);
            }else{
                Picasso.with(this).load(new File(url)).into(zoomImageView,callback);
            }
        }
    }

    void saveImage() {
        if (largeImage == null) {
            CustomToast.showToast("图片还未完成下载", false, false);
        } else {
            final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(this);
            loadingDialog.setLoadingText("保存中...");
            loadingDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // An empty or null path from saveImage means the write failed. The result is
                    // posted back through the view so the dialog and toast run on the UI thread.
                    final String path = BitmapUtils.saveImage(largeImage);
                    zoomImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            if (!TextUtils.isEmpty(path)) {
                                CustomToast.showToast("已保存在" + path, true, false);
                            } else {
                                CustomToast.showToast("保存失败", false, false);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so that every way of closing gets the same fade as the
        // launch.
        overridePendingTransition(R.anim.in_fade,R.anim.out_fade);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_view_large_image;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
