/*
 * Binds the delete-video dialog layout to a nullable DeleteVideoDialog handler. setHandler stores
 * the handler under variable id 1, sets dirty bit 0x1 and requests a rebind. executeBindings then
 * retargets one cached DeleteVideoClickListener at the handler and sets it on both the confirm and
 * the cancel text, or clears both listeners when the handler is null. The title text is only
 * exposed; nothing is bound to it. The setter and the binding pass share the dirty flags and read
 * and write them under the instance lock.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.android.R;
import com.quavifen.widget.DeleteVideoDialog;

public class DialogDeleteVideoBinding extends ViewDataBinding {
    @Nullable private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The title text is the one view found by id, in slot 3; confirm and cancel occupy slots 1
        // and 2 and are located by tag.
        sViewsWithIds.put(R.id.title, 3);
    }
    //variables
    @Nullable
    private DeleteVideoDialog handler;
    // listeners
    private DialogDeleteVideoBinding.DeleteVideoClickListener clickListener;

    /**
     * All bits start set; the constructor's invalidateAll then leaves only 0x2.
     */
    private long dirtyFlags = -1;
    @NonNull public final TextView confirmText;
    @NonNull private final LinearLayout rootLayout;
    @NonNull public final TextView cancelText;
    @NonNull public final TextView titleText;

    public DialogDeleteVideoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.confirmText = (TextView) bindings[1];
        this.confirmText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.cancelText = (TextView) bindings[2];
        this.cancelText.setTag(null);
        this.titleText = (TextView) bindings[3];
        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 stands for a full rebind; because executeBindings tests mask 0x3, it makes
                // the first pass set the click listeners, to null if there is no handler yet.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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
            // Taking and clearing the flags in one locked step means a setHandler that arrives
            // during the pass raises a new bit and gets its own rebind.
            this.dirtyFlags = 0;
        }
        com.quavifen.widget.DeleteVideoDialog handler = this.handler;
        com.seldevo.android.databinding.DialogDeleteVideoBinding.DeleteVideoClickListener handlerOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null handler the local stays null, so the second block removes the
                // listeners from both texts.
                if (handler != null) {
                    // The listener is created for the first non-null handler and reused after
                    // that; each pass just points it at the current handler.
                    handlerOnClickListener = (((clickListener == null) ? (clickListener = new com.seldevo.android.databinding.DialogDeleteVideoBinding.DeleteVideoClickListener()) : clickListener).setHandler(handler));
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Example: a binding that is given a handler before its first pass has flags 0x2 | 0x1
            // = 0x3, and that pass sets the same listener on both views once.
            this.confirmText.setOnClickListener(handlerOnClickListener);
            this.cancelText.setOnClickListener(handlerOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class DeleteVideoClickListener implements android.view.View.OnClickListener{
        private DeleteVideoDialog handler;

        public DeleteVideoClickListener setHandler(DeleteVideoDialog handler) {
            this.handler = handler;
            // Returns null for a null handler, which setOnClickListener treats as removing the
            // listener.
            return handler == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Both texts route here, and the view passed on is the one that was clicked.
            handler.onClick(arg0);
        }
    }

    public void setHandler(@Nullable DeleteVideoDialog handler) {
        this.handler = handler;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Notifies observers of property id 1, the same id that setVariable maps to the handler.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public DeleteVideoDialog getHandler() {
        return handler;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (1 == variableId) {
            setHandler((DeleteVideoDialog) variable);        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @NonNull
    public static DialogDeleteVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogDeleteVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.dialog_delete_video, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogDeleteVideoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogDeleteVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.dialog_delete_video, null, false), bindingComponent);
    }
    @NonNull
    public static DialogDeleteVideoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogDeleteVideoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/dialog_delete_video_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogDeleteVideoBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): null
    flag mapping end*/
}
