/*
 * Exercises the member tab, user pages, the follow and fan lists and the video library under
 * Robolectric against the backend. Storage is granted before every test so logins persist, and
 * settle runs after every test, and at times mid-test, to drain the request pool so no reply
 * spills into later state. memberTab builds MainActivity through a controller kept in mainScreen,
 * so tests can pause, resume or recreate the activity. forwardVideos grows the logged-in user's
 * timeline through ApiService to force extra pages. The ListView helpers leave out header and
 * footer views, while footer and pullDownRefreshView drive the XRefreshView that wraps the
 * RecyclerView timelines.
 */
package com.seldevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavifen.adapter.CommonViewHolder;
import com.quavifen.adapter.TimelineAdapter;
import com.quavifen.fragment.MemberFragment;
import com.quavifen.util.ApiConfig;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.ThreadPool;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.IconTextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The member tab, user pages, follows, fans and the video library (J12-J19). */
public class MemberTest extends BackendTestCase {
    /**
     * Kept so tests can pause, resume or recreate the activity that memberTab built.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    /** The phone's user has let the app keep its login in storage. */
    @Before
    public void grant() {
        grantStorage();
    }

    @Test
    public void loggedOutMemberTabOpensLogin() {
        View root = memberTab().getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.hintlogin).getVisibility());
        root.findViewById(R.id.login).performClick();
        // next takes the intent queued by the tap, so each started activity is checked once.
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void memberTabShowsProfileAndPagedTimeline() throws Exception {
        login("13800000001", "123456");
        // The user's 2 videos plus 20 forwards make 22, which arrive as pages of 10, 10 and 2.
        forwardVideos(20); // 22 videos: three pages
        View root = memberTab().getView();
        RecyclerView list = root.findViewById(R.id.videoList);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        // startsWith because the nickname view appends an icon placeholder after the name.
        assertTrue(text(root, R.id.nickname).startsWith("山间小路"));
        assertEquals("粉丝 2", text(root, R.id.fans));
        assertEquals("关注 1", text(root, R.id.focusOn));

        // The last child of the refresh view is the load-more footer; a tap asks for the next
        // page.
        footer(root).performClick();
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 20);
        // pulling down starts over at the first page
        pullDownRefreshView(root.findViewById(R.id.xrefreshview));
        waitFor("the first page again", () -> list.getAdapter().getItemCount() == 10);
        footer(root).performClick();
        waitFor("the second page again", () -> list.getAdapter().getItemCount() == 20);
        footer(root).performClick();
        waitFor("the last page", () -> list.getAdapter().getItemCount() == 22);
        // the last page marks the list complete, so the footer no longer starts over at page one
        assertEquals("没有更多了", text(footer(root), R.id.xlistview_footer_hint_textview));
        // coming back to the tab loads the first page, and the older videos can be reached again
        mainScreen.pause().resume();
        // Pausing and resuming reloads from page one, so the count drops back to 10.
        waitFor("the first page after coming back", () -> list.getAdapter().getItemCount() == 10);
        footer(root).performClick();
        waitFor("the second page after coming back", () -> list.getAdapter().getItemCount() == 20);

        // An explicit measure and a tall layout make the RecyclerView bind views for the first
        // rows, so findViewByPosition(9) has a view to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        View last = list.getLayoutManager().findViewByPosition(9); // a page's last row
        last.findViewById(R.id.videodetail).performClick();
        Intent detail = next(main);
        assertEquals(VideoDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The cast boxes the extra, so assertEquals compares it with the stored user id as
        // objects.
        assertEquals(UserPrefs.getUserId(context()), (Integer) detail.getIntExtra("userId", 0));
    }

    @Test
    public void timelineRowReusedForAVideoWithoutCoverShowsThePlaceholder() {
        login("13800000001", "123456");
        RecyclerView list = memberTab().getView().findViewById(R.id.videoList);
        waitFor("the timeline", () -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        CommonViewHolder row = (CommonViewHolder) list.findViewHolderForAdapterPosition(0);
        ImageView cover = row.getView(R.id.video);
        // Waits for a real cover and not the placeholder, so the placeholder seen later proves the
        // rebind replaced it.
        waitFor("the cover", () -> cover.getDrawable() != null && !shows(cover, R.drawable.user_default));
        HashMap<String, Object> video = new HashMap<>();
        video.put("title", "没有封面");
        // An empty image array describes a video that has no cover.
        video.put("imgArray", new String[0]);
        ((TimelineAdapter) list.getAdapter()).bindTimeline(row, video);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shows(cover, R.drawable.user_default));
    }

    @Test
    public void enrolEntranceOpensTheEnrolmentPage() throws Exception {
        login("13800000001", "123456");
        memberTab().getView().findViewById(R.id.entrance).performClick();
        // The intent the tap started is used to build EnrollActivity, as the system would.
        EnrollActivity enroll = Robolectric.buildActivity(EnrollActivity.class, next(main)).setup().get();
        String url = shadowOf((WebView) enroll.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The shadow WebView only records the URL, so the page is fetched directly and its text
        // checked.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("我要报名"));
        }
    }

    @Test
    public void avatarChangeUploadsThroughQiniu() throws Exception {
        login("13800000001", "123456");
        View root = memberTab().getView();
        settle(); // a dialog shown by a page still loading would cancel the upload
        root.findViewById(R.id.imageLayout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());
        File image = new File(context().getCacheDir(), "head.png");
        // The bytes need not form an image; the upload is compared byte for byte with what was
        // picked.
        byte[] bytes = "not really a png, but bytes".getBytes();
        Files.write(image.toPath(), bytes);
        // receiveResult delivers the picked file to the activity as the result of the recorded
        // picker request.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        String before = UserPrefs.getHeadImg(context());
        // The stored head image URL changes once the upload and the profile update have finished.
        waitFor("the new head image", () -> !UserPrefs.getHeadImg(context()).equals(before));
        try (InputStream in = new URL(UserPrefs.getHeadImg(context())).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        // the phone turns while the picker is open: the result reaches the recreated tab
        String first = UserPrefs.getHeadImg(context());
        // recreate destroys and rebuilds the activity, as a rotation does; the new instance then
        // gets the picker result directly with request code 1004.
        main = mainScreen.recreate().get();
        main.onActivityResult(1004, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        waitFor("the next head image", () -> !UserPrefs.getHeadImg(context()).equals(first));
    }

    @Test
    public void nicknameChange() {
        login("13800000001", "123456");
        View root = memberTab().getView();
        root.findViewById(R.id.nickname).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The nickname tap opens an input dialog, and its confirm button sends the new name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText("新名字");
        dialog.findViewById(R.id.sure).performClick();
        waitFor("the new nickname", () -> text(root, R.id.nickname).startsWith("新名字"));
        assertEquals("新名字", UserPrefs.getNickname(context()));
        // the pen icon's placeholder is kept once when the icon is refreshed
        IconTextView nickname = root.findViewById(R.id.nickname);
        // refreshIcon runs again on purpose; the text must still carry just one placeholder.
        nickname.refreshIcon();
        assertEquals("新名字 [图]", nickname.getText().toString());
    }

    @Test
    public void logoutShowsLoggedOutTab() {
        login("13800000001", "123456");
        View root = memberTab().getView();
        root.findViewById(R.id.exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.sure).performClick();
        // idle runs the handlers the confirm posted before the logged-out views are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!UserPrefs.isLogin(context()));
        assertEquals(View.VISIBLE, root.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout).getVisibility());
        // Other screens learn of the logout from this broadcast, so its action is looked for among
        // those sent.
        assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "loginOutSuccess".equals(i.getAction())));
    }

    @Test
    public void logoutWithStorageDeniedStillLogsOut() {
        login("13800000001", "123456");
        View root = memberTab().getView();
        // Storage is denied just before the logout, so the logout runs without it.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root.findViewById(R.id.exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Storage is granted back before isLogin is read, so the logged-out answer cannot come
        // from the denial alone.
        grantStorage();
        assertTrue(!UserPrefs.isLogin(context()));
        assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "loginOutSuccess".equals(i.getAction())));
    }

    @Test
    public void userPageFollowUnfollowAndPaging() throws Exception {
        login("13800000002", "123456");
        // User 2's 2 videos plus 10 forwards make 12, which load as pages of 10 and 2.
        forwardVideos(10); // user 2 has 12 videos
        // The forwards must finish before the logout changes the token they were sent with.
        settle();
        UserPrefs.logout(context());
        login("13800000001", "123456"); // user 1 follows user 2
        ActivityController<UserDetailActivity> page = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(context(), UserDetailActivity.class).putExtra("userId", 2)).setup();
        // The decor view holds the whole page, so views are found from it like from the member
        // tab's root.
        View root = page.get().getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.videoList);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("海边的风", text(root, R.id.username));
        assertEquals("粉丝 1", text(root, R.id.fans));
        footer(root).performClick();
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);
        // pulling down at the end starts over at page one, and the rest can be reached again
        pullDownRefreshView(root.findViewById(R.id.xrefreshview));
        waitFor("the first page again", () -> list.getAdapter().getItemCount() == 10);
        footer(root).performClick();
        waitFor("the second page again", () -> list.getAdapter().getItemCount() == 12);

        TextView follow = root.findViewById(R.id.follow);
        assertEquals("已关注", follow.getText().toString());
        follow.performClick();
        waitFor("unfollowed", () -> "+关注".equals(follow.getText().toString()));
        // Pausing and resuming makes the page load the profile again, which refreshes the fan
        // count.
        page.pause().resume();
        waitFor("one fan less", () -> "粉丝 0".equals(text(root, R.id.fans)));
        follow.performClick();
        waitFor("followed", () -> "已关注".equals(follow.getText().toString()));
        page.pause().resume();
        waitFor("the fan back", () -> "粉丝 1".equals(text(root, R.id.fans)));
    }

    @Test
    public void userPageFollowLoggedOutOpensLogin() {
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(context(), UserDetailActivity.class).putExtra("userId", 2)).setup().get();
        View follow = page.findViewById(R.id.follow);
        // The follow button is enabled once the profile has loaded, so the tap is not lost on a
        // page still loading.
        waitFor("the profile", follow::isEnabled);
        follow.performClick();
        assertEquals(LoginActivity.class.getName(), next(page).getComponent().getClassName());
    }

    @Test
    public void ownPageWithIdAbove127OffersTheCounts() throws Exception {
        login("13800000001", "123456");
        // Integer.valueOf caches only -128 to 127; the user registered below needs an id above
        // that, which the assertion after login checks.
        forwardVideos(130); // ids past the Integer cache
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", "13900000009");
        new ApiService().registerSms(params);
        // Registration needs the code the backend issued for the SMS request, read back through
        // lastSmsCode.
        params.put("sms_code", backend.lastSmsCode("13900000009"));
        params.put("password", "123456");
        new ApiService().register(params);
        // settle drains the registration and forward requests before the logout.
        settle();
        UserPrefs.logout(context());
        login("13900000009", "123456");
        int id = UserPrefs.getUserId(context());
        assertTrue(id > 127);
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(context(), UserDetailActivity.class).putExtra("userId", id)).setup().get();
        View root = page.getWindow().getDecorView();
        waitFor("the profile", () -> text(root, R.id.username).equals("用户0009"));
        assertTrue(root.findViewById(R.id.fans).isEnabled());
        // On one's own page the fans count stays tappable and the follow button is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.follow).getVisibility());
    }

    @Test
    public void followsListUnfollow() {
        login("13800000001", "123456");
        memberTab().getView().findViewById(R.id.focusOn).performClick();
        MyAttentionActivity follows = Robolectric.buildActivity(MyAttentionActivity.class, next(main)).setup().get();
        ListView list = follows.findViewById(R.id.listView);
        waitFor("the follows", () -> rows(list) == 1);
        assertEquals("海边的风", text(row(list, 0), R.id.nickname));
        // The button in the only row unfollows that user, which should leave the list empty.
        row(list, 0).findViewById(R.id.hasFocusOn).performClick();
        TextView hint = follows.findViewById(R.id.hint);
        // An emptied list shows the hint with its empty-list text instead of rows.
        waitFor("the empty list", () -> "暂无关注".equals(hint.getText().toString()) && hint.getVisibility() == View.VISIBLE);
    }

    @Test
    public void fansListFollowBack() {
        login("13800000001", "123456");
        memberTab().getView().findViewById(R.id.fans).performClick();
        MyFansActivity fans = Robolectric.buildActivity(MyFansActivity.class, next(main)).setup().get();
        ListView list = fans.findViewById(R.id.listView);
        waitFor("the fans", () -> rows(list) == 2);
        assertEquals("城市夜色", text(row(list, 0), R.id.nickname));
        TextView button = row(list, 0).findViewById(R.id.focusOn);
        assertEquals("+关注", button.getText().toString());
        button.performClick();
        // row builds the view anew from the adapter on every check, so it reflects the updated
        // follow state.
        waitFor("followed back", () -> "已关注".equals(((TextView) row(list, 0).findViewById(R.id.focusOn)).getText().toString()));
    }

    @Test
    public void videoLibraryDelete() {
        login("13800000001", "123456");
        memberTab().getView().findViewById(R.id.videoLibrary).performClick();
        VideoLibraryActivity library = Robolectric.buildActivity(VideoLibraryActivity.class, next(main)).setup().get();
        ListView list = library.findViewById(R.id.listView);
        waitFor("the library", () -> rows(list) == 2);
        View delete = library.findViewById(R.id.deleteVideo);
        // The editor button switches the library into edit mode, which reveals the delete button.
        library.findViewById(R.id.editor).performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        row(list, 0).findViewById(R.id.check).performClick();
        delete.performClick();
        // After the checked video is deleted the library reloads with one of its two videos.
        waitFor("the reloaded library", () -> rows(list) == 1);
    }

    @Test
    public void listErrorStopsAndTapRetries() {
        login("13800000001", "123456");
        String base = ApiConfig.BASE_URL;
        // Points requests at port 1 on loopback, which the test expects to refuse them.
        ApiConfig.BASE_URL = "http://127.0.0.1:1/api";
        MyAttentionActivity follows = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
        TextView hint = follows.findViewById(R.id.hint);
        waitFor("the retry hint", () -> "点击刷新".equals(hint.getText().toString()));
        ApiConfig.BASE_URL = base;
        hint.performClick();
        ListView list = follows.findViewById(R.id.listView);
        // Both conditions are needed: the retry must fill the list and also make it visible again.
        waitFor("the follows", () -> rows(list) == 1 && list.getVisibility() == View.VISIBLE);
    }

    @Test
    public void followsAndFansPullDownAgainAfterAFailedOne() {
        login("13800000001", "123456");
        String base = ApiConfig.BASE_URL;
        for (Class<? extends Activity> type : Arrays.asList(MyAttentionActivity.class, MyFansActivity.class)) {
            // The working URL is restored at the start of each pass, so each activity's first load
            // succeeds.
            ApiConfig.BASE_URL = base;
            ListView list = Robolectric.buildActivity(type).setup().get().findViewById(R.id.listView);
            waitFor("the rows", () -> rows(list) > 0);
            ApiConfig.BASE_URL = "http://127.0.0.1:1/api";
            // Two failing pulls in a row: the second must still start a request and show its own
            // dialog.
            for (int pull = 0; pull < 2; pull++) {
                Dialog shown = ShadowDialog.getLatestDialog();
                pullDown(list);
                waitFor("the failed refresh", () -> ShadowDialog.getLatestDialog() != shown);
            }
        }
    }


    /** Lets the requests in flight finish and report, so that none reaches the next test. */
    @After
    public void settle() {
        ThreadPool pool = CommonUtils.getThreadPool();
        waitFor("the requests in flight", () -> {
            // A pool still busy or queued means replies are pending, so nothing is handled yet.
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) return false;
            // Handling posted replies can start new requests, so the pool is checked again after
            // idle.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
        });
    }

    private MemberFragment memberTab() {
        // Each call builds a new MainActivity and replaces both mainScreen and main.
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemberFragment) return (MemberFragment) f;
        }
        throw new AssertionError("no member tab");
    }

    /** Forwards the logged-in user's newest video n times. */
    private void forwardVideos(int n) throws JSONException {
        Map<String, Object> params = new HashMap<>();
        // The detail is asked for with an empty user_id, and its next_video_id is then forwarded;
        // the same map, user_id included, goes with each forward.
        params.put("user_id", "");
        String detail = new ApiService().getUserDetail(context(), UserPrefs.getAccessToken(context()), params);
        params.put("video_id", new JSONObject(detail).getJSONObject("data").getInt("next_video_id"));
        for (int i = 0; i < n; i++) {
            new ApiService().forwardVideo(context(), UserPrefs.getAccessToken(context()), params);
        }
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The refresh view's load-more footer: a tap loads the next page. */
    private static View footer(View root) {
        ViewGroup refresh = root.findViewById(R.id.xrefreshview);
        // The footer is the refresh view's last child.
        return refresh.getChildAt(refresh.getChildCount() - 1);
    }

    private static int rows(ListView list) {
        // Header and footer views are counted by the adapter, so both are subtracted; a missing
        // adapter counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int position) {
        // Positions are shifted past the header views so 0 means the first data row.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** A pull down on the page's XRefreshView, from near its top to well below it. */
    private static void pullDownRefreshView(ViewGroup refresh) {
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}}) {
            // All events share time 0 and x 100 while y runs 100, 400 and 700, a drag of 600
            // pixels before letting go.
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        }
    }
}
