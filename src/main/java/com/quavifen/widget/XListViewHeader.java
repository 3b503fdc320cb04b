/*
 * Header whose shown height is set directly and whose arrow, hint text and progress bar follow
 * three states. setState compares the new state with the last one to pick an arrow animation.
 * Entering ready rotates the arrow up 180 degrees, going from ready back to normal rotates it
 * down, and loading swaps the arrow for the progress bar. The inner layout starts at height 0 and
 * setVisiableHeight resizes it.
 */
package com.quavifen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldevo.android.R;

public class XListViewHeader extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private int state = STATE_NORMAL;
    private LinearLayout headerView;
    private ImageView arrowImage;
    private TextView hintView;
    private ProgressBar progressBar;
    private Animation rotateUp, rotateDown;
    private final int rotateDuration = 180;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Height 0 keeps the header collapsed until setVisiableHeight grows it.
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(headerView, lp);
        setGravity(Gravity.BOTTOM);

        // These lookups search the added headerView, so they only work after the addView above.
        arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
        hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

        //动画加载
        rotateUp = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setDuration(rotateDuration);
        // Fill-after holds the arrow at the end angle once the 180 ms turn finishes instead of
        // snapping back.
        rotateUp.setFillAfter(true);

        rotateDown = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setDuration(rotateDuration);
        rotateDown.setFillAfter(true);
    }

    //根据传入参数，设置不同状态的显示
    public void setState(int newState) {
        // Repeating the current state returns early, so a running arrow animation is not
        // restarted.
        if (newState == state)
            return;

        if (newState == STATE_LOADING) {
            // Clearing drops the held rotation before hiding, so the arrow later reappears
            // unrotated.
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        switch (newState) {
            case STATE_NORMAL:
                // From ready the arrow turns back down; from loading any held rotation is simply
                // cleared.
                if (state == STATE_READY) {
                    arrowImage.startAnimation(rotateDown);
                }
                if (state == STATE_LOADING) {
                    arrowImage.clearAnimation();
                }
                hintView.setText(R.string.xlistview_header_hint_normal);
                break;
            case STATE_READY:
                if (state != STATE_READY) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUp);
                    hintView.setText(R.string.xlistview_header_hint_ready);
                }
                break;
            case STATE_LOADING:
                hintView.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                break;
        }

        // Recorded last so the checks above compare against the previous state.
        state = newState;
    }

    //设置header可见高度，通过调整header大小来达到显示和隐藏效果
    public void setVisiableHeight(int height) {
        // Negative heights clamp to 0, so -15 collapses the header fully.
        if (height < 0)
            height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }

    //获取当前header可见高度
    public int getVisiableHeight() {
        // Reports the laid-out height, which can lag a setVisiableHeight call until the next
        // layout pass.
        return headerView.getHeight();
    }

}
