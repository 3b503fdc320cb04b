/*
 * Runs three network operations: loading a video's details, liking or unliking a video, and
 * following or unfollowing a user. Each public entry method stores its arguments in fields and
 * submits a Runnable to the shared thread pool. That Runnable builds a parameter map, calls
 * ApiService and sorts the reply into a message code: -1002 network error, -1001 not JSON, -2
 * session code 105–107, -1 other server error, 0 success. The code is posted to a Handler, which
 * shows dialogs and calls whichever listener the constructor supplied. The Handlers use the
 * default constructor, which binds them to the Looper of the thread that creates this model.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.quavifen.entity.BaseEntity;
import com.quavifen.entity.VideoDetails;
import com.quavifen.listener.DetailListener;
import com.quavifen.listener.AttentionListListener;
import com.quavifen.listener.FansListListener;
import com.quavifen.listener.VideoDetailsListener;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.GeneralDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Each constructor sets exactly one of the four listener fields and leaves the others null, so the
 * handlers null-check before every listener call except in the detail path.
 */
public class VideoDetailsModel extends BaseModel {
    private VideoDetailsListener detailListener;
    private AttentionListListener attentionListener;
    private FansListListener fansListener;
    private DetailListener userDetailListener;
    /**
     * Read by followTask when it runs, not when followUser is called.
     */
    private int userId;//关注用户
    private int followOp; //关注操作类型
    /**
     * likeHandler treats 1 as "like" and any other value as "unlike" when choosing its success
     * text.
     */
    private int likeOp; //喜欢
    /**
     * Created lazily on the worker thread on first use and then kept for later calls.
     */
    private ApiService detailApiClient, likeApiClient, followApiClient;
    /**
     * The maps are kept between calls, and each run overwrites its keys with put.
     */
    private Map<String, Object> detailParams, likeParams, followParams;
    /**
     * Shared by loadDetail and likeVideo, so a later call of either replaces the id that a pending
     * detail retry will reload.
     */
    private Integer videoId;

    private final String TAG = "VideoDetailsModel";
    private Context context;

    public VideoDetailsModel(Context context, VideoDetailsListener listener) {
        super();
        this.context = context;
        detailListener = listener;
    }

    public VideoDetailsModel(Context context, FansListListener listener) {
        super();
        this.context = context;
        fansListener = listener;
    }

    public VideoDetailsModel(Context context, AttentionListListener listener) {
        super();
        this.context = context;
        attentionListener = listener;
    }

    public VideoDetailsModel(Context context, DetailListener listener) {
        super();
        this.context = context;
        userDetailListener = listener;
    }

    @Override
    public void cancel() {
        // A task checks its flag only when its while loop is entered, so this stops only tasks
        // that have not started yet; a request already sent still posts its result.
        likeFinished = true;
        followFinished = true;
        detailFinished = true;
    }

    /**
     * 加载视频详情
     */
    private volatile boolean detailFinished = false;
    /**
     * The loop body runs at most once because it breaks at the end. The loop only lets a cancel
     * that arrives before the start skip the request.
     */
    private Runnable detailTask = new Runnable() {
        @Override
        public void run() {
            while (!detailFinished) {
                if (detailApiClient == null)
                    detailApiClient = new ApiService();
                if (detailParams == null)
                    detailParams = new HashMap<String, Object>();
                // videoId is read when the task runs, so two quick loadDetail calls can both send
                // the later id.
                detailParams.put("video_id", videoId);
                Message msg = detailHandler.obtainMessage();
                String data = "";
                // Logged-in users get the token-bearing variant; anonymous users get the plain
                // detail call.
                if (UserPrefs.isLogin(context)) {//如果已登录，则请求 加登录参数的接口
                    data = detailApiClient.getDetailWithContext(context, UserPrefs.getAccessToken(context), detailParams);
                } else {
                    data = detailApiClient.getDetail(detailParams);
                }
                Logger.logVerbose("视频详情", data);
                if (CommonUtils.isNetworkError(data)) {
                    msg.what = -1002;
                    msg.obj = data;
                } else if (!CommonUtils.isValidJson(data)) {
                    msg.what = -1001;
                } else {
                    Gson gson = new Gson();
                    BaseEntity result = gson.fromJson(data, BaseEntity.class);
                    // On code 0, only the video_detail object from the response data is handed on;
                    // the handler casts it to VideoDetails.
                    if (result.getCode() == 0) {
                        msg.what = 0;
                        msg.obj = result.getData().getVideo_detail();
                    } else {
                        // For codes 105, 106 and 107 this path logs the user out locally and posts
                        // -2; the handler answers by loading the detail again.
                        if (result.getCode() == 105 || result.getCode() == 106 || result.getCode() == 107) {
                            UserPrefs.logout(context);
                            msg.what = -2;
                        } else {
                            msg.what = -1;
                            msg.obj = result.getMsg();
                        }
                    }
                }
                // Delivery goes to detailHandler's Looper thread, so dialogs and listener calls
                // happen there and not on the pool thread.
                msg.sendToTarget();
                break;

            }
        }
    };
    public void loadDetail(Integer _videoId) {
        videoId = _videoId;
        detailFinished = true;
        // The net effect of these two writes is a cleared flag, so a cancel from an earlier call
        // does not stop the newly submitted task.
        detailFinished = false;
        // The same Runnable instance is submitted on every call.
        CommonUtils.getThreadPool().execute(detailTask);
    }
    private Handler detailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1002:
                    // For -1002, msg.obj holds the raw network-error string, which is both shown
                    // and passed to the listener.
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    detailListener.onError(-1002, (String) msg.obj);
                    break;
                case -1001:
                    GeneralDialog.showWithType(context, "加载失败(-1001)", GeneralDialog.TYPE_WARNING).show();
                    detailListener.onError(-1001, "不是标准的JSON");
                    break;
                case -1:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    detailListener.onError(-1, (String) msg.obj);
                    break;
                case -2://登录过期
                    // Each -2 message resubmits the detail request with the stored videoId.
                    loadDetail(videoId);
                    break;
                case 0:
                    detailListener.onVideoLoaded((VideoDetails) msg.obj);
                    break;
            }
        }
    };

    /**
     * 喜欢视频
     */
    private volatile boolean likeFinished = false;
    private Runnable likeTask = new Runnable() {
        @Override
        public void run() {
            while (!likeFinished) {
                if (likeApiClient == null)
                    likeApiClient = new ApiService();
                if (likeParams == null)
                    likeParams = new HashMap<String, Object>();
                likeParams.put("video_id", videoId);
                likeParams.put("op", likeOp);
                // The like request always sends the access token, unlike the detail request, which
                // checks the login state first.
                String data = likeApiClient.likeVideo(context, UserPrefs.getAccessToken(context), likeParams);
                Message msg = likeHandler.obtainMessage();
                if (CommonUtils.isNetworkError(data)) {
                    msg.what = -1002;
                    msg.obj = data;
                } else if (!CommonUtils.isValidJson(data)) {
                    msg.what = -1001;
                } else {
                    Gson gson = new Gson();
                    BaseEntity result = gson.fromJson(data, BaseEntity.class);
                    if (result.getCode() == 0) {
                        msg.what = 0;
                    } else {
                        if (result.getCode() == 105 || result.getCode() == 106 || result.getCode() == 107) {//会话过期
                            // Here an expired session is reported through the inherited
                            // sendLoginOverdueWithCode instead of a direct logout.
                            sendLoginOverdueWithCode(context, result.getCode());
                            msg.what = -2;
                        } else {
                            msg.what = -1;
                            msg.obj = result.getMsg();
                        }
                    }
                }

                msg.sendToTarget();
                break;
            }
        }
    };
    public void likeVideo(int _videoId, int op) {
        videoId = _videoId;
        likeOp = op;
        likeFinished = true;
        likeFinished = false;
        // The loading dialog does not close by itself. This model is its dismiss callback, so
        // closing it runs onDismissed, which stops like and follow tasks that have not started.
        GeneralDialog.showLoading(context, "正在操作").setAutoDismiss(false).setOnDismissCallback(this).show();
        CommonUtils.getThreadPool().execute(likeTask);
    }
    private Handler likeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1002:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    break;
                case -1001:
                    GeneralDialog.showWithType(context, "加载失败(-1001)", GeneralDialog.TYPE_WARNING).show();
                    break;
                case -1:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    break;
                case -2://登录过期
                    // On an expired session the loading dialog is only closed; unlike the detail
                    // path, nothing is retried.
                    GeneralDialog.getInstance(context).dismiss();
                    break;
                case 0:
                    // For example, op 1 shows "喜欢了视频" and op 0 shows "取消了喜欢".
                    if (likeOp == 1) {
                        GeneralDialog.showWithType(context, "喜欢了视频", GeneralDialog.TYPE_SUCCESS).show();
                    } else {
                        GeneralDialog.showWithType(context, "取消了喜欢", GeneralDialog.TYPE_SUCCESS).show();
                    }
                    // Only the VideoDetailsListener constructor sets detailListener; the other
                    // constructors get no like callback.
                    if (detailListener != null) detailListener.onLiked();
                    break;
            }
        }
    };

    /**
     * 关注用户
     */
    private volatile boolean followFinished = false;

    private Runnable followTask = new Runnable() {
        @Override
        public void run() {
            while (!followFinished) {
                if (followApiClient == null)
                    followApiClient = new ApiService();
                if (followParams == null)
                    followParams = new HashMap<String, Object>();
                followParams.put("user_id", userId);
                followParams.put("op", followOp);
                // Logs the full parameter map, user_id and op, before the request.
                Logger.logInfo("关注", "参数:" + followParams.toString());
                // The token is sent whatever the login state.
                String data = followApiClient.followUser(context, UserPrefs.getAccessToken(context), followParams);
                Message msg = followHandler.obtainMessage();
                if (CommonUtils.isNetworkError(data)) {
                    msg.what = -1002;
                    msg.obj = data;
                } else if (!CommonUtils.isValidJson(data)) {
                    msg.what = -1001;
                } else {
                    Gson gson = new Gson();
                    BaseEntity result = gson.fromJson(data, BaseEntity.class);
                    if (result.getCode() == 0) {
                        msg.what = 0;
                    } else {
                        if (result.getCode() == 105 || result.getCode() == 106 || result.getCode() == 107) {//会话过期
                            sendLoginOverdueWithCode(context, result.getCode());
                            msg.what = -2;
                        } else {
                            msg.what = -1;
                            msg.obj = result.getMsg();
                        }
                    }
                }

                msg.sendToTarget();
                break;
            }
        }
    };
    public void followUser(final int _userId, int op) {
        userId = _userId;
        followOp = op;
        followFinished = true;
        followFinished = false;
        // Unlike likeVideo, this shows no loading dialog, so onDismissed is reached only through
        // another dialog.
        CommonUtils.getThreadPool().execute(followTask);
    }
    private Handler followHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1002:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    break;
                case -1001:
                    GeneralDialog.showWithType(context, "加载失败(-1001)", GeneralDialog.TYPE_WARNING).show();
                    break;
                case -1:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    break;
                case -2://登录过期
                    GeneralDialog.getInstance(context).dismiss();
                    break;
                case 0:
                    // On success, any open dialog is closed and then every non-null listener is
                    // notified. Because each constructor sets one listener, one callback fires.
                    GeneralDialog.getInstance(context).dismiss();
                    if (detailListener != null) detailListener.onFollowed();
                    if (userDetailListener != null) userDetailListener.onChangeSaved();
                    if (fansListener != null) fansListener.onFollowed();
                    if (attentionListener != null) attentionListener.onFollowed();
                    break;
            }
        }
    };

    @Override
    public void onDismissed() {
        // Only the like and follow flags are set here; a detail load that is waiting still runs,
        // and only cancel stops it.
        super.onDismissed();
        likeFinished = true;
        followFinished = true;
    }
}
