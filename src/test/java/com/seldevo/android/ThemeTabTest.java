/*
 * Tests of the theme tab and of one theme's video list against the test backend. Two helpers
 * create data through `ApiService` as a logged-in user, open the screen and wait for its first
 * page of 12 rows. The tests then load more through the list footer, open a row or the banner, and
 * check behaviour while the backend is stopped. The `video` field is filled by
 * `themeWith10Forwards` and read back by the test that opens a video.
 */
package com.seldevo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavifen.fragment.ThemeFragment;
import com.quavifen.util.ApiService;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.XBanner;

import com.seldevo.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URI;

public class ThemeTabTest extends BackendTestCase {

    @Before
    public void grant() {
        // `grantStorage` runs before each test.
        grantStorage();
    }

    @Test
    public void themeListShowsBannerPagesAndOpensATheme() {
        MainActivity main = themeTabWith9NewThemes();
        View tab = page(main, ThemeFragment.class);
        ListView list = tab.findViewById(R.id.listView);
        // Row 1 holds the most recently created theme, which has no videos yet.
        assertEquals("主题9", text(list, 1, R.id.themeName));
        assertEquals("0条视频", text(list, 1, R.id.videoNum));
        footer(list).performClick();
        // A footer click loads the next page; the adapter grows from 12 to 14 when it arrives.
        waitFor("the next page", () -> list.getAdapter().getCount() == 14);
        assertEquals("旅行", text(list, 12, R.id.themeName));
        assertEquals("2条视频", text(list, 12, R.id.videoNum));

        // Clicking position 12 must open that theme's video list with the row's name as the
        // `themeName` extra.
        list.performItemClick(list.getAdapter().getView(12, null, list), 12, 0);
        Intent theme = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeVideoListActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals("旅行", theme.getStringExtra("themeName"));

        XBanner banner = tab.findViewById(R.id.banner);
        waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        Intent enroll = shadowOf(main).getNextStartedActivity();
        assertEquals(EnrollActivity.class.getName(), enroll.getComponent().getClassName());
        // The banner link is the backend base URL with "/api" replaced, so a base ending in
        // ".../api" gives ".../page/banner1.html".
        assertEquals(backend.baseUrl().replace("/api", "/page/banner1.html"), enroll.getStringExtra("extra_key_url"));
    }

    @Test
    public void themeVideoListPagesAndOpensAVideo() {
        ThemeVideoListActivity screen = themeWith10Forwards();
        assertEquals("旅行", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        ListView list = screen.findViewById(R.id.listView);
        assertEquals("转发10", text(list, 1, R.id.title));
        footer(list).performClick();
        waitFor("the next page", () -> list.getAdapter().getCount() == 14);
        assertEquals("海边日落", text(list, 11, R.id.title));

        list.performItemClick(list.getAdapter().getView(11, null, list), 11, 0);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(video, details.getIntExtra("videoId", -1));
    }

    @Test
    public void failedLoadMoreStopsTheSpinnerAndKeepsTheRows() {
        // Both screens load their first page before the backend stops, so only the load-more
        // requests fail.
        ListView videos = themeWith10Forwards().findViewById(R.id.listView);
        ListView themes = page(themeTabWith9NewThemes(), ThemeFragment.class).findViewById(R.id.listView);
        backend.stop();
        for (ListView list : new ListView[]{themes, videos}) {
            View progress = footer(list).findViewById(R.id.xlistview_footer_progressbar);
            footer(list).performClick();
            // The spinner shows at once on click, before the failure comes back.
            assertEquals(View.VISIBLE, progress.getVisibility());
            waitFor("the spinner to stop", () -> progress.getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, list.getVisibility());
            // A failed page leaves the 12 rows already shown.
            assertEquals(12, list.getAdapter().getCount());
        }
    }

    @Test
    public void failedFirstLoadOffersARetry() throws Exception {
        // The port is kept so the restarted backend listens where the app's base URL still points.
        int port = URI.create(backend.baseUrl()).getPort();
        backend.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.theme).performClick();
        View tab = page(main, ThemeFragment.class);
        TextView hint = tab.findViewById(R.id.hint);
        waitFor("the retry hint", () -> hint.getText().toString().equals("点击刷新"));
        backend = Backend.start(true, port);
        hint.performClick();
        ListView list = tab.findViewById(R.id.listView);
        // The adapter is null until the first successful load, hence the null check. This run
        // created no themes, so 5 rows appear instead of 12.
        waitFor("the themes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals(View.GONE, hint.getVisibility());
    }

    /**
     * Set by `themeWith10Forwards` to the forwarded video's id;
     * `themeVideoListPagesAndOpensAVideo` expects it in the details intent.
     */
    private int video;

    /** The theme tab, its first page loaded, after 13800000001 made 9 themes (12 in all). */
    private MainActivity themeTabWith9NewThemes() {
        login("13800000001", "123456");
        for (int i = 1; i <= 9; i++) {
            new ApiService().newSubjectRow(context(), UserPrefs.getAccessToken(context()), params("subject_name", "主题" + i));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.theme).performClick();
        ListView list = page(main, ThemeFragment.class).findViewById(R.id.listView);
        // The adapter may still be null before the first answer, so the condition guards it.
        waitFor("the themes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        return main;
    }

    /** 旅行's videos, the first page loaded, after 13800000001 forwarded 海边日落 into it 10 times (12 in all). */
    private ThemeVideoListActivity themeWith10Forwards() {
        login("13800000001", "123456");
        String token = UserPrefs.getAccessToken(context());
        // The first subject found under that name supplies the id; the first video in that subject
        // becomes the one forwarded.
        int subject = first(new ApiService().getSelectSubjectList(context(), params("subject_name", "旅行")), "subject_list", "subject_id");
        video = first(new ApiService().getSubjectVideoList(context(), token, params("subject_id", subject)), "video_list", "video_id");
        for (int i = 1; i <= 10; i++) {
            // Each call forwards the same video into the subject under a new title, adding 10 rows
            // to its list.
            new ApiService().forwardVideo(context(), token, params("video_id", video, "title", "转发" + i, "subject_ids", subject));
        }
        // The screen reads the subject id and `themeName` from these extras; the title checked
        // later equals the name given here.
        Intent intent = new Intent(context(), ThemeVideoListActivity.class).putExtra("subject_id", subject).putExtra("themeName", "旅行");
        ThemeVideoListActivity screen = Robolectric.buildActivity(ThemeVideoListActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        waitFor("the videos", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        return screen;
    }
}
