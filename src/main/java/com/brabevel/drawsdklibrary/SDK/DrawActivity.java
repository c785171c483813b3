// DrawActivity: drawing screen: a finger draws lines on a canvas; 完成 hands back the Bitmap,
// leaving without it hands back (false, null).
package com.brabevel.drawsdklibrary.SDK;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Builds its layout in code: the drawing view fills a FrameLayout and the button sits over it in
 * the top end corner.
 */
public class DrawActivity extends Activity {
    private DrawView mDrawView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        mDrawView = new DrawView(this);
        // Only the screen is white; the bitmap stays transparent.
        mDrawView.setBackgroundColor(Color.WHITE);
        layout.addView(mDrawView);
        Button button = new Button(this);
        button.setText("完成");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the view's own bitmap, not a copy. It is null if the view never got a
                // non-zero size. back clears the listener first, so the later onDestroy call finds
                // none and the caller gets exactly one result.
                back(true, mDrawView.mBitmap);
                finish();
            }
        });
        layout.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed only to be recreated, for example on
        // rotation, so the listener stays set for the new instance. After the button path, back
        // has already cleared the listener, so this call does nothing.
        if (isFinishing()) {
            back(false, null);
        }
    }

    //回调只交一次;
    private void back(boolean ok, Bitmap bitmap) {
        // The field is cleared before the listener runs. A listener that calls startDraw again
        // inside result sets a new listener that is not then wiped.
        DrawViewSDK.OnBitmapListener listener = DrawViewSDK.mOnBitmapListener;
        DrawViewSDK.mOnBitmapListener = null;
        if (listener != null) {
            listener.result(ok, bitmap);
        }
    }

    //画布：线条画在与视图同大的透明 Bitmap 上;
    static class DrawView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private Bitmap mBitmap;
        private Canvas mCanvas;

        DrawView(Context context) {
            super(context);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            // A 6 dp width converted to pixels, for example 18 px at density 3.0.
            mPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The bitmap is created once, at the first non-zero size. Later size changes keep that
            // bitmap and the strokes already on it.
            if (mBitmap == null && w > 0 && h > 0) {
                mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmap);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Finished strokes come from the bitmap. The stroke still under the finger is drawn
            // live from mPath on top of it.
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                // Each touch starts a new stroke. Only ACTION_UP writes the stroke into the
                // bitmap, so a gesture that ends without UP never reaches the returned drawing.
                case MotionEvent.ACTION_DOWN:
                    mPath.reset();
                    mPath.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPath.lineTo(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    mPath.lineTo(x, y);
                    if (mCanvas != null) {
                        mCanvas.drawPath(mPath, mPaint);
                    }
                    mPath.reset();
                    break;
            }
            invalidate();
            // Returning true claims the gesture, so MOVE and UP keep arriving after DOWN.
            return true;
        }
    }
}
