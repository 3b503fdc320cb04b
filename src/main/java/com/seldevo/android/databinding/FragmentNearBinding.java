/*
 * Ties the fragment_near layout to a holder that exposes its hint text view and its XListView. The
 * layout declares no variables and no expressions. setVariable stores nothing, the dirty flag is
 * only set and cleared, and executeBindings updates no view. Each inflate overload either goes
 * through DataBindingUtil with a parent or inflates without one and calls bind, which checks the
 * root's tag before constructing.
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
import com.quavifen.widget.XListView;

/**
 * Binding for the fragment_near layout. It has no variables or expressions and only exposes the located
 * views.
 */
public class FragmentNearBinding extends ViewDataBinding {
    @NonNull
    public final TextView hint;
    @NonNull
    public final XListView listView;
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * -1 marks every bit dirty until the constructor's invalidateAll narrows it to the single bit
     * 0x1.
     */
    private long mDirtyFlags = -1L;

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The values are slots in the array that mapBindings fills: slot 0 is the root, 1 the list
        // and 2 the hint.
        sViewsWithIds.put(R.id.listView, 1);
        sViewsWithIds.put(R.id.hint, 2);
    }

    public FragmentNearBinding(@NonNull DataBindingComponent bindingComponent,
                               @NonNull View root) {
        super(bindingComponent, root, 0);
        // 3 is the slot count: the root plus the two views with ids.
        Object[] bindings = mapBindings(bindingComponent,
                root, 3, sIncludes, sViewsWithIds);
        this.hint = (TextView) bindings[2];
        this.listView = (XListView) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        // The root's plain tag, the layout marker "layout/fragment_near_0", is cleared here, and
        // setRootTag then ties this binding to the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings; with nothing bound, that pass only clears the
        // flag.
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
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flag is copied and zeroed under the lock, so hasPendingBindings then returns false;
        // the copy itself is not used.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static FragmentNearBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root,
                                              boolean attachToRoot) {
        // Overloads without a component argument use DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentNearBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root,
                                              boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater,
                R.layout.fragment_near, root,
                attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentNearBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentNearBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable DataBindingComponent bindingComponent) {
        // This path inflates with no parent view and then goes through bind, so the tag check
        // still applies.
        return bind(inflater.inflate(R.layout.fragment_near, null,
                false), bindingComponent);
    }

    @NonNull
    public static FragmentNearBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentNearBinding bind(@NonNull View view,
                                           @Nullable DataBindingComponent bindingComponent) {
        // A view from another layout fails here. A root already bound fails too, because the
        // constructor cleared its tag, so the same view cannot be bound twice.
        if (!"layout/fragment_near_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentNearBinding(bindingComponent, view);
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable is stored, yet every id is reported as handled, so setting any variable
        // succeeds with no effect.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never triggers a rebind.
        return false;
    }
}
