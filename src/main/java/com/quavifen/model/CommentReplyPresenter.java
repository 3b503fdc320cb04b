/*
 * Fetches the replies to one comment on CommonUtils' executor and hands them to a
 * CommentListListener on the thread whose Looper the handler was created on. loadComments stores
 * the comment id, empties the shared list, advances loadSerial and queues loadRunnable. The
 * runnable makes one request, turns the response into a message code and tags the message with the
 * serial it read when it started. loadHandler discards any message whose serial is no longer
 * current, then copies the replies into comments and passes that list to the view. cancel advances
 * the serial as well, so a reply already on its way is ignored.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.quavifen.entity.SecondaryComment;
import com.quavifen.entity.SecondaryEntity;
import com.quavifen.listener.CommentListListener;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentReplyPresenter extends BaseModel {
    private Context context;
    private ApiService commentApi;
    private Map<String, Object> commentParams;
    private CommentListListener view;
    private List<SecondaryComment> comments = new ArrayList<>();
    /**
     * True makes a queued loadRunnable exit without sending a request; loadComments sets it back
     * to false before each run.
     */
    private volatile boolean loadFinished = false;
    /**
     * Counts the loads started and cancelled; loadHandler drops a reply of an earlier load.
     */
    private volatile int loadSerial;
    private Integer commentId;

    /**
     * 构造函数
     */
    public CommentReplyPresenter(Context context, CommentListListener view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void cancel() {
        loadFinished = true;
        loadSerial++;
    }

    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Read when the task starts, not when it is queued; the handler compares it with
            // loadSerial when the message arrives.
            final int serial = loadSerial;
            while (!loadFinished) {
                if (commentApi == null) {
                    commentApi = new ApiService();
                }
                if (commentParams == null) {
                    commentParams = new HashMap<>();
                }
                // The params map is created once and reused, so each run only overwrites
                // comment_id with the id stored by the latest loadComments.
                commentParams.put("comment_id", commentId);
                String response = commentApi.getBetweenComments(context, UserPrefs.getAccessToken(context), commentParams);
                Message message = loadHandler.obtainMessage();
                message.arg1 = serial;
                // Error text becomes -1002 with the raw text, JSON with code 0 becomes 0 carrying
                // the entity, JSON with any other code becomes -1 with the server's msg, and
                // anything else becomes -1001 with no object.
                if (CommonUtils.isErrorMessage(response)) {
                    message.what = -1002;
                    message.obj = response;
                } else if (CommonUtils.isJson(response)) {
                    SecondaryEntity secondaryEntity = new Gson().fromJson(response, SecondaryEntity.class);
                    if (secondaryEntity.getCode() == 0) {
                        message.what = 0;
                        message.obj = secondaryEntity;
                    } else {
                        message.what = -1;
                        message.obj = secondaryEntity.getMsg();
                    }
                } else {
                    message.what = -1001;
                }
                message.sendToTarget();
                // The break limits each execute to one request; the loop condition only lets a
                // cancel that came before the start skip the request.
                break;
            }
        }
    };
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For example, if loadComments runs twice, the first run's reply carries serial 1
            // while loadSerial is 2, so it is dropped.
            if (msg.arg1 != loadSerial) return;
            switch (msg.what) {
                case -1002:
                    view.onError(-1002, (String) msg.obj);
                    break;
                case -1001:
                    view.onError(-1001, "加载失败(-1001)");
                    break;
                case 0:
                    SecondaryEntity mSecondaryEntity = (SecondaryEntity) msg.obj;
                    // Six fields of each reply are copied into a new SecondaryComment and
                    // appended. Three replies give a list of size 3, because loadComments cleared
                    // the list first. The same list instance is handed to the view each time.
                    for (int i = 0; i < mSecondaryEntity.getData().getComment_list().size(); i++) {
                        SecondaryComment secondaryComment = new SecondaryComment();
                        secondaryComment.setComment_id(mSecondaryEntity.getData().getComment_list().get(i).getComment_id());
                        secondaryComment.setCreate_time(mSecondaryEntity.getData().getComment_list().get(i).getCreate_time());
                        secondaryComment.setHead_img(mSecondaryEntity.getData().getComment_list().get(i).getHead_img());
                        secondaryComment.setNickname(mSecondaryEntity.getData().getComment_list().get(i).getNickname());
                        secondaryComment.setUser_id(mSecondaryEntity.getData().getComment_list().get(i).getUser_id());
                        secondaryComment.setVideo_comment(mSecondaryEntity.getData().getComment_list().get(i).getVideo_comment());
                        comments.add(secondaryComment);
                    }
                    view.onCommentsLoaded(comments);
                    break;
                case -1:
                    view.onError(-1, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取评论的回复列表
     */
    public void loadComments(Integer id) {
        this.commentId = id;
        // The list is cleared before the new request starts, so a reply from an earlier load that
        // is still in flight is rejected by the serial check and never adds to it.
        comments.clear();
        loadSerial++;
        loadFinished = true;
        // The net value is false, so the queued run goes on to send its request.
        loadFinished = false;
        CommonUtils.getExecutor().execute(loadRunnable);
    }
}
