// TitleBarView: a title bar with a back word on the left, the title in the middle and a word
// menu on the right, set from the tb_title, tb_menu and tb_showBack attributes.
package com.brabevel.yyviewsdklibrary.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabevel.yyviewsdklibrary.R;

public class TitleBarView extends RelativeLayout {
    private final TextView mTvBack;
    private final TextView mTvTitle;
    private final TextView mTvMenu;
    /**
     * Null until setOnItemClickListener is called; each click handler checks it, so earlier clicks
     * do nothing.
     */
    private onItemClickListener mListener;

    public interface onItemClickListener {
        void onBackClick(View view);

        void onMenuClick(View view);

        void onTitleClick(View view);
    }

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        String title = a.getString(R.styleable.TitleBarView_tb_title);
        String menu = a.getString(R.styleable.TitleBarView_tb_menu);
        // tb_showBack defaults to true, so the back word shows unless the layout turns it off.
        boolean showBack = a.getBoolean(R.styleable.TitleBarView_tb_showBack, true);
        a.recycle();
        setMinimumHeight(dp(48));

        // All three words are placed against the parent only, so the order of adding sets only the
        // drawing order. A long title is drawn over the back word, and the menu over both.
        mTvBack = word("〈 返回", 15, ALIGN_PARENT_LEFT);
        mTvBack.setVisibility(showBack ? VISIBLE : GONE);
        mTvTitle = word(title, 18, CENTER_IN_PARENT);
        mTvMenu = word(menu, 15, ALIGN_PARENT_RIGHT);
        // With no tb_menu text the menu is hidden; showTvMenu can still show it later as an empty
        // padded slot.
        mTvMenu.setVisibility(menu == null ? GONE : VISIBLE);
        mTvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBackClick(v);
                }
            }
        });
        mTvTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTitleClick(v);
                }
            }
        });
        mTvMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMenuClick(v);
                }
            }
        });
    }

    /**
     * Adds one centred text child with 14 dp side padding and a fixed 48 dp height, pinned by rule
     * and centred vertically. It returns the child so the caller can set listeners and visibility.
     */
    private TextView word(String text, int sp, int rule) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dp(14), 0, dp(14), 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        lp.addRule(rule);
        lp.addRule(CENTER_VERTICAL);
        addView(tv, lp);
        return tv;
    }

    /**
     * Truncates to whole pixels: 14 dp at density 2.625 is 36.75 and becomes 36 px, while 48 dp
     * gives exactly 126 px.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Changes only visibility, never the text set from tb_menu.
     */
    public void showTvMenu(boolean show) {
        mTvMenu.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }
}
