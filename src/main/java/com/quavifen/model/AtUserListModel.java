/*
 * Loads the followed users that match a nickname, requesting ten per page, and hands them to a
 * UserListListener as field maps. search starts again from the first page and clears the list.
 * loadMore reuses the last follow_id as a cursor and appends. Both queue loadRunnable on the
 * shared pool, which posts one coded message to handler. handler runs on the thread that built the
 * model, drops replies from superseded loads by serial, and then either shows a GeneralDialog
 * warning or extends users and passes the list on.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.quavifen.entity.BaseEntity;
import com.quavifen.entity.Data;
import com.quavifen.listener.UserListListener;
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
 * At用户列表获取
 */
public class AtUserListModel extends BaseModel {
    private final String tag = "AtUserListModel";
    private String nickname;
    /**
     * Accumulates every page since the last search; the listener receives this same list instance
     * on each load.
     */
    private List<HashMap<String, Object>> users = new ArrayList<>();
    private Context context;
    private UserListListener callback;
    /**
     * Paging cursor: null means the first page, otherwise it holds the follow_id of the last user
     * received.
     */
    private Integer lastId;
    private ApiService apiClient;
    /**
     * Kept across runs, so a stale last_id has to be removed explicitly when a first page is
     * wanted.
     */
    private Map<String, Object> params;
    /**
     * Separate from BaseModel's private flag of the same name; onDismissed sets both.
     */
    private volatile boolean cancelled = false;
    /**
     * Counts the loads started by search and loadMore; the handler drops a reply of an earlier one.
     */
    private volatile int loadSerial;
    /**
     * Fetches one page of followed users for the current nickname on a pool thread and posts the
     * outcome to handler. The loop body runs at most once: it breaks after posting, and a cancel
     * set beforehand skips the request.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Captured when the run starts rather than when it posts, so the tag names the load
            // that queued this run.
            final int serial = loadSerial;
            while (!cancelled) {
                if (apiClient == null) apiClient = new ApiService();
                if (params == null) params = new HashMap<String, Object>();
                params.put("nickname", nickname);
                // Without this removal, a search after a loadMore would send the old cursor and
                // skip the first page.
                if (lastId == null) {
                    if (params.get("last_id") != null) {
                        params.remove("last_id");
                    }
                } else {
                    params.put("last_id", lastId);
                }
                params.put("page_size", 10);
                // Blocking network call, which is why it runs on a pool thread.
                String result = apiClient.getFollowListSecondary(context, UserPrefs.getAccessToken(context), params);
                Logger.logInfo(tag, result);
                Message message = handler.obtainMessage();
                message.arg1 = serial;
                // A result that CommonUtils flags as an error goes to the handler verbatim as
                // -1002; non-JSON gets -1001; any server code other than 0 and 105 to 107 gets -1
                // with the server message.
                if (CommonUtils.isErrorMessage(result)) {
                    message.what = -1002;
                    message.obj = result;
                } else if (CommonUtils.isJson(result)) {
                    BaseEntity baseEntity = new Gson().fromJson(result, BaseEntity.class);
                    if (baseEntity.getCode() == 0) {
                        message.what = 0;
                        message.obj = baseEntity;
                    } else if (baseEntity.getCode() == 105
                            || baseEntity.getCode() == 106
                            || baseEntity.getCode() == 107) {
                        // Codes 105 to 107 log the user out and broadcast loginOverdue with the code; the
                        // handler then only closes the dialog and calls no listener method.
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

    public AtUserListModel(Context context, UserListListener callback) {
        this.context = context;
        this.callback = callback;
    }

    public void search(String nickname) {
        this.nickname = nickname;
        // Reset before queueing, so the first page replaces the list instead of extending it.
        lastId = null;
        users.clear();
        // Makes any reply still pending from an earlier load stale, so handler ignores it.
        loadSerial++;
        cancelled = true;
        // The flag ends false, which undoes an earlier dismissal so this load runs.
        cancelled = false;
        CommonUtils.getThreadPool().execute(loadRunnable);
    }

    /**
     * Keeps lastId and users, so the reply is appended after the pages already loaded; with no
     * cursor yet, no last_id is sent.
     */
    public void loadMore(String nickname) {
        this.nickname = nickname;
        loadSerial++;
        cancelled = true;
        cancelled = false;
        CommonUtils.getThreadPool().execute(loadRunnable);
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        // Only stops a queued run that has not passed its loop check; a request already sent still
        // posts, and handler still accepts it because the serial is unchanged.
        cancelled = true;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the model, so
     * listener calls arrive on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 != loadSerial) return;
            switch (msg.what) {
                case -2:
                    GeneralDialog.getInstance(context).dismiss();
                    break;
                case -1001:
                    // Each error case shows a warning first and then reports the same code to the
                    // listener.
                    GeneralDialog.showWithType(context, loadErrorText, GeneralDialog.TYPE_WARNING).show();
                    callback.onError(-1001, loadErrorText);
                    break;
                case -1002:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    callback.onError(-1002, (String) msg.obj);
                    break;
                case -1:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    callback.onError(-1, (String) msg.obj);
                    break;
                case 0:
                    BaseEntity baseEntity = (BaseEntity) msg.obj;
                    Data data = baseEntity.getData();
                    // Example: a page of 10 users adds 10 maps, each with isSelected false, and
                    // sets lastId to the tenth user's follow_id.
                    for (int i = 0; i < data.getFollow_list().size(); i++) {
                        HashMap<String, Object> item = new HashMap<>();
                        item.put("user_id", data.getFollow_list().get(i).getUser_id());
                        item.put("nickname", data.getFollow_list().get(i).getNickname());
                        item.put("imageUrl", data.getFollow_list().get(i).getHead_img_url());
                        item.put("isSelected", false);
                        if (i == data.getFollow_list().size() - 1) {
                            // The last item's follow_id becomes the cursor for the next loadMore;
                            // an empty page leaves it unchanged.
                            lastId = data.getFollow_list().get(i).getFollow_id();
                        }
                        users.add(item);
                    }
                    // Called for an empty page too, with the list unchanged.
                    callback.onUsersLoaded(users);
                    break;
            }
        }
    };
}
