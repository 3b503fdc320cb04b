/*
 * Shows a comment list for one target id in a dialog, with a text box that posts a new comment or
 * a reply. showLoading stores the id, shows the dialog and starts the first load. Pull-to-refresh,
 * pull-to-load-more, a tap on the hint text and a successful post all ask the same lazily created
 * CommentModel to load again for that stored id. Results arrive through the listener callbacks,
 * which switch between the list and the hint text. Dismissing notifies the optional dismiss
 * listener and cancels the model's work.
 */
package com.quavifen.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.seldevo.android.LoginActivity;
import com.seldevo.android.R;
import com.seldevo.android.databinding.DialogCommentBinding;
import com.quavifen.adapter.FeedAdapter;
import com.quavifen.listener.VideoCommentListener;
import com.quavifen.entity.Direction;
import com.quavifen.entity.Comment;
import com.quavifen.model.CommentModel;
import com.quavifen.util.UserPrefs;

import java.util.HashMap;
import java.util.List;

/**
 * Comment list for one target, shown as a bottom sheet or a side panel. Loads go through
 * CommentModel, and results come back through onCommentsLoaded or onError.
 */
public class CommentDialog extends Dialog implements View.OnClickListener, VideoCommentListener, XListView.XListViewListener {
    private DialogCommentBinding binding;
    private Context context;
    private FeedAdapter adapter;
    /**
     * category is only stored by setCategory. targetId is set only by showLoading, and every later
     * load, refresh and post reuses it, so they act on the id from the last showLoading.
     */
    private Integer category, targetId;
    /**
     * Created the first time any path needs a load or post, with this dialog as its listener, so
     * one instance serves every request until dismissal cancels it.
     */
    private CommentModel presenter;
    private CommentDismissListener dismissListener;

    public void setDismissListener(CommentDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * The context field is set first because applyWindowLayout reads resources from it. The
     * binding is inflated before bindListeners, which wires its views.
     */
    public CommentDialog(Context context, Integer direction) {
        super(context, R.style.CommentDialog);
        this.context = context;

        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_comment, null, false);

        applyWindowLayout(direction);
        bindListeners();
        setContentView(binding.getRoot());
    }

    /**
     * Sets the window's size and edge from direction, and lets a tap outside the window close the
     * dialog.
     */
    public void applyWindowLayout(Integer direction) {
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        // A null direction, 1 or 2 gives a full-width sheet of y300 height at the bottom. Any other
        // value gives a full-height panel of y240 width on the right.
        if (direction == null || direction == Direction.UIDeviceOrientationPortrait || direction == Direction.UIDeviceOrientationPortraitUpsideDown) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = context.getResources().getDimensionPixelSize(R.dimen.y300);
            params.gravity = Gravity.BOTTOM;
        } else {
            params.width = context.getResources().getDimensionPixelSize(R.dimen.y240);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.RIGHT;
        }
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);
    }

    public void bindListeners() {
        binding.listView.setPullRefreshEnable(true);
        binding.listView.setPullLoadEnable(true);
        binding.listView.setXListViewListener(this);
        binding.closeButton.setOnClickListener(this);
        binding.hintText.setOnClickListener(this);
        binding.publishedComment.setOnClickListener(this);
        // Links the publish control to the edit box whose text it posts.
        binding.publishedComment.setCommentEditText(binding.commentEdit);
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // Header rows count in position, so they are subtracted before indexing the
                    // adapter: position 3 with one header row reads adapter item 2. The item is a
                    // map whose "comment" entry holds the Comment, and a tapped comment turns the
                    // edit box into a reply to its id and nickname.
                    HashMap<String, Object> map = adapter.getItemMap(position - binding.listView.getHeaderViewsCount());
                    final Comment comment = (Comment) map.get("comment");
                    if (comment != null) {
                        binding.commentEdit.setReply(comment.getComment_id() + "", comment.getNickname());
                    }
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }
                if (presenter != null) {
                    presenter.cancel();
                }
            }
        });
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    /**
     * The list is hidden and the loading text shown before the request, so rows from an earlier
     * target are not visible. Any reply target left from last time is also cleared. The dialog is
     * then shown and the first page for id is requested.
     */
    public void showLoading(Integer id) {
        this.targetId = id;

        binding.listView.setVisibility(View.GONE);
        binding.hintText.setText("正在加载...");
        binding.hintText.setVisibility(View.VISIBLE);
        binding.commentEdit.clearReply();
        super.show();
        if (presenter == null) {
            presenter = new CommentModel(context, this);
        }
        presenter.loadComments(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            // A tap only reloads when the hint shows the text that onError sets; the loading or
            // empty-list text makes a tap do nothing. The text switches back to loading before the
            // request goes out.
            case R.id.hint:
                if (binding.hintText.getText().toString().equals("点击刷新")) {
                    binding.hintText.setText("正在加载...");
                } else {
                    break;
                }
                if (presenter == null) {
                    presenter = new CommentModel(context, this);
                }
                presenter.loadComments(targetId);
                break;
            case R.id.published:
                // Posting needs a login, so without one the login screen opens instead. An empty
                // box sends nothing, and getReplyId carries the comment chosen by an item tap, if
                // any.
                if (UserPrefs.isLogin(context)) {
                    if (!binding.commentEdit.getText().toString().equals("")) {
                        if (presenter == null) {
                            presenter = new CommentModel(context, this);
                        }
                        presenter.postComment(targetId, binding.commentEdit.getReplyId(), binding.commentEdit.getText().toString());
                    }
                } else {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Pull-to-refresh reloads from the start, while onLoadMore asks for the next page, both for
     * the stored targetId.
     */
    @Override
    public void onRefresh() {
        if (presenter == null) {
            presenter = new CommentModel(context, this);
        }
        presenter.loadComments(targetId);
    }

    @Override
    public void onLoadMore() {
        if (presenter == null) {
            presenter = new CommentModel(context, this);
        }
        presenter.loadNextComments(targetId);
    }

    /**
     * After a successful post, the reply target is cleared and the list reloaded so the new
     * comment shows. If the dialog was closed in the meantime, nothing happens.
     */
    @Override
    public void onCommentPosted() {
        if (context != null && isShowing()) {
            binding.commentEdit.clearReply();
            if (presenter == null) {
                presenter = new CommentModel(context, this);
            }
            presenter.loadComments(targetId);
        }
    }

    @Override
    public void onCommentsLoaded(List<HashMap<String, Object>> users) {
        if (adapter == null) {
            adapter = new FeedAdapter(context, users);
            binding.listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // a partly filled page of 10 means there is nothing more to load
        if (adapter.getCount() > 0 && adapter.getCount() % 10 != 0) {
            // With 23 rows, 23 % 10 = 3, so loading more is turned off. With 20 rows, or with
            // none, it stays on.
            binding.listView.setPullLoadEnable(false);
        } else {
            binding.listView.setPullLoadEnable(true);
        }
        // Both stop calls run whichever request produced the result, so either pull indicator
        // ends.
        binding.listView.stopRefresh();
        binding.listView.stopLoadMore();

        binding.listView.setRefreshTime("刚刚");
        // An empty result hides the list and shows the no-comments text in the hint.
        if (adapter.getCount() > 0) {
            binding.listView.setVisibility(View.VISIBLE);
            binding.hintText.setVisibility(View.GONE);
        } else {
            binding.listView.setVisibility(View.GONE);
            binding.hintText.setText("暂无评论");
            binding.hintText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(int code, String message) {
        binding.listView.setVisibility(View.GONE);
        binding.hintText.setText("点击刷新");
        binding.hintText.setVisibility(View.VISIBLE);
    }

    /**
     * Lets the host react when the dialog closes. It is called from the dismiss listener before
     * the model is cancelled.
     */
    public interface CommentDismissListener {
        void onDismissed();
    }
}
