/*
 * Binds the change-nickname dialog layout to a nullable ChangeNicknameDialog handler. setHandler
 * stores the handler, sets dirty bit 0x1 and requests a rebind. executeBindings then points one
 * cached ChangenickClickListener at the handler and installs it on both the confirm and cancel
 * text, or installs null on both when there is no handler. The nickname EditText is only exposed
 * and has nothing bound to it. The setter and the binding pass share the dirty flags, and both
 * touch them only under the instance lock.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.android.R;
import com.quavifen.widget.ChangeNicknameDialog;

/**
 * Binding for dialog_changenick. It sends clicks on both the confirm and cancel text to one
 * ChangeNicknameDialog handler.
 */
public class DialogChangenickBinding extends ViewDataBinding {
    @Nullable private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the EditText is found by id, in slot 3; the confirm and cancel texts in slots 1 and
        // 2 are found by tag, and the constructor clears those tags.
        sViewsWithIds.put(R.id.edit, 3);
    }
    //variables
    @Nullable
    private ChangeNicknameDialog handler;
    // listeners
    private DialogChangenickBinding.ChangenickClickListener clickListener;

    private long dirtyFlags = -1;
    @NonNull public final TextView confirmText;
    @NonNull public final EditText nickEdit;
    @NonNull private final LinearLayout rootLayout;
    @NonNull public final TextView cancelText;

    public DialogChangenickBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four slots: the root, the confirm text, the cancel text and the nickname field.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.confirmText = (TextView) bindings[1];
        this.confirmText.setTag(null);
        this.nickEdit = (EditText) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.cancelText = (TextView) bindings[2];
        this.cancelText.setTag(null);
        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 makes the first pass install listeners even before a handler is set.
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
            this.dirtyFlags = 0;
        }
        // The handler is read once into a local, so both views get listeners built from the same
        // value.
        com.quavifen.widget.ChangeNicknameDialog handler = this.handler;
        com.seldevo.android.databinding.DialogChangenickBinding.ChangenickClickListener handlerOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {



                if (handler != null) {
                    // Reuses one listener instance across passes and only retargets it; setHandler
                    // returns the listener itself here, because the handler is known to be
                    // non-null.
                    handlerOnClickListener = (((clickListener == null) ? (clickListener = new com.seldevo.android.databinding.DialogChangenickBinding.ChangenickClickListener()) : clickListener).setHandler(handler));
                }
        }
        // Example: after setHandler(null) the flags are 0x1, no listener is built, and both texts
        // receive a null click listener, which detaches the earlier one.
        if ((dirtyFlags & 0x3L) != 0) {

            this.confirmText.setOnClickListener(handlerOnClickListener);
            this.cancelText.setOnClickListener(handlerOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class ChangenickClickListener implements android.view.View.OnClickListener{
        /**
         * Never null while this listener is installed, because executeBindings calls setHandler
         * only with a non-null handler.
         */
        private ChangeNicknameDialog handler;

        public ChangenickClickListener setHandler(ChangeNicknameDialog handler) {
            this.handler = handler;
            // Returns null for a null handler, so the result can go straight to setOnClickListener
            // and clear it.
            return handler == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view unchanged; both texts share this one listener.
            handler.onClick(arg0);
        }
    }

    public void setHandler(@Nullable ChangeNicknameDialog handler) {
        this.handler = handler;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Variable id 3 is the same id that setVariable accepts for the handler.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public ChangeNicknameDialog getHandler() {
        return handler;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (3 == variableId) {
            // A value that is not a ChangeNicknameDialog throws ClassCastException.
            setHandler((ChangeNicknameDialog) variable);        }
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
    public static DialogChangenickBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogChangenickBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.dialog_changenick, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogChangenickBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogChangenickBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.dialog_changenick, null, false), bindingComponent);
    }
    @NonNull
    public static DialogChangenickBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogChangenickBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/dialog_changenick_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogChangenickBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): null
    flag mapping end*/
}
