/*
 * Shows a view in its own overlay window and, when asked, lets the user drag it. Builder gathers
 * the settings. build creates the float view, adds its window, stores it in YYFloatViewSDK under
 * its tag and may post its timed removal. The constructor fixes the window parameters from the
 * start position. MoveTouchListener then rewrites those same parameters as the finger moves and
 * pushes them to the window manager.
 */
package com.example.yyfloatviewlibrary;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * A view shown in its own overlay window (TYPE_APPLICATION_OVERLAY); with FloatType.Move the
 * user drags it and each new position goes to the OnMoveListener.
 */
public class YYFloatView {
    private final WindowManager mWindowManager;
    private final View mView;
    private final WindowManager.LayoutParams mParams;

    private YYFloatView(Builder builder) {
        mWindowManager = (WindowManager) builder.mContext.getSystemService(Context.WINDOW_SERVICE);
        mView = builder.mView;
        // Not focusable, so keys and the input method go to the window behind, and touches outside
        // this window pass through to it. The translucent format lets transparent parts of the
        // view show what lies below.
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Top-start gravity makes x and y offsets from the screen's top-left corner; start values
        // and onMove positions use the same terms.
        mParams.gravity = Gravity.TOP | Gravity.START;
        mParams.x = builder.mStartX;
        mParams.y = builder.mStartY;
        // Any other type, including null, leaves the window fixed where it started.
        if (builder.mFloatType == FloatType.Move) {
            mView.setOnTouchListener(new MoveTouchListener(builder.mOnMoveListener));
        }
    }

    void show() {
        mWindowManager.addView(mView, mParams);
    }

    void dismiss() {
        mWindowManager.removeView(mView);
    }

    /**
     * Moves the window by the finger's raw delta since ACTION_DOWN. Touches on clickable child
     * views stay with those children, so their taps still work.
     */
    private class MoveTouchListener implements View.OnTouchListener {
        private final OnMoveListener mListener;
        private float mDownX, mDownY;
        private int mDownParamX, mDownParamY;

        MoveTouchListener(OnMoveListener listener) {
            mListener = listener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mDownParamX = mParams.x;
                    mDownParamY = mParams.y;
                    // Consuming DOWN is what makes the later MOVE events arrive here.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Raw screen coordinates are used because the view moves with the window. A
                    // touch at rawX 300 with x at 50, moved to rawX 340, sets x to 90.
                    mParams.x = mDownParamX + Math.round(event.getRawX() - mDownX);
                    mParams.y = mDownParamY + Math.round(event.getRawY() - mDownY);
                    mWindowManager.updateViewLayout(mView, mParams);
                    if (mListener != null) {
                        mListener.onMove(mParams.x, mParams.y);
                    }
                    return true;
                default:
                    // UP, CANCEL and other actions are not consumed; the window stays where the
                    // last MOVE put it.
                    return false;
            }
        }
    }

    public enum FloatType {
        Move // 可拖动
    }

    public interface OnMoveListener {
        void onMove(int x, int y);
    }

    public static class Builder {
        private final Context mContext;
        private String mTag;
        private int mStartX, mStartY;
        private FloatType mFloatType;
        private View mView;
        private int mShowDuration = -1;
        private OnMoveListener mOnMoveListener;

        /**
         * Package-private: callers get a builder from YYFloatViewSDK.getBulider.
         */
        Builder(Context context) {
            mContext = context;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setStartX(int startX) {
            mStartX = startX;
            return this;
        }

        public Builder setStartY(int startY) {
            mStartY = startY;
            return this;
        }

        public Builder setFloatType(FloatType floatType) {
            mFloatType = floatType;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /**
         * @param showDuration 显示时长(毫秒)，-1 表示一直显示直到 destroy
         */
        public Builder setShowDuration(int showDuration) {
            mShowDuration = showDuration;
            return this;
        }

        public Builder setOnMoveListener(OnMoveListener onMoveListener) {
            mOnMoveListener = onMoveListener;
            return this;
        }

        /**
         * Adds the view to the window manager and keeps it under its tag.
         */
        public YYFloatView build() {
            final YYFloatView floatView = new YYFloatView(this);
            floatView.show();
            // The map put replaces any entry under the same tag without dismissing it; a null tag
            // is also a valid key.
            YYFloatViewSDK.getInstance().put(mTag, floatView);
            // A duration of 0 removes the view on the next main-thread turn; any negative value
            // keeps it until destroy is called.
            if (mShowDuration >= 0) {
                final String tag = mTag;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only this view: the tag may hold a newer one by now.
                        if (YYFloatViewSDK.getInstance().get(tag) == floatView) {
                            YYFloatViewSDK.getInstance().destroy(tag);
                        }
                    }
                }, mShowDuration);
            }
            return floatView;
        }
    }
}
