/*
 * Rebuilds a GIF from its frames. onCreate splits the GIF named by the "path" extra into PNG
 * files, and their paths fill mStringList, which ends with an empty string for the add cell of a
 * three-column grid. The user can add album pictures, delete frames, and reorder them by dragging
 * each cell's sort handle; every change is applied straight to mStringList. Two seek bars set the
 * output width and the per-frame delay. The start button decodes each non-empty path to that width
 * and merges the frames into a temp file, which replaces the source GIF only on success.
 */
package com.lanvezo.xjcgiftool.GifTool;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvezo.xjcgiftool.AD.MyApp;
import com.lanvezo.xjcgiftool.Activity.GifBaseActivity;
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

public class ResultEditGifActivity extends GifBaseActivity implements View.OnClickListener {

    TitleBarView mIdTitleBar;
    /**
     * Frame file paths in display and output order. The trailing empty string is the add-cell
     * placeholder, so real frames sit at indices 0 to size-2 and a size of 1 means there are no
     * frames.
     */
    private List<String> mStringList = new ArrayList<>();
    private CommonAdapter<String> mCommonAdapter;
    SwipeMenuRecyclerView mIdSwipRecycleview;
    SeekBar mIdWidthSeekbar;
    TextView mIdPix;
    SeekBar mIdSeekbar;
    /**
     * Delay bar progress, shown as tenths of a second: 10 displays "1.0秒", and the frame bean
     * receives mDelay * 100, so 10 gives 1000.
     */
    private int mDelay = 10;
    /**
     * Output width in pixels. It is both the decode width of every frame and the width passed to
     * pngToGif; onCreate starts it at the screen width.
     */
    private int mWidth = 1000;
    TextView mIdDelay;
    TextView mBtStart;
    private BasePopupView mLoading;
    /**
     * Path of the GIF being edited: frames are read from it, and the merged result is renamed onto
     * it.
     */
    private String mGifPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_gif_result_edit);
        initView();
        mStringList.clear();
        mWidth = getResources().getDisplayMetrics().widthPixels;
        mDelay = 10;
        mIdPix.setText(mWidth + "像素");
        // The "0.0" pattern keeps one decimal, so 10 / 10f formats as "1.0" and 5 / 10f as "0.5".
        DecimalFormat df = new DecimalFormat("0.0");
        String delay = df.format(mDelay / 10f);
        mIdDelay.setText(delay + "秒");
        mGifPath = getIntent().getStringExtra("path");
        mStringList.clear();
        // The placeholder goes in first so that each extracted frame can be inserted in front of
        // it.
        mStringList.add("");
        // Every frame of the source GIF is decoded into memory before any PNG is written.
        List<GifFrameBean> bitmapArrayByGif = YYGifSDK.getInstance().getBitmapArrayByGif(mGifPath);
        for (int i = 0; i < bitmapArrayByGif.size(); i++) {
            try {
                // Appending the loop index keeps names distinct within this loop even where the
                // generated ID part is the same.
                File file = new File(MyApp.getContext().getFilesDir(), TimeUtils.createID() + i + ".png");
                if (!file.exists()) {
                    File d = new File(file.getParent());
                    d.mkdirs();
                    file.createNewFile();
                }
                String path = ImgUtil.saveBitmpToFile(bitmapArrayByGif.get(i).getBitmap(), file);
                int size = mStringList.size();
                // Inserting at size-1 keeps the placeholder last: [""] becomes [f0, ""], and f1
                // then goes to index 1, giving [f0, f1, ""].
                if (size > 0) {
                    mStringList.add(mStringList.size() - 1, path);
                } else {
                    mStringList.add(0, path);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // init must run after initView has bound the views. initRecycle sets the grid layout, and
        // onResume later attaches the adapter.
        init();
        initRecycle();
    }

    private void init() {
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onMenuClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }
        });
        mIdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mDelay = i;
                DecimalFormat df = new DecimalFormat("0.0");
                String delay = df.format(mDelay / 10f);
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
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mWidth = i;
                mIdPix.setText(mWidth + "像素");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // If setProgress changes the value, onProgressChanged fires and mWidth becomes the bar's
        // value, which SeekBar clamps to its maximum. The screen width from onCreate therefore
        // survives only if it fits the bar.
        int width = getResources().getDisplayMetrics().widthPixels;
        mIdWidthSeekbar.setProgress(width);
        // Progress 10 keeps mDelay at 10 and the label at "1.0秒".
        mIdSeekbar.setProgress(10);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // If the list was emptied, the placeholder is restored so the add cell still appears.
        if (mStringList.size() == 0) {
            mStringList.add("");
        }
        // A new adapter is built and attached on every resume, so the grid rebinds from
        // mStringList each time.
        showListView();
    }

    private void showListView() {
        mCommonAdapter = new CommonAdapter<String>(this, R.layout.gif_item_gif_edit, mStringList) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                RelativeLayout id_top_layout = holder.getView(R.id.id_top_layout);
                ImageView id_add = holder.getView(R.id.id_add);
                RoundedImageView id_img = holder.getView(R.id.id_img);
                ImageView img_sort = holder.getView(R.id.img_sort);
                // The last position shows only the add button and returns early, so it gets no
                // image, delete or drag handlers.
                if (position == mStringList.size() - 1) {
                    id_top_layout.setVisibility(View.GONE);
                    id_add.setVisibility(View.VISIBLE);
                    id_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each photo returned by the album picker is inserted before the
                            // placeholder in the order returned, and the whole grid is then
                            // refreshed.
                            YYChoseSDK.getInstance(ResultEditGifActivity.this)
                                    .chosePic(false, 5, new YYChoseSDK.OnSelectListener() {
                                        @Override
                                        public void onResult(ArrayList<Photo> list, boolean isBack) {
                                            if (list != null && list.size() > 0) {
                                                for (Photo photo : list) {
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
                    return;
                } else {
                    id_top_layout.setVisibility(View.VISIBLE);
                    id_add.setVisibility(View.GONE);
                }
                // The frame loads into the cell from its file path, and tapping the image opens
                // the full-size viewer.
                Glide.with(ResultEditGifActivity.this).load(s).into(id_img);
                id_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YYSDK.getInstance().showBigImg(ResultEditGifActivity.this, id_img, s, false);
                    }
                });
                holder.setOnClickListener(R.id.img_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Use the current position, the bound one may be stale after a drag
                        int currentPosition = holder.getAdapterPosition();
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            mStringList.remove(currentPosition);
                            notifyDataSetChanged();
                        }
                    }
                });

                // Touching the sort handle starts the drag by hand, since long-press drag is off
                // in initRecycle. Returning false lets the touch carry on to the view.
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
        };
        mIdSwipRecycleview.setAdapter(mCommonAdapter);
    }

    public void initRecycle() {
        // Frames are laid out three per row.
        mIdSwipRecycleview.setLayoutManager(new GridLayoutManager(this, 3));
        mIdSwipRecycleview.addItemDecoration(new MyItemDecoration(20));
        // 关闭侧滑删除。
        mIdSwipRecycleview.setItemViewSwipeEnabled(false);
        // 关闭长按拖拽，拖拽由排序按钮手动触发。
        mIdSwipRecycleview.setLongPressDragEnabled(false);
        OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Adapter positions are read at move time, so the move uses the holders' current
                // places in the list.
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                // The last cell is the add placeholder; nothing may be dropped on it.
                if (toPosition == mStringList.size() - 1) {
                    return false;
                }
                // sortData reorders mStringList and notifies the adapter. Returning true tells the
                // touch helper the move happened, so the drag continues from the new place.
                sortData(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                srcHolder.getAdapterPosition();
            }
        };
        mIdSwipRecycleview.setOnItemMoveListener(mItemMoveListener);// 监听拖拽，更新UI。
        // While a cell is dragged it is half transparent on the red background; in the idle state
        // its alpha and normal background are restored.
        mIdSwipRecycleview.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder srcHolder, int actionState) {
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    srcHolder.itemView.setAlpha(1.0f);
                    srcHolder.itemView.findViewById(R.id.id_main_layout).setBackgroundResource(R.drawable.shape_his_bottom);
                } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    srcHolder.itemView.setAlpha(0.5f);
                    srcHolder.itemView.findViewById(R.id.id_main_layout).setBackgroundResource(R.drawable.shape_his_bottom_red);
                }
            }
        });
    }

    /**
     * Adds the same offset on all four sides of each cell. Neighbouring cells therefore sit 2 *
     * space apart: with 20, the gap between cells is 40 px and 20 px at the edges.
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
     * This moves the entry to the target position and tells the adapter so the grid redraws. An
     * out-of-range position such as NO_POSITION throws inside remove or add and is only logged.
     */
    public void sortData(int oldPosition, int targetPosition) {
        try {
            // remove returns the moved entry and add puts it back at the target: with [a, b, c,
            // ""], moving 0 to 2 gives [b, c, a, ""].
            mStringList.add(targetPosition, mStringList.remove(oldPosition));
            mCommonAdapter.notifyItemMoved(oldPosition, targetPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---------------------initView-----------------------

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
        switch (v.getId()) {
            case R.id.bt_start:
                // A size of 1 or less means only the placeholder remains, so there is nothing to
                // merge.
                if (mStringList.size() <= 1) {
                    YYSDK.toast(YYSDK.YToastEnum.warn, "请至少选择一张图片");
                    return;
                }
                mLoading = YYSDK.getInstance().showLoading(ResultEditGifActivity.this, "处理中……");
                mLoading.show();
                try {
                    List<GifFrameBean> imageArray = new ArrayList<>();
                    // Frames are merged in list order, with the empty placeholder skipped. Each is
                    // decoded to mWidth and given mDelay * 100, so the default delay of 10 gives
                    // 1000.
                    for (String s : mStringList) {
                        if (!TextUtils.isEmpty(s)) {
                            Bitmap bitmapFromFullPath = ImgUtil.decodeToWidth(s, mWidth);
                            GifFrameBean gifFrameBean = new GifFrameBean(bitmapFromFullPath, mDelay * 100);
                            imageArray.add(gifFrameBean);
                        }
                    }
                    // The output is written beside the path the frames were read from in onCreate,
                    // and replaces it only once complete, so a failed merge keeps the old GIF.
                    final File gifFile = new File(mGifPath + ".tmp");
                    // The result arrives through the listener. Both branches post the dialog work
                    // with runOnUiThread, so dismissing and finishing happen on the main thread.
                    YYGifSDK.getInstance().pngToGif(gifFile, mWidth, imageArray, new YYGifSDK.OnGifResultListener() {
                        @Override
                        public void result(boolean isSuccess, String msg) {
                            if (isSuccess) {
                                // On success the temp file is renamed onto the source path, and
                                // the screen closes after the dialog is dismissed.
                                gifFile.renameTo(new File(mGifPath));
                                YYSDK.toast(YYSDK.YToastEnum.success, "保存成功！");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mLoading != null) {
                                            mLoading.dismiss();
                                            mLoading = null;
                                        }
                                        finish();
                                    }
                                });
                            } else {
                                // On failure the partial temp file is deleted and the library's
                                // message is shown; the screen stays open with the list unchanged.
                                gifFile.delete();
                                YYSDK.toast(YYSDK.YToastEnum.err, msg);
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
                    // Exceptions thrown while decoding frames or starting the merge close the
                    // dialog and show a generic failure toast.
                    e.printStackTrace();
                    mLoading.dismiss();
                    mLoading = null;
                    YYSDK.toast(YYSDK.YToastEnum.err, "操作失败");
                }
                break;
        }
    }
}
