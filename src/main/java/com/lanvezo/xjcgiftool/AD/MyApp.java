/*
 * Application object that holds process-wide state and the startup steps the splash screen calls
 * in order. onCreate publishes the instance and context statically, records the screen size,
 * registers for EventBus events and initializes payment. startInit and initAD run later, after the
 * agreement is accepted, and wrap their SDK calls so failures are only logged. showFloatView
 * builds a draggable floating recorder control whose play and stop buttons drive screen recording.
 * Recording progress returns through EventBus to onMessageEvent, which updates the control's time
 * label.
 */
package com.lanvezo.xjcgiftool.AD;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yyfloatviewlibrary.YYFloatView;
import com.example.yyfloatviewlibrary.YYFloatViewSDK;
import com.lanvezo.xjcgiftool.Bean.RecordTimeBean;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBeanSqlUtil;
import com.lanvezo.xjcgiftool.GifTool.RecordToActivity;
import com.lanvezo.xjcgiftool.R;
import com.lanvezo.xjcgiftool.Util.DataUtil;
import com.lanvezo.xjcgiftool.Util.PhoneUtil;
import com.lanvezo.xjcgiftool.wxapi.YYPaySDK;
import com.brabevel.yyhttplibrary.Core.YYHttpSDK;
import com.brabevel.yypermissionlibrary.SDK.YYPerUtils;
import com.brabevel.yyscreenrecordlibrary.Core.RecordEnum.AudioBitrateEnum;
import com.brabevel.yyscreenrecordlibrary.Core.RecordEnum.BitrateEnum;
import com.brabevel.yyscreenrecordlibrary.Core.RecordEnum.FpsEnum;
import com.brabevel.yyscreenrecordlibrary.Core.RecordEnum.IFrameEnum;
import com.brabevel.yyscreenrecordlibrary.Core.RecordEnum.ResoluTionEnum;
import com.brabevel.yyscreenrecordlibrary.SDK.YYRecordSDK;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.YYSDK;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyApp extends Application {
    private static final String TAG = "MyApp";
    /**
     * Set in onCreate, so getContext returns null before the application is created.
     */
    private static Context mContext;
    /**
     * Default display size in pixels, captured once at creation and not refreshed afterward.
     */
    public static int mWidth;
    public static int mHeight;
    private static MyApp instance;
    /**
     * Guards the one-time part of startInit; only read and set there.
     */
    private boolean mHasSet;//是否初始化
    // 保存全局的Activity
    private List<Activity> activityList = new LinkedList<Activity>();

    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance and getContext work for every later step and for
        // activities started afterward.
        instance = this;
        mContext = this;
        setWidthAndHeight();
        // Registration lets onMessageEvent receive RecordTimeBean posts from the recorder
        // callback.
        EventBus.getDefault().register(this);
        YYPaySDK.getInstance().init(getContext());
    }

    public void startInit(){
        // YYSDK and permission setup run once per process; the remaining steps below run on every
        // call.
        if(!mHasSet){
            mHasSet = true;
            YYSDK.getInstance().init(getContext());
            YYPerUtils.initContext(getContext());
        }
        // Any exception from file-policy, database or HTTP setup is printed and swallowed, so the
        // caller continues to ad setup regardless.
        try {
            reslovePorvideFile();
            GifBeanSqlUtil.getInstance().initDbHelp(getContext());
            YYHttpSDK.getInstance().init(getContext(), ADSDK.nowCheckVersion,PhoneUtil.getIMEI(getContext()));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void initAD(){
        try {
            // Called after startInit by the splash screen; a failure here is only logged, and the
            // ad refresh still runs.
            ADSDK.getInstance().init(getContext());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void reslovePorvideFile() {
        // Installs a VM policy built from a fresh builder, replacing whatever VM policy was
        // active.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
    }

    public static Context getContext(){
        return mContext;
    }

    private void setWidthAndHeight() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mHeight = display.getHeight();
        mWidth = display.getWidth();
    }

    public static MyApp getInstance() {
        return instance;
    }

    /**
     * Appends to the list that exit walks to finish every tracked activity.
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void exit() {
        try {
            // Finishes every activity registered through addActivity, then ends the process with
            // status 0.
            for (Activity activity : activityList) {
                activity.finish();
            }
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TextView mRecodTime;

    public void showFloatView() {
        try {
            // Tears down any existing control with the same tag first, so only one floating
            // recorder exists; the finally block builds the new one even if that teardown throws.
            YYFloatViewSDK.getInstance().destroy("locationMove");
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            // Last saved position, restored so the control reappears where the user left it.
            final int locX = DataUtil.getlocation(getContext(),"X");
            final int locY = DataUtil.getlocation(getContext(),"Y");
            //1.0 初始化录屏暂停页面
            View view = View.inflate(getContext(), R.layout.gif_layout_record_pause, null);
            final ImageView recordPlay = (ImageView) view.findViewById(R.id.record_play);
            final ImageView recordStop = (ImageView) view.findViewById(R.id.record_stop);
            mRecodTime = (TextView) view.findViewById(R.id.record_time);
            //1.1 设置
            YYFloatView.FloatType type = YYFloatView.FloatType.Move;
            recordPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swap to the stop button as soon as recording is requested.
                    recordPlay.setVisibility(View.GONE);
                    recordStop.setVisibility(View.VISIBLE);
                    // Recording settings are fixed enum values; progress and the outcome arrive
                    // through the listener below.
                    YYRecordSDK.getInstance().startRecord(getContext(), ADSDK.appFlag, ResoluTionEnum.R1280x720, FpsEnum.fps15,
                            IFrameEnum.if30, BitrateEnum.Bit2500, false, AudioBitrateEnum.AudioBit80, new YYRecordSDK.OnRecordListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onRecording(long timeInterval) {
                                    // Runs as recording progresses; posting instead of touching
                                    // the view lets onMessageEvent update the label on the main
                                    // thread.
                                    EventBus.getDefault().post(new RecordTimeBean(timeInterval));
                                }

                                @Override
                                public void result(boolean isOk, String path) {
                                    // Success only counts if the output file actually exists; then
                                    // its path is handed to RecordToActivity.
                                    if (isOk) {
                                        File file = new File(path);
                                        if (file.exists()) {
                                            RecordToActivity.jump(MyApp.getContext(), file.getAbsolutePath());
                                        } else {
                                            ToastUtil.err("录制屏幕失败！");
                                        }
                                    } else {
                                        // On failure the play button comes back so the user can
                                        // start again.
                                        recordPlay.setVisibility(View.VISIBLE);
                                        recordStop.setVisibility(View.GONE);
                                        ToastUtil.err("录制屏幕失败！");
                                    }
                                }

                                @Override
                                public void onStop() {

                                }
                            });
                }
            });
            recordStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordPlay.setVisibility(View.VISIBLE);
                    recordStop.setVisibility(View.GONE);
                    // Stops recording and then removes the floating control itself, using the same
                    // tag it was built with.
                    YYRecordSDK.getInstance().stopRecod();
                    YYFloatViewSDK.getInstance().destroy("locationMove");
                }
            });

            // Builds the floating view at the saved position with the Move type; every drag writes
            // the new x and y back to storage.
            YYFloatViewSDK.getInstance().getBulider(getContext())
                    .setTag("locationMove")
                    .setStartX(locX)
                    .setStartY(locY)
                    .setFloatType(type)
                    .setView(view)
                    .setShowDuration(-1)
                    .setOnMoveListener(new YYFloatView.OnMoveListener() {
                        @Override
                        public void onMove(int x, int y) {
                            DataUtil.setlocation(getContext(), x, "X");
                            DataUtil.setlocation(getContext(), y, "Y");
                        }
                    })
            .build();
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecordTimeBean bean) {
        try {
            // Formats in GMT so the elapsed time, treated as milliseconds, prints as a duration
            // without a time-zone shift; for example 65000 becomes 00:01:05.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            String hms = formatter.format(bean.getTime());
            // mRecodTime is null until showFloatView runs; the resulting exception is caught and
            // printed.
            mRecodTime.setText(hms);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
