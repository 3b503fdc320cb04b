/*
 * Records a short video as a series of press-and-hold sections, then saves the sections through
 * saveCallback and opens ReleaseVideoActivity with the resulting file path and the captured
 * direction. When direction is 2, 3 or 4, the saved file is first rotated by transcodeVideo. The
 * recorder callbacks onRecordStarted, onSectionIncreased and onSectionDecreased keep pauseTimes,
 * segmentCount and the progress bar sections in step. The close button, delete button and back key
 * read segmentCount to choose between finishing and asking for confirmation. A second path picks a
 * local video, measures its orientation, requests an upload token, uploads the file, and then
 * reports the key and orientation to VideoUploadPresenter. Save, transcode and upload callbacks
 * touch views only through runOnUiThread.
 */
package com.seldevo.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting;
import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener;
import com.quavifen.adapter.FilterAdapter;
import com.quavifen.adapter.SyLinearLayoutManager;
import com.quavifen.callback.ResultCallback;
import com.quavifen.listener.UploadResultListener;
import com.quavifen.model.VideoUploadPresenter;
import com.quavifen.util.ApiConfig;
import com.quavifen.util.ErrorCodeHelper;
import com.quavifen.util.Logger;
import com.quavifen.util.MediaPicker;
import com.quavifen.util.OrientationHelper;
import com.quavifen.widget.BeautyAndFilter;
import com.quavifen.widget.DeleteVideoDialog;
import com.quavifen.widget.GeneralDialog;
import com.quavifen.widget.SectionProgressBar;
import com.quavifen.widget.ShootingBtn;
import com.quavifen.widget.VideoProgressDialog;

import java.io.File;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

/**
 * 录制视频
 */

public class ShootingActivity extends BaseActivity implements View.OnClickListener
                                                 ,PLRecordStateListener
                                                 ,FilterAdapter.OnFilterSelectedListener
                                                 ,ResultCallback
                                                 ,BeautyAndFilter.BeautyClickListener
                                                 ,BeautyAndFilter.CameraSwitchListener
                                                 ,BeautyAndFilter.FilterClickListener
                                                 ,ShootingBtn.ShootingBtnListener
                                                 ,DeleteVideoDialog.DeleteVideoListener
{
    /**
     * Built in initViews and prepared in defaultSetting, so those two must run in that order. It
     * is resumed, paused and destroyed along with the activity lifecycle.
     */
    private PLShortVideoRecorder shortVideoRecorder = null;
    private PLCameraSetting cameraSetting = null;
    private PLMicrophoneSetting microphoneSetting = null;
    private PLVideoEncodeSetting encodeSetting = null;
    private PLAudioEncodeSetting audioSetting = null;
    private PLFaceBeautySetting faceBeautySetting = null;
    private PLRecordSetting recordSetting = null;
    private GLSurfaceView surfaceView = null;

    private ImageView closeButton = null;
    private BeautyAndFilter cameraSwitchButton = null;
    private BeautyAndFilter beautyButton = null;
    private BeautyAndFilter filterButton = null;
    private RecyclerView filterList = null;
    private FilterAdapter filterAdapter = null;
    private ShootingBtn shootingButton = null;
    private SectionProgressBar progressBar = null;
    private LinearLayout toolsLayout = null;
    private RelativeLayout footLayout = null;
    private LinearLayout contentLayout = null;
    private ImageView deleteButton = null,saveButton = null;

    private OrientationHelper orientationHelper = null;
    private DeleteVideoDialog confirmDialog = null;
    /**
     * Source file metadata read by transcodeVideo to keep the output width, height and frame rate
     * equal to the input.
     */
    private PLMediaFile videoInfo = null;
    private PLShortVideoTranscoder transcoder = null;
    private ReleaseReceiver releaseReceiver = null;

    /**
     * Created in initViews and shown lazily by the first save progress update. Cancelling it
     * cancels the running section concat.
     */
    private VideoProgressDialog progressDialog = null;

    /**
     * Path of the video chosen in the picker. It is set in onActivityResult and read later in
     * onResult, once the token has arrived.
     */
    private String selectedPath = null;
    /**
     * Created on first use and cancelled in onDestroy if it exists.
     */
    private VideoUploadPresenter uploader = null;
    /**
     * The upload model reports to an UploadResultListener, so it reaches this activity's
     * ResultCallback methods through this listener.
     */
    private UploadResultListener uploadListener = new UploadResultListener()
    {
        @Override
        public void onUploaded()
        {
            // The upload finished, so onDone shows the success toast.
            onDone();
        }

        @Override
        public void onResult(String token, String key)
        {
            // The qualified call is needed: a plain onResult here would call this listener method
            // itself and recurse forever.
            ShootingActivity.this.onResult(token, key);
        }
    };

    /**
     * Result of getVideoOrientation for the picked file: 3 when wider than tall, 1 otherwise, 0
     * when the size can't be parsed. It is sent along with the uploaded key.
     */
    private int orientation;

    /**
     * Lets long-click mode start recording automatically only the first time onReady() reports ready.
     */
    private boolean firstReady = true;

    /**
     * Read from the "isLongClick" extra. When true, onCreate shows the button as pressed and hides
     * the tools, and onReady starts the first section without a touch.
     */
    private boolean longClickMode = false;

    /**
     * Cumulative end time in ms of each recorded segment, newest on top. It must stay in step with
     * segmentCount and the progress bar sections: onSectionIncreased() pushes and onSectionDecreased() pops.
     */
    private Stack<Long> pauseTimes = new Stack<>();

    private SyLinearLayoutManager layoutManager = null;

    /**
     * Wall-clock time at the start of the current section, set in onRecordStarted.
     */
    private long pressStartTime;

    /**
     * Null until the first press, or until onReady in long-click mode. Kept as an Integer so that
     * null means "not read yet". It is re-read on every press while segmentCount is 0, so it holds
     * the orientation at the first section of the current recording.
     */
    private Integer direction;

    /**
     * Number of recorded sections. It is raised in onSectionIncreased and lowered in
     * onSectionDecreased, and 0 lets close and back finish without a dialog.
     */
    private int segmentCount = 0;

    /**
     * 18 * 1000 = 18000 ms. Passed to recordSetting and used for the progress bar's first
     * point.
     */
    private long maxDuration = 18 * 1000;

    /**
     * Fraction of maxDuration where the progress bar's first point sits: 18000 * 1 = 18000 ms.
     */
    private double firstPointRatio = 1;
    /**
     * 原视频保存的回调
     */
    private PLVideoSaveListener saveCallback = new PLVideoSaveListener() {

        // Chooses between rotating the saved file and handing it on as is. For example, direction
        // 3 calls transcodeVideo(outputpath, -90). Null, or any value other than 2, 3 or 4, skips
        // transcoding.
        @Override
        public void onSaveVideoSuccess(final String outputpath)
        {
            Logger.logInfo(className,"拍摄完原视频保存成功"+outputpath);


            // The null check comes first because comparing a null Integer with == 2 would unbox it
            // and throw.
            if(direction != null && (direction == 2 || direction == 3 || direction == 4))
            {
                //需要转码的三种情况
                if(direction == 2)
                {
                    transcodeVideo(outputpath,180);
                }else if(direction == 3)
                {
                    transcodeVideo(outputpath,-90);
                }else
                {
                    transcodeVideo(outputpath,90);
                }
            }else  //不需要转码，直接跳转至发布界面
            {
                // The dialog and activity calls must run on the main thread, so this branch posts
                // them instead of running them in the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        progressDialog.dismiss();
                        Intent intent = new Intent(ShootingActivity.this, ReleaseVideoActivity.class);
                        intent.putExtra("filePath", outputpath);
                        Logger.logInfo(className,"direction的值为"+String.valueOf(direction));
                        intent.putExtra("direction",direction);
                        startActivity(intent);
                        // Finishing here removes the recorder screen from the back stack once the
                        // release screen is open.
                        finish();
                    }
                });
            }
        }

        @Override
        public void onSaveVideoFailed(final int errorCode)
        {
            Logger.logInfo(className,"保存失败"+errorCode);
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // Shows the numeric error code inside the warning text, for example "保存失败(5)"
                    // for code 5.
                    GeneralDialog.showWithType(ShootingActivity.this,"保存失败("+ errorCode +")",GeneralDialog.TYPE_WARNING).show();
                }
            });
        }

        @Override
        public void onSaveVideoCanceled()
        {

        }

        @Override
        public void onProgressUpdate(final float percentage)
        {
            // The percentage is scaled by 100 and truncated, so 0.456 becomes 45.
            Logger.logInfo(className,"onProgressUpdate:" + (int)(100 * percentage));
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    progressDialog.setProgress((int)(100 * percentage));
                    // The dialog is first shown by the first progress update rather than when
                    // saving starts.
                    if(!progressDialog.isShowing())
                    {
                        progressDialog.show();
                    }
                }
            });
        }
    };

    /**
     * 执行对视频的转码
     * @param filepath 原视频的存放路径
     * @param degree 旋转角度，填90的倍数
     */
    @SuppressLint({"SdCardPath", "SetTextI18n"})
    private void transcodeVideo(String filepath, int degree)
    {
        // The working folder under external storage is named after the app; the output folder
        // inside it is created if it is missing.
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name) + "/file/";
        // Writes to a fixed name, trimmed.mp4, so every transcode uses the same output path.
        File parentFile = new File(filePath + "ShortVideo/");
        if(!parentFile.exists())parentFile.mkdirs();
        transcoder = new PLShortVideoTranscoder(this,filepath,filePath+"ShortVideo/trimmed.mp4");

        videoInfo = new PLMediaFile(filepath);

        // Keeping the source width, height and frame rate means only the rotation changes in the
        // output.
        int outputWidth = videoInfo.getVideoWidth();//视频的宽度
        int outputHeight = videoInfo.getVideoHeight();//视频的高度

        int outputFps = videoInfo.getVideoFrameRate();

        transcoder.transcode(outputWidth,outputHeight,outputFps,degree,false,new PLVideoSaveListener() {
            @Override
            public void onSaveVideoSuccess(final String outputPath)
            {
                // Same hand-off as the untranscoded branch of saveCallback, but with the rotated
                // file's path. The direction is still passed on.
                Logger.logInfo(className,"转码成功: " + outputPath);
                runOnUiThread(new Runnable(){
                    @Override
                    public void run()
                    {
                        progressDialog.dismiss();
                        Intent intent = new Intent(ShootingActivity.this, ReleaseVideoActivity.class);
                        intent.putExtra("filePath", outputPath);
                        Logger.logInfo(className,"direction的值为"+String.valueOf(direction));
                        intent.putExtra("direction",direction);
                        startActivity(intent);
                        finish();

                    }
                });
            }

            @Override
            public void onSaveVideoFailed(final int errorCode)
            {
                Logger.logInfo(className,"转码保存失败: " + errorCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Closes the progress dialog before ErrorCodeHelper shows the error, so
                        // the message is not hidden behind it.
                        progressDialog.dismiss();
                        ErrorCodeHelper.showError(ShootingActivity.this,errorCode);
                    }
                });
            }

            @Override
            public void onSaveVideoCanceled()
            {
                Logger.logInfo(className,"取消转码");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onProgressUpdate(final float percentage)
            {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run()
                    {
                        // Sets the message on every update, which switches the shared dialog's
                        // text from saving to transcoding.
                        progressDialog.setMessage("正在转码...");
                        progressDialog.setProgress((int)(100 * percentage));
                    }
                });
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters here: initViews creates the recorder and settings, defaultSetting fills
        // them in and prepares the recorder, and initFilterList needs the recorder to exist.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_shooting);

        initViews();

        defaultSetting();

        initFilterList();

        orientationHelper = new OrientationHelper(this);

        if(longClickMode)
        {
            // Only the button's pressed look is set here. The first section itself begins in
            // onReady, once the camera reports ready.
            shootingButton.press();
            toolsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 注册接受广播接收器的动态注册
     */
    private void registerReleaseReceiver()
    {
        // Listens for the "releaseVideoSuccess" action, which ReleaseReceiver answers by finishing
        // this screen.
        releaseReceiver = new ReleaseReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("releaseVideoSuccess");
        registerReceiver(releaseReceiver,intentFilter);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("UseSparseArrays")
    private void initViews()
    {
        // The current field value (false) serves as the default when the extra is absent.
        longClickMode = getIntent().getBooleanExtra("isLongClick",longClickMode);//获取录制模式，是否开启长按录制模式

        closeButton = (ImageView)findView(R.id.close);
        cameraSwitchButton = (BeautyAndFilter)findView(R.id.cameraSwitching);
        surfaceView = (GLSurfaceView)findView(R.id.gLSurfaceView);
        beautyButton = (BeautyAndFilter)findView(R.id.beauty);
        filterButton = (BeautyAndFilter)findView(R.id.filter);
        filterList = (RecyclerView)findView(R.id.filterListView);
        shootingButton = (ShootingBtn)findView(R.id.shootingBtn);
        progressBar = (SectionProgressBar)findView(R.id.sectionProgressBar);
        contentLayout = (LinearLayout)findView(R.id.layout);
        footLayout = (RelativeLayout)findView(R.id.foot);
        deleteButton = (ImageView)findView(R.id.delete);
        saveButton = (ImageView)findView(R.id.save);
        toolsLayout = (LinearLayout)findView(R.id.linLayout);

        // The layout manager is created only once, so a second call reuses it.
        if(layoutManager == null)
        {
            layoutManager = new SyLinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        filterList.setLayoutManager(layoutManager);

        shortVideoRecorder = new PLShortVideoRecorder();
        shortVideoRecorder.setRecordStateListener(this);
        cameraSetting = new PLCameraSetting();
        microphoneSetting = new PLMicrophoneSetting();
        encodeSetting = new PLVideoEncodeSetting(this);
        audioSetting = new PLAudioEncodeSetting();
        // Beauty starts with all three levels at 1.0 but disabled. onBeautyEnabled turns it on.
        faceBeautySetting = new PLFaceBeautySetting(1.0f,1.0f,1.0f);
        faceBeautySetting.setEnable(false);
        recordSetting = new PLRecordSetting();

        progressDialog = new VideoProgressDialog(this);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Cancelling the progress dialog stops the section concat that is feeding
                // saveCallback.
                shortVideoRecorder.cancelConcat();//取消合成视频
            }
        });
    }

    public void defaultSetting()
    {
        // Uses the back camera with a 4:3, 720p preview, and encodes at 720x1280, 5,120,000 bps,
        // 30 fps, with hardware codecs.
        cameraSetting.setCameraId(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK);
        cameraSetting.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_4_3);
        cameraSetting.setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_720P);

        encodeSetting.setPreferredEncodingSize(720, 1280);
        encodeSetting.setEncodingBitrate(5120000);
        encodeSetting.setEncodingBitrateMode(PLVideoEncodeSetting.BitrateMode.QUALITY_PRIORITY);
        encodeSetting.setEncodingFps(30);
        encodeSetting.setHWCodecEnabled(true);

        audioSetting.setHWCodecEnabled(true);

        // Caps recording at maxDuration, 18000 ms.
        recordSetting.setMaxRecordDuration(maxDuration);
        recordSetting.setVideoCacheDir("/sdcard");
        recordSetting.setVideoFilepath("/sdcard/record.mp4");

        // The settings objects are filled in before this call, so they are complete when prepare
        // receives them.
        shortVideoRecorder.prepare(surfaceView,cameraSetting,microphoneSetting,encodeSetting,audioSetting,faceBeautySetting,recordSetting);
        shortVideoRecorder.setRecordStateListener(this);

        closeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        beautyButton.setOnBeautyClickListener(this);
        filterButton.setOnFilterClickListener(this);
        cameraSwitchButton.setOnCameraSwitchingListener(this);
        shootingButton.setOnShootingBtnTouchListener(this);
        // Places the bar's first point at 18000 * 1 = 18000 ms.
        progressBar.setFirstPointTime((long)(maxDuration * firstPointRatio));
    }

    public void initFilterList()
    {
        // initViews has already created the recorder by the time onCreate calls this, so the guard
        // holds there.
        if(shortVideoRecorder != null)
        {
            filterAdapter = new FilterAdapter(this);
            filterAdapter.setListener(this);// 设置滤镜的监听器
            filterList.setAdapter(filterAdapter);// 设置滤镜的Adapter
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The camera preview follows the activity: it resumes here and is paused in onPause.
        shortVideoRecorder.resume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        shortVideoRecorder.pause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        shortVideoRecorder.destroy(true);
        // The receiver is unregistered only if it was ever registered, and a pending upload is
        // cancelled.
        if(releaseReceiver != null)unregisterReceiver(releaseReceiver);
        if(orientationHelper != null)orientationHelper.release();
        if(uploader != null)uploader.cancel();
    }

    /**
     * 摄像头准备完成的回调
     */
    @Override
    public void onReady()
    {
        // Hides nothing until the camera is ready. This shows the content and foot layouts the
        // first time the recorder reports ready.
        if(!contentLayout.isShown())contentLayout.setVisibility(View.VISIBLE);
        if(!footLayout.isShown())footLayout.setVisibility(View.VISIBLE);
        // firstReady makes the automatic start happen only once, even if onReady is reported
        // again.
        if(longClickMode && firstReady)
        {
            // Recording starts here without a press, so the direction is read here as a press
            // would read it.
            direction = orientationHelper.getDirection();
            if(shortVideoRecorder != null)shortVideoRecorder.beginSection();
            firstReady = false;
        }
        Logger.logVerbose(className,"onReady()确定的direction值为:"+direction);
    }

    @Override
    public void onError(int errorCode)
    {

    }

    /**
     * 视频录制完毕后的回调
     */
    @Override
    public void onRecordCompleted()
    {
        // Restores the idle controls on the main thread, then saves through the same saveCallback
        // path as the save button.
        runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                deleteButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                shootingButton.release();
                toolsLayout.setVisibility(View.VISIBLE);
            }
        });
        shortVideoRecorder.concatSections(saveCallback);//视频录制完毕后执行保存

    }

    @Override
    public void onRecordStopped()
    {

    }

    @Override
    public void onRecordStarted()
    {
        // Start of the current press, used by onSectionIncreased() to measure the segment length.
        pressStartTime = System.currentTimeMillis();
        progressBar.setCurrentState(SectionProgressBar.State.START);
    }

    @Override
    public void onSectionDecreased(long recordTime, long duration, int currentSection)
    {
        // Undoes one onSectionIncreased() call: removes the newest bar section, its cumulative time and one from
        // the count.
        progressBar.removeLastSection();
        // Keeps the stack and the count in step with the bar. A pop on an empty stack would throw,
        // so it relies on one push having come before.
        pauseTimes.pop();
        segmentCount--;
    }

    @Override
    public void onSectionIncreased(long recordTime, long duration, int currentSection)
    {
        // Cumulative time is the length of this press plus the previous total. For example, a 5000
        // ms first press gives 5000, and a following 3000 ms press gives 3000 + 5000 = 8000. It
        // uses wall-clock time, not the callback's recordTime.
        long currentTime = System.currentTimeMillis() - pressStartTime + (pauseTimes.isEmpty() ? 0 : pauseTimes.peek());
        pauseTimes.push(currentTime);
        progressBar.addSection(currentTime);
        progressBar.setCurrentState(SectionProgressBar.State.PAUSE);
        segmentCount++;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // With sections recorded, leaving asks for confirmation through dialog type 0. With
            // none, the screen simply finishes.
            case R.id.close: //删除片段或者退出录制界面
                if(segmentCount > 0)
                {
                    if(confirmDialog == null)
                    {
                        confirmDialog = new DeleteVideoDialog(this);
                        confirmDialog.setListener(this);
                    }
                    confirmDialog.showForType(0);
                }else
                {
                    finish();
                }

                break;
            case R.id.delete://删除最后一个视频片段
                // Does nothing when no section exists. Otherwise it asks through dialog type 1.
                if(segmentCount > 0)
                {
                    if(confirmDialog == null)
                    {
                        confirmDialog = new DeleteVideoDialog(this);
                        confirmDialog.setListener(this);
                    }
                    confirmDialog.showForType(1);
                }
                break;
            case R.id.save: //点击完成合成视频
                // Saves all recorded sections. onSaveVideoSuccess then decides whether to
                // transcode.
                shortVideoRecorder.concatSections(saveCallback);
                break;
            case R.id.uploadVideo:// 上传本地视频
                MediaPicker.openVideoPicker(this,1,false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == MediaPicker.REQUEST_CODE)
        {
            //选中视频
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Only the first selected item is used. Its compressed copy is preferred when one
            // exists.
            if(selectList != null && selectList.size() > 0)
            {
                LocalMedia media = selectList.get(0);
                if(media.isCompressed())
                {
                    selectedPath = media.getCompressPath();
                }else
                {
                    selectedPath = media.getPath();
                }
                // The orientation is measured before the token request, so it is ready when
                // onResult starts the upload.
                orientation = getVideoOrientation(selectedPath);
                if(uploader == null)uploader = new VideoUploadPresenter(this,uploadListener);
                uploader.requestUploadToken();

            }
        }
    }

    @Override
    public void onResult(String token, String key)
    {
        // Uploads in 524288-byte (512 KB) chunks above a 1048576-byte (1 MB) threshold, with a
        // connect timeout of 10 and a response timeout of 60. HTTPS use and the zone come from
        // ApiConfig.
        com.qiniu.android.storage.Configuration config = new com.qiniu.android.storage.Configuration.Builder().chunkSize(524288).putThreshhold(1048576).connectTimeout(10).useHttps(ApiConfig.uploadHttps())
                .responseTimeout(60).zone(ApiConfig.uploadZone()).build();
        com.qiniu.android.storage.UploadManager manager = new com.qiniu.android.storage.UploadManager(config);
        manager.put(selectedPath, key, token, new com.qiniu.android.storage.UpCompletionHandler()
        {
            @Override
            public void complete(final String key, com.qiniu.android.http.ResponseInfo info, JSONObject res)
            {
                //res包含hash、key等信息，具体字段取决于上传策略的设置
                if (info.isOK())
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // After a successful upload, the key and orientation are handed to the
                            // presenter on the main thread. The presenter is created here if it
                            // does not exist yet.
                            if(uploader == null)uploader = new VideoUploadPresenter(ShootingActivity.this,uploadListener);
                            uploader.uploadVideo(0,key,orientation);
                        }
                    });
                } else
                {
                    Logger.logVerbose(className, "上传失败:" + info.error);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            GeneralDialog.showWithType(ShootingActivity.this,"上传失败",GeneralDialog.TYPE_WARNING).show();
                        }
                    });
                }
            }
        }, null);
    }

    @Override
    public void onDone()
    {
        Toast.makeText(this,"上传成功",Toast.LENGTH_LONG).show();
    }

    /**
     * 获取视频的方向
     */
    public int getVideoOrientation(String path)
    {
        // Reads the frame size from the file metadata. For example, 1920x1080 (w > h) gives 3 and
        // 1080x1920 gives 1.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path);
        String height = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        Logger.logVerbose(className,"width:"+width+",height:"+height);
        try
        {
            // The retriever is released before parsing. A missing height or width makes parseInt
            // throw, which leads to 0.
            media.release();
            int h = Integer.parseInt(height);
            int w = Integer.parseInt(width);
            if(w > h)
            {
                return 3;
            }
        }catch (Exception e)
        {
            return 0;
        }

        return 1;
    }

    @Override
    public void onBeautyEnabled()
    {
        // The beauty setting is passed again after toggling, so the recorder picks up the change.
        faceBeautySetting.setEnable(true);
        // The face beauty setting is passed again after toggling, so the recorder picks up the change.
        shortVideoRecorder.updateFaceBeautySetting(faceBeautySetting);
    }

    @Override
    public void onBeautyDisabled()
    {
        faceBeautySetting.setEnable(false);
        shortVideoRecorder.updateFaceBeautySetting(faceBeautySetting);
    }

    @Override
    public void onFilterEnabled()
    {
        if(filterList != null)
        {
            // Only changes the list's visibility. The chosen filter stays applied.
            filterList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFilterDisabled()
    {
        if(filterList != null)
        {
            filterList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCameraSwitchOn() {

        // Both on and off call switchCamera, so each toggle flips the camera whichever state the
        // button reports.
        if(shortVideoRecorder != null)shortVideoRecorder.switchCamera();
    }

    @Override
    public void onCameraSwitchOff()
    {
        if(shortVideoRecorder != null)
        {
            shortVideoRecorder.switchCamera();
        }
    }

    @Override
    public void onFilterSelected(String path)
    {
        // A null path leaves the current filter unchanged.
        if(path != null && shortVideoRecorder != null)
        {
            shortVideoRecorder.setBuiltinFilter(path);
        }
    }

    /**
     * 按住录制按钮时
     */
    @Override
    public void onShootingStart()
    {
        // Hides editing controls while recording. The filter list is hidden only when the filter
        // button is selected, and onShootingEnd shows it again under the same condition.
        deleteButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        toolsLayout.setVisibility(View.GONE);
        if(filterButton.isSelected())
        {
            filterList.setVisibility(View.GONE);
        }
        if(shortVideoRecorder != null)shortVideoRecorder.beginSection();
        // Reads the direction once per recording: when it is unset or no section exists yet. Later
        // presses keep the first value.
        if (direction == null || segmentCount==0)
        {
            direction = orientationHelper.getDirection();
            Logger.logVerbose(className,"onShootingBtnDown()确定的direction值(第一次获取)为:"+direction);
        }
        Logger.logVerbose(className,"onShootingBtnDown()确定的direction值为:"+direction);
    }

    /**
     * 松开录制按钮时
     */
    @Override
    public void onShootingEnd()
    {
        deleteButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        toolsLayout.setVisibility(View.VISIBLE);
        if(filterButton.isSelected())
        {
            filterList.setVisibility(View.VISIBLE);
        }
        // Ending the section makes the recorder report onSectionIncreased, which updates the bar
        // and counters.
        if(shortVideoRecorder != null)shortVideoRecorder.endSection();
    }

    /**
     * 实现删除对话框的功能
     */
    @Override
    public void onDeleteCurrent()
    {
        if(shortVideoRecorder != null)
        {
            // Leaves the screen. Recorded sections are not saved.
            finish();
        }
    }

    @Override
    public void onDeletePrevious()
    {
        // The bar, pauseTimes and segmentCount change only when the recorder later reports
        // onSectionDecreased.
        if(shortVideoRecorder != null)shortVideoRecorder.deleteLastSection();
    }

    /**
     * 接受退出界面的广播
     */
    public class ReleaseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Skips finish when the activity is already finishing.
            if (intent.getAction().equals("releaseVideoSuccess") && !ShootingActivity.this.isFinishing())
            {
                finish();
            }
        }
    }

    /**
     * 按下返回键的事件操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Mirrors the close button: it confirms when sections exist, otherwise it finishes.
            if(segmentCount > 0)
            {
                if(confirmDialog == null)
                {
                    confirmDialog = new DeleteVideoDialog(this);
                    confirmDialog.setListener(this);
                }
                confirmDialog.showForType(0);
            }else
            {
                finish();
            }
            // Returning true consumes back, so the default back handling does not also finish the
            // screen. Other keys return false without calling super.
            return true;
        }
        return false;
    }

    @Override
    public void onDurationTooShort()
    {

    }
}
