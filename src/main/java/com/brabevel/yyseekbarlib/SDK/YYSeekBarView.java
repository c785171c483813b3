// YYSeekBarView: a 0–100 percent slider with its percent shown beside it; tells the listener
// each value the user moves it to.
package com.brabevel.yyseekbarlib.SDK;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class YYSeekBarView extends LinearLayout {
    /**
     * The range is fixed to 0..100 below, so each progress value is also the percent shown.
     */
    private final SeekBar mSeekBar;
    private final TextView mTvPercent;
    private OnProgressListener mListener;

    public interface OnProgressListener {
        void progress(int i);
    }

    public YYSeekBarView(Context context) {
        this(context, null);
    }

    public YYSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mSeekBar = new SeekBar(context);
        // SeekBar clamps values given to setProgress to 0..100, so the label never shows more than
        // 100% or less than 0%.
        mSeekBar.setMax(100);
        mTvPercent = new TextView(context);
        mTvPercent.setText("0%");
        // Width 0 with weight 1 lets the bar take all the width the label leaves. The label stays
        // at the right edge as it grows from "0%" to "100%".
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mTvPercent);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every change, including calls to setProgress, because this
                // line runs whether or not fromUser is set.
                mTvPercent.setText(progress + "%");
                // Only the user's moves are reported; setProgress and registering report nothing.
                if (fromUser && mListener != null) {
                    mListener.progress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * This goes through onProgressChanged, so the label updates but the listener is not called.
     * Setting the value already shown triggers no callback.
     */
    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    /**
     * Only the latest listener is kept; passing null stops reporting.
     */
    public void setOnProgressListener(OnProgressListener listener) {
        mListener = listener;
    }
}
