/*
 * Lists the user's resource videos and deletes one on request. reloadLibrary runs loadTask on the
 * shared thread pool; it sends one request with the access token and posts a what code to
 * loadHandler, which rebuilds items and calls onListLoaded or reports an error. deleteVideo shows
 * a loading dialog and runs deleteTask, whose reply goes to deleteHandler. A successful delete
 * shows a success dialog and calls reloadLibrary to fetch the list again. The two paths have
 * separate stop flags, cancel() sets both, and both handlers run on the thread that built the
 * model.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.quavifen.entity.BaseEntity;
import com.quavifen.entity.Data;
import com.quavifen.listener.ListLoadListener;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.GeneralDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoLibraryModel extends BaseModel {
    private final String tag = "VideoLibraryModel";
    private Context context;


    public VideoLibraryModel(Context context, ListLoadListener callback) {
        this.context = context;
        this.callback = callback;
    }

    private ListLoadListener callback;

    @Override
    public void cancel() {
        // Both flags are read only before a run sends its request. A reply already on its way is
        // still handled and still reaches the listener, because neither handler checks a flag or
        // serial.
        stopped = true;
        deleteStopped = true;
    }

    private ApiService libraryApi;
    private volatile boolean stopped = false;
    /**
     * Rows for onListLoaded. The same list object is passed on each load and is emptied at the
     * start of each successful reply.
     */
    private List<HashMap<String, Object>> items = new ArrayList<>();

    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            while (!stopped) {
                if (libraryApi == null) {
                    libraryApi = new ApiService();
                }
                // Only the access token is sent and there is no cursor, so each successful reply
                // replaces items as a whole.
                String response = libraryApi.getResourceVideoList(
                        context, UserPrefs.getAccessToken(context));
                Logger.logVerbose(tag, response);
                Message message = loadHandler.obtainMessage();
                // Codes posted: -1002 is a network error carrying the raw response, 0 is success
                // carrying the entity, and -2 covers login codes 105, 106 and 107 after the
                // overdue notice is sent. -1 covers other server codes and carries their message,
                // and -1001 is a reply that is not JSON.
                if (CommonUtils.isNetworkError(response)) {
                    message.what = -1002;
                    message.obj = response;
                } else {
                    if (CommonUtils.isValidJson(response)) {
                        Gson gson = new Gson();
                        BaseEntity baseEntity = gson.fromJson(response, BaseEntity.class);
                        if (baseEntity.getCode() == 0) {
                            message.what = 0;
                            message.obj = baseEntity;
                        } else if (baseEntity.getCode() == 105 || baseEntity.getCode() == 106 || baseEntity.getCode() == 107) {
                            // login is overdue
                            sendLoginOverdueWithCode(context, baseEntity.getCode());
                            // -2 carries no obj; the handler passes a fixed text to onError
                            // instead.
                            message.what = -2;
                        } else {
                            message.what = -1;
                            message.obj = baseEntity.getMsg();
                        }
                    } else {
                        message.what = -1001;
                    }
                }
                message.sendToTarget();
                // One request per execute.
                break;
            }
        }
    };
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1002:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    callback.onError(-1002, (String) msg.obj);
                    break;
                case -2:
                    // No warning is shown here. The shared dialog is closed and onError gets a
                    // fixed text; the login overdue notice was already sent from the worker.
                    GeneralDialog.getInstance(context).dismiss();
                    callback.onError(-2, "账号在其他设备登录或不存在");
                    break;
                case -1:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    callback.onError(-1, (String) msg.obj);
                    break;
                case -1001:
                    GeneralDialog.showWithType(context, "加载失败(-1001)", GeneralDialog.TYPE_WARNING).show();
                    callback.onError(-1001, "加载失败(-1001)");
                    break;
                case 0:
                    // Each successful reply rebuilds the whole list; the size check only skips
                    // clearing a list that is already empty.
                    if (items.size() > 0) {
                        items.clear();
                    }
                    BaseEntity baseEntity = (BaseEntity) msg.obj;
                    Data videoData = baseEntity.getData();
                    for (int i = 0; i < videoData.getVideo_list().size(); i++) {
                        HashMap<String, Object> item = new HashMap<>();
                        item.put("time", videoData.getVideo_list().get(i).getCreate_time());
                        item.put("resource_id", videoData.getVideo_list().get(i).getResource_id());
                        String[] img_array=videoData.getVideo_list().get(i).getCover_img_list();
                        // A null or empty cover list gives an empty imageUrl rather than no key,
                        // so every row holds all five keys.
                        if(img_array!=null&&img_array.length>0){
                            item.put("imageUrl", img_array[0]);
                        }else {
                            item.put("imageUrl", "");
                        }

                        // Only is_production equal to 1 marks the row as a game work; any other
                        // value, such as 0 or 2, gives false.
                        if(videoData.getVideo_list().get(i).getIs_production()==1){
                            item.put("isGameWorks",true);
                        }else {
                            item.put("isGameWorks",false);
                        }
                        // Every row starts unchecked, so a reload drops any checked state the
                        // listener kept in these maps.
                        item.put("isChecked", false);
                        items.add(item);
                    }
                    callback.onListLoaded(items);
                    break;
                default:
                    break;
            }
        }
    };

    public void reloadLibrary() {
        // The flag ends false, so a reload after cancel() runs. A successful delete also comes
        // here to refresh the list.
        stopped = true;
        stopped = false;
        CommonUtils.getThreadPool().execute(loadTask);
    }

    /**
     * Set by deleteVideo just before the task is queued, and read by deleteTask when it runs.
     */
    private int resourceId;
    private volatile boolean deleteStopped = false;
    private ApiService deleteApi;
    private Map<String, Object> deleteParams;
    private Runnable deleteTask = new Runnable() {
        @Override
        public void run() {
            while (!deleteStopped) {
                if (deleteApi == null) {
                    deleteApi = new ApiService();
                }
                if (deleteParams == null) {
                    deleteParams = new HashMap<>();
                }
                // The params map is reused and resource_id is its only key, so each put replaces
                // the previous id.
                deleteParams.put("resource_id", resourceId);
                String response = deleteApi.deleteResourceVideo(
                        context, UserPrefs.getAccessToken(context), deleteParams);
                Logger.logVerbose(tag, response);
                Message message = deleteHandler.obtainMessage();
                if (CommonUtils.isNetworkError(response)) {
                    message.what = -1002;
                    message.obj = response;
                } else {
                    if (CommonUtils.isValidJson(response)) {
                        Gson gson = new Gson();
                        BaseEntity baseEntity = gson.fromJson(response, BaseEntity.class);
                        if (baseEntity.getCode() == 0) {
                            message.what = 0;
                            message.obj = baseEntity;
                        } else if (baseEntity.getCode() == 105 || baseEntity.getCode() == 106 || baseEntity.getCode() == 107) {
                            // login is overdue
                            sendLoginOverdueWithCode(context,baseEntity.getCode());
                            message.what = -2;
                        } else {
                            message.what = -1;
                            message.obj = baseEntity.getMsg();
                        }
                    } else {
                        message.what = -1001;
                    }
                }
                message.sendToTarget();
                // One request per execute.
                break;
            }
        }
    };
    private Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1002:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    callback.onError(-1002, (String) msg.obj);
                    break;
                case -2:
                    GeneralDialog.getInstance(context).dismiss();
                    callback.onError(-2, "账号在其他设备登录或不存在");
                    break;
                case -1:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    callback.onError(-1, (String) msg.obj);
                    break;
                case -1001:
                    GeneralDialog.showWithType(context, "删除失败(-1001)", GeneralDialog.TYPE_WARNING).show();
                    callback.onError(-1001, "删除失败(-1001)");
                    break;
                case 0:
                    // On success the listener gets no delete callback. It gets the refreshed list
                    // through onListLoaded once reloadLibrary's reply arrives.
                    GeneralDialog.showWithType(context, "删除成功", GeneralDialog.TYPE_SUCCESS).show();
                    reloadLibrary();
                    break;
                default:
                    break;
            }
        }
    };

    public void deleteVideo(int id) {
        resourceId = id;
        // Clears a stop left by an earlier dismiss or cancel() so that this delete can run.
        deleteStopped = true;
        deleteStopped = false;
        // The loading dialog stays open until it is closed on purpose. Closing it calls
        // onDismissed, which sets deleteStopped, so a delete that has not started yet is skipped.
        GeneralDialog.showLoading(context, "正在删除")
                .setAutoDismiss(false)
                .setOnDismissCallback(this)
                .show();
        CommonUtils.getThreadPool().execute(deleteTask);
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        deleteStopped = true;
    }
}
