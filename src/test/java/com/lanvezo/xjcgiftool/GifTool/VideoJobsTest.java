/*
 * Opens the video-to-GIF and GIF-to-video tools as activities, answers their pickers with files
 * made in TestSupport and presses start. The conversions report back on other threads, so each
 * test polls with waitFor until a toast, a started screen or a preview appears. Outputs are
 * checked by their leading bytes rather than by decoding them: a GIF signature in the history
 * row's file, and an MP4 "ftyp" box in the files directory. A picked PNG is refused by the GIF
 * tool, which finishes its screen.
 */
package com.lanvezo.xjcgiftool.GifTool;

import static com.lanvezo.xjcgiftool.TestSupport.acceptedUser;
import static com.lanvezo.xjcgiftool.TestSupport.gif;
import static com.lanvezo.xjcgiftool.TestSupport.nextStarted;
import static com.lanvezo.xjcgiftool.TestSupport.pick;
import static com.lanvezo.xjcgiftool.TestSupport.png;
import static com.lanvezo.xjcgiftool.TestSupport.video;
import static com.lanvezo.xjcgiftool.TestSupport.waitFor;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;

import com.lanvezo.xjcgiftool.AD.MyApp;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBean;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBeanSqlUtil;
import com.lanvezo.xjcgiftool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Video → GIF and GIF → video: the two ffmpeg tools as the home grid opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    /**
     * Builds and starts the activity class mapped to the tool; asSubclass throws if that class is
     * not an Activity.
     */
    private static Activity open(GifToolEnum tool) {
        return Robolectric.buildActivity(tool.getCls().asSubclass(Activity.class)).setup().get();
    }

    /**
     * Reads the whole file and returns the bytes from index from up to, but not including, index
     * to as ASCII. For example, (0, 6) gives a GIF's "GIF89a" header, and (4, 8) gives an MP4's
     * box type.
     */
    private static String head(File file, int from, int to) throws Exception {
        return new String(Arrays.copyOfRange(Files.readAllBytes(file.toPath()), from, to), US_ASCII);
    }

    @Test
    public void videoPlaysThenStartMakesAGifInTheHistoryAndOpensTheResult() throws Exception {
        acceptedUser(0);
        // The host's player knows every file as a one-second video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity screen = open(GifToolEnum.VideoToGif);
        pick(screen, video("clip.mp4"));
        // The idle lets the player prepare and start the picked clip before isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((VideoView) screen.findViewById(R.id.video_player)).isPlaying());

        shadowOf(screen).clearNextStartedActivities(); // the system picker's intent
        screen.findViewById(R.id.bt_start).performClick();
        // The conversion ends by starting a screen, so the test waits for any recorded start and
        // then checks that it is GifResultActivity.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        nextStarted(screen, GifResultActivity.class);
        assertEquals("转换成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The newest history row's private type field is read by reflection and must name the
        // video tool.
        GifBean row = GifBeanSqlUtil.getInstance().searchAll().get(0);
        Field type = GifBean.class.getDeclaredField("type");
        type.setAccessible(true);
        assertEquals(GifToolEnum.VideoToGif.toString(), type.get(row));
        assertEquals("GIF89a", head(new File(row.getGifPath()), 0, 6));
    }

    @Test
    public void gifIsPreviewedAndStartMakesAnMp4ButANonGifIsRefused() throws Exception {
        acceptedUser(0);
        Activity screen = open(GifToolEnum.GifToVideo);
        pick(screen, gif("in.gif"));
        ImageView preview = screen.findViewById(R.id.id_src_add);
        // The preview counts as loaded once Glide puts its own GifDrawable into the image view.
        waitFor(() -> preview.getDrawable() instanceof com.bumptech.glide.load.resource.gif.GifDrawable);

        screen.findViewById(R.id.bt_start).performClick();
        waitFor(() -> "转换成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The output is found only by its ".mp4" suffix in the files directory, so exactly one
        // such file must exist.
        File[] videos = MyApp.getContext().getFilesDir().listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, videos.length);
        assertEquals("ftyp", head(videos[0], 4, 8));

        Activity again = open(GifToolEnum.GifToVideo);
        // A PNG given to the GIF tool is refused with a toast, and its screen finishes.
        pick(again, png("still.png", Color.RED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择Gif图片！", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }
}
