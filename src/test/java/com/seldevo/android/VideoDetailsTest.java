package com.seldevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.quavifen.entity.BaseEntity;
import com.quavifen.entity.SingleVideo;
import com.quavifen.entity.VideoDetails;
import com.quavifen.fragment.VideoDetailsFragment;
import com.quavifen.util.ApiService;
import com.quavifen.entity.Comment;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.AtLayoutForVideoList;
import com.quavifen.widget.CommentDialog;
import com.quavifen.widget.CommentEditText;
import com.quavifen.widget.HorizontalAtUserList;
import com.quavifen.widget.XListView;
import com.quavifen.widget.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J20-J24: the video details pages, their like, follow, comments and share, and a feed row's @ users. */
public class VideoDetailsTest extends BackendTestCase {

    /** The storage permission that the app asks for at its start, which UserPrefs needs. */
    @Before
    public void grantStorage() {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private int videoId(String title) {
        for (SingleVideo v : new Gson().fromJson(new ApiService().getIndex(new HashMap<>()), BaseEntity.class).getData().getVideo_list()) {
            if (v.getTitle().equals(title)) return v.getVideo_id();
        }
        throw new AssertionError(title);
    }

    private VideoDetails detail(int videoId) {
        Map<String, Object> params = new HashMap<>();
        params.put("video_id", videoId);
        return new Gson().fromJson(new ApiService().getDetailWithContext(context(), UserPrefs.getAccessToken(context()), params),
                BaseEntity.class).getData().getVideo_detail();
    }

    private VideoDetailsActivity open(String title, int direction) {
        Intent intent = new Intent().putExtra("videoId", videoId(title)).putExtra("direction", direction);
        VideoDetailsActivity activity = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        waitFor("the detail of " + title, () -> title.equals(text(page(activity, 0), R.id.title)));
        return activity;
    }

    private static ViewPager pager(VideoDetailsActivity activity) {
        return activity.findViewById(R.id.viewPager);
    }

    private static VideoDetailsFragment page(VideoDetailsActivity activity, int i) {
        return (VideoDetailsFragment) ((android.support.v4.app.FragmentStatePagerAdapter) pager(activity).getAdapter()).getItem(i);
    }

    private static String text(VideoDetailsFragment page, int id) {
        return page.getView() == null ? null : ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** What the player stand-in was told: playing or not. */
    private static boolean playing(VideoDetailsFragment page) {
        try {
            Field f = PLVideoTextureView.class.getDeclaredField("playing");
            f.setAccessible(true);
            return f.getBoolean(page.getView().findViewById(R.id.videoView));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first view under root (itself included) that matches. */
    private static <T extends View> T find(View root, Class<T> type, java.util.function.Predicate<T> match) {
        if (type.isInstance(root) && match.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TextView withText(View root, String text) {
        return find(root, TextView.class, t -> t.getText().toString().startsWith(text));
    }

    private static <T extends android.app.Dialog> T shown(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return type.cast(d);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private void comment(int videoId, Integer parentId, String text) {
        Map<String, Object> params = new HashMap<>();
        params.put("video_id", videoId);
        if (parentId != null) params.put("parent_id", parentId);
        params.put("video_comment", text);
        new ApiService().commentVideo(context(), UserPrefs.getAccessToken(context()), params);
    }

    private List<Comment> comments(int videoId) {
        Map<String, Object> params = new HashMap<>();
        params.put("video_id", videoId);
        return new Gson().fromJson(new ApiService().getComments(context(), UserPrefs.getAccessToken(context()), params),
                BaseEntity.class).getData().getComment_list();
    }

    private String startedActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void openingPlaysTheVideoAndSwipingPlaysTheNext() {
        VideoDetailsActivity activity = open("家常面条", 2);
        VideoDetailsFragment first = page(activity, 0);
        assertEquals("山间小路", text(first, R.id.nickname));
        assertTrue(playing(first));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        waitFor("the next page", () -> pager(activity).getAdapter().getCount() == 2);

        pager(activity).setCurrentItem(1, true);
        VideoDetailsFragment second = page(activity, 1);
        waitFor("the next video playing", () -> "夜市小吃".equals(text(second, R.id.title)) && playing(second));
        assertFalse(playing(first));
        waitFor("the page after it", () -> pager(activity).getAdapter().getCount() == 3);
    }

    @Test
    public void landscapeVideoSharesThroughTheSheetAndCopiesItsLink() {
        VideoDetailsActivity activity = open("海边日落", 3);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        View page = page(activity, 0).getView();

        page.findViewById(R.id.share).performClick();
        ((View) withText(shown(ShareDialog.class).getWindow().getDecorView(), "微信").getParent()).performClick();
        waitFor("the share result", () -> "分享成功!".equals(ShadowToast.getTextOfLatestToast()));

        page.findViewById(R.id.share).performClick();
        ((View) withText(shown(ShareDialog.class).getWindow().getDecorView(), "复制链接").getParent()).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(detail(videoId("海边日落")).getVideo_url(), clipboard.getText().toString());
    }

    @Test
    public void likeThenUnlikeCountsOnScreenAndOnTheServer() {
        login("13800000002", "123456");
        VideoDetailsActivity activity = open("家常面条", 2);
        View like = page(activity, 0).getView().findViewById(R.id.giveALike);
        TextView count = like.findViewById(R.id.num);
        like.performClick();
        waitFor("the like", () -> "1".equals(count.getText().toString()));
        assertEquals(1, (int) detail(videoId("家常面条")).getLike_total());
        like.performClick();
        waitFor("the unlike", () -> "0".equals(count.getText().toString()));
        assertEquals(0, (int) detail(videoId("家常面条")).getLike_total());
    }

    @Test
    public void followingTheAuthorHidesTheBadge() {
        login("13800000001", "123456");
        VideoDetailsActivity activity = open("夜市小吃", 1);
        View badge = ((ViewGroup) page(activity, 0).getView().findViewById(R.id.userImg)).getChildAt(2);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        waitFor("the follow", () -> badge.getVisibility() == View.GONE);
        assertEquals(1, (int) detail(videoId("夜市小吃")).getIs_follow());

        page(activity, 0).getView().findViewById(R.id.forward).performClick();
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReleaseVideoActivity.class.getName(), forward.getComponent().getClassName());
        assertTrue(forward.getBooleanExtra("isForwarding", false));
        assertEquals(videoId("夜市小吃"), forward.getIntExtra("videoId", -1));
    }

    @Test
    public void longPressOnShootStartsTheLongModeOnly() {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        login("13800000001", "123456");
        VideoDetailsActivity activity = open("家常面条", 2);
        View shoot = activity.findViewById(R.id.shooting);
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent shooting = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShootingActivity.class.getName(), shooting.getComponent().getClassName());
        assertTrue(shooting.getBooleanExtra("isLongClick", false));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void commentsPageThenPostReplyAndRefuseAnEmptyOne() {
        login("13800000001", "123456");
        int video = videoId("家常面条");
        for (int i = 1; i <= 11; i++) comment(video, null, "评论" + i);
        VideoDetailsActivity activity = open("家常面条", 2);
        page(activity, 0).getView().findViewById(R.id.comment).performClick();
        CommentDialog dialog = shown(CommentDialog.class);
        View root = dialog.getWindow().getDecorView();
        XListView list = root.findViewById(R.id.listView);
        waitFor("the first page", () -> list.getVisibility() == View.VISIBLE && withText(root, "评论11") != null);
        assertEquals(10, list.getAdapter().getCount() - 2);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitFor("the second page", () -> list.getAdapter().getCount() - 2 == 11);

        root.findViewById(R.id.published).performClick();
        assertEquals(11, (int) detail(video).getComment_total());

        CommentEditText edit = root.findViewById(R.id.edit);
        edit.setText("新评论");
        root.findViewById(R.id.published).performClick();
        waitFor("the new comment listed", () -> withText(list, "新评论") != null);
        assertEquals("新评论", comments(video).get(0).getComment());

        View row = (View) withText(root, "评论11").getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        edit.setText("回复");
        root.findViewById(R.id.published).performClick();
        waitFor("the reply listed", () -> withText(list, "回复") != null);
        Comment reply = comments(video).get(0);
        assertEquals("回复", reply.getComment());
        assertEquals("评论11", reply.getFull_parent_id_detail().getParent_comment_list().get(0).getComment());
    }

    @Test
    public void hiddenParentCommentsExpand() {
        login("13800000001", "123456");
        int video = videoId("夜市小吃");
        Integer parent = null;
        for (int i = 1; i <= 5; i++) {
            comment(video, parent, "第" + i + "层");
            parent = comments(video).get(0).getComment_id();
        }
        VideoDetailsActivity activity = open("夜市小吃", 1);
        page(activity, 0).getView().findViewById(R.id.comment).performClick();
        View root = shown(CommentDialog.class).getWindow().getDecorView();
        waitFor("the comments", () -> withText(root, "展开隐藏评论") != null);
        ViewGroup parents = (ViewGroup) withText(root, "展开隐藏评论").getParent();
        assertEquals(null, withText(parents, "第3层"));
        withText(root, "展开隐藏评论").performClick();
        waitFor("the hidden parent", () -> withText(parents, "第3层") != null);
        assertEquals(null, withText(root, "展开隐藏评论"));
    }

    @Test
    public void likeFollowAndCommentNeedALogin() {
        VideoDetailsActivity activity = open("家常面条", 2);
        View page = page(activity, 0).getView();
        page.findViewById(R.id.giveALike).performClick();
        assertEquals(LoginActivity.class.getName(), startedActivity(activity));
        ((ViewGroup) page.findViewById(R.id.userImg)).getChildAt(2).performClick();
        assertEquals(LoginActivity.class.getName(), startedActivity(activity));
        page.findViewById(R.id.comment).performClick();
        View root = shown(CommentDialog.class).getWindow().getDecorView();
        ((CommentEditText) root.findViewById(R.id.edit)).setText("评论");
        root.findViewById(R.id.published).performClick();
        assertEquals(LoginActivity.class.getName(), startedActivity(activity));
    }

    @Test
    public void feedRowShowsItsAtUsersAndOpensOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = main.getWindow().getDecorView();
        waitFor("the feed row", () -> withText(decor, "周末骑行") != null);
        View row = withText(decor, "周末骑行");
        while (!(row.getParent() instanceof android.widget.ListView)) row = (View) row.getParent();
        AtLayoutForVideoList at = find(row, AtLayoutForVideoList.class, a -> true);
        at.findViewById(R.id.atBtn).performClick();
        HorizontalAtUserList avatars = at.findViewById(R.id.atUserList);
        waitFor("the @ avatars", () -> avatars.getVisibility() == View.VISIBLE);
        assertEquals(1, avatars.getDataCount());
        ((ViewGroup) avatars.getChildAt(0)).getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("userId", 0));
    }
}
