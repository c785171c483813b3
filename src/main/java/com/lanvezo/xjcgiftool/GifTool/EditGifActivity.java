/*
 * Builds a new GIF from an editable grid of frames: it splits one chosen GIF into PNG files in app
 * storage, lets the user reorder, delete and add still images, then encodes the list into a GIF
 * file. mStringList is the shared model, with image paths followed by an empty-string entry that
 * the grid draws as the add button; onResume adds that entry when the list is empty. The delay and
 * width sliders set mDelay and mWidth, which the start button reads when it decodes each path and
 * hands the frames to YYGifSDK. On success the file is recorded in the database and the result
 * screen opens.
 */
package com.lanvezo.xjcgiftool.GifTool;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.lanvezo.xjcgiftool.Activity.GifBaseActivity;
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

/**
 * Only the start button is routed through onClick; every other view gets its own listener.
 */
public class EditGifActivity extends GifBaseActivity implements View.OnClickListener {


    TitleBarView mIdTitleBar;
    SwipeMenuRecyclerView mIdSwipRecycleview;
    SeekBar mIdSeekbar;
    TextView mIdDelay;
    TextView mBtStart;

    /**
     * Frame paths in output order, as drawn by the grid. Its last entry is the empty-string add
     * placeholder, so new images are inserted at size() - 1 and the start button treats a size of
     * 1 or less as having no frames.
     */
    private List<String> mStringList = new ArrayList<>();
    private CommonAdapter<String> mCommonAdapter;
    private int mDelay = 10; //帧间隔（0.1秒为单位）
    private File mFile;
    /**
     * Output width in pixels. The 1000 default is replaced by the screen width in onCreate and
     * then by the width slider.
     */
    private int mWidth = 1000;//默认宽度
    SeekBar mIdWidthSeekbar;
    private BasePopupView mLoading;
    TextView mIdPix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_gif_edit_gif);
        initView();
        mStringList.clear();
        // Starts the output at the screen width, e.g. 1080 on a 1080-pixel-wide display, matching
        // the width slider's starting value set in init().
        mWidth = this.getResources().getDisplayMetrics().widthPixels;
        mDelay = 10;
        mIdPix.setText(mWidth + "像素");
        // Shows the delay in seconds with one decimal place: 10 tenths shows as "1.0".
        String format = new DecimalFormat("0.0").format((float) mDelay / 10f);
        mIdDelay.setText(format + "秒");
        // Asks for exactly one GIF. Cancelling closes the screen, because there is nothing to edit
        // without it.
        YYChoseSDK.getInstance(this).choseGif(1, new YYChoseSDK.OnSelectListener() {
            @Override
            public void onResult(ArrayList<Photo> selectedList, boolean isOriginalPicture) {
                for (Photo photo : selectedList) {
                    String photoPath = photo.path;
                    // Decodes every frame of the chosen GIF into bitmaps, in playback order.
                    List<GifFrameBean> bitmapList = YYGifSDK.getInstance().getBitmapArrayByGif(photoPath);
                    Log.d("EditGifActivity00", "bitmapList.size():" + bitmapList.size());

                    //拆解Gif图
                    for (int i = 0; i <bitmapList.size(); i++) {
                        File file;
                        try {
                            // Each frame becomes its own PNG in internal storage. The loop index
                            // is appended to the generated ID, so frames from one GIF get distinct
                            // file names.
                            file = new File(MyApp.getContext().getFilesDir()
                                    , TimeUtils.createID() + i + ".png");
                            if (!file.exists()) {
                                new File(file.getParent()).mkdirs();
                                file.createNewFile();
                            }
                            Bitmap bitmap = bitmapList.get(i).getBitmap();
                            String bitmpToFile = ImgUtil.saveBitmpToFile(bitmap, file);
                            // Inserting before the last entry keeps the add placeholder at the end
                            // and the frames in order: [""] becomes [f0, ""], then [f0, f1, ""].
                            // On an empty list the frame goes to index 0.
                            if (mStringList.size() > 0) {
                                mStringList.add(mStringList.size() - 1, bitmpToFile);
                            } else {
                                mStringList.add(0, bitmpToFile);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Listeners and grid setup run only after the frames are in the list, once for
                    // each chosen photo.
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

    private void init() {
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onMenuClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
        mIdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress is the delay in tenths of a second: 25 shows as "2.5秒".
                mDelay = progress;
                String format = new DecimalFormat("0.0").format((float) mDelay / 10f);
                mIdDelay.setText(format + "秒");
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
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress is used directly as the output width in pixels.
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
        // These calls come after the listeners are registered, so a change of progress updates
        // mWidth, mDelay and their labels. SeekBar clamps the screen width to the bar's maximum.
        int width = this.getResources().getDisplayMetrics().widthPixels;
        mIdWidthSeekbar.setProgress(width);
        mIdSeekbar.setProgress(10);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The empty string is the add-button cell, so the grid is never empty.
        if (mStringList.size() == 0) {
            mStringList.add("");
        }
        // Builds a new adapter over mStringList on every resume, so the grid shows any entries
        // added while the screen was away.
        showListView();
    }

    /**
     * 初始化listview
     */
    private void showListView() {
        mCommonAdapter = new CommonAdapter<String>(this, R.layout.gif_item_gif_edit,
                mStringList) {
            @Override
            protected void convert(ViewHolder holder, String o, final int position) {
                final RelativeLayout rlTop = holder.getView(R.id.id_top_layout);
                final ImageView imgAdd = holder.getView(R.id.id_add);
                final RoundedImageView roundedImageView = holder.getView(R.id.id_img);
                ImageView imgSort = holder.getView(R.id.img_sort);
                //最后一项为添加按钮
                if (position == mStringList.size() - 1) {
                    rlTop.setVisibility(View.GONE);
                    imgAdd.setVisibility(View.VISIBLE);
                    imgAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Picks up to 5 still images. Each is inserted before the placeholder
                            // in pick order: [f0, ""] plus p1 and p2 gives [f0, p1, p2, ""].
                            YYChoseSDK.getInstance(EditGifActivity.this).chosePic(false, 5, new YYChoseSDK.OnSelectListener() {
                                @Override
                                public void onResult(ArrayList<Photo> selectedList, boolean isOriginalPicture) {
                                    if (selectedList == null || selectedList.size() <= 0) {
                                        return;
                                    }
                                    for (Photo photo : selectedList) {
                                        String photoPath = photo.path;
                                        mStringList.add(mStringList.size() - 1, photoPath);
                                    }

                                    mCommonAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    });
                } else {
                    rlTop.setVisibility(View.VISIBLE);
                    imgAdd.setVisibility(View.GONE);
                    // Glide loads the image from the stored path into the thumbnail.
                    Glide.with(EditGifActivity.this).load(o).into(roundedImageView);
                    roundedImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            YYSDK.getInstance().showBigImg(EditGifActivity.this, roundedImageView, o, false);
                        }
                    });
                    holder.setOnClickListener(R.id.img_del, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 拖拽后position可能已过期，取当前位置
                            int currentPosition = holder.getAdapterPosition();
                            if (currentPosition != RecyclerView.NO_POSITION) {
                                mStringList.remove(currentPosition);
                                notifyDataSetChanged();
                            }
                        }
                    });
                    // Long-press drag is disabled in initRecycle, so pressing the sort handle is
                    // the only way to start a drag. Returning false leaves the touch unconsumed.
                    imgSort.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if(motionEvent.getAction()== MotionEvent.ACTION_DOWN){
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
        // Three columns. The decoration below puts 20 pixels on every side of each cell.
        mIdSwipRecycleview.setLayoutManager(new GridLayoutManager(this, 3));
        mIdSwipRecycleview.addItemDecoration(new MyItemDecoration(20));
        mIdSwipRecycleview.setItemViewSwipeEnabled(false);//禁用侧滑
        // Dragging is started only from the sort handle in each cell, and swiping is off, so cells
        // cannot be dismissed.
        mIdSwipRecycleview.setLongPressDragEnabled(false);

        // 设置Item拖拽监听。
        OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                    // Adapter positions reflect earlier moves, unlike the position captured when
                    // the item was bound.
                    int fromPosition = srcHolder.getAdapterPosition();
                    int toPosition = targetHolder.getAdapterPosition();
                    // The last cell is the add placeholder; nothing may be dropped on it.
                    if (toPosition == mStringList.size() - 1) {
                        return false;
                    }
                    // 移动数据，并更新adapter。
                    sortData(fromPosition, toPosition);
                // True reports the move as applied. The placeholder check above returns false, so
                // nothing is moved onto the add cell.
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                int adapterPosition = srcHolder.getAdapterPosition();
            }
        };
        mIdSwipRecycleview.setOnItemMoveListener(mItemMoveListener);// 监听拖拽移动，更新UI。

        mIdSwipRecycleview.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Gives visual feedback: a dragged cell turns half transparent with the red
                // background, and it is restored to full opacity and the normal background once
                // the drag ends.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    // 拖拽完成。
                    viewHolder.itemView.setAlpha(1);
                    View view = viewHolder.itemView.findViewById(R.id.id_main_layout);
                    view.setBackgroundResource(R.drawable.shape_his_bottom);

                } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    // 正在拖拽中。
                    viewHolder.itemView.setAlpha(0.5f);
                    View view = viewHolder.itemView.findViewById(R.id.id_main_layout);
                    view.setBackgroundResource(R.drawable.shape_his_bottom_red);
                }
            }

        });
    }

    /**
     * Moves one entry by removing it and re-inserting it at the target index: moving 0 to 2 in [a,
     * b, c, ""] gives [b, c, a, ""]. The grid is then told about the same move.
     */
    public void sortData(int fromPosition, int toPosition) {
        try {
            // The list is changed before the grid is notified, so the redraw reads the new order.
            // remove and add throw for -1 (NO_POSITION) or an out-of-range index; the catch only
            // logs it.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_start:
                // One entry or fewer means only the add placeholder is present, so there is
                // nothing to encode.
                if (mStringList.size() <= 1) {
                    YYSDK.toast(YYSDK.YToastEnum.warn, "请至少选择一张图片");
                    return;
                }
                // The loading dialog is dismissed on success, on failure and when an exception is
                // caught.
                mLoading = YYSDK.getInstance().showLoading(this, "处理中……");
                mLoading.show();
                try {
                    mFile = null;
                    // Output goes to internal storage under a freshly generated ID.
                    mFile = new File(MyApp.getContext().getFilesDir()
                            , TimeUtils.createID() + ".gif");
                    if (!mFile.exists()) {
                        new File(mFile.getParent()).mkdirs();
                        mFile.createNewFile();
                    }
                    List<GifFrameBean> list = new ArrayList<>();
                    for (String s : mStringList) {
                        // Skips the empty add placeholder, so only real image paths become frames.
                        if (!TextUtils.isEmpty(s)) {
                            // Each image is decoded to the chosen output width before encoding.
                            Bitmap bitmap = ImgUtil.decodeToWidth(s, mWidth);
                            // The slider value is multiplied by 100 for the frame delay, so the
                            // default 10 gives 1000. Every frame gets the same delay.
                            GifFrameBean bean = new GifFrameBean(bitmap, mDelay * 100);
                            list.add(bean);
                        }
                    }
                    YYGifSDK.getInstance().pngToGif(mFile, mWidth, list, new YYGifSDK.OnGifResultListener() {
                        @Override
                        public void result(boolean isSuc, String massage) {
                            if (isSuc) {
                                YYSDK.toast(YYSDK.YToastEnum.success, "合并成功！");
                                // The dialog, database and navigation work is posted to the UI
                                // thread, because the listener may be invoked off it.
                                EditGifActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mLoading != null) {
                                            mLoading.dismiss();
                                            mLoading = null;
                                        }
                                        //写入数据库
                                        GifBeanSqlUtil.getInstance().add(new GifBean(null, mFile.getAbsolutePath()
                                                , GifToolEnum.EditGif.toString(), "", TimeUtils.getCurrentTime()));
                                        GifResultActivity.jump(EditGifActivity.this, mFile.getAbsolutePath(), true);
                                        // Closes the editor after handing off to the result
                                        // screen.
                                        finish();
                                    }
                                });
                            } else {
                                YYSDK.toast(YYSDK.YToastEnum.err, massage);
                                EditGifActivity.this.runOnUiThread(new Runnable() {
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
                    // Covers file creation and decoding failures thrown before or during the
                    // encode call.
                    mLoading.dismiss();
                    mLoading = null;
                    YYSDK.toast(YYSDK.YToastEnum.err, "操作失败");
                }
                break;
        }
    }

    /**
     * Sets the same offset on all four sides of each cell. Neighbouring cells end up 2 × space
     * apart (40 pixels for 20), and edge cells sit space from the grid border.
     */
    public class MyItemDecoration extends RecyclerView.ItemDecoration {
        int space;

        public MyItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }

}
