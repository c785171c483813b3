/*
 * Builds an animated GIF from images the user picks. A three-column grid shows the static list
 * mStringList, whose last entry is an empty string drawn as the add button. Photos from the picker
 * are inserted just before that entry, and the user can delete them or drag them into a new order
 * with sortData. Two seek bars set the output width in pixels and a per-frame delay in tenths of a
 * second. The start button decodes each non-empty path to that width, makes it a frame and passes
 * the frames to YYGifSDK.pngToGif. On success the file is recorded in the GIF table and the result
 * screen opens.
 */
package com.lanvezo.xjcgiftool.GifTool;

import android.graphics.Bitmap;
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
 * 图片转gif
 */
public class PhotoToGifActivity extends GifBaseActivity implements View.OnClickListener {

    TitleBarView mIdTitleBar;
    SwipeMenuRecyclerView mIdSwipRecycleview;
    SeekBar mIdWidthSeekbar;
    TextView mIdPix;
    SeekBar mIdSeekbar;
    TextView mIdDelay;
    TextView mBtStart;
    /**
     * Static, so the chosen paths outlive this activity and reappear the next time it opens.
     * Entries before the last are image paths in frame order, and the last is the "" add
     * placeholder, which every position check in this class relies on.
     */
    private static List<String> mStringList = new ArrayList<>();
    private CommonAdapter<String> mCommonAdapter;
    /**
     * Delay in tenths of a second: 10 is shown as "1.0秒" and becomes 10 * 100 = 1000 per frame at
     * conversion.
     */
    private int mDelay = 10;
    /**
     * Target width in pixels, used both to decode each bitmap and as the GIF width; onCreate
     * replaces the initial 1000 with the screen width.
     */
    private int mWidth = 1000;
    private BasePopupView mLoading;
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_gif_photo_to_gif);
        initView();
        init();
        initRecycle();
        // Assigned directly after init's setProgress calls have already run the listeners, so for
        // example a 1080-pixel-wide screen gives mWidth 1080 and the label "1080像素".
        mWidth = getResources().getDisplayMetrics().widthPixels;
        mDelay = 10;
        mIdPix.setText(mWidth + "像素");
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        // Formats tenths as seconds with one decimal, for example 10 / 10 gives "1.0".
        String p = decimalFormat.format((float) mDelay / 10);
        mIdDelay.setText(p + "秒");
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
            public void onMenuClick(View v) {

            }
        });
        mIdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 25 shows "2.5秒" and later gives each frame a delay of 2500.
                mDelay = progress;
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                String p = decimalFormat.format((float) mDelay / 10);
                mIdDelay.setText(p + "秒");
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
                // The width follows the seek bar one to one, so the value saved here is the value
                // that conversion uses.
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

        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        // setProgress fires the listeners set just above, which fill mWidth, mDelay and both
        // labels, so the listeners must be attached before these calls.
        mIdWidthSeekbar.setProgress(windowWidth);
        mIdSeekbar.setProgress(10);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes sure the add placeholder exists so the grid always has a cell for picking images;
        // a list still filled from an earlier visit is kept as it is.
        if (mStringList.size() == 0) {
            mStringList.add("");
        }
        // A new adapter is built on every resume, but it wraps the same static list, so the
        // existing entries and their order carry over.
        showListView();
    }

    private void showListView() {
        mCommonAdapter = new CommonAdapter<String>(this, R.layout.gif_item_gif_edit, mStringList) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                RelativeLayout mTopView = holder.getView(R.id.id_top_layout);
                ImageView idAdd = holder.getView(R.id.id_add);
                RoundedImageView idImgbg = holder.getView(R.id.id_img);
                ImageView sortImg = holder.getView(R.id.img_sort);
                String imgUrl = s;
                // The last cell is the add button: the image area is hidden and only the add icon
                // responds.
                if (position == mStringList.size() - 1) {
                    mTopView.setVisibility(View.GONE);
                    idAdd.setVisibility(View.VISIBLE);
                    idAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the image picker. Each returned path is inserted at size() -
                            // 1, which keeps the picks in the order they were returned and the
                            // placeholder last.
                            YYChoseSDK.getInstance(PhotoToGifActivity.this).chosePic(false,
                                    5,
                                    new YYChoseSDK.OnSelectListener() {
                                        @Override
                                        public void onResult(ArrayList<Photo> list, boolean isOrg) {
                                            if (list != null && list.size() > 0) {
                                                for (Photo photo : list) {
                                                    String photoUrl = photo.path;
                                                    // For example, with ["a", ""] and picks b then c, b
                                                    // goes in at index 1 giving ["a", "b", ""], then c
                                                    // goes in at index 2 giving ["a", "b", "c", ""].
                                                    mStringList.add(mStringList.size() - 1, photoUrl);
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
                    mTopView.setVisibility(View.VISIBLE);
                    idAdd.setVisibility(View.GONE);
                    // Loads the thumbnail from the path; imgUrl is captured for the preview click
                    // below.
                    Glide.with(PhotoToGifActivity.this).load(imgUrl).into(idImgbg);
                    idImgbg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shows the full-size image for this cell, opened from its thumbnail
                            // view.
                            YYSDK.getInstance().showBigImg(PhotoToGifActivity.this, idImgbg, imgUrl, false);
                        }
                    });
                    holder.setOnClickListener(R.id.img_del, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 拖拽后不会重新绑定，需取当前位置
                            int currentPosition = holder.getAdapterPosition();
                            if (currentPosition == RecyclerView.NO_POSITION) {
                                return;
                            }
                            mStringList.remove(currentPosition);
                            // A full refresh rebinds every cell, so each remaining cell captures
                            // its new path and the add cell stays last.
                            notifyDataSetChanged();
                        }
                    });
                    sortImg.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                // Drag starts only here, from the sort handle, because long-press
                                // drag is turned off in initRecycle. Returning false leaves the
                                // touch unconsumed for any other handling.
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
        // Three columns; since the add cell is the last item it follows the final image.
        mIdSwipRecycleview.setLayoutManager(new GridLayoutManager(this, 3));//设置布局管理器
        //分割线
        mIdSwipRecycleview.addItemDecoration(new MyItemDecoration(20));//设置分隔线
        // Swipe-to-dismiss is off, so onItemDismiss is not expected to be called.
        mIdSwipRecycleview.setItemViewSwipeEnabled(false);//关闭侧边滚动删除
        mIdSwipRecycleview.setLongPressDragEnabled(false);
        //设置拖拽监听
        //实现移动数据逻辑
        OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {

            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Positions are read at callback time, because cells that have been moved are not
                // rebound and their bind-time positions are out of date.
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                // The last cell is the add placeholder; nothing may be dropped on it.
                if (toPosition == mStringList.size() - 1) {
                    return false;
                }
                // Moves the entry in the backing list as the grid moves it, so GIF frame order
                // follows the visual order.
                sortData(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                int position = srcHolder.getAdapterPosition();
            }

        };
        mIdSwipRecycleview.setOnItemMoveListener(onItemMoveListener);

        mIdSwipRecycleview.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The dragged item is faded and tinted, and it is restored when released.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setAlpha(1);
                    View rl = viewHolder.itemView.findViewById(R.id.id_main_layout);
                    rl.setBackgroundResource(R.drawable.shape_his_bottom);
                } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder.itemView.setAlpha(0.5f);
                    View rl = viewHolder.itemView.findViewById(R.id.id_main_layout);
                    rl.setBackgroundResource(R.drawable.shape_his_bottom_red);
                }
            }
        });
    }

    public void sortData(int fromPosition, int toPosition) {
        // Positions outside the list make remove or add throw, and the exception is only logged
        // here.
        try {
            // Removes and then reinserts: moving from 0 to 2 on ["a", "b", "c", "d", ""] gives
            // ["b", "c", "d", ""] and then ["b", "c", "a", "d", ""].
            mStringList.add(toPosition, mStringList.remove(fromPosition));
            // Only animates the move and does not rebind, which is why the delete handler looks up
            // its position at click time.
            mCommonAdapter.notifyItemMoved(fromPosition, toPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdSwipRecycleview = findViewById(R.id.id_swip_recycleview);
        mIdWidthSeekbar = findViewById(R.id.id_width_seekbar);
        mIdPix = findViewById(R.id.id_pix);
        mIdSeekbar = findViewById(R.id.id_seekbar);
        mIdDelay = findViewById(R.id.id_delay);
        mBtStart = findViewById(R.id.bt_start);
        mBtStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_start) {
            //开始， 判断数据是否正常并保存数据
            if (mStringList.size() > 1) {
                mLoading = YYSDK.getInstance().showLoading(PhotoToGifActivity.this, "处理中……");
                mLoading.show();
                try {
                    // A fresh name from TimeUtils.createID in the app's internal files directory;
                    // the parent directory is created if it is missing, and then an empty file.
                    mFile = new File(MyApp.getContext().getFilesDir(), TimeUtils.createID() + ".gif");
                    if (!mFile.exists()) {
                        File path = new File(mFile.getParent());
                        path.mkdirs();
                        mFile.createNewFile();
                    }
                    List<GifFrameBean> mGifFrameBeans = new ArrayList<>();
                    for (String s : mStringList) {
                        // Skips the "" placeholder, and any other empty entry, so only real paths
                        // become frames.
                        if (!TextUtils.isEmpty(s)) {
                            Log.d("TAG", "图片列表：" + s);
                            Bitmap bm = ImgUtil.decodeToWidth(s, mWidth);
                            // The delay is converted from tenths to the frame value: mDelay 10
                            // becomes 1000.
                            GifFrameBean mGifFrameBean = new GifFrameBean(bm, mDelay * 100);
                            mGifFrameBeans.add(mGifFrameBean);
                        }
                    }

                    // In both outcomes the work that touches views (closing the dialog, saving the
                    // record, opening the result screen, finishing) is posted with runOnUiThread.
                    YYGifSDK.getInstance().pngToGif(mFile.getAbsoluteFile(), mWidth, mGifFrameBeans, new YYGifSDK.OnGifResultListener() {
                        @Override
                        public void result(boolean b, String msg) {
                            if (b) {
                                YYSDK.toast(YYSDK.YToastEnum.success, "合并成功！");
                                PhotoToGifActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mLoading != null) {
                                            mLoading.dismiss();
                                            mLoading = null;
                                        }
                                        // Saves the output path under the PhotoToGif tool type
                                        // with the current time, before the result screen opens.
                                        GifBeanSqlUtil.getInstance().add(new GifBean(null, mFile.getAbsolutePath(), GifToolEnum.PhotoToGif.toString(), "", TimeUtils.getCurrentTime()));
                                        GifResultActivity.jump(PhotoToGifActivity.this, mFile.getAbsolutePath(), true);
                                        finish();
                                    }
                                });
                            } else {
                                ToastUtil.err("合并失败");
                                PhotoToGifActivity.this.runOnUiThread(new Runnable() {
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
                    // Covers failures in creating the file, decoding bitmaps or starting the
                    // conversion, and closes the loading dialog opened above.
                    e.printStackTrace();
                    mLoading.dismiss();
                    mLoading = null;
                    ToastUtil.err("合并失败");
                }
            } else {
                YYSDK.toast(YYSDK.YToastEnum.warn, "请至少选择一张图片");
            }
        }
    }

    /**
     * Gives every cell the same padding on all four sides.
     */
    public class MyItemDecoration extends RecyclerView.ItemDecoration {
        int space;

        public MyItemDecoration(int i) {
            space = i;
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
