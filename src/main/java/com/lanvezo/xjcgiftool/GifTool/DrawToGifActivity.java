/*
 * Builds an animated GIF from pictures the user draws, shown in a three-column grid that can be
 * reordered and trimmed. Each drawing from DrawViewSDK is saved as a PNG, and its path goes into a
 * static list that always ends with an empty entry, the "add" cell. Two seek bars set the frame
 * delay (tenths of a second) and the output width. The start button decodes every non-empty path
 * into a frame and hands them to YYGifSDK. On success it records the file in the database, opens
 * the result screen and finishes.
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

public class DrawToGifActivity extends GifBaseActivity implements View.OnClickListener {
 
    TitleBarView mIdTitleBar;
    SwipeMenuRecyclerView mIdSwipRecycleview;
    /**
     * Static, so its paths outlive this activity instance and are shared by any later one in the
     * same process; the last element is the empty "add" placeholder.
     */
    private static List<String> mStringList = new ArrayList<>();
 
    private CommonAdapter<String> mCommonAdapter;
    SeekBar mIdWidthSeekbar;
    TextView mIdPix;
    SeekBar mIdSeekbar;
    TextView mIdDelay;
    /**
     * Delay in tenths of a second, as the delay seek bar reports it; it is multiplied by 100 per
     * frame when the GIF is built.
     */
    private int mDelay=10;//默认1秒
    /**
     * Output width handed to pngToGif; it follows the width seek bar's progress.
     */
    private int mWidth=1000;
    private BasePopupView mLoading;
    /**
     * Kept as a field so the asynchronous GIF callback can read the output path after onClick
     * returns.
     */
    private File mFile;

    TextView mBtStart;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_gif_draw_to_gif);
        initView();
        init();
        initRecycle();
 
        // Runs after init(), whose setProgress calls may already have fired the listeners, so the
        // fields and labels end up holding the screen width and 10 whatever progress the seek bars
        // settled on.
        mWidth = this.getResources().getDisplayMetrics().widthPixels;
        mDelay = 10;
        mIdPix.setText(mWidth + "像素");
        // Progress 10 gives 10/10f = 1.0, shown as "1.0秒".
        String value = new DecimalFormat("0.0").format(mDelay/10f);
        mIdDelay.setText(value+"秒");
 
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
 
        //初始化
        mIdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mDelay = progress;
                String value = new DecimalFormat("0.0").format(mDelay/10f);
                mIdDelay.setText(value+"秒");
            }
 
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
 
            }
 
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
 
        //初始化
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
 
        // Setting progress here fires the listeners whenever the value changes, which also fills
        // the labels.
        int width = DrawToGifActivity.this.getResources().getDisplayMetrics().widthPixels;
        mIdWidthSeekbar.setProgress(width);
        mIdSeekbar.setProgress(10);
 
 
 
    }
 
    @Override
    protected void onResume() {
        super.onResume();
        // Guarantees the trailing placeholder exists, since the list can be empty on first use; it
        // is not added again if entries remain from before.
        if(mStringList.size()==0){
            mStringList.add("");
        }
        // A new adapter is built and attached on every resume, so the grid is rebound to the
        // shared list each time.
        showListView();
    }
 
    private void showListView() {
        mCommonAdapter = new CommonAdapter<String>(DrawToGifActivity.this, R.layout.gif_item_gif_edit, mStringList) {
            @Override
            protected void convert(final ViewHolder holder, final String item, final int position) {
                final RelativeLayout idTopLayout = holder.getView(R.id.id_top_layout);
                final ImageView idAdd = holder.getView(R.id.id_add);
                final RoundedImageView idImg = holder.getView(R.id.id_img);
                final ImageView idImgSort = holder.getView(R.id.img_sort);
                // The last position is always the placeholder, so it shows the add button instead
                // of an image.
                if(position==mStringList.size()-1){
                    idTopLayout.setVisibility(View.GONE);
                    idAdd.setVisibility(View.VISIBLE);
                    idAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DrawViewSDK.getInstance().startDraw(DrawToGifActivity.this, new DrawViewSDK.OnBitmapListener() {
                                @Override
                                public void result(boolean ok, Bitmap bitmap) {
                                    if(ok){
                                        //存到APP
                                        try {
                                            String path = ImgUtil.saveBitmpToAPPWhite(bitmap, TimeUtils.createID()+".png");
                                            // New paths go just before the placeholder: ["a", ""]
                                            // becomes ["a", "b", ""], which keeps the add cell
                                            // last.
                                            if(mStringList.size()>0){
                                                mStringList.add(mStringList.size()-1,path);
 
                                            }else{
                                                // Reached only if the list is empty when the drawing
                                                // returns, in which case the path is the only entry
                                                // and no placeholder exists.
                                                mStringList.add(0,path);
                                            }
                                            mCommonAdapter.notifyDataSetChanged();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
 
                                    }
                                }
                            });
 
                        }
                    });
                }else{
                    idTopLayout.setVisibility(View.VISIBLE);
                    idAdd.setVisibility(View.GONE);
                    //显示图片
                    Glide.with(DrawToGifActivity.this).load(item).into(idImg);
                    idImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            YYSDK.getInstance().showBigImg(DrawToGifActivity.this,idImg,item,false);
                        }
                    });
                    holder.setOnClickListener(R.id.img_del, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //删除
                            // 拖动排序后不会重新绑定，所以取当前位置
                            int currentPosition = holder.getAdapterPosition();
                            if (currentPosition == RecyclerView.NO_POSITION) {
                                currentPosition = position;
                            }
                            mStringList.remove(currentPosition);
                            notifyDataSetChanged();
                        }
                    });
                    idImgSort.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Long-press drag is turned off, so pressing the sort handle is the
                            // only way to start a drag. Returning false leaves the touch
                            // unconsumed.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                mIdSwipRecycleview.startDrag(holder);
                            }
                            return false;
                        }
                    });
                }
            }
 
        };
 
        //设置适配器
        mIdSwipRecycleview.setAdapter(mCommonAdapter);
    }
 
    public void initRecycle() {
        // Three columns; the decoration below pads every cell by 20 px per side, so neighbouring
        // cells sit 40 px apart.
        mIdSwipRecycleview.setLayoutManager(new GridLayoutManager(this, 3));
        // 添加分割线。
        mIdSwipRecycleview.addItemDecoration(new MyItemDecoration(20));
 
        mIdSwipRecycleview.setItemViewSwipeEnabled(false); // 关闭滑动删除。
        mIdSwipRecycleview.setLongPressDragEnabled(false); // 关闭长按拖拽。
 
        // 当Item移动时。
        OnItemMoveListener mOnItemMoveListener = new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder,
                                      RecyclerView.ViewHolder targetHolder) {
 
                // Adapter positions equal list indexes here, because the adapter is backed
                // directly by mStringList.
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                // The last cell is the add placeholder; nothing may be dropped on it.
                if (toPosition == mStringList.size() - 1) {
                    return false;
                }
                // Called for each step of a drag; the item moves from its place to the target's,
                // as it does in the grid.
                sortData(fromPosition, toPosition);
                return true;
            }
 
            // 当删除Item时。
            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                // Swipe is disabled above, so this is not expected to run; the position it reads
                // is discarded.
                srcHolder.getAdapterPosition();
            }
        };
 
        // recyclerview 当item移动变化
        mIdSwipRecycleview.setOnItemMoveListener(mOnItemMoveListener);
        mIdSwipRecycleview.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // An idle state ends a drag and restores full opacity and the normal background; a
                // drag state dims the item to half opacity and swaps in the red background.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setAlpha(1);
                    viewHolder.itemView.findViewById(R.id.id_main_layout).setBackgroundResource(R.drawable.shape_his_bottom);
 
 
                } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder.itemView.setAlpha(0.5f);
                    viewHolder.itemView.findViewById(R.id.id_main_layout).setBackgroundResource(R.drawable.shape_his_bottom_red);
                }
            }
        });
    }
 
    /**
     * The element is removed and reinserted at the target index, so everything in between shifts
     * by one. For [A, B, C, ""] with 0→2, removing A gives [B, C, ""], and inserting at 2 gives
     * [B, C, A, ""]. Any exception from a bad index is printed and the list stays as it was.
     */
    public void sortData(int fromPosition, int toPosition) {
        try {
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
        // The activity itself handles the start button's clicks.
        mBtStart.setOnClickListener(this);
    }
 
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.bt_start){
            // A size of 1 means only the placeholder is present, so there is nothing to encode.
            if(mStringList.size()<=1){
                YYSDK.toast(YYSDK.YToastEnum.warn,"请至少选择一张图片");
                return;
            }
            mLoading = YYSDK.getInstance().showLoading(this,"处理中……");
            mLoading.show();
 
            try {
                // Named with a fresh ID under the app's private files directory, so each run
                // writes a new GIF.
                mFile = new File(MyApp.getContext().getFilesDir(),TimeUtils.createID()+".gif");
                if(!mFile.exists()){
                    File parent = new File(mFile.getParent());
                    parent.mkdirs();
                    mFile.createNewFile();
                }
                List<GifFrameBean> mGifList = new ArrayList<>();
                // Empty strings are skipped, which drops the placeholder; every other path becomes
                // a frame with the same delay. A delay of 10 gives 10*100 = 1000 per frame.
                for(String str:mStringList){
                    if(!TextUtils.isEmpty(str)){
                        mGifList.add(new GifFrameBean(BitmapFactory.decodeFile(str),mDelay*100));
                    }
                }
                YYGifSDK.getInstance().pngToGif(mFile,mWidth,mGifList, new YYGifSDK.OnGifResultListener() {
                    @Override
                    public void result(boolean ok, String path) {
                        // The result may arrive off the main thread, so the dialog, database write
                        // and navigation run through runOnUiThread.
                        if(ok){
                            YYSDK.toast(YYSDK.YToastEnum.success,"合并成功！");
                            DrawToGifActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mLoading!=null){
                                        mLoading.dismiss();
                                        mLoading = null;
                                    }
                                    // The saved record carries this tool's type, the absolute GIF
                                    // path and the current time.
                                    GifBeanSqlUtil.getInstance().add(new GifBean(null,mFile.getAbsolutePath(), GifToolEnum.DrawToGif.toString(),"",TimeUtils.getCurrentTime()));
                                    GifResultActivity.jump(DrawToGifActivity.this,mFile.getAbsolutePath(),true);
                                    finish();
 
                                }
                            });
 
                        }else{
                            // On failure the second argument is shown as the error message, not as
                            // a file path.
                            YYSDK.toast(YYSDK.YToastEnum.err,path);
                            DrawToGifActivity.this.runOnUiThread(new Runnable() {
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
                // Reached when file creation or frame decoding throws before the asynchronous call
                // is made, so the loading dialog is still showing and is closed here.
                mLoading.dismiss();
                mLoading = null;
                YYSDK.toast(YYSDK.YToastEnum.err, "操作失败");
            }
        }
 
    }
 
 
    /**
     * Applies the same inset to all four sides of every grid cell.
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
