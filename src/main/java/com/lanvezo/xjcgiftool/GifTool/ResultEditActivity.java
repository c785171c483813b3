/*
 * Splits the GIF named by the intent's "path" extra into frames, saves each frame as a PNG in the
 * app's files directory, and shows the paths in a three-column grid whose last cell is an add
 * button. The user can add pictures, delete or drag-reorder cells and set frame delay and output
 * width with two seek bars. onCreate fills the list, wires the listeners and sets up the grid; the
 * adapter itself is only created in onResume. The start button decodes every non-placeholder path
 * to the chosen width, merges the frames into a temporary GIF and renames it over the source file
 * on success.
 */
package com.lanvezo.xjcgiftool.GifTool;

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

public class ResultEditActivity extends BaseActivity implements View.OnClickListener {

    TitleBarView mIdTitleBar;
    SwipeMenuRecyclerView mIdSwipRecycleview;
    SeekBar mIdWidthSeekbar;
    TextView mIdPix;
    SeekBar mIdSeekbar;
    TextView mIdDelay;
    TextView mBtStart;

    /**
     * The grid's data: the last entry is kept as the empty placeholder string that renders as the
     * add button, and frames and picked images are inserted before it.
     */
    private List<String> mStringList = new ArrayList<>();
    private CommonAdapter<String> mCommonAdapter;
    /**
     * Tenths of a second, as shown on the delay label: 10 is displayed as 1.0秒 and becomes 10 *
     * 100 = 1000 as each frame's delay.
     */
    private int mDelay = 10;//默认延迟
    /**
     * Replaced in onCreate by the screen width, then follows the width seek bar; each frame is
     * decoded to this width and it is also passed to the GIF encoder.
     */
    private int mWidth = 1000;//默认宽度
    /**
     * Source GIF read for frames in onCreate and overwritten by the merged result.
     */
    private String mGifPath;
    /**
     * Set to null after each dismiss so later callbacks or the catch branch do not dismiss the
     * same popup again.
     */
    private BasePopupView mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_gif_result_edit);

        initView();

        mStringList.clear();

        mWidth = this.getResources().getDisplayMetrics().widthPixels;

        mDelay = 10;
        mIdPix.setText(mWidth+"像素");

        // Formats tenths as seconds with one decimal: 10 gives "1.0", 5 gives "0.5", 25 gives
        // "2.5".
        String tempLongRete = new DecimalFormat("0.0").format(mDelay/10f);
        mIdDelay.setText(tempLongRete + "秒");
        mGifPath = this.getIntent().getStringExtra("path");

        mStringList.clear();
        // Adding the placeholder first lets the loop insert at size-1 and keep frame order: with
        // frames a and b the list goes [""] to [a, ""] to [a, b, ""].
        mStringList.add("");//占位图
        List<GifFrameBean> mBitmaps = YYGifSDK.getInstance().getBitmapArrayByGif(mGifPath);
        for (int i = 0; i < mBitmaps.size(); i++) {
            try {
                // The frame index is appended to the generated ID so frames saved in this loop get
                // distinct file names.
                File file = new File(MyApp.getContext().getFilesDir(), TimeUtils.createID() + i + ".png");
                if (!file.exists()) {
                    new File(file.getParent()).mkdirs();
                    file.createNewFile();
                }
                // saveBitmpToFile returns the saved path, which is what the grid and the merge
                // step work from.
                String pic = ImgUtil.saveBitmpToFile(mBitmaps.get(i).getBitmap(),file);
                if(mStringList.size() > 0){
                    mStringList.add(mStringList.size()-1,pic);
                }else{
                    mStringList.add(0,pic);
                }

            } catch (IOException e) {
                // A frame whose file cannot be created or written is left out and the remaining
                // frames still load.
                e.printStackTrace();
            }
        }

        // init runs after initView, since the listeners and seek bar values need the views found
        // there.
        init();

        initRecycle();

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

        //帧间延迟
        mIdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The progress value becomes the delay directly; progress 0 gives a delay of 0 and
                // the label "0.0秒".
                mDelay = progress;

                String tempLongRete = new DecimalFormat("0.0").format(mDelay/10f);
                mIdDelay.setText(tempLongRete+"秒");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //输出宽度
        mIdWidthSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The raw progress is the width in pixels, so the seek bar's maximum bounds the
                // output width.
                mWidth = progress;
                mIdPix.setText(mWidth+"像素");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        int screen_width = this.getResources().getDisplayMetrics().widthPixels;
        // SeekBar clamps the value to its maximum, and when the progress changes onProgressChanged
        // fires, so mWidth and the label follow the clamped value rather than the screen width set
        // in onCreate.
        mIdWidthSeekbar.setProgress(screen_width);

        // Progress 10 is one second, matching the default mDelay and its label.
        mIdSeekbar.setProgress(10);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-adds the placeholder if the list was emptied, then builds a fresh adapter on every
        // resume and sets it on the grid.
        if(mStringList.size() == 0){
            mStringList.add("");//占位图
        }
        showListView();
    }

    private void showListView() {
        mCommonAdapter = new CommonAdapter<String>(ResultEditActivity.this,R.layout.gif_item_gif_edit,mStringList) {
            @Override
            protected void convert(final ViewHolder holder, final String imgPath, final int position) {
                RelativeLayout id_top_layout = holder.getView(R.id.id_top_layout);
                ImageView id_add = holder.getView(R.id.id_add);
                final RoundedImageView imageView = holder.getView(R.id.id_img);
                ImageView img_sort = holder.getView(R.id.img_sort);

                // Only the final cell acts as the add button; every other position shows an image
                // with delete and sort controls.
                if (position == mStringList.size() - 1) {
                    id_top_layout.setVisibility(View.GONE);
                    id_add.setVisibility(View.VISIBLE);

                    // 最后一项为添加按钮
                    id_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            YYChoseSDK.getInstance(ResultEditActivity.this).chosePic(false, 5, new YYChoseSDK.OnSelectListener() {
                                        @Override
                                        public void onResult(ArrayList<Photo> result, boolean isOriginal) {
                                            // A null or empty pick leaves the list and grid
                                            // unchanged.
                                            if (result == null || result.size() <= 0) {
                                                return;
                                            }

                                            for (Photo item : result) {
                                                String pic = item.path;
                                                // Each picked path goes in at size-1, just before
                                                // the placeholder: picking x then y on [a, ""] gives
                                                // [a, x, ""] then [a, x, y, ""].
                                                mStringList.add(mStringList.size() - 1, pic);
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
                    id_top_layout.setVisibility(View.VISIBLE);
                    id_add.setVisibility(View.GONE);
                    // The path may be a saved frame PNG or a picked photo; Glide loads both from
                    // the file path.
                    Glide.with(ResultEditActivity.this).load(imgPath).into(imageView);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            YYSDK.getInstance().showBigImg(ResultEditActivity.this,imageView,imgPath,false);
                        }
                    });

                    holder.setOnClickListener(R.id.img_del, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 拖拽后绑定时的位置可能已过期，取当前位置
                            int currentPosition = holder.getAdapterPosition();
                            if (currentPosition != RecyclerView.NO_POSITION) {
                                mStringList.remove(currentPosition);
                                notifyDataSetChanged();
                            }
                        }
                    });

                    img_sort.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            if(event.getAction() == MotionEvent.ACTION_DOWN){
                                // With long-press drag turned off, pressing the sort handle is the
                                // only way to start a drag; returning false leaves the touch
                                // unconsumed.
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
        // Three cells per row.
        mIdSwipRecycleview.setLayoutManager(new GridLayoutManager(this, 3));
        // Each cell gets 20 px on every side, so neighbouring cells end up 40 px apart and edge
        // cells 20 px from the border.
        mIdSwipRecycleview.addItemDecoration(new MyItemDecoration(20));

        mIdSwipRecycleview.setItemViewSwipeEnabled(false);// 当设置false时禁止左右滑动
        // 设置长按不可拖拽，仅通过排序按钮拖拽。
        mIdSwipRecycleview.setLongPressDragEnabled(false);

        OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // 此方法在Item拖拽交换位置时被调用。
                // 第一个参数是要交换为之的Item的ViewHolder，
                // 第二个参数是被交换为之的ViewHolder。
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                // The last cell is the add placeholder; nothing may be dropped on it.
                if (toPosition == mStringList.size() - 1) {
                    return false;
                }
                // 更新位置
                sortData(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                int position = srcHolder.getAdapterPosition();

                // 当Item滑动删除的时候。
            }
        };
        mIdSwipRecycleview.setOnItemMoveListener(mItemMoveListener);// 监听拖拽，更新UI。

        mIdSwipRecycleview.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Dragged cells turn half transparent with the red background; the idle state
                // restores full opacity and the normal background.
                if (actionState == OnItemStateChangedListener.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setAlpha(1.0f);
                    viewHolder.itemView.findViewById(R.id.id_main_layout).setBackgroundResource(R.drawable.shape_his_bottom);
                } else if (actionState == OnItemStateChangedListener.ACTION_STATE_DRAG) {
                    viewHolder.itemView.setAlpha(0.5f);
                    viewHolder.itemView.findViewById(R.id.id_main_layout).setBackgroundResource(R.drawable.shape_his_bottom_red);
                }
            }
        });
    }

    /**
     * Moves an entry to the target position and animates the move. Out-of-range positions, such
     * as NO_POSITION (-1), make remove or add throw; that exception is caught and logged.
     */
    public void sortData(int startPosition, int endPosition) {

        try {
            // 移动数据源中的位置。
            mStringList.add(endPosition, mStringList.remove(startPosition));
            // notifyItemMoved rather than a full refresh keeps the dragged cell's move animation.
            mCommonAdapter.notifyItemMoved(startPosition, endPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies the same spacing on all four sides of every cell.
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

    private void initView() {
        mIdTitleBar = (TitleBarView) findViewById(R.id.id_title_bar);
        mIdSwipRecycleview = findViewById(R.id.id_swip_recycleview);
        mIdWidthSeekbar = findViewById(R.id.id_width_seekbar);
        mIdPix = findViewById(R.id.id_pix);
        mIdSeekbar = findViewById(R.id.id_seekbar);
        mIdDelay = findViewById(R.id.id_delay);
        mBtStart = (TextView) findViewById(R.id.bt_start);
        // The activity itself handles the start button in onClick.
        mBtStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_start:
                // A size of 1 or less means only the placeholder is left, so there is nothing to
                // merge.
                if(mStringList.size() <= 1){
                    YYSDK.toast(YYSDK.YToastEnum.warn, "请至少选择一张图片");
                    return;
                }

                mLoading = YYSDK.getInstance().showLoading(ResultEditActivity.this, "处理中……");
                mLoading.show();
                try{
                    List<GifFrameBean> gifFrameBeanList = new ArrayList<>();
                    for (String sText:mStringList) {
                        // Skips the empty placeholder so it never becomes a frame.
                        if(TextUtils.isEmpty(sText)){
                            continue;
                        }
                        // Every frame is scaled to the chosen width and shares one delay; with
                        // mDelay 10 each frame gets 1000.
                        gifFrameBeanList.add(new GifFrameBean(ImgUtil.decodeToWidth(sText, mWidth), mDelay * 100));
                    }
                    // The output is written beside mGifPath, the path the frames were read from,
                    // and replaces it only once complete, so a failed merge keeps the old GIF.
                    final File tmpFile = new File(mGifPath + ".tmp");
                    // The frame list, width and temporary file are handed to the encoder, and the
                    // outcome arrives through result with a flag and a message.
                    YYGifSDK.getInstance().pngToGif(tmpFile, mWidth, gifFrameBeanList, new YYGifSDK.OnGifResultListener() {
                        @Override
                        public void result(boolean b, String s) {
                            if(b){
                                // Only a successful merge replaces the source file, after which
                                // the activity closes.
                                tmpFile.renameTo(new File(mGifPath));
                                YYSDK.toast(YYSDK.YToastEnum.success,"保存成功！");
                                // Dismissing and finishing are posted to the UI thread so they
                                // work whichever thread delivers the result.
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
                            }else{
                                // On failure the partial temporary file is removed and the
                                // encoder's message is shown.
                                tmpFile.delete();
                                YYSDK.toast(YYSDK.YToastEnum.err,s);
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

                }catch (Exception e){
                    e.printStackTrace();
                    // Reached when decoding a frame or starting the merge throws, so no result
                    // callback will arrive to close the loading popup.
                    mLoading.dismiss();
                    mLoading = null;
                    YYSDK.toast(YYSDK.YToastEnum.err, "操作失败");
                }
                break;
            default:
                break;
        }
    }
}
