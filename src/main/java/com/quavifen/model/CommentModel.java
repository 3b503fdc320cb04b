/*
 * Loads a video's comments page by page and posts new comments to it. Each HTTP request runs on
 * the shared thread pool, and its classified result goes to a Handler that updates state and then
 * calls VideoCommentListener or shows a GeneralDialog. lastId is the paging cursor: it holds the
 * id of the last comment received, and a null value asks for the first page. loadSerial ties each
 * load reply to the call that started it, so replies from superseded loads are dropped. Posting
 * has its own client, params map and stop flag, and dismissing the posting dialog stops both
 * tasks.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quavifen.entity.BaseEntity;
import com.quavifen.entity.Comment;
import com.quavifen.listener.VideoCommentListener;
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
 * Desc   : 评论相关
 */

public class CommentModel extends BaseModel {

    private final String tag = "CommentModel";

    private Context context;
    private VideoCommentListener listener;

    /*
    * load相关属性
    * */
    private ApiService httpClient;
    /**
     * Reused across loads, so a key from an earlier request stays in the map unless it is
     * overwritten or removed.
     */
    private Map<String, Object> params;

    private Integer videoId;
    /**
     * Null requests the first page; otherwise it holds the id of the last comment of the previous
     * reply, sent as last_id.
     */
    private Integer lastId;
    /**
     * The same list instance is passed to onCommentsLoaded every time; rows are appended in place
     * and cleared only when a first-page reply arrives.
     */
    private List<HashMap<String, Object>> comments = new ArrayList<>();// 视频的评论集合
    /**
     * Read once at the top of loadTask's loop; if it is true at that moment the request is skipped
     * and no message is sent.
     */
    private volatile boolean loadStopped = false;
    /**
     * Counts the loads started and cancelled; loadHandler drops a reply of an earlier load.
     */
    private volatile int loadSerial;

    public CommentModel(Context context, VideoCommentListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Stops both the load and the post task if they have not yet reached their loop check. A load
     * already waiting on the network is dropped when it replies; a post still sends its result.
     */
    @Override
    public void cancel() {
        loadStopped = true;
        loadSerial++;
        postStopped = true;
    }

    /**
     * 加载第一页数据
     *
     * @param videoId 要加载的视频的ID
     */
    public void loadComments(Integer videoId) {
        // A null videoId makes the call do nothing, with no request and no callback.
        if (videoId != null) {
            this.videoId = videoId;
            // With the cursor reset, the request omits last_id and a successful reply makes the
            // handler clear the list before adding rows.
            lastId = null;
            // Bumping before execute makes a reply from an earlier load fail the arg1 check in
            // loadHandler.
            loadSerial++;
            // The flag ends false, so the task just queued passes its loop check even after an
            // earlier cancel or dismiss.
            loadStopped = true;
            loadStopped = false;
            CommonUtils.getThreadPool().execute(loadTask);
        }
    }

    /**
     * 加载更多的流
     *
     * @param videoId 要加载的视频的ID
     */
    public void loadNextComments(Integer videoId) {
        if (videoId != null) {
            // lastId is kept, so the request carries last_id from the previous page; if no page
            // has arrived yet this behaves like loadComments, including the clear on success.
            this.videoId = videoId;
            loadSerial++;
            loadStopped = true;
            loadStopped = false;
            CommonUtils.getThreadPool().execute(loadTask);
        }
    }

    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // The body runs at most once per execute because it breaks at the end. cancel() skips
            // the request only if it lands before this check.
            final int serial = loadSerial;
            while (!loadStopped) {
                // 实例化请求工具类
                if (httpClient == null)
                    httpClient = new ApiService();
                // 设置请求参数
                if (params == null)
                    params = new HashMap<>();
                // Overwritten on every run with the videoId set by the latest load call.
                params.put("video_id", videoId);
                if (lastId == null) {
                    // 判断参数中是否有last_id属性，有的话就移除
                    if (params.get("last_id") != null) {
                        // Because params outlives each request, a last_id left from an earlier
                        // page has to be removed for a first-page load.
                        params.remove("last_id");
                    }
                } else {
                    params.put("last_id", lastId);
                }
                // 执行请求并得到响应
                String response = httpClient.getComments(context, UserPrefs.getAccessToken(context), params);
                Logger.logInfo(tag, response);
                Message msg = loadHandler.obtainMessage();
                msg.arg1 = serial;
                // Results sort as follows: request failure gives -1002 with the raw response, code
                // 0 gives 0 with the comment list, codes 105 to 107 give -2, other codes give -1
                // with the server msg, and non-JSON gives -1001 with no obj.
                if (CommonUtils.isRequestFailed(response)) {
                    // 数据加载失败
                    msg.what = -1002;
                    msg.obj = response;
                } else if (CommonUtils.isJson(response)) {
                    // 得到服务器返回的正常的JSON数据
                    BaseEntity baseEntity = new com.google.gson.Gson()
                            .fromJson(response, BaseEntity.class);
                    if (baseEntity.getCode() == 0) {
                        // Only the comment list is sent; the handler casts obj back to
                        // List<Comment>.
                        msg.obj = baseEntity.getData().getComment_list();
                        msg.what = 0;
                    } else if (baseEntity.getCode() == 105 || baseEntity.getCode() == 106 || baseEntity.getCode() == 107) {
                        // 登录信息过期，重新登录
                        sendLoginOverdueWithCode(context, baseEntity.getCode());
                        // No obj is attached, and the handler's -2 branch only dismisses the
                        // dialog.
                        msg.what = -2;
                    } else {
                        msg.what = -1;
                        msg.obj = baseEntity.getMsg();
                    }
                } else {
                    // 不是标准的JSON
                    msg.what = -1001;
                }
                msg.sendToTarget();
                break;
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the model; all list and cursor updates happen there.
     */
    private Handler loadHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // A reply carrying a serial older than the latest load or cancel is ignored without
            // any callback.
            if (msg.arg1 != loadSerial) return;
            switch (msg.what) {
                case 0:
                    // This check runs before lastId is updated below, so only a first-page reply
                    // replaces the list.
                    if (lastId == null) {
                        comments.clear();
                    }
                    List<Comment> commentList = (List<Comment>) msg.obj;
                    for (int i = 0; i < commentList.size(); i++) {
                        HashMap<String, Object> oneRow = new HashMap<>();
                        // Each row is a map holding type 3 and the Comment object under "comment".
                        oneRow.put("type", 3);
                        oneRow.put("comment", commentList.get(i));
                        // Example: a page ending with comment id 42 sets lastId to 42, and the
                        // next loadNextComments sends last_id=42. An empty page leaves lastId
                        // unchanged.
                        if (i == commentList.size() - 1) {
                            // 保存最后一条数据的id
                            lastId = commentList.get(i).getComment_id();
                        }
                        comments.add(oneRow);
                    }
                    listener.onCommentsLoaded(comments);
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
                    // -1001 carries no obj, so a fixed message is reported.
                    listener.onError(-1001, "不是标准的JSON");
                    break;
                case -1002:
                    listener.onError(-1002, (String) msg.obj);
                    break;
            }
        }
    };

    /*
    *  post相关属性
    * */
    private ApiService postHttpClient;// 发送评论的请求类
    /**
     * Reused across posts, which is why parent_id is removed explicitly below.
     */
    private Map<String, Object> postParams;
    private String parentId;// 评论的父ID，默认为null
    private String videoComment;// 评论内容
    private boolean postStopped = false;

    /**
     * 提交评论
     *
     * @param videoId      视频ID
     * @param parentId     评论的父ID
     * @param videoComment 评论内容
     */
    public void postComment(Integer videoId, String parentId, String videoComment) {
        // A null videoId returns silently. Empty or null content shows a warning and returns
        // before any request or loading dialog.
        if (videoId != null) {
            if (videoComment == null || videoComment.equals("")) {
                GeneralDialog.showWithType(context, "请输入评论内容", GeneralDialog.TYPE_WARNING).show();
                return;
            }
            this.videoId = videoId;
            this.parentId = parentId;
            this.videoComment = videoComment;
            // Ends false so the queued post task runs its loop body.
            postStopped = true;
            postStopped = false;
            // The loading dialog does not auto-dismiss. Its dismiss callback is this model's
            // onDismissed, which sets both stop flags.
            GeneralDialog.showLoading(context, "正在评论")
                    .setAutoDismiss(false)
                    .setOnDismissCallback(this)
                    .show();
            CommonUtils.getThreadPool().execute(postTask);
        }
    }

    private Runnable postTask = new Runnable() {
        @Override
        public void run() {
            // The body runs once, because postStopped is set true after the message is sent.
            while (!postStopped) {
                // 实例化请求工具类
                if (postHttpClient == null)
                    postHttpClient = new ApiService();
                // 设置请求参数
                if (postParams == null)
                    postParams = new HashMap<>();
                postParams.put("video_id", videoId);
                // Without this removal, a parent_id from an earlier reply would be sent along with
                // a top-level comment.
                if (parentId == null) {
                    if (postParams.get("parent_id") != null)
                        postParams.remove("parent_id");
                } else {
                    postParams.put("parent_id", parentId);
                }
                postParams.put("video_comment", videoComment);
                // 执行请求并得到响应
                String response = postHttpClient.commentVideo(context, UserPrefs.getAccessToken(context), postParams);
                // Post messages carry no serial, so every result that is sent gets handled.
                Message msg = postHandler.obtainMessage();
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
                msg.sendToTarget();
                postStopped = true;
            }
        }
    };

    /**
     * Every outcome except login expiry shows a dialog. Only success notifies the listener,
     * through onCommentPosted.
     */
    private Handler postHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    GeneralDialog.showWithType(context, "评论成功", GeneralDialog.TYPE_SUCCESS).show();
                    listener.onCommentPosted();
                    break;
                case -1:
                    // 根据返回不同的code值得到msg
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    break;
                case -2:
                    // 登录状态过期
                    GeneralDialog.getInstance(context).dismiss();
                    break;
                case -1001:
                    GeneralDialog.showWithType(context, "加载失败(-1001)", GeneralDialog.TYPE_WARNING).show();
                    break;
                case -1002:
                    GeneralDialog.showWithType(context, (String) msg.obj, GeneralDialog.TYPE_WARNING).show();
                    break;
            }
        }
    };

    /**
     * Runs when the posting dialog is dismissed. Unlike cancel, it leaves loadSerial unchanged, so
     * a load reply already in flight is still handled.
     */
    @Override
    public void onDismissed() {
        super.onDismissed();
        postStopped = true;
        loadStopped = true;
    }
}
