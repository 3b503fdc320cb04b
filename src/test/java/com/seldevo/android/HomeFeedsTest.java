/*
 * Drives the main screen's three home feeds under Robolectric and checks paging, pull-to-refresh,
 * late replies, ordering by location, content that follows login, and retry after a failure. Most
 * tests first seed videos through forward, which logs in through ApiService and forwards the
 * newest index video under the given titles. Each test then builds MainActivity and finds a feed's
 * ListView through page and list, which search the child fragments of HomeFragment. rows keeps
 * only the adapter's Map items, so counts and titles leave out header and footer views. Failures
 * come from pointing ApiConfig.BASE_URL at closedPortUrl and then restoring the saved value.
 */
package com.seldevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavifen.entity.BaseEntity;

import com.quavifen.fragment.FocusFragment;
import com.quavifen.fragment.HomeFragment;
import com.quavifen.fragment.NearFragment;
import com.quavifen.fragment.RecommendFragment;
import com.quavifen.util.ApiConfig;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.GeneralDialog;
import com.quavifen.widget.HomeHeadOption;
import com.quavifen.widget.NotLogIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The home feeds (recommend, near, focus) of the main screen against the backend stand-in. */
public class HomeFeedsTest extends BackendTestCase {
    /**
     * Set by each test's buildActivity call; page, list and headTab read fragments from it, so
     * they work only after it is set.
     */
    private MainActivity main;

    @Test
    public void recommendListShowsRowsPagesAndOpensVideo() {
        // The seeded feed holds 5 videos, and 7 forwards make 12, so the first page has 10 and
        // load-more brings the last 2. Each forward becomes the newest video, so the last title
        // here leads the list.
        forward("转发0", "转发1", "转发2", "转发3", "转发4", "转发5", "转发6"); // 12 videos: pages of 10 and 2
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = list(RecommendFragment.class);
        waitFor("the first page", () -> rows(list).size() == 10);

        // getChildAt counts from the first visible child, so subtracting getFirstVisiblePosition
        // maps adapter position 1, the first real row, to its child index.
        View row = list.getChildAt(1 - list.getFirstVisiblePosition()); // position 0 is the pull-to-refresh header
        assertEquals("转发6", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The cover is the first child of its round-image container and loads asynchronously,
        // hence the wait before its drawable is checked.
        ImageView cover = (ImageView) ((ViewGroup) row.findViewById(R.id.dynamicRoundImg)).getChildAt(0);
        waitFor("the cover", () -> cover.getDrawable() != null);
        assertEquals(View.GONE, row.findViewById(R.id.atBtn).getVisibility());
        ((ViewGroup) row.findViewById(R.id.userImg)).getChildAt(0).performClick();
        // Tapping the author's avatar starts UserDetailActivity with the forwarding user's id,
        // which the seed makes 2.
        Intent author = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(2, author.getIntExtra("userId", 0));

        footer(list).performClick();
        waitFor("the next page", () -> rows(list).size() == 12);
        assertEquals("海边日落", rows(list).get(10).get("title"));
        // performClick returns false when no click listener is set, so false shows the footer
        // stopped offering another page after the 2-row page.
        assertFalse("a short page ends the paging", footer(list).performClick());
        // getView builds the row at adapter position 11, which is rows index 10 because position 0
        // is the header.
        View atRow = list.getAdapter().getView(11, null, list); // 海边日落 @s one user
        assertEquals(View.VISIBLE, atRow.findViewById(R.id.atBtn).getVisibility());
        list.performItemClick(atRow, 11, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The video id passed to the details screen must match the tapped row's data, so the row
        // opened is the one clicked.
        assertEquals(rows(list).get(10).get("videoId"), details.getIntExtra("videoId", -1));
    }

    @Test
    public void pullDownReloadsFromTheTop() {
        forward("转发0", "转发1", "转发2", "转发3", "转发4", "转发5", "转发6");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = list(RecommendFragment.class);
        waitFor("the first page", () -> rows(list).size() == 10);
        footer(list).performClick();
        waitFor("the next page", () -> rows(list).size() == 12);

        // A new forward arrives after both pages are shown; idle handles anything already posted
        // before the pull starts.
        forward("新的转发");
        shadowOf(Looper.getMainLooper()).idle();
        pullDown(list);
        // A refresh replaces the 12 rows with a fresh first page of 10 rather than putting the new
        // video in front of them.
        waitFor("the first page again", () -> rows(list).size() == 10);
        assertEquals("新的转发", rows(list).get(0).get("title"));
        // A full page of 10 means more may follow, so the footer has a click listener again and
        // performClick returns true.
        assertTrue("a full page pages on", footer(list).performClick());
    }

    @Test
    public void aLateReplyOfAnEarlierLoadIsDropped() {
        forward("转发0", "转发1", "转发2", "转发3", "转发4", "转发5", "转发6");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = list(RecommendFragment.class);
        waitFor("the first page", () -> rows(list).size() == 10);

        // a pull-down while the next page is on its way: the late page does not replace the list
        forward("新的转发");
        // hold makes the backend keep requests to this path until the latch is counted down, and
        // held reports when one is waiting, so the load-more is known to be in flight before the
        // pull starts.
        CountDownLatch release = backend.hold("/Index/index");
        footer(list).performClick();
        waitFor("the held next page", () -> backend.held("/Index/index"));
        pullDown(list);
        waitFor("the first page again", () -> "新的转发".equals(rows(list).get(0).get("title")));
        // Releasing the held next page lets its reply arrive after the refresh; the list staying
        // at 10 rows shows that late page was not added.
        release.countDown();
        waitForPool();
        assertEquals(10, rows(list).size());

        // load-more while a pull-down is on its way asks for the first page, which replaces the list
        forward("又一个转发");
        // This time the refresh is held and load-more is tapped meanwhile; load-more is expected
        // to ask for page one, so its reply already carries the new title.
        release = backend.hold("/Index/index");
        pullDown(list);
        waitFor("the held refresh", () -> backend.held("/Index/index"));
        footer(list).performClick();
        waitFor("the first page by load-more", () -> titles(list).contains("又一个转发"));
        release.countDown();
        waitForPool();
        assertEquals("又一个转发", rows(list).get(0).get("title"));
        assertEquals(10, rows(list).size());
    }

    @Test
    public void pullDownWorksAgainAfterAFailedOne() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = list(RecommendFragment.class);
        // With no forwards the seeded feed shows 5 videos.
        waitFor("the rows", () -> rows(list).size() == 5);
        String backendUrl = ApiConfig.BASE_URL;
        ApiConfig.BASE_URL = closedPortUrl();
        // A failed request is expected to show a new dialog, so the dialog current now is kept and
        // compared against.
        Dialog shown = ShadowDialog.getLatestDialog(); // the login's, if any
        pullDown(list);
        waitFor("the failed refresh", () -> ShadowDialog.getLatestDialog() != shown);
        // The failed refresh keeps the 5 rows already shown.
        assertEquals(5, rows(list).size());

        ApiConfig.BASE_URL = backendUrl;
        forward("新的转发");
        // A second pull after the failure must still start a request and replace the list.
        pullDown(list);
        waitFor("the refreshed rows", () -> "新的转发".equals(rows(list).get(0).get("title")));
    }

    @Test
    public void nearListAsksForLocationThenOrdersByDistance() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = list(NearFragment.class);
        // Without a location the list still loads in the backend's default order; the permission
        // request is checked right after.
        waitFor("the list without a location", () -> rows(list).size() == 5);
        assertEquals("周末骑行", rows(list).get(0).get("title"));
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // A fixed position is fed to the shadow LocationManager before the grant, so a location is
        // available once the permission result arrives.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(113.3);
        here.setLatitude(23.1);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered straight to the activity with request code 1003 and result 0,
        // which is PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(1003, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        waitFor("the list by distance", () -> "夜市小吃".equals(rows(list).get(0).get("title")));
        assertEquals("海边日落", rows(list).get(1).get("title"));
        assertEquals("周末骑行", rows(list).get(4).get("title")); // no location: last
    }

    @Test
    public void focusListFollowsLoginAndLogout() {
        grantStorage();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The focus tab is found by its label in the head bar and tapped like a user would.
        headTab("关注").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NotLogIn notLogIn = page(FocusFragment.class).getView().findViewById(R.id.notLogIn);
        assertEquals(View.VISIBLE, notLogIn.getVisibility());
        // The third child of NotLogIn is the control that opens LoginActivity.
        notLogIn.getChildAt(2).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login("13800000001", "123456"); // follows 海边的风
        ListView list = list(FocusFragment.class);
        waitFor("the followed videos", () -> list.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("周末骑行", "海边日落"), titles(list));
        assertEquals(View.GONE, notLogIn.getVisibility());

        // Logging out must hide the list and show NotLogIn again in the same activity, without
        // rebuilding it.
        UserPrefs.logout(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, notLogIn.getVisibility());
    }

    @Test
    public void focusLoadMoreAfterFailedRefreshLoadsTheFirstPage() {
        // 8 forwards give the followed user 10 videos, exactly one full page, so the footer stays
        // active after the first load.
        forward("转发0", "转发1", "转发2", "转发3", "转发4", "转发5", "转发6", "转发7"); // 海边的风: 10 videos
        String before = UserPrefs.getAccessToken(context());
        login("13800000001", "123456"); // follows 海边的风
        // forward may have logged in as another user; the stored token must change before the
        // activity is built and reads it.
        waitFor("the second login", () -> !before.equals(UserPrefs.getAccessToken(context())));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        headTab("关注").performClick();
        ListView list = list(FocusFragment.class);
        waitFor("a full page", () -> rows(list).size() == 10);

        String backendUrl = ApiConfig.BASE_URL;
        ApiConfig.BASE_URL = closedPortUrl();
        Dialog shown = ShadowDialog.getLatestDialog(); // the login's, if any
        pullDown(list);
        waitFor("the failed refresh", () -> ShadowDialog.getLatestDialog() != shown);
        assertEquals(View.VISIBLE, list.getVisibility());
        ApiConfig.BASE_URL = backendUrl;
        footer(list).performClick(); // the cursor went with the refresh: the first page again
        TextView more = footer(list).findViewById(R.id.xlistview_footer_hint_textview);
        // The footer's hint becomes visible once a full page arrives, which marks that load as
        // finished.
        waitFor("the first page", () -> more.getVisibility() == View.VISIBLE);
        assertEquals(10, rows(list).size());
    }

    @Test
    public void feedsFillTheirRebuiltViews() {
        grantStorage();
        login("13800000001", "123456"); // follows 海边的风
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        headTab("关注").performClick();
        List<Class<? extends Fragment>> feeds = Arrays.asList(FocusFragment.class, RecommendFragment.class, NearFragment.class);
        for (Class<? extends Fragment> feed : feeds) waitFor("the rows", () -> rows(list(feed)).size() > 0);
        for (Class<? extends Fragment> feed : feeds) { // paged away and back: each view is built anew
            Fragment page = page(feed);
            // Detaching and attaching with commitNow destroys and rebuilds each fragment's view at
            // once, as paging away and back does.
            page.getFragmentManager().beginTransaction().detach(page).commitNow();
            page.getFragmentManager().beginTransaction().attach(page).commitNow();
        }
        for (Class<? extends Fragment> feed : feeds) {
            // list(feed) is looked up on every check because the earlier ListView was replaced
            // with the rebuilt view.
            waitFor("the rows again", () -> rows(list(feed)).size() > 0 && list(feed).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void failedRequestOffersRetryThatReloads() throws Exception {
        String backendUrl = ApiConfig.BASE_URL;
        ApiConfig.BASE_URL = closedPortUrl();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView hint = page(RecommendFragment.class).getView().findViewById(R.id.hint);
        // The failed first load turns the hint into a retry prompt and also shows a GeneralDialog.
        waitFor("the retry text", () -> "点击刷新".equals(hint.getText().toString()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof GeneralDialog);

        ApiConfig.BASE_URL = backendUrl;
        // With the working URL restored, a tap on the hint reloads, and the list takes the hint's
        // place.
        hint.performClick();
        ListView list = list(RecommendFragment.class);
        waitFor("the list", () -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(5, rows(list).size());
    }

    /** 海边的风 (logged in) forwards the newest video under these titles. */
    private void forward(String... titles) {
        grantStorage();
        // Forwarding needs an access token, so user 2 logs in unless someone is logged in already.
        if (!UserPrefs.isLogin(context())) login("13800000002", "123456");
        ApiService api = new ApiService();
        // The first video of the index reply is the newest, and every title here forwards that
        // same video.
        Integer newest = new Gson().fromJson(api.getIndex(new HashMap<>()), BaseEntity.class).getData().getVideo_list().get(0).getVideo_id();
        for (String title : titles) {
            api.forwardVideo(context(), UserPrefs.getAccessToken(context()), params("video_id", newest, "title", title));
        }
    }

    /** Waits until the requests in flight have posted their replies, and handles them. */
    private void waitForPool() {
        // Only the active count is checked; idle then runs the callbacks that the finished tasks
        // posted to the main looper.
        waitFor("the requests", () -> CommonUtils.getThreadPool().getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String closedPortUrl() {
        // Binding port 0 gets a free port from the system, and try-with-resources closes the
        // socket before returning, so the URL points at a port with no listener and requests fail
        // to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            return "http://127.0.0.1:" + closed.getLocalPort() + "/api";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }


    private View headTab(String text) {
        // The head bar belongs to the parent HomeFragment, so it is reached through the recommend
        // page's parent view.
        HomeHeadOption head = page(RecommendFragment.class).getParentFragment().getView().findViewById(R.id.homeHeadOption);
        for (int i = 0; i < head.getChildCount(); i++) {
            if (text.equals(((TextView) head.getChildAt(i)).getText().toString())) return head.getChildAt(i);
        }
        throw new AssertionError(text);
    }

    /**
     * Unlike the base class's page, this searches the child fragments of each HomeFragment, where
     * the feeds live, and returns the fragment rather than its view.
     */
    private Fragment page(Class<? extends Fragment> type) {
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            if (!(home instanceof HomeFragment)) continue;
            for (Fragment f : home.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private ListView list(Class<? extends Fragment> type) {
        return page(type).getView().findViewById(R.id.listView);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(ListView list) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // Before the first reply the adapter may still be null, which counts as no rows.
        if (list.getAdapter() == null) return rows;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only Map items are data rows; header and footer items of other types are skipped.
            if (list.getAdapter().getItem(i) instanceof Map) rows.add((Map<String, Object>) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static List<Object> titles(ListView list) {
        List<Object> titles = new ArrayList<>();
        for (Map<String, Object> row : rows(list)) titles.add(row.get("title"));
        return titles;
    }
}
