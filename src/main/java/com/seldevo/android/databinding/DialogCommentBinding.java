/*
 * Binds the comment dialog layout, which declares no variables. The binding looks up its close
 * button, comment count text, comment input, footer, hint text, list, published-comment view and
 * icon once, and exposes them as fields. Construction maps nine slots, clears the root's tag and
 * flags a pending pass; executeBindings just clears the flags, so this class writes no content
 * into these views. Every inflate and bind path reaches the constructor after the root's layout
 * tag is checked.
 */
package com.seldevo.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldevo.android.R;
import com.quavifen.widget.CommentEditText;
import com.quavifen.widget.PublishedComment;
import com.quavifen.widget.XListView;

public class DialogCommentBinding extends ViewDataBinding {
    @Nullable private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Every child view is found by id, in slots 1 to 8; slot 0 is the root.
        sViewsWithIds.put(R.id.close, 1);
        sViewsWithIds.put(R.id.commentNum, 2);
        sViewsWithIds.put(R.id.foot, 3);
        sViewsWithIds.put(R.id.published, 4);
        sViewsWithIds.put(R.id.wIcon, 5);
        sViewsWithIds.put(R.id.edit, 6);
        sViewsWithIds.put(R.id.listView, 7);
        sViewsWithIds.put(R.id.hint, 8);
    }

    private long dirtyFlags = -1;
    @NonNull public final ImageView closeButton;
    @NonNull public final TextView commentNum;
    @NonNull public final CommentEditText commentEdit;
    @NonNull public final RelativeLayout footer;
    @NonNull public final TextView hintText;
    @NonNull public final XListView listView;
    @NonNull private final LinearLayout rootLayout;
    @NonNull public final PublishedComment publishedComment;
    @NonNull public final ImageView shareIcon;

    public DialogCommentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Nine slots cover the root and the eight ids in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        // Field names do not all match their ids: commentEdit comes from R.id.edit, footer from
        // R.id.foot, publishedComment from R.id.published and shareIcon from R.id.wIcon.
        this.closeButton = (ImageView) bindings[1];
        this.commentNum = (TextView) bindings[2];
        this.commentEdit = (CommentEditText) bindings[6];
        this.footer = (RelativeLayout) bindings[3];
        this.hintText = (TextView) bindings[8];
        this.listView = (XListView) bindings[7];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's plain tag after mapping; bind checked that tag earlier, so calling the
        // static bind again on the same root view throws.
        this.rootLayout.setTag(null);
        this.publishedComment = (PublishedComment) bindings[4];
        this.shareIcon = (ImageView) bindings[5];
        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit; it marks the initial full pass.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work only between invalidateAll and the next executeBindings.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // With no variables declared, any id is reported as set and nothing is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @NonNull
    public static DialogCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.dialog_comment, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogCommentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached from any parent, then wraps the root through bind.
        return bind(inflater.inflate(R.layout.dialog_comment, null, false), bindingComponent);
    }
    @NonNull
    public static DialogCommentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogCommentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/dialog_comment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogCommentBinding(bindingComponent, view);
    }
}
