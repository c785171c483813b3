/*
 * Robolectric tests run the four GIF-making screens, PhotoToActivity, DrawToActivity, EditActivity
 * and PressActivity, from picked or drawn input to a written GIF. Pictures come in through pick or
 * the drawing pad, and drag reorders them through the list's own touch helper callbacks. Pressing
 * the start button merges them. result then waits for the screen to finish, checks that
 * ResultActivity was started, and takes the first history row's path, which must lie under the
 * app's files dir. It decodes that GIF back into frames for the checks. Positions count the add
 * tile, which stays last, so n pictures make n + 1 tiles; tests that leave pictures behind call
 * empty, since a tool's list can outlive a run.
 */
package com.lanvezo.xjcgiftool.GifTool;

import static com.lanvezo.xjcgiftool.TestSupport.acceptedUser;
import static com.lanvezo.xjcgiftool.TestSupport.bitmap;
import static com.lanvezo.xjcgiftool.TestSupport.gif;
import static com.lanvezo.xjcgiftool.TestSupport.nextStarted;
import static com.lanvezo.xjcgiftool.TestSupport.pick;
import static com.lanvezo.xjcgiftool.TestSupport.png;
import static com.lanvezo.xjcgiftool.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brabevel.drawsdklibrary.SDK.DrawActivity;
import com.brabevel.yygiflibrary.Core.GifFrameBean;
import com.brabevel.yygiflibrary.YYGifSDK;
import com.brabevel.yyseekbarlib.SDK.YYSeekBarView;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBeanSqlUtil;
import com.lanvezo.xjcgiftool.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.DefaultItemTouchHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Photos → GIF, drawing → GIF, edit a GIF, compress a GIF: each ends with a GIF in
 * app storage, a history row and the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeGifJobsTest {

    /**
     * Idles the main looper so pending adapter changes apply, then measures and lays the list out
     * at 900 by 3000 pixels so view holders exist; a position that is not laid out within that
     * area returns null.
     */
    private static RecyclerView.ViewHolder tile(Activity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        SwipeMenuRecyclerView list = activity.findViewById(R.id.id_swip_recycleview);
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 3000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static int tiles(Activity activity) {
        // The count includes the add tile, so three pictures give 4.
        return ((RecyclerView) activity.findViewById(R.id.id_swip_recycleview)).getAdapter().getItemCount();
    }

    /**
     * Drags a tile by its handle as the list's touch helper reports it.
     */
    static void drag(Activity activity, int from, int to) throws Exception {
        SwipeMenuRecyclerView list = activity.findViewById(R.id.id_swip_recycleview);
        // The touch helper is a private field read by reflection, so renaming it in the list class
        // breaks every drag.
        Field field = SwipeMenuRecyclerView.class.getDeclaredField("mDefaultItemTouchHelper");
        field.setAccessible(true);
        DefaultItemTouchHelper helper = (DefaultItemTouchHelper) field.get(list);
        RecyclerView.ViewHolder source = tile(activity, from);
        // Entering the drag state dims the tile to half alpha, the move callback reorders the
        // data, and going back to idle restores full alpha, so both alpha checks prove the
        // callbacks ran.
        helper.getOnItemStateChangedListener().onSelectedChanged(source, ItemTouchHelper.ACTION_STATE_DRAG);
        assertEquals(0.5f, source.itemView.getAlpha(), 0);
        helper.getOnItemMoveListener().onItemMove(source, tile(activity, to));
        helper.getOnItemStateChangedListener().onSelectedChanged(source, ItemTouchHelper.ACTION_STATE_IDLE);
        assertEquals(1f, source.itemView.getAlpha(), 0);
    }

    /**
     * Drags the last picture onto the add tile: the drop is refused and the add tile stays last.
     */
    static void dragOntoAddTile(Activity activity) throws Exception {
        // add is the last position. The picture just before it is dragged onto it, and the tile
        // still at add keeps its picture part hidden, so it is still the add tile.
        int add = tiles(activity) - 1;
        drag(activity, add - 1, add);
        assertEquals(View.GONE, tile(activity, add).itemView.findViewById(R.id.id_top_layout).getVisibility());
    }

    /**
     * Deletes every picture an earlier run left in a tool's shared list, down to the add tile.
     */
    private static void empty(Activity activity) {
        // Deletes tile 0 until only the add tile is left; tile lays the list out again each round,
        // so the holder clicked is always current.
        while (tiles(activity) > 1) {
            tile(activity, 0).itemView.findViewById(R.id.img_del).performClick();
        }
    }

    /**
     * Presses 开始 for a merge that fails: the loading dialog goes, the failure is told and the
     * screen stays.
     */
    static void failedStart(Activity activity, String toast) {
        ((SeekBar) activity.findViewById(R.id.id_width_seekbar)).setProgress(0);
        // Width 0 makes the merge fail. The dialog is captured right after the click, then polled
        // until hidden, and only then are the toast and the still-open screen checked.
        activity.findViewById(R.id.bt_start).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * Checks the frame count first, then compares each frame's centre pixel with the matching
     * colour, with the low bits of every channel masked off.
     */
    static void assertColors(List<GifFrameBean> frames, int... colors) {
        assertEquals(colors.length, frames.size());
        for (int i = 0; i < colors.length; i++) {
            Bitmap frame = frames.get(i).getBitmap();
            assertEquals(colors[i] & 0xFFF0F0F0, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2) & 0xFFF0F0F0);
        }
    }

    /**
     * Presses 开始, waits for the result screen and returns the GIF it shows, checking its row.
     */
    private static List<GifFrameBean> start(Activity activity) {
        activity.findViewById(R.id.bt_start).performClick();
        return result(activity);
    }

    private static List<GifFrameBean> result(Activity activity) {
        // Waits for the tool screen to finish before reading the started intent and the database.
        waitFor(() -> activity.isFinishing());
        Intent result = nextStarted(activity, ResultActivity.class);
        assertNotNull(result);
        String path = GifBeanSqlUtil.getInstance().searchAll().get(0).getGifPath();
        assertTrue(path.startsWith(activity.getFilesDir().getAbsolutePath()));
        return YYGifSDK.getInstance().getBitmapArrayByGif(path);
    }

    /**
     * Tests the centre pixel with loose bounds, red above 200 and green below 60, so palette
     * rounding does not matter.
     */
    private static boolean redMost(Bitmap bitmap) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 60;
    }

    @Test
    public void photosBecomeAGifInTheOrderAndTimingChosen() throws Exception {
        acceptedUser(0);
        Activity photo = Robolectric.buildActivity(PhotoToActivity.class).setup().get();
        photo.findViewById(R.id.bt_start).performClick();
        // With no picture the start button only shows the toast; waitForToast idles the looper so
        // the toast is posted.
        assertEquals("请至少选择一张图片", waitForToast());

        tile(photo, tiles(photo) - 1).itemView.findViewById(R.id.id_add).performClick();
        // The three pictures are green, red and blue, making four tiles with the add tile at
        // position 3.
        pick(photo, png("a.png", Color.GREEN), png("b.png", Color.RED), png("c.png", Color.BLUE));
        assertEquals(4, tiles(photo));
        // The add tile stays last: its picture part is hidden.
        assertEquals(View.GONE, tile(photo, 3).itemView.findViewById(R.id.id_top_layout).getVisibility());

        // Dragging red to the front gives red, green, blue; deleting position 2 then drops blue,
        // leaving two pictures and the add tile.
        drag(photo, 1, 0);
        tile(photo, 2).itemView.findViewById(R.id.img_del).performClick();
        assertEquals(3, tiles(photo));

        ((SeekBar) photo.findViewById(R.id.id_seekbar)).setProgress(5);
        // Progress 5 reads as 0.5 s, and the written delay is in milliseconds, so frame 1 below
        // has delay 500.
        assertEquals("0.5秒", ((TextView) photo.findViewById(R.id.id_delay)).getText().toString());
        ((SeekBar) photo.findViewById(R.id.id_width_seekbar)).setProgress(40);
        assertEquals("40像素", ((TextView) photo.findViewById(R.id.id_pix)).getText().toString());

        List<GifFrameBean> frames = start(photo);
        assertEquals(2, frames.size());
        // A red first frame shows the dragged order was kept, and a width of 40 matches the width
        // slider.
        assertTrue(redMost(frames.get(0).getBitmap()));
        assertEquals(40, frames.get(0).getBitmap().getWidth());
        assertEquals(500, frames.get(1).getDelay());
    }

    /**
     * A photo dragged up a row keeps the shown order; a merge that fails (width 0) frees the
     * screen for another try.
     */
    @Test
    public void photosDraggedAcrossRowsKeepTheShownOrderAndAFailedMergeFreesTheScreen() throws Exception {
        acceptedUser(0);
        Activity photo = Robolectric.buildActivity(PhotoToActivity.class).setup().get();
        empty(photo);
        tile(photo, 0).itemView.findViewById(R.id.id_add).performClick();
        // Four pictures, green, red, blue and yellow, fill positions 0 to 3, with the add tile at
        // 4.
        pick(photo, png("a.png", Color.GREEN), png("b.png", Color.RED), png("c.png", Color.BLUE), png("d.png", Color.YELLOW));
        dragOntoAddTile(photo);
        // After the refused drop, yellow at 3 moves to the front, giving yellow, green, red, blue:
        // the order the final GIF must keep.
        drag(photo, 3, 0);
        failedStart(photo, "合并失败");
        ((SeekBar) photo.findViewById(R.id.id_width_seekbar)).setProgress(40);
        assertColors(start(photo), Color.YELLOW, Color.GREEN, Color.RED, Color.BLUE);
        // Clears the shared list so that later runs start from the add tile alone.
        empty(photo);
    }

    private static String waitForToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void drawingsAreSavedOnWhiteAndBecomeAGif() {
        acceptedUser(0);
        Activity draw = Robolectric.buildActivity(DrawToActivity.class).setup().get();
        int before = tiles(draw);
        tile(draw, before - 1).itemView.findViewById(R.id.id_add).performClick();
        // The pad is built from the intent the tool started. The content's first child holds the
        // canvas at 0 and, at 1, the button clicked to hand the drawing back.
        Activity pad = Robolectric.buildActivity(DrawActivity.class, nextStarted(draw, DrawActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup frame = (ViewGroup) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
        View canvas = frame.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A stroke from (10, 10) to (60, 60) passes through (35, 35), the pixel checked for
        // darkness below.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 60, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 60, 0));
        frame.getChildAt(1).performClick();

        assertEquals(before + 1, tiles(draw));
        // Exactly one PNG in the files dir is the drawing just saved; its bottom-right corner,
        // away from the stroke, must be white.
        File[] saved = draw.getFilesDir().listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        assertEquals(Color.WHITE, png.getPixel(png.getWidth() - 1, png.getHeight() - 1));
        assertTrue(Color.red(png.getPixel(35, 35)) < 100);

        // before counted the add tile, so it equals the picture count after the drawing was added,
        // and so the GIF's frame count.
        assertEquals(before, start(draw).size());
    }

    /**
     * Adds a drawing of a short line at height y.
     */
    private static void draw(Activity draw, int y) {
        tile(draw, tiles(draw) - 1).itemView.findViewById(R.id.id_add).performClick();
        Activity pad = Robolectric.buildActivity(DrawActivity.class, nextStarted(draw, DrawActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup frame = (ViewGroup) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN, ACTION_UP and ACTION_MOVE are 0, 1 and 2, so x is 10, then 50 for the move
        // and 30 for the up: a line at height y that covers x 30.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            frame.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10 + 20 * action, y, 0));
        }
        frame.getChildAt(1).performClick();
    }

    /**
     * Drawings (a line each at its own height) keep the shown order after a drag, and delete
     * removes the tile tapped; a merge that fails frees the screen.
     */
    @Test
    public void draggedDrawingsKeepTheShownOrderAndAFailedMergeFreesTheScreen() throws Exception {
        acceptedUser(0);
        Activity draw = Robolectric.buildActivity(DrawToActivity.class).setup().get();
        empty(draw);
        // Lines at heights 20, 80 and 140 fill positions 0 to 2, with the add tile at 3.
        draw(draw, 20);
        draw(draw, 80);
        draw(draw, 140);
        dragOntoAddTile(draw);
        // Moving the 140 drawing to the front gives 140, 20, 80; deleting position 1 then leaves
        // 140 and 80.
        drag(draw, 2, 0);
        tile(draw, 1).itemView.findViewById(R.id.img_del).performClick();
        failedStart(draw, "操作失败");
        ((SeekBar) draw.findViewById(R.id.id_width_seekbar)).setProgress(draw.getResources().getDisplayMetrics().widthPixels);
        // The width slider was set to the display width before this start; frame 0 must be dark at
        // (30, 140) and frame 1 at (30, 80).
        List<GifFrameBean> frames = start(draw);
        assertEquals(2, frames.size());
        assertTrue(Color.red(frames.get(0).getBitmap().getPixel(30, 140)) < 100);
        assertTrue(Color.red(frames.get(1).getBitmap().getPixel(30, 80)) < 100);
        empty(draw);
    }

    @Test
    public void editedGifGetsItsFramesAsTilesAndIsWrittenAnew() throws Exception {
        acceptedUser(0);
        File source = gif("source.gif");
        Activity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        pick(edit, source);
        // The source GIF's frames become tiles: three of them here, plus the add tile.
        assertEquals(4, tiles(edit));

        // Deleting the first frame and adding one red picture keeps four tiles, and the red
        // picture becomes the third and last frame.
        tile(edit, 0).itemView.findViewById(R.id.img_del).performClick();
        tile(edit, tiles(edit) - 1).itemView.findViewById(R.id.id_add).performClick();
        pick(edit, png("d.png", Color.RED));
        assertEquals(4, tiles(edit));

        List<GifFrameBean> frames = start(edit);
        assertEquals(3, frames.size());
        assertTrue(redMost(frames.get(2).getBitmap()));
    }

    /**
     * Frames dragged in the grid keep the shown order; a merge that fails frees the screen.
     */
    @Test
    public void editedFramesKeepTheShownOrderAndAFailedMergeFreesTheScreen() throws Exception {
        acceptedUser(0);
        Activity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        pick(edit, gif("source.gif"));
        // The last frame is dragged onto the add tile and refused, then moved to the front, so the
        // source's last frame leads the merged GIF.
        dragOntoAddTile(edit);
        drag(edit, 2, 0);
        failedStart(edit, "操作失败");
        ((SeekBar) edit.findViewById(R.id.id_width_seekbar)).setProgress(40);
        assertColors(start(edit), Color.BLUE, Color.RED, Color.GREEN);
    }

    /**
     * Frames of other shapes are cropped or padded to the first frame's size, so all read back.
     */
    @Test
    public void framesOfMixedShapesTakeTheFirstFramesSize() {
        // Three frames of different sizes are written together, and each must decode at 150 by 100
        // with its own colour at (10, 10).
        File file = gif("mixed.gif", 150, Arrays.asList(new GifFrameBean(bitmap(120, 80, Color.RED), 100),
                new GifFrameBean(bitmap(60, 90, Color.GREEN), 100), new GifFrameBean(bitmap(200, 100, Color.BLUE), 100)));
        List<GifFrameBean> frames = YYGifSDK.getInstance().getBitmapArrayByGif(file.getAbsolutePath());
        assertEquals(3, frames.size());
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Bitmap frame = frames.get(i).getBitmap();
            assertEquals(150, frame.getWidth());
            assertEquals(100, frame.getHeight());
            // Colours are compared without their low bits, which the GIF's palette may change.
            assertEquals(colors[i] & 0xFFF0F0F0, frame.getPixel(10, 10) & 0xFFF0F0F0);
        }
    }

    /**
     * A one-GIF picker keeps the first of several files; cancelling it closes a screen that needs
     * a GIF.
     */
    @Test
    public void pickerKeepsToItsLimitAndCancelClosesTheScreen() {
        acceptedUser(0);
        Activity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        // Only the first of the two picked GIFs is used: its three frames give four tiles.
        pick(edit, gif("three.gif"), gif("two.gif", Color.RED, Color.BLUE));
        assertEquals(4, tiles(edit));

        Activity press = Robolectric.buildActivity(PressActivity.class).setup().get();
        // Picking nothing acts as a cancelled picker, and a compress screen with no GIF finishes.
        pick(press);
        assertTrue(press.isFinishing());
    }

    @Test
    public void compressedGifIsScaledByTheChosenPercent() {
        acceptedUser(0);
        File source = gif("big.gif");
        // Pressed at the slider's starting 100%, the GIF keeps its size.
        Activity whole = Robolectric.buildActivity(PressActivity.class).setup().get();
        pick(whole, source);
        ((ViewGroup) whole.findViewById(R.id.id_title_bar)).getChildAt(2).performClick();
        // Title bar child 2 starts the compression; frame 2 of the result keeps the source width
        // of 80.
        assertEquals(80, result(whole).get(2).getBitmap().getWidth());

        Activity press = Robolectric.buildActivity(PressActivity.class).setup().get();
        pick(press, source);
        TextView size = press.findViewById(R.id.tv_size);
        // The size line shows the picked GIF's dimensions at 100%.
        assertEquals("尺寸：80x60", size.getText().toString());

        SeekBar slider = (SeekBar) ((YYSeekBarView) press.findViewById(R.id.id_yy_seekbbview01)).getChildAt(0);
        // Ten left presses on the slider inside the custom view halve the size, from 80x60 to
        // 40x30, so each press lowers the percent by 5.
        for (int i = 0; i < 10; i++) {
            slider.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        assertEquals("尺寸：40x30", size.getText().toString());

        ViewGroup titleBar = press.findViewById(R.id.id_title_bar);
        titleBar.getChildAt(2).performClick();
        List<GifFrameBean> frames = result(press);
        assertEquals(3, frames.size());
        // The frames are scaled to width 40, and each keeps its delay of 200.
        assertEquals(40, frames.get(0).getBitmap().getWidth());
        assertEquals(200, frames.get(0).getDelay());
    }

    /**
     * A picked file that is no GIF closes the screen with the failure toast; a compression that
     * fails (0% leaves no width) takes its loading dialog away.
     */
    @Test
    public void compressFailuresAreShownAndLeaveNoLoadingDialog() throws Exception {
        acceptedUser(0);
        Activity notGif = Robolectric.buildActivity(PressActivity.class).setup().get();
        // A PNG named like a GIF fails to decode, so the screen closes with the failure toast.
        pick(notGif, png("not.gif", Color.RED));
        assertTrue(notGif.isFinishing());
        assertEquals("操作失败！", waitForToast());

        Activity press = Robolectric.buildActivity(PressActivity.class).setup().get();
        pick(press, gif("zero.gif"));
        SeekBar slider = (SeekBar) ((YYSeekBarView) press.findViewById(R.id.id_yy_seekbbview01)).getChildAt(0);
        // Twenty presses take the percent from 100 to 0, twice the ten that halved the size above.
        for (int i = 0; i < 20; i++) {
            slider.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        ((ViewGroup) press.findViewById(R.id.id_title_bar)).getChildAt(2).performClick();
        // The loading dialog shows when compression starts and must go away once it fails, with
        // the screen left open.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        assertFalse(press.isFinishing());
    }
}
