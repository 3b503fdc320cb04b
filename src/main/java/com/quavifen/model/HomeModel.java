/*
 * Loads a paged home video feed. refresh and loadMore queue loadTask on the shared thread pool,
 * and the task sends op (0 for refresh, 1 for more) with the last_id cursor and posts a classified
 * result to loadHandler. On success the handler appends one row per video to videos, moves lastId
 * to the last video's id and passes the list to VideoListListener. Errors show a warning dialog
 * and notify the listener. refresh empties the list itself, and the handler does not clear it.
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
import com.quavifen.widget.GeneralDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc   : 主页相关
 */

public class HomeModel extends BaseModel {

    private final String tag = "HomeModel";

    private Context context;
    private VideoListListener listener;
    /*
    *以下是load相关属性
    * */
    private volatile boolean stopped = false;
    // Moved on by each refresh, loadMore and cancel; the handler drops replies of older runs.
    private volatile int loadSerial;
    private ApiService httpClient;
    /**
     * Reused across runs; op is overwritten on every run, and last_id is removed whenever lastId
     * is null.
     */
    private Map<String, Object> params;
    // 流中保存的视频数据的ID
    private Integer lastId;

    private Integer opType = 0;// 加载类型，0刷新，其他加载更多
    // 流中显示的集合
    private List<HashMap<String, Object>> videos = new ArrayList<>();

    public HomeModel(Context context, VideoListListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void cancel() {
        // Skips a request that has not reached its loop check. The reply of one already in flight
        // is dropped by the handler.
        stopped = true;
        loadSerial++;
    }

    /**
     * 刷新流视图
     */
    public void refresh() {
        opType = 0;// 刷新
        lastId = null;
        // The list is emptied before the request, so it stays empty until a reply arrives, and a
        // failed refresh leaves it empty.
        videos.clear();
        // Invalidates replies of earlier runs, since the handler compares arg1 with this value.
        loadSerial++;
        stopped = true;
        stopped = false;
        CommonUtils.getThreadPool().execute(loadTask);
    }

    /**
     * 流视图加载更多
     */
    public void loadMore() {
        // lastId is kept, so the server gets op 1 with the last video id of the previous page;
        // before any page arrives, last_id is omitted.
        opType = 1;// 加载更多
        loadSerial++;
        stopped = true;
        stopped = false;
        CommonUtils.getThreadPool().execute(loadTask);
    }

    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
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
                if (lastId == null) {
                    // 判断参数中是否有last_id属性，有的话就移除
                    if (params.get("last_id") != null) {
                        params.remove("last_id");
                    }
                } else {
                    params.put("last_id", lastId);
                }
                // op is sent on every request. The request itself takes only params, with no
                // context or access token.
                params.put("op", opType);
                // 执行请求并得到响应
                String response = httpClient.getIndex(params);
                Logger.logInfo(tag, response);
                Message msg = loadHandler.obtainMessage();
                // Results sort as follows: failure gives -1002 with the raw response, code 0 gives
                // 0 with the BaseEntity, any other code gives -1 with the server msg, and non-JSON
                // gives -1001. No code is treated as login expiry.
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
                    } else {
                        msg.what = -1;
                        msg.obj = baseEntity.getMsg();
                    }
                } else {
                    msg.what = -1001;
                }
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
                    BaseEntity baseEntity = (BaseEntity) msg.obj;
                    Data data = baseEntity.getData();
                    for (int i = 0; i < data.getVideo_list().size(); i++) {
                        HashMap<String, Object> oneRow = new HashMap<>();
                        // Horizontal videos get row type 0 and all others get type 1.
                        if (Direction.isHorizontally(data.getVideo_list().get(i).getDirection())) {
                            oneRow.put("type", 0);
                        } else {
                            oneRow.put("type", 1);
                        }
                        oneRow.put("time", baseEntity.getData().getVideo_list().get(i).getCreate_time());
                        oneRow.put("title", baseEntity.getData().getVideo_list().get(i).getTitle());
                        oneRow.put("userImg", "");
                        oneRow.put("imgArray", baseEntity.getData().getVideo_list().get(i).getCover_img_list());
                        oneRow.put("videoId", baseEntity.getData().getVideo_list().get(i).getVideo_id());
                        oneRow.put("userId", baseEntity.getData().getVideo_list().get(i).getUser_id());
                        oneRow.put("direction", baseEntity.getData().getVideo_list().get(i).getDirection());
                        // 获取每次加载数据的最后一个ID
                        if (i == data.getVideo_list().size() - 1) {
                            // Example: a page whose videos end with id 57 sets lastId to 57, and
                            // the next loadMore sends last_id=57. An empty page leaves lastId
                            // unchanged.
                            lastId = baseEntity.getData().getVideo_list().get(i).getVideo_id();
                        }
                        videos.add(oneRow);
                    }
                    // The same list instance is delivered on each success, holding every page
                    // loaded since the last refresh.
                    listener.onVideosLoaded(videos);
                    break;
                // Each error shows a warning dialog and also reports the code and text to the
                // listener.
                case -1:
                    // 根据返回不同的code值得到msg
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

}
