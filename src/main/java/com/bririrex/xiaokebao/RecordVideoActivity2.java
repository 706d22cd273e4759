/*
 * Records camera video with microphone audio into one fixed MP4 file under the app's video
 * directory, with a portrait preview on a SurfaceView. When the surface appears, the SurfaceHolder
 * callback opens a camera for preview. Pressing start releases that camera, opens a new one,
 * configures it and unlocks it, then hands it to a new MediaRecorder. The stop button, onStop and
 * onDestroy all go through stop(), which releases the recorder before the camera and then resets
 * the buttons. The camera, mediaRecorder and isRecord fields are shared by the click handlers, the
 * surface callback and the lifecycle methods.
 */
package com.bririrex.xiaokebao;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class RecordVideoActivity2 extends Activity implements View.OnClickListener{
    // 按钮和预览
    private Button video_record;
    private Button video_stop;
    private SurfaceView surfaceView;

    // 录像需要的对象
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private MediaRecorder mediaRecorder;

    // 录像状态判断
    private boolean isCard;// SdCard 存在状态
    /**
     * Set true at the start of record() and back to false by stop(); referenceView() reads it to
     * decide which of the two buttons is enabled.
     */
    private boolean isRecord;// 正在录像状态
    /**
     * Only setCameraParams() sets this true, and only when continuous-video focus is supported;
     * while it is true, initCamera() and surfaceChanged() both call autoFocus.
     */
    private boolean isFocus;// 是否支持自动聚焦

    // 录像输出文件
    private String sdCard;
    /**
     * referenceView() clears this whenever recording is idle, so createFile() falls back to sdCard
     * and every start reuses the same record.mp4 path.
     */
    private String recordPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置半透明像素格式
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_record_video);

        // 初始化操作
        init();

        // 设置监听
        setListener();
    }

    private void init() {
        // 初始化按钮和SurfaceView
        video_record = (Button) findViewById(R.id.start);
        video_stop = (Button) findViewById(R.id.stop);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);

        // 获取SurfaceHolder对象
        surfaceHolder = surfaceView.getHolder();

        // 设置Surface不维护自己的缓冲，等待屏幕渲染引擎将内容推送到用户面前
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // 设置SurfaceHolder的回调方法
        surfaceHolder.addCallback(new CustomCallBack());

        // 设置摄像按钮状态
        video_stop.setEnabled(false);

        // 判断Sd卡是否已挂载
        String storageState = Environment.getExternalStorageState();
        // isCard starts false and is only set true here, so any other storage state makes every
        // button click show the toast instead of recording.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            isCard = true;
        }

        // 聚焦状态置空
        isFocus = false;
        // 录像状态置空
        isRecord = false;

        if (isCard) {
            // Only built when storage is mounted; onClick never reaches record() otherwise, so
            // createFile() never copies a null sdCard.
            sdCard = MyApplication.instance.fileManager.getVideoFileHelper().getDirPath()+"/record.mp4";
        }
    }

    private void setListener() {
        video_record.setOnClickListener(this);
        video_stop.setOnClickListener(this);
    }


    /**
     * 点击视频操作
     * */
    @Override
    public void onClick(View v) {
        // Both buttons are gated on storage, but the lifecycle methods still call stop() directly;
        // its null checks make that harmless.
        if(!isCard) {
            toast("SDCard is Invalid");
        } else {
            switch (v.getId()) {
                case R.id.start:
                    record();
                    break;

                case R.id.stop:
                    stop();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * If opening, configuring or preparing throws IOException, stop() releases whatever was
     * acquired and clears isRecord before referenceView() runs, so the buttons return to the idle
     * state.
     */
    private void record() {
        isRecord = true;
        // 获得相机
        try {
            // The camera must be opened, previewing and unlocked before initRecord() passes it to
            // MediaRecorder.setCamera.
            initCamera();
            initRecord();
        } catch (IOException e) {
            e.printStackTrace();
            stop();
            toast("录像失败");
        }

        referenceView();
    }

    /**
     * The recorder is released first because it is still using the unlocked camera;
     * freeCameraResource() then relocks and releases the camera.
     */
    private void stop() {
        isRecord = false;
        // 释放Record资源
        freeRecordResource();

        // 释放Camera资源
        freeCameraResource();

        // 修改按钮状态
        referenceView();
    }

    private void referenceView() {
        if (isRecord) {
            // 正在录像
            video_record.setEnabled(false);
            video_stop.setEnabled(true);
        } else {
            // 没有录像
            video_record.setEnabled(true);
            video_stop.setEnabled(false);

            // 生成路径
            recordPath = null;

        }
    }

    /**
     * Any camera already held, such as the preview camera opened in surfaceCreated, is released
     * first, because Camera.open fails while the device is still open.
     */
    private void initCamera() throws IOException {
        if (camera != null) {
            // 释放Camera资源
            freeCameraResource();
        }

        try {
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            // Camera.open reports failure with runtime exceptions; wrapping them as IOException
            // routes them into the catch in record().
            throw new IOException(e);
        }

        setCameraParams();
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(surfaceHolder);

        camera.startPreview();

        if (isFocus) {
            camera.autoFocus(null);
        }

        // Unlocking lets MediaRecorder take over the camera through setCamera;
        // freeCameraResource() calls lock() again before release.
        camera.unlock();
    }

    /**
     * MediaRecorder setters must follow its state order: camera and sources before the output
     * format, encoders and size after it, and the output file before prepare, which comes before
     * start. Any other order throws IllegalStateException.
     */
    private void initRecord() throws IOException {
        if (mediaRecorder != null) {
            freeRecordResource();
        }

        // 生成输出文件
        File record = createFile();

        mediaRecorder = new MediaRecorder();
        /*
         * 1,设置Camera对象
         * */
        mediaRecorder.setCamera(camera);
        // 设置SurfaceView为预览显示
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        // 设置视频源
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        /*
         * 2,设置音频源,视频源,输出格式,音频编码,视频编码
         * */
        // 设置音频源
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // 设置输出格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        // Size, frame rate and bit rate are fixed values here, not taken from the camera's
        // supported sizes.
        mediaRecorder.setVideoSize(176, 144);
        mediaRecorder.setVideoFrameRate(16);
        // 设置比特率
        mediaRecorder.setVideoEncodingBitRate(3000000);
        /*
         * 3,设置输出文件
         * */
        mediaRecorder.setOutputFile(record.getAbsolutePath());
        mediaRecorder.prepare();

        // 开始录像
        mediaRecorder.start();
    }

    /**
     * Creates any missing parent directories and an empty file when the path does not exist yet;
     * an existing file is returned as is.
     */
    private File createFile() throws IOException {
        if(recordPath == null) {
            recordPath = sdCard;
        }

        File record = new File(recordPath);
        if(!record.exists()) {
            File parentFile = record.getParentFile();
            if(!parentFile.exists()) {
                parentFile.mkdirs();
            }

            record.createNewFile();
        }

        return record;
    }

    /**
     * Lock takes the camera back from MediaRecorder before release; setting the field to null lets
     * every null check elsewhere skip it afterwards.
     */
    private void freeCameraResource() {
        // 释放Camera资源
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    private void freeRecordResource() {
        // 释放Record资源
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // 还没有录到数据时 stop 会抛出异常，录像资源照样释放
            }
            // After reset and release the field is nulled, so a second stop(), as from onStop
            // followed by onDestroy, does nothing.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Does nothing while no camera is open; apart from init() nothing sets isFocus back to false.
     */
    public void setCameraParams() {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();

            // 设置持续聚焦视频模式
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                isFocus = true;
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            // 设置竖屏显示
            params.set("orientation", "portrait");
            camera.setParameters(params);
        }
    }

    /**
     * SurfaceHolder回调
     * */
    public class CustomCallBack implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Opens a camera only if none is held; the preview itself starts in surfaceChanged,
            // and on failure any half-opened camera is released.
            if(camera == null) {
                try {
                    camera = Camera.open();
                    camera.setDisplayOrientation(90);
                    camera.setPreviewDisplay(holder);

                } catch (Exception exception) {
                    freeCameraResource();
                    exception.printStackTrace();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Also unlocks the camera, as initCamera() does; record() later releases this camera
            // and opens a fresh one.
            if(camera != null) {
                // 配置参数
                setCameraParams();
                // 开始预览
                camera.startPreview();
                // 聚焦
                if(isFocus) {
                    camera.autoFocus(null);
                }

                // 解锁Camera
                camera.unlock();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releases only the camera; the recorder is left for stop() to release.
            if(camera != null) {
                freeCameraResource();
            }
        }
    }

    @Override
    protected void onStop() {
        // Stops any recording and frees the camera and recorder whenever the activity leaves the
        // screen.
        stop();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        stop();

        super.onDestroy();
    }

    private void toast(String text) {
        // Each message is also logged at error level under the tag "custom".
        Log.e("custom", text);
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
}
