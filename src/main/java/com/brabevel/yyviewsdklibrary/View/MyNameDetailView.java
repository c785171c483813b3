// MyNameDetailView: a settings row, the name (nd_name) on the left and a detail (nd_detail) on
// the right; the whole row takes the click.
package com.brabevel.yyviewsdklibrary.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevel.yyviewsdklibrary.R;

public class MyNameDetailView extends LinearLayout {
    /**
     * Kept as a field so setDetail can change the right-hand text; the name cannot change after
     * construction.
     */
    private final TextView mTvDetail;

    public MyNameDetailView(Context context) {
        this(context, null);
    }

    public MyNameDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyNameDetailView);
        // Either attribute may be missing; a null name or detail leaves that text blank.
        String name = a.getString(R.styleable.MyNameDetailView_nd_name);
        String detail = a.getString(R.styleable.MyNameDetailView_nd_detail);
        a.recycle();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The minimum height is three paddings, 48 dp: at density 2.0 the padding is 32 px and the
        // row is at least 96 px tall.
        setMinimumHeight(pad * 3);
        setPadding(pad, 0, pad, 0);
        // The row is clickable even before a listener is set, so it consumes touches and shows its
        // pressed state instead of passing them to the parent.
        setClickable(true);
        TextView tvName = new TextView(context);
        tvName.setText(name);
        tvName.setTextSize(16);
        // Width 0 with weight 1 pushes the detail to the right edge, so a long name is squeezed,
        // not the detail.
        addView(tvName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTvDetail = new TextView(context);
        mTvDetail.setText(detail);
        mTvDetail.setTextColor(Color.GRAY);
        addView(mTvDetail);
    }

    public void setDetail(String detail) {
        mTvDetail.setText(detail);
    }
}
