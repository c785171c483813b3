/*
 * Shrinks a splash-ad view that is already on screen into a small floating window in a corner of a
 * container, which can be in a second activity. After the splash shows, setCSJSplashInfo stores
 * the ad (softly referenced), the splash view and the decor size, and works out the window size.
 * startSplashClickEyeAnimationInTwoActivity later reuses that stored view.
 * startSplashClickEyeAnimation moves the view into the container, scales and slides it, and when
 * the animation ends rehosts it in a window-sized FrameLayout. All state lives in one lazily
 * created process-wide instance, so setCSJSplashInfo has to run before either start call.
 */
package com.lanvezo.xjcgiftool.AD.TouTiao;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.lanvezo.xjcgiftool.AD.MyApp;

import java.lang.ref.SoftReference;

public class SplashClickEyeManager {

    private static final String TAG = "SplashClickEyeManager";

    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile SplashClickEyeManager mInstance;

    //对开屏悬浮窗动画中回调使用的监听器
    public interface AnimationCallBack {
        /**
         * Receives the duration in milliseconds, taken from mClickEyeViewAnimationTime, which is
         * 300 unless changed.
         */
        void animationStart(int animationTime);

        void animationEnd();
    }

    /**
     * Double-checked locking: the first test skips the lock once the instance exists, and the
     * second test inside the lock stops two racing threads from each creating one.
     */
    public static SplashClickEyeManager getInstance() {
        if (mInstance == null) {
            synchronized (SplashClickEyeManager.class) {
                if (mInstance == null) {
                    mInstance = new SplashClickEyeManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Values for mClickEyeViewPos; startSplashClickEyeAnimation treats any value other than LEFT
     * as the right side.
     */
    private static final int LEFT = 0;
    private static final int RIGHT = 1;


    //开屏应用内悬浮窗设置数据区域************************************************
    /**
     * 在展示开屏View成功后，创建和设置开屏应用内悬浮窗需要使用到的数据:
     */
    //开屏View
    private View mSplashShowView;
    //记录开屏View的位置,即左上角位置
    private int[] mOriginSplashPos = new int[2];
    //开屏view的父视图的宽高
    private int mDecorViewWidth;
    private int mDecorViewHeight;
    //开屏View的CSJSplashAd对象，使用软引用
    private SoftReference<CSJSplashAd> mCSJSplashAdRef;


    //是否支持开屏应用内悬浮窗
    private boolean mIsSupportSplashClickEye = false;
    //初始化悬浮窗使用的数据区域********************************
    //悬浮窗View与父View左侧/右侧的margin距离
    private int mClickEyeViewMargin;
    //悬浮窗View与父View底部的margin距离
    private int mClickEyeViewMarginBottom;
    //悬浮窗View位于左侧/右侧
    private int mClickEyeViewPos;
    //悬浮窗View的宽度
    private int mClickEyeViewWidth;
    //悬浮窗View的高度
    private int mClickEyeViewHeight;
    //悬浮窗View动画的时间
    private int mClickEyeViewAnimationTime;


    /**
     * Reads MyApp.getContext(), so the application context must exist before the first getInstance
     * call; window width and height stay 0 until setCSJSplashInfo runs
     * initCSJSplashClickEyeViewData.
     */
    private SplashClickEyeManager() {
        //设置默认的值
        Context context = MyApp.getContext();
        mClickEyeViewMargin = UIUtils.dp2px(context, 16);
        mClickEyeViewMarginBottom = UIUtils.dp2px(context, 100);
        mClickEyeViewPos = RIGHT;
        mClickEyeViewAnimationTime = 300;
    }

    /**
     * 配置悬浮窗View的初始宽度、高度
     */
    private void initCSJSplashClickEyeViewData(Context context) {
        //根据是竖屏、横屏来区分短边
        int screenWidth =
                UIUtils.getScreenWidthInPx(context);
        int screenHeight =
                UIUtils.getScreenHeightInPx(context);
        // The short side keeps the fallback window the same size in portrait and landscape: a 1080
        // x 2340 screen gives shortSide 1080, width round(324.0) = 324 and height round(324 * 16 /
        // 9) = 576, a 9:16 window.
        int shortSide = Math.min(screenHeight, screenWidth);

        // The ad's own size is used only when the reference is set, the ad has not been collected
        // and it reports a size; index 0 is taken as the width and index 1 as the height, both in
        // dp.
        if (mCSJSplashAdRef != null && mCSJSplashAdRef.get() != null &&
                mCSJSplashAdRef.get().getSplashClickEyeSizeToDp() != null) {                //使用穿山甲给定的宽高比例

            mClickEyeViewWidth = UIUtils.dp2px(context,
                    mCSJSplashAdRef.get().getSplashClickEyeSizeToDp()[0]);
            mClickEyeViewHeight = UIUtils.dp2px(context,
                    mCSJSplashAdRef.get().getSplashClickEyeSizeToDp()[1]);
        } else { //使用自定义的宽高比例
            //悬浮窗view的宽度
            mClickEyeViewWidth = Math.round(shortSide * 0.3f);
            //悬浮窗view的高度
            mClickEyeViewHeight = Math.round(((float)mClickEyeViewWidth * 16)/9);
        }
    }

    /**
     * 在展示开屏View成功后，记录创建和设置开屏应用内悬浮窗需要使用到的数据
     */
    public void setCSJSplashInfo(CSJSplashAd csjSplashAd, View splashView, View decorView) {
        // 记录CSJSplashAd
        mCSJSplashAdRef = new SoftReference<>(csjSplashAd);
        // 记录开屏view
        mSplashShowView = splashView;
        // 记录开屏view在屏幕中的位置
        mSplashShowView.getLocationOnScreen(mOriginSplashPos);
        // 记录开屏view父view的宽、高
        mDecorViewWidth = decorView.getWidth();
        mDecorViewHeight = decorView.getHeight();
        // Sizes are derived last, because initCSJSplashClickEyeViewData reads the ad reference
        // stored above; the decor size is kept for containers that have not been laid out yet.
        initCSJSplashClickEyeViewData(MyApp.getContext());
    }


    /**
     * 清空两个页面共用的CSJSplashAd、Splash展示View，便于防止泄漏
     */
    public void clearCSJSplashStaticData() {
        // Window and decor sizes stay set; after this, startSplashClickEyeAnimationInTwoActivity
        // returns null and getCSJSplashAd returns null.
        mCSJSplashAdRef = null;
        mSplashShowView = null;
    }

    public CSJSplashAd getCSJSplashAd() {
        // Also null once the soft reference has been cleared under memory pressure.
        return mCSJSplashAdRef != null ? mCSJSplashAdRef.get() : null;
    }

    //在另一个页面的容器中对已记录的开屏View执行悬浮窗动画
    public ViewGroup startSplashClickEyeAnimationInTwoActivity(ViewGroup splashViewContainer, AnimationCallBack callBack) {
        // A null result tells the caller nothing was animated: there is no container, or no splash
        // view was recorded by setCSJSplashInfo or it has been cleared since.
        if (splashViewContainer == null) {
            return null;
        }
        if (mSplashShowView == null) {
            return null;
        }
        return startSplashClickEyeAnimation(mSplashShowView, splashViewContainer, callBack);
    }

    /**
     * 执行开屏view开启悬浮窗动画
     *
     * @param splashViewContainer 展示Splash view的父布局
     */
    public ViewGroup startSplashClickEyeAnimation(final View splash, final ViewGroup splashViewContainer,
                                                  final AnimationCallBack callBack) {
        if (splash == null || splashViewContainer == null) {
            return null;
        }
        //获取开屏view在屏幕中的坐标信息
        final int[] splashScreenPos = new int[2];
        // The screen position is read before the view is moved, because onAnimationEnd adds it to
        // the final translation.
        splash.getLocationOnScreen(splashScreenPos);
        //得到原始开屏图片的宽高
        final Context context = splashViewContainer.getContext();
        int originWidth = splash.getWidth();
        int originHeight = splash.getHeight();
        int parentWidth = splashViewContainer.getWidth();
        int parentHeight = splashViewContainer.getHeight();
        //父布局宽高为0时使用记录的父视图宽高
        if (parentWidth == 0) {
            // A container that has not been laid out reports 0, so the decor size recorded by
            // setCSJSplashInfo is used instead and the end point is not computed against 0.
            parentWidth = mDecorViewWidth;
        }
        if (parentHeight == 0) {
            parentHeight = mDecorViewHeight;
        }
        //缩放比例
        final float scaleX = (float) mClickEyeViewWidth / originWidth;
        // Example: a 1080 x 2340 splash shrinking to 324 x 576 gives scaleX 0.3 and scaleY about
        // 0.246, so the content is squeezed to the window's shape; if setCSJSplashInfo never ran,
        // both sizes and both scales are 0.
        final float scaleY = (float) mClickEyeViewHeight / originHeight;

        //设置动画的终点位置
        float left = 0;
        // With the pivot at 0, the scaled view keeps its top-left corner at x/y, so the end point
        // is the window's top-left: on the right, a 1080 px container, 48 px margin and 324 px
        // width give left 708, and a 2340 px container, 300 px bottom margin and 576 px height
        // give top 1464.
        if (mClickEyeViewPos == LEFT) {
            left = mClickEyeViewMargin;
        } else {
            left = parentWidth - mClickEyeViewMargin - mClickEyeViewWidth;
        }
        float top = parentHeight - mClickEyeViewMarginBottom - mClickEyeViewHeight;
        // Truncated to whole pixels before being used as float animation targets.
        final float animationDistX = (int) left;
        final float animationDistY = (int) top;
        //把开屏view移到到展示的view上
        UIUtils.removeFromParent(splash);
        // The view is detached first because a View can have only one parent; it is re-added at
        // its original pixel size so the scale factors apply to the same dimensions they were
        // computed from.
        splashViewContainer.addView(splash, new FrameLayout.LayoutParams(originWidth, originHeight));
        // Created now and returned at once, but it stays empty and unattached until onAnimationEnd
        // fills it and adds it to the container.
        final FrameLayout splashViewLayout = new FrameLayout(context);
        //创建缩放平移动画
        splash.setPivotX(0);
        splash.setPivotY(0);
        // x() and y() animate the position inside splashViewContainer; a tension of 0 keeps the
        // OvershootInterpolator from going past the end point.
        splash.animate().scaleX(scaleX)
                .scaleY(scaleY)
                .x(animationDistX)
                .y(animationDistY)
                .setInterpolator(new OvershootInterpolator(0))
                .setDuration(mClickEyeViewAnimationTime)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (callBack != null) {
                            callBack.animationStart(mClickEyeViewAnimationTime);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //还原开屏view的缩放和位置
                        UIUtils.removeFromParent(splash);
                        // Scale and position are reset so the view fills splashViewLayout at
                        // normal size; the small size now comes from the layout's LayoutParams
                        // instead of the view's scale.
                        splash.setScaleX(1);
                        splash.setScaleY(1);
                        splash.setX(0);
                        splash.setY(0);
                        //按照动画终点位置把视图添加到splashViewLayout中
                        //获取当前的视图在屏幕上的位置
                        int[] rv = new int[2];
                        // The container's screen position is read at the end, after any layout
                        // change during the animation.
                        splashViewContainer.getLocationOnScreen(rv);
                        // Example: with end point (708, 1464), the container at screen (0, 72) and
                        // the splash starting at screen (0, 0), the layout is translated to (708,
                        // 1392).
                        float endX = animationDistX - rv[0] + splashScreenPos[0];
                        float endY = animationDistY - rv[1] + splashScreenPos[1];
                        // -1 is MATCH_PARENT, so the full-size splash is laid out at the window's
                        // width and height.
                        splashViewLayout.addView(splash, -1, -1);
                        FrameLayout.LayoutParams rl =
                                new FrameLayout.LayoutParams(mClickEyeViewWidth,
                                        mClickEyeViewHeight);
                        // Added at the window size and then moved by translation, so its layout
                        // origin stays at the container's top-left.
                        splashViewContainer.addView(splashViewLayout, rl);
                        splashViewLayout.setTranslationX(endX);
                        splashViewLayout.setTranslationY(endY);
                        if (callBack != null) {
                            callBack.animationEnd();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

        // The caller gets the layout before it contains anything; the splash appears inside it
        // only after the animation ends.
        return splashViewLayout;
    }


    /**
     * Only stores the flag; nothing in this class reads it.
     */
    public boolean isSupportSplashClickEye() {
        return mIsSupportSplashClickEye;
    }

    public void setSupportSplashClickEye(boolean supportSplashClickEye) {
        mIsSupportSplashClickEye = supportSplashClickEye;
    }
}
