/*
 * Binds the dialog_forwarding layout to a ShareDialog model by wiring eight clickable views to the
 * model's handler methods. setModel stores the model, sets the model-changed bit and requests a
 * rebind. executeBindings later takes a snapshot of the bits, and when the model bit or the
 * full-rebind bit is set it gives each view a listener that forwards clicks to the model. The
 * eight listener objects are kept in fields and reused across passes, and only their model
 * reference changes. A null model leaves every one of the eight views with no click listener.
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
import android.widget.TextView;

import com.seldevo.android.BR;
import com.seldevo.android.R;
import com.quavifen.widget.ShareDialog;

/**
 * Exposes ten views as public fields and keeps the root private. The two icons are captured but
 * never receive a binding.
 */
public class ForwardingDialogBinding extends ViewDataBinding {
    @NonNull
    public final TextView cancelText;
    @NonNull
    public final LinearLayout extraOneLayout;
    @NonNull
    public final LinearLayout extraTwoLayout;
    @NonNull
    public final LinearLayout weixinCircleLayout;
    @NonNull
    public final LinearLayout qqLayout;
    @NonNull
    public final LinearLayout qzoneLayout;
    @NonNull
    public final LinearLayout weiboLayout;
    @NonNull
    public final LinearLayout weixinLayout;
    @NonNull
    public final ImageView qqFriendIcon;
    @NonNull
    public final ImageView qqZoneIcon;
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * Written only through setModel or setVariable, and read once at the start of each
     * executeBindings pass.
     */
    @Nullable
    private ShareDialog model;

    /**
     * Cached listener instances. They stay null until the first pass that has a non-null model;
     * after that, withModel only swaps their target.
     */
    private ExtraTwoClickListener extraTwoListener;
    private QzoneClickListener qzoneListener;
    private CancelClickListener cancelListener;
    private WeiboClickListener weiboListener;
    private WeixinCircleClickListener weixinCircleListener;
    private ExtraOneClickListener extraOneListener;
    private WeixinClickListener weixinListener;
    private QqClickListener qqListener;

    // 0x1: model changed, 0x2: full rebind
    private long mDirtyFlags = -1L;

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Only the two icons are found by id, into slots 9 and 10. Slots 1 to 8 come from views
        // tagged in the layout, and slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.qqFriend, 9);
        sViewsWithIds.put(R.id.qqZone, 10);
    }

    public ForwardingDialogBinding(@NonNull DataBindingComponent bindingComponent,
                                   @NonNull View root) {
        super(bindingComponent, root, 0);
        // Eleven slots: 0 for the root, 1 to 8 for the clickable views, and 9 and 10 for the
        // icons. Any slot index at or above this count would fall outside the array.
        Object[] bindings = mapBindings(bindingComponent,
                root, 11, sIncludes, sViewsWithIds);
        this.cancelText = (TextView) bindings[8];
        // The tags used to locate views 1 to 8 are cleared once each view is captured. The icons,
        // found by id, are left as they are.
        this.cancelText.setTag(null);
        this.extraOneLayout = (LinearLayout) bindings[7];
        this.extraOneLayout.setTag(null);
        this.extraTwoLayout = (LinearLayout) bindings[1];
        this.extraTwoLayout.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.weixinCircleLayout = (LinearLayout) bindings[3];
        this.weixinCircleLayout.setTag(null);
        this.qqFriendIcon = (ImageView) bindings[9];
        this.qqZoneIcon = (ImageView) bindings[10];
        this.qqLayout = (LinearLayout) bindings[4];
        this.qqLayout.setTag(null);
        this.qzoneLayout = (LinearLayout) bindings[5];
        this.qzoneLayout.setTag(null);
        this.weiboLayout = (LinearLayout) bindings[6];
        this.weiboLayout.setTag(null);
        this.weixinLayout = (LinearLayout) bindings[2];
        this.weixinLayout.setTag(null);
        setRootTag(root);
        // The full-rebind bit makes the first pass run even before a model is set. With no model,
        // that pass installs null listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, and any pending model bit is still covered because the
            // mask 0x3 includes both bits.
            mDirtyFlags = 0x2L;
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
        // Any other id is refused with false. A value for the model id that is not a ShareDialog
        // throws ClassCastException.
        if (BR.model == variableId) {
            setModel((ShareDialog) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The bit is set before requestRebind so the scheduled pass sees it. Example: setModel(d) on a
     * bound dialog leaves flags at 0x1, and 0x1 & 0x3 is nonzero, so every listener is re-pointed
     * at d.
     */
    public void setModel(@Nullable ShareDialog model) {
        this.model = model;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies any callbacks registered on this binding for BR.model.
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Nullable
    public ShareDialog getModel() {
        return model;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and zeroed together, so a setter running at the same time either
        // lands in this snapshot or leaves a bit for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // The model is read once into a local so every listener in this pass targets the same
        // object.
        ShareDialog model = this.model;
        ExtraTwoClickListener modelOnExtraTwoClick = null;
        QzoneClickListener modelOnQzoneClick = null;
        CancelClickListener modelOnCancelClick = null;
        WeiboClickListener modelOnWeiboClick = null;
        WeixinCircleClickListener modelOnWeixinCircleClick = null;
        ExtraOneClickListener modelOnExtraOneClick = null;
        WeixinClickListener modelOnWeixinClick = null;
        QqClickListener modelOnQqClick = null;


        // 0x3 is model-changed (0x1) or full rebind (0x2). When neither is set, the views keep
        // their current listeners.
        if ((dirtyFlags & 0x3L) != 0) {


            // With a null model every local stays null, and the block below turns that into
            // setOnClickListener(null) on all eight views, which drops their earlier handlers.
            if (model != null) {
                // Created the first time it is needed, then reused. withModel returns the same
                // instance aimed at the new model.
                if (extraTwoListener == null) {
                    extraTwoListener = new ExtraTwoClickListener();
                }
                modelOnExtraTwoClick = extraTwoListener.withModel(model);

                if (qzoneListener == null) {
                    qzoneListener = new QzoneClickListener();
                }
                modelOnQzoneClick = qzoneListener.withModel(model);
                if (cancelListener == null) {
                    cancelListener = new CancelClickListener();
                }
                modelOnCancelClick = cancelListener.withModel(model);
                if (weiboListener == null) {
                    weiboListener = new WeiboClickListener();
                }
                modelOnWeiboClick = weiboListener.withModel(model);
                if (weixinCircleListener == null) {
                    weixinCircleListener = new WeixinCircleClickListener();
                }
                modelOnWeixinCircleClick = weixinCircleListener.withModel(model);
                if (extraOneListener == null) {
                    extraOneListener = new ExtraOneClickListener();
                }
                modelOnExtraOneClick = extraOneListener.withModel(model);
                if (weixinListener == null) {
                    weixinListener = new WeixinClickListener();
                }
                modelOnWeixinClick = weixinListener.withModel(model);
                if (qqListener == null) {
                    qqListener = new QqClickListener();
                }
                modelOnQqClick = qqListener.withModel(model);
            }
        }
        // This uses the same mask as above, so the locals are always computed before they are
        // applied, and the eight views are updated together.
        if ((dirtyFlags & 0x3L) != 0) {

            this.cancelText.setOnClickListener(modelOnCancelClick);
            this.extraOneLayout.setOnClickListener(modelOnExtraOneClick);
            this.extraTwoLayout.setOnClickListener(modelOnExtraTwoClick);
            this.weixinCircleLayout.setOnClickListener(modelOnWeixinCircleClick);
            this.qqLayout.setOnClickListener(modelOnQqClick);
            this.qzoneLayout.setOnClickListener(modelOnQzoneClick);
            this.weiboLayout.setOnClickListener(modelOnWeiboClick);
            this.weixinLayout.setOnClickListener(modelOnWeixinClick);
        }
    }
    @NonNull
    public static ForwardingDialogBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup root,
                                                  boolean attachToRoot) {
        // Falls back to the library's default binding component.
        return inflate(inflater, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ForwardingDialogBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup root,
                                                  boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds the binding, and attachToRoot decides
        // whether the view is added to root.
        return DataBindingUtil.inflate(inflater,
                R.layout.dialog_forwarding, root,
                attachToRoot, bindingComponent);
    }

    @NonNull
    public static ForwardingDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ForwardingDialogBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable DataBindingComponent bindingComponent) {
        // Inflated without a parent so that bind can check the root tag directly.
        return bind(inflater.inflate(R.layout.dialog_forwarding, null,
                false), bindingComponent);
    }

    @NonNull
    public static ForwardingDialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ForwardingDialogBinding bind(@NonNull View view,
                                               @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a root tagged for this layout. A null or foreign tag throws a
        // RuntimeException that reports the tag it found.
        if (!"layout/dialog_forwarding_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ForwardingDialogBinding(bindingComponent, view);
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never trigger a rebind.
        return false;
    }
    /**
     * Forwards a click to ShareDialog.onDownloadVideoClick. The other nested listeners follow the same
     * pattern, each with its own handler.
     */
    public static class ExtraTwoClickListener implements View.OnClickListener
            {
        /**
         * The object that receives the forwarded click. Each call to withModel replaces it.
         */
        private ShareDialog model;

        /**
         * Returns null for a null model so the result can go straight to setOnClickListener.
         * Otherwise it returns this.
         */
        public ExtraTwoClickListener withModel(ShareDialog model) {
            this.model = model;
            return model == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Relies on withModel having received a non-null model, and executeBindings installs
            // the listener only in that case.
            this.model.onDownloadVideoClick(arg0);
        }
    }
    /**
     * Installed on qzoneLayout, and forwards the clicked view to the model's onQzoneClick.
     */
    public static class QzoneClickListener implements View.OnClickListener
            {
        private ShareDialog model;

        public QzoneClickListener withModel(ShareDialog model) {
            this.model = model;
            return model == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.model.onQzoneClick(arg0);
        }
    }
    /**
     * Installed on cancelText, and forwards the click to the model's onCancel.
     */
    public static class CancelClickListener implements View.OnClickListener
            {
        private ShareDialog model;

        public CancelClickListener withModel(ShareDialog model) {
            this.model = model;
            return model == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.model.onCancel(arg0);
        }
    }
    /**
     * Installed on weiboLayout, and forwards the click to onWeiboClick.
     */
    public static class WeiboClickListener implements View.OnClickListener
            {
        private ShareDialog model;

        public WeiboClickListener withModel(ShareDialog model) {
            this.model = model;
            return model == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.model.onWeiboClick(arg0);
        }
    }
    /**
     * Installed on weixinCircleLayout, and forwards the click to onWeixinCircleClick.
     */
    public static class WeixinCircleClickListener implements View.OnClickListener
            {
        private ShareDialog model;

        public WeixinCircleClickListener withModel(ShareDialog model) {
            this.model = model;
            return model == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.model.onWeixinCircleClick(arg0);
        }
    }
    /**
     * Installed on extraOneLayout, and forwards the click to the model's onCopyLinkClick.
     */
    public static class ExtraOneClickListener implements View.OnClickListener
            {
        private ShareDialog model;

        public ExtraOneClickListener withModel(ShareDialog model) {
            this.model = model;
            return model == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.model.onCopyLinkClick(arg0);
        }
    }
    /**
     * Installed on weixinLayout, and forwards the click to onWeixinClick.
     */
    public static class WeixinClickListener implements View.OnClickListener
            {
        private ShareDialog model;

        public WeixinClickListener withModel(ShareDialog model) {
            this.model = model;
            return model == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.model.onWeixinClick(arg0);
        }
    }
    /**
     * Installed on qqLayout, and forwards the click to onQqClick.
     */
    public static class QqClickListener implements View.OnClickListener
            {
        private ShareDialog model;

        public QqClickListener withModel(ShareDialog model) {
            this.model = model;
            return model == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.model.onQqClick(arg0);
        }
    }
}
