/*
 * Checks the screen that shows a finished GIF and the screen that edits one, through Robolectric
 * with the shared setup in TestSupport. The first test stores a GIF file and its history row in
 * GifBeanSqlUtil, then drives ResultActivity from jump through a gallery insert, the picture, the
 * title, share, edit, details and a declined and then confirmed delete. The other two open
 * ResultEditActivity on a GIF's path, change the frame tiles and press start. They then decode the
 * same path with YYGifSDK to see what was written. Each step waits on the main looper, because
 * dialogs, adapter changes and the encoder's results are posted there.
 */
package com.lanvezo.xjcgiftool.GifTool;

import static com.lanvezo.xjcgiftool.TestSupport.acceptedUser;
import static com.lanvezo.xjcgiftool.TestSupport.gif;
import static com.lanvezo.xjcgiftool.TestSupport.nextStarted;
import static com.lanvezo.xjcgiftool.TestSupport.pick;
import static com.lanvezo.xjcgiftool.TestSupport.png;
import static com.lanvezo.xjcgiftool.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brabevel.yygiflibrary.Core.GifFrameBean;
import com.brabevel.yygiflibrary.YYGifSDK;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBean;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBeanSqlUtil;
import com.lanvezo.xjcgiftool.R;
import com.lanvezo.xjcgiftool.TestSupport;
import com.lanvezo.xjcgiftool.Util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The result screen (with the gallery copy of a new result) and editing a result.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    /**
     * Clicks one DialogInterface.BUTTON_* button of the most recent alert dialog, then idles the
     * main looper so the click's posted work, such as a dismissal, a delete or a finish, has run
     * before the caller asserts.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newResultShowsSharesEditsDetailsAndDeletesItsGif() {
        // The install is dated now, its agreement accepted and storage and camera granted, so the
        // screens open without first-run prompts.
        acceptedUser(0);
        File file = gif("result.gif");
        String path = file.getAbsolutePath();
        // The row's time is kept so that the title bar and the details dialog can later be
        // compared against it exactly.
        GifBean row = new GifBean(null, path, GifToolEnum.PhotoToGif.toString(), "", TimeUtils.getCurrentTime());
        GifBeanSqlUtil.getInstance().add(row);

        // A bare Activity is the caller, so the start that jump makes is recorded on it. Passing
        // true is what the next asserts tie to exactly one MediaStore images insert, with the MIME
        // type the test expects.
        Activity tool = Robolectric.buildActivity(Activity.class).setup().get();
        ResultActivity.jump(tool, path, true);
        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(TestSupport.app().getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals("image/jpeg", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));

        // nextStarted checks that the recorded intent names ResultActivity; building the screen
        // from that same intent hands it the extras jump set.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
                nextStarted(tool, ResultActivity.class)).setup().get();
        assertTrue(((GifImageView) result.findViewById(R.id.gif_view)).getDrawable() instanceof GifDrawable);
        ViewGroup titleBar = result.findViewById(R.id.id_title_bar);
        // The title text is the title bar's second child, index 1, and it is expected to equal the
        // stored row's time.
        assertEquals(row.getTime(), ((TextView) titleBar.getChildAt(1)).getText().toString());

        // Sharing goes through a chooser that wraps ACTION_SEND, and its stream must be a content
        // URI under the app's file provider authority.
        result.findViewById(R.id.bt_share).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.lanvezo.xjcgiftool.fileprovider", shared.getAuthority());

        // The editor is started with the shown file's path in the "path" extra.
        result.findViewById(R.id.bt_edit).performClick();
        assertEquals(path, nextStarted(result, ResultEditActivity.class).getStringExtra("path"));

        // The details message is expected to hold three lines: the size through
        // ResultActivity.formatFileSize, the row's time and the path. A gone negative button means
        // only the positive button closes it.
        result.findViewById(R.id.bt_detail).performClick();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(details).getMessage().toString();
        assertTrue(text, text.contains("大小：" + ResultActivity.formatFileSize(file.length())));
        assertTrue(text, text.contains("修改：" + row.getTime()));
        assertTrue(text, text.contains("路径：" + path));
        assertEquals("read-only: no left button", View.GONE,
                details.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(DialogInterface.BUTTON_POSITIVE);

        // The first delete is declined, so the file stays and the screen stays open. The second is
        // confirmed, which removes the row looked up by path, removes the file and finishes the
        // screen.
        result.findViewById(R.id.bt_del).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertFalse(result.isFinishing());
        result.findViewById(R.id.bt_del).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(GifBeanSqlUtil.getInstance().searchByID(path));
        assertFalse(file.exists());
        assertTrue(result.isFinishing());
    }

    @Test
    public void editingAResultRewritesTheSameFileWithTheNewFrames() throws Exception {
        acceptedUser(0);
        // The GIF has three frames, red, green and blue, so the editor shows four tiles: three
        // frames and an add tile at position 3.
        File file = gif("edit.gif", Color.RED, Color.GREEN, Color.BLUE);
        Intent intent = new Intent().putExtra("path", file.getAbsolutePath());
        ResultEditActivity edit = Robolectric.buildActivity(ResultEditActivity.class, intent).setup().get();
        RecyclerView tiles = edit.findViewById(R.id.id_swip_recycleview);
        assertEquals(4, tiles.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tiles.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.id_add).getVisibility());

        // Deleting tile 0 removes the red frame. The idle lets the adapter change apply, leaving 3
        // tiles, so the add tile moves to position 2.
        tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, tiles.getAdapter().getItemCount());
        tiles.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.id_add).performClick();
        // The two picked PNGs are inserted as frames, so there are 4 frames plus the add tile, 5
        // in all.
        pick(edit, png("a.png", Color.YELLOW), png("b.png", Color.MAGENTA));
        assertEquals(5, tiles.getAdapter().getItemCount());

        // Encoding runs off the main thread, so the test polls until the editor finishes. The same
        // path then decodes to 4 frames: green, blue, yellow and magenta.
        edit.findViewById(R.id.bt_start).performClick();
        waitFor(edit::isFinishing);
        List<GifFrameBean> frames = YYGifSDK.getInstance().getBitmapArrayByGif(file.getAbsolutePath());
        assertEquals(4, frames.size());
        Bitmap first = frames.get(0).getBitmap();
        // ORing with 0xFF000000 forces full alpha, so only the centre pixel's RGB is compared with
        // green.
        assertEquals("the deleted red frame is gone", Color.GREEN,
                first.getPixel(first.getWidth() / 2, first.getHeight() / 2) | 0xFF000000);
    }

    /**
     * Dragged frames keep the shown order; a merge that fails (width 0) leaves the old GIF whole.
     */
    @Test
    public void editedResultFramesKeepTheShownOrderAndAFailedMergeKeepsTheOldGif() throws Exception {
        acceptedUser(0);
        File file = gif("order.gif", Color.RED, Color.GREEN, Color.BLUE);
        Intent intent = new Intent().putExtra("path", file.getAbsolutePath());
        ResultEditActivity edit = Robolectric.buildActivity(ResultEditActivity.class, intent).setup().get();
        // After these two drags, the expected order is blue, red and green, which is the tile at
        // position 2 moved to the front.
        MakeGifJobsTest.dragOntoAddTile(edit);
        MakeGifJobsTest.drag(edit, 2, 0);
        // A start that fails must leave the file with its 3 old frames and no ".tmp" file beside
        // it.
        MakeGifJobsTest.failedStart(edit, "操作失败");
        assertEquals(3, YYGifSDK.getInstance().getBitmapArrayByGif(file.getAbsolutePath()).size());
        assertFalse(new File(file + ".tmp").exists());
        ((SeekBar) edit.findViewById(R.id.id_width_seekbar)).setProgress(80);
        // With the width seek bar at 80, the same start succeeds and the written frames follow the
        // order shown in the editor.
        edit.findViewById(R.id.bt_start).performClick();
        waitFor(edit::isFinishing);
        MakeGifJobsTest.assertColors(YYGifSDK.getInstance().getBitmapArrayByGif(file.getAbsolutePath()),
                Color.BLUE, Color.RED, Color.GREEN);
    }
}
