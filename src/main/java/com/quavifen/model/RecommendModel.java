/*
 * Fetches pages of recommended videos from the index endpoint on the shared thread pool and hands
 * them to a VideoListListener on the thread that built the model. refresh and loadMore set op,
 * bump loadSerial and submit loadTask. The task builds params from lastId and op, sorts the reply
 * into a Message tagged with its serial, and the handler flattens video_list entries into maps.
 * After each page lastId holds the video_id of that page's last entry, so the next loadMore
 * continues from there; refresh clears it to start over. Failures show a warning dialog and reach
 * onError.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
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

public class RecommendModel extends BaseModel{
    private final String TAG = "RecommendModel";

    /**
     * Read only when loadTask enters its loop, so cancel stops a task still waiting in the pool
     * but not a request already sent; the reply of a sent request is dropped through loadSerial
     * instead.
     */
    private volatile boolean stopped = false;
    // Moved on by each refresh, loadMore and cancel; the handler drops replies of older runs.
    private volatile int loadSerial;

    private Context context;
    private VideoListListener callback;
    private ApiService apiClient;
    private Map<String,Object> params;
    /**
     * Sent as "op": 0 from refresh and 1 from loadMore.
     */
    private Integer op = 0;
    /**
     * One list instance is reused across pages and passed to onVideosLoaded each time, so after a
     * refresh and two loadMore calls it holds all three pages in order.
     */
    private List<HashMap<String,Object>> videos = new ArrayList<>();

    /**
     * Null leaves last_id out of the request; otherwise it is the video_id the next page starts
     * after.
     */
    private Integer lastId;

    public RecommendModel(Context context, VideoListListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void cancel(){
        stopped = true;
        loadSerial++;
    }

    public void refresh(){
        op = 0;
        lastId = null;
        loadSerial++;
        stopped = true;
        stopped = false;
        CommonUtils.getThreadPool().execute(loadTask);
    }

    public void loadMore(){
        op = 1;
        loadSerial++;
        stopped = true;
        stopped = false;
        CommonUtils.getThreadPool().execute(loadTask);
    }

    /**
     * Each execution sends one request, because the first pass ends with break. If cancel ran
     * before the loop begins, nothing is sent.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // Captured when the task runs. If refresh sets loadSerial to 3 and loadMore raises it
            // to 4 before the reply arrives, this reply carries 3 and the handler ignores it.
            final int serial = loadSerial;
            while(!stopped){
                if(apiClient == null){
                    apiClient = new ApiService();
                }
                if(params == null){
                    params = new HashMap<>();
                }
                // params is kept between runs, so a last_id left by an earlier page has to be
                // removed for a first-page request.
                if(lastId == null){
                    if(params.get("last_id") != null){
                        params.remove("last_id");
                    }
                }else{
                    params.put("last_id",lastId);
                }
                params.put("op",op);
                String result = apiClient.getIndex(params);
                Logger.logVerbose(TAG,result);
                Message msg = handler.obtainMessage();
                // Checked in this order: network failure, then JSON validity, then the code field.
                // Only code 0 puts the whole entity in obj, a nonzero code puts just the server
                // message, and -1001 leaves obj empty.
                if(CommonUtils.isNetworkError(result)){
                    msg.what = -1002;
                    msg.obj = result;
                }else{
                    if(CommonUtils.isValidJson(result)){
                        Gson gson = new Gson();
                        BaseEntity indexData = gson.fromJson(result,BaseEntity.class);
                        if(indexData.getCode() == 0){
                            msg.what = 0;
                            msg.obj = indexData;
                        }else{
                            msg.what = -1;
                            msg.obj = indexData.getMsg();
                        }
                    }else{
                        msg.what = -1001;
                    }
                }
                msg.arg1 = serial;
                msg.sendToTarget();
                break;
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the model, which is where videos is changed and the listener is called.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A reply of a run started before the latest refresh, loadMore or cancel.
            if(msg.arg1 != loadSerial) return;
            switch (msg.what){
                case 0:
                    // Only a refresh leaves lastId null, so a first page replaces the list.
                    if(lastId == null){
                        videos.clear();
                    }
                    BaseEntity indexData = (BaseEntity) msg.obj;
                    Data data = indexData.getData();
                    // With ids 10, 11 and 12 in video_list, three maps are appended and lastId
                    // ends at 12. An empty list appends nothing and leaves lastId unchanged.
                    for(int i = 0; i < data.getVideo_list().size(); i++){
                        HashMap<String,Object> item = new HashMap<>();
                        // type is 1 for a vertical video and 0 for anything else.
                        if(Direction.isVertical(data.getVideo_list().get(i).getDirection())){
                            item.put("type",1);
                        }else{
                            item.put("type",0);
                        }
                        item.put("time", indexData.getData().getVideo_list().get(i).getCreate_time());
                        item.put("title", indexData.getData().getVideo_list().get(i).getTitle());
                        item.put("userImg", "");
                        item.put("imgArray", indexData.getData().getVideo_list().get(i).getCover_img_list());
                        item.put("videoId", indexData.getData().getVideo_list().get(i).getVideo_id());
                        item.put("at_user_count", indexData.getData().getVideo_list().get(i).getAt_user_count());
                        item.put("userId", indexData.getData().getVideo_list().get(i).getUser_id());
                        item.put("direction", indexData.getData().getVideo_list().get(i).getDirection());
                        item.put("source_user_id", indexData.getData().getVideo_list().get(i).getSource_user_id());
                        item.put("source_user_head_img", indexData.getData().getVideo_list().get(i).getSource_user_head_img());
                        item.put("head_img_url", indexData.getData().getVideo_list().get(i).getHead_img_url());
                        if(i == data.getVideo_list().size() - 1){
                            lastId = indexData.getData().getVideo_list().get(i).getVideo_id();
                        }
                        videos.add(item);
                    }
                    callback.onVideosLoaded(videos);
                    break;
                // Both codes carry a String in obj, which the dialog and onError receive
                // unchanged.
                case -1002:
                case -1:
                {
                    GeneralDialog.showWithType(context,(String)msg.obj,GeneralDialog.TYPE_WARNING).show();
                    callback.onError(msg.what,(String)msg.obj);
                    break;
                }
                // No obj is set for this code, so a fixed text is used for both the dialog and
                // onError.
                case -1001:
                {
                    GeneralDialog.showWithType(context,"加载失败(-1001)",GeneralDialog.TYPE_WARNING).show();
                    callback.onError(-1001,"加载失败(-1001)");
                    break;
                }
                default:{
                    break;
                }
            }
        }
    };
}
