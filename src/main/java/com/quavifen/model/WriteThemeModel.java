/*
 * Lets the user name a theme, either by typing one or by searching existing ones. createTheme
 * checks the typed name and, when it is not empty, broadcasts it with a null id and calls
 * onThemeWritten at once. searchTheme and loadMoreThemes run listTask on the shared thread pool,
 * which asks for one page of subjects matching the name and posts a what code to listHandler. A
 * success appends rows to themes and passes them to onThemesLoaded; errors are dropped without a
 * dialog. createTask and createHandler create the subject on the server and broadcast the id and
 * name it returns. Each task sets its own flag when it ends, and both cancel() and a dialog
 * dismiss set both flags.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.quavifen.entity.BaseEntity;
import com.quavifen.entity.Data;
import com.quavifen.listener.WriteThemeListener;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.GeneralDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriteThemeModel extends BaseModel {
    private final String tag = "WriteThemeModel";
    private Context context;
    private WriteThemeListener callback;

    public WriteThemeModel(Context context, WriteThemeListener listener) {
        this.context = context;
        callback = listener;
    }

    @Override
    public void cancel() {
        // Each flag is checked only before a run sends its request, so a reply already sent is
        // still handled.
        stopped = true;
        searchStopped = true;
    }

    private String subjectName;
    /**
     * subjectId and resolvedName are filled from subject_detail in a successful create reply and
     * broadcast together through sendWriteThemeSuccess.
     */
    private Integer subjectId;
    private String resolvedName;
    private ApiService createApi;
    private boolean stopped = false;
    private Runnable createTask = new Runnable() {
        @Override
        public void run() {
            // The run sets stopped at its end, so one execute sends one request. stopped then
            // stays true, and a later run of this task skips its request unless stopped is set
            // false first.
            while (!stopped) {
                if (createApi == null) {
                    createApi = new ApiService();
                }
                if (createParams == null) {
                    createParams = new HashMap<>();
                }
                createParams.put("subject_name", subjectName);
                String response = createApi.newSubjectRow(
                        context, UserPrefs.getAccessToken(context), createParams);
                Message message = createHandler.obtainMessage();
                if (CommonUtils.isNetworkError(response)) {
                    message.what = -1002;
                    message.obj = response;
                } else {
                    if (CommonUtils.isValidJson(response)) {
                        Gson gson = new Gson();
                        BaseEntity baseEntity = gson.fromJson(response, BaseEntity.class);
                        if (baseEntity.getCode() == 0) {
                            // The broadcast is sent from the worker thread, before the success
                            // message is posted to createHandler.
                            resolvedName = baseEntity.getData().getSubject_detail().getSubject_name();
                            subjectId =baseEntity.getData().getSubject_detail().getSubject_id();
                            sendWriteThemeSuccess(context,subjectId, resolvedName);
                            message.what = 0;
                        } else if (baseEntity.getCode() == 105 || baseEntity.getCode() == 106 || baseEntity.getCode() == 107) {
                            // login is overdue
                            sendLoginOverdueWithCode(context, baseEntity.getCode());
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
                stopped = true;
            }
        }
    };
    private Handler createHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // -1002 and -1 share a branch because both carry a text in obj: the raw network
                // response or the server message.
                case -1002:
                case -1:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    break;
                // None of the error codes call the listener; only success reaches it, through
                // onThemeWritten.
                case -2:
                    GeneralDialog.getInstance(context).dismiss();
                    break;
                case -1001:
                    GeneralDialog.showWithType(context, "加载失败(-1001)", GeneralDialog.TYPE_WARNING).show();
                    break;
                case 0:
                    GeneralDialog.getInstance(context).dismiss();
                    callback.onThemeWritten();
                    break;
                default:
                    break;
            }
        }
    };
    private Map<String, Object> createParams;

    public void createTheme(String subjectName) {
        // A null or empty name only shows a prompt. Otherwise the name is broadcast with a null id
        // and onThemeWritten runs at once, without a server request.
        if (subjectName == null || subjectName.equals("")) {
            GeneralDialog.showWithType(context, "请输入主题", GeneralDialog.TYPE_WARNING).show();
        } else {
            this.subjectName = subjectName;
            sendWriteThemeSuccess(context, null,this.subjectName);
            callback.onThemeWritten();
        }
    }

    private String searchName;
    private List<HashMap<String, Object>> themes = new ArrayList<>();
    private ApiService listApi;
    private boolean searchStopped = false;
    private int pageSize = 10;
    private Integer lastId;
    private Map<String, Object> listParams;
    private Runnable listTask = new Runnable() {
        @Override
        public void run() {
            while (!searchStopped) {
                if (listApi == null) {
                    listApi = new ApiService();
                }
                if (listParams == null) {
                    listParams = new HashMap<>();
                }
                // The same map is reused, so a first-page request must drop any last_id left from
                // an earlier search. No access token is sent for this list.
                listParams.put("subject_name", searchName);
                listParams.put("page_size", pageSize);
                if (lastId == null) {
                    if (listParams.get("last_id") != null) {
                        listParams.remove("last_id");
                    }
                } else {
                    listParams.put("last_id", lastId);
                }
                String response = listApi.getSelectSubjectList(context, listParams);
                Logger.logVerbose(tag, response);
                Message message = listHandler.obtainMessage();
                if (CommonUtils.isNetworkError(response)) {
                    message.what = -1002;
                    message.obj = response;
                } else {
                    if (CommonUtils.isValidJson(response)) {
                        Gson gson = new Gson();
                        BaseEntity baseEntity = gson.fromJson(response, BaseEntity.class);
                        if (baseEntity.getCode() == 0) {
                            message.obj = baseEntity;
                            message.what = 0;
                        } else if (baseEntity.getCode() == 105 || baseEntity.getCode() == 106 || baseEntity.getCode() == 107) {
                            // login is overdue
                            sendLoginOverdueWithCode(context, baseEntity.getCode());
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
                // Ends the loop after one request; searchTheme and loadMoreThemes set the flag
                // false again before each run.
                searchStopped = true;
            }
        }
    };
    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Network, server and parse errors fall through to default and are ignored, with
                // no dialog and no listener call.
                case -1002:
                case -1:
                case -1001:
                default:
                    break;
                case -2:
                    GeneralDialog.getInstance(context).dismiss();
                    break;
                case 0:
                    // Rows are only appended here. searchTheme clears the list before its request,
                    // so a first page replaces an older search and later pages add to it.
                    BaseEntity baseEntity = (BaseEntity) msg.obj;
                    Data data = baseEntity.getData();
                    for (int i = 0; i < data.getSubject_list().size(); i++) {
                        HashMap<String, Object> item = new HashMap<>();
                        item.put("type", 2);
                        item.put("imageUrl", "");
                        item.put("subjectId", data.getSubject_list().get(i).getSubject_id());
                        item.put("themeName", data.getSubject_list().get(i).getSubject_name());
                        item.put("videoNum", data.getSubject_list().get(i).getVideo_total());
                        // The cursor is the last subject's subject_id: a page of 10 subjects
                        // ending with id 42 makes the next loadMoreThemes send last_id 42. An
                        // empty page leaves lastId unchanged.
                        if (i == data.getSubject_list().size() - 1) {
                            lastId = data.getSubject_list().get(i).getSubject_id();
                        }
                        themes.add(item);
                    }
                    // The same themes list object is passed each time.
                    callback.onThemesLoaded(themes);
                    break;
            }
        }
    };

    /**
     * A null or empty key does nothing. Otherwise the cursor and the rows are reset on the calling
     * thread before the request is queued.
     */
    public void searchTheme(String searchKey) {
        if (searchKey != null && !searchKey.equals("")) {
            searchName = searchKey;
            lastId = null;
            themes.clear();
            searchStopped = true;
            searchStopped = false;
            CommonUtils.getThreadPool().execute(listTask);
        }
    }

    /**
     * Keeps lastId and themes, so the next page for searchKey is appended. The flag must be reset
     * because listTask leaves it true.
     */
    public void loadMoreThemes(String searchKey) {
        if (searchKey != null && !searchKey.equals("")) {
            searchName = searchKey;
            searchStopped = true;
            searchStopped = false;
            CommonUtils.getThreadPool().execute(listTask);
        }
    }

    @Override
    public void onDismissed() {
        // A dismissed dialog stops both paths, as cancel() does, but only for runs that have not
        // sent their request yet.
        super.onDismissed();
        stopped = true;
        searchStopped = true;
    }
}
