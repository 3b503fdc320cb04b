/*
 * Footer view that inflates a layout with a hint text and a progress view and shows one of them
 * per state. Normal and ready show different hint strings, and loading shows the progress view.
 * The inner content view can be collapsed to zero height or restored, and its bottom margin read
 * or set.
 */
package com.quavifen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.android.R;

public class LoadMoreFooter extends LinearLayout {

    /**
     * Codes for setState; any value other than ready or loading falls back to the normal hint.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private Context context;
    private View contentView;
    private View progressView;
    private TextView hintView;

    public LoadMoreFooter(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setState(int state) {
        // Both views start hidden so each branch below makes exactly one visible.
        hintView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        if (state == STATE_READY) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == STATE_LOADING) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    public void setBottomMargin(int height) {
        // Negative heights leave the current margin untouched; 0 is accepted.
        if (height < 0)
            return;
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * Flips visibility only; unlike setState, the hint text stays whatever it last was.
     */
    public void showHint() {
        hintView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    public void showProgress() {
        hintView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideContent() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        // Height 0 collapses the content while the footer stays attached; showContent restores
        // wrap-content.
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

    public void showContent() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated with a null parent, so the layout root's own params are dropped; after addView
        // they are replaced with match-parent width and wrap-content height.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(
                R.layout.xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        progressView = moreView.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }

}
