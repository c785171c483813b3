/*
 * Shows saved GIF records from the database in a grid, where each cell plays its GIF and opens it
 * in GifResultActivity on tap. onCreate binds the views and title-bar handlers once, while
 * showListView queries GifBeanSqlUtil again on every onResume and after a clear, so returning from
 * another screen refreshes the grid. The title-bar menu asks for confirmation and then deletes
 * every record.
 */
package com.lanvezo.xjcgiftool.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lanvezo.xjcgiftool.Bean.SQL.GifBean;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBeanSqlUtil;
import com.lanvezo.xjcgiftool.GifTool.GifResultActivity;
import com.lanvezo.xjcgiftool.R;
import com.lanvezo.xjcgiftool.Util.LayoutDialogUtil;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifHistoryListActivity extends GifBaseActivity {

    LinearLayout mIdEmpty;
    TitleBarView mIdTitleBar;
    GridView mIdGridview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_gif_history_list);
        initView();
        setTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up records that were added or removed while
        // another screen was in front.
        showListView();
    }

    private void showListView() {
        List<GifBean> list = GifBeanSqlUtil.getInstance().searchAll();
        // An empty list still gets an adapter so that previously shown cells are cleared; the menu
        // is hidden because there is nothing to clear.
        if (list.size() > 0) {
            mIdEmpty.setVisibility(View.GONE);
            mIdTitleBar.showTvMenu(true);
            mIdGridview.setAdapter(new MyAdapter(list));
        } else {
            mIdEmpty.setVisibility(View.VISIBLE);
            mIdTitleBar.showTvMenu(false);
            mIdGridview.setAdapter(new MyAdapter(list));
        }
    }

    private void initView() {
        mIdTitleBar = (TitleBarView) findViewById(R.id.id_title_bar);
        mIdEmpty = (LinearLayout) findViewById(R.id.id_empty);
        mIdGridview = (GridView) findViewById(R.id.id_gridview);
    }


    private void setTitle() {
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onMenuClick(View view) {
                LayoutDialogUtil.showSureDialog(GifHistoryListActivity.this, "温馨提示", "您是否要清空所有历史？\n清空后，本地文件也会一同删除哦", true, true, "取消", "确定", new LayoutDialogUtil.OnResultClickListener() {
                    @Override
                    public void result(boolean isSure) {
                        if (isSure) {
                            // Runs only on confirm, and the list is reloaded straight after so the
                            // empty view appears.
                            GifBeanSqlUtil.getInstance().delAll();
                            showListView();
                        }
                    }
                },false);
            }
        });
    }

    /**
     * Adapter over one snapshot of the list; each reload builds a new adapter instead of updating
     * this one.
     */
    private class MyAdapter extends BaseAdapter {
        private List<GifBean> mList;

        public MyAdapter(List<GifBean> mList) {
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The recycled view is ignored, so each call inflates a new cell and decodes a new
            // GifDrawable for it.
            View itemView = View.inflate(GifHistoryListActivity.this, R.layout.gif_item_gif_history, null);
            GifImageView gifImageView = (GifImageView) itemView.findViewById(R.id.gif_view);
            String gifPath = mList.get(i).getGifPath();
            try {
                GifDrawable gifDrawable = new GifDrawable(gifPath);
                gifImageView.setImageDrawable(gifDrawable);
                // A loop count of 0 makes android-gif-drawable repeat the animation without end.
                gifDrawable.setLoopCount(0);
            } catch (IOException e) {
                // A file that cannot be read leaves the cell without an image, but tapping it
                // still opens the path.
                e.printStackTrace();
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GifResultActivity.jump(GifHistoryListActivity.this, gifPath, false);
                }
            });
            return itemView;
        }
    }
}
