/*
 * Lists saved GIF records as a grid of animated previews and shows an empty-state view when there
 * are none. The list is reloaded from GifBeanSqlUtil on every onResume, so changes made on other
 * screens appear on return. The title-bar menu asks for confirmation, deletes all records and
 * reloads the same way. Tapping a preview opens ResultActivity with that GIF's path and false as
 * the last argument.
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
import com.lanvezo.xjcgiftool.GifTool.ResultActivity;
import com.lanvezo.xjcgiftool.R;
import com.lanvezo.xjcgiftool.Util.LayoutDialogUtil;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class HistoryListActivity extends BaseActivity {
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
        // Reloading here rather than in onCreate refreshes the grid each time the user comes back,
        // such as from ResultActivity.
        showListView();
    }

    private void showListView() {
        List<GifBean> gifInfoBeans = GifBeanSqlUtil.getInstance().searchAll();
        // Both branches set a new adapter; for an empty list it has zero items, which clears any
        // previews left from before a delete-all. The menu is shown only when there is something
        // to clear.
        if (gifInfoBeans.size() > 0) {
            mIdEmpty.setVisibility(View.GONE);
            mIdTitleBar.showTvMenu(true);
            mIdGridview.setAdapter(new MyAdapter(gifInfoBeans));

        } else {
            mIdEmpty.setVisibility(View.VISIBLE);
            mIdTitleBar.showTvMenu(false);
            mIdGridview.setAdapter(new MyAdapter(gifInfoBeans));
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
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onMenuClick(View v) {
                LayoutDialogUtil.showSureDialog(HistoryListActivity.this,
                        "温馨提示",
                        "您是否要清空所有历史？\n清空后，本地文件也会一同删除哦",
                        true,
                        true,
                        "取消",
                        "确定",
                        new LayoutDialogUtil.OnResultClickListener() {
                            @Override
                            public void result(boolean isOK) {
                                if (isOK) {
                                    // Reload right after deleting so the grid and the empty view
                                    // match the cleared table.
                                    GifBeanSqlUtil.getInstance().delAll();
                                    showListView();
                                }
                            }
                        });
            }
        });
    }


    private class MyAdapter extends BaseAdapter {
        private List<GifBean> mList;

        public MyAdapter(List<GifBean> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // convertView is ignored and a new row view is inflated on every call, so scrolling
            // back to a row decodes its GIF again.
            View view = View.inflate(HistoryListActivity.this,
                    R.layout.gif_item_gif_history, null);
            GifImageView gifImageView = view.findViewById(R.id.gif_view);
            // Captured as final so the click listener opens the path of this row.
            final String gifPath = mList.get(position).getGifPath();

            try {
                // Decodes the file at the stored path; if it cannot be read, the IOException is
                // only printed and the cell stays blank but can still be clicked.
                GifDrawable gifDrawable = new GifDrawable(gifPath);
                gifImageView.setImageDrawable(gifDrawable);
                // A loop count of 0 makes the animation repeat endlessly.
                gifDrawable.setLoopCount(0);
            } catch (IOException e) {
                e.printStackTrace();
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResultActivity.jump(HistoryListActivity.this,
                            gifPath,
                            false);
                }
            });
            return view;
        }
    }
}
