/*
 * Loads the signed-in user's message index on the shared thread pool and turns it into four fixed
 * summary rows for the listener. loadTask calls ApiService and maps the reply to the codes 0, -1,
 * -1001, -1002 and -2, and the Handler builds the rows on its own thread. Success fills each row
 * from the matching message_list entry, the three error codes fill every row with a placeholder,
 * and -2 only dismisses the dialog.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.quavifen.entity.BaseEntity;
import com.quavifen.entity.Data;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.GeneralDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageModel extends BaseModel {

    private final String tag = "MessageModel";

    private Context context;

    private com.quavifen.listener.MessageListListener view;

    /**
     * Labels for the four rows; row i pairs titles[i] with message_list element i.
     */
    private String[] titles = new String[]{"@我的", "赞", "转发", "评论"};

    /**
     * cancel sets it true and loadMessages sets it false before each execute; the task body ends
     * with break, so it runs at most once per execute.
     */
    private volatile boolean loaded = false;

    /**
     * Cleared and refilled on every result, and the same list object is passed to onMessagesLoaded
     * each time.
     */
    private List<HashMap<String, Object>> messages = new ArrayList<>();

    private ApiService messageClient;

    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            while (!loaded) {
                if (messageClient == null) {
                    messageClient = new ApiService();
                }

                // Only the access token is sent; there is no parameter map.
                String result = messageClient.getMessageIndex(context, UserPrefs.getAccessToken(context));

                Logger.logInfo(tag, result);

                Message message = handler.obtainMessage();

                if (CommonUtils.isRequestError(result)) {
                    message.what = -1002;
                    message.obj = result;
                } else if (CommonUtils.isJson(result)) {
                    Gson gson = new Gson();

                    BaseEntity entity = gson.fromJson(result, BaseEntity.class);

                    if (entity.getCode() == 0) {
                        message.what = 0;
                        // The whole entity is passed on, so the Handler reads message_list on its
                        // own thread.
                        message.obj = entity;
                    } else if (entity.getCode() == 105 || entity.getCode() == 106 || entity.getCode() == 107) {
                        sendLoginOverdueWithCode(context, entity.getCode());
                        message.what = -2;
                    } else {
                        message.what = -1;
                        message.obj = entity.getMsg();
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
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the model, and onMessagesLoaded runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    messages.clear();

                    BaseEntity baseEntity = (BaseEntity) message.obj;

                    Data data = baseEntity.getData();

                    // Each branch uses message_list element i only when the list is long enough.
                    // With two messages, the first two rows are filled, and the last two get an
                    // empty time and the placeholder content. Filled rows get a titleImg entry,
                    // and placeholder rows on this path have no titleImg key.
                    for (int i = 0; i < titles.length; i++) {
                        HashMap<String, Object> map = new HashMap<>();

                        map.put("title", titles[i]);
                        map.put("type", 8);

                        if (i == 0) {
                            if (data.getMessage_list().size() > 0) {
                                map.put("time", baseEntity.getData().getMessage_list().get(0).getCreate_time());
                                map.put("content", baseEntity.getData().getMessage_list().get(0).getMessage());
                                map.put("titleImg", baseEntity.getData().getMessage_list().get(0).getCover_img_list());
                            } else {
                                map.put("time", "");
                                map.put("content", "暂无消息");
                            }
                        } else if (i == 1) {
                            if (data.getMessage_list().size() > 1) {
                                map.put("time", baseEntity.getData().getMessage_list().get(1).getCreate_time());
                                map.put("content", baseEntity.getData().getMessage_list().get(1).getMessage());
                                map.put("titleImg", baseEntity.getData().getMessage_list().get(1).getCover_img_list());
                            } else {
                                map.put("time", "");
                                map.put("content", "暂无消息");
                            }
                        } else if (i == 2) {
                            if (data.getMessage_list().size() > 2) {
                                map.put("time", baseEntity.getData().getMessage_list().get(2).getCreate_time());
                                map.put("content", baseEntity.getData().getMessage_list().get(2).getMessage());
                                map.put("titleImg", baseEntity.getData().getMessage_list().get(2).getCover_img_list());
                            } else {
                                map.put("time", "");
                                map.put("content", "暂无消息");
                            }
                        } else if (i == 3) {
                            if (data.getMessage_list().size() > 3) {
                                map.put("time", baseEntity.getData().getMessage_list().get(3).getCreate_time());
                                map.put("content", baseEntity.getData().getMessage_list().get(3).getMessage());
                                map.put("titleImg", baseEntity.getData().getMessage_list().get(3).getCover_img_list());
                            } else {
                                map.put("time", "");
                                map.put("content", "暂无消息");
                            }
                        }

                        messages.add(map);
                    }

                    view.onMessagesLoaded(messages);
                    break;
                // Codes -1, -1001 and -1002 all render placeholder rows through onMessagesLoaded. The
                // view is never told a load failed.
                case -1:
                    messages.clear();

                    for (int i = 0; i < titles.length; i++) {
                        HashMap<String, Object> map = new HashMap<>();

                        map.put("type", 8);
                        // Error rows put titleImg as an explicit null, while placeholder rows on
                        // the success path omit the key.
                        map.put("titleImg", null);
                        map.put("title", titles[i]);
                        map.put("time", "");
                        map.put("content", "暂无消息");

                        messages.add(map);
                    }

                    view.onMessagesLoaded(messages);
                    break;
                case -1001:
                    messages.clear();

                    for (int i = 0; i < titles.length; i++) {
                        HashMap<String, Object> map = new HashMap<>();

                        map.put("type", 8);
                        map.put("title", titles[i]);
                        map.put("titleImg", null);
                        map.put("time", "");
                        map.put("content", "暂无消息");

                        messages.add(map);
                    }

                    view.onMessagesLoaded(messages);
                    break;
                case -1002:
                    messages.clear();

                    for (int i = 0; i < titles.length; i++) {
                        HashMap<String, Object> map = new HashMap<>();

                        map.put("type", 8);
                        map.put("title", titles[i]);
                        map.put("titleImg", null);
                        map.put("time", "");
                        map.put("content", "暂无消息");

                        messages.add(map);
                    }

                    view.onMessagesLoaded(messages);
                    break;
                // -2 neither rebuilds the rows nor calls the listener.
                case -2:
                    GeneralDialog.getInstance(context).dismiss();
                    break;
            }
        }
    };

    public MessageModel(Context context, com.quavifen.listener.MessageListListener listener) {
        this.context = context;

        view = listener;
    }

    /**
     * Stops loadTask only if its loop has not started yet; a request already running still
     * delivers its result.
     */
    @Override
    public void cancel() {
        loaded = true;
    }

    /**
     * Clearing the flag first means an earlier cancel cannot block this load. The rows shown now
     * stay until a result arrives.
     */
    public void loadMessages() {
        loaded = true;
        loaded = false;

        CommonUtils.getThreadPool().execute(loadTask);
    }
}
