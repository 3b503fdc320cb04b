/*
 * Binds the base web view activity layout. It looks up the toolbar, back button, title text and
 * two container views once, and keeps a nullable title string that it writes into the title text.
 * Changes are tracked in a dirty-flag word guarded by the instance lock: setTitle and
 * invalidateAll set bits and request a rebind, and executeBindings takes and clears the bits, then
 * applies the title if bit 0x1 or 0x2 was set. Every static inflate and bind method reaches the
 * constructor, either directly or through DataBindingUtil.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldevo.android.BR;
import com.seldevo.android.R;

public class ActivityBaseWebViewBinding extends ViewDataBinding {
    @Nullable private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the array that mapBindings returns; slot 0 is the root, and
        // slot 1, the title text, is missing here because it is found by its binding tag instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.toolbar_back, 3);
        sViewsWithIds.put(R.id.addView, 4);
        sViewsWithIds.put(R.id.contentView, 5);
    }
    //variables
    @Nullable
    private String title;

    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x2.
     */
    private long dirtyFlags = -1;
    @NonNull public final LinearLayout addView;
    @NonNull public final FrameLayout contentView;
    @NonNull public final LinearLayout rootLayout;
    @NonNull public final TextView titleView;
    @NonNull public final RelativeLayout toolbar;
    @NonNull public final LinearLayout backButton;

    public ActivityBaseWebViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root, the title text, and the four views listed in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.addView = (LinearLayout) bindings[4];
        this.contentView = (FrameLayout) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tags of the two views that were located by tag rather than by id.
        this.rootLayout.setTag(null);
        this.titleView = (TextView) bindings[1];
        this.titleView.setTag(null);
        this.toolbar = (RelativeLayout) bindings[2];
        this.backButton = (LinearLayout) bindings[3];
        setRootTag(root);

        // Sets the full-rebind bit so that the first pass applies the title even if setTitle is
        // never called; a null title is then written to the text view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
            // The flags are copied and zeroed under the lock, so a setTitle arriving during the
            // pass sets a fresh bit and triggers its own rebind instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String title = this.title;
        // Mask 0x3 covers the title bit and the full-rebind bit. For example, after setTitle alone
        // the flags are 0x1, and 0x1 & 0x3 is nonzero, so the text is set.
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.titleView, title);
        }
    }

    /**
     * Stores the value before flagging it, so the pass that reads this.title sees the new string;
     * it then notifies observers of BR.title and schedules a rebind rather than updating the text
     * at once.
     */
    public void setTitle(@Nullable String title) {
        this.title = title;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }
    @Nullable
    public String getTitle() {
        return title;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.title is accepted; any other id returns false, and a non-String value throws
        // ClassCastException.
        if (BR.title == variableId) {
            setTitle((String) variable);        }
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
    public static ActivityBaseWebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityBaseWebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_base_web_view, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityBaseWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityBaseWebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_base_web_view, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityBaseWebViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityBaseWebViewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; any other view throws before a binding is built.
        if (!"layout/activity_base_web_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityBaseWebViewBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): null
    flag mapping end*/
}
