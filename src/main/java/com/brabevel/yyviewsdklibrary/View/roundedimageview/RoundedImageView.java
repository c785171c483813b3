// RoundedImageView: an ImageView whose picture is clipped to rounded corners.
package com.brabevel.yyviewsdklibrary.View.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
    private final Path mPath = new Path();
    private final float mRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The corner radius is 8 dp, fixed at construction, e.g. 24 px at density 3.0.
        mRadius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        // The path is rebuilt on each draw from the current size, so the corners follow any
        // resize. The rectangle covers the full view and ignores padding.
        mPath.addRoundRect(0, 0, getWidth(), getHeight(), mRadius, mRadius, Path.Direction.CW);
        int save = canvas.save();
        // The clip covers only what ImageView draws in onDraw. The background is drawn before
        // onDraw and keeps square corners.
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
