/*
 * Loads the videos of one subject page by page for a listener. reloadSubject starts again from the
 * first page, and loadSubject asks for the page after the last loaded video; both run loadTask on
 * the shared thread pool. loadTask makes one blocking request, turns the reply into a what code
 * and posts it to handler, which runs on the thread that built the model. handler drops replies
 * whose serial is older than loadSerial. On failure it shows a warning dialog and calls onError;
 * on success it turns each video into a row map and passes the list to onVideosLoaded.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.quavifen.entity.BaseEntity;
import com.quavifen.entity.Data;
import com.quavifen.listener.ThemeVideoListListener;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.GeneralDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeVideoListModel extends BaseModel {
    // テーマ画面のモデル
    private final String tag = "ThemeVideoListModel";
    private Context context;
    private ThemeVideoListListener callback;
    /**
     * Rows for onVideosLoaded. The same list object is passed each time, so a first-page reply
     * clears and refills the list the listener already holds.
     */
    private List<HashMap<String, Object>> items = new ArrayList<>();
    public ThemeVideoListModel(Context context,ThemeVideoListListener callback)
    {
        this.context=context;
        this.callback=callback;
    }
    //ページング読み込み
    private int pageSize = 10;
    /**
     * Cursor for the next page, where null means the first page. It is set from the last row of
     * each successful reply and reset only by reloadSubject.
     */
    private Integer lastId;//config for loading more
    private Map<String, Object> requestParams;
    private ApiService themeApi;
    /**
     * Read only before a run sends its request, so on its own it cannot stop a request already
     * sent.
     */
    private volatile boolean stopped = false;
    // Moved on by each reloadSubject, loadSubject and cancel; the handler drops replies of older
    // runs.
    private volatile int loadSerial;
    @Override
    public void cancel() {
        // A run that has not started skips its request. A run already in flight still posts its
        // reply, but the moved serial makes the handler drop it.
        stopped = true;
        loadSerial++;
    }

    /**
     * Each execute sends one request. The loop checks stopped first, so cancel() before the task
     * starts skips the request. After posting, the loop ends with break.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // Read when the run starts, not when it is queued, and sent back in arg1 so the
            // handler can tell which run a reply belongs to.
            final int serial = loadSerial;
            while (!stopped) {
                if(themeApi==null) {
                    themeApi=new ApiService();
                }
                if(requestParams==null)
                {
                    requestParams=new HashMap<>();
                }
                requestParams.put("subject_id",subjectId);
                requestParams.put("page_size", pageSize);
                // The map is reused across runs, so a last_id left from an earlier page must be
                // removed for a first-page request.
                if (lastId == null) {
                    if (requestParams.get("last_id") != null) {
                        requestParams.remove("last_id");
                    }
                } else {
                    requestParams.put("last_id", lastId);
                }
                Logger.logInfo(tag, requestParams.toString());
                String response = themeApi.getSubjectVideoList(context,
                        UserPrefs.getAccessToken(context),
                        requestParams);
                Message message = handler.obtainMessage();
                // Codes posted: -1002 is a network error carrying the raw response, 0 is success
                // carrying the parsed entity, -1 is a server error carrying its message, and -1001
                // is a reply that is not JSON.
                if (CommonUtils.isNetworkError(response)) {
                    message.what = -1002;
                    message.obj = response;
                } else {
                    if (CommonUtils.isValidJson(response)) {
                        Gson gson = new Gson();
                        BaseEntity baseEntity = gson.fromJson(response,
                                BaseEntity.class);
                        if (baseEntity.getCode() == 0) {
                            message.what = 0;
                            message.obj = baseEntity;
                        } else {
                            message.what = -1;
                            message.obj = baseEntity.getMsg();
                        }
                    } else {
                        message.what = -1001;
                    }
                }
                message.arg1 = serial;
                message.sendToTarget();
                break;
            }
        }
    };

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A reply of a run started before the latest reload, load or cancel.
            if (msg.arg1 != loadSerial) return;
            switch (msg.what) {
                case -1002:
                    GeneralDialog.showWithType(context, (String) msg.obj,
                            GeneralDialog.TYPE_WARNING).show();
                    callback.onError(-1002, (String)msg.obj);
                    break;
                case -1:
                    GeneralDialog.showWithType(context, (String) msg.obj,
                            GeneralDialog.TYPE_WARNING).show();
                    callback.onError(-1, (String)msg.obj);
                    break;
                case -1001:
                    GeneralDialog.showWithType(context, "加载失败(-1001)",
                            GeneralDialog.TYPE_WARNING).show();
                    callback.onError(-1001, "加载失败(-1001)");
                    break;
                case 0:
                    // lastId is null only after reloadSubject or before any page has arrived, so
                    // only a first-page reply replaces the rows and later pages are appended.
                    if (lastId == null) {
                        items.clear();
                    }
                    BaseEntity baseEntity = (BaseEntity) msg.obj;
                    Data data = baseEntity.getData();
                    for (int i = 0; i < data.getVideo_list().size(); i++) {
                        HashMap<String, Object> item = new HashMap<>();
                        item.put("type", 7);
                        item.put("title", baseEntity.getData().getVideo_list()
                                .get(i).getTitle());
                        item.put("imgArray", baseEntity.getData().getVideo_list()
                                .get(i).getCover_img_list());
                        item.put("videoId",baseEntity.getData().getVideo_list()
                                .get(i).getVideo_id());
                        item.put("direction",baseEntity.getData().getVideo_list()
                                .get(i).getDirection());
                        // The last video's subject_video_id becomes the cursor: a page of 10
                        // videos ending with id 57 makes the next request carry last_id 57. An
                        // empty page leaves lastId as it was, so after a reload it stays null and
                        // the next load asks for the first page again.
                        if (i == data.getVideo_list().size() - 1) {
                            lastId = baseEntity.getData().getVideo_list().get(i).getSubject_video_id();
                        }
                        items.add(item);
                    }
                    callback.onVideosLoaded(items);
                    break;
                default:
                    break;
            }
        }
    };

    //リバッシュ
    public void reloadSubject(Integer subject_id)
    {
        // A null id is ignored. Otherwise the cursor is reset and the serial is moved on, so
        // replies of earlier runs are dropped and the next reply clears the list.
        if(subject_id!=null) {
            subjectId=subject_id;
            lastId = null;
            loadSerial++;
            // The flag ends false, which lets a run start again after cancel().
            stopped = true;
            stopped = false;
            CommonUtils.getThreadPool().execute(loadTask);
        }
    }

    private Integer subjectId;
    /**
     * Keeps lastId, so the request continues after the last loaded video and the reply is appended
     * to items.
     */
    public void loadSubject(Integer subject_id)
    {
        if(subject_id!=null) {
            subjectId=subject_id;
            loadSerial++;
            stopped = true;
            stopped = false;
            CommonUtils.getThreadPool().execute(loadTask);
        }
    }


}
