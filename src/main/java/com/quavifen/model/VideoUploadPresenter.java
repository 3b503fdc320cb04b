/*
 * Submits a video upload request (type, data, direction) together with the user's access token on
 * CommonUtils' executor while a loading dialog is shown, and reports to an UploadResultListener.
 * uploadVideo stores the parameters, shows a dialog that does not dismiss itself and queues
 * uploadRunnable. The runnable sends one request and maps the reply to a message code. Server
 * codes 105, 106 and 107 go to sendLoginOverdueWithCode and become -2, which only closes the
 * dialog. Other failures show a warning dialog. Separately, requestUploadToken starts the base
 * class's token request, and onTokenReady passes the token and key on to onResult.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.quavifen.entity.BaseEntity;
import com.quavifen.listener.UploadResultListener;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.GeneralDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 点击上传视频的model层
 */

public class VideoUploadPresenter extends BaseModel {
    private Context context;
    private ApiService uploadApi;
    private Map<String, Object> uploadParams;
    private UploadResultListener view;
    private String uploadData;
    private int uploadType, direction;
    /**
     * True makes a queued uploadRunnable skip its request. uploadVideo resets it, and cancel,
     * onDismissed and the runnable itself set it.
     */
    private boolean uploadFinished = false;

    /**
     * 构造函数
     */
    public VideoUploadPresenter(Context context, UploadResultListener view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void cancel() {
        uploadFinished = true;
    }

    @Override
    public void onTokenReady(String token, String key) {
        // The token and key come from the request started in requestUploadToken and reach the view
        // unchanged.
        view.onResult(token, key);
    }

    public void requestUploadToken() {
        super.startTokenRequest(context);
    }

    public void uploadVideo(int type, String data, int direction) {
        this.uploadType = type;
        this.uploadData = data;
        this.direction = direction;
        // The net value is false, so the run queued below sends its request.
        uploadFinished = true;
        uploadFinished = false;
        GeneralDialog.showLoading(context, "正在上传")
                .setAutoDismiss(false)
                .setOnDismissCallback(this).show();
        CommonUtils.getExecutor().execute(uploadRunnable);
    }

    private Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            // This loop runs at most once, because the flag is set to true after the message is
            // sent.
            while (!uploadFinished) {
                if (uploadApi == null) {
                    uploadApi = new ApiService();
                }
                if (uploadParams == null) {
                    uploadParams = new HashMap<>();
                }
                // The map is reused between uploads; all three keys are overwritten from the
                // latest uploadVideo call.
                uploadParams.put("direction",direction);
                uploadParams.put("type", uploadType);
                uploadParams.put("data", uploadData);

                String response = uploadApi.uploadVideo(context,
                        UserPrefs.getAccessToken(context), uploadParams);
                Message message = uploadHandler.obtainMessage();

                // Error text gives -1002 with the text, JSON code 0 gives 0 with the entity, codes
                // 105 to 107 give -2, any other code gives -1 with msg, and non-JSON gives -1001.
                if (CommonUtils.isErrorMessage(response)) {
                    message.what = -1002;
                    message.obj = response;
                } else if (CommonUtils.isJson(response)) {
                    BaseEntity baseEntity = new Gson().fromJson(response, BaseEntity.class);

                    if (baseEntity.getCode() == 0) {
                        message.what = 0;
                        message.obj = baseEntity;
                    } else if(baseEntity.getCode() == 105){
                        sendLoginOverdueWithCode(context, 105);
                        message.what = -2;
                    }else if(baseEntity.getCode() == 106){
                        sendLoginOverdueWithCode(context, 106);
                        message.what = -2;
                    }else if(baseEntity.getCode() == 107){
                        sendLoginOverdueWithCode(context, 107);
                        message.what = -2;
                    }else {
                        message.what = -1;
                        message.obj = baseEntity.getMsg();
                    }
                } else {
                    message.what = -1001;
                }
                message.sendToTarget();
                uploadFinished = true;
            }
        }
    };
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1002:
                    // On failure the error text is shown in a dialog. The view hears only about
                    // success, through onUploaded.
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    break;
                case -1001:
                    GeneralDialog.showWithType(context, "加载失败(-1001)", GeneralDialog.TYPE_WARNING).show();
                    break;
                case 0:
                    // The loading dialog is closed before the view is told about the success.
                    GeneralDialog.getInstance(context).dismiss();
                    view.onUploaded();
                    break;
                case -1:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    break;
                case -2:
                    // The login-overdue case was already passed on in the runnable, so the handler
                    // only closes the loading dialog.
                    GeneralDialog.getInstance(context).dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDismissed() {
        // After the base class's handling, a dismissed loading dialog stops an upload that has not
        // yet started.
        super.onDismissed();
        uploadFinished = true;
    }
}
