/*
 * Runs either a phone-and-password sign-in or a third-party token sign-in on a pooled background
 * thread, then reports the outcome through a Handler bound to the thread that built this model.
 * login and loginWithThirdParty store their inputs in fields, show a loading dialog that uses this
 * model as its dismiss callback, and queue the matching Runnable. The Runnable posts a message
 * with a result code, and the paired Handler turns that code into a warning dialog and a listener
 * call. Two volatile flags, set by cancel or onDismissed, stop a task from posting once its
 * request returns. On success the user is saved to UserPrefs and sendLoginSuccess runs before the
 * listener hears onLoggedIn.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.quavifen.entity.BaseEntity;
import com.quavifen.listener.LoginResultListener;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.GeneralDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the loading dialog's dismiss callback, so closing that dialog counts as cancelling the
 * pending sign-in.
 */
public class LoginModel extends BaseModel implements GeneralDialog.DismissCallback {
    private final String TAG = "LoginModel";
    private String accessToken;
    private String openId;
    private int loginType;
    private String mobile;
    private String password;

    /**
     * Volatile so that a write made on the UI thread by cancel or onDismissed is seen by the pool
     * thread running loginTask.
     */
    private volatile boolean loginDone = false;

    /**
     * The loop body runs at most once because every path ends in break; the while condition only
     * decides whether the body starts at all. The api and loginParams fields are created on first
     * use and reused by later calls.
     */
    private Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            while (!loginDone) {
                if (api == null) {
                    api = new ApiService();
                }
                if (loginParams == null) {
                    loginParams = new HashMap<>();
                }

                loginParams.put("mobile", mobile);
                loginParams.put("password", password);
                // Blocks this pool thread until the request returns, which is why cancellation is
                // checked again right after.
                String json = api.loginByPwd(loginParams);
                // 请求期间取消（关闭加载框）则不保存用户
                if (loginDone) break;
                Logger.logVerbose(TAG, json);
                Message message = loginHandler.obtainMessage();

                // Result codes: -1002 carries the raw network-error string, 0 is success, -1
                // carries the server's msg, and -1001 means the reply was neither a network error
                // nor valid JSON.
                if (CommonUtils.isNetworkError(json)) {
                    message.what = -1002;
                    message.obj = json;
                } else if (CommonUtils.isValidJson(json)) {
                    BaseEntity entity = new Gson().fromJson(json, BaseEntity.class);
                    // Code 0 from the server means success; the analytics sign-in and the saved
                    // user record are both written on this worker thread before any message is
                    // posted.
                    if (entity.getCode() == 0) {
                        MobclickAgent.onProfileSignIn(entity.getData().getUser().getUser_id() + "");
                        UserPrefs.saveUser(
                                context,
                                entity.getData().getUser().getUser_id(),
                                entity.getData().getUser().getUser_name(),
                                entity.getData().getUser().getNickname(),
                                entity.getData().getAccess_token(),
                                entity.getData().getUser().getHead_img(),
                                true,
                                mobile, password
                        );
                        // Runs before sendToTarget, so it always happens before the listener
                        // receives onLoggedIn.
                        sendLoginSuccess(context);
                        message.what = 0;
                    } else {
                        message.what = -1;
                        message.obj = entity.getMsg();
                    }
                } else {
                    message.what = -1001;
                }
                // Handled later on loginHandler's thread, not on this worker thread.
                message.sendToTarget();
                break;
            }
        }
    };

    /**
     * Success closes the loading dialog, and each error code opens a warning dialog and passes the
     * same code and text to listener.onError; any other what value is ignored.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    GeneralDialog.getInstance(context).dismiss();
                    listener.onLoggedIn();
                    break;
                case -1:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    listener.onError(-1, (String) msg.obj);
                    break;
                case -1001:
                    // Code -1001 has no obj payload, so a fixed text is shown and reported
                    // instead.
                    GeneralDialog.showWithType(context, "加载失败(-1001)", GeneralDialog.TYPE_WARNING).show();
                    listener.onError(-1001, "加载失败(-1001)");
                    break;
                case -1002:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    listener.onError(-1002, (String) msg.obj);
                    break;
            }
        }
    };

    public LoginModel(Context context, LoginResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Plays the same role for thirdPartyTask that loginDone plays for loginTask.
     */
    private volatile boolean thirdPartyDone = false;

    private Runnable thirdPartyTask = new Runnable() {
        @Override
        public void run() {
            while (!thirdPartyDone) {
                if (thirdPartyApi == null) {
                    thirdPartyApi = new ApiService();
                }
                if (thirdPartyParams == null) {
                    thirdPartyParams = new HashMap<>();
                }

                // type is boxed into the map as an Integer, which the success branch casts back to
                // pick an analytics provider name.
                thirdPartyParams.put("access_token", accessToken);
                thirdPartyParams.put("openid", openId);
                thirdPartyParams.put("type", loginType);

                String json = thirdPartyApi.thirdLogin(thirdPartyParams);
                if (thirdPartyDone) break;

                Message message = thirdPartyHandler.obtainMessage();

                if (CommonUtils.isNetworkError(json)) {
                    message.what = -1002;
                    message.obj = json;
                } else if (CommonUtils.isValidJson(json)) {
                    BaseEntity entity = new Gson().fromJson(json, BaseEntity.class);

                    if (entity.getCode() == 0) {
                        // For example, a type of 2 signs in under the provider name "WeiXin", and
                        // a type of 1 signs in under "WB".
                        MobclickAgent.onProfileSignIn(getLoginTypeName(((Integer) thirdPartyParams.get("type"))), entity.getData().getUser().getUser_id() + "");
                        // Saved with an empty mobile and password, because this flow has neither.
                        UserPrefs.saveUser(
                                context,
                                entity.getData().getUser().getUser_id(),
                                entity.getData().getUser().getUser_name(),
                                entity.getData().getUser().getNickname(),
                                entity.getData().getAccess_token(),
                                entity.getData().getUser().getHead_img(),
                                true,
                                "", ""
                        );
                        sendLoginSuccess(context);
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

    /**
     * Uses the same code-to-feedback mapping as loginHandler.
     */
    private Handler thirdPartyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    GeneralDialog.getInstance(context).dismiss();
                    listener.onLoggedIn();
                    break;
                case -1:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    listener.onError(-1, (String) msg.obj);
                    break;
                case -1001:
                    GeneralDialog.showWithType(context, "加载失败(-1001)", GeneralDialog.TYPE_WARNING).show();
                    listener.onError(-1001, "加载失败(-1001)");
                    break;
                case -1002:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    listener.onError(-1002, (String) msg.obj);
                    break;
            }
        }
    };
    /**
     * These are created by the tasks when first needed and then kept, so each later call
     * overwrites the same keys in the same map.
     */
    private Map<String, Object> loginParams;
    private ApiService api;
    private Map<String, Object> thirdPartyParams;
    private ApiService thirdPartyApi;
    private Context context;
    private LoginResultListener listener;

    /**
     * Sets both flags, so whichever task is running will break out after its request and never
     * post a result.
     */
    @Override
    public void cancel() {
        loginDone = true;
        thirdPartyDone = true;
        GeneralDialog.getInstance(context).dismiss();
    }

    /**
     * Setting the flag true and then false leaves it cleared, so that a new task can enter its
     * loop even after an earlier cancel.
     */
    public void login(String mobile, String password) {
        loginDone = true;
        loginDone = false;
        this.mobile = mobile;
        this.password = password;
        // The dialog calls back onDismissed when it closes, which sets loginDone and suppresses
        // the task's result.
        GeneralDialog.showLoading(context, "正在登录").setAutoDismiss(false).setOnDismissCallback(this).show();
        CommonUtils.getThreadPool().execute(loginTask);
    }

    /**
     * Stores the token, openid and provider type for thirdPartyTask to read, then clears
     * thirdPartyDone in the same way login does.
     */
    public void loginWithThirdParty(String accessToken, String openId, int type) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.loginType = type;
        thirdPartyDone = true;
        thirdPartyDone = false;
        GeneralDialog.showLoading(context, "正在登录").setAutoDismiss(false).setOnDismissCallback(this).show();
        CommonUtils.getThreadPool().execute(thirdPartyTask);
    }

    /**
     * Any dismissal of the loading dialog sets both flags, including the dismissal that the
     * success case performs after its task has already posted.
     */
    @Override
    public void onDismissed() {
        loginDone = true;
        thirdPartyDone = true;
    }

    /**
     * Maps 0 to "QQ", 2 to "WeiXin" and every other value to "WB", so 1 and any unknown type both
     * give "WB".
     */
    public String getLoginTypeName(int type) {
        if (type == 0) {
            return "QQ";
        } else if (type == 2) {
            return "WeiXin";
        } else {
            return "WB";
        }
    }

}
