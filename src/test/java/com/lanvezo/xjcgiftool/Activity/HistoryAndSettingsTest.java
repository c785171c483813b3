/*
 * Robolectric tests drive the history grid, the settings screen and the in-app web page, each
 * opened with the intent the app itself builds. fromHomeTab sets up MainActivity, taps a tab and
 * hands the captured intent to Robolectric.buildActivity. The history test fills the
 * GifBeanSqlUtil singleton through saved, and the screen reads that same database. It then walks
 * the empty state, the reload on resume, tile order, opening a result and clearing all. The
 * settings test checks the intent each row starts, and the web page test feeds the title and url
 * extras those rows send.
 */
package com.lanvezo.xjcgiftool.Activity;

import static com.lanvezo.xjcgiftool.TestSupport.acceptedUser;
import static com.lanvezo.xjcgiftool.TestSupport.gif;
import static com.lanvezo.xjcgiftool.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvezo.xjcgiftool.Bean.SQL.GifBean;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBeanSqlUtil;
import com.lanvezo.xjcgiftool.GifTool.GifToolEnum;
import com.lanvezo.xjcgiftool.GifTool.ResultActivity;
import com.lanvezo.xjcgiftool.R;
import com.lanvezo.xjcgiftool.Util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * History, settings and the web page: the screens behind the home tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndSettingsTest {

    /** The title bar's words: back, title, menu. */
    private static TextView titleBarWord(Activity activity, int index) {
        // Picks the title bar child by position, so reordering that layout breaks every caller;
        // index 1 is read as the page title and index 2 as the history screen's clear-all action.
        return (TextView) ((ViewGroup) activity.findViewById(R.id.id_title_bar)).getChildAt(index);
    }

    /**
     * Writes a GIF with one frame per given colour and adds a history row for its absolute path,
     * typed PhotoToGif and stamped with the current time; the frame count later tells the files
     * apart.
     */
    private static File saved(String name, int... colors) {
        File file = gif(name, colors);
        GifBeanSqlUtil.getInstance().add(new GifBean(null, file.getAbsolutePath(),
                GifToolEnum.PhotoToGif.toString(), "", TimeUtils.getCurrentTime()));
        return file;
    }

    /**
     * The returned intent is the one MainActivity started for screen, so any extras the tab adds
     * reach the activity under test.
     */
    private static Intent fromHomeTab(int tab, Class<?> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        return nextStarted(main, screen);
    }

    @Test
    public void historyShowsEmptyThenSavedGifsNewestFirstOpensOneAndClearsAll() {
        acceptedUser(0);
        ActivityController<HistoryListActivity> controller = Robolectric.buildActivity(HistoryListActivity.class,
                fromHomeTab(R.id.id_home, HistoryListActivity.class)).setup();
        HistoryListActivity history = controller.get();
        // With no rows the empty notice shows and the clear-all action is hidden, so an empty list
        // cannot be cleared.
        assertEquals(View.VISIBLE, history.findViewById(R.id.id_empty).getVisibility());
        assertEquals(View.GONE, titleBarWord(history, 2).getVisibility());

        // Made by a tool while the user was away; the list reloads on return.
        File older = saved("older.gif", Color.RED, Color.GREEN, Color.BLUE);
        File newer = saved("newer.gif", Color.RED, Color.GREEN);
        // The rows were added after setup, so only a pause and resume can bring them onto the
        // screen.
        controller.pause().resume();
        assertEquals(View.GONE, history.findViewById(R.id.id_empty).getVisibility());
        GridView grid = history.findViewById(R.id.id_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // getView with no recycled view builds tile 0 apart from the grid's layout, which is
        // enough to see its drawable decoded as a GifDrawable.
        View tile = grid.getAdapter().getView(0, null, grid);
        assertTrue(((GifImageView) tile.findViewById(R.id.gif_view)).getDrawable() instanceof GifDrawable);

        tile.performClick();
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
                nextStarted(history, ResultActivity.class)).setup().get();
        GifDrawable shown = (GifDrawable) ((GifImageView) result.findViewById(R.id.gif_view)).getDrawable();
        // older has three frames and newer two, so a two-frame drawable proves position 0 holds
        // the row saved last.
        assertEquals("the newest GIF comes first", 2, shown.getNumberOfFrames());
        // Opening a saved result must add no media store row; the shadow resolver records every
        // insert, and none is expected.
        assertTrue("no gallery copy of an old result", shadowOf(history.getContentResolver()).getInsertStatements().isEmpty());

        // The first tile's window position is taken before clearing, because afterwards no child
        // is left to measure; the taps below aim 5 pixels inside it.
        int[] at = new int[2];
        grid.getChildAt(0).getLocationInWindow(at);
        titleBarWord(history, 2).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posted, so the database, the files and the grid
        // are checked after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GifBeanSqlUtil.getInstance().searchAll().isEmpty());
        assertFalse(older.exists() || newer.exists());
        assertEquals("the grid drops the deleted tiles", 0, grid.getAdapter().getCount());
        View empty = history.findViewById(R.id.id_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, titleBarWord(history, 2).getVisibility());
        // The notice covers where the old tiles were: nothing shows through it or takes a tap.
        assertEquals(PixelFormat.OPAQUE, empty.getBackground().getOpacity());
        long now = SystemClock.uptimeMillis();
        // DOWN then UP at the old tile's spot go through the decor view, so whichever view now
        // lies there receives them as a tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            history.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 5, at[1] + 5, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // No started activity means the tap stopped at the notice and no tile opened a result.
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void settingsRowsOpenWhatTheySayAndExitCanBeCancelled() {
        acceptedUser(0);
        Activity settings = Robolectric.buildActivity(com.lanvezo.xjcgiftool.wxapi.PaySettingActivity.class,
                fromHomeTab(R.id.id_setting, com.lanvezo.xjcgiftool.wxapi.PaySettingActivity.class)).setup().get();
        ViewGroup update = settings.findViewById(R.id.id_bt_update);
        // The update row's second child shows the version text, the same version the feedback
        // subject carries below.
        assertEquals("当前版本：1.0", ((TextView) update.getChildAt(1)).getText().toString());

        settings.findViewById(R.id.id_bt_quetion).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("意见反馈 版本：1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        settings.findViewById(R.id.id_bt_share).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share row wraps its send intent in a chooser, so the inner intent is read from
        // EXTRA_INTENT; its text ends with the app's package id.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("com.lanvezo.xjcgiftool"));

        settings.findViewById(R.id.id_private).performClick();
        // Both policy rows open the web page with a title extra and a local asset url, the same
        // extras the web page test builds by hand.
        Intent page = nextStarted(settings, GifWebViewActivity.class);
        assertEquals("《隐私政策》", page.getStringExtra("title"));
        assertEquals("file:///android_asset/private.html", page.getStringExtra("url"));
        settings.findViewById(R.id.id_server).performClick();
        page = nextStarted(settings, GifWebViewActivity.class);
        assertEquals("《服务协议》", page.getStringExtra("title"));
        assertEquals("file:///android_asset/server.html", page.getStringExtra("url"));

        update.performClick();
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.lanvezo.xjcgiftool", market.getDataString());

        settings.findViewById(R.id.id_bt_exit).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // The negative button dismisses the exit dialog and leaves the screen running with nothing
        // started.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void webPageShowsTitleLoadsUntilFinishedAndKeepsLinksInside() {
        Intent intent = new Intent().putExtra("title", "《服务协议》").putExtra("url", "file:///android_asset/server.html");
        GifWebViewActivity page = Robolectric.buildActivity(GifWebViewActivity.class, intent).setup().get();
        assertEquals("《服务协议》", titleBarWord(page, 1).getText().toString());
        WebView webView = page.findViewById(R.id.webView);
        assertEquals("file:///android_asset/server.html", shadowOf(webView).getLastLoadedUrl());
        // The loading dialog is the latest one shown during setup, and it must stay up until the
        // page reports that it has finished.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Robolectric's WebView runs no page, so the client's finish callback is invoked by hand.
        client.onPageFinished(webView, "file:///android_asset/server.html");
        assertFalse(loading.isShowing());

        // Returning true keeps the link inside this WebView: it becomes the last loaded url and no
        // activity is started for it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///android_asset/private.html"));
        assertEquals("file:///android_asset/private.html", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
