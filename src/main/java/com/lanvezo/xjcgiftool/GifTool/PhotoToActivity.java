/*
 * Builds one GIF from several chosen images. A static path list backs a three-column grid whose
 * last entry is an empty-string placeholder drawn as the add cell. Picking inserts paths before
 * that placeholder, the delete button removes by current adapter position, and dragging a cell's
 * sort handle reorders the list through sortData. Two seek bars set the frame delay and the output
 * width. The start button decodes each non-empty path at that width and hands the frames to
 * YYGifSDK.pngToGif; on success it stores a GifBean row and opens ResultActivity with the new
 * file.
 */
package com.lanvezo.xjcgiftool.GifTool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.brabevel.yyviewsdklibrary.View.roundedimageview.RoundedImageView;
import com.brabevel.yyviewsdklibrary.YYSDK;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 多张图片合成GIF
 */
public class PhotoToActivity extends BaseActivity implements View.OnClickListener {
    SwipeMenuRecyclerView mIdSwipRecycleview;
    SeekBar mIdSeekbar;
    TextView mIdPix;
    TextView mIdDelay;
    SeekBar mIdWidthSeekbar;
    TextView mBtStart;
    private CommonAdapter<String> mCommonAdapter;
    /**
     * Static, so the list is shared by every instance of this activity and nothing here clears it
     * on finish(). Real image paths come first and the trailing "" entry stands for the add cell.
     */
    private static List<String> mStringList = new ArrayList<>();
    TitleBarView mIdTitleBar;
    /**
     * Frame delay in tenths of a second, as shown on the delay label: 10 reads as 1.0 s and
     * becomes 1000 when passed to GifFrameBean.
     */
    private int mDelay=10;
    /**
     * Target width in pixels, used both to decode each image and as the GIF width; it starts as
     * the screen width.
     */
    private int mWidth=1000;
    /**
     * Kept as a field because the success callback reads its path after onClick has returned.
     */
    private File mFile;
    /**
     * Set back to null once dismissed, so a later callback does not dismiss it again.
     */
    private BasePopupView mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_gif_photo_to_gif);
        initView();
        init();
        initRecycle();
        // Both fields are set directly after init() because setProgress clamps to the bar's max
        // and fires the listener only when the value changes.
        mWidth=getResources().getDisplayMetrics().widthPixels;
        mDelay=10;
        mIdPix.setText(mWidth+"像素");
        // DecimalFormat("0.0") on mDelay / 10 gives one decimal place: 10 shows "1.0", 25 shows
        // "2.5".
        String format = new DecimalFormat("0.0").format((float)mDelay/10);
        mIdDelay.setText(format+"秒");
    }

    private void init() {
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

            }
        });


        // The raw progress becomes mDelay in tenths of a second; only the label is formatted.
        mIdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mDelay=progress;
                String format = new DecimalFormat("0.0").format((float)mDelay/10);
                mIdDelay.setText(format+"秒");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The width follows the raw progress, so the bar's max bounds the output width.
        mIdWidthSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mWidth=progress;
                mIdPix.setText(mWidth+"像素");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Starts the width bar at the screen width, clamped to its max, and the delay bar at 10
        // (1.0 s).
        int i = getResources().getDisplayMetrics().widthPixels;
        mIdWidthSeekbar.setProgress(i);
        mIdSeekbar.setProgress(10);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeds the placeholder on first show; afterwards the list already ends with it.
        if (mStringList.size()==0){
            mStringList.add("");
        }
        // A new adapter is built on every resume, bound to the same static list.
        showListView();
    }

    private void showListView() {
        mCommonAdapter = new CommonAdapter<String>(
                PhotoToActivity.this, R.layout.gif_item_gif_edit, mStringList) {
            @Override
            protected void convert(final ViewHolder holder, final String imgPath, final int position) {
                RelativeLayout idTopLayout = holder.getView(R.id.id_top_layout);
                ImageView idAdd = holder.getView(R.id.id_add);
                final RoundedImageView idImg = holder.getView(R.id.id_img);
                ImageView imgSort = holder.getView(R.id.img_sort);
                // The last position is the add cell; every other position shows an image with
                // enlarge, delete and drag controls.
                if (position == mStringList.size() - 1) {
                    idTopLayout.setVisibility(View.GONE);
                    idAdd.setVisibility(View.VISIBLE);
                    idAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Picked photos are inserted at size() - 1 so the placeholder stays at
                            // the end: ["a", ""] plus b and c gives ["a", "b", "c", ""].
                            YYChoseSDK.getInstance(PhotoToActivity.this).chosePic(false, 5, new YYChoseSDK.OnSelectListener() {
                                @Override
                                public void onResult(ArrayList<Photo> photos, boolean isVideo) {
                                    if (photos != null && photos.size() > 0) {
                                        for (Photo photo : photos) {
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
                    idTopLayout.setVisibility(View.VISIBLE);
                    idAdd.setVisibility(View.GONE);
                    Glide.with(PhotoToActivity.this).load(imgPath).into(idImg);
                    idImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            YYSDK.getInstance().showBigImg(PhotoToActivity.this, idImg, imgPath, false);
                        }
                    });
                    holder.setOnClickListener(R.id.img_del, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 拖拽后不会重新绑定，需取当前位置
                            int currentPosition = holder.getAdapterPosition();
                            // A holder with no current adapter position is not tied to a row, so
                            // the click is dropped.
                            if (currentPosition == RecyclerView.NO_POSITION) {
                                return;
                            }
                            mStringList.remove(currentPosition);
                            // This is the adapter's own notifyDataSetChanged, so every cell
                            // rebinds and the add cell takes the new last position.
                            notifyDataSetChanged();
                        }
                    });

                    // Dragging starts only on a touch-down on the sort handle, because long-press
                    // dragging is switched off in initRecycle. Returning false lets the touch go
                    // on to other handlers.
                    imgSort.setOnTouchListener(new View.OnTouchListener() {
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


    public void initRecycle() {

            // Three columns, and the decoration puts 20 px on each side of every cell, so
            // neighbouring cells sit 40 px apart.
            mIdSwipRecycleview.setLayoutManager(new GridLayoutManager(this, 3));
            mIdSwipRecycleview.addItemDecoration(new MyItemDecoration(20));
            mIdSwipRecycleview.setItemViewSwipeEnabled(false); // 声明RecyclerView是否可以左右滑动。
            mIdSwipRecycleview.setLongPressDragEnabled(false); // 关闭长按拖拽
            // 监听拖拽，更新UI和数据源。

            OnItemMoveListener mOnItemMoveListener = new OnItemMoveListener() {

                // Called as a dragged cell passes over another. Returning true confirms the move;
                // returning false keeps the cell where it was.
                @Override
                public boolean onItemMove(RecyclerView.ViewHolder srcView, RecyclerView.ViewHolder targetView) {
                    int formPosition = srcView.getAdapterPosition();
                    int toPosition = targetView.getAdapterPosition();
                    // The last cell is the add placeholder; nothing may be dropped on it.
                    if (toPosition == mStringList.size() - 1) {
                        return false;
                    }
                    sortData(formPosition, toPosition);
                    return true;
                }

                @Override
                public void onItemDismiss(RecyclerView.ViewHolder srcView) {
                    int adapterPosition = srcView.getAdapterPosition();
                }
            };
            mIdSwipRecycleview.setOnItemMoveListener(mOnItemMoveListener);// 监听拖拽，更新UI。

            // 拖拽时改变Item的透明度和背景
            OnItemStateChangedListener mOnItemStateChangedListener = new OnItemStateChangedListener() {

                // While a cell is dragged it is half transparent on the red background; at idle
                // both are restored.
                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder srcView, int actionState) {
                    if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                        srcView.itemView.setAlpha(1);
                        srcView.itemView.findViewById(R.id.id_main_layout).setBackgroundResource(R.drawable.shape_his_bottom);
                    } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                        srcView.itemView.setAlpha(0.5f);
                        srcView.itemView.findViewById(R.id.id_main_layout).setBackgroundResource(R.drawable.shape_his_bottom_red);
                    }
                }
            };
            mIdSwipRecycleview.setOnItemStateChangedListener(mOnItemStateChangedListener);

    }


    /**
     * 把fromPosition的项移到toPosition并刷新列表，与notifyItemMoved在表格中的移动一致
     * @param fromPosition
     * @param toPosition
     */
    public void sortData(int fromPosition, int toPosition) {
        try {
            // remove shifts the later items down before add inserts, which matches
            // notifyItemMoved: [a, b, c, ""] with 0 → 2 becomes [b, c, a, ""]. Any exception is
            // caught and only logged.
            mStringList.add(toPosition, mStringList.remove(fromPosition));
            mCommonAdapter.notifyItemMoved(fromPosition, toPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdSwipRecycleview =  findViewById(R.id.id_swip_recycleview);
        mIdWidthSeekbar =  findViewById(R.id.id_width_seekbar);
        mIdPix =  findViewById(R.id.id_pix);
        mIdSeekbar =  findViewById(R.id.id_seekbar);
        mIdDelay =  findViewById(R.id.id_delay);
        mBtStart =  findViewById(R.id.bt_start);
        mBtStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_start) {
            // A size of 1 or less means only the placeholder is in the list.
            if (mStringList.size() <= 1) {
                YYSDK.toast(YYSDK.YToastEnum.warn,"请至少选择一张图片");
                return;
            }
            mLoading = YYSDK.getInstance().showLoading(this,"处理中……");
            mLoading.show();
            try {
                // Each output gets a new name from TimeUtils.createID() in the app's internal
                // files directory, and the parent directory is created first if needed.
                mFile = new File(MyApp.getContext().getFilesDir(), TimeUtils.createID() + ".gif");
                if (!mFile.exists()) {
                    new File(mFile.getParent()).mkdirs();
                    mFile.createNewFile();
                }
                List<GifFrameBean> frameBeans = new ArrayList<>();
                // The empty placeholder path is skipped, so only real images become frames.
                for (String path : mStringList) {
                    if(TextUtils.isEmpty(path)){
                        continue;
                    }
                    Log.d("TAG", "图片列表：" + path);
                    // decodeToWidth returns null when the file cannot be decoded.
                    Bitmap bitmap = ImgUtil.decodeToWidth(path, mWidth);
                    // mDelay * 100: a bar value of 10 gives 1000 per frame, the 1.0 s shown on the
                    // label.
                    GifFrameBean gifFrameBean = new GifFrameBean(bitmap, mDelay * 100);
                    frameBeans.add(gifFrameBean);
                }

                // pngToGif gets the same width the frames were decoded to. Closing the dialog, the
                // database insert and leaving the screen are posted with runOnUiThread, so they
                // run on the main thread whichever thread delivers the result.
                YYGifSDK.getInstance().pngToGif(mFile.getAbsoluteFile(), mWidth, frameBeans, new YYGifSDK.OnGifResultListener() {
                    @Override
                    public void result(boolean b, String string) {
                        if (b){
                            YYSDK.toast(YYSDK.YToastEnum.success,"合并成功！");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if(mLoading != null){
                                        mLoading.dismiss();
                                        mLoading = null;
                                    }
                                    // The history row keeps the file path, the PhotoToGif tool
                                    // name and the current time.
                                    GifBeanSqlUtil.getInstance().add(new GifBean(null,mFile.getAbsolutePath(), GifToolEnum.PhotoToGif.toString(),"", TimeUtils.getCurrentTime()));
                                    ResultActivity.jump(PhotoToActivity.this,mFile.getAbsolutePath(),true);
                                    // The editor closes after handing the file to ResultActivity.
                                    finish();
                                }
                            });

                        }else {
                            ToastUtil.err("合并失败");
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
                // Errors while creating the file or building frames end here. onClick runs on the
                // UI thread, so the dialog is closed directly.
                e.printStackTrace();
                mLoading.dismiss();
                mLoading = null;
                ToastUtil.err("合并失败");
            }

        }
    }

    /**
     * Gives every grid cell the same space on all four sides, so adjacent cells are separated by
     * twice that value.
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


}
