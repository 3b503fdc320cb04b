/*
 * Robolectric tests of the test screen's pull-to-refresh list. Synthetic touches drive the
 * `MyListView` header between its pull and release texts, and `onScroll` is called directly to
 * tell the list it has moved away from the top. The second test checks that a gesture's start
 * point does not outlive its release.
 */
package com.seldevo.android;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavifen.widget.MyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J30: the test screen's pull-to-refresh list. */
@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {

    /**
     * Each event is stamped with the current uptime at x = 100, so only y varies between calls.
     * Recycling returns the pooled event after dispatch.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aLongPullRefreshesTheListAndFoldsTheHeader() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        MyListView list = activity.findViewById(R.id.listView);
        TextView tips = activity.findViewById(R.id.lvHeaderTipsTv);
        View spinner = activity.findViewById(R.id.lvHeaderProgressBar);
        // Nine is the count the list reports, the same total passed to `onScroll` in the next
        // test.
        assertEquals(9, list.getCount());

        touch(list, MotionEvent.ACTION_DOWN, 10);
        // A small first move comes before a jump to 1500, a pull of 1490 px from the press at 10,
        // far enough to reach the release state.
        touch(list, MotionEvent.ACTION_MOVE, 20);
        touch(list, MotionEvent.ACTION_MOVE, 1500);
        assertEquals("松开刷新", tips.getText().toString());
        touch(list, MotionEvent.ACTION_UP, 1500);
        // After the release the refresh has already finished within the test: the tip is back to
        // the pull text and the spinner is hidden.
        assertEquals("下拉刷新", tips.getText().toString());
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void aGestureReleasedAwayFromTheTopLeavesNoStaleStart() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        MyListView list = activity.findViewById(R.id.listView);
        TextView tips = activity.findViewById(R.id.lvHeaderTipsTv);

        touch(list, MotionEvent.ACTION_DOWN, 10);
        // Arguments are (first visible 3, visible 5, total 9), placing the list away from the top
        // while the finger is still down.
        list.onScroll(list, 3, 5, 9); // the gesture scrolls the list down
        touch(list, MotionEvent.ACTION_UP, 10);
        list.onScroll(list, 0, 5, 9); // back at the top, a short pull from lower down
        touch(list, MotionEvent.ACTION_DOWN, 900);
        touch(list, MotionEvent.ACTION_MOVE, 910);
        touch(list, MotionEvent.ACTION_MOVE, 920);
        // The new pull is 920 − 900 = 20 px, so the header stays in its pull state. Measured from
        // the earlier press at y = 10 it would be 910 px, which the first test shows is far enough
        // to reach the release text.
        assertEquals("下拉刷新", tips.getText().toString());
    }
}
