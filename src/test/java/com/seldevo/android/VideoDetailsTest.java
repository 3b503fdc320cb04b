/*
 * Tests of the video details screen and its actions (like, follow, comment sheet, share, shoot)
 * and of a feed row's @ users, run against the test backend. Helpers call `ApiService` directly to
 * find video ids by title and to read server state after a screen action. `open` builds
 * `VideoDetailsActivity` for a video id and `direction` and waits for page 0. `find` and
 * `withText` walk view trees, while `shown` and `started` read the dialogs and intents Robolectric
 * recorded. Several tests hold one backend path with a latch so two requests overlap, then release
 * it and check that the late answer leaves the screen as it was.
 */
package com.seldevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.quavifen.entity.BaseEntity;
import com.quavifen.entity.Comment;
import com.quavifen.entity.Data;
import com.quavifen.entity.SingleVideo;
import com.quavifen.entity.SecondaryComment;
import com.quavifen.fragment.VideoDetailsFragment;
import com.quavifen.listener.CommentListListener;
import com.quavifen.listener.FansListListener;
import com.quavifen.model.CommentReplyPresenter;
import com.quavifen.model.VideoDetailsModel;
import com.quavifen.util.ApiService;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.AtLayoutForVideoList;
import com.quavifen.widget.CommentDialog;
import com.quavifen.widget.HorizontalAtUserList;
import com.quavifen.widget.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Predicate;

/** J20-J24: the video details pages (like, follow, comments, share) and a feed row's @ users. */
public class VideoDetailsTest extends BackendTestCase {

    /** UserPrefs needs the storage permission, which the app asks for at its start. */
    @Before
    public void grant() {
        // Camera and audio are granted together with storage for every test here.
        grantStorage(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** A call of the app's ApiService with the given parameters, as the logged-in user. */
    private Data api(BiFunction<ApiService, Map<String, Object>, String> call, Object... params) {
        // `params` alternate key and value. A null value drops its key, so `comment(video, null,
        // text)` sends no `parent_id` at all.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) if (params[i + 1] != null) map.put((String) params[i], params[i + 1]);
        // The response string is parsed by Gson into `BaseEntity`, and only its data part is
        // returned.
        return new Gson().fromJson(call.apply(new ApiService(), map), BaseEntity.class).getData();
    }

    private String token() {
        return UserPrefs.getAccessToken(context());
    }

    private int videoId(String title) {
        // An exact title match in the index list gives the id. A title not found throws
        // `AssertionError`, so a missing seed video fails at once.
        for (SingleVideo v : api(ApiService::getIndex).getVideo_list()) if (v.getTitle().equals(title)) return v.getVideo_id();
        throw new AssertionError(title);
    }

    private Data detail(String title) {
        return api((s, p) -> s.getDetailWithContext(context(), token(), p), "video_id", videoId(title));
    }

    private Comment newestComment(int video) {
        // The first entry of the comment list is taken as the newest, which the reply tests rely
        // on.
        return api((s, p) -> s.getComments(context(), token(), p), "video_id", video).getComment_list().get(0);
    }

    private void comment(int video, Integer parentId, String text) {
        api((s, p) -> s.commentVideo(context(), token(), p), "video_id", video, "parent_id", parentId, "video_comment", text);
    }

    private VideoDetailsActivity open(String title, int direction) {
        // The tests use `direction` 1, 2 and 3; with 3 the screen requests landscape and with 2 it
        // leaves orientation unspecified.
        Intent intent = new Intent().putExtra("videoId", videoId(title)).putExtra("direction", direction);
        VideoDetailsActivity activity = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        // `text` returns null until page 0 has its view, so the wait covers both view creation and
        // loading of the title.
        waitFor("the detail of " + title, () -> title.equals(text(page(activity, 0), R.id.title)));
        return activity;
    }

    private static ViewPager pager(VideoDetailsActivity activity) {
        return activity.findViewById(R.id.viewPager);
    }

    private static VideoDetailsFragment page(VideoDetailsActivity activity, int i) {
        return (VideoDetailsFragment) ((FragmentStatePagerAdapter) pager(activity).getAdapter()).getItem(i);
    }

    private static String text(VideoDetailsFragment page, int id) {
        // Returns null while the fragment has no view, so waits can poll before the page is
        // created.
        return page.getView() == null ? null : ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Whether the page's player stand-in was told to play. */
    private static boolean playing(VideoDetailsFragment page) {
        try {
            // The private `playing` flag is read by reflection; any reflective failure becomes an
            // `AssertionError`.
            Field playing = PLVideoTextureView.class.getDeclaredField("playing");
            playing.setAccessible(true);
            return playing.getBoolean(page.getView().findViewById(R.id.videoView));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search that tests the root before its children and returns the first match, or
     * null.
     */
    private static <T extends View> T find(View root, Class<T> type, Predicate<T> match) {
        if (type.isInstance(root) && match.test(type.cast(root))) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, match);
            if (found != null) return found;
        }
        return null;
    }

    private static TextView withText(View root, String text) {
        // This is a prefix match, so `withText(list, "评论1")` would also hit "评论11", and whichever
        // comes first in tree order wins.
        return find(root, TextView.class, t -> t.getText().toString().startsWith(text));
    }

    private static <T extends Dialog> View shown(Class<T> type) {
        // Idling first lets any pending `show()` calls run before the shown dialogs are listed.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first recorded dialog of that type that is still showing, not necessarily
        // the latest.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return d.getWindow().getDecorView();
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // `getNext` consumes the intent, so consecutive calls each see only the next start, and
        // null once none remain.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void openingPlaysTheVideoAndSwipingPlaysTheNext() {
        VideoDetailsActivity activity = open("家常面条", 2);
        VideoDetailsFragment first = page(activity, 0);
        assertEquals("山间小路", text(first, R.id.nickname));
        assertTrue(playing(first));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // The adapter grows to 2 once the following video has been fetched.
        waitFor("the next page", () -> pager(activity).getAdapter().getCount() == 2);

        // A swipe lets the pager settle on the next page (Robolectric never ends the smooth scroll).
        pager(activity).setCurrentItem(1, true);
        VideoDetailsFragment second = page(activity, 1);
        waitFor("the next video playing", () -> "夜市小吃".equals(text(second, R.id.title)) && playing(second));
        // The first page stops when the second one plays.
        assertFalse(playing(first));
        waitFor("the page after it", () -> pager(activity).getAdapter().getCount() == 3);
    }

    @Test
    public void landscapeVideoSharesThroughTheSheetAndCopiesItsLink() {
        VideoDetailsActivity activity = open("海边日落", 3);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        View share = page(activity, 0).getView().findViewById(R.id.share);

        share.performClick();
        ((View) withText(shown(ShareDialog.class), "微信").getParent()).performClick();
        waitFor("the share result", () -> "分享成功!".equals(ShadowToast.getTextOfLatestToast()));

        share.performClick();
        ((View) withText(shown(ShareDialog.class), "复制链接").getParent()).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link must equal the server's `video_url` for the same video.
        assertEquals(detail("海边日落").getVideo_detail().getVideo_url(), clipboard.getText().toString());
    }

    @Test
    public void landscapeVideoOpenedUprightTurnsTheScreenAndKeepsItsPage() {
        Intent intent = new Intent().putExtra("videoId", videoId("海边日落")).putExtra("direction", 3);
        ActivityController<VideoDetailsActivity> screen = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup();
        RuntimeEnvironment.setQualifiers("+land"); // the system turns the screen as the activity asks
        // The running activity receives the landscape configuration; page 0 must still show the
        // same video afterwards.
        screen.configurationChange();
        VideoDetailsActivity activity = screen.get();
        waitFor("the video playing", () -> "海边日落".equals(text(page(activity, 0), R.id.title)) && playing(page(activity, 0)));

        page(activity, 0).getView().findViewById(R.id.comment).performClick();
        WindowManager.LayoutParams sheet = ShadowDialog.getLatestDialog().getWindow().getAttributes();
        // In landscape the comment sheet is `y240` wide and pinned to the right edge.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.y240), sheet.width);
        assertEquals(Gravity.RIGHT, sheet.gravity);
    }

    @Test
    public void likeThenUnlikeCountsOnScreenAndOnTheServer() {
        login("13800000002", "123456");
        VideoDetailsActivity activity = open("家常面条", 2);
        View like = page(activity, 0).getView().findViewById(R.id.giveALike);
        TextView count = like.findViewById(R.id.num);
        like.performClick();
        // The count goes 0 → 1 → 0 on screen, and each step is checked against `like_total` on the
        // server.
        waitFor("the like", () -> "1".equals(count.getText().toString()));
        assertEquals(1, (int) detail("家常面条").getVideo_detail().getLike_total());
        like.performClick();
        waitFor("the unlike", () -> "0".equals(count.getText().toString()));
        assertEquals(0, (int) detail("家常面条").getVideo_detail().getLike_total());

        // The model of a follow list (no details listener) likes too.
        new VideoDetailsModel(activity, (FansListListener) null).likeVideo(videoId("家常面条"), 1);
        // With no listener to notify, the model's success is seen through the dialog text it
        // shows.
        waitFor("the like done", () -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "喜欢了视频") != null);
        assertEquals(1, (int) detail("家常面条").getVideo_detail().getLike_total());
    }

    @Test
    public void followTheAuthorThenForward() {
        login("13800000001", "123456");
        VideoDetailsActivity activity = open("夜市小吃", 1);
        // Child 2 of `userImg` is the follow badge, visible while the author is not followed, and
        // gone once the follow succeeds.
        View badge = ((ViewGroup) page(activity, 0).getView().findViewById(R.id.userImg)).getChildAt(2);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        waitFor("the follow", () -> badge.getVisibility() == View.GONE);
        assertEquals(1, (int) detail("夜市小吃").getVideo_detail().getIs_follow());

        page(activity, 0).getView().findViewById(R.id.forward).performClick();
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReleaseVideoActivity.class.getName(), forward.getComponent().getClassName());
        // The default is false, so only an explicit forwarding flag passes.
        assertTrue(forward.getBooleanExtra("isForwarding", false));
        assertEquals(videoId("夜市小吃"), forward.getIntExtra("videoId", -1));
    }

    @Test
    public void commentsPageThenPostAndReplyButNotEmpty() {
        login("13800000001", "123456");
        int video = videoId("家常面条");
        // Eleven comments make the first page 10 rows, newest first, so "评论11" is at the top.
        for (int i = 1; i <= 11; i++) comment(video, null, "评论" + i);
        page(open("家常面条", 2), 0).getView().findViewById(R.id.comment).performClick();
        View root = shown(CommentDialog.class);
        ListView list = root.findViewById(R.id.listView);
        waitFor("the first page", () -> withText(list, "评论11") != null);
        WindowManager.LayoutParams sheet = ShadowDialog.getLatestDialog().getWindow().getAttributes();
        assertEquals(root.getResources().getDimensionPixelSize(R.dimen.y300), sheet.height);
        // Rows 10 + 2 count the pull header and the load-more footer.
        assertEquals(10 + 2, list.getAdapter().getCount()); // with the pull header and the load-more footer
        Dialog comments = ShadowDialog.getLatestDialog();
        // `hold` keeps the backend from answering that path until the latch is counted down.
        CountDownLatch held = backend.hold("/Index/comments");
        // The last adapter row is the footer, and clicking it sends the first load-more.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitFor("the load-more sent", () -> backend.held("/Index/comments"));
        ((CommentDialog) comments).onLoadMore(); // a second load-more while the first waits
        // The page arrives from the second call while the first request is still held.
        waitFor("the second page", () -> list.getAdapter().getCount() == 11 + 2);
        held.countDown();
        // After the latch is released and the pool drains, the held answer has come back; the
        // count staying at 13 shows the page was not appended twice.
        poolDone();
        assertEquals("the page is listed once", 11 + 2, list.getAdapter().getCount());

        root.findViewById(R.id.published).performClick();
        assertSame("an empty comment is not sent", comments, ShadowDialog.getLatestDialog());

        TextView edit = root.findViewById(R.id.edit);
        edit.setText("新评论");
        root.findViewById(R.id.published).performClick();
        waitFor("the new comment listed", () -> withText(list, "新评论") != null);
        assertEquals("新评论", newestComment(video).getComment());

        View row = (View) withText(list, "评论11").getParent();
        // Clicking a row makes it the reply target, so the next send carries its id as parent, as
        // checked below.
        list.performItemClick(row, list.getPositionForView(row), 0);
        edit.setText("回复");
        root.findViewById(R.id.published).performClick();
        waitFor("the reply listed", () -> withText(list, "回复") != null);
        Comment reply = newestComment(video);
        assertEquals("回复", reply.getComment());
        assertEquals("评论11", reply.getFull_parent_id_detail().getParent_comment_list().get(0).getComment());
    }

    @Test
    public void hiddenParentCommentsExpand() {
        login("13800000001", "123456");
        int video = videoId("夜市小吃");
        // Each comment after the first replies to the newest one, giving a chain of five levels
        // with "第5层" newest.
        for (int i = 1; i <= 5; i++) comment(video, i == 1 ? null : newestComment(video).getComment_id(), "第" + i + "层");
        page(open("夜市小吃", 1), 0).getView().findViewById(R.id.comment).performClick();
        View root = shown(CommentDialog.class);
        waitFor("the comments", () -> withText(root, "展开隐藏评论") != null);
        ViewGroup parents = (ViewGroup) withText(root, "展开隐藏评论").getParent();
        // The third level stays hidden until the expand link is clicked, and the link disappears
        // afterwards.
        assertNull(withText(parents, "第3层"));
        withText(root, "展开隐藏评论").performClick();
        waitFor("the hidden parent", () -> withText(parents, "第3层") != null);
        assertNull(withText(root, "展开隐藏评论"));

        // The replies of the fifth comment come late, after those of the first (none) were asked.
        List<List<SecondaryComment>> loaded = new ArrayList<>();
        // The listener stores a copy of each delivered list, so `loaded` records every callback
        // separately.
        CommentReplyPresenter replies = new CommentReplyPresenter(context(), new CommentListListener() {
            @Override public void onError(int code, String msg) { }
            @Override public void onCommentsLoaded(List<SecondaryComment> comments) { loaded.add(new ArrayList<>(comments)); }
        });
        CountDownLatch held = backend.hold("/index/betweenComments");
        // This first request, for the newest comment's replies, is held at the backend.
        replies.loadComments(newestComment(video).getComment_id());
        waitFor("the first request held", () -> backend.held("/index/betweenComments"));
        // The second request is for the first comment in the newest comment's parent list, and it
        // is answered while the first is still held.
        replies.loadComments(newestComment(video).getFull_parent_id_detail().getParent_comment_list().get(0).getComment_id());
        waitFor("the second comment's replies", () -> loaded.size() == 1);
        held.countDown();
        poolDone();
        // Exactly one callback, with an empty list: the held answer arriving after the newer
        // request was not delivered.
        assertEquals(Collections.singletonList(Collections.emptyList()), loaded);
    }

    @Test
    public void likeFollowAndCommentNeedALogin() {
        VideoDetailsActivity activity = open("家常面条", 2);
        View page = page(activity, 0).getView();
        page.findViewById(R.id.giveALike).performClick();
        // `started` consumes each intent, so every assertion sees only the login screen started by
        // the action just before it.
        assertEquals(LoginActivity.class.getName(), started(activity));
        ((ViewGroup) page.findViewById(R.id.userImg)).getChildAt(2).performClick();
        assertEquals(LoginActivity.class.getName(), started(activity));
        page.findViewById(R.id.comment).performClick();
        View root = shown(CommentDialog.class);
        ((TextView) root.findViewById(R.id.edit)).setText("评论");
        root.findViewById(R.id.published).performClick();
        assertEquals(LoginActivity.class.getName(), started(activity));
    }

    @Test
    public void aLoginTakenElsewhereLogsOutAndStillShowsTheVideo() {
        login("13800000001", "123456");
        // Logging in again through the API leaves the app's stored login stale. Opening a video
        // must then log the user out while `open` still sees the title load.
        api(ApiService::loginByPwd, "mobile", "13800000001", "password", "123456");
        open("家常面条", 2);
        assertFalse(UserPrefs.isLogin(context()));
    }

    @Test
    public void longPressOnShootStartsTheLongModeOnly() {
        login("13800000001", "123456");
        VideoDetailsActivity activity = open("家常面条", 2);
        View shoot = activity.findViewById(R.id.shooting);
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling past the long-press timeout fires the long press before the release at time 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent shooting = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShootingActivity.class.getName(), shooting.getComponent().getClassName());
        assertTrue(shooting.getBooleanExtra("isLongClick", false));
        assertNull("the release does not also tap", started(activity));
    }

    @Test
    public void feedRowShowsItsAtUsersAndOpensOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = main.getWindow().getDecorView();
        waitFor("the feed row", () -> withText(decor, "周末骑行") != null);
        View row = withText(decor, "周末骑行");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        AtLayoutForVideoList at = find(row, AtLayoutForVideoList.class, a -> true);
        at.findViewById(R.id.atBtn).performClick();
        HorizontalAtUserList avatars = at.findViewById(R.id.atUserList);
        waitFor("the @ avatars", () -> avatars.getVisibility() == View.VISIBLE);
        // The video has one @ user, and its avatar opens that user with id 3.
        assertEquals(1, avatars.getDataCount());
        ((ViewGroup) avatars.getChildAt(0)).getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("userId", 0)); // the seed's third user, @ in this video
        // a later load with no @ users leaves none of the earlier avatars
        at.onIdsAndAvatarsLoaded(new ArrayList<>(), new ArrayList<>());
        assertEquals(0, avatars.getDataCount());

        // The row turns to a video with no @ users while this one's are still on their way.
        CountDownLatch held = backend.hold("/Index/atUserList");
        at.findViewById(R.id.atBtn).performClick();
        waitFor("the first request held", () -> backend.held("/Index/atUserList"));
        at.setVideoId(videoId("家常面条"));
        at.findViewById(R.id.atBtn).performClick();
        // The @ button showing again means the answer for the new video, which has no @ users, has
        // arrived.
        waitFor("no @ users", () -> at.findViewById(R.id.atBtn).getVisibility() == View.VISIBLE);
        held.countDown();
        poolDone();
        // When the held answer for the old video finally arrives, the avatars stay hidden.
        assertEquals(View.GONE, avatars.getVisibility());
    }
}
