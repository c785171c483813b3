/*
 * Robolectric tests follow a screen recording into a GIF. The home tile checks the overlay
 * permission and makes MyApp show a float view, and its play button starts RecordActivity with
 * quality extras. The recording library's listener result then opens RecordToActivity, where
 * pressing start writes a GIF and a history row typed RecordToGif. The float view is found among
 * the window manager's views by its overlay window type, and intents started from the application
 * are read off MyApp's shadow. PaidUser and the library's float view are static state that is
 * reset after each test.
 */
package com.lanvezo.xjcgiftool.GifTool;

import static com.lanvezo.xjcgiftool.TestSupport.acceptedUser;
import static com.lanvezo.xjcgiftool.TestSupport.nextStarted;
import static com.lanvezo.xjcgiftool.TestSupport.video;
import static com.lanvezo.xjcgiftool.TestSupport.waitFor;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.brabevel.yyscreenrecordlibrary.Core.CaptureScreenService;
import com.brabevel.yyscreenrecordlibrary.Core.RecordActivity;
import com.brabevel.yyscreenrecordlibrary.SDK.YYRecordSDK;
import com.example.yyfloatviewlibrary.YYFloatViewSDK;
import com.lanvezo.xjcgiftool.AD.MyApp;
import com.lanvezo.xjcgiftool.Activity.MainActivity;
import com.lanvezo.xjcgiftool.Bean.RecordTimeBean;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBean;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBeanSqlUtil;
import com.lanvezo.xjcgiftool.R;
import com.lanvezo.xjcgiftool.Util.DataUtil;
import com.lanvezo.xjcgiftool.wxapi.PaidUser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Screen recording → GIF: the float view MyApp shows, its start/stop, the recording's end as
 * RecordActivity reports it, and RecordToActivity's GIF.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordJobTest {

    @After
    public void unpaidAndNoFloatView() {
        // PaidUser is static, so it is cleared here for later tests.
        PaidUser.set(false);
        // The library keeps its float view across tests; it is removed while this test's looper runs.
        YYFloatViewSDK.getInstance().destroy("locationMove");
        // Idling runs the posted removal now, while this test's looper still exists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the 录屏转GIF tile on the home grid (a paid user sees no ad first).
     */
    private static void tapRecordTile() {
        // Set before MainActivity is built, so the tap path sees a paid user.
        PaidUser.set(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.id_gridview);
        // The tile is built at the enum's ordinal, so the grid's order must follow GifToolEnum's
        // order.
        grid.getAdapter().getView(GifToolEnum.RecordToGif.ordinal(), null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The overlay window on screen, or null.
     */
    private static View floatView() {
        ShadowWindowManagerImpl windows = Shadow.extract(MyApp.getContext().getSystemService(Context.WINDOW_SERVICE));
        View found = null;
        for (View view : windows.getViews()) {
            // Only windows of the overlay type count, and a second one fails the check.
            if (params(view).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                assertNull("one float view", found);
                found = view;
            }
        }
        return found;
    }

    private static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    private static void touch(View view, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        // The event has no offset, so its raw coordinates equal the given x and y.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, rawX, rawY, 0));
    }

    private static Intent nextFromApp() {
        // Activities started from the application context are recorded on the application's
        // shadow, not on any activity's.
        return shadowOf(MyApp.getInstance()).getNextStartedActivity();
    }

    @Test
    public void floatViewStartsRecordingAndTheRecordingBecomesAGifInTheHistory() throws Exception {
        acceptedUser(0);
        // Grants the overlay permission, so the tile shows the float view instead of the settings
        // page.
        ShadowSettings.setCanDrawOverlays(true);
        tapRecordTile();
        assertEquals("请点击悬浮球开启录屏！", ShadowToast.getTextOfLatestToast());
        View ball = floatView();

        ball.findViewById(R.id.record_play).performClick();
        Intent record = nextFromApp();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        // The five quality extras are joined into one string so that a single assertion covers
        // them all.
        assertEquals("R1280x720 fps15 if30 Bit2500 AudioBit80", record.getStringExtra("ResoluTionEnum") + " "
                + record.getStringExtra("FpsEnum") + " " + record.getStringExtra("IFrameEnum") + " "
                + record.getStringExtra("BitrateEnum") + " " + record.getStringExtra("AudioBitrateEnum"));
        assertEquals(View.GONE, ball.findViewById(R.id.record_play).getVisibility());
        assertEquals(View.VISIBLE, ball.findViewById(R.id.record_stop).getVisibility());

        // The recording ends as RecordActivity reports it; the host's player knows the video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Calls the library's static listener as a finished recording would, with a success flag
        // and the video's path.
        YYRecordSDK.mOnRecordListener.result(true, video("screen.mp4").getAbsolutePath());
        Intent to = nextFromApp();
        assertEquals(RecordToActivity.class.getName(), to.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(RecordToActivity.class, to).setup().get();
        // Advancing the clock by one second lets the player start.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((VideoView) screen.findViewById(R.id.video_player)).isPlaying());

        screen.findViewById(R.id.bt_start).performClick();
        waitFor(screen::isFinishing);
        nextStarted(screen, ResultActivity.class);
        assertEquals("转换成功！", ShadowToast.getTextOfLatestToast());
        GifBean row = GifBeanSqlUtil.getInstance().searchAll().get(0);
        // The row's type field is private, so it is read by reflection.
        Field type = GifBean.class.getDeclaredField("type");
        type.setAccessible(true);
        assertEquals(GifToolEnum.RecordToGif.toString(), type.get(row));
        byte[] gif = Files.readAllBytes(new File(row.getGifPath()).toPath());
        // The file's first six bytes must be the GIF89a header.
        assertEquals("GIF89a", new String(Arrays.copyOf(gif, 6), US_ASCII));

        ball.findViewById(R.id.record_stop).performClick();
        // Stopping removes the float view from the window manager.
        assertNull(floatView());
    }

    /**
     * A recording whose path has a space still becomes a GIF: the path reaches ffmpeg as one argument.
     */
    @Test
    public void aRecordingWhosePathHasASpaceBecomesAGif() throws Exception {
        acceptedUser(0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // jump is called with the application context, so its intent is read from the
        // application's shadow.
        RecordToActivity.jump(MyApp.getContext(), video("screen 1.mp4").getAbsolutePath());
        Activity screen = Robolectric.buildActivity(RecordToActivity.class, nextFromApp()).setup().get();
        screen.findViewById(R.id.bt_start).performClick();
        waitFor(screen::isFinishing);
        nextStarted(screen, ResultActivity.class);
        byte[] gif = Files.readAllBytes(new File(GifBeanSqlUtil.getInstance().searchAll().get(0).getGifPath()).toPath());
        assertEquals("GIF89a", new String(Arrays.copyOf(gif, 6), US_ASCII));
    }

    /**
     * Without the overlay permission the tile opens its settings page; with it, the float view
     * reopens where it was dragged and shows the recorded time as HH:mm:ss.
     */
    @Test
    public void floatViewNeedsTheOverlayPermissionKeepsItsPlaceAndShowsTheTime() {
        MyApp app = acceptedUser(0);
        tapRecordTile();
        Intent settings = nextFromApp();
        // Without the permission, the tile opens the overlay permission page for this package,
        // shows a toast and adds no float view.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals("请先开启悬浮球权限", ShadowToast.getTextOfLatestToast());
        assertNull(floatView());

        ShadowSettings.setCanDrawOverlays(true);
        tapRecordTile();
        View ball = floatView();
        touch(ball, MotionEvent.ACTION_DOWN, 100, 100);
        touch(ball, MotionEvent.ACTION_MOVE, 150, 180);
        touch(ball, MotionEvent.ACTION_UP, 150, 180);
        // A drag from (100, 100) to (150, 180) moves the view by 50 and 80, and those offsets are
        // saved as X and Y.
        assertEquals(50, DataUtil.getlocation(app, "X"));
        assertEquals(80, DataUtil.getlocation(app, "Y"));

        app.showFloatView();
        View again = floatView();
        // showFloatView creates a new view, placed at the saved 50, 80.
        assertNotSame(ball, again);
        assertEquals(50, params(again).x);
        assertEquals(80, params(again).y);

        // 3725000 ms is 3725 s, or 1 h 2 min 5 s, so the time shows as 01:02:05.
        EventBus.getDefault().post(new RecordTimeBean(3725000));
        assertEquals("01:02:05", ((TextView) again.findViewById(R.id.record_time)).getText().toString());
    }

    /**
     * RecordActivity, started from the float view, asks for screen capture; once the user allows
     * it, the capture service starts and RecordActivity asks the host for the projection. The host
     * here has none, so the recording fails: the float view offers start again.
     */
    @Test
    public void recordActivityAsksForScreenCaptureAndAFailedRecordingSwapsTheIconsBack() {
        MyApp app = acceptedUser(0);
        ShadowSettings.setCanDrawOverlays(true);
        app.showFloatView();
        View ball = floatView();
        ball.findViewById(R.id.record_play).performClick();
        Activity record = Robolectric.buildActivity(RecordActivity.class, nextFromApp()).setup().get();

        // RecordActivity asks for capture after setup, so the test polls until a request for a
        // result is recorded.
        waitFor(() -> shadowOf(record).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult capture = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(1, capture.requestCode);
        Intent expected = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        // The request uses code 1 and the same component as the platform's screen capture intent.
        assertEquals(expected.getComponent(), capture.intent.getComponent());

        // Returns RESULT_OK to RecordActivity, as if the user had allowed capture.
        shadowOf(record).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // Advances the clock by 500 ms so that work posted for later runs.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CaptureScreenService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services, so the capture service is built from the
        // recorded intent and given its start command by hand.
        Robolectric.buildService(CaptureScreenService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // With no projection from the host the recording fails: RecordActivity closes, recording
        // is off and the play icon returns.
        assertTrue(record.isFinishing());
        assertFalse(YYRecordSDK.getInstance().isRecordIng());
        assertEquals(View.VISIBLE, ball.findViewById(R.id.record_play).getVisibility());
        assertEquals(View.GONE, ball.findViewById(R.id.record_stop).getVisibility());
        assertEquals("录制屏幕失败！", ShadowToast.getTextOfLatestToast());
    }
}
