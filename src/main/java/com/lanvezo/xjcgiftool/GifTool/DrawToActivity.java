/*
 * Lets the user draw pictures one by one through the drawing SDK, arrange them in a reorderable
 * three-column grid and merge them into an animated GIF with a chosen frame delay and output
 * width. The static mStringList holds the saved image paths and always ends with an empty-string
 * placeholder that renders as the add cell; drawing inserts before it, deleting and dragging edit
 * it in place, and the merge skips it. onCreate binds the views, wires the title bar and seek
 * bars, configures the grid, then sets the default width and delay. onResume rebuilds the adapter
 * over the shared list. The start button decodes each path into a frame, hands them to YYGifSDK,
 * and on success stores a history record and opens ResultActivity.
 */
package com.lanvezo.xjcgiftool.GifTool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.brabevel.drawsdklibrary.SDK.DrawViewSDK;
import com.brabevel.yygiflibrary.Core.GifFrameBean;
import com.brabevel.yygiflibrary.YYGifSDK;
import com.brabevel.yyviewsdklibrary.Dialog.core.BasePopupView;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.brabevel.yyviewsdklibrary.View.roundedimageview.RoundedImageView;
import com.brabevel.yyviewsdklibrary.YYSDK;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DrawToActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Frame delay in tenths of a second, as set by the delay seek bar; the label shows mDelay / 10
     * and the encoder receives mDelay * 100 per frame.
     */
    private int mDelay = 10;
    /**
     * Output width in pixels passed to pngToGif; onCreate resets it to the screen width after the
     * seek bar listener is attached.
     */
    private int mWidth = 1000;

    private CommonAdapter<String> mCommonAdapter;
    /**
     * Static, so the paths stay in the list for the life of the process across instances of this
     * activity; the last entry is the empty placeholder for the add cell.
     */
    private static List<String> mStringList = new ArrayList<String>();

    TitleBarView mIdTitleBar;
    SwipeMenuRecyclerView mIdSwipRecycleview;
    SeekBar mIdWidthSeekbar;
    TextView mIdPix;
    SeekBar mIdSeekbar;
    TextView mIdDelay;
    TextView mBtStart;

    /**
     * Loading dialog shown while merging; nulled after dismissal so later callbacks skip it.
     */
    private BasePopupView mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_gif_draw_to_gif);
        // initView must run first because init and initRecycle use the view fields it assigns.
        initView();
        init();
        initRecycle();

        // Overrides whatever the width seek bar listener stored during init, so the starting width
        // is always the full screen width.
        mWidth = getResources().getDisplayMetrics().widthPixels;
        mDelay = 10;
        mIdPix.setText(mWidth + "像素");
        DecimalFormat df = new DecimalFormat("0.0");
        // One decimal place of tenths, e.g. the default 10 gives 10 / 10f = 1.0 and the label
        // reads 1.0秒.
        String s = df.format(mDelay / 10f);
        mIdDelay.setText(s + "秒");
    }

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
                // The progress is stored as tenths of a second, e.g. progress 5 shows 0.5秒 and
                // later yields 5 * 100 = 500 per frame.
                mDelay = progress;
                DecimalFormat df = new DecimalFormat("0.0");
                String s = df.format(mDelay / 10f);
                mIdDelay.setText(s + "秒");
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

        int width = getResources().getDisplayMetrics().widthPixels;
        // Setting progress fires the listener above when the value changes, so mWidth and its
        // label follow the seek bar.
        mIdWidthSeekbar.setProgress(width);
        mIdSeekbar.setProgress(10);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Seeds the add-cell placeholder the first time; drawn images are later inserted in front
        // of it, so it stays last.
        if (mStringList.size() == 0)
            mStringList.add("");

        // Builds a new adapter over the same list on each resume, so the grid reflects any paths
        // kept in the static list.
        showListView();
    }


    private void showListView() {
        mCommonAdapter = new CommonAdapter<String>(this, R.layout.gif_item_gif_edit, mStringList) {
            @Override
            protected void convert(ViewHolder holder, String path, final int position) {
                RelativeLayout rlImg = holder.getView(R.id.id_top_layout);
                ImageView add = holder.getView(R.id.id_add);
                final RoundedImageView imageView = holder.getView(R.id.id_img);
                ImageView imgSort = holder.getView(R.id.img_sort);
                // The last position is always the placeholder, so it shows only the add button and
                // skips the image, delete and drag handlers.
                if (position == mStringList.size() - 1) {
                    rlImg.setVisibility(View.GONE);
                    add.setVisibility(View.VISIBLE);
                    add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the drawing screen; the callback gets a success flag and the
                            // drawn bitmap.
                            DrawViewSDK.getInstance().startDraw(DrawToActivity.this, new DrawViewSDK.OnBitmapListener() {
                                @Override
                                public void result(boolean b, Bitmap bitmap) {
                                    try {
                                        if (b) {
                                            // Saves the drawing as a PNG under a generated id, and
                                            // the returned path becomes the list entry.
                                            String newPath = ImgUtil.saveBitmpToAPPWhite(bitmap, TimeUtils.createID() + ".png");
                                            if (mStringList.size() > 0) {
                                                // Inserting at size - 1 keeps the placeholder last,
                                                // e.g. [a, ""] becomes [a, new, ""].
                                                mStringList.add(mStringList.size() - 1, newPath);
                                            } else {
                                                mStringList.add(0, newPath);
                                            }
                                            // A full refresh is needed because the placeholder's
                                            // old position now holds an image cell and must be
                                            // rebound.
                                            mCommonAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    rlImg.setVisibility(View.VISIBLE);
                    add.setVisibility(View.GONE);
                    // Glide loads the thumbnail straight from the saved file path.
                    Glide.with(DrawToActivity.this).load(path).into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shows the full image, using the thumbnail view as the source for the
                            // preview.
                            YYSDK.getInstance().showBigImg(DrawToActivity.this, imageView, path, false);
                        }
                    });

                    holder.setOnClickListener(R.id.img_del, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 拖拽后不会重新绑定，需取当前位置
                            int currentPosition = holder.getAdapterPosition();
                            // A holder being removed or not yet laid out has no position, so the
                            // tap is ignored instead of removing a wrong index.
                            if (currentPosition == RecyclerView.NO_POSITION) {
                                return;
                            }
                            mStringList.remove(currentPosition);
                            // A full refresh rebinds every cell, which also refreshes each cell's
                            // add or image state after the shift.
                            notifyDataSetChanged();
                        }
                    });

                    imgSort.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Long-press dragging is disabled, so a drag starts only when the sort
                            // handle is touched; returning false leaves the touch to other
                            // handlers.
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

    public void initRecycle() {
        // Three images per row.
        int spanCount = 3;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        mIdSwipRecycleview.setLayoutManager(gridLayoutManager);
        // Pads every side of each cell by 20 px.
        mIdSwipRecycleview.addItemDecoration(new MyItemDecoration(20));
        mIdSwipRecycleview.setItemViewSwipeEnabled(false);//关闭左右滑动关能
        mIdSwipRecycleview.setLongPressDragEnabled(false);//是否可拖拽

        // Keeps mStringList in the same order as the grid while an item is dragged.
        OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                // The last cell is the add placeholder; nothing may be dropped on it.
                if (toPosition == mStringList.size() - 1) {
                    return false;
                }
                sortData(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                int position = srcHolder.getAdapterPosition();
            }
        };
        mIdSwipRecycleview.setOnItemMoveListener(mItemMoveListener);// 监听拖拽，更新UI。

        OnItemStateChangedListener mItemStateChangedListener = new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Idle restores full opacity and the normal background after a drag ends.
                if (actionState == OnItemStateChangedListener.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setAlpha(1f);
                    View layout = viewHolder.itemView.findViewById(R.id.id_main_layout);
                    layout.setBackgroundResource(R.drawable.shape_his_bottom);
                } else if (actionState == OnItemStateChangedListener.ACTION_STATE_DRAG) {
                    // While dragging, the cell is dimmed to half opacity and given the red
                    // background.
                    viewHolder.itemView.setAlpha(0.5f);
                    View layout = viewHolder.itemView.findViewById(R.id.id_main_layout);
                    layout.setBackgroundResource(R.drawable.shape_his_bottom_red);
                }
            }
        };
        mIdSwipRecycleview.setOnItemStateChangedListener(mItemStateChangedListener);// 监听Item的选择状态。

    }

    /**
     * Adds the same padding on all four sides, so neighbouring cells sit 2 * space apart (40 px
     * for 20) and outer cells space from the edge.
     */
    public class MyItemDecoration extends RecyclerView.ItemDecoration {
        int space = 0;

        public MyItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }

    /**
     * Moves the dragged item to the target position, as notifyItemMoved moves it in the grid, so
     * the list keeps the grid's order.
     */
    public void sortData(int fromPosition, int toPosition) {
        try {
            // Remove then insert at the target, e.g. [a, b, c, ""] moved 0 to 2 becomes [b, c, a,
            // ""]; a bad index is caught and logged, leaving the list unchanged.
            mStringList.add(toPosition, mStringList.remove(fromPosition));
            mCommonAdapter.notifyItemMoved(fromPosition, toPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
            // A size of one means only the placeholder is present, so at least one drawn image is
            // required.
            if (mStringList.size() <= 1) {
                YYSDK.toast(YYSDK.YToastEnum.warn, "请至少选择一张图片");
                return;
            }
            // The dialog is created before the try block, so the catch below can dismiss it.
            mLoading = YYSDK.getInstance().showLoading(this, "处理中……");
            mLoading.show();



            //合并

            try {
                // Each merge writes to a new GIF named by a generated id in the app's internal
                // files directory; the parent directory is created if absent.
                mFile = new File(MyApp.getContext().getFilesDir(), TimeUtils.createID() + ".gif");
                if (!mFile.exists()) {
                    new File(mFile.getParent()).mkdirs();
                    mFile.createNewFile();
                }

                List<GifFrameBean> gifFrameBeanList = new ArrayList<>();

                for (String s : mStringList) {
                    // Skips the empty placeholder, so only real drawings become frames.
                    if (!TextUtils.isEmpty(s)) {
                        // Every frame gets the same delay, mDelay * 100, e.g. 1.5秒 (mDelay 15)
                        // gives 1500.
                        GifFrameBean gifFrameBean = new GifFrameBean(BitmapFactory.decodeFile(s), mDelay * 100);
                        gifFrameBeanList.add(gifFrameBean);
                    }
                }
                // The result is reported through the listener, with a message string on failure.
                YYGifSDK.getInstance().pngToGif(mFile, mWidth, gifFrameBeanList, new YYGifSDK.OnGifResultListener() {
                    @Override
                    public void result(boolean b, String s) {
                        if (b) {
                            YYSDK.toast(YYSDK.YToastEnum.success, "合并成功！");
                            // Dismissal, the database insert and navigation are posted with
                            // runOnUiThread because they touch views and start an activity from
                            // the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mLoading != null) {
                                        mLoading.dismiss();
                                        mLoading = null;
                                    }

                                    // Records the new GIF's path and its tool type with the
                                    // current time so it appears in the history list.
                                    GifBeanSqlUtil.getInstance().add(new GifBean(null, mFile.getAbsolutePath(), GifToolEnum.DrawToGif.toString(), "", TimeUtils.getCurrentTime()));
                                    //跳转
                                    ResultActivity.jump(DrawToActivity.this, mFile.getAbsolutePath(), true);
                                    // Closes this screen so back from the result page does not
                                    // return to the editor.
                                    finish();
                                }
                            });
                        } else {
                            // The failure message from the encoder is shown as is and the user
                            // stays on this screen to retry.
                            YYSDK.toast(YYSDK.YToastEnum.err, s);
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
                e.printStackTrace();
                // Covers errors thrown while creating the file or decoding frames, before any
                // callback runs.
                mLoading.dismiss();
                mLoading = null;
                YYSDK.toast(YYSDK.YToastEnum.err, "操作失败");
            }

        }
    }

    /**
     * Path of the GIF being produced, set on each merge and read by the result callback to store
     * and open it.
     */
    private File mFile;

}
