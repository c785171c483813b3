/*
 * Robolectric tests that drive the start screen, the home grid and the checks run before a tool
 * opens. Results are read from started intents, the latest dialog and the latest toast.
 * TestSupport helpers set up each case: acceptedUser takes a time in minutes, as 3 * 24 * 60 + 5
 * in the three-day case shows. PaidUser is static and is set false after every test.
 */
package com.lanvezo.xjcgiftool.AD;

import static com.lanvezo.xjcgiftool.TestSupport.acceptedUser;
import static com.lanvezo.xjcgiftool.TestSupport.app;
import static com.lanvezo.xjcgiftool.TestSupport.installed;
import static com.lanvezo.xjcgiftool.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.brabevel.yypermissionlibrary.SDK.PerActivity;
import com.lanvezo.xjcgiftool.AD.TouTiao.TTSplashActivity;
import com.lanvezo.xjcgiftool.Activity.GifWebViewActivity;
import com.lanvezo.xjcgiftool.Activity.HistoryListActivity;
import com.lanvezo.xjcgiftool.Activity.MainActivity;
import com.lanvezo.xjcgiftool.GifTool.GifToolEnum;
import com.lanvezo.xjcgiftool.GifTool.PhotoToActivity;
import com.lanvezo.xjcgiftool.R;
import com.lanvezo.xjcgiftool.Util.DataUtil;
import com.lanvezo.xjcgiftool.wxapi.PaySettingActivity;
import com.lanvezo.xjcgiftool.wxapi.PaidUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.concurrent.atomic.AtomicReference;

/**
 * First start, home screen, ads and VIP: the launcher, the agreement, the home grid and the rules
 * in front of a tool.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    /**
     * PaidUser is process-wide static state, so a test that turns VIP on must not leave it on for
     * the next test.
     */
    @After
    public void unpaid() {
        PaidUser.set(false);
    }

    /**
     * The agreement must be the most recent dialog and must already be showing.
     */
    private static Dialog agreement() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstStartShowsAgreementThenAgreeingOpensHomeAndNextStartSkipsIt() {
        // Starts from an install whose agreement is still unaccepted.
        installed(0);
        Activity first = Robolectric.buildActivity(GifFirstActivity.class).setup().get();
        Dialog dialog = agreement();
        assertTrue(((TextView) dialog.findViewById(R.id.id_content)).getText().toString().contains("《隐私政策》"));

        // Pressing sure with the checkbox unticked only shows a toast. The flag stays true and the
        // dialog stays open.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals("请先勾选同意按钮才可继续！", ShadowToast.getTextOfLatestToast());
        assertTrue(DataUtil.getFisrtTip(app()));

        // The privacy link opens the web screen on a local asset page, with title and url passed
        // as extras.
        dialog.findViewById(R.id.tv_private).performClick();
        Intent web = nextStarted(first, GifWebViewActivity.class);
        assertEquals("《隐私政策》", web.getStringExtra("title"));
        assertEquals("file:///android_asset/private.html", web.getStringExtra("url"));

        ((CheckBox) dialog.findViewById(R.id.id_checkbox)).setChecked(true);
        dialog.findViewById(R.id.tv_sure).performClick();
        // Idling runs the posted main-looper work, so the dismissal and the start of MainActivity
        // have happened before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(DataUtil.getFisrtTip(app()));
        nextStarted(first, MainActivity.class);
        assertTrue(first.isFinishing());

        // A second launch goes straight to the home screen. The latest dialog is still the old
        // one, so no new agreement was shown.
        Activity again = Robolectric.buildActivity(GifFirstActivity.class).setup().get();
        nextStarted(again, MainActivity.class);
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void refusingClosesAndAsksAgainNextStart() {
        // No setup call here: preferences start empty for each test, so getFisrtTip defaults to
        // true and the agreement shows.
        Activity first = Robolectric.buildActivity(GifFirstActivity.class).setup().get();
        agreement().findViewById(R.id.tv_cancel).performClick();
        // Cancel finishes the start screen without starting anything and leaves the flag true, so
        // the next launch asks again.
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());
        assertTrue(DataUtil.getFisrtTip(app()));

        Activity again = Robolectric.buildActivity(GifFirstActivity.class).setup().get();
        agreement();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void homeShowsEveryToolAndItsTabs() {
        acceptedUser(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        GridView grid = main.findViewById(R.id.id_gridview);
        // The grid has one cell per enum constant, in declaration order, labelled with the
        // constant's name.
        assertEquals(GifToolEnum.values().length, grid.getAdapter().getCount());
        for (int i = 0; i < GifToolEnum.values().length; i++) {
            // Passing no recycled view makes the adapter build a fresh cell for position i.
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(GifToolEnum.values()[i].getName(), ((TextView) cell.findViewById(R.id.id_name)).getText());
        }
        // The two tabs open the history list and the settings screen.
        main.findViewById(R.id.id_home).performClick();
        nextStarted(main, HistoryListActivity.class);
        main.findViewById(R.id.id_setting).performClick();
        nextStarted(main, PaySettingActivity.class);
    }

    /**
     * A tool opens after its permission; one draw in four shows the ad screen first, which never
     * fills here, so the tool opens all the same.
     */
    @Test
    public void toolOpensAfterPermissionWithOrWithoutTheAd() {
        acceptedUser(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.id_gridview);
        boolean sawAd = false;
        boolean sawDirect = false;
        // The ad is drawn at random on each click, so clicks repeat until both paths are seen. At
        // one in four, missing the direct path in 60 tries is about 0.75^60 ≈ 3e-8.
        for (int i = 0; i < 60 && !(sawAd && sawDirect); i++) {
            grid.getAdapter().getView(GifToolEnum.PhotoToGif.ordinal(), null, grid).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            // When the ad screen comes first, it is run and the looper idled. The tool's intent is
            // then read again, after the ad screen has started it.
            if (next.getComponent().getClassName().equals(TTSplashActivity.class.getName())) {
                sawAd = true;
                Robolectric.buildActivity(TTSplashActivity.class, next).setup();
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(main).getNextStartedActivity();
            } else {
                sawDirect = true;
            }
            // Either path must end at the photo screen.
            assertEquals(PhotoToActivity.class.getName(), next.getComponent().getClassName());
        }
        assertTrue(sawAd && sawDirect);
    }

    @Test
    public void afterThreeDaysWithoutVipTheToolAsksForVip() {
        // 3 * 24 * 60 + 5 = 4325 minutes, five minutes past three days.
        acceptedUser(3 * 24 * 60 + 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.id_gridview);
        grid.getAdapter().getView(GifToolEnum.PressGif.ordinal(), null, grid).performClick();
        // The click only shows the VIP prompt and starts nothing.
        assertEquals("请开通会员后再使用哦！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A paid user skips both the prompt and the ad.
        PaidUser.set(true);
        // Each of eight clicks must start PressActivity directly. If paid users still drew the
        // one-in-four ad, about nine runs in ten (1 − 0.75^8 ≈ 0.90) would meet it.
        for (int i = 0; i < 8; i++) {
            grid.getAdapter().getView(GifToolEnum.PressGif.ordinal(), null, grid).performClick();
            nextStarted(main, com.lanvezo.xjcgiftool.GifTool.PressActivity.class);
        }
    }

    /**
     * The camera tool asks for the camera first: granted it opens the photo screen, refused it
     * opens nothing and says why.
     */
    @Test
    public void cameraToolFollowsTheAnswerToItsPermission() {
        acceptedUser(0);
        PaidUser.set(true);
        // The app reports CAMERA as denied, so the tool must ask through PerActivity before it
        // opens.
        shadowOf(app()).denyPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.id_gridview);

        answerCamera(main, grid, android.content.pm.PackageManager.PERMISSION_DENIED);
        assertEquals("缺少必要权限！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        answerCamera(main, grid, android.content.pm.PackageManager.PERMISSION_GRANTED);
        nextStarted(main, PhotoToActivity.class);
    }

    private static void answerCamera(MainActivity main, GridView grid, int answer) {
        grid.getAdapter().getView(GifToolEnum.CameraToGif.ordinal(), null, grid).performClick();
        // The click starts the permission screen first. It is built from that intent so the answer
        // can be fed to it.
        Intent ask = nextStarted(main, PerActivity.class);
        PerActivity per = Robolectric.buildActivity(PerActivity.class, ask).setup().get();
        // The system's own request screen is the host's part, answered here.
        shadowOf(per).getNextStartedActivity();
        // The answer is passed to onRequestPermissionsResult as if the system request had returned
        // it. Idling then lets the posted follow-up run.
        per.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.CAMERA}, new int[]{answer});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void releaseBuildExitsOnTheSignatureCheck() {
        installed(0);
        final AtomicReference<Integer> exit = new AtomicReference<>();
        SecurityManager previous = System.getSecurityManager();
        // System.exit is turned into a recorded status plus an exception, so the check can run
        // without stopping the test JVM.
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets every other check pass, including setting the previous
            // manager back in finally.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit.set(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Exit status 0 was requested, and the home screen was already finishing when the exit
            // was blocked.
            assertEquals(Integer.valueOf(0), exit.get());
            assertTrue(main.isFinishing());
        } finally {
            // The previous manager comes back even when an assertion fails, so later tests can
            // exit normally.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void adScreenIsShownAtMostOnceIn24Hours() {
        acceptedUser(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AtomicReference<Boolean> result = new AtomicReference<>();
        // The first call starts the ad screen and reports nothing until that screen has run.
        ADSDK.getInstance().showADWith24HourCheck(main, isSuccess -> result.set(isSuccess));
        Intent splash = nextStarted(main, TTSplashActivity.class);
        assertNull(result.get());
        Robolectric.buildActivity(TTSplashActivity.class, splash).setup();
        // After the splash screen has run, the result is true even though the ad never fills here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, result.get());

        result.set(null);
        // A second call within 24 hours reports true at once and starts no ad screen.
        ADSDK.getInstance().showADWith24HourCheck(main, isSuccess -> result.set(isSuccess));
        assertEquals(Boolean.TRUE, result.get());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
