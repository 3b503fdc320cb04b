/*
 * Sends a new video by its key, or forwards an existing video by id. Each is one request carrying
 * the UserPrefs access token, run on the shared pool behind a loading dialog. releaseVideo and
 * forwardVideo copy the post fields into shared instance fields, clear their own flag and submit
 * their task. The task builds params, sorts the reply into a Message code and posts it to a
 * handler on the constructing thread. The codes are 0 for success, -1 for a server message, -2
 * after sendLoginOverdueWithCode for server codes 105 to 107, -1001 for non-JSON and -1002 for a
 * network failure. The StringPairListener is used only by onTokenReady; release and forward
 * outcomes appear only as toasts and dialogs.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quavifen.entity.BaseEntity;
import com.quavifen.listener.StringPairListener;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.GeneralDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**发布视频的Model实现类
 *
 */
public class ReleaseVideoModel extends BaseModel implements GeneralDialog.DismissCallback{
    private final String TAG = "ReleaseVideoModel";
    /**
     * Both releaseVideo and forwardVideo write these fields, and whichever task runs next reads
     * them, so a later call replaces the values of an earlier one.
     */
    private String title;
    private String videoKey;
    private int direction;
    private String location;
    private String subjectIds;
    private List<String> subjectList;
    private String atUserIds;
    private Context context;
    private StringPairListener callback;
    private ApiService apiClient;
    private Map<String,Object> params;
    /**
     * Cleared by releaseVideo and set by the task after its single pass, by cancel and by
     * onDismissed. It is checked only when the loop starts.
     */
    private boolean releaseStopped = false;
    private Runnable releaseTask = new Runnable() {
        @Override
        public void run() {
            while(!releaseStopped){
                if(apiClient == null){
                    apiClient = new ApiService();
                }
                if(params == null){
                    params = new HashMap<>();
                }
                // params is kept between runs, and these keys are rewritten each time; null
                // arguments are stored as null values.
                params.put("title", title);
                params.put("key", videoKey);
                params.put("direction", direction);
                params.put("location", location);
                params.put("subject_ids", subjectIds);
                params.put("at_user_ids",atUserIds);
                // subject_list is sent only when the list has entries. An entry left from an
                // earlier run is removed, so an empty or null list after a filled one sends no
                // subject_list.
                if(subjectList == null || subjectList.size() == 0){
                    if(params.get("subject_list") != null){
                        params.remove("subject_list");
                    }
                }else{
                    params.put("subject_list",subjectList);
                }
                Logger.logVerbose(TAG,""+params.toString());
                Message msg = releaseHandler.obtainMessage();
                // The access token is read when the task runs, not when releaseVideo is called.
                String result = apiClient.uploadVideo(context, UserPrefs.getAccessToken(context),params);
                Logger.logVerbose(TAG,result);
                if(CommonUtils.isNetworkError(result)){
                    msg.what = -1002;
                    msg.obj = result;
                }else{
                    if(CommonUtils.isValidJson(result)){
                        Gson gson = new Gson();
                        BaseEntity releaseData = gson.fromJson(result,BaseEntity.class);
                        if(releaseData.getCode() == 0){
                            // Runs on the worker thread before the success message is posted.
                            sendReleaseVideoSuccess(context);

                            msg.what = 0;
                        }else {
                            // These three codes call sendLoginOverdueWithCode with the exact code
                            // and post -2 with no obj; the handler then only closes the loading
                            // dialog.
                            if(releaseData.getCode() == 105 || releaseData.getCode() == 106 || releaseData.getCode() == 107){
                                sendLoginOverdueWithCode(context,releaseData.getCode());
                                msg.what = -2;
                            }else{
                                msg.what = -1;
                                msg.obj = releaseData.getMsg();
                            }
                        }
                    }else{
                        msg.what = -1001;
                    }
                }
                Logger.logVerbose(TAG,result);
                msg.sendToTarget();
                // Ends the loop after one message; releaseVideo clears the flag again for the next
                // submit.
                releaseStopped = true;
            }
        }
    };

    /**
     * Success shows a toast and closes the loading dialog. -1 and -1002 show the String from obj
     * and -1001 shows a fixed text, and none of these outcomes reach the listener.
     */
    private Handler releaseHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:{
                    Toast.makeText(context,"发布成功",Toast.LENGTH_LONG).show();
                    GeneralDialog.getInstance(context).dismiss();
                    break;
                }
                case -1002:{
                    GeneralDialog.showWithType(context,(String)msg.obj,GeneralDialog.TYPE_WARNING).show();
                    break;
                }
                case -1:{
                    GeneralDialog.showWithType(context,(String)msg.obj,GeneralDialog.TYPE_WARNING).show();
                    break;
                }
                case -1001:{
                    GeneralDialog.showWithType(context,"加载失败(-1001)",GeneralDialog.TYPE_WARNING).show();
                    break;
                }
                case -2:{
                    GeneralDialog.getInstance(context).dismiss();
                    break;
                }
            }
        }
    };

    private ApiService forwardApi;
    private Map<String,Object> forwardParams;
    /**
     * Read only by forwardTask; releaseVideo never changes it.
     */
    private Integer videoId;
    private boolean forwardStopped = false;
    /**
     * Same single-pass pattern as releaseTask, guarded by forwardStopped.
     */
    private Runnable forwardTask = new Runnable() {
        @Override
        public void run() {
            while(!forwardStopped){
                if(forwardApi == null){
                    forwardApi = new ApiService();
                }
                if(forwardParams == null){
                    forwardParams = new HashMap<>();
                }
                // Unlike releaseTask, no key is sent; the video is named by video_id.
                forwardParams.put("video_id",videoId);
                forwardParams.put("title",title);
                forwardParams.put("direction",direction);
                forwardParams.put("location", location);
                forwardParams.put("subject_ids",subjectIds);
                forwardParams.put("at_user_ids",atUserIds);
                // Put on every run even when subjectList is null or empty, unlike releaseTask,
                // which drops the key.
                forwardParams.put("subject_list",subjectList);
                String result = forwardApi.forwardVideo(context, UserPrefs.getAccessToken(context), forwardParams);
                Message msg = forwardHandler.obtainMessage();
                if(CommonUtils.isNetworkError(result)){
                    msg.what = -1002;
                    msg.obj = result;
                }else{
                    if(CommonUtils.isValidJson(result)){
                        Gson gson = new Gson();
                        BaseEntity forwardData = gson.fromJson(result,BaseEntity.class);
                        if(forwardData.getCode() == 0){
                            // Forward success calls the same sendReleaseVideoSuccess as a release.
                            sendReleaseVideoSuccess(context);
                            msg.what = 0;
                        }else{
                            if(forwardData.getCode() == 105 || forwardData.getCode() == 106 || forwardData.getCode() == 107){
                                sendLoginOverdueWithCode(context,forwardData.getCode());
                                msg.what = -2;
                            }else {
                                msg.what = -1;
                                msg.obj = forwardData.getMsg();
                            }
                        }
                    }else{
                        msg.what = -1001;
                    }
                }
                msg.sendToTarget();
                forwardStopped = true;
            }
        }
    };

    /**
     * Same code mapping as releaseHandler, except that success closes the dialog before the toast.
     */
    private Handler forwardHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0: {
                    GeneralDialog.getInstance(context).dismiss();
                    Toast.makeText(context,"转发成功",Toast.LENGTH_LONG).show();
                    break;
                }
                case -1:{
                    GeneralDialog.showWithType(context,(String)msg.obj,GeneralDialog.TYPE_WARNING).show();
                    break;
                }
                case -1001:{
                    GeneralDialog.showWithType(context,"加载失败(-1001)",GeneralDialog.TYPE_WARNING).show();
                    break;
                }
                case -1002:{
                    GeneralDialog.showWithType(context,(String)msg.obj,GeneralDialog.TYPE_WARNING).show();
                    break;
                }
                case -2:{
                    GeneralDialog.getInstance(context).dismiss();
                    break;
                }
            }
        }
    };

    public ReleaseVideoModel(Context context, StringPairListener callback){
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void cancel(){
        super.cancel();
        releaseStopped = true;
        forwardStopped = true;
    }

    public void requestUploadToken(){
        super.startTokenRequest(context);
    }



    /**
     * Takes every argument as given. The dialog has auto-dismiss off and names this model as
     * dismiss callback, so closing it stops a releaseTask that is still queued.
     */
    public void releaseVideo(String title,String videoKey,int direction,String location,String subjectIds, List<String> subjectList,String atUserIds){
        this.title = title;
        this.videoKey = videoKey;
        this.direction = direction;
        this.location = location;
        this.subjectIds = subjectIds;
        this.subjectList = subjectList;
        this.atUserIds = atUserIds;
        releaseStopped = true;
        releaseStopped = false;
        Logger.logInfo(TAG,"提交视频");
        GeneralDialog.showLoading(context,"正在上传").setAutoDismiss(false).setOnDismissCallback(this).show();
        CommonUtils.getThreadPool().execute(releaseTask);
    }

    /**
     * Passes the token and key unchanged to the callback.
     */
    @Override
    public void onTokenReady(String token, String key) {
        callback.onResult(token,key);
    }

    /**
     * Same flow as releaseVideo but for forwardTask; videoKey is left as it was.
     */
    public void forwardVideo(Integer videoId, String title, int direction, String location,String subjectIds, List<String> subjectList,String atUserIds){
        this.videoId = videoId;
        this.title = title;
        this.direction = direction;
        this.location = location;
        this.subjectIds = subjectIds;
        this.subjectList = subjectList;
        this.atUserIds = atUserIds;
        forwardStopped = true;
        forwardStopped = false;
        Logger.logInfo(TAG,"转发视频");
        GeneralDialog.showLoading(context,"正在操作").setAutoDismiss(false).setOnDismissCallback(this).show();
        CommonUtils.getThreadPool().execute(forwardTask);
    }

    @Override
    public void onDismissed() {
        releaseStopped = true;
        forwardStopped = true;
    }
}
