package com.bririrex.xiaokebao;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bririrex.data.MD5;
import com.bririrex.data.extra.TimeUtils;
import com.bririrex.views.NavigationBar;

import java.io.File;

public class ShowVideoActivity extends BaseActivity {

	public static final String EXTRA_VIDEO_URL = "video_url";
	
	public static void launch(Context c, String videoUrl) {
		// The event is sent only when TimeUtils reports that "watch_video" has not been done
		// today.
		if (!TimeUtils.todayHasDoneThis("watch_video")) {
			MobclickAgent.onEvent(c, "kEvtWatchVideoOnce");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setType("video/*"); 
		intent.setDataAndType(Uri.parse(videoUrl), "video/*"); 
		c.startActivity(intent);
	}
	
	@Override
	protected int getLayoutRes() {
		return R.layout.activity_show_video;
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// requestId comes from the downloadFile call in onInitView.
		MyApplication.instance.fileManager.cancelHttpRequest(requestId);
	}
	
	/**
	 * Handle returned by downloadFile, used only to cancel the download.
	 */
	String requestId;
	
	@Override
	protected void onInitView() {
		final String url = getIntent().getStringExtra(EXTRA_VIDEO_URL);
		final TextView progressTextView = (TextView)findViewById(R.id.progress_tv);
		final String path = MyApplication.instance.fileManager.getVideoFileHelper().getDirPath() + File.separator
				+ MD5.getMD5(url);
		progressTextView.setText("正在下载...0%");
		requestId = MyApplication.instance.fileManager.downloadFile(url, path, new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Message codes: 0 means the download is done, 1 means it failed, 2 means
				// progress, with the percentage in arg1.
				switch(msg.what) {
				case 0:
					openMediaPlayer(path);
					// Finishing right after handing off to the player means returning from the
					// player skips this screen.
					finish();
					break;
				case 1:
					progressTextView.setText("下载出错");
					break;
				case 2:
					progressTextView.setText("正在下载..." + msg.arg1 + "%");
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	void openMediaPlayer(String path) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("video/*"); 
		File file = new File(path);
		intent.setDataAndType(Uri.fromFile(file), "video/*");
		startActivity(intent);
	}

	@Override
	protected void onInitNavigationBar(NavigationBar navigationBar) {
		navigationBar.setCenterText("播放视频");
		navigationBar.setLeftImage(R.drawable.navi_back);
		navigationBar.setOnNavigationBarClickListener(new NavigationBar.OnNavigationBarClickListener() {
			
			@Override
			public void onRightClick(View navi) {
				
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
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
