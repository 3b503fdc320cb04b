package com.quavifen.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldevo.android.R;
import com.quavifen.util.Logger;

/**
 * Short message dialog with a loading, warning or success icon. The static methods keep one shared
 * instance.
 */
public class GeneralDialog extends Dialog {
    private String logTag = "GeneralDialog";
    /**
     * Read by initViews during construction, so the type must be set before a dialog is built. An
     * existing dialog keeps its icon if this changes later.
     */
    private static int currentType = GeneralDialog.TYPE_LOADING;
    private TextView contentText;
    private ImageView resultIcon;
    private ProgressBar progressBar;
    private static GeneralDialog instance;
    private View contentView;
    private boolean autoDismiss = true;

    public static final int TYPE_LOADING = 1;
    public static final int TYPE_WARNING = 2;
    public static final int TYPE_SUCCESS = 3;

    /**
     * Returns the existing instance even when called with a different context, and builds one only
     * when none exists. Its icon uses whatever type was last set.
     */
    public static synchronized GeneralDialog getInstance(Context context) {
        if (instance == null) {
            instance = new GeneralDialog(context);
        }
        instance.getWindow().setWindowAnimations(R.style.noWindowAnim);

        return instance;
    }

    /**
     * Dismisses and replaces the previous instance, so only one exists at a time. It does not show
     * the dialog; the caller must call show(). The replaced dialog's dismiss callback is dropped
     * first: that callback arrives later, and would cancel the task the new dialog waits for.
     */
    public static synchronized GeneralDialog showLoading(Context context, String content) {
        currentType = TYPE_LOADING;
        if (instance != null) {
            instance.setOnDismissListener(null);
            instance.dismiss();
        }

        instance = new GeneralDialog(context);
        instance.setMessage(content);
        return instance;
    }

    /**
     * type should be one of the TYPE_ constants. Any other value leaves the icon and progress bar
     * as the layout defines them. As in showLoading, the replaced dialog's dismiss callback is
     * dropped: a step's result replaces its loading dialog, and the late callback would cancel
     * the next step (a posted comment's reload).
     */
    public static synchronized GeneralDialog showWithType(Context context, String content, int type) {
        currentType = type;
        if (instance != null) {
            instance.setOnDismissListener(null);
            instance.dismiss();
        }

        instance = new GeneralDialog(context);
        instance.setMessage(content);
        return instance;
    }

    public GeneralDialog(Context context) {
        super(context, R.style.blackDialog);
        initViews();

        Window window = getWindow();
        window.setWindowAnimations(R.style.noWindowAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        setOnKeyListener(keyListener);
        setCanceledOnTouchOutside(true);
        autoDismiss = true;
    }

    /**
     * Changes this dialog and returns it, for chaining after showLoading or showWithType. false
     * also stops a tap outside from closing it.
     */
    public GeneralDialog setAutoDismiss(boolean autoDismiss) {
        setCanceledOnTouchOutside(autoDismiss);
        this.autoDismiss = autoDismiss;
        return this;
    }

    /**
     * Registers on this dialog and replaces any earlier dismiss listener.
     */
    public GeneralDialog setOnDismissCallback(final DismissCallback callback) {
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onDismissed();
            }
        });

        return this;
    }

    @Override
    public void show() {
        // An empty message means the dialog is never shown, so setMessage must come before show.
        if (contentText.getText().toString().equals("")) {
            Logger.logVerbose(logTag, "提示文字不能为空");
            return;
        }
        try {
            super.show();

            // Closes 1500 ms after showing. new Handler() binds to the calling thread's looper, so
            // show must run on a looper thread. Failures while showing are swallowed.
            if (autoDismiss) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 1500);
            }
        } catch (Exception e) {
        }
    }

    private OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Closes on the first back press and ignores key repeats. Returning false leaves the
            // default handling in place.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isShowing()) {
                dismiss();
            }
            return false;
        }
    };

    private void initViews() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_general, null);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        resultIcon = (ImageView) contentView.findViewById(R.id.resultIcon);
        switch (currentType) {
            case TYPE_LOADING:
                resultIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case TYPE_WARNING:
                progressBar.setVisibility(View.GONE);
                resultIcon.setBackgroundResource(R.drawable.warning_icon);
                resultIcon.setVisibility(View.VISIBLE);
                break;
            case TYPE_SUCCESS:
                progressBar.setVisibility(View.GONE);
                resultIcon.setBackgroundResource(R.drawable.success_icon);
                resultIcon.setVisibility(View.VISIBLE);
                break;
        }
        contentText = (TextView) contentView.findViewById(R.id.content);
        super.setContentView(contentView);
    }

    public void setProgress(int percent) {
        // For example, 42 shows "42%". The value is not clamped.
        contentText.setText(percent + "%");
    }

    public void setMessage(String content) {
        contentText.setText(content);
    }

    /**
     * The setContentView overrides do nothing, so callers cannot replace the layout. initViews
     * goes through super.
     */
    @Override
    public void setContentView(int layoutResID) {
        // do nothing
    }

    @Override
    public void setContentView(View view) {
        // do nothing
    }
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // do nothing
    }

    public interface DismissCallback {
        void onDismissed();
    }
}
