/*
 * Drives the message tab and the per-category message screen against the backend, using the API to
 * seed comments, a like and a forward from a second account on a video owned by the logged-in
 * account. The tests then check the tab's summary rows, the category list with paging and opening
 * the video, recycling of a cover image, the logged-out and early-tap cases, an empty category and
 * a failed load-more. The commentOnAVideoOf13800000002 helper must run before login and before the
 * activity is built, since it fills the video, owner and other fields the first test reads.
 */
package com.seldevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavifen.adapter.FeedAdapter;
import com.quavifen.fragment.MessageFragment;
import com.quavifen.util.ApiService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MessageTabTest extends BackendTestCase {

    @Before
    public void grant() {
        grantStorage();
    }

    @Test
    public void messageRowsOpenACategoryThatPagesAndOpensTheVideo() {
        // Eleven comments fill one page of ten plus one more item, so paging can be checked below.
        commentOnAVideoOf13800000002(11);
        new ApiService().likeVideo(context(), other, params("video_id", video, "op", 1));
        // Naming the owner in at_user_ids gives this single forward both the "@了你" row and the
        // "转发" row.
        new ApiService().forwardVideo(context(), other, params("video_id", video, "title", "转", "at_user_ids", owner));
        login("13800000002", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.message).performClick();
        ListView rows = page(main, MessageFragment.class).findViewById(R.id.listView);
        // The count includes one row before and one after the items, so six means rows 1 to 4 are
        // the four categories checked below.
        waitFor("the message rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 6);
        assertEquals("山间小路 @了你", text(rows, 1, R.id.content));
        assertEquals("山间小路 赞了你的视频", text(rows, 2, R.id.content));
        assertEquals("山间小路 转发了你的视频", text(rows, 3, R.id.content));
        assertEquals("评论", text(rows, 4, R.id.title));
        assertEquals("山间小路 评论了你的视频：评论11", text(rows, 4, R.id.content));

        // Clicking the comment category row must start MessageTypeActivity; its intent is then
        // used to build that screen for real.
        rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 0);
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageTypeActivity.class.getName(), category.getComponent().getClassName());
        MessageTypeActivity screen = Robolectric.buildActivity(MessageTypeActivity.class, category).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // Count 12 is the first page of ten comments plus the two extra rows; newest first, so row
        // 1 is "评论11".
        waitFor("the comments", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        assertEquals("评论11", text(list, 1, R.id.type));
        assertEquals("山间小路", text(list, 1, R.id.name));
        footer(list).performClick();
        // Tapping the footer loads the eleventh comment, so the count goes from 12 to 13 and the
        // oldest, "评论1", lands at row 11.
        waitFor("the next page", () -> list.getAdapter().getCount() == 13);
        assertEquals("评论1", text(list, 11, R.id.type));

        // The tap goes to the row's video area, not the list item, and must open that video's
        // details with its id.
        list.getAdapter().getView(11, null, list).findViewById(R.id.videoLinearLayout).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(video, details.getIntExtra("videoId", -1));
    }

    @Test
    public void noticeRowReusedForANoticeWithoutCoverShowsThePlaceholder() {
        commentOnAVideoOf13800000002(2);
        login("13800000002", "123456");
        MessageTypeActivity screen = Robolectric.buildActivity(MessageTypeActivity.class,
                new Intent(context(), MessageTypeActivity.class).putExtra("title", "评论")).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        waitFor("the comments", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Two comments give a count of 4; row 1 is bound first so its cover load finishes before
        // the row is recycled.
        View row = list.getAdapter().getView(1, null, list);
        ImageView cover = row.findViewById(R.id.videoImage);
        waitFor("the cover", () -> cover.getDrawable() != null && !shows(cover, R.drawable.user_default));
        // the video of the next notice is gone: its notice comes without covers
        ((FeedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItemMap(1)
                .put("coverList", new String[0]);
        // Position 2 is wrapped index 1, whose coverList was just emptied; the same view must come
        // back so the recycled ImageView is the one checked.
        assertSame(row, list.getAdapter().getView(2, row, list));
        // Running pending main-thread work lets any late load from the first binding land; the
        // placeholder must still be shown after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(cover, R.drawable.user_default));
    }

    @Test
    public void loggedOutTabAsksForLoginAndLoadsOnceLoggedIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.message).performClick();
        View tab = page(main, MessageFragment.class);
        ListView rows = tab.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.notLogIn).getVisibility());
        // With no login the list has no adapter at all, not an empty one.
        assertNull(rows.getAdapter());

        login("13800000003", "123456");
        // Logging in while the tab is already on screen must load the rows without reopening the
        // tab.
        waitFor("the message rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 6);
        assertEquals(View.GONE, tab.findViewById(R.id.notLogIn).getVisibility());
        assertEquals("转发", text(rows, 3, R.id.title));
        // This account has no forwards, so the forward category shows its empty text.
        assertEquals("暂无消息", text(rows, 3, R.id.content));
    }

    @Test
    public void tabTappedAsTheScreenComesUpLoads() {
        login("13800000002", "123456");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).create().start();
        // The tab is tapped after create and start but before postCreate and resume, and the rows
        // must still load once the screen is visible.
        screen.get().findViewById(R.id.message).performClick(); // before the pager's first layout
        MainActivity main = screen.postCreate(null).resume().visible().get();
        ListView rows = page(main, MessageFragment.class).findViewById(R.id.listView);
        waitFor("the message rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 6);
    }

    @Test
    public void emptyCategoryShowsNoMessagesAndNoLoadMore() {
        login("13800000002", "123456");
        MessageTypeActivity screen = Robolectric.buildActivity(MessageTypeActivity.class,
                new Intent(context(), MessageTypeActivity.class).putExtra("title", "赞")).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        waitFor("the empty category", () -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nomessage).getVisibility());
        // A count of 2 means only the two extra rows, with no items.
        assertEquals(2, list.getAdapter().getCount());
        // No click listener on the footer means an empty category offers no load-more.
        assertFalse(footer(list).hasOnClickListeners());
    }

    @Test
    public void failedLoadMoreStopsTheSpinnerAndKeepsTheRows() {
        commentOnAVideoOf13800000002(10);
        login("13800000002", "123456");
        MessageTypeActivity screen = Robolectric.buildActivity(MessageTypeActivity.class,
                new Intent(context(), MessageTypeActivity.class).putExtra("title", "评论")).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        waitFor("the comments", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        // Stopping the backend makes the next request fail.
        backend.stop();
        View progress = footer(list).findViewById(R.id.xlistview_footer_progressbar);
        footer(list).performClick();
        // The spinner shows as soon as load-more is tapped, before the request fails.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor("the spinner to stop", () -> progress.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.getVisibility());
        // After the failure the loaded comments stay on screen and the empty-category view stays
        // hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.nomessage).getVisibility());
    }

    /**
     * Access token of the commenting account, returned by loginByPwd.
     */
    private String other;
    /**
     * Id of the seeded video and id of its owner, taken from the first video of the subject.
     */
    private int video, owner;

    /** 山间小路 (another user, logged in through the API) comments on 海边日落, a video of 13800000002. */
    private void commentOnAVideoOf13800000002(int comments) {
        // The subject named "旅行" is looked up by name; its first video is the one commented on.
        int subject = first(new ApiService().getSelectSubjectList(context(), params("subject_name", "旅行")), "subject_list", "subject_id");
        String videos = new ApiService().getSubjectVideoList(context(), "", params("subject_id", subject));
        video = first(videos, "video_list", "video_id");
        owner = first(videos, "video_list", "user_id");
        // The comments are posted as 13800000001 with the token from the login reply's data, not
        // as the account that later logs in.
        other = new Gson().fromJson(new ApiService().loginByPwd(params("mobile", "13800000001", "password", "123456")),
                JsonObject.class).getAsJsonObject("data").get("access_token").getAsString();
        // Comments are posted in order "评论1" to "评论N", so the last one posted is the newest and
        // shows first.
        for (int i = 1; i <= comments; i++) {
            new ApiService().commentVideo(context(), other, params("video_id", video, "video_comment", "评论" + i));
        }
    }
}
