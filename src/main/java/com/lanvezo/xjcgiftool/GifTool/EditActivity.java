/*
 * Lets the user build a GIF from a list of image paths. On start it asks for one GIF, splits it
 * into frames saved as PNG files, and shows them in a three-column grid where frames can be added,
 * previewed, deleted and dragged into a new order. mStringList is the state every step shares, and
 * its last entry is treated as an empty-string placeholder that the adapter draws as the add
 * button. Inserts, moves and the final encode all work around that placeholder. The two seek bars
 * set output width and per-frame delay, and the start button decodes each real path to that width
 * and encodes them with YYGifSDK. It then records the file in the database and opens the result
 * screen.
 */
package com.lanvezo.xjcgiftool.GifTool;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvezo.xjcgiftool.AD.MyApp;
import com.lanvezo.xjcgiftool.Activity.BaseActivity;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBean;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBeanSqlUtil;
import com.lanvezo.xjcgiftool.R;
import com.lanvezo.xjcgiftool.Util.ImgUtil;
import com.lanvezo.xjcgiftool.Util.TimeUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;
import com.brabevel.yychosesdk.SDK.YYChoseSDK;
import com.brabevel.yychosesdk.models.album.entity.Photo;
import com.brabevel.yygiflibrary.Core.GifFrameBean;
import com.brabevel.yygiflibrary.YYGifSDK;
import com.brabevel.yyviewsdklibrary.Dialog.core.BasePopupView;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.brabevel.yyviewsdklibrary.View.roundedimageview.RoundedImageView;
import com.brabevel.yyviewsdklibrary.YYSDK;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class EditActivity extends BaseActivity implements View.OnClickListener {

    TitleBarView mIdTitleBar;
    SwipeMenuRecyclerView mIdSwipRecycleview;
    SeekBar mIdWidthSeekbar;
    TextView mIdPix;
    SeekBar mIdSeekbar;
    TextView mIdDelay;
    TextView mBtStart;

    /**
     * Frame file paths in display order; the last entry stands for the add button and is skipped
     * when encoding, so a list of size 1 holds no frames.
     */
    private List<String> mStringList = new ArrayList<String>();
    /**
     * Frame delay in tenths of a second, as set by the delay seek bar; 10 means 1.0 s.
     */
    private int mDelay = 10;
    /**
     * Output GIF width in pixels, passed both to decodeToWidth for each frame and to pngToGif.
     */
    private int mWidth = 1000;
    private CommonAdapter<String> mCommonAdapter;
    /**
     * Target file of the current encode, read again in the success callback to store it and open
     * it.
     */
    private File mFile;
    /**
     * Loading dialog of the running encode; set to null once dismissed so a later callback does
     * not dismiss it again.
     */
    private BasePopupView mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_gif_edit_gif);
        initView();
        mStringList.clear();
        mWidth = this.getResources().getDisplayMetrics().widthPixels ;
        mDelay = 10 ;
        mIdPix.setText(mWidth + "像素");
        // Labels start from the screen width and a delay of 10, shown as 1.0秒 because 10 / 10f
        // formats to 1.0 under the pattern 0.0.
        DecimalFormat df1 = new DecimalFormat("0.0");
        String delay = df1.format(mDelay / 10f);
        mIdDelay.setText(delay + "秒");

        // Asks for one GIF; cancelling the picker closes the screen, since there is nothing to
        // edit without a source.
        YYChoseSDK.getInstance(this).choseGif(1, new YYChoseSDK.OnSelectListener() {
            @Override
            public void onResult(ArrayList<Photo> photoList, boolean isOriginal) {
                for (Photo photo : photoList) {
                    String imgPath = photo.path;
                    List<GifFrameBean> mGifList = YYGifSDK.getInstance().getBitmapArrayByGif(imgPath);
                    Log.d("EditGifActivity00", "bitmapList.size():" + mGifList.size());
                    for (int i = 0; i < mGifList.size(); i++) {
                        try {
                            // Each decoded frame is written as a PNG in the app files dir, named
                            // by createID plus the frame index so the frames of one GIF get
                            // distinct names.
                            File outf = new File(MyApp.getContext().getFilesDir(), TimeUtils.createID() + i + ".png");
                            if (!outf.exists()) {
                                File parentPath = new File(outf.getParent());
                                parentPath.mkdirs();
                                outf.createNewFile();
                            }
                            String path = ImgUtil.saveBitmpToFile(mGifList.get(i).getBitmap(), outf);
                            // Each frame goes in just before the current last entry; when that
                            // entry is the empty placeholder added in onResume, frames keep their
                            // order in front of it: [''] becomes [f0, ''], then [f0, f1, ''].
                            if (mStringList.size() > 0) {
                                mStringList.add(mStringList.size() - 1, path);
                            } else {
                                mStringList.add(0, path);
                            }
                        } catch (IOException e) {
                            // A frame that fails to save is logged and left out, and the loop goes
                            // on with the next frame.
                            e.printStackTrace();
                        }
                    }
                    // Listeners and grid setup run after all frames of the picked GIF are in the
                    // list, once per picked GIF.
                    init();
                    initRecycle();
                }
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    /**
     * Wires the title bar back button and both seek bars. Setting progress at the end fires the
     * listeners when the value changes, so mWidth and mDelay take the seek bars' values; SeekBar
     * clamps progress to its max, so mWidth can end lower than the screen width.
     */
    private void init() {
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

            }
        });
        mIdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in tenths of a second: 25 shows as 2.5秒 and later becomes a frame
                // delay of 2500.
                mDelay = progress;
                DecimalFormat df1 = new DecimalFormat("0.0");
                String delay = df1.format(mDelay / 10f);
                mIdDelay.setText(delay + "秒");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mIdWidthSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used as the width in pixels with no scaling.
                mWidth = progress;
                mIdPix.setText(mWidth + "像素");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        int px = this.getResources().getDisplayMetrics().widthPixels ;
        mIdWidthSeekbar.setProgress(px);
        mIdSeekbar.setProgress(10);
    }

    /**
     * Makes sure the list holds at least the add-button placeholder, then builds a fresh adapter
     * over the same list, so the grid is rebound on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mStringList.size() == 0) {
            mStringList.add("");
        }
        showListView();
    }

    private void showListView() {
        mCommonAdapter = new CommonAdapter<String>(this, R.layout.gif_item_gif_edit, mStringList) {
            @Override
            protected void convert(final ViewHolder holder, final String imgPath, final int position) {
                RelativeLayout layout = holder.getView(R.id.id_top_layout);
                ImageView img_add = holder.getView(R.id.id_add);
                final RoundedImageView imageView = holder.getView(R.id.id_img);
                ImageView img_sort = holder.getView(R.id.img_sort);
                // The last position renders the add button instead of an image, so the placeholder
                // string is never handed to Glide.
                if (position == mStringList.size() - 1) {
                    layout.setVisibility(View.GONE);
                    img_add.setVisibility(View.VISIBLE);
                    img_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Picked images are inserted before the placeholder in pick order,
                            // e.g. [a, ''] plus b and c gives [a, b, c, ''].
                            YYChoseSDK.getInstance(EditActivity.this).chosePic(false, 5, new YYChoseSDK.OnSelectListener() {
                                @Override
                                public void onResult(ArrayList<Photo> photoList, boolean isOriginal) {
                                    if (photoList != null && photoList.size() > 0) {
                                        for (Photo photo : photoList) {
                                            String path = photo.path;
                                            mStringList.add(mStringList.size() - 1, path);
                                        }
                                        mCommonAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    });
                } else {
                    layout.setVisibility(View.VISIBLE);
                    img_add.setVisibility(View.GONE);

                    Glide.with(EditActivity.this)
                            .load(imgPath)
                            .into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            YYSDK.getInstance().showBigImg(EditActivity.this, imageView, imgPath, false);
                        }
                    });
                    holder.setOnClickListener(R.id.img_del, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 拖拽后不会重新绑定，所以取当前位置
                            int currentPosition = holder.getAdapterPosition();
                            // NO_POSITION means the holder is not bound to an adapter item right
                            // now; the click is ignored then rather than removing index -1.
                            if (currentPosition != RecyclerView.NO_POSITION) {
                                mStringList.remove(currentPosition);
                                notifyDataSetChanged();
                            }
                        }
                    });

                    // Dragging starts only from the sort handle, because long-press drag is turned
                    // off in initRecycle; returning false lets the touch continue to the view.
                    img_sort.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                mIdSwipRecycleview.startDrag(holder);
                            }
                            return false;
                        }
                    });
                }
            }
        };
        mIdSwipRecycleview.setAdapter(mCommonAdapter);
    }


    /**
     * Sets a three-column grid with 20 px spacing and handle-only dragging, and connects item
     * moves to sortData.
     */
    public void initRecycle() {

        mIdSwipRecycleview.setLayoutManager(new GridLayoutManager(this, 3));
        mIdSwipRecycleview.addItemDecoration(new MyItemDecoration(20));

        mIdSwipRecycleview.setItemViewSwipeEnabled(false);// 关闭侧滑删除。
        mIdSwipRecycleview.setLongPressDragEnabled(false);// 关闭长按拖拽排序。

        OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // 此方法在Item拖拽交换位置时被调用。
                // 第一个参数是要交换位置的Item的ViewHolder，
                // 第二个参数是目标位置的Item的ViewHolder。

                // 移动数据，并更新adapter。
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                // 最后一项是添加按钮的占位，不能拖到它上面。
                if (toPosition == mStringList.size() - 1) {
                    return false;
                }

                // sortData moves the list entry and notifies the adapter, so adapter positions
                // stay in step with mStringList during the drag.
                sortData(fromPosition, toPosition);

                // 返回true，表示支持拖拽。
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                // 此方法在Item在侧滑删除时被调用。
                srcHolder.getAdapterPosition();
            }
        };

        mIdSwipRecycleview.setOnItemMoveListener(mItemMoveListener);// 监听拖拽、更换位置。
        // Dims the dragged cell and switches its background to the red shape while dragging, and
        // restores full alpha and the normal background when the drag ends.
        mIdSwipRecycleview.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState == OnItemStateChangedListener.ACTION_STATE_IDLE) {
                    // 拖拽结束。

                    viewHolder.itemView.setAlpha(1f);
                    // id_main_layout is looked up inside the item view each time, since the holder
                    // here is the library's generic ViewHolder.
                    View view = viewHolder.itemView.findViewById(R.id.id_main_layout);
                    view.setBackgroundResource(R.drawable.shape_his_bottom);
                } else if (actionState == OnItemStateChangedListener.ACTION_STATE_DRAG) {
                    // 开始拖拽。

                    viewHolder.itemView.setAlpha(0.5f);
                    View view = viewHolder.itemView.findViewById(R.id.id_main_layout);
                    view.setBackgroundResource(R.drawable.shape_his_bottom_red);

                }
            }
        });
    }

    /**
     * Moves one entry by remove-then-insert, which shifts the items between the two positions by
     * one: from 0 to 2 turns [a, b, c, ''] into [b, c, a, '']. Exceptions are printed and not
     * rethrown.
     */
    public void sortData(int fromPosition, int toPosition) {
        try {
            mStringList.add(toPosition, mStringList.remove(fromPosition));
            mCommonAdapter.notifyItemMoved(fromPosition, toPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the same inset on all four sides of every cell, so two neighbouring cells end up 2 ×
     * space apart: 40 px with the 20 used here, against 20 px at the grid edge.
     */
    public class MyItemDecoration extends RecyclerView.ItemDecoration {

        int space;

        public MyItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }


    /**
     * Binds the layout views; it must run before init, initRecycle and showListView, which all use
     * these fields.
     */
    private void initView() {
        mIdTitleBar = (TitleBarView) findViewById(R.id.id_title_bar);
        mIdSwipRecycleview = (SwipeMenuRecyclerView) findViewById(R.id.id_swip_recycleview);
        mIdWidthSeekbar = (SeekBar) findViewById(R.id.id_width_seekbar);
        mIdPix = (TextView) findViewById(R.id.id_pix);
        mIdSeekbar = (SeekBar) findViewById(R.id.id_seekbar);
        mIdDelay = (TextView) findViewById(R.id.id_delay);
        mBtStart = (TextView) findViewById(R.id.bt_start);

        mBtStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_start) {
            // Size 1 or less means only the placeholder is left, so there is nothing to encode.
            if (mStringList.size() <= 1) {
                YYSDK.toast(YYSDK.YToastEnum.warn, "请至少选择一张图片");
                return;
            }
            mLoading = YYSDK.getInstance().showLoading(EditActivity.this, "处理中……");
            mLoading.show();
            try {
                mFile = null;
                // Output goes to the app files dir under a new createID name, and the file is
                // created before encoding starts.
                mFile = new File(MyApp.getContext().getFilesDir(), TimeUtils.createID() + ".gif");
                if (!mFile.exists()) {
                    File parentPath = new File(mFile.getParent());
                    parentPath.mkdirs();
                    mFile.createNewFile();
                }
                List<GifFrameBean> mGifList = new ArrayList<>();
                for (String path : mStringList) {
                    // Empty entries, i.e. the placeholder, are skipped; each real path is decoded
                    // to mWidth and given a delay of mDelay × 100, so the default 10 becomes 1000.
                    if (!TextUtils.isEmpty(path)) {
                        GifFrameBean bean = new GifFrameBean(ImgUtil.decodeToWidth(path, mWidth), mDelay * 100);
                        mGifList.add(bean);
                    }
                }
                // Dialog and navigation work in the result callback is posted with runOnUiThread,
                // so it does not depend on which thread pngToGif reports on.
                YYGifSDK.getInstance().pngToGif(mFile, mWidth, mGifList, new YYGifSDK.OnGifResultListener() {
                    @Override
                    public void result(boolean isSuc, String path) {
                        if (isSuc) {
                            YYSDK.toast(YYSDK.YToastEnum.success, "合并成功！");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mLoading != null) {
                                        mLoading.dismiss();
                                        mLoading = null;
                                    }
                                    // The new GIF is stored as an EditGif record before the result
                                    // screen opens and this screen closes.
                                    GifBeanSqlUtil.getInstance().add(new GifBean(null, mFile.getAbsolutePath(), GifToolEnum.EditGif.toString(), "", TimeUtils.getCurrentTime()));
                                    ResultActivity.jump(EditActivity.this, mFile.getAbsolutePath(), true);
                                    finish();
                                }
                            });
                        } else {
                            // On failure the path argument carries the error text shown to the
                            // user.
                            YYSDK.toast(YYSDK.YToastEnum.err, path);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mLoading != null) {
                                        mLoading.dismiss();
                                        mLoading = null;
                                    }
                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {
                // Reached when creating the file or decoding a frame throws; mLoading was set
                // before the try, so it is dismissed here directly.
                e.printStackTrace();
                mLoading.dismiss();
                mLoading = null;
                YYSDK.toast(YYSDK.YToastEnum.err, "操作失败");
            }
        }
    }
}
