/*
 * Records voice messages into the app's audio directory and plays audio files back, keeping at
 * most one recorder and one player in a single shared instance. startRecord builds an AMR recorder
 * and polls its peak amplitude on a Handler until stopRecord clears isRecording. stopRecord must
 * follow a startRecord, since it uses the recorder that call created. play stops any current
 * playback and reports completion to the previous listener before starting the new file, while
 * msgId records which message is playing. getVoiceLength reads a duration from a throwaway player.
 */
package com.bririrex.chat;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.bririrex.data.MD5;
import com.bririrex.xiaokebao.MyApplication;

import java.io.File;
import java.io.IOException;

public class VoiceManager {
    MediaPlayer mediaPlayer;
    /**
     * Kept so that the next play call can tell the previous caller its playback ended, even when
     * it was cut off early.
     */
    MediaPlayer.OnCompletionListener lastOnCompletionListener;
    MediaRecorder mediaRecorder;
    boolean isRecording = false;
    public boolean isPlaying = false;
    private static VoiceManager instance;
    /**
     * Full path of the latest recording; it stays empty until startRecord runs.
     */
    String path = "";
    public String msgId;

    /**
     * Milliseconds between amplitude callbacks while recording.
     */
    static final int AMPLITUDE_INTERVAL = 200;

    public static VoiceManager getInstance() {
        if (instance == null) {
            instance = new VoiceManager();
        }
        return instance;
    }

    private VoiceManager() {
        init();
    }

    void init() {

    }

    public String getPath() {

        return path;
    }

    public void startRecord(String path, final OnAmplitudeChangeListener onAmplitudeChange) {
        // The argument is a file name relative to the audio directory, and the full path is stored
        // for getPath.
        this.path = MyApplication.instance.fileManager.getAudioDir() + File.separator + path;
        // A Handler created this way binds to the calling thread's Looper, so that thread needs
        // one, and the amplitude callbacks run on it.
        final Handler handler = new Handler();
        mediaRecorder = new MediaRecorder();
        // 设置录音的音频输入源
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置录制的音频格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        // AMR narrowband works at an 8000 Hz sampling rate, which is why the rate below is fixed
        // to it, with mono audio at 12000 bps.
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setAudioEncodingBitRate(12000);
        int rate = 8000;
        mediaRecorder.setAudioSamplingRate(rate);
        mediaRecorder.setAudioChannels(1);

        // 设置录制的音频输出文件
        mediaRecorder.setOutputFile(this.path);
        // 准备录制
        try {
            mediaRecorder.prepare();
            // 开始录制
            mediaRecorder.start();
            // Set only after start succeeds; if prepare or start throws, the exception is only
            // printed and isRecording is not set here.
            isRecording = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Posted with zero delay, the first poll runs on the handler's next turn. Each poll then
        // reschedules itself every AMPLITUDE_INTERVAL ms while isRecording holds, so stopRecord
        // ends the loop at the next tick.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (isRecording) {
                    if (onAmplitudeChange != null) {
                        onAmplitudeChange.onChange(mediaRecorder, mediaRecorder.getMaxAmplitude());
                    }
                    handler.postDelayed(this, AMPLITUDE_INTERVAL);
                }

            }
        }, 0);
    }

    public interface OnAmplitudeChangeListener {
        public void onChange(MediaRecorder mediaRecorder, int amplitude);
    }

    public void stopRecord() {
        try {
            // 修改录制状态为 STOP
            isRecording = false;
            // 停止录制
            mediaRecorder.stop();
            // 释放资源
            mediaRecorder.release();
        } catch (Exception e) {
            // 录音太短或没有开始时 stop 会抛出异常，也要释放录音机
            mediaRecorder.release();
        }
    }

    public boolean isVoiceExists(String url) {
        // Checks the audio file helper for a file whose name is the MD5 hash of the URL.
        return MyApplication.instance.fileManager.getAudioFileHelper().exsits(MD5.getMD5(url));

    }

    /**
     * Returns the duration in milliseconds as MediaPlayer.getDuration reports it; filePath is
     * relative to the audio directory, like startRecord's argument.
     */
    public int getVoiceLength(final String filePath) {
        int time = 0;
        MediaPlayer mp = new MediaPlayer();
        // 指定音频流类型；
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mp.setDataSource(MyApplication.instance.fileManager.getAudioDir() + File.separator + filePath);
            mp.prepare();
        } catch (IllegalArgumentException e1) {
            Log.d("qinmi", "e=" + e1.getMessage());
            e1.printStackTrace();
        } catch (SecurityException e1) {
            Log.d("qinmi", "e=" + e1.getMessage());
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            Log.d("qinmi", "e=" + e1.getMessage());
            e1.printStackTrace();
        } catch (IOException e1) {
            Log.d("qinmi", "e=" + e1.getMessage());
            e1.printStackTrace();
        }
        time = mp.getDuration();
        // The temporary player is released before returning, so no player stays open after the
        // call.
        mp.reset();
        mp.release();
        return time;
    }

    public void play(String localpath, final MediaPlayer.OnCompletionListener listener, final String id) {
            // Only one player exists at a time, so any current playback is stopped and released
            // before the new one is created.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (lastOnCompletionListener != null) {
                // The old listener receives null instead of a player, so listeners must not rely
                // on that argument.
                lastOnCompletionListener.onCompletion(null);
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Stored before prepare, so a later play call still notifies this listener even if
            // this playback fails to start.
            lastOnCompletionListener = listener;
            mediaPlayer.setOnCompletionListener(listener);

            try {
                mediaPlayer.setDataSource(localpath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // isPlaying and msgId change only after start succeeds; on an exception they keep
                // their earlier values.
                isPlaying = true;
                msgId = id;
            } catch (IllegalArgumentException e) {
                Log.d("mqtt", "" + e.getMessage());
                e.printStackTrace();
            } catch (SecurityException e) {
                Log.d("mqtt", "" + e.getMessage());
                e.printStackTrace();
            } catch (IllegalStateException e) {
                Log.d("mqtt", "" + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.d("mqtt", "" + e.getMessage());
                e.printStackTrace();
            }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void stop() {
        // The flag is cleared even when no player exists; lastOnCompletionListener stays set, so
        // the next play call still notifies it.
        isPlaying = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
