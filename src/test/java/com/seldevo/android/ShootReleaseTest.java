/*
 * Runs the shoot, upload, release and forward flows end to end, driving the screens through their
 * views and checking the backend's stored videos through its HTTP API. Shooting uses small helpers
 * in order: shooting waits for the camera, hold records one section by holding the button while
 * the main looper runs, confirm answers the shown dialog, and saved taps save and returns the
 * release intent. The next helper chains one screen into the next by building whatever activity
 * was just started, and api with newestVideo read back what a test created.
 */
package com.seldevo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavifen.util.UserPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/** J25-J28: shoot, upload from the phone, release and forward, against the backend stand-in. */
public class ShootReleaseTest extends BackendTestCase {

    @Before
    public void grant() {
        // Camera and audio are granted on top of storage so the shooting screen can start
        // recording without asking.
        grantStorage(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private ShootingActivity shooting(Intent intent) {
        ShootingActivity shoot = Robolectric.buildActivity(ShootingActivity.class, intent).setup().get();
        // The foot bar turning visible marks the camera as ready; hold and save rely on it.
        waitFor("the camera", () -> shoot.findViewById(R.id.foot).getVisibility() == View.VISIBLE);
        return shoot;
    }

    /** Holds the shoot button for ms. */
    private void hold(ShootingActivity shoot, long ms) {
        View button = shoot.findViewById(R.id.shootingBtn);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Time advances on the main looper between down and up, so a hold of 2000 ms records a
        // section of about that length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void confirm(String title) {
        // Idling first lets the dialog be created before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.sure).performClick();
    }

    private Intent saved(ShootingActivity shoot) {
        shoot.findViewById(R.id.save).performClick();
        waitFor("the release screen", () -> shadowOf(shoot).peekNextStartedActivity() != null);
        Intent release = shadowOf(shoot).getNextStartedActivity();
        assertEquals(ReleaseVideoActivity.class.getName(), release.getComponent().getClassName());
        // Saving starts the release screen and must also finish the shooting screen.
        assertTrue(shoot.isFinishing());
        return release;
    }

    /** GETs an API path of the backend as the logged-in user; data of the reply. */
    private JSONObject api(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        // The token of whoever logged in through login is sent, so the replies match that user's
        // view.
        c.setRequestProperty("access-token", UserPrefs.getAccessToken(context()));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    /** The newest video of the recommend feed, with its detail. */
    private JSONObject newestVideo() throws Exception {
        // The first entry of the recommend feed is taken as the newest, and its detail is fetched
        // by id.
        int id = api("/Index/index").getJSONArray("video_list").getJSONObject(0).getInt("video_id");
        return api("/Index/detail?video_id=" + id).getJSONObject("video_detail");
    }

    @Test
    public void uploadAPickedVideo() throws Exception {
        login("13800000001", "123456");
        ShootingActivity shoot = shooting(new Intent());
        shoot.findViewById(R.id.uploadVideo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(shoot).getNextStartedActivityForResult();
        assertEquals("video/*", pick.intent.getType());
        File video = new File(context().getCacheDir(), "landscape.mp4");
        byte[] bytes = new byte[100000];
        // A fixed seed makes the 100000 bytes the same on every run; they are compared byte for
        // byte with what the backend serves back.
        new Random(1).nextBytes(bytes);
        Files.write(video.toPath(), bytes);
        // Width 1280 over height 720 is a landscape video; the stored direction is then 3, the
        // same value the turned-phone test expects.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        shadowOf(shoot).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        waitFor("上传成功", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject uploaded = newestVideo();
        assertEquals(UserPrefs.getUserId(context()).intValue(), uploaded.getInt("user_id"));
        assertEquals(3, uploaded.getInt("direction"));
        try (InputStream in = new URL(uploaded.getString("video_url")).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void shootTwoSectionsDeleteOneAndSave() throws Exception {
        login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.shooting).performClick();
        ShootingActivity shoot = shooting(shadowOf(main).getNextStartedActivity());
        // Two sections of 2000 ms and 1000 ms; delete removes the last one, the 1000 ms section.
        hold(shoot, 2000);
        hold(shoot, 1000);
        shoot.findViewById(R.id.delete).performClick();
        confirm("确定删除上一段视频？");
        Intent release = saved(shoot);
        List<String> sections = Files.readAllLines(new File(release.getStringExtra("filePath")).toPath());
        assertEquals(1, sections.size());
        // The saved file is read as lines, one per remaining section; its fifth space-separated
        // field must be at least 2000, so the section kept is the first.
        assertTrue(sections.get(0), Long.parseLong(sections.get(0).split(" ")[4]) >= 2000);
        ReleaseVideoActivity screen = Robolectric.buildActivity(ReleaseVideoActivity.class, release).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.preview)).getDrawable()).getBitmap());
    }

    @Test
    public void aLongPressRecordsUntilTheButtonIsTapped() {
        login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A long press on the main shooting button opens the shooting screen in a mode where the
        // linLayout bar is hidden.
        main.findViewById(R.id.shooting).performLongClick();
        ShootingActivity shoot = shooting(shadowOf(main).getNextStartedActivity());
        assertEquals(View.GONE, shoot.findViewById(R.id.linLayout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // In this mode recording runs without holding: one ACTION_DOWN with no ACTION_UP ends it,
        // and saving then opens the release screen.
        shoot.findViewById(R.id.shootingBtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        saved(shoot);
    }

    @Test
    public void quitDialogClosesTheShootingScreen() {
        // No login is needed to record and then quit.
        ShootingActivity shoot = shooting(new Intent());
        hold(shoot, 500);
        shoot.findViewById(R.id.close).performClick();
        confirm("确定删除录制的视频？");
        assertTrue(shoot.isFinishing());
    }

    @Test
    public void aTurnedPhoneTranscodesTheVideo() throws Exception {
        SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the screen is built, so the screen can find it when it
        // starts.
        shadowOf(sensors).addSensor(accelerometer);
        ShootingActivity shoot = shooting(new Intent());
        // gravity along the phone's x axis: turned to the left
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0, 0}).build());
        hold(shoot, 1000);
        Intent release = saved(shoot);
        assertEquals(3, release.getIntExtra("direction", 0));
        // A turned recording is saved as trimmed.mp4, and the fourth field of its first line holds
        // the rotation -90.
        assertTrue(release.getStringExtra("filePath").endsWith("/file/ShortVideo/trimmed.mp4"));
        assertEquals("-90", Files.readAllLines(new File(release.getStringExtra("filePath")).toPath()).get(0).split(" ")[3]);
    }

    private <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the last action started a different screen than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void releaseWithThemesAndAnAtUser() throws Exception {
        login("13800000001", "123456");
        ShootingActivity shoot = shooting(new Intent());
        hold(shoot, 1000);
        ReleaseVideoActivity release = Robolectric.buildActivity(ReleaseVideoActivity.class, saved(shoot)).setup().get();
        release.findViewById(R.id.preview).performClick();
        PreviewVideoActivity preview = next(release, PreviewVideoActivity.class);
        // The preview gets the same file path as the release screen, under the videoPath extra.
        assertEquals(release.getIntent().getStringExtra("filePath"), preview.getIntent().getStringExtra("videoPath"));
        preview.findViewById(R.id.close).performClick();
        assertTrue(preview.isFinishing());
        ((EditText) release.findViewById(R.id.edit)).setText("山顶的云");
        release.findViewById(R.id.writeTheme).performClick();
        WriteThemeActivity theme = next(release, WriteThemeActivity.class);
        ((EditText) theme.findViewById(R.id.edit)).setText("美食");
        ListView themes = theme.findViewById(R.id.listView);
        waitFor("the themes", () -> theme.findViewById(R.id.hint).getVisibility() == View.VISIBLE);
        // Clicking the first row after the headers picks the searched theme "美食"; the second theme
        // is then typed in as a new one and confirmed.
        themes.performItemClick(null, themes.getHeaderViewsCount(), 0);
        assertTrue(theme.isFinishing());
        release.findViewById(R.id.writeTheme).performClick();
        WriteThemeActivity newTheme = next(release, WriteThemeActivity.class);
        ((EditText) newTheme.findViewById(R.id.edit)).setText("山顶");
        newTheme.findViewById(R.id.sure).performClick();
        assertTrue(newTheme.isFinishing());
        release.findViewById(R.id.atUser).performClick();
        AtUserListActivity at = next(release, AtUserListActivity.class);
        ListView users = at.findViewById(R.id.listView);
        // More than two children means at least one follow row besides the list's extra rows; the
        // first follow row is the one ticked.
        waitFor("the follows", () -> users.getVisibility() == View.VISIBLE && users.getChildCount() > 2);
        ((CheckBox) users.getChildAt(users.getHeaderViewsCount()).findViewById(R.id.cbChecked)).performClick();
        at.findViewById(R.id.sure).performClick();
        // Idling lets the themes and at-user results reach the release screen; the two tags
        // counted are the two themes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewGroup) release.findViewById(R.id.themeTagLayout)).getChildCount());
        release.findViewById(R.id.release).performClick();
        waitFor("发布成功", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(release.isFinishing());
        JSONObject video = newestVideo();
        assertEquals("山顶的云", video.getString("title"));
        JSONArray subjects = video.getJSONArray("subject_list");
        // The stored subjects keep the order in which the themes were added.
        assertEquals("美食", subjects.getJSONObject(0).getString("subject_name"));
        assertEquals("山顶", subjects.getJSONObject(1).getString("subject_name"));
        assertEquals("海边的风", video.getJSONArray("at_user_list").getJSONObject(0).getString("nickname"));
        // The new video must also come first in the user's own video list, not just in the
        // recommend feed.
        JSONObject timeline = api("/Index/userVideoList?user_id=" + UserPrefs.getUserId(context()));
        assertEquals(video.getInt("video_id"), timeline.getJSONArray("video_list").getJSONObject(0).getInt("video_id"));
    }

    @Test
    public void aNewAtSearchDropsTheReplyOfTheEarlierOne() {
        login("13800000001", "123456");
        // The backend holds back the reply to the first follow-list search until the latch is
        // counted down.
        CountDownLatch held = backend.hold("/User/followList");
        AtUserListActivity at = Robolectric.buildActivity(AtUserListActivity.class).setup().get();
        waitFor("the first search sent", () -> backend.held("/User/followList"));
        ((EditText) at.findViewById(R.id.edit)).setText("无此人");
        // The hint text shows the reply to the newer search has been handled while the first is
        // still held.
        waitFor("the new search", () -> "暂无关注".equals(((TextView) at.findViewById(R.id.hint)).getText().toString()));
        held.countDown();
        // Once the held reply is released and the pool has finished, it must not bring the list
        // back: it stays hidden.
        poolDone();
        assertEquals(View.GONE, at.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void forwardAVideoFromItsDetailsPage() throws Exception {
        login("13800000001", "123456");
        JSONObject source = newestVideo();
        // The direction of the source video is passed along with its id.
        Intent open = new Intent(context(), VideoDetailsActivity.class)
                .putExtra("videoId", source.getInt("video_id")).putExtra("direction", source.getInt("direction"));
        VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class, open).setup().get();
        // the forward button does nothing until the video's detail is loaded
        waitFor("the forward screen", () -> {
            // The forward tap is repeated in each check until it starts a screen.
            details.findViewById(R.id.forward).performClick();
            return shadowOf(details).peekNextStartedActivity() != null;
        });
        ReleaseVideoActivity forward = next(details, ReleaseVideoActivity.class);
        ((EditText) forward.findViewById(R.id.edit)).setText("转给大家看看");
        forward.findViewById(R.id.release).performClick();
        waitFor("转发成功", () -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(forward.isFinishing());
        JSONObject forwarded = newestVideo();
        assertEquals("转给大家看看", forwarded.getString("title"));
        assertEquals(UserPrefs.getUserId(context()).intValue(), forwarded.getInt("user_id"));
        // The forward is stored as a new video of the logged-in user that points back to its
        // source.
        assertEquals(source.getInt("video_id"), forwarded.getInt("source_video_id"));
    }

    @Test
    public void aThemeNameOverSixteenCharactersIsRefused() {
        WriteThemeActivity theme = Robolectric.buildActivity(WriteThemeActivity.class).setup().get();
        ((EditText) theme.findViewById(R.id.edit)).setText("一二三四五六七八九十一二三四五六七");
        theme.findViewById(R.id.sure).performClick();
        assertFalse(theme.isFinishing());
        // A refused name must not send the writeThemeSuccess broadcast, so the release screen gets
        // no new theme.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertNotEquals("writeThemeSuccess", sent.getAction());
        }
    }
}
