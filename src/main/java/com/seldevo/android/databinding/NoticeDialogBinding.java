/*
 * Binds the dialog_notice layout to a title string and a NoticeModel. setTitle and setModel each
 * set their own dirty bit and request a rebind. executeBindings takes a snapshot of the bits and
 * installs click listeners when the model bit or full-rebind bit is set. It writes the title text
 * when the title bit or full-rebind bit is set. Two cached listener objects are reused across
 * passes and forward clicks to the model's first-option and second-option handlers.
 */
package com.seldevo.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.android.R;
import com.quavifen.widget.NoticeModel;

public class NoticeDialogBinding extends ViewDataBinding {
    @NonNull
    public final TextView confirmText;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final TextView cancelText;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextView titleText;
    /**
     * Read once per pass into a local. Only setTitle and setVariable change it.
     */
    @Nullable
    private String title;

    /**
     * A null model leaves confirmText and cancelText without click listeners after the next pass.
     */
    @Nullable
    private NoticeModel model;

    /**
     * Both listeners are created the first time a pass sees a non-null model and reused
     * afterwards.
     */
    private FirstOptionClickListener firstOptionListener;
    private SecondOptionClickListener secondOptionListener;

    // 0x1: title changed, 0x4: model changed, 0x8: full rebind
    private long mDirtyFlags = -1L;
    /**
     * Stored by setContent and returned by getContent. executeBindings never reads it.
     */
    @Nullable
    private String content;

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes =null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only the title view is found by id, into slot 4. Slots 1 to 3 come from tagged views,
        // and slot 0 is the root.
        sViewsWithIds.put(R.id.notice_title, 4);
    }

    public NoticeDialogBinding(@NonNull DataBindingComponent bindingComponent,
                               @NonNull View root) {
        super(bindingComponent, root, 0);
        // Five slots: 0 root, 1 messageText, 2 confirmText, 3 cancelText and 4 titleText.
        Object[] bindings = mapBindings(bindingComponent,
                root, 5, sIncludes, sViewsWithIds);
        this.confirmText = (TextView) bindings[2];
        this.confirmText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.messageText = (TextView) bindings[1];
        this.messageText.setTag(null);
        // titleText was found by id, so it has no binding tag to clear.
        this.titleText = (TextView) bindings[4];
        this.cancelText = (TextView) bindings[3];
        this.cancelText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Both masks in executeBindings include 0x8, so the first pass sets the listeners and
            // the message text together.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Literal ids: 2 goes to the title, 4 to the content and 1 to the model, and unknown ids
        // return false. A value of the wrong type throws ClassCastException.
        if (2 == variableId) {
            setTitle((String) variable);
        }
        else if (4 == variableId) {
            setContent((String) variable);
        }
        else if (1 == variableId) {
            setModel((NoticeModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Example: setTitle("Hi") with clear flags makes them 0x1. Then 0x1 & 0x9 is nonzero but 0x1 &
     * 0xC is zero, so the next pass rewrites only the text and leaves the listeners alone.
     */
    public void setTitle(@Nullable String title) {
        this.title = title;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public void setContent(@Nullable String content) {
        // Only stores the value. It sets no dirty bit, sends no notification and requests no
        // rebind.
        this.content = content;
    }

    @Nullable
    public String getContent() {
        return content;
    }

    /**
     * Example: setModel(m) with clear flags makes them 0x4. Then 0x4 & 0xC is nonzero, so the
     * listeners are rebound, while 0x4 & 0x9 is zero, so the text stays as it was.
     */
    public void setModel(@Nullable NoticeModel model) {
        this.model = model;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public NoticeModel getModel() {
        return model;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing under the lock means a setter that races this pass keeps its bit for
        // the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String title = this.title;
        NoticeModel model = this.model;
        FirstOptionClickListener modelOnFirstOptionClick = null;
        SecondOptionClickListener modelOnSecondOptionClick = null;

        // 0xC is the model bit (0x4) or the full-rebind bit (0x8).
        if ((dirtyFlags & 0xCL) != 0) {
            // With a null model both locals stay null and no listener is created.
            if (model != null) {
                // Lazily created and then reused; withModel only re-targets it.
                if (firstOptionListener == null) {
                    firstOptionListener = new FirstOptionClickListener();
                }
                modelOnFirstOptionClick = firstOptionListener.withModel(model);

                if (secondOptionListener == null) {
                    secondOptionListener = new SecondOptionClickListener();
                }
                modelOnSecondOptionClick = secondOptionListener.withModel(model);
            }
        }
        if ((dirtyFlags & 0xCL) != 0) {

            // confirmText receives the first-option handler and cancelText the second. A null
            // model gives both of them null listeners.
            this.confirmText.setOnClickListener(modelOnFirstOptionClick);
            this.cancelText.setOnClickListener(modelOnSecondOptionClick);
        }
        // 0x9 is the title bit (0x1) or the full-rebind bit (0x8). The title is written to
        // messageText, while titleText is never set here.
        if ((dirtyFlags & 0x9L) != 0) {
            TextViewBindingAdapter.setText(this.messageText, title);
        }
    }
    @NonNull
    public static NoticeDialogBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root,
                                              boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static NoticeDialogBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root,
                                              boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater,
                R.layout.dialog_notice, root,
                attachToRoot, bindingComponent);
    }

    @NonNull
    public static NoticeDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static NoticeDialogBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable DataBindingComponent bindingComponent) {
        // Inflated with no parent and passed to bind, so the root tag is checked.
        return bind(inflater.inflate(R.layout.dialog_notice, null,
                false), bindingComponent);
    }

    @NonNull
    public static NoticeDialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static NoticeDialogBinding bind(@NonNull View view,
                                           @Nullable DataBindingComponent bindingComponent) {
        // Rejects a view whose tag is null or belongs to another layout, and reports the tag it
        // found.
        if (!"layout/dialog_notice_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new NoticeDialogBinding(bindingComponent, view);
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change is ever reported.
        return false;
    }
    public static class FirstOptionClickListener implements View.OnClickListener
            {
        /**
         * The target of the click, replaced on each call to withModel.
         */
        private NoticeModel model;

        /**
         * Returns null for a null model so it can be handed straight to setOnClickListener.
         * Otherwise it returns this.
         */
        public FirstOptionClickListener withModel(NoticeModel model) {
            this.model = model;
            return model == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Runs only after executeBindings has installed it, which happens only with a non-null
            // model.
            this.model.onFirstOptionClick(arg0);
        }
    }
    /**
     * Forwards the clicked view to the model's onSecondOptionClick. Its withModel follows the same
     * null rule as FirstOptionClickListener.
     */
    public static class SecondOptionClickListener implements View.OnClickListener
            {
        private NoticeModel model;

        public SecondOptionClickListener withModel(NoticeModel model) {
            this.model = model;
            return model == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.model.onSecondOptionClick(arg0);
        }
    }
}
