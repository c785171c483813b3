// Stand-in for android-gif-drawable's GifDrawable (the served AAR needs a native library that
// cannot load on the JVM): decodes with Glide's gifdecoder (StandardGifDecoder) and animates the
// frames as a Drawable.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class GifDrawable extends Drawable implements Animatable, Runnable {

    private final StandardGifDecoder mDecoder;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mFrame;//当前帧
    private boolean mRunning = true;//创建后即播放
    private boolean mScheduled;
    private int mLoopCount;//0:无限循环
    private int mLoops;

    /**
     * 读取GIF文件，文件不存在或无法解码时抛出IOException
     */
    public GifDrawable(String filePath) throws IOException {
        File file = new File(filePath);
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
            throw new IOException("Not a GIF: " + filePath);
        }
        mDecoder = new StandardGifDecoder(new BitmapProvider(), header, ByteBuffer.wrap(data));
        mLoopCount = mDecoder.getTotalIterationCount();
        decodeTo(0);
        if (mFrame == null) {
            throw new IOException("Cannot decode GIF: " + filePath);
        }
    }

    public int getNumberOfFrames() {
        return mDecoder.getFrameCount();
    }

    /**
     * 跳到指定帧，返回该帧完整画面的副本
     */
    public Bitmap seekToFrameAndGet(int frameIndex) {
        if (frameIndex < 0 || frameIndex >= mDecoder.getFrameCount()) {
            throw new IndexOutOfBoundsException("Frame index " + frameIndex);
        }
        decodeTo(frameIndex);
        invalidateSelf();
        return mFrame.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * 帧时长，单位毫秒
     */
    public int getFrameDuration(int frameIndex) {
        // An index out of range gives -1 from Glide's decoder in this stub, unlike
        // android-gif-drawable, which throws IndexOutOfBoundsException.
        return mDecoder.getDelay(frameIndex);
    }

    /**
     * 播放次数，0为无限循环
     */
    public void setLoopCount(int loopCount) {
        mLoopCount = loopCount;
        mLoops = 0;
    }

    /**
     * 释放解码器的数据和当前帧，之后不可再使用
     */
    public void recycle() {
        stop();
        mDecoder.clear();
        mFrame.recycle();
    }

    // Frames are composed one after another, so going back starts again from the first frame.
    private void decodeTo(int frameIndex) {
        if (frameIndex < mDecoder.getCurrentFrameIndex()) {
            mDecoder.resetFrameIndex();
        }
        while (mDecoder.getCurrentFrameIndex() < frameIndex) {
            mDecoder.advance();
            Bitmap frame = mDecoder.getNextFrame();
            if (frame != null) {
                mFrame = frame;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(mFrame, null, getBounds(), mPaint);
        // The next frame is scheduled once the drawable is shown, i.e. has a callback and draws.
        if (mRunning && !mScheduled && mDecoder.getFrameCount() > 1) {
            mScheduled = true;
            // Each next frame is decoded in run() on the thread that handles the drawable's
            // scheduled callbacks, unlike android-gif-drawable, which renders frames on its own
            // background executor.
            scheduleSelf(this, SystemClock.uptimeMillis() + mDecoder.getNextDelay());
        }
    }

    /**
     * 显示下一帧；最后一帧播完一轮后计数，达到播放次数时停在最后一帧
     */
    @Override
    public void run() {
        mScheduled = false;
        if (mDecoder.getCurrentFrameIndex() == mDecoder.getFrameCount() - 1) {
            mLoops++;
            if (mLoopCount != 0 && mLoops >= mLoopCount) {
                mRunning = false;
                return;
            }
            decodeTo(0);
        } else {
            decodeTo(mDecoder.getCurrentFrameIndex() + 1);
        }
        invalidateSelf();
    }

    @Override
    public void start() {
        mRunning = true;
        mLoops = 0;
        invalidateSelf();
    }

    @Override
    public void stop() {
        mRunning = false;
        mScheduled = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public int getIntrinsicWidth() {
        return mDecoder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDecoder.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Gives the decoder fresh bitmaps and arrays; nothing is pooled.
     */
    private static class BitmapProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
