/*
 * Binds the fragment_focus_on layout to four views and declares no data variables. The constructor
 * maps the inflated tree into a four-slot array, keeps the list, hint and login views as public
 * fields, and schedules one rebind. Callers get an instance through the static inflate and bind
 * factories, which end either in DataBindingUtil.inflate or in the tag-checked bind. With no
 * expressions to evaluate, a rebind pass only clears the dirty bits.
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
import com.quavifen.widget.NotLogIn;
import com.quavifen.widget.XListView;

public class FocusOnFragmentBinding extends ViewDataBinding {
    @NonNull
    public final TextView hintText;
    @NonNull
    public final XListView listView;
    @NonNull
    public final NotLogIn notLogIn;
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * Starts with every bit set. The constructor's invalidateAll then overwrites it with 0x1, and
     * executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 3 of the binding array are filled from these ids. Slot 0 is the root view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.listView, 1);
        sViewsWithIds.put(R.id.hint, 2);
        sViewsWithIds.put(R.id.notLogIn, 3);
    }

    public FocusOnFragmentBinding(@NonNull DataBindingComponent bindingComponent,
                                  @NonNull View root) {
        super(bindingComponent, root, 0);
        // The size 4 has to cover the highest slot index used below, which is 3. The casts assume
        // the layout holds these view types at those ids.
        Object[] bindings = mapBindings(bindingComponent,
                root, 4, sIncludes, sViewsWithIds);
        this.hintText = (TextView) bindings[2];
        this.listView = (XListView) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        // Only the root's tag is cleared here, and bind has already checked that tag.
        this.rootLayout.setTag(null);
        this.notLogIn = (NotLogIn) bindings[3];
        // Attaches this binding to the root view so it can be looked up from the view later.
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Taking the lock keeps this write consistent with the snapshot-and-clear in
        // executeBindings.
        synchronized (this) {
            mDirtyFlags = 0x1L;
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
    protected void executeBindings() {
        // Reads and zeroes the flags under the lock. Nothing is bound afterwards, so a pass only
        // makes hasPendingBindings return false.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static FocusOnFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup root,
                                                 boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FocusOnFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup root,
                                                 boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil does the inflation and builds the binding, and attachToRoot decides
        // whether the view is added to root.
        return DataBindingUtil.inflate(inflater,
                R.layout.fragment_focus_on, root,
                attachToRoot, bindingComponent);
    }

    @NonNull
    public static FocusOnFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FocusOnFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and hands the view to bind, so the tag check below still
        // applies.
        return bind(inflater.inflate(R.layout.fragment_focus_on, null,
                false), bindingComponent);
    }

    @NonNull
    public static FocusOnFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FocusOnFragmentBinding bind(@NonNull View view,
                                              @Nullable DataBindingComponent bindingComponent) {
        // Any view whose tag is not this layout's root tag, a null tag included, is rejected with
        // a RuntimeException that names the tag it found.
        if (!"layout/fragment_focus_on_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FocusOnFragmentBinding(bindingComponent, view);
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables, so every id is ignored and true is returned.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor passes 0 local fields to super, so nothing is observed and no change is
        // ever reported.
        return false;
    }
}
