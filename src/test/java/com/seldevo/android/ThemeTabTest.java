package com.seldevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavifen.util.ApiService;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.XBanner;

import org.junit.Before;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import android.support.v4.app.Fragment;
import com.quavifen.fragment.ThemeFragment;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import android.Manifest;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

public class ThemeTabTest extends BackendTestCase {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void themeListShowsBannerPagesAndOpensATheme() {
        login("13800000001", "123456");
        for (int i = 1; i <= 9; i++) {
            new ApiService().newSubjectRow(context(), UserPrefs.getAccessToken(context()), params("subject_name", "主题" + i));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.theme).performClick();
        View page = page(main, ThemeFragment.class);
        ListView list = page.findViewById(R.id.listView);
        waitFor("the themes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("主题9", ((TextView) first.findViewById(R.id.themeName)).getText().toString());
        assertEquals("0条视频", ((TextView) first.findViewById(R.id.videoNum)).getText().toString());
        footer(list).performClick();
        waitFor("the next page", () -> list.getAdapter().getCount() == 14);
        View last = list.getAdapter().getView(12, null, list);
        assertEquals("旅行", ((TextView) last.findViewById(R.id.themeName)).getText().toString());
        assertEquals("2条视频", ((TextView) last.findViewById(R.id.videoNum)).getText().toString());
        XBanner banner = page.findViewById(R.id.banner);
        waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        Intent enroll = shadowOf(main).getNextStartedActivity();
        assertEquals(EnrollActivity.class.getName(), enroll.getComponent().getClassName());
        EnrollActivity page2 = Robolectric.buildActivity(EnrollActivity.class, enroll).setup().get();
        assertEquals(backend.baseUrl().replace("/api", "/page/banner1.html"),
                shadowOf((WebView) page2.findViewById(R.id.web_view)).getLastLoadedUrl());

        list.performItemClick(last, 12, 0);
        Intent theme = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeVideoListActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals("旅行", theme.getStringExtra("themeName"));
    }

    @Test
    public void themeVideoListPagesAndOpensAVideo() {
        login("13800000001", "123456");
        String token = UserPrefs.getAccessToken(context());
        int subject = first(new ApiService().getSelectSubjectList(context(), params("subject_name", "旅行")), "subject_list", "subject_id");
        int video = first(new ApiService().getSubjectVideoList(context(), token, params("subject_id", subject)), "video_list", "video_id");
        for (int i = 1; i <= 10; i++) {
            new ApiService().forwardVideo(context(), token, params("video_id", video, "title", "转发" + i, "subject_ids", subject));
        }
        Intent intent = new Intent(context(), ThemeVideoListActivity.class).putExtra("subject_id", subject).putExtra("themeName", "旅行");
        ThemeVideoListActivity screen = Robolectric.buildActivity(ThemeVideoListActivity.class, intent).setup().get();
        assertEquals("旅行", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        ListView list = screen.findViewById(R.id.listView);
        waitFor("the videos", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        assertEquals("转发10", title(list, 1));
        footer(list).performClick();
        waitFor("the next page", () -> list.getAdapter().getCount() == 14);
        assertEquals("海边日落", title(list, 11));

        list.performItemClick(list.getAdapter().getView(11, null, list), 11, 0);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(video, details.getIntExtra("videoId", -1));
    }

    static Map<String, Object> params(Object... pairs) {
        Map<String, Object> p = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) p.put((String) pairs[i], pairs[i + 1]);
        return p;
    }

    /** A field of the first row of a list in a reply of the backend. */
    static int first(String reply, String list, String field) {
        return new Gson().fromJson(reply, JsonObject.class).getAsJsonObject("data").getAsJsonArray(list)
                .get(0).getAsJsonObject().get(field).getAsInt();
    }

    static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }

    static View page(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getName());
    }

    static View footer(ListView list) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        return a.getView(a.getCount() - 1, null, list);
    }
}
