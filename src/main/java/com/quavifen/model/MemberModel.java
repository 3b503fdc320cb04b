/*
 * Loads a user's profile and paged video list, and changes the signed-in user's head image and
 * nickname. Each server call runs on the CommonUtils thread pool, and its outcome reaches the
 * listener through a Handler. Each operation pairs a Runnable with a Handler. The Runnable builds
 * its parameter map, calls ApiService, parses the reply with Gson into BaseEntity and maps it to a
 * message code; the Handler turns that code into dialogs and listener calls. The codes are 0 for
 * success, -1 for a server message, -1001 for a non-JSON reply, -1002 for a request error and -2
 * after sendLoginOverdueWithCode. Profile and video results share the items list, userId and
 * nextVideoId, so each public load method chooses which of them to reset before its request.
 */
package com.quavifen.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.quavifen.entity.BaseEntity;
import com.quavifen.entity.Data;
import com.quavifen.util.ApiConfig;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.GeneralDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The Handlers are built with the no-argument constructor, so they bind to the Looper of the
 * thread that constructs the model. handleMessage runs on that thread, which is where every dialog
 * is shown and every listener method is called.
 */
public class MemberModel extends BaseModel {

    private final String tag = "MemberModel";
    private Context context;

    /**
     * Receives onUpdated, onSuccess, onError, onHeadImgChanged and onChangeSaved, each called only
     * from one of the Handlers below.
     */
    private com.quavifen.listener.DetailListener view;

    /**
     * Local file path stored by uploadHeadImg and read later by doUpload when the transfer starts.
     */
    private String imagePath;
    /**
     * Reused across uploads; each run overwrites only its key entry.
     */
    private Map<String, Object> uploadParams;
    private ApiService uploadClient;
    /**
     * Set true by cancel and onDismissed, and reset to false just before each execute of
     * uploadTask.
     */
    private volatile boolean uploadDone = false;
    private Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            // The body ends with break, so it runs at most once per execute. If the flag is
            // already true when the task starts (after cancel or a dismissed dialog), nothing is
            // requested or sent.
            while (!uploadDone) {
                if (uploadClient == null) {
                    uploadClient = new ApiService();
                }

                if (uploadParams == null) {
                    uploadParams = new HashMap<>();
                }

                // fileKey is set by onHeadTokenReady, and this task is only started after the file
                // upload reports OK, so the key is already in place.
                uploadParams.put("key", fileKey);

                Message message = uploadHandler.obtainMessage();

                String result = uploadClient.uploadHeadimg(context, UserPrefs.getAccessToken(context), uploadParams);

                if (CommonUtils.isRequestError(result)) {
                    message.what = -1002;
                    message.obj = result;
                } else if (CommonUtils.isJson(result)) {
                    Gson gson = new Gson();

                    BaseEntity entity = gson.fromJson(result, BaseEntity.class);

                    if (entity.getCode() == 0) {
                        // The stored value joins prefix and key with a slash, so prefix p and key
                        // k give p/k; uploadHandler passes the same string to the listener.
                        UserPrefs.setHeadImg(context, keyPrefix + "/" + fileKey);
                        message.what = 0;
                    } else if (entity.getCode() == 105 || entity.getCode() == 106 || entity.getCode() == 107) {
                        // Codes 105, 106 and 107 are handed to sendLoginOverdueWithCode, and the
                        // handler's -2 case then only dismisses the dialog.
                        sendLoginOverdueWithCode(context, entity.getCode());
                        message.what = -2;
                    } else {
                        message.what = -1;
                        message.obj = entity.getMsg();
                    }
                } else {
                    message.what = -1001;
                }

                message.sendToTarget();

                break;
            }
        }
    };

    /**
     * fileKey and keyPrefix are set together in onHeadTokenReady, then read on the worker thread
     * and again in uploadHandler.
     */
    private String fileKey;
    private String keyPrefix;

    /**
     * Rows shared by profile and video results: profileHandler appends header rows and
     * videoHandler appends video rows. The methods that clear it start a new list, and the same
     * list object is passed to the listener on every result.
     */
    private List<HashMap<String, Object>> items = new ArrayList<>();

    /**
     * Only the load methods write it, and they leave it false, so profileTask's body runs on every
     * execute; cancel and onDismissed leave it unchanged.
     */
    private volatile boolean profileDone = false;
    private Map<String, Object> profileParams;

    private ApiService profileClient;
    /**
     * Null means the server gets an empty user_id. The first successful profile or video result
     * then fills it from UserPrefs, and later requests send that id.
     */
    private Integer userId;

    private Runnable profileTask = new Runnable() {
        @Override
        public void run() {
            // Same single-pass loop as uploadTask: the body ends with break, so each execute makes
            // one request.
            while (!profileDone) {
                if (profileClient == null) {
                    profileClient = new ApiService();
                }

                if (profileParams == null) {
                    profileParams = new HashMap<>();
                }

                if (userId == null) {
                    // An empty user_id is sent when no user has been chosen, as after
                    // reloadProfile.
                    profileParams.put("user_id", "");
                } else {
                    profileParams.put("user_id", userId);
                }

                String result = profileClient.getUserDetail(context, UserPrefs.getAccessToken(context), profileParams);

                Logger.logDebug(tag, result);

                Message message = profileHandler.obtainMessage();

                if (CommonUtils.isRequestError(result)) {
                    message.what = -1002;
                    message.obj = result;
                } else if (CommonUtils.isJson(result)) {
                    Gson gson = new Gson();

                    BaseEntity entity = gson.fromJson(result, BaseEntity.class);

                    if (entity.getCode() == 0) {
                        message.what = 0;
                        // The whole entity goes to profileHandler, which reads its detail and
                        // video list on the Handler's thread.
                        message.obj = entity;
                    } else if (entity.getCode() == 105 || entity.getCode() == 106 || entity.getCode() == 107) {
                        sendLoginOverdueWithCode(context, entity.getCode());
                        message.what = -2;
                    } else {
                        message.what = -1;
                        message.obj = entity.getMsg();
                    }
                } else {
                    message.what = -1001;
                }

                message.sendToTarget();

                break;
            }
        }
    };

    /**
     * Fills items with header rows built from the profile detail, and calls view.onUpdated.
     */
    @SuppressLint("HandlerLeak")
    private Handler profileHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    HashMap<String, Object> profile = new HashMap<>();

                    BaseEntity baseEntity = (BaseEntity) message.obj;

                    Data data = baseEntity.getData();

                    profile.clear();
                    profile.put("detail", baseEntity.getData().getDetail());
                    profile.put("headImg", baseEntity.getData().getDetail().getHead_img());
                    profile.put("nickName", baseEntity.getData().getDetail().getNickname());
                    profile.put("userName", baseEntity.getData().getDetail().getUser_name());
                    profile.put("isFollow", baseEntity.getData().getDetail().getIs_follow());
                    profile.put("fansTotal", baseEntity.getData().getDetail().getFans_total());
                    profile.put("followTotal", baseEntity.getData().getDetail().getFollow_total());
                    profile.put("nextVideoId", baseEntity.getData().getNext_video_id());

                    // When no user was requested, the id comes from UserPrefs here and stays in
                    // userId for later video requests.
                    if (userId == null) {
                        userId = UserPrefs.getUserId(context);
                        profile.put("userId", userId);
                    } else {
                        profile.put("userId", userId);
                    }

                    // With no videos, one header row is added. Otherwise one header row per video
                    // is added, each with the same profile fields. For example, a reply with 3
                    // videos appends 3 identical rows and passes the last one as profile.
                    if (data.getVideo_list().size() == 0) {
                        items.add(profile);

                    } else {
                        for (int i = 0; i < data.getVideo_list().size(); i++) {
                            HashMap<String, Object> row = new HashMap<>();

                            row.clear();
                            row.put("detail", baseEntity.getData().getDetail());
                            row.put("headImg", baseEntity.getData().getDetail().getHead_img());
                            row.put("nickName", baseEntity.getData().getDetail().getNickname());
                            row.put("userName", baseEntity.getData().getDetail().getUser_name());
                            row.put("isFollow", baseEntity.getData().getDetail().getIs_follow());
                            row.put("fansTotal", baseEntity.getData().getDetail().getFans_total());
                            row.put("followTotal", baseEntity.getData().getDetail().getFollow_total());
                            row.put("nextVideoId", baseEntity.getData().getNext_video_id());

                            if (userId == null) {
                                userId = UserPrefs.getUserId(context);
                                row.put("userId", userId);
                            } else {
                                row.put("userId", userId);
                            }

                            // A next_video_id of zero or less leaves nextVideoId as it was, which
                            // is null after any load method here. An empty video list never
                            // reaches this check.
                            if (baseEntity.getData().getNext_video_id() > 0) {
                                nextVideoId = baseEntity.getData().getNext_video_id();
                            }

                            items.add(row);

                            profile = row;
                        }
                    }

                    view.onUpdated(items, profile);
                    break;
                case -1:
                    GeneralDialog.showWithType(context, (String) message.obj, GeneralDialog.TYPE_WARNING).show();
                    view.onError(-1, (String) message.obj);
                    break;
                case -1001:
                    GeneralDialog.showWithType(context, "加载失败(-1001)", GeneralDialog.TYPE_WARNING).show();
                    view.onError(-1001, "加载失败(-1001)");
                    break;
                case -1002:
                    GeneralDialog.showWithType(context, (String) message.obj, GeneralDialog.TYPE_WARNING).show();
                    view.onError(-1002, (String) message.obj);
                    break;
                case -2:
                    // The -2 case reaches neither onUpdated nor onError.
                    GeneralDialog.getInstance(context).dismiss();
                    break;
            }
        }
    };

    private volatile boolean videoDone = false;
    private Map<String, Object> videoParams;
    /**
     * Paging cursor: null before the first page, then the latest positive next_video_id from a
     * profile or video reply; videoTask sends it as next_video_id.
     */
    private Integer nextVideoId;

    private ApiService videoClient;

    private Runnable videoTask = new Runnable() {
        @Override
        public void run() {
            while (!videoDone) {
                if (videoClient == null) {
                    videoClient = new ApiService();
                }

                if (videoParams == null) {
                    videoParams = new HashMap<>();
                }

                if (userId == null) {
                    videoParams.put("user_id", "");
                } else {
                    videoParams.put("user_id", userId);
                }

                // Null removes any cursor left in the reused map, so the first page is fetched. A
                // non-null value of zero or less leaves the map's previous entry in place. For
                // example, a reply with next_video_id 42 stores 42, and loadMoreVideos then sends
                // next_video_id 42.
                if (nextVideoId == null) {
                    if (videoParams.get("next_video_id") != null) {
                        videoParams.remove("next_video_id");
                    }
                } else {
                    if (nextVideoId > 0) {
                        videoParams.put("next_video_id", nextVideoId);
                    }
                }

                String result = videoClient.getUserVideos(context, UserPrefs.getAccessToken(context), videoParams);

                Logger.logDebug(tag, result);

                Message message = videoHandler.obtainMessage();

                if (CommonUtils.isRequestError(result)) {
                    message.what = -1002;
                    message.obj = result;
                } else if (CommonUtils.isJson(result)) {
                    Gson gson = new Gson();

                    BaseEntity entity = gson.fromJson(result, BaseEntity.class);

                    if (entity.getCode() == 0) {
                        message.what = 0;
                        message.obj = entity;
                    } else if (entity.getCode() == 105 || entity.getCode() == 106 || entity.getCode() == 107) {
                        sendLoginOverdueWithCode(context, entity.getCode());
                        message.what = -2;
                    } else {
                        message.what = -1;
                        message.obj = entity.getMsg();
                    }
                } else {
                    message.what = -1001;
                }

                message.sendToTarget();

                break;
            }
        }
    };

    /**
     * Appends one row per video to items and calls view.onSuccess with the whole accumulated list.
     */
    @SuppressLint("HandlerLeak")
    private Handler videoHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    HashMap<String, Object> video = new HashMap<>();

                    BaseEntity baseEntity = (BaseEntity) message.obj;

                    Data data = baseEntity.getData();

                    // Each video becomes one row appended after whatever items already holds, so
                    // pages from loadMoreVideos are added at the end. An empty page appends
                    // nothing and passes an empty map as video.
                    for (int i = 0; i < data.getVideo_list().size(); i++) {
                        HashMap<String, Object> row = new HashMap<>();

                        row.put("time", baseEntity.getData().getVideo_list().get(i).getCreate_time());
                        row.put("direction", baseEntity.getData().getVideo_list().get(i).getDirection());
                        row.put("title", baseEntity.getData().getVideo_list().get(i).getTitle());
                        row.put("videoId", baseEntity.getData().getVideo_list().get(i).getVideo_id());
                        row.put("imgList", baseEntity.getData().getVideo_list().get(i).getCover_img_list());
                        row.put("userList", baseEntity.getData().getVideo_list().get(i).getAt_user_list());
                        row.put("subjectList", baseEntity.getData().getVideo_list().get(i).getSubject_list());
                        row.put("fromUserNickname", baseEntity.getData().getVideo_list().get(i).getFrom_user_nickname());
                        row.put("fromUserId", baseEntity.getData().getVideo_list().get(i).getFrom_user_id());
                        row.put("imgArray", baseEntity.getData().getVideo_list().get(i).getCover_img_list());
                        // videoList holds the whole page on every row, not only this row's video.
                        row.put("videoList", baseEntity.getData().getVideo_list());
                        row.put("nextVideoId", baseEntity.getData().getNext_video_id());

                        if (userId == null) {
                            userId = UserPrefs.getUserId(context);
                            row.put("userId", userId);
                        } else {
                            row.put("userId", userId);
                        }

                        if (baseEntity.getData().getNext_video_id() > 0) {
                            nextVideoId = baseEntity.getData().getNext_video_id();
                        }

                        items.add(row);

                        video = row;
                    }

                    view.onSuccess(items, video);
                    break;
                case -1:
                    GeneralDialog.showWithType(context, (String) message.obj, GeneralDialog.TYPE_WARNING).show();
                    view.onError(-1, (String) message.obj);
                    break;
                case -1001:
                    GeneralDialog.showWithType(context, "加载失败(-1001)", GeneralDialog.TYPE_WARNING).show();
                    view.onError(-1001, "加载失败(-1001)");
                    break;
                case -1002:
                    GeneralDialog.showWithType(context, (String) message.obj, GeneralDialog.TYPE_WARNING).show();
                    view.onError(-1002, (String) message.obj);
                    break;
                case -2:
                    GeneralDialog.getInstance(context).dismiss();
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only code 0 reaches the listener; the failure codes show a warning dialog and
            // nothing else.
            switch (message.what) {
                case 0:
                    GeneralDialog.showWithType(context, "更改成功", GeneralDialog.TYPE_SUCCESS).show();
                    view.onHeadImgChanged(keyPrefix + "/" + fileKey);
                    break;
                case -1:
                    GeneralDialog.showWithType(context, (String) message.obj, GeneralDialog.TYPE_WARNING).show();
                    break;
                case -1001:
                    GeneralDialog.showWithType(context, "加载失败(-1001)", GeneralDialog.TYPE_WARNING).show();
                    break;
                case -1002:
                    GeneralDialog.showWithType(context, (String) message.obj, GeneralDialog.TYPE_WARNING).show();
                    break;
                case -2:
                    GeneralDialog.getInstance(context).dismiss();
                    break;
            }
        }
    };

    /**
     * Follows the same rules as uploadDone: cancel and onDismissed set it, and updateNickname
     * clears it before each execute.
     */
    private volatile boolean nicknameDone = false;

    private String nickname;
    private ApiService nicknameClient;
    private Map<String, Object> nicknameParams;

    private Runnable nicknameTask = new Runnable() {
        @Override
        public void run() {
            while (!nicknameDone) {
                if (nicknameClient == null) {
                    nicknameClient = new ApiService();
                }

                if (nicknameParams == null) {
                    nicknameParams = new HashMap<>();
                }

                nicknameParams.put("nickname", nickname);

                String result = nicknameClient.updateNickname(context, UserPrefs.getAccessToken(context), nicknameParams);

                Message message = nicknameHandler.obtainMessage();

                if (CommonUtils.isRequestError(result)) {
                    message.what = -1002;
                    message.obj = result;
                } else if (CommonUtils.isJson(result)) {
                    Gson gson = new Gson();

                    BaseEntity entity = gson.fromJson(result, BaseEntity.class);

                    // Any non-zero code, 105 to 107 included, is reported as -1 with the server's
                    // message.
                    if (entity.getCode() == 0) {
                        // The nickname is saved locally only after the server accepts it.
                        UserPrefs.setNickname(context, nickname);
                        message.what = 0;
                    } else {
                        message.what = -1;
                        message.obj = entity.getMsg();
                    }
                } else {
                    message.what = -1001;
                }

                message.sendToTarget();

                break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler nicknameHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    GeneralDialog.showWithType(context, "更改成功", GeneralDialog.TYPE_SUCCESS).show();
                    view.onChangeSaved();
                    break;
                case -1:
                    GeneralDialog.showWithType(context, (String) message.obj, GeneralDialog.TYPE_WARNING).show();
                    break;
                case -1001:
                    GeneralDialog.showWithType(context, "加载失败(-1001)", GeneralDialog.TYPE_WARNING).show();
                    break;
                case -1002:
                    GeneralDialog.showWithType(context, (String) message.obj, GeneralDialog.TYPE_WARNING).show();
                    break;
                case -2:
                    GeneralDialog.getInstance(context).dismiss();
                    break;
            }
        }
    };

    public MemberModel(Context context, com.quavifen.listener.DetailListener listener) {
        this.context = context;

        view = listener;
    }

    /**
     * Clears items, the cursor and userId. The request therefore sends an empty user_id, and
     * profileHandler later takes the id from UserPrefs.
     */
    public void reloadProfile() {
        profileDone = true;
        profileDone = false;

        items.clear();

        nextVideoId = null;
        userId = null;

        CommonUtils.getThreadPool().execute(profileTask);
    }

    /**
     * Starts a fresh profile for the given user: the list and cursor are reset, and id is used for
     * this request and for later video requests.
     */
    public void loadProfile(int id) {
        profileDone = true;
        profileDone = false;

        nextVideoId = null;
        userId = id;

        items.clear();

        CommonUtils.getThreadPool().execute(profileTask);
    }

    /**
     * Restarts paging from the first page for the current userId and drops every row, profile
     * header rows included.
     */
    public void reloadVideos() {
        videoDone = true;
        videoDone = false;

        nextVideoId = null;
        nextVideoId = null;

        items.clear();

        CommonUtils.getThreadPool().execute(videoTask);
    }

    /**
     * Like reloadVideos, but first switches to the given user, so later requests use that id.
     */
    public void loadVideos(int id) {
        videoDone = true;
        videoDone = false;

        userId = id;

        nextVideoId = null;

        items.clear();

        CommonUtils.getThreadPool().execute(videoTask);
    }

    /**
     * Keeps items and nextVideoId, so the request uses the current cursor and its rows are
     * appended to the existing list.
     */
    public void loadMoreVideos() {
        videoDone = true;
        videoDone = false;

        CommonUtils.getThreadPool().execute(videoTask);
    }

    /**
     * Switches user but keeps items and the cursor, so the new user's rows are appended and the
     * request sends whatever cursor remains. A null id sends an empty user_id.
     */
    public void loadVideosForUser(Integer id) {
        videoDone = true;
        videoDone = false;

        userId = id;

        CommonUtils.getThreadPool().execute(videoTask);
    }

    /**
     * Stops the upload and nickname tasks only if their loop has not started yet; a request
     * already under way still delivers its message. Profile and video loads are not affected.
     */
    @Override
    public void cancel() {
        super.cancel();

        this.uploadDone = true;
        this.nicknameDone = true;
    }

    /**
     * The head image change runs in stages: this stores the path and asks for an upload token,
     * onHeadTokenReady uploads the file, and an OK upload starts uploadTask to record the key with
     * the server.
     */
    public void uploadHeadImg(String path) {
        this.imagePath = path;
        startHeadTokenRequest(context);
    }

    /**
     * Key and prefix are stored before the upload because uploadTask and uploadHandler read them
     * afterwards.
     */
    @Override
    public void onHeadTokenReady(String token, String key, String prefix) {
        this.fileKey = key;
        this.keyPrefix = prefix;
        doUpload(token, key);
    }

    /**
     * Sends imagePath to storage under fileKey with the upload token. Files over 1048576 bytes (1
     * MiB) go up in 524288-byte (512 KiB) chunks, with a 10-second connect timeout and a 60-second
     * response timeout. HTTPS use and the zone come from ApiConfig.
     */
    private void doUpload(String token, final String fileKey) {
        // build the upload configuration
        Configuration config = new Configuration.Builder()
                .chunkSize(524288)
                .putThreshhold(1048576)
                .connectTimeout(10)
                .useHttps(ApiConfig.uploadHttps())
                .responseTimeout(60)
                .zone(ApiConfig.uploadZone())
                .build();

        new UploadManager(config).put(imagePath, fileKey, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // When info.isOK() is false, no dialog is shown and no server request is made.
                if (info.isOK()) {
                    // The flag is reset before execute so the task body runs once. Otherwise a
                    // flag left true by cancel or a dismiss would skip it.
                    uploadDone = true;
                    uploadDone = false;

                    // The dismiss callback is this model, so closing the dialog runs onDismissed,
                    // which stops uploadTask if it has not yet begun.
                    GeneralDialog.showLoading(context, "正在上传").setAutoDismiss(false).setOnDismissCallback(MemberModel.this).show();
                    // 开启线程发起请求网络请求
                    CommonUtils.getThreadPool().execute(uploadTask);
                }
            }
        }, null);
    }

    /**
     * Serves both the upload and nickname dialogs, so dismissing either one marks both tasks done.
     */
    @Override
    public void onDismissed() {
        super.onDismissed();

        this.uploadDone = true;
        this.nicknameDone = true;
    }

    /**
     * A null or empty nickname is ignored, with no dialog or callback. Otherwise the value is
     * stored for nicknameTask, which reads it on the worker thread.
     */
    public void updateNickname(String nickname) {
        if (nickname != null && !nickname.equals("")) {
            this.nickname = nickname;

            nicknameDone = true;
            nicknameDone = false;

            GeneralDialog.showLoading(context, "正在更改").setAutoDismiss(false).setOnDismissCallback(this).show();
            CommonUtils.getThreadPool().execute(nicknameTask);
        }
    }
}
