/*
 * Lets the user pick or record a résumé video of one of two types, checks its length, uploads it
 * and a frame thumbnail to Qiniu storage, then records the video's URL in the résumé on the
 * server. The flow runs onActivityResult, then requestQiniuToken (which validates through
 * checkParams), then uploadVideo, then updateVideo. The fields videoUri, suffix, isRecord and the
 * two tokens carry state between these steps. isUploading is set when the token request starts and
 * cleared by resetUploadText on any failure or once the résumé call answers, and onUploadClick
 * will not open the picker while it is set. Tapping the thumbnail plays the saved video,
 * preferring a local copy named by the MD5 of its URL.
 */
package com.bririrex.xiaokebao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.bririrex.data.JsonUtils;
import com.bririrex.data.MD5;
import com.bririrex.data.UserAccount;
import com.bririrex.fragment.MineFragment;
import com.bririrex.views.CustomToast;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import utils.file.FileManager;
import utils.image.BitmapUtils;
import utils.image.RoundedTransformation;
import utils.network.ResponseListenerWrapper;

public class AddVideoActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Request code for VideoListActivity; onActivityResult matches it to read the chosen file's
     * Uri and its mimeType extra.
     */
    public static final int REQUEST_CODE_CHOOSE_VIDEO = 100;
    static final int UPLOAD_NOTIFICATION_ID = 1010;
    public static final String EXTRA_VIDEO_URL = "video_url";
    public static final String EXTRA_VIDEO_TYPE = "video_type";
    /**
     * Type values: onInitView falls back to VIDEO_TYPE_INTRODUCE when the extra is missing, and
     * updateVideo maps introduce to résumé section 4 and showcase to section 5.
     */
    public static final int VIDEO_TYPE_INTRODUCE = 1;
    public static final int VIDEO_TYPE_SHOWCASE = 2;
    /**
     * videoUrl may be null or empty when nothing has been uploaded yet, in which case tapping the
     * thumbnail opens the picker instead of playing.
     */
    public static void launch(Context context, String videoUrl, int videoType){
        Intent intent = new Intent(context, AddVideoActivity.class);
        intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
        intent.putExtra(EXTRA_VIDEO_TYPE, videoType);
        context.startActivity(intent);
    }

    int videoType;
    String videoUrl;
    /**
     * Sample video link read from online config; when empty, the sample button only shows a toast.
     */
    String testVideo;
    Uri videoUri;
    /**
     * Extension used in the upload key; starts as .mp4 and is replaced only when a file comes from
     * the picker.
     */
    String suffix = ".mp4";
    /**
     * Milliseconds, filled by getVideoFrame; stays 0 when the metadata can't be read, which makes
     * checkParams reject the video.
     */
    long videoDuration;
    Bitmap videoFrame;
    /**
     * Tokens returned by requestQiniuToken: the first authorises the video upload, the second the
     * thumbnail upload.
     */
    String qiniuToken, thumbToken;
    TextView uploadTextView;
    ImageView videoTipsImageView;
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_add_video;
    }

    RequestQueue requestQueue;
    /**
     * True when the current upload came from the recorder, so updateVideo renames the recorder's
     * tmp.mp4 into the local cache.
     */
    boolean isRecord = false;
    boolean isUploading = false;

    @Override
    protected void onInitView() {
        videoType = getIntent().getIntExtra(EXTRA_VIDEO_TYPE, VIDEO_TYPE_INTRODUCE);
        requestQueue = Volley.newRequestQueue(this);
        videoTipsImageView = (ImageView) findViewById(R.id.video_tips_img);
        uploadTextView = (TextView) findViewById(R.id.upload_tv);
        uploadTextView.setOnClickListener(this);
        videoTipsImageView.setOnClickListener(this);
        findViewById(R.id.video_img).setOnClickListener(this);
        findViewById(R.id.record_tv).setOnClickListener(this);
        findViewById(R.id.test_video_tv).setOnClickListener(this);
        TextView videoNameTextView = (TextView) findViewById(R.id.video_name_tv);
        TextView videoDescriptionTextView = (TextView) findViewById(R.id.video_description_tv);
        TextView recommendTextView = (TextView) findViewById(R.id.recommend_length_tv);
        // Texts, sample link, tips image and banner all depend on the type, and mobEvent chosen
        // here tags every analytics event this screen sends.
        if (videoType==VIDEO_TYPE_INTRODUCE){
            mobEvent = "kEvtIntroShow";
            videoNameTextView.setText("自我介绍");
            videoDescriptionTextView.setText("请在2分钟之内，向大家简单介绍一下自己，可以参考以下话题：\n");
            recommendTextView.setText("* 你的工作与教育背景\n* 你的1-3个优点\n* 你的1个缺点以及你采取了哪些方式调整\n* 你的朋友或同事是如何评价你的\n* 讲一个你印象最深刻的与客户之间或社会实践的故事"
            );
            testVideo = OnlineConfigAgent.getInstance().getConfigParams(this, "kConfigLinkVid1");
            ((TextView)findViewById(R.id.test_video_tv)).setText(R.string.watch_intro_video);
            videoTipsImageView.setImageResource(R.drawable.intro_video_tips);
            ((ImageView)findViewById(R.id.video_banner_img)).setImageResource(R.drawable.intro_video_banner);
        }else {
            mobEvent = "kEvtCaseShow";
            videoNameTextView.setText("实力展示");
            videoDescriptionTextView.setText("请任选以下一个参考话题：\n");
            recommendTextView.setText("* 请选择一个你使用过最喜爱的App，并推荐给大家使用\n* 请介绍以下你曾经销售过的一款产品（产品形态不限）");
            testVideo = OnlineConfigAgent.getInstance().getConfigParams(this, "kConfigLinkVid2");
            ((TextView)findViewById(R.id.test_video_tv)).setText(R.string.watch_case_video);
            videoTipsImageView.setImageResource(R.drawable.case_video_tips);
            ((ImageView)findViewById(R.id.video_banner_img)).setImageResource(R.drawable.case_video_banner);
        }
        videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        // An existing video shows its thumbnail, whose URL is derived from the video URL and given
        // an image-processing query, drawn with rounded corners, and the tips image is hidden.
        if (!TextUtils.isEmpty(videoUrl)){
            Picasso.with(this).load(BitmapUtils.generateThumbUrlFromVideoUrl(videoUrl)+"?imageView2/1/h/100/w/100").transform(new RoundedTransformation(10, 0)).into(((ImageView) findViewById(R.id.video_img)));
            videoTipsImageView.setVisibility(View.GONE);
        }
        findViewById(R.id.video_img).setOnClickListener(this);

    }

    @Override
    protected CharSequence getNavigationTitle() {
        return "视频简历";
    }

    void openFileViewer() {
        Intent intent = new Intent();
        intent.setClass(this, VideoListActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_VIDEO);
    }

    /**
     * Reads a frame and the duration from videoUri and accepts 10000 to 120000 ms inclusive: 9500
     * ms fails with a toast, while 120000 ms passes.
     */
    boolean checkParams() {
        videoFrame = getVideoFrame();
        if (videoDuration <= 120000 && videoDuration >= 10000) {
            return true;
        } else {
            CustomToast.showToast("视频时长应大于10秒钟且小于2分钟", false, false);
            return false;
        }
    }

    /**
     * Does nothing beyond the toast when checkParams fails; otherwise shows 0% and sets
     * isUploading before asking for tokens scoped to the user's uid.
     */
    void requestQiniuToken() {
        if (checkParams()) {
            uploadTextView.setText("正在上传...0%");
            isUploading = true;
            FastJsonRequest request = new FastJsonRequest(Request.Method.GET, "/upload/token/qinmi-video/resume/" + UserAccount.account.uid, null, new ResponseListenerWrapper() {
                @Override
                public void onReceiveResponse(Object response) {
                    // A missing code reads as -1, so only an explicit 0 goes on to upload; any
                    // other code or a network error resets the button.
                    if (JsonUtils.getInteger(response, "code", -1) == 0) {
                        // Missing fields fall back to empty tokens.
                        qiniuToken = JsonUtils.getString(JsonUtils.getObject(response, "data"), "uploadToken", "");
                        thumbToken = JsonUtils.getString(JsonUtils.getObject(response, "data"), "auxiliaryToken", "");
                        uploadVideo();
                    } else {
                        resetUploadText();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    resetUploadText();
                }
            });

            requestQueue.add(request);
        }
    }

    /**
     * videoDuration is reset to 0 first so a failed read never keeps the previous video's length.
     */
    Bitmap getVideoFrame() {
        Bitmap bitmap = null;
        videoDuration = 0;
        //创建MediaMetadataRetriever对象
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //设置视频文件的路径
            retriever.setDataSource(FileManager.UriToPath(this, videoUri));
            //获取视频某帧的图片
            bitmap = retriever.getFrameAtTime();
            // A missing duration makes parseLong throw, which the RuntimeException branch
            // swallows, leaving the duration at 0 and possibly a null frame.
            videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } finally {
            try {
                // The retriever is released whether or not reading succeeded.
                retriever.release();
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    void uploadVideo() {
        // One timestamp names both keys, so video and thumbnail share the path
        // xkb/resume/<uid>/<time> and differ only in extension, such as .mp4 and .jpg.
        long time = System.currentTimeMillis();
        final String key = "xkb/resume/" + UserAccount.account.uid + "/" + time + suffix;
        FileManager.qiniuUpload(FileManager.UriToPath(this, videoUri), qiniuToken, key, new UpCompletionHandler() {
            @Override
            public void complete(String key1, ResponseInfo info, JSONObject response) {
                // Only a successful video upload goes on to save its public URL; the key built
                // above is used, not the callback's key1.
                if (info.isOK()) {
                    updateVideo("http://video.media-host.example/" + key);
                } else {
                    resetUploadText();
                    CustomToast.showToast("上传失败，请重试", false, false);
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, final double percent) {
                // percent is a 0–1 fraction shown with one decimal, so 0.4567 becomes 45.7%; the
                // text change is posted to the UI thread.
                final String txt = "正在上传..." + String.format("%.1f", 100d * percent) + "%";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadTextView.setText(txt);
                    }
                });
            }
        }, null));
        String thumb = "xkb/resume/" + UserAccount.account.uid + "/" + time + ".jpg";
        // The thumbnail upload's result is not checked, and the same frame replaces the picker
        // image at once.
        final Bitmap bmp = getVideoFrame();
        FileManager.qiniuUpload(bmp, thumbToken, thumb, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
            }
        }, null);
        ((ImageView) findViewById(R.id.video_img)).setImageBitmap(bmp);
    }

    /**
     * Stores the uploaded URL, then posts it in the field for this type, introduceShow or
     * caseShow, along with the uid and section id.
     */
    void updateVideo(String videoUrl) {
        this.videoUrl = videoUrl;
        if (isRecord) {
            // Renaming the recorder's tmp.mp4 to the MD5 of the URL lets playVideo find it as a
            // local copy.
            MyApplication.instance.fileManager.getVideoFileHelper().rename("tmp.mp4", MD5.getMD5(videoUrl));
        }
        isRecord = false;
        HashMap<String, String> map = new HashMap<>();
        videoTipsImageView.setVisibility(View.GONE);
        map.put("uid", UserAccount.account.uid);
        if (videoType==VIDEO_TYPE_SHOWCASE){
            map.put("sectionId", "5");
            map.put("caseShow", videoUrl);
        }else if (videoType== VIDEO_TYPE_INTRODUCE) {
            map.put("sectionId", "4");
            map.put("introduceShow", videoUrl);
        }
        String api_url = "/resume/add";
        // Accounts that already have a résumé are updated; others get one created.
        if (UserAccount.account.hasResume) {
            api_url = "/resume/update";
        }
        FastJsonRequest request = new FastJsonRequest(Request.Method.POST, api_url, JSON.toJSONString(map), new ResponseListenerWrapper() {
            @Override
            public void onReceiveResponse(Object response) {
                // The button is reset on every answer, success or not.
                resetUploadText();
                if (JsonUtils.getInteger(response, "code", -1) == 0) {
                    UserAccount.account.save();
                    if (videoType == VIDEO_TYPE_INTRODUCE) {
                        // For the introduction video, the profile screen's static progress value
                        // and video are set directly.
                        MineFragment.percentIntroduceShow = 25;
                        MineFragment.updateIntroduceVideo(AddVideoActivity.this.videoUrl);
                    }
                    MobclickAgent.onEvent(AddVideoActivity.this, mobEvent, "上传成功");
                } else {
                    CustomToast.showToast("上传失败，请重试", false, false);
                    MobclickAgent.onEvent(AddVideoActivity.this, mobEvent, "上传失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resetUploadText();
            }
        });
        requestQueue.add(request);
    }

    void resetUploadText() {
        isUploading = false;
        uploadTextView.setText("上传");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_VIDEO) {
                videoUri = data.getData();
                String mimeType = data.getStringExtra("mimeType");
                // Keeps the text after the slash, so video/mp4 gives .mp4.
                suffix = "."+mimeType.substring(mimeType.indexOf('/')+1);
                requestQiniuToken();
            }else if (requestCode== BitmapUtils.REQUEST_CODE_RECORD_VIDEO){
                // returning from the video recorder
                videoUri = BitmapUtils.videoUri;
                isRecord = true;
                requestQiniuToken();
                // Cleared only after requestQiniuToken has copied it into videoUri and read the
                // frame.
                BitmapUtils.videoUri = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.upload_tv) {
            onUploadClick(v);
        }else if (v.getId()==R.id.record_tv){
            recordVideo();
        }else if (v.getId()==R.id.video_img){
            // With no saved URL, tapping the thumbnail acts like the upload button.
            if(TextUtils.isEmpty(videoUrl)){
                onUploadClick(v);
            }else{
                playVideo();
            }
        }else if (v.getId()==R.id.test_video_tv){
            if (TextUtils.isEmpty(testVideo)){
                CustomToast.showToast("未能获取范例视频，请稍后再试", false, false);
            }else{
                ShowVideoActivity.launch(this,testVideo);
            }
        }
    }

    private String mobEvent;
    void recordVideo(){
        BitmapUtils.recordVideo(this);
        MobclickAgent.onEvent(this, mobEvent, "拍摄");
    }

    void onUploadClick(View v) {
        // Blocks a second pick while an upload chain is still running.
        if (isUploading) {
            CustomToast.showToast("正在上传，请稍后", false, false);
        } else {
            openFileViewer();
        }
    }

    void playVideo() {
        if(TextUtils.isEmpty(videoUrl)){
            CustomToast.showToast("你还没有上传视频", false, false);
        }else {
            // The local copy is named by the MD5 of the URL. If it exists, it opens in any video
            // player; otherwise ShowVideoActivity gets the remote URL.
            String path = MyApplication.instance.fileManager.getVideoFileHelper().getDirPath() + File.separator + MD5.getMD5(videoUrl);
            if (MyApplication.instance.fileManager.getVideoFileHelper().exsits(MD5.getMD5(videoUrl))) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("video/*");
                Uri uri = Uri.fromFile(new File(path));
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);
            } else {
                ShowVideoActivity.launch(AddVideoActivity.this, videoUrl);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the analytics session in step with this screen's lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
