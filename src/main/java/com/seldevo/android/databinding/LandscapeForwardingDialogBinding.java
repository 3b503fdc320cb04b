/*
 * Binds the dialog_landscape_forwarding layout to a ShareDialog, with the same slots, flags and
 * listener set as ForwardingDialogBinding. A model set through setModel or setVariable raises bit
 * 0x1 and schedules a rebind. The next executeBindings pass gives each of the eight clickable
 * views a cached listener aimed at that model. Passing null removes every one of the eight click
 * handlers on the following pass. The factories differ only in the layout resource and the root
 * tag that bind expects.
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
 * Ten public view fields and a private root. Only the eight layouts and the cancel text take part
 * in binding.
 */
public class LandscapeForwardingDialogBinding extends ViewDataBinding {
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
     * The current model. It is null until set, and a null model makes the next pass clear all
     * click listeners.
     */
    @Nullable
    private ShareDialog model;

    /**
     * Listener caches, filled the first time a pass sees a non-null model and reused on every
     * later pass.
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
        // The id table covers only the two icons, at slots 9 and 10. The other eight views are
        // found through tags in the layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.qqFriend, 9);
        sViewsWithIds.put(R.id.qqZone, 10);
    }

    public LandscapeForwardingDialogBinding(@NonNull DataBindingComponent bindingComponent,
                                            @NonNull View root) {
        super(bindingComponent, root, 0);
        // The array has 11 entries, indices 0 to 10. Slot 0 is the root, 1 to 8 the clickable
        // views, and 9 and 10 the icons.
        Object[] bindings = mapBindings(bindingComponent,
                root, 11, sIncludes, sViewsWithIds);
        this.cancelText = (TextView) bindings[8];
        // Each view found by tag has its tag cleared after capture. The two icons are skipped
        // because they came from ids.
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
        // Schedules the first pass with the full-rebind bit set, so listeners are resolved even
        // when no model is set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags with 0x2. A pending 0x1 needs no keeping, because the binding
            // mask 0x3 already includes 0x2.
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
        // Returns false for an unrelated id. A value of the wrong type for the model id throws
        // ClassCastException.
        if (BR.model == variableId) {
            setModel((ShareDialog) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Flag first, then notify, then request a rebind. Example: with flags at 0, setModel(d) makes
     * them 0x1, and 0x1 & 0x3 = 0x1, so the pass re-targets all eight listeners to d.
     */
    public void setModel(@Nullable ShareDialog model) {
        this.model = model;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Callbacks registered for BR.model on this binding hear about the new value.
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
        // Taking the snapshot and clearing it under one lock means a setModel that races this pass
        // leaves its bit for a later pass rather than losing it.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // A single read of the field means all eight listeners in this pass share one model.
        ShareDialog model = this.model;
        ExtraTwoClickListener modelOnExtraTwoClick = null;
        QzoneClickListener modelOnQzoneClick = null;
        CancelClickListener modelOnCancelClick = null;
        WeiboClickListener modelOnWeiboClick = null;
        WeixinCircleClickListener modelOnWeixinCircleClick = null;
        ExtraOneClickListener modelOnExtraOneClick = null;
        WeixinClickListener modelOnWeixinClick = null;
        QqClickListener modelOnQqClick = null;


        // The mask joins model-changed (0x1) and full rebind (0x2). Without either bit, nothing
        // below runs and the existing listeners stay.
        if ((dirtyFlags & 0x3L) != 0) {


            // When the model is null, no listener is created or re-targeted, and each local
            // remains null.
            if (model != null) {
                // Created only once; later passes reuse it and call withModel with the current
                // model.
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
        // Both blocks test the same mask, so every listener applied here was computed above. Null
        // locals remove the view's click handler.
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
    public static LandscapeForwardingDialogBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup root,
                                                           boolean attachToRoot) {
        // Uses DataBindingUtil's default binding component.
        return inflate(inflater, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LandscapeForwardingDialogBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup root,
                                                           boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The library performs the inflation into root and builds the binding, and attachToRoot
        // decides whether the view is added.
        return DataBindingUtil.inflate(inflater,
                R.layout.dialog_landscape_forwarding, root,
                attachToRoot, bindingComponent);
    }

    @NonNull
    public static LandscapeForwardingDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LandscapeForwardingDialogBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable DataBindingComponent bindingComponent) {
        // Parentless inflation followed by bind, so the root tag is checked here.
        return bind(inflater.inflate(R.layout.dialog_landscape_forwarding, null,
                false), bindingComponent);
    }

    @NonNull
    public static LandscapeForwardingDialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LandscapeForwardingDialogBinding bind(@NonNull View view,
                                                        @Nullable DataBindingComponent bindingComponent) {
        // A view whose tag differs from this layout's root tag, or is null, is refused with a
        // RuntimeException.
        if (!"layout/dialog_landscape_forwarding_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LandscapeForwardingDialogBinding(bindingComponent, view);
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is tracked, so this always reports no change.
        return false;
    }
    /**
     * Forwards a click to ShareDialog.onDownloadVideoClick. The other nested listeners repeat the
     * pattern, each with its own handler.
     */
    public static class ExtraTwoClickListener implements View.OnClickListener
            {
        /**
         * Where clicks are forwarded. withModel overwrites it on every pass that has a model.
         */
        private ShareDialog model;

        /**
         * A null argument yields null, which lets the result go straight to setOnClickListener.
         * Otherwise this instance is returned with its target updated.
         */
        public ExtraTwoClickListener withModel(ShareDialog model) {
            this.model = model;
            return model == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Only reached after executeBindings has installed this listener, which it does only
            // with a non-null model.
            this.model.onDownloadVideoClick(arg0);
        }
    }
    /**
     * Listener for qzoneLayout, calling the model's onQzoneClick with the clicked view.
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
     * Listener for cancelText, calling the model's onCancel.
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
     * Listener for weiboLayout, calling onWeiboClick.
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
     * Listener for weixinCircleLayout, calling onWeixinCircleClick.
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
     * Listener for extraOneLayout, calling the model's onCopyLinkClick.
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
     * Listener for weixinLayout, calling onWeixinClick.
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
     * Listener for qqLayout, calling onQqClick.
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
