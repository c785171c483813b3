// MyImgTextView: an icon (it_icon) above a word (it_word), clicked as one button.
package com.brabevel.yyviewsdklibrary.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevel.yyviewsdklibrary.R;

public class MyImgTextView extends LinearLayout {

    public interface onItemClickListener {
        void onClick(View view);
    }

    public MyImgTextView(Context context) {
        this(context, null);
    }

    public MyImgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing it_icon or it_word attribute reads as null, which leaves the icon empty or the
        // word blank.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyImgTextView);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(a.getDrawable(R.styleable.MyImgTextView_it_icon));
        TextView word = new TextView(context);
        word.setText(a.getString(R.styleable.MyImgTextView_it_word));
        a.recycle();
        // The icon is a fixed 28 dp square whatever the drawable's own size, e.g. 84 px at density
        // 3.0.
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(icon, new LayoutParams(size, size));
        // Neither child is clickable, so taps on them reach this layout's own click handler.
        addView(word);
    }

    public void setOnItemClickListener(final onItemClickListener listener) {
        // This replaces any earlier click listener. The listener must not be null, because a
        // method reference on a null receiver throws NullPointerException here.
        setOnClickListener(listener::onClick);
    }
}
