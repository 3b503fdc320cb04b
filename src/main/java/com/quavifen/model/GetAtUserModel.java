/*
 * Fetches the users tagged in one video and reports them to IdAvatarListListener as two parallel
 * lists, one of user ids and one of head image URLs. loadAtUsers empties both lists, bumps
 * loadSerial and queues loadTask on the shared thread pool. The task sends one request and posts a
 * classified result to loadHandler. The handler drops replies from superseded runs and fills the
 * lists on success.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quavifen.entity.BaseEntity;
import com.quavifen.listener.IdAvatarListListener;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.GeneralDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc   : 获取@ 的用户列表
 */

public class GetAtUserModel extends BaseModel {

    private final String tag = "GetAtUserModel";

    /*
    * 加载相关
    * */
    private Context context;// 上下文
    private IdAvatarListListener listener;
    private Integer videoId;// 要获取的at用户列表的视频的ID
    private ApiService httpClient;// 网络请求工具类
    private Map<String, Object> params;// 请求参数map集合
    private volatile boolean stopped = false;// 请求停止标志位
    private volatile int loadSerial;// 每次加载或取消加一，处理器丢弃旧请求的结果
    /**
     * Index-aligned with headImgUrls, so entry i of each belongs to the same tagged user.
     */
    private List<Integer> userIds = new ArrayList<>();
    private List<String> headImgUrls = new ArrayList<>();
    public GetAtUserModel(Context context, IdAvatarListListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void cancel() {
        // Skips a request that has not reached its loop check, and drops the reply of one already
        // in flight.
        stopped = true;
        loadSerial++;
    }

    /**
     * 获取指定视频的@用户列表
     *
     * @param videoId 指定的视频id
     */
    public void loadAtUsers(Integer videoId) {
        // videoId is not checked for null here; it is stored and sent as is.
        this.videoId = videoId;
        // The lists are emptied at call time, before any reply, and the same instances are later
        // handed to the listener.
        userIds.clear();
        headImgUrls.clear();
        loadSerial++;
        // Ends false so the queued task passes its loop check after an earlier cancel.
        stopped = true;
        stopped = false;
        CommonUtils.getThreadPool().execute(loadTask);
    }

    /*
    *load相关
    * */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // The body runs once per execute because it breaks at the end.
            final int serial = loadSerial;
            while (!stopped) {
                // 实例化请求工具类
                if (httpClient == null)
                    httpClient = new ApiService();
                // 设置请求参数
                if (params == null)
                    params = new HashMap<>();
                // video_id is the only parameter, and it is overwritten on each run.
                params.put("video_id", videoId);
                // 执行请求并得到响应
                String response = httpClient.getAtUserList(context, UserPrefs.getAccessToken(context), params);
                Logger.logVerbose(tag, response);
                Message msg = loadHandler.obtainMessage();
                msg.arg1 = serial;
                // Results sort as follows: failure gives -1002 with the raw response, code 0 gives
                // 0 with the BaseEntity, codes 105 to 107 give -2, other codes give -1 with the
                // server msg, and non-JSON gives -1001 with no obj.
                if (CommonUtils.isRequestFailed(response)) {
                    // 数据加载失败
                    msg.what = -1002;
                    msg.obj = response;
                } else if (CommonUtils.isJson(response)) {
                    // 得到服务器返回的正常的JSON数据
                    BaseEntity baseEntity = new com.google.gson.Gson()
                            .fromJson(response, BaseEntity.class);
                    if (baseEntity.getCode() == 0) {
                        msg.obj = baseEntity;
                        msg.what = 0;
                    } else if (baseEntity.getCode() == 105 || baseEntity.getCode() == 106 || baseEntity.getCode() == 107) {
                        // 登录信息过期，重新登录
                        sendLoginOverdueWithCode(context, baseEntity.getCode());
                        msg.what = -2;
                    } else {
                        msg.what = -1;
                        msg.obj = baseEntity.getMsg();
                    }
                } else {
                    msg.what = -1001;
                }
                msg.sendToTarget();
                break;
            }
        }
    };

    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies from runs superseded by a later loadAtUsers or cancel are ignored.
            if (msg.arg1 != loadSerial) return;
            switch (msg.what) {
                case 0:
                    BaseEntity baseEntity = (BaseEntity) msg.obj;
                    // Appends in response order, adding one entry to each list per user so the two
                    // lists stay the same length.
                    for (int i = 0; i < baseEntity.getData().getAt_user_list().size(); i++) {
                        userIds.add(baseEntity.getData().getAt_user_list().get(i).getUser_id());
                        headImgUrls.add(baseEntity.getData().getAt_user_list().get(i).getHead_img_url());
                    }
                    listener.onIdsAndAvatarsLoaded(userIds, headImgUrls);
                    break;
                case -1:
                    // 根据返回不同的code值得到msg
                    listener.onError(-1, (String) msg.obj);
                    break;
                case -2:
                    // 登录状态过期
                    GeneralDialog.getInstance(context).dismiss();
                    break;
                case -1001:
                    // -1001 carries no obj, so a fixed message is used.
                    listener.onError(-1001, "不是标准的JSON");
                    break;
                case -1002:
                    listener.onError(-1002, (String) msg.obj);
                    break;
            }
        }
    };
}
