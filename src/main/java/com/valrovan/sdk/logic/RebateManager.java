/*
 * Fetches the rebate activity for a game role and, when the server marks it open, shows a floating
 * rebate view in the activity's window, optionally opening its web page at once. getRebateAct
 * sends the request. Its completion stores the tk token in FusionSdkContext and, when open is "1",
 * posts showRebateViewByResponse after REBATE_DELAY on a main-looper handler.
 * showRebateViewByResponse builds the page URL and calls showRedbag, which replaces any existing
 * view, adds the new one invisible, then positions it vertically centred at the left edge once
 * laid out and reveals it. release tears down the view, pending posts and image loaders; destroy
 * also drops the handler and the singleton.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.RebateActResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.jsbridge.logic.BaseSdkApiAdapter;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.NetworkImageLoader;
import com.valrovan.sdk.view.RebateFloatView;
import com.valrovan.sdk.vo.GameRoleBean;

import java.lang.ref.WeakReference;

/**
 * 返利逻辑处理
 */
public class RebateManager {
    private static final String TAG = "RebateManager";
    
    // 使用单例模式
    private static volatile RebateManager sInstance = null;

    private RebateManager() {
    }

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to other
     * threads. After destroy clears sInstance, the next call builds a fresh manager with a new
     * handler.
     */
    public static RebateManager getInstance() {
        if (sInstance == null) {
            synchronized (RebateManager.class) {
                if (sInstance == null) {
                    sInstance = new RebateManager();
                }
            }
        }
        
        return sInstance;
    }
    
    /**
     * The single view currently managed: showRedbag replaces it, and release or destroy clear it.
     */
    private RebateFloatView mRebateFloatView;
    
    /**
     * Runs posted work on the main looper; destroy sets it to null, after which postSafeDelayed
     * does nothing.
     */
    private SafeHandler mHandler = new SafeHandler(this);
    
    private GameRoleBean mGameRoleBean;
    
    // 常量定义
    private static final long RAFFLE_DELAY = 3000;      // 抽奖活动延迟时间
    private static final long REBATE_DELAY = 5000;      // 返利活动延迟时间
    private static final long WENJUAN_DELAY = 1000;     // 问卷延迟时间
    
    /**
     * 获取返利活动
     */
    public void getRebateAct(final Activity activity, final BaseSdkApiAdapter baseSdkApiAdapter, final ChooseFileManager chooseFileManager, final String url, GameRoleBean gameRoleBean) {
        // A null activity or role returns before any request is sent or any state changes.
        if (activity == null || gameRoleBean == null) {
            LogUtil.Info.e(TAG, "Activity或GameRoleBean为空，无法获取红包活动");
            return;
        }
        
        this.mGameRoleBean = gameRoleBean;    // 保存游戏角色数据
        
        OkHttpAsyncTask<RebateActResponse> okHttpAsyncTask = new OkHttpAsyncTask<>(new IResponse<RebateActResponse>() {
            @Override
            public void onStart() {
                LogUtil.Info.i(TAG, "开始获取红包活动信息");
            }
            
            @Override
            public void onComplete(final RebateActResponse rebateActResponse) {
                // A null response or data stops here, so neither the view nor the tk token is set.
                if (rebateActResponse == null || rebateActResponse.data == null) {
                    LogUtil.Info.e(TAG, "红包活动响应数据为空");
                    return;
                }
                
                // 检查红包活动是否开启
                if ("1".equals(rebateActResponse.data.getOpen())) {
                    // 延迟弹出红包
                    postSafeDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showRebateViewByResponse(activity, baseSdkApiAdapter, chooseFileManager, url, rebateActResponse);
                        }
                    }, REBATE_DELAY);
                }
                
                // The tk token is stored whenever data is present, even when the activity is not
                // open.
                FusionSdkContext.rebate_tk = rebateActResponse.data.getTk();
            }
            
            @Override
            public void onError(ValroVanFusionException error) {
                LogUtil.Info.e(TAG, "获取红包活动失败: " + (error != null ? error.getMessage() : "未知错误"));
            }
        }, RebateActResponse.class, activity, false);
        okHttpAsyncTask.setCancelAble(false);
        okHttpAsyncTask.execute(NetMsgHandler.createRebateActRequest(gameRoleBean));
    }
    
    /**
     * 安全的延迟执行任务
     */
    private void postSafeDelayed(final Runnable action, long delay) {
        // The wrapper runs the action only while the handler's weak reference still holds a
        // manager.
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mHandler.getManager() != null && action != null) {
                        action.run();
                    }
                }
            }, delay);
        }
    }
    
    /**
     * 释放RebateManger资源
     */
    public void release(Activity activity) {
        // Unlike destroy, release keeps mHandler and the singleton, so the manager can be used
        // again. With a null activity the view is neither removed nor cleared. Each step catches
        // its own exceptions, so a failure in one does not skip the later ones.
        try {
            // 清理Handler消息
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                LogUtil.Info.i(TAG, "Handler消息已清理");
            }
            
            // 清理悬浮窗（使用传入的 Activity）
            if (mRebateFloatView != null && activity != null) {
                try {
                    // IllegalArgumentException here means the view was never added or was already
                    // removed; this is only logged.
                    activity.getWindowManager().removeView(mRebateFloatView);
                    LogUtil.Info.i(TAG, "悬浮窗已移除");
                } catch (IllegalArgumentException ignore) {
                    LogUtil.Info.w(TAG, "悬浮窗未添加到窗口管理器，无需移除");
                } catch (Exception e) {
                    LogUtil.Info.e(TAG, "移除悬浮窗失败: " + e.getMessage());
                }
                
                if (mRebateFloatView != null) {
                    mRebateFloatView.destroy();
                }
                mRebateFloatView = null;
            }
            
            // 清理数据引用
            mGameRoleBean = null;
            
            // 释放图片加载器资源
            try {
                // Failures while releasing the image loader or the cache are logged without
                // stopping the rest of the release.
                NetworkImageLoader networkImageLoader = NetworkImageLoader.getInstance(activity);
                if (networkImageLoader != null) {
                    networkImageLoader.release();
                    LogUtil.Info.i(TAG, "NetworkImageLoader已释放");
                }
                
                // 释放图片缓存管理器（释放静态资源）
                ImageCacheManager.release();
                LogUtil.Info.i(TAG, "ImageCacheManager已释放");
            } catch (Exception e) {
                LogUtil.Info.e(TAG, "释放相关单例时发生异常: " + e.getMessage());
            }
            
            LogUtil.Info.i(TAG, "RebateManger资源已释放");
            
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "释放资源时发生异常: " + e.getMessage());
        }
    }
    
    /**
     * 隐藏悬浮窗
     */
    public void hideFloatView(Activity activity) {
        // GONE removes the view from layout but leaves it attached to the window, and
        // showFloatView reverses it. Both do nothing when there is no view or the activity is
        // null.
        if (mRebateFloatView != null && activity != null) {
            try {
                mRebateFloatView.setVisibility(View.GONE);
                LogUtil.Info.i(TAG, "悬浮窗已隐藏");
            } catch (Exception e) {
                LogUtil.Info.e(TAG, "隐藏悬浮窗失败: " + e.getMessage());
            }
        }
    }
    
    /**
     * 显示悬浮窗
     */
    public void showFloatView(Activity activity) {
        if (mRebateFloatView != null && activity != null) {
            try {
                mRebateFloatView.setVisibility(View.VISIBLE);
                LogUtil.Info.i(TAG, "悬浮窗已显示");
            } catch (Exception e) {
                LogUtil.Info.e(TAG, "显示悬浮窗失败: " + e.getMessage());
            }
        }
    }
    
    /**
     * 根据响应显示红包悬浮窗
     */
    private void showRebateViewByResponse(Activity activity, BaseSdkApiAdapter baseSdkApiAdapter, ChooseFileManager chooseFileManager, String baseUrl, RebateActResponse rebateActResponse) {
        // The extra query parts are joined with "&", so baseUrl must already carry a query string.
        // Example: a base ending "?g=1" becomes "?g=1&fac=<access token>&tk=<tk>&time=<current
        // ms>&is_vertical_open=<flag>".
        if (activity == null || rebateActResponse == null || rebateActResponse.data == null) {
            LogUtil.Info.e(TAG, "显示红包悬浮窗-参数为空");
            return;
        }
        
        // 构建完整URL
        String completeUrl = baseUrl +
                "&fac=" + FusionSdkContext.initResult.getAccessToken() +
                "&tk=" + rebateActResponse.data.getTk() +
                "&time=" + System.currentTimeMillis() +
                "&is_vertical_open=" + rebateActResponse.data.getIs_vertical_open();
        
        // 用悬浮窗
        showRedbag(activity, baseSdkApiAdapter, chooseFileManager, completeUrl, rebateActResponse.data.getIs_vertical_open(), rebateActResponse.data.getFloatIcon());
        // 处理自动弹出 (showRedbag added the view synchronously: this runs on the main thread)
        handleAutoPopup(rebateActResponse);
    }
    
    /**
     * 显示红包悬浮窗
     */
    public void showRedbag(final Activity activity, BaseSdkApiAdapter baseSdkApiAdapter, ChooseFileManager chooseFileManager,
                           String url, String isVerticalOpen, final RebateActResponse.FloatIcon floatIconInfo) {
        
        // 清理已存在的悬浮窗
        removeExistingFloatView(activity);
        
        // 创建窗口参数
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // An application window in the activity's WindowManager. NOT_FOCUSABLE leaves key input
        // with the activity, and NOT_TOUCH_MODAL passes touches outside the view to the windows
        // behind it.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // With TOP|START gravity, x and y are offsets from the top-left corner, which
        // positionFloatView relies on.
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        
        // The one-argument view shows the first-run notice (at most once per install).
        new RebateFloatView(activity);
        // 创建悬浮窗视图
        mRebateFloatView = new RebateFloatView(activity, baseSdkApiAdapter, chooseFileManager, params, url, isVerticalOpen, floatIconInfo);
        
        // 确保主线程中添加悬浮窗
        try {
            // addView has to run on the UI thread; runOnUiThread runs the task immediately when
            // already on it and otherwise queues it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 添加到窗口管理器
                        activity.getWindowManager().addView(mRebateFloatView, params);
                        
                        // 初始设置为不可见
                        mRebateFloatView.setVisibility(View.INVISIBLE);
                        
                        // 在测量完成后定位
                        mRebateFloatView.post(new Runnable() {
                            // The post runs after the view is attached and laid out, so getHeight
                            // in positionFloatView returns the measured height and not 0.
                            // INVISIBLE keeps the view measurable while hiding it at its default
                            // spot.
                            @Override
                            public void run() {
                                positionFloatView(activity, params);
                            }
                        });
                        
                    } catch (Exception e) {
                        LogUtil.Info.e(TAG, "添加悬浮窗到窗口管理器失败: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "显示红包悬浮窗失败: " + e.getMessage());
        }
    }
    
    /**
     * 清理已存在的悬浮窗
     */
    private void removeExistingFloatView(final Activity activity) {
        // Detaching the old view before a new one is created keeps at most one rebate view in the
        // window.
        if (mRebateFloatView != null && activity != null) {
            try {
                activity.getWindowManager().removeView(mRebateFloatView);
                LogUtil.Info.i(TAG, "成功移除已存在的悬浮窗");
            } catch (IllegalArgumentException e) {
                LogUtil.Info.w(TAG, "悬浮窗未添加到窗口管理器，无需移除");
            } catch (Exception e) {
                LogUtil.Info.e(TAG, "移除悬浮窗失败: " + e.getMessage());
            } 
        }
    }
    
    /**
     * 定位悬浮窗位置
     */
    private void positionFloatView(Activity activity, WindowManager.LayoutParams params) {
        // Example: screen 1920, status bar 60 and view 200 give available 1860, centre 930 and
        // marginTop 830. A view taller than the available height clamps to 0. x stays 0, at the
        // left edge.
        try {
            // 获取屏幕高度和状态栏高度
            int screenHeight = AndroidUtil.getScreenPixHeight(activity);
            int statusBarHeight = AndroidUtil.getStatusBarHeight(activity);
            int viewHeight = mRebateFloatView.getHeight();
            
            // 计算垂直居中位置
            int availableHeight = screenHeight - statusBarHeight;
            int centerTopPosition = availableHeight / 2;
            int marginTop = centerTopPosition - (viewHeight / 2);
            marginTop = Math.max(0, marginTop);
            
            // 设置位置
            params.x = 0;
            params.y = marginTop;
            params.gravity = Gravity.TOP | Gravity.START;
            
            // 更新窗口参数
            activity.getWindowManager().updateViewLayout(mRebateFloatView, params);
            
            // 显示悬浮窗
            mRebateFloatView.setVisibility(View.VISIBLE);
            
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "定位悬浮球位置失败: " + e.getMessage());
        } 
    }
    
    /**
     * 处理自动弹出逻辑
     */
    private void handleAutoPopup(RebateActResponse rebateActResponse) {
        // The page opens on the current view only when auto_popup is "1" and a view exists.
        try {
            if (rebateActResponse != null && rebateActResponse.data != null &&
                    "1".equals(rebateActResponse.data.getAuto_popup()) && mRebateFloatView != null) {
                LogUtil.Info.i(TAG, "自动弹出红包界面");
                mRebateFloatView.showWebView();
            }
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "处理自动弹出失败: " + e.getMessage());
        } 
    }
    
    /**
     * Detaches the view but keeps the field, so the other methods still reach it. Any exception,
     * including the view not being attached, is printed and ignored.
     */
    public void removeRebateView(Activity activity) {
        try {
            activity.getWindowManager().removeView(mRebateFloatView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void destroy(Activity activity) {
        // release first: it removes the float view from the window while the field still holds it.
        release(activity);
        // 释放资源
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Reached only when release left the view in place, for example with a null activity; the
        // view is then destroyed without being detached from the window.
        if (mRebateFloatView != null) {
            try {
                mRebateFloatView.destroy();
            } catch (Exception e) {
                LogUtil.Info.e(TAG, "销毁悬浮窗失败: " + e.getMessage());
            } 
            mRebateFloatView = null;
        }
        mGameRoleBean = null;
        // Clearing the singleton makes the next getInstance build a new manager.
        sInstance = null;
        LogUtil.Info.w(TAG, "RebateManager资源已清理");
    }
    /**
     * Opens the current view's web page; does nothing when no view exists.
     */
    public void showRedBate() {
        if (mRebateFloatView != null) {
            mRebateFloatView.showWebView();
        }
    }
    /**
     * Delegates to the view's own getRebateFloatView; returns null when no view exists.
     */
    public RebateFloatView getReBateFloatView() {
        if (mRebateFloatView != null) {
            return mRebateFloatView.getRebateFloatView();
        }
        return null;
    }
    /**
     * Does nothing when getReBateFloatView returns null.
     */
    public void displayRedTips(boolean isDisplay) {
        if(getReBateFloatView() == null)
            return;
        getReBateFloatView().displayRedTips(isDisplay);
    }

    /**
     * Passes the configuration change to the view; does nothing when there is none.
     */
    public void onConfigurationChanged() {
        if(getReBateFloatView()!=null)
        {
            getReBateFloatView().onConfigurationChanged();
        }
    }

    /**
     * 防止内存泄漏的 Handler 实现
     */
    private static class SafeHandler extends Handler {
        private final WeakReference<RebateManager> managerRef;
        
        SafeHandler(RebateManager manager) {
            // Posts always run on the main thread, whichever thread created the manager.
            super(Looper.getMainLooper());
            // The weak reference keeps pending posts from holding the manager alive; getManager
            // returns null once it has been collected.
            this.managerRef = new WeakReference<>(manager);
        }
        
        RebateManager getManager() {
            return managerRef.get();
        }
    }
}
