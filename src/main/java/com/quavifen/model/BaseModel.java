/*
 * Gives the app's models two things: helpers that announce events as broadcasts keyed by intent
 * action, and a flow that fetches an upload token, or a head-image upload token, on a pool thread.
 * The flow returns that token on the handler's thread through hooks that subclasses override. A
 * start method stores the context, shows a loading dialog whose dismissal sets the shared
 * cancelled flag through onDismissed, and then queues the runnable. The runnable turns the reply
 * into a message code, and the matching handler either shows a warning or calls onTokenReady or
 * onHeadTokenReady. Both session-expiry helpers log the user out before broadcasting.
 */
package com.quavifen.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.quavifen.entity.BaseEntity;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.GeneralDialog;

/**
 * 基本模型
 */
public class BaseModel implements GeneralDialog.DismissCallback {
    /**
     * context is set only by startTokenRequest and startHeadTokenRequest, so one of them has to
     * run before the runnables and handlers use it.
     */
    public BaseModel() {
    }

    public final String parseErrorText = "不是标准的JSON";
    /**
     * Shown for -1001, a reply that is neither flagged as an error nor JSON; it is public, so
     * subclasses such as AtUserListModel reuse it.
     */
    public final String loadErrorText = "加载失败(-1001)";
    /**
     * Set by each start call and read by the runnables and handlers; a second start call replaces
     * it for any reply still in flight.
     */
    private Context context;
    /**
     * Shared by both token runnables; it is volatile because the UI thread writes it and pool
     * threads read it.
     */
    private volatile boolean cancelled = false;
    private ApiService apiClient;
    /**
     * Written on the pool thread before the success message is posted and read by the handler
     * after it arrives. Both requests write token and key, so the later reply wins, and only the
     * head request sets headImgDomain.
     */
    private String token, key, headImgDomain;
    /**
     * 发送登录成功广播
     *
     * @param context Context
     */
    public void sendLoginSuccess(Context context) {
        // Carries no extras, so receivers of loginSuccess learn only that the event happened.
        Intent intent = new Intent();
        intent.setAction("loginSuccess");
        context.sendBroadcast(intent);
    }

    /**
     * 发送注册成功广播
     *
     * @param context Context
     */
    public void sendRegisterSuccess(Context context) {
        // Same shape as the login broadcast: the action only, sent through the given context.
        Intent intent = new Intent();
        intent.setAction("registerSuccess");
        context.sendBroadcast(intent);
    }

    /**
     * 发送发布主题成功广播
     *
     * @param context Context
     */
    public void sendWriteThemeSuccess(Context context, Integer id, String name) {
        Intent intent = new Intent();
        // id and name are the whole payload; this broadcast and loginOverdue with a code are the
        // only two here that carry extras.
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.setAction("writeThemeSuccess");
        context.sendBroadcast(intent);
    }

    /**
     * 发送发布视频成功广播
     *
     * @param context Context
     */
    public void sendReleaseVideoSuccess(Context context) {
        // Receivers get only the action, with no video data.
        Intent intent = new Intent();
        intent.setAction("releaseVideoSuccess");
        context.sendBroadcast(intent);
    }

    /**
     * 获取Token
     *
     * @param context Context
     */
    public void startTokenRequest(Context context) {
        // Stored first, because the dialog, the runnable and the handler all read this field.
        this.context = context;
        // Writing true and then false leaves the flag false, so a request that an earlier
        // dismissal cancelled can run again.
        cancelled = true;
        cancelled = false;
        // Auto-dismiss is off, so the dialog stays until it is dismissed elsewhere. Its dismissal
        // calls onDismissed, which sets cancelled, so a queued runnable that has not started skips
        // the request.
        GeneralDialog.showLoading(BaseModel.this.context, "正在处理").setAutoDismiss(false).setOnDismissCallback(this).show();
        // The request runs on the shared pool and not on the calling thread.
        CommonUtils.getThreadPool().execute(tokenRunnable);
    }

    /**
     * 获取头像Token
     *
     * @param context Context
     */
    public void startHeadTokenRequest(Context context) {
        // Same sequence as startTokenRequest, but it queues headTokenRunnable, whose reply also
        // carries headImgDomain.
        this.context = context;
        cancelled = true;
        cancelled = false;
        GeneralDialog.showLoading(BaseModel.this.context, "正在处理").setAutoDismiss(false).setOnDismissCallback(this).show();
        CommonUtils.getThreadPool().execute(headTokenRunnable);
    }

    /**
     * 取消任务
     */
    public void cancel() {
        // Only stops a runnable that has not yet passed its loop check; a request already sent
        // still posts its reply.
        cancelled = true;
    }

    /**
     * 获取Token任务
     */
    private Runnable tokenRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs at most once: it breaks after posting, and a cancel set before the start skips
            // the request.
            while (!cancelled) {
                // The client is created on the first run and kept for later requests from this
                // model.
                if (apiClient == null) apiClient = new ApiService();
                String result = apiClient.getUploadToken(context, UserPrefs.getAccessToken(context));
                Message message = tokenHandler.obtainMessage();
                // Checked before parsing, so a result that CommonUtils flags as an error reaches
                // the handler verbatim as -1002.
                if (CommonUtils.isErrorMessage(result)) {
                    message.what = -1002;
                    message.obj = result;
                } else if (CommonUtils.isJson(result)) {
                    BaseEntity baseEntity = new Gson().fromJson(result, BaseEntity.class);
                    if (baseEntity.getCode() == 0) {
                        // Kept in fields rather than in the message; the handler reads them once
                        // it receives code 0.
                        token = baseEntity.getData().getToken();
                        key = baseEntity.getData().getKey();
                        message.what = 0;
                    } else if (baseEntity.getCode() == 105
                            || baseEntity.getCode() == 106
                            || baseEntity.getCode() == 107) {
                        // Session codes: the user is logged out and loginOverdue is sent from the
                        // pool thread, and -2 tells the handler to close the loading dialog
                        // without a warning.
                        sendLoginOverdueWithCode(context, baseEntity.getCode());
                        message.what = -2;
                    } else {
                        message.what = -1;
                        // The server's own message becomes the warning text.
                        message.obj = baseEntity.getMsg();
                    }
                } else {
                    // Neither flagged nor JSON, so the handler shows the fixed loadErrorText.
                    message.what = -1001;
                }
                message.sendToTarget();
                // Ends the loop after one attempt; without it the request would repeat until
                // cancelled.
                break;
            }
        }
    };

    /**
     * 获取到Token
     *
     * @param token token
     * @param key   key
     */
    public void onTokenReady(String token, String key) {

    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the model; that thread needs a Looper.
     */
    private Handler tokenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    // Only closes the loading dialog; no warning is shown and no hook is called.
                    GeneralDialog.getInstance(BaseModel.this.context).dismiss();
                    break;
                case -1001:
                    GeneralDialog.showWithType(BaseModel.this.context, loadErrorText, GeneralDialog.TYPE_WARNING).show();
                    break;
                case -1002:
                    GeneralDialog.showWithType(BaseModel.this.context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    break;
                case -1:
                    GeneralDialog.showWithType(BaseModel.this.context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    break;
                case 0:
                    // Runs on the handler's thread, so an overriding subclass can update views
                    // here; the base method does nothing.
                    onTokenReady(token, key);
                    break;
            }
        }
    };

    /**
     * 获取头像Token任务
     */
    private Runnable headTokenRunnable = new Runnable() {
        @Override
        public void run() {
            // Same single pass as tokenRunnable, but against the head-image endpoint and posting
            // to headTokenHandler.
            while (!cancelled) {
                if (apiClient == null) apiClient = new ApiService();
                String result = apiClient.getUploadHeadimgToken(context, UserPrefs.getAccessToken(context));
                Message message = headTokenHandler.obtainMessage();
                if (CommonUtils.isErrorMessage(result)) {
                    message.what = -1002;
                    message.obj = result;
                } else if (CommonUtils.isJson(result)) {
                    BaseEntity baseEntity = new Gson().fromJson(result, BaseEntity.class);
                    if (baseEntity.getCode() == 0) {
                        token = baseEntity.getData().getToken();
                        key = baseEntity.getData().getKey();
                        // Only this path sets headImgDomain; a plain token request leaves it at
                        // whatever the last head request stored, or null.
                        headImgDomain = baseEntity.getData().getHead_img_domain();
                        message.what = 0;
                    } else if (baseEntity.getCode() == 105
                            || baseEntity.getCode() == 106
                            || baseEntity.getCode() == 107) {
                        sendLoginOverdueWithCode(context, baseEntity.getCode());
                        message.what = -2;
                    } else {
                        message.what = -1;
                        message.obj = baseEntity.getMsg();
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
     * 获取到头像Token
     *
     * @param token         token
     * @param key           key
     * @param headImgDomain headImgDomain
     */
    public void onHeadTokenReady(String token, String key, String headImgDomain) {

    }

    /**
     * Mirrors tokenHandler, except that success calls onHeadTokenReady with the domain as well.
     */
    private Handler headTokenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    GeneralDialog.getInstance(BaseModel.this.context).dismiss();
                    break;
                case -1001:
                    GeneralDialog.showWithType(BaseModel.this.context, loadErrorText, GeneralDialog.TYPE_WARNING).show();
                    break;
                case -1002:
                    GeneralDialog.showWithType(BaseModel.this.context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    break;
                case -1:
                    GeneralDialog.showWithType(BaseModel.this.context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    break;
                case 0:
                    onHeadTokenReady(token, key, headImgDomain);
                    break;
            }
        }
    };

    /**
     * 发送注销成功广播
     *
     * @param context Activity
     */
    public static void sendLoginOut(Context context) {
        // Static, so callers without a model instance can use it; unlike the overdue helpers, it
        // does not touch UserPrefs.
        Intent intent = new Intent();
        intent.setAction("loginOutSuccess");
        context.sendBroadcast(intent);
    }

    /**
     * 发送登录超时广播
     *
     * @param context Activity
     */
    public void sendLoginOverdue(Context context) {
        // Clears the stored login before broadcasting, so a receiver of loginOverdue already sees
        // the user logged out.
        UserPrefs.logoutUser(context);
        // getClass() returns the runtime class, so the log names the subclass that sent it.
        Logger.logVerbose("发送登录超时广播", "类名为：" + getClass().getName());
        Intent intent = new Intent();
        intent.setAction("loginOverdue");
        context.sendBroadcast(intent);
    }

    /**
     * 发送登录超时广播
     *
     * @param context Activity
     */
    public void sendLoginOverdueWithCode(Context context, int code) {
        // Logs out first, like sendLoginOverdue; the code extra lets receivers see which server
        // code, such as 105 to 107 from the token runnables, caused it.
        UserPrefs.logoutUser(context);
        Intent intent = new Intent();
        intent.putExtra("code", code);
        intent.setAction("loginOverdue");
        context.sendBroadcast(intent);
    }

    /**
     * 发送设置昵称成功广播
     *
     * @param context Activity
     */
    public void sendSetNicknameSuccess(Context context) {
        // Action only, like the other profile broadcasts below.
        Intent intent = new Intent();
        intent.setAction("setNicknameSuccess");
        context.sendBroadcast(intent);
    }

    /**
     * 发送设置电话成功广播
     *
     * @param context Activity
     */
    public void sendSetPhoneSuccess(Context context) {
        Intent intent = new Intent();
        intent.setAction("setPhoneSuccess");
        context.sendBroadcast(intent);
    }

    /**
     * 发送保存资料1成功广播
     *
     * @param context Activity
     */
    public void sendSaveMaterial1Success(Context context) {
        // Material broadcasts are split by section number; sections 1 and 2 also have delete and
        // add actions, and the rest have save only.
        Intent intent = new Intent();
        intent.setAction("saveMaterial1Success");
        context.sendBroadcast(intent);
    }

    /**
     * 发送删除资料1成功广播
     *
     * @param context Activity
     */
    public void sendDeleteMaterial1Success(Context context) {
        // Delete, add and save use distinct actions, so a receiver can register for one without
        // the others.
        Intent intent = new Intent();
        intent.setAction("deleteMaterial1Success");
        context.sendBroadcast(intent);
    }

    /**
     * 发送添加资料1成功广播
     *
     * @param context Activity
     */
    public void sendAddMaterial1Success(Context context) {
        Intent intent = new Intent();
        intent.setAction("addMaterial1Success");
        context.sendBroadcast(intent);
    }

    /**
     * 发送保存资料2成功广播
     *
     * @param context Activity
     */
    public void sendSaveMaterial2Success(Context context) {
        Intent intent = new Intent();
        intent.setAction("saveMaterial2Success");
        context.sendBroadcast(intent);
    }

    /**
     * 发送删除资料2成功广播
     *
     * @param context Activity
     */
    public void sendDeleteMaterial2Success(Context context) {
        Intent intent = new Intent();
        intent.setAction("deleteMaterial2Success");
        context.sendBroadcast(intent);
    }

    /**
     * 发送添加资料2成功广播
     *
     * @param context Activity
     */
    public void sendAddMaterial2Success(Context context) {
        Intent intent = new Intent();
        intent.setAction("addMaterial2Success");
        context.sendBroadcast(intent);
    }

    /**
     * 发送保存资料3成功广播
     *
     * @param context Activity
     */
    public void sendSaveMaterial3Success(Context context) {
        Intent intent = new Intent();
        intent.setAction("saveMaterial3Success");
        context.sendBroadcast(intent);
    }

    /**
     * 发送保存资料4成功广播
     *
     * @param context Activity
     */
    public void sendSaveMaterial4Success(Context context) {
        Intent intent = new Intent();
        intent.setAction("saveMaterial4Success");
        context.sendBroadcast(intent);
    }

    /**
     * 发送保存资料5成功广播
     *
     * @param context Activity
     */
    public void sendSaveMaterial5Success(Context context) {
        Intent intent = new Intent();
        intent.setAction("saveMaterial5Success");
        context.sendBroadcast(intent);
    }

    /**
     * 发送保存资料6成功广播
     *
     * @param context Activity
     */
    public void sendSaveMaterial6Success(Context context) {
        Intent intent = new Intent();
        intent.setAction("saveMaterial6Success");
        context.sendBroadcast(intent);
    }

    /**
     * 发送保存资料7成功广播
     *
     * @param context Activity
     */
    public void sendSaveMaterial7Success(Context context) {
        Intent intent = new Intent();
        intent.setAction("saveMaterial7Success");
        context.sendBroadcast(intent);
    }

    /**
     * 发送保存资料8成功广播
     *
     * @param context Activity
     */
    public void sendSaveMaterial8Success(Context context) {
        Intent intent = new Intent();
        intent.setAction("saveMaterial8Success");
        context.sendBroadcast(intent);
    }

    /**
     * 发送保存资料9成功广播
     *
     * @param context Activity
     */
    public void sendSaveMaterial9Success(Context context) {
        Intent intent = new Intent();
        intent.setAction("saveMaterial9Success");
        context.sendBroadcast(intent);
    }

    /**
     * 发送保存资料10成功广播
     *
     * @param context Activity
     */
    public void sendSaveMaterial10Success(Context context) {
        Intent intent = new Intent();
        // Each numbered action is its own string, so a receiver for saveMaterial10Success does not
        // get saveMaterial1Success.
        intent.setAction("saveMaterial10Success");
        context.sendBroadcast(intent);
    }

    /**
     * 发送设置头像成功广播
     *
     * @param context Activity
     */
    public void sendSetHeadPortraitSuccess(Context context) {
        Intent intent = new Intent();
        // The new head image path is not in the intent; only the action is sent.
        intent.setAction("setHeadPortraitSuccess");
        context.sendBroadcast(intent);
    }

    /**
     * 发送更多设置成功广播
     *
     * @param context Activity
     */
    public void sendSetMoreSetSuccess(Context context) {
        Intent intent = new Intent();
        intent.setAction("setMoreSetSuccess");
        context.sendBroadcast(intent);
    }

    /**
     * 发送设置地址成功广播
     *
     * @param context Activity
     */
    public void sendSetAddressSuccess(Context context) {
        Intent intent = new Intent();
        // No address data travels with it.
        intent.setAction("setAddressSuccess");
        context.sendBroadcast(intent);
    }

    /**
     * 发送报名成功广播
     *
     * @param context Activity
     */
    public void sendEnrolSuccess(Context context) {
        Intent intent = new Intent();
        intent.setAction("enrolSuccess");
        context.sendBroadcast(intent);
    }

    /**
     * 发送评审成功广播
     *
     * @param context Activity
     */
    public void sendReviewSuccess(Context context) {
        Intent intent = new Intent();
        intent.setAction("reviewSuccess");
        context.sendBroadcast(intent);
    }

    /**
     * 发送申请列表变更广播
     *
     * @param context Activity
     */
    public void sendAdjournApplyListChange(Context context) {
        Intent intent = new Intent();
        // Carries no list data, so a receiver learns only that the apply list changed.
        intent.setAction("adjournApplyListChange");
        context.sendBroadcast(intent);
    }

    @Override
    public void onDismissed() {
        // Called by GeneralDialog when the loading dialog closes. It sets only this class's
        // private flag, so a subclass with its own flag, such as AtUserListModel, sets that flag
        // after calling super.
        cancelled = true;
    }
}
