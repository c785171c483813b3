package com.lanvezo.xjcgiftool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.brabevel.yychosesdk.SDK.ChoseActivity;
import com.brabevel.yygiflibrary.Core.GifFrameBean;
import com.brabevel.yygiflibrary.YYGifSDK;
import com.lanvezo.xjcgiftool.AD.MyApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: the user's install, the system picker, inputs made
 * here, and waiting for work that reports back to the main thread.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    /**
     * A debug build (no certificate here is the maker's) installed minutesAgo minutes ago, whose
     * agreement is accepted, as GifFirstActivity leaves it.
     */
    public static MyApp acceptedUser(long minutesAgo) {
        MyApp app = app();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        installed(minutesAgo);
        com.lanvezo.xjcgiftool.Util.DataUtil.setFisrtTip(app, false);
        app.startInit();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        return app;
    }

    public static void installed(long minutesAgo) {
        MyApp app = app();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - minutesAgo * 60000;
    }

    /**
     * Runs the main looper until the condition holds: the app's encoders and ffmpeg work on
     * other threads and post their results back.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 120000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next screen the activity started, checked by class.
     */
    public static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Answers the system picker that the library's picker screen opens, with these files (none:
     * the user cancels).
     */
    public static void pick(Activity from, File... files) {
        Intent chose = nextStarted(from, ChoseActivity.class);
        ActivityController<ChoseActivity> controller = Robolectric.buildActivity(ChoseActivity.class, chose).setup();
        Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The system picker is recorded as a started screen too; it is answered here.
        shadowOf(controller.get()).getNextStartedActivity();
        if (files.length == 0) {
            shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_CANCELED, null);
            return;
        }
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        data.setClipData(clip);
        shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK, data);
    }

    public static Bitmap bitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static File png(String name, int color) throws Exception {
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap(80, 60, color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A GIF of the given frame colours, 200 ms each, written by the app's own encoder.
     */
    public static File gif(String name, int... colors) {
        List<GifFrameBean> frames = new ArrayList<>();
        for (int color : colors) {
            frames.add(new GifFrameBean(bitmap(80, 60, color), 200));
        }
        return gif(name, 80, frames);
    }

    /**
     * A GIF of the given frames at the given width, written by the app's own encoder.
     */
    public static File gif(String name, int width, List<GifFrameBean> frames) {
        File file = new File(app().getCacheDir(), name);
        final AtomicBoolean done = new AtomicBoolean();
        YYGifSDK.getInstance().pngToGif(file, width, frames, new YYGifSDK.OnGifResultListener() {
            @Override
            public void result(boolean b, String content) {
                done.set(b);
            }
        });
        waitFor(done::get);
        return file;
    }

    public static File gif(String name) {
        return gif(name, Color.RED, Color.GREEN, Color.BLUE);
    }

    /**
     * A one-second test video made with Debian's ffmpeg.
     */
    public static File video(String name) throws Exception {
        File file = new File(app().getCacheDir(), name);
        Process process = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-t", "1", "-pix_fmt", "yuv420p", file.getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, process.waitFor());
        return file;
    }
}
