/*
 * Keeps the app's local files in four kinds of folder, each reached through a FileHelper built
 * from the shared ROOT name and a kind name, and moves data in and out of them. Strings are cached
 * as UTF-8 files through the cache helper. Downloads run on their own thread, write to a ".tmp"
 * file beside the destination and report to a Handler on the main thread. Uploads go through the
 * Qiniu library to UserAccount.UPLOAD_SERVER. The static copy loop serves cache reads, asset reads
 * and downloads, and it is where a download notices cancellation. Cancelled request ids are held
 * in one set that the calling thread and the download threads share.
 */
package utils.file;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.bririrex.data.JsonUtils;
import com.bririrex.data.UserAccount;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FileManager {
    /**
     * Passed as the first argument to every FileHelper below, so all four helpers share it.
     */
    private static final String ROOT = "xiaokebao";

    private FileHelper videoFileHelper = new FileHelper(ROOT, "video");
    private FileHelper imageFileHelper = new FileHelper(ROOT, "image");
    private FileHelper audioFileHelper = new FileHelper(ROOT, "audio");
    private FileHelper cacheFileHelper = new FileHelper(ROOT, "cache");
    /**
     * Holds ids handed out by downloadFile and marked by cancelHttpRequest. Every access locks the
     * set itself, because download threads read it while callers write it.
     */
    private final Set<String> cancelledRequests = new HashSet<String>();

    public FileHelper getVideoFileHelper() {
        return videoFileHelper;
    }

    public FileHelper getImageFileHelper() {
        return imageFileHelper;
    }

    public FileHelper getAudioFileHelper() {
        return audioFileHelper;
    }

    public String getAudioDir() {
        return audioFileHelper.getDirPath();
    }

    /**
     * Returns null both when the cache file is absent and when reading it fails.
     */
    public String readStringFromFile(String name) {
        if (!cacheFileHelper.exsits(name)) {
            return null;
        }
        try {
            InputStream is = cacheFileHelper.readAsInputStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A null Progress makes copy run to the end of the stream with no callbacks.
            copy(is, out, null);
            is.close();
            // Decodes as UTF-8, the same charset writeStringToFile encodes with.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public void writeStringToFile(String name, String content) {
        try {
            // A write failure is printed and swallowed, so the caller gets no signal.
            cacheFileHelper.writeTo(name, content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 下载文件；回调 what: 0 完成，1 出错，2 进度(arg1 为百分比)，在主线程上 */
    public String downloadFile(final String url, final String destPath, Handler.Callback callback) {
        // The id is made before the thread starts, so a cancel can be recorded as soon as this
        // method returns. It is the only handle a caller has for cancelHttpRequest.
        final String requestId = UUID.randomUUID().toString();
        // Binding the Handler to the main looper makes every callback run on the UI thread,
        // whichever thread called downloadFile.
        final Handler handler = new Handler(Looper.getMainLooper(), callback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Bytes land in destPath + ".tmp" first, so a file appears at destPath only
                // through the rename below, after the copy has completed.
                File tmp = new File(destPath + ".tmp");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // getContentLength returns -1 when the response carries no length. In that
                    // case the progress step below reports 0 throughout.
                    final int total = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    OutputStream os = new FileOutputStream(tmp);
                    boolean done = copy(is, os, new Progress() {
                        int last = -1;

                        @Override
                        public boolean onProgress(long count) {
                            // Multiplying before dividing, in long, keeps early percentages from
                            // truncating to 0. Example: total 20000, after the first 8192-byte
                            // read 8192*100/20000 = 40.
                            int percent = total > 0 ? (int) (count * 100 / total) : 0;
                            // Only a changed percentage is posted, so a long download sends about
                            // one message per percent rather than one per 8 KB buffer.
                            if (percent != last) {
                                last = percent;
                                handler.obtainMessage(2, percent, 0).sendToTarget();
                            }
                            // Returning false stops copy. This is how a cancel made on another
                            // thread takes effect, at the next buffer.
                            return !isCancelled(requestId);
                        }
                    });
                    os.close();
                    is.close();
                    // what 0 is sent only when the copy reached the end of the stream and the
                    // rename succeeded. A finished copy whose rename fails sends what 1. A
                    // cancelled copy (done false) sends neither.
                    if (done && tmp.renameTo(new File(destPath))) {
                        handler.sendEmptyMessage(0);
                    } else if (done) {
                        handler.sendEmptyMessage(1);
                    }
                } catch (IOException e) {
                    // Connection, read and write failures all surface as what 1.
                    handler.sendEmptyMessage(1);
                }
                // After a successful rename the temp file is gone. Otherwise this removes the
                // partial file, after a cancel or an IOException.
                tmp.delete();
            }
        }).start();
        return requestId;
    }

    /**
     * A null id is ignored. Marking only records the id; the download thread sees it at its next
     * progress callback.
     */
    public void cancelHttpRequest(String requestId) {
        if (requestId != null) {
            synchronized (cancelledRequests) {
                cancelledRequests.add(requestId);
            }
        }
    }

    private boolean isCancelled(String requestId) {
        synchronized (cancelledRequests) {
            return cancelledRequests.contains(requestId);
        }
    }

    /**
     * Called by copy after each buffer is written, with the running byte total. Returning false
     * ends the copy early.
     */
    interface Progress {
        boolean onProgress(long count);
    }

    /**
     * Copies in 8 KB chunks. Returns true at end of stream and false when progress asks to stop.
     * Neither stream is closed here, so callers close both.
     */
    static boolean copy(InputStream is, OutputStream os, Progress progress) throws IOException {
        byte[] buffer = new byte[8192];
        long count = 0;
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
            count += len;
            if (progress != null && !progress.onProgress(count)) {
                return false;
            }
        }
        return true;
    }

    /**
     * file: URIs are answered straight from their path. Other URIs are looked up in the content
     * resolver's DATA column. Null comes back when the query yields no cursor or no row.
     */
    public static String UriToPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    /**
     * Reads the whole asset into memory and hands the bytes to JsonUtils.Parse. Returns null when
     * the asset can't be opened or read.
     */
    public static Object decodeAssetsJsonFile(Context context, String assetName) {
        try {
            InputStream is = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(is, out, null);
            is.close();
            return JsonUtils.Parse(out.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 七牛上传，上传地址为 UserAccount.UPLOAD_SERVER */
    static UploadManager uploadManager() {
        // A new UploadManager is built for every upload, so a change to UserAccount.UPLOAD_SERVER
        // applies from the next upload on.
        ServiceAddress address = new ServiceAddress(UserAccount.UPLOAD_SERVER);
        // The same ServiceAddress is passed for both Zone arguments.
        return new UploadManager(new Configuration.Builder().zone(new Zone(address, address)).build());
    }

    public static void qiniuUpload(String filePath, String token, String key, UpCompletionHandler handler, UploadOptions options) {
        // Callers pass the token before the key, but put takes the key before the token.
        uploadManager().put(filePath, key, token, handler, options);
    }

    public static void qiniuUpload(Bitmap bitmap, String token, String key, UpCompletionHandler handler, UploadOptions options) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null bitmap uploads an empty byte array instead of failing here.
        if (bitmap != null) {
            // Compressed wholly in memory as JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        uploadManager().put(out.toByteArray(), key, token, handler, options);
    }
}
