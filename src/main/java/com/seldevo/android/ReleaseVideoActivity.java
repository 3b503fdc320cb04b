/*
 * Lets the user publish a short video with a description, theme tags and mentioned users, either
 * as a fresh upload of a local file or as a forward of an existing video by id. onCreate reads the
 * launch extras, binds the views, registers a broadcast receiver and shows a preview image: a
 * remote cover when forwarding, otherwise a frame taken from the local file. Tapping release on a
 * new video asks the presenter for an upload token; onResult then uploads the file and, on
 * success, submits the release on the UI thread with the uploaded key. Other screens feed tags and
 * mentioned users back through broadcasts, and a releaseVideoSuccess broadcast closes this screen.
 */
package com.seldevo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTrimmer;
import com.qiniu.pili.droid.shortvideo.PLVideoFrame;
import com.quavifen.callback.StringPairCallback;
import com.quavifen.model.ReleaseVideoModel;
import com.quavifen.util.ApiConfig;
import com.quavifen.util.LocationHelper;
import com.quavifen.util.Logger;
import com.quavifen.widget.AhImageView;
import com.quavifen.widget.AtUserTagLayout;
import com.quavifen.widget.GeneralDialog;
import com.quavifen.widget.ReleaseBtn;
import com.quavifen.widget.ThemeTagLayout;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ReleaseVideoActivity extends BaseActivity implements View.OnClickListener, StringPairCallback {

    private ReleaseBtn releaseButton;
    private ImageView previewImage;
    private EditText descriptionEdit;
    private TextView writeThemeText;
    private TextView atUserText;
    private ThemeTagLayout themeTagLayout;
    private AtUserTagLayout atUserTagLayout;
    private TextView associatedVideoText;
    private AhImageView backButton;
    /**
     * Created in onCreate only for a new video; it stays null when forwarding.
     */
    private PLShortVideoTrimmer trimmer;
    private String videoPath;
    /**
     * Created lazily on the first release tap and reused afterwards; onDestroy cancels it only if
     * it was ever created.
     */
    private ReleaseVideoModel releasePresenter;
    private LocationHelper locationHelper;
    private ActionReceiver actionReceiver;

    /**
     * Set from the isForwarding extra: true sends videoId to forwardVideo and previews coverImage,
     * false uploads the file at videoPath.
     */
    private boolean forwarding = false;
    private String coverImage;
    /**
     * Falls back to -1 when the videoId extra is absent; direction likewise falls back to 0.
     */
    private Integer videoId;
    private Integer direction;

    /**
     * The same gray square serves as both the loading placeholder and the failure image for the
     * cover.
     */
    private final int placeholderRes = R.drawable.gray_square;
    private final int errorRes = R.drawable.gray_square;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_video);
        // Built before anything else, so onClick, onResult and onDestroy can use it without null
        // checks.
        locationHelper = new LocationHelper(this);
        readExtrasAndBindViews();
        registerActionReceiver();
        // Output folder for the trimmer's trimmed.mp4, created up front so the path handed to the
        // trimmer has an existing parent.
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/ShortVideo/";
        File fileDir = new File(dirPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        if(forwarding){
            // Loads the cover centre-cropped without a fade, showing a one-tenth-size thumbnail of
            // the same image first.
            Glide.with(this)
                    .load(coverImage)
                    .apply(new com.bumptech.glide.request.RequestOptions().centerCrop().dontAnimate()
                            .placeholder(placeholderRes)
                            .error(errorRes))
                    .thumbnail(0.1f)
                    .into(previewImage);
        }else {
            trimmer = new PLShortVideoTrimmer(this, videoPath, dirPath + "trimmed.mp4");
            // Takes an early frame of the local video as the still preview; this branch needs
            // videoPath to point at a readable file.
            PLVideoFrame frame = trimmer.getVideoFrameByTime(1, false);
            previewImage.setImageBitmap(frame.toBitmap());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (releasePresenter != null) {
            releasePresenter.cancel();
        }
        if (actionReceiver != null) {
            // A context-registered receiver has to be unregistered before the activity goes away,
            // or the system reports it as leaked.
            unregisterReceiver(actionReceiver);
        }
        locationHelper.stopLocationUpdates();
    }

    private void registerActionReceiver() {
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("writeThemeSuccess");
        filter.addAction("selectThemeSuccess");
        filter.addAction("atUserSelectedSuccess");
        filter.addAction("releaseVideoSuccess");
        // The overload with a flag exists only from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out, and older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
    }

    private void readExtrasAndBindViews() {
        videoPath = getIntent().getStringExtra("filePath");
        forwarding = getIntent().getBooleanExtra("isForwarding", false);
        coverImage = getIntent().getStringExtra("cover_img");
        videoId = getIntent().getIntExtra("videoId", -1);
        direction = getIntent().getIntExtra("direction", 0);
        backButton = (AhImageView) findView(R.id.back);
        releaseButton = (ReleaseBtn) findView(R.id.release);
        previewImage = (ImageView) findView(R.id.preview);
        descriptionEdit = (EditText) findView(R.id.edit);
        writeThemeText = (TextView) findView(R.id.writeTheme);
        atUserText = (TextView) findView(R.id.atUser);
        themeTagLayout = (ThemeTagLayout) findView(R.id.themeTagLayout);
        atUserTagLayout = (AtUserTagLayout) findView(R.id.atUserTagLayout);
        associatedVideoText = (TextView) findView(R.id.associated);
        backButton.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        writeThemeText.setOnClickListener(this);
        atUserText.setOnClickListener(this);
        associatedVideoText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                this.finish();
                break;
            case R.id.release:
                // The button's click time gates repeat taps: a tap counts only when isClickAllowed
                // agrees, and stamping the current time starts the next interval, so a quick
                // double tap cannot start two releases.
                if (releaseButton.isClickAllowed()) {
                    releaseButton.setClickTimeMillis(System.currentTimeMillis());
                    // Forwarding needs no upload, so the existing video id goes straight to
                    // forwardVideo with the current description, location, theme ids, new theme
                    // names and mentioned users.
                    if (forwarding) {
                        if (releasePresenter == null) {
                            releasePresenter = new ReleaseVideoModel(this, this);
                        }
                        releasePresenter.forwardVideo(videoId, descriptionEdit.getText().toString(), direction,
                                locationHelper.getLocation(), themeTagLayout.getExistingThemeIds(),
                                themeTagLayout.getNewThemeNames(), atUserTagLayout.getAtUserList());
                    } else {
                        if (releasePresenter == null) {
                            releasePresenter = new ReleaseVideoModel(this, this);
                        }
                        // For a new video only a token is requested here; the upload and the
                        // release call continue in onResult.
                        releasePresenter.requestUploadToken();
                    }
                }
                break;
            case R.id.preview:
                Intent intent = new Intent(this, PreviewVideoActivity.class);
                intent.putExtra("videoPath", videoPath);
                startActivity(intent);
                break;
            case R.id.writeTheme:
                startActivity(new Intent(this, WriteThemeActivity.class));
                break;
            case R.id.atUser:
                startActivity(new Intent(this, AtUserListActivity.class));
                break;
            case R.id.associated:
                startActivity(new Intent(this, SelectAssociatedVideoActivity.class));
                break;
        }
    }

    // Uploads the video with the received token and key, then submits the release on success
    @Override
    public void onResult(String token, final String key) {
        // Uploads in 512 KiB chunks (1024 * 512 bytes) for files above the 1 MiB threshold, with a
        // 10 second connect and 60 second response timeout; HTTPS and the storage zone come from
        // ApiConfig.
        com.qiniu.android.storage.Configuration config = new com.qiniu.android.storage.Configuration.Builder()
                .chunkSize(1024 * 512)
                .putThreshhold(1024 * 1024)
                .connectTimeout(10)
                .useHttps(ApiConfig.uploadHttps())
                .responseTimeout(60)
                .zone(ApiConfig.uploadZone())
                .build();
        com.qiniu.android.storage.UploadManager uploadManager = new com.qiniu.android.storage.UploadManager(config);
        // Sends the local file under the server-issued key with no extra upload options; the
        // release request receives the key passed back to the completion handler, not the
        // requested one.
        uploadManager.put(videoPath, key, token, new com.qiniu.android.storage.UpCompletionHandler() {
            @Override
            public void complete(final String uploadedKey, com.qiniu.android.http.ResponseInfo info, JSONObject jsonObject) {
                if (info.isOK()) {
                    // Views and the presenter are touched only inside runOnUiThread, since Android
                    // views must be read and changed on the main thread.
                    ReleaseVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the form as it stands when the upload finishes, so edits made
                            // during the upload are included.
                            releasePresenter.releaseVideo(descriptionEdit.getText().toString(), uploadedKey, direction,
                                    locationHelper.getLocation(), themeTagLayout.getExistingThemeIds(),
                                    themeTagLayout.getNewThemeNames(), atUserTagLayout.getAtUserList());
                        }
                    });
                } else {
                    // On failure the error is only logged and a warning dialog shown; no release
                    // is submitted, and tapping release again requests a fresh token.
                    Logger.logVerbose(className, "上传失败:" + info.error);
                    ReleaseVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GeneralDialog.showWithType(ReleaseVideoActivity.this, "上传失败", GeneralDialog.TYPE_WARNING).show();
                        }
                    });
                }
            }
        }, null);
    }

    /**
     * Listens for the four actions added in registerActionReceiver; the filter keeps any other
     * action from arriving.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("writeThemeSuccess")) {
                // Missing id extras default to -1; the first argument is true for
                // writeThemeSuccess and false for selectThemeSuccess, the only difference between
                // the two branches.
                themeTagLayout.addThemeTag(true, intent.getIntExtra("id", -1), intent.getStringExtra("name"));
            } else if (intent.getAction().equals("selectThemeSuccess")) {
                themeTagLayout.addThemeTag(false, intent.getIntExtra("id", -1), intent.getStringExtra("name"));
            } else if (intent.getAction().equals("atUserSelectedSuccess")) {
                // Both lists are passed to addAtUsers exactly as the broadcast carried them.
                ArrayList<Integer> idList = intent.getIntegerArrayListExtra("id");
                ArrayList<String> nameList = intent.getStringArrayListExtra("name");
                atUserTagLayout.addAtUsers(idList, nameList);
            } else if (intent.getAction().equals("releaseVideoSuccess")) {
                // The isFinishing check keeps a repeated broadcast from finishing the screen
                // twice.
                if (!ReleaseVideoActivity.this.isFinishing())
                    ReleaseVideoActivity.this.finish();
            }
        }
    }

}
