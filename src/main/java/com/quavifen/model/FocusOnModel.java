/*
 * Loads a paged video feed. refresh and loadMore queue loadTask on the shared thread pool, and the
 * task requests the list with the current next_video_id cursor and posts a classified result to
 * loadHandler. On success the handler turns each video into a row map and appends it to videos,
 * clearing the list first when the cursor was null. It then stores the server's next cursor and
 * passes the list to VideoListListener. Errors show a warning dialog and notify the listener,
 * except login expiry, which only dismisses the dialog.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quavifen.entity.BaseEntity;
import com.quavifen.entity.Data;
import com.quavifen.entity.Direction;
import com.quavifen.listener.VideoListListener;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.GeneralDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FocusOnModel extends BaseModel {

    private final String tag = "FocusOnModel";


    private Context context;
    private VideoListListener listener;
    /*
    *以下是load相关属性
    * */
    private volatile boolean stopped = false;
    // Moved on by each refresh, loadMore and cancel; the handler drops replies of older runs.
    private volatile int loadSerial;
    /**
     * Created on the first run and reused afterwards, as is params.
     */
    private ApiService httpClient;
    /**
     * Survives between requests, so next_video_id has to be removed explicitly for a first-page
     * load.
     */
    private Map<String, Object> params;
    // 流中保存的视频数据的ID
    private Integer nextVideoId;
    // 流中显示的集合
    private List<HashMap<String, Object>> videos = new ArrayList<>();

    public FocusOnModel(Context context, VideoListListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void cancel() {
        // Skips a queued request that has not reached its loop check. The reply of a request
        // already in flight is dropped by the handler.
        stopped = true;
        loadSerial++;
    }

    /**
     * 刷新流视图
     */
    public void refresh() {
        // A null cursor makes the task omit next_video_id and the handler clear videos, so the old
        // list stays until the response arrives. Until a page arrives, loadMore loads the first
        // page the same way.
        nextVideoId = null;
        // Invalidates replies of earlier runs; the new task reads the new value when it starts.
        loadSerial++;
        // The flag ends false so the queued task passes its loop check after an earlier cancel.
        stopped = true;
        stopped = false;
        CommonUtils.getThreadPool().execute(loadTask);
    }

    /**
     * 流视图加载更多
     */
    public void loadMore() {
        // nextVideoId为0时，已加载到最后一条数据
        if (nextVideoId != null && nextVideoId == 0) {
            // At the end of the feed no request is made, and the current list is re-delivered to
            // the listener synchronously.
            listener.onVideosLoaded(videos);
        } else {
            // A null cursor, meaning no page has arrived yet, loads the first page; otherwise the
            // stored next_video_id is sent.
            loadSerial++;
            stopped = true;
            stopped = false;
            CommonUtils.getThreadPool().execute(loadTask);
        }
    }

    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // Read on the pool thread when the task starts, then returned in arg1 for the
            // handler's staleness check.
            final int serial = loadSerial;
            // The body runs once per execute because it ends with break.
            while (!stopped) {
                // 实例化请求工具类
                if (httpClient == null) {
                    httpClient = new ApiService();
                }
                // 设置请求参数
                if (params == null) {
                    params = new HashMap<>();
                }
                if (nextVideoId == null) {
                    // 判断参数中是否有next_video_id属性，有的话就移除
                    if (params.get("next_video_id") != null) {
                        params.remove("next_video_id");
                    }
                } else {
                    params.put("next_video_id", nextVideoId);
                }
                // 执行请求并得到响应
                String response = httpClient.getSubscribeVideoList(context, UserPrefs.getAccessToken(context), params);
                Logger.logInfo(tag, response);
                Message msg = loadHandler.obtainMessage();
                // Results sort as follows: failure gives -1002 with the raw response, code 0 gives
                // 0 with the whole BaseEntity, codes 105 to 107 give -2, other codes give -1 with
                // the server msg, and non-JSON gives -1001.
                if (CommonUtils.isRequestFailed(response)) {
                    // 数据加载失败
                    msg.what = -1002;
                    msg.obj = response;
                } else if (CommonUtils.isJson(response)) {
                    // 得到服务器返回的正常的JSON数据
                    BaseEntity baseEntity = new com.google.gson.Gson()
                            .fromJson(response, BaseEntity.class);
                    if (baseEntity.getCode() == 0) {
                        msg.what = 0;
                        msg.obj = baseEntity;
                    } else if (baseEntity.getCode() == 105 || baseEntity.getCode() == 106 || baseEntity.getCode() == 107) {
                        // 登录信息过期，重新登录
                        sendLoginOverdueWithCode(context, baseEntity.getCode());
                        msg.what = -2;
                    } else {
                        msg.what = -1;
                        msg.obj = baseEntity.getMsg();
                    }
                } else {
                    // 不是标准的JSON
                    msg.what = -1001;
                }
                // Set after classification so that every branch carries the serial.
                msg.arg1 = serial;
                msg.sendToTarget();
                break;
            }
        }
    };

    /**
     * 加载流视图数据Handler
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply of a run started before the latest refresh, loadMore or cancel.
            if (msg.arg1 != loadSerial) return;
            switch (msg.what) {
                case 0:
                    // Still null only after a refresh, or before any page arrived, so that reply
                    // replaces the list.
                    if (nextVideoId == null) {
                        videos.clear();
                    }
                    BaseEntity baseEntity = (BaseEntity) msg.obj;
                    Data data = baseEntity.getData();
                    for (int i = 0; i < data.getVideo_list().size(); i++) {
                        HashMap<String, Object> oneRow = new HashMap<>();
                        // Vertical videos get row type 1 and all others get type 0.
                        if (Direction.isVertical(data.getVideo_list().get(i).getDirection())) {
                            oneRow.put("type", 1);
                        } else {
                            oneRow.put("type", 0);
                        }
                        // Each row copies the video's fields under fixed string keys.
                        oneRow.put("time", baseEntity.getData().getVideo_list().get(i).getCreate_time());
                        oneRow.put("title", baseEntity.getData().getVideo_list().get(i).getTitle());
                        oneRow.put("userImg", "");
                        oneRow.put("imgArray", baseEntity.getData().getVideo_list().get(i).getCover_img_list());
                        oneRow.put("videoId", baseEntity.getData().getVideo_list().get(i).getVideo_id());
                        oneRow.put("at_user_count", baseEntity.getData().getVideo_list().get(i).getAt_user_count());
                        oneRow.put("userId", baseEntity.getData().getVideo_list().get(i).getUser_id());
                        oneRow.put("direction", baseEntity.getData().getVideo_list().get(i).getDirection());
                        oneRow.put("source_user_id", baseEntity.getData().getVideo_list().get(i).getSource_user_id());
                        oneRow.put("source_user_head_img", baseEntity.getData().getVideo_list().get(i).getSource_user_head_img());
                        oneRow.put("head_img_url", baseEntity.getData().getVideo_list().get(i).getHead_img_url());
                        videos.add(oneRow);
                    }
                    // 记录下一次加载用的视频ID
                    nextVideoId = baseEntity.getData().getNext_video_id();
                    // Called after the cursor update, so a listener that calls loadMore from here
                    // sends the new next_video_id. The list passed is the same instance each time.
                    listener.onVideosLoaded(videos);
                    break;
                // Each error shows a warning dialog and also reports the code and text to the
                // listener.
                case -1:
                    // 根据返回不同的code值得到msg
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    listener.onError(-1, (String) msg.obj);
                    break;
                case -2:
                    // 登录状态过期
                    GeneralDialog.getInstance(context).dismiss();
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

}
