/*
 * Runs a draggable floating rebate ball in its own window: the caller supplies the
 * WindowManager.LayoutParams, and touch handling moves the window by rewriting wmParams.x and y
 * and calling updateViewLayout, then snaps it to the nearer horizontal edge on release. A
 * two-second timer flips the ball from FULL_DISPLAY to a LEFT_SIDE or RIGHT_SIDE state, and every
 * state change resizes the container, reloads that state's image through NetworkImageLoader and
 * repositions the window; any touch or release brings it back to FULL_DISPLAY. Images are either
 * static bitmaps or GIF Movie objects animated by a 50 ms main-thread loop, and whether that
 * loop's handler and runnable are set is how other methods tell a GIF is showing. A tap that is
 * not a drag opens a web view dialog and reports a click event, and a small red dot can be shown
 * on the side facing the screen centre. destroy or window detachment stops the timers, the GIF
 * loop and pending image loads.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrovan.sdk.dto.RebateActResponse;
import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.jsbridge.logic.BaseSdkApiAdapter;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.LnWebViewDialogManger;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.NetworkImageLoader;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.util.ResourcesUtil;

/**
 * 返利悬浮窗视图类
 */
public class RebateFloatView extends LinearLayout implements View.OnTouchListener, View.OnClickListener {
    
    private static final String TAG = "RebateFloatView";
    
    // 配置常量
    private static final int AUTO_HIDE_DELAY = 2000;

    /**
     * Raw screen coordinates of the last ACTION_DOWN; MOVE and UP measure total travel from these,
     * so moving the window does not distort the drag and click tests.
     */
    private float downx = 0;
    private float downy = 0;
    /**
     * Obtained through the application context.
     */
    private final WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    private WindowManager.LayoutParams wmParams;
    /**
     * Adapter, file chooser, URL and isVerticalOpen are kept only to be handed unchanged to the
     * web view dialog when the ball is clicked.
     */
    private BaseSdkApiAdapter mSdkApiAdapter;
    private String webViewUrl;
    /**
     * Offset of the finger inside the window at ACTION_DOWN (raw X minus wmParams.x, raw Y minus
     * status bar and wmParams.y), so dragging keeps the same point of the ball under the finger;
     * reset to 0 when a gesture ends.
     */
    private float touchStartY;
    private float touchStartX;
    /**
     * Cached at init and refreshed in onConfigurationChanged; it is subtracted from raw Y
     * everywhere because window y positions here are counted from below the status bar.
     */
    private int statusBarHeight;
    /**
     * Shared loader from getInstance; set to null on detachment or destroy, after which loading
     * and preloadImage do nothing useful.
     */
    private NetworkImageLoader imageLoader;
    private ImageView rebateImg;
    private Handler autoHideHandler; // 自动隐藏处理器
    private ChooseFileManager mChooseFileManager;
    private boolean isCanClick = true; // 是否可点击
    private Activity activity;
    private int screenWidth;
    private int screenHeight;
    /**
     * Drives container size, image URL and edge position together; change it only through
     * switchToState so those three stay in step.
     */
    private FloatState currentState = FloatState.FULL_DISPLAY;
    private Runnable autoHideRunnable; // 自动隐藏任务

    /**
     * Per-state image URLs taken from floatIcon; a null or empty one makes that state show the
     * bundled default drawable.
     */
    private String fullImageUrl;
    private String leftImageUrl;
    private String rightImageUrl;
    /**
     * URL of the image last requested; loadNetworkImage reads it rather than taking a parameter.
     */
    private String imageUrl;
    /**
     * Pixel distance separating a tap from a drag; set by updateOrientationAndTouchSlop and much
     * smaller than the platform slop.
     */
    private int touchSlop;
    /**
     * True once a gesture has moved past the threshold; while true, MOVE events reposition the
     * window, UP snaps to an edge instead of counting as a click, and the auto-hide task does
     * nothing.
     */
    private boolean isDragging = false;
    private boolean isLandscapeMode = false;
    private TextView redTips;
    // GIF相关字段
    private Movie gifMovie;
    /**
     * Non-null together with gifRunnable only while a GIF loop is scheduled; switchToState and
     * onConfigurationChanged read that pair as the flag that the current image is a GIF.
     */
    private Handler gifHandler;
    private Runnable gifRunnable;
    /**
     * Uptime of the first animation frame, with 0 meaning not started; stopGifAnimation resets it
     * so a new GIF plays from its beginning.
     */
    private long movieStart;
    // 其他字段
    private String isVerticalOpen;
    /**
     * Last known screen side, set by onConfigurationChanged and updatePositionForCurrentState;
     * isFloatBallOnRightSide returns it whenever it cannot measure the live position.
     */
    private boolean isRight;
    private RebateActResponse.FloatIcon floatIcon;
    
    // 缓存的尺寸值
    private int CONTAINER_SIZE_PX;
    /**
     * Share of the ball's width left on screen when onConfigurationChanged re-parks it at an edge:
     * with a 180 px wide ball on a 1080 px screen, RIGHT_SIDE puts x at 1080 - 108 = 972.
     */
    private static final float HIDE_EXPOSE_RATIO = 0.6f;
    
    // 浮球状态枚举
    public enum FloatState {
        FULL_DISPLAY,    // 完全显示
        LEFT_SIDE,       // 靠左隐藏
        RIGHT_SIDE       // 靠右隐藏
    }

    /**
     * Only shows the one-time red packet dialog; none of the window, image, touch or timer setup
     * in init runs for an instance built this way.
     */
    public RebateFloatView(Activity activity) {
        super(activity, null);
        showGetRedBateDialogNew(activity);
    }

    /**
     * 构造函数
     */
    public RebateFloatView(Activity activity, BaseSdkApiAdapter sdkApiAdapter,
                          ChooseFileManager chooseFileManager, WindowManager.LayoutParams params, 
                          String webViewUrl, String isVerticalOpen, RebateActResponse.FloatIcon floatIcon) {
        // floatIcon may be null, in which case all three state URLs stay null and every state
        // falls back to the bundled default drawable.
        super(activity, null);
        this.webViewUrl = webViewUrl;
        this.mSdkApiAdapter = sdkApiAdapter;
        this.mChooseFileManager = chooseFileManager;
        this.isVerticalOpen = isVerticalOpen;
        this.floatIcon = floatIcon;
        
        // 图片URL处理逻辑 - 支持降级策略
        if (floatIcon != null) {
            this.fullImageUrl = floatIcon.getFull();
            this.leftImageUrl = floatIcon.getLeftSide();
            this.rightImageUrl = floatIcon.getRightSide();
        } else {
            LogUtil.Info.w(TAG, "FloatIcon为null，将使用默认图片");
        }
        
        // 设置初始显示图片URL
        if (fullImageUrl != null && !fullImageUrl.isEmpty()) {
            this.imageUrl = fullImageUrl;
        } else {
            this.imageUrl = null; // 将使用默认图片
            LogUtil.Info.w(TAG, "FloatIcon为null或图片URL为空，将使用默认图片");
        }
        
        init(activity, params);
    }

    /**
     * 初始化视图
     */
    private void init(Activity context, final WindowManager.LayoutParams params) {
        // wmParams and activity are set first because the orientation, size and image steps below
        // read them through getDimenPx and updateViewLayout.
        this.wmParams = params;
        this.activity = context;
        // Screen metrics are cached here and serve as drag bounds until onConfigurationChanged
        // refreshes them.
        this.statusBarHeight = AndroidUtil.getStatusBarHeight(context);
        this.screenWidth = AndroidUtil.getScreenPixWidth(context);
        this.screenHeight = AndroidUtil.getScreenPixHeight(context);

        // 初始化核心组件
        imageLoader = NetworkImageLoader.getInstance(context);
        autoHideHandler = new Handler(Looper.getMainLooper());
        updateOrientationAndTouchSlop();

        // 计算容器尺寸
        CONTAINER_SIZE_PX = getDimenPx("fusion_px_180", 180);

        // The container size computed just above must exist before any image load, since
        // applyContainerSizeForFormat and adjustImageViewSizeForPng read it; inflating with this
        // as root makes the layout's root the first child that applyContainerDimensions resizes.
        inflate(context, ResourcesUtil.get().getLayout("lnfusion_default"), this);
        // Views are looked up by resource name; either may come back null, which the red dot and
        // image code check before use.
        rebateImg = (ImageView) findViewById(ResourcesUtil.get().getId("img_float"));
        redTips = (TextView) findViewById(ResourcesUtil.get().getId("redbate_red_tips"));
        
        if (rebateImg != null) {
            rebateImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        
        // 根据当前状态加载对应图片
        loadImageForCurrentState();
        // The dot starts hidden; because displayRedTips returns early when the visibility already
        // matches, this does nothing unless the layout declares the dot visible.
        displayRedTips(false);
        // Both listeners are needed: onTouch returns false except to end a drag or swallow
        // multi-touch, so a plain tap still reaches onClick.
        setOnTouchListener(this);
        setOnClickListener(this);
        
        // 预加载所有状态图片以提升性能
        preloadAllStateImages();
        
        // 启动自动隐藏定时器
        startAutoHideTimer();
    }

    /**
     * 更新方向和触摸阈值
     */
    private void updateOrientationAndTouchSlop() {
        // Re-read on every call so the slop follows rotation; onTouch calls this again when the
        // live orientation differs from isLandscapeMode.
        int orientation = activity.getResources().getConfiguration().orientation;
        isLandscapeMode = orientation == Configuration.ORIENTATION_LANDSCAPE;
        int baseTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        if (isLandscapeMode) {
            touchSlop = 1; // 横屏时进一步大幅降低阈值，提高靠右边时的灵敏度
        } else {
            // Portrait uses a quarter of the platform slop with a floor of 2 px, e.g. a scaled
            // slop of 24 gives 6 px and one of 8 gives 2 px.
            touchSlop = Math.max(2, baseTouchSlop / 4);
        }
    }

    /**
     * 拖拽判断逻辑
     */
    private boolean shouldStartDragging(float deltaX, float deltaY, float totalDeltaX) {
        // deltaX and deltaY are absolute distances from the down point. In landscape, a window
        // whose left edge is past mid-screen uses a fixed 0.2 px threshold, so on a 2400 px wide
        // screen x = 1300 starts a drag on almost any movement, while x = 1000 uses touchSlop.
        if (isLandscapeMode) {
            // 横屏时根据位置提供不同的拖拽灵敏度
            int screenWidth = this.screenWidth;
            int centerX = screenWidth / 2;
            int currentX = wmParams.x;

            if (currentX > centerX) {
                // 靠右边时，使用极高灵敏度，即使很小的移动也能检测
                return deltaX > 0.2f || deltaY > 0.2f;
            } else {
                // 其他位置使用标准灵敏度
                return deltaX > touchSlop || deltaY > touchSlop;
            }
        } else {
            // 竖屏时使用普通拖拽判断
            return deltaX > touchSlop || deltaY > touchSlop;
        }
    }

    /**
     * 显示红包获取对话框
     */
	private void showGetRedBateDialogNew(final Activity context) {
        // Show-once flag stored under key isShowRed in the preferences named deviceId; it is
        // written right after the non-cancellable dialog is shown, so later instances only log.
        PreferencesHelper prefsHelper = new PreferencesHelper(context, "deviceId");
        Boolean isShowRed = prefsHelper.getBoolean("isShowRed", false);
        if (isShowRed){
        	LogUtil.Info.e(TAG, "非首次-红包是否显示-" + prefsHelper.getBoolean("isShowRed", false));
        }else {
        	RedBateGetDialogNew dialog = new RedBateGetDialogNew(context, ResourcesUtil.get().getStyle("MyDialogStyle"));
        	dialog.show();
        	dialog.setCancelable(false);// 屏蔽手机返回键
        	prefsHelper.setBoolean("isShowRed", true);
        	LogUtil.Info.e(TAG, "首次-红包是否显示-" + prefsHelper.getBoolean("isShowRed", false));
        }
        // The status bar height is only logged here; nothing stores it.
        int statusBarHeight = AndroidUtil.getStatusBarHeight(context);
        LogUtil.Info.e(TAG, statusBarHeight + "");
    }

    /**
     * 更新视图位置
     */
    private void updateViewPosition(MotionEvent event) {
        // 计算新位置，考虑手指在浮球上的相对位置
        int newX = (int) (event.getRawX() - touchStartX);
        // The new origin equals the window position at down plus finger travel, because touchStart
        // holds the finger's offset: down at raw X 500 with x = 450 gives offset 50, and moving to
        // raw X 600 gives newX = 550.
        int newY = (int) (event.getRawY() - statusBarHeight - touchStartY);

        // 边界限制
        int maxX = Math.max(0, screenWidth - getWidth());
        // Clamps keep the whole ball on the cached screen, e.g. 1080 - 180 = 900 is the largest x
        // for a 180 px wide ball; Math.max stops a view wider than the screen from producing a
        // negative limit.
        if (newX < 0) {
            newX = 0;
        } else if (newX > maxX) {
            newX = maxX;
        }

        // Vertical room excludes the status bar, matching the subtraction used when computing
        // newY.
        int maxY = Math.max(0, screenHeight - statusBarHeight - getHeight());
        if (newY < 0) {
            newY = 0;
        } else if (newY > maxY) {
            newY = maxY;
        }

        wmParams.x = newX;
        wmParams.y = newY;
        // The red dot is repositioned after every move because its side depends on which half of
        // the screen the ball is in.
        if (wm != null) {
            // 使用updateViewLayout直接更新位置
            wm.updateViewLayout(this, wmParams);
            // 移动时同步更新红点位置，确保红点跟随浮球
            updateRedTipsPosition();
        }
    }

    /**
     * 吸附到边缘
     */
    private void moveToEdge(MotionEvent event) {
        // Snaps horizontally only, by the ball's centre: x = 300 with a 180 px width gives centre
        // 390, below 540 on a 1080 px screen, so x becomes 0; y is kept.
        int screenWidth = this.screenWidth;
        int currentX = wmParams.x;
        int currentY = wmParams.y;

        int floatWidth = getWidth();
        int floatCenterX = currentX + floatWidth / 2;
        int screenCenterX = screenWidth / 2;

        if (floatCenterX < screenCenterX) {
            wmParams.x = 0;
            wmParams.y = currentY;
        } else {
            int maxX = Math.max(0, screenWidth - getWidth());
            wmParams.x = maxX;
            wmParams.y = currentY;
        }

        if (wm != null) {
            wm.updateViewLayout(this, wmParams);
            updateRedTipsPosition();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event == null) return false;
        // Any event with a second pointer is swallowed so pinches neither drag nor click; the
        // pointer-up that follows resets drag state below.
        if (event.getPointerCount() > 1) {
            return true;
        }
        try {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // 记录手指在浮球上的相对位置
                    touchStartX = event.getRawX() - wmParams.x;
                    touchStartY = event.getRawY() - statusBarHeight - wmParams.y;
                    
                    // 同时记录原始坐标，用于准确的点击检测
                    downx = event.getRawX();
                    downy = event.getRawY();
                    
                    isDragging = false;
                    
                    // Touching a collapsed ball expands it at once; the timer is cancelled either
                    // way so it cannot collapse the ball mid-gesture, and returning false lets the
                    // view's own click handling track the gesture.
                    if (currentState != FloatState.FULL_DISPLAY) {
                        switchToState(FloatState.FULL_DISPLAY);
                        cancelAutoHideTimer();
                    }
                    cancelAutoHideTimer();
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Measured from the down point, not the previous move, so small moves add up
                    // until one crosses the threshold; once dragging starts it stays on until the
                    // gesture ends.
                    float deltaX = Math.abs(event.getRawX() - downx);
                    float deltaY = Math.abs(event.getRawY() - downy);
                    float totalDeltaX = event.getRawX() - downx;
                    
                    if (!isDragging) {
                        // Orientation can change while the view lives, so the slop is refreshed
                        // lazily here before the first threshold test of a gesture.
                        int currentOrientation = activity.getResources().getConfiguration().orientation;
                        boolean currentIsLandscape = currentOrientation == Configuration.ORIENTATION_LANDSCAPE;
                        if (currentIsLandscape != isLandscapeMode) {
                            updateOrientationAndTouchSlop();
                        }
                        
                        // 横屏模式下特殊处理靠右边时的滑动
                        if (isLandscapeMode) {
                            int screenWidth = this.screenWidth;
                            int centerX = screenWidth / 2;
                            int currentX = wmParams.x;
                            
                            // In landscape with the window's left edge past mid-screen, any
                            // movement over 0.1 px starts a drag; elsewhere shouldStartDragging
                            // applies its own thresholds.
                            if (currentX > centerX) {
                                // 使用更小的阈值，确保微小移动也能被检测到
                                isDragging = deltaX > 0.1f || deltaY > 0.1f;
                            } else {
                                // 其他位置使用标准判断
                                isDragging = shouldStartDragging(deltaX, deltaY, totalDeltaX);
                            }
                        } else {
                            // 竖屏模式使用标准判断
                            isDragging = shouldStartDragging(deltaX, deltaY, totalDeltaX);
                        }
                    }
                    if (isDragging) {
                        updateViewPosition(event);
                    }
                    // Returning false even while dragging lets MOVE continue to default handling;
                    // the click is suppressed only at ACTION_UP.
                    return false;
                }
                case MotionEvent.ACTION_UP: {
                    float currentX = event.getRawX();
                    float currentY = event.getRawY();
                    float deltaX = Math.abs(downx - currentX);
                    float deltaY = Math.abs(downy - currentY);
                    
                    // A click needs no drag and travel within touchSlop on both axes, e.g. 3 px
                    // and 1 px with a slop of 6.
                    boolean isClick = false;
                    if (!isDragging) {
                        // 使用基础阈值进行点击判断
                        isClick = deltaX <= touchSlop && deltaY <= touchSlop;
                    }
                    
                    // 拖拽结束时消费事件，否则交给OnClickListener处理
                    boolean consumed = isDragging;
                    // Ending a drag snaps to the nearer edge and returns true, which stops View
                    // from running onClick for this gesture.
                    if (isDragging) {
                        moveToEdge(event);
                    } else {
                        if (isClick && currentState != FloatState.FULL_DISPLAY) {
                            switchToState(FloatState.FULL_DISPLAY);
                        }
                    }
                    // Gesture state is cleared and the hide timer restarted on every exit path, so
                    // the ball collapses 2000 ms after the last release whether it was tapped or
                    // dragged.
                    isDragging = false;
                    touchStartX = 0;
                    touchStartY = 0;
                    startAutoHideTimer();
                    return consumed;
                }
                // POINTER_UP is treated like cancel: it ends any drag in progress without snapping
                // to an edge.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    isDragging = false;
                    touchStartX = 0;
                    touchStartY = 0;
                    startAutoHideTimer();
                    return false;
                default:
                    return false;
            }
        } catch (Exception e) {
            // Failures are logged and the same reset as a cancel is applied, so one bad event
            // cannot leave isDragging stuck on.
            LogUtil.Info.e(TAG, "处理触摸事件时发生异常: " + e.getMessage());
            isDragging = false;
            touchStartX = 0;
            touchStartY = 0;
            startAutoHideTimer();
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // isCanClick is checked here and again in showWebView, so external callers of showWebView
        // are gated by the same flag.
        if (isCanClick) {
            showWebView();
        }
    }

    /**
     * 设置是否可点击
     */
    public void setIsCanClick(boolean isCanClick) {
        this.isCanClick = isCanClick;
    }

    /**
     * 显示WebView
     */
    public void showWebView() {
        if (isCanClick) {
            // The dialog opens first; the click report follows, and any exception from it is
            // printed rather than rethrown, so a reporting failure does not reach the click
            // handler.
            LnWebViewDialogManger.getInstance().showLnWebView(
                    activity, mSdkApiAdapter, mChooseFileManager, webViewUrl, isVerticalOpen);
            try {
                AssistSdkManager.getInstance(activity)
                    .reportMethod(activity, "redsdk_ball_click", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示/隐藏红点，包含空指针和异常处理
     */
    public void displayRedTips(boolean show) {
        try {
            // 空指针安全检查
            if (redTips == null) {
                LogUtil.Info.w(TAG, "红点视图为空，无法" + (show ? "显示" : "隐藏"));
                return;
            }
            
            // 状态检查，避免重复操作
            boolean isCurrentlyVisible = redTips.getVisibility() == View.VISIBLE;
            if (show == isCurrentlyVisible) {
                LogUtil.Info.i(TAG, "红点已经处于" + (show ? "显示" : "隐藏") + "状态，无需重复操作");
                return;
            }
            
            LogUtil.Info.i(TAG, (show ? "显示" : "隐藏") + "红点提示");
            
            // Position is set only when showing, since updateRedTipsPosition does nothing for a
            // dot that is not visible.
            if (show) {
                redTips.setVisibility(View.VISIBLE);
                // 显示时更新位置
                updateRedTipsPosition();
            } else {
                redTips.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "显示/隐藏红点时发生异常: " + e.getMessage());
            // 异常恢复机制，确保红点状态正确
            try {
                if (redTips != null) {
                    redTips.setVisibility(View.GONE);
                }
            } catch (Exception restoreException) {
                LogUtil.Info.e(TAG, "异常处理中隐藏红点时也发生异常: " + restoreException.getMessage());
            }
        }
    }
    
    /**
     * 更新红点位置，使其始终靠近浮球边缘，不超出浮球区域
     */
    private void updateRedTipsPosition() {
        if (redTips == null) {
            LogUtil.Info.w(TAG, "红点视图为空，无法更新位置");
            return;
        }
        
        if (redTips.getVisibility() == View.VISIBLE) {
            try {
                // The cast assumes the dot's parent gives it FrameLayout params; any other type
                // throws, lands in the catch below and hides the dot.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) redTips.getLayoutParams();
                if (layoutParams == null) {
                    LogUtil.Info.w(TAG, "红点LayoutParams为空，创建新的参数");
                    layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, 
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    );
                }
                
                // The dot goes to the top corner facing the screen centre: top-start when the ball
                // is on the right half, top-end when on the left.
                boolean isFloatBallRight = isFloatBallOnRightSide();
                // Margin comes from dimension fusion_px_2 in FULL_DISPLAY and fusion_px_10 in the
                // edge states, each falling back to a dp value through getDimenPx when the
                // resource is missing.
                int offsetMargin = (currentState == FloatState.FULL_DISPLAY) 
                    ? getDimenPx("fusion_px_2", 2)
                    : getDimenPx("fusion_px_10", 5);
                
                if (isFloatBallRight) {
                    layoutParams.gravity = android.view.Gravity.TOP | android.view.Gravity.START;
                    layoutParams.leftMargin = offsetMargin;
                    layoutParams.rightMargin = 0;
                    layoutParams.topMargin = offsetMargin;
                    layoutParams.bottomMargin = 0;
                } else {
                    layoutParams.gravity = android.view.Gravity.TOP | android.view.Gravity.END;
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = offsetMargin;
                    layoutParams.topMargin = offsetMargin;
                    layoutParams.bottomMargin = 0;
                }
                
                layoutParams.leftMargin = Math.max(0, layoutParams.leftMargin);
                layoutParams.rightMargin = Math.max(0, layoutParams.rightMargin);
                layoutParams.topMargin = Math.max(0, layoutParams.topMargin);
                layoutParams.bottomMargin = Math.max(0, layoutParams.bottomMargin);
                redTips.setLayoutParams(layoutParams);
                
            } catch (Exception e) {
                LogUtil.Info.e(TAG, "更新红点位置时发生异常: " + e.getMessage());
                try {
                    if (redTips != null) {
                        redTips.setVisibility(View.GONE);
                    }
                } catch (Exception restoreException) {
                    LogUtil.Info.e(TAG, "隐藏红点时也发生异常: " + restoreException.getMessage());
                }
            }
        }
    }
    
    /**
     * 判断浮球是否位于屏幕右侧，基于浮球中心位置判断
     */
    private boolean isFloatBallOnRightSide() {
        // Measures live: left edge plus half the width against half the current screen width, e.g.
        // x = 800 and width 180 give 890 > 540 on a 1080 px screen, so right. Before layout
        // getWidth() is 0, and that, or a missing activity, params or screen width, falls back to
        // the cached isRight.
        try {
            if (activity == null) {
                LogUtil.Info.w(TAG, "Activity为空，使用状态变量判断位置");
                return isRight;
            }
            
            if (wmParams == null) {
                LogUtil.Info.w(TAG, "WindowManager参数为空，使用状态变量判断位置");
                return isRight;
            }
            
            // 获取实时屏幕宽度
            int currentScreenWidth = AndroidUtil.getScreenPixWidth(activity);
            if (currentScreenWidth <= 0) {
                LogUtil.Info.w(TAG, "屏幕宽度无效: " + currentScreenWidth + "，使用状态变量判断位置");
                return isRight;
            }
            
            // 获取浮球的bounds信息
            int floatLeft = wmParams.x;
            int floatWidth = getWidth();
            
            // 检查浮球宽度是否有效
            if (floatWidth <= 0) {
                LogUtil.Info.w(TAG, "无法获取悬浮球宽度，使用状态变量判断位置");
                return isRight;
            }
            
            // 直接基于浮球中心位置判断
            int floatCenterX = floatLeft + floatWidth / 2;
            int screenCenterX = currentScreenWidth / 2;
            return floatCenterX > screenCenterX;

        } catch (Exception e) {
            LogUtil.Info.e(TAG, "判断悬浮球位置时发生异常: " + e.getMessage());
            // 异常时使用状态变量作为降级方案
            return isRight;
        }
    }

    /**
     * 处理横竖屏切换
     */
    public void onConfigurationChanged() {
        // Refreshes cached metrics first because every clamp and edge position below depends on
        // them.
        if (activity != null) {
            // 更新屏幕尺寸信息
            screenWidth = AndroidUtil.getScreenPixWidth(activity);
            screenHeight = AndroidUtil.getScreenPixHeight(activity);
            statusBarHeight = AndroidUtil.getStatusBarHeight(activity);
            // 根据GIF状态调整容器尺寸
            boolean isGif = (gifHandler != null && gifRunnable != null);
            applyContainerSizeForFormat(isGif);
            // 根据GIF状态调整ImageView尺寸
            if (isGif) {
                adjustImageViewSizeForGif();
            } else {
                adjustImageViewSizeForPng();
            }
            // getWidth and getHeight report the last completed layout; the size change requested
            // just above takes effect on the next layout pass.
            int maxX = Math.max(0, screenWidth - getWidth());
            int maxY = Math.max(0, screenHeight - statusBarHeight - getHeight());
            // 直接使用当前状态调整位置
            if (wmParams != null) {
                int currentX = wmParams.x;
                int currentY = wmParams.y;
                // 根据当前状态保持对应的边缘位置
                switch (currentState) {
                    // Edge states keep the ball parked partly off screen: LEFT_SIDE makes x
                    // negative by roughly 40 percent of the width so about 60 percent shows, and
                    // isRight is updated to match.
                    case LEFT_SIDE:
                        // 保持在左侧边缘隐藏状态
                        wmParams.x = -(int)(getWidth() * (1 - HIDE_EXPOSE_RATIO));
                        isRight = false;
                        break;
                    case RIGHT_SIDE:
                        // 保持在右侧边缘隐藏状态
                        wmParams.x = screenWidth - (int)(getWidth() * HIDE_EXPOSE_RATIO);
                        isRight = true;
                        break;
                    // Full display keeps the current x clamped to 0..maxX and recomputes isRight
                    // from the ball's centre.
                    case FULL_DISPLAY:
                    default:
                        // 完全显示状态，确保在屏幕内
                        if (currentX < 0) {
                            currentX = 0;
                        } else if (currentX > maxX) {
                            currentX = maxX;
                        }
                        wmParams.x = currentX;
                        // 同时更新isRight状态
                        int floatCenterX = currentX + getWidth() / 2;
                        int screenCenterX = screenWidth / 2;
                        isRight = floatCenterX > screenCenterX;
                        break;
                }
                // y坐标保持在有效范围内
                if (currentY < 0) {
                    currentY = 0;
                } else if (currentY > maxY) {
                    currentY = maxY;
                }
                wmParams.y = currentY;
                try {
                    // 使用updateViewLayout而不是先removeView再addView，保持状态一致性
                    wm.updateViewLayout(this, wmParams);
                } catch (Exception e) {
                    LogUtil.Info.e(TAG, "横竖屏切换更新悬浮窗位置失败: " + e.getMessage());
                }
            }
            // 只有在红点可见时才更新位置
            if (redTips != null && redTips.getVisibility() == View.VISIBLE) {
                updateRedTipsPosition();
            }
        }
    }

    /**
     * 加载网络图片
     */
    private void loadNetworkImage(final Activity context) {
        // imageUrl is the field set by loadImageForCurrentState just before this call; an empty
        // one only logs and leaves the current image in place.
        if (imageUrl == null || imageUrl.isEmpty()) {
            LogUtil.Info.e(TAG, "图片URL为空，无法加载");
            return;
        }

        // Results arrive through the callback; the container is resized for currentState first so
        // the new image lands in a box of the right size.
        imageLoader.loadImage(imageUrl, new NetworkImageLoader.ImageLoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Bitmap bitmap, Movie movie, boolean isGif) {
                try {
                    // 在设置图片前检查ImageView是否可用
                    if (rebateImg == null) {
                        LogUtil.Info.e(TAG, "ImageView为空，无法设置图片");
                        return;
                    }
                    
                    if (context == null) {
                        LogUtil.Info.e(TAG, "Activity为空，无法处理图片");
                        return;
                    }
                    
                    applyContainerSizeForFormat(isGif);
                    
                    // A GIF needs a Movie: it is kept in gifMovie and painted by the custom
                    // Drawable installed in startGifAnimation; a static bitmap stops any running
                    // loop first so frames stop being pushed.
                    if (isGif && movie != null) {
                        rebateImg.setBackground(null);
                        // 直接绘制 GIF
                        gifMovie = movie;
                        startGifAnimation();
                        LogUtil.Info.i(TAG, "GIF图片设置成功");
                    } else if (bitmap != null && !bitmap.isRecycled()) {
                        stopGifAnimation();
                        rebateImg.setBackground(null);
                        adjustImageViewSizeForPng();
                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        rebateImg.setImageDrawable(drawable);
                        LogUtil.Info.i(TAG, "静态图片设置成功");
                    } else {
                        LogUtil.Info.e(TAG, "图片数据无效，使用默认图片");
                        loadDefaultImage();
                    }
                } catch (Exception e) {
                    // Any failure while applying the result falls back to the bundled default
                    // image, just as a load error does.
                    LogUtil.Info.e(TAG, "设置图片时发生异常: " + e.getMessage());
                    loadDefaultImage();
                }
            }

            @Override
            public void onError(String error) {
                LogUtil.Info.e(TAG, "图片加载失败: " + error);
                loadDefaultImage();
            }
        });
    }

    /**
     * 加载默认图片
     */
    private void loadDefaultImage() {
        // Resets to the static layout: stops the GIF loop, restores container and image width for
        // the current state, then shows the bundled drawable found by name.
        stopGifAnimation();
        applyContainerSizeForFormat(false);
        rebateImg.setBackground(null);
        adjustImageViewSizeForPng();
        rebateImg.setImageResource(ResourcesUtil.get().getDrawable("lnfusion_default_float"));
    }

    /**
     * 启动GIF动画
     */
    private void startGifAnimation() {
        // Builds a self-rescheduling frame loop plus a Drawable that paints the Movie; the loop
        // advances the Movie time and invalidates, and the Drawable draws whatever time was set
        // last.
        try {
            if (gifMovie == null) {
                LogUtil.Info.w(TAG, "GIF Movie对象为空，无法启动动画");
                return;
            }
            
            if (rebateImg == null) {
                LogUtil.Info.e(TAG, "ImageView为空，无法启动GIF动画");
                return;
            }
            
            // Stopping first ensures only one loop ever posts frames and resets movieStart so
            // playback restarts at the first frame.
            stopGifAnimation();
            adjustImageViewSizeForGif();
            gifHandler = new Handler(Looper.getMainLooper());
            gifRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Fields are re-read on every tick, so once stopGifAnimation nulls
                        // gifHandler the next tick stops instead of reposting.
                        if (gifMovie != null && rebateImg != null && gifHandler != null) {
                            long now = SystemClock.uptimeMillis();
                            if (movieStart == 0) movieStart = now;
                            int duration = gifMovie.duration();
                            // A zero duration is treated as 1000 ms so the modulo below never
                            // divides by zero.
                            if (duration == 0) duration = 1000;
                            // Playback position loops over the duration: 2600 ms after start with
                            // a 1000 ms GIF sets time 600; a new frame is requested every 50 ms.
                            int relTime = (int) ((now - movieStart) % duration);
                            gifMovie.setTime(relTime);
                            rebateImg.invalidate();
                            gifHandler.postDelayed(this, 50);
                        } else {
                            LogUtil.Info.w(TAG, "GIF动画对象已失效，停止播放");
                            stopGifAnimation();
                        }
                    } catch (Exception e) {
                        LogUtil.Info.e(TAG, "GIF动画播放异常: " + e.getMessage());
                        stopGifAnimation();
                    }
                }
            };
            rebateImg.setImageDrawable(new Drawable() {
                @Override
                public void draw(Canvas canvas) {
                    try {
                        if (gifMovie == null || rebateImg == null) {
                            return;
                        }
                        
                        // Content area excludes padding, so the GIF is fitted inside it.
                        int viewWidth = rebateImg.getWidth() - rebateImg.getPaddingLeft() - rebateImg.getPaddingRight();
                        int viewHeight = rebateImg.getHeight() - rebateImg.getPaddingTop() - rebateImg.getPaddingBottom();
                        int movieWidth = gifMovie.width();
                        int movieHeight = gifMovie.height();
                        
                        // Fit-centre scaling: with a 139 x 150 content area and a 200 x 100 GIF,
                        // scale = min(0.695, 1.5) = 0.695, giving 139 x 69 drawn at y offset (150
                        // - 69) / 2 = 40. While a size is still 0, the frame is drawn unscaled at
                        // the origin.
                        if (viewWidth > 0 && viewHeight > 0 && movieWidth > 0 && movieHeight > 0) {
                            float scale = Math.min((float) viewWidth / movieWidth, (float) viewHeight / movieHeight);
                            int drawW = (int) (movieWidth * scale);
                            int drawH = (int) (movieHeight * scale);
                            int offsetX = rebateImg.getPaddingLeft() + (viewWidth - drawW) / 2;
                            int offsetY = rebateImg.getPaddingTop() + (viewHeight - drawH) / 2;
                            canvas.save();
                            canvas.translate(offsetX, offsetY);
                            canvas.scale(scale, scale);
                            gifMovie.draw(canvas, 0, 0);
                            canvas.restore();
                        } else {
                            gifMovie.draw(canvas, 0, 0);
                        }
                    } catch (Exception e) {
                        LogUtil.Info.e(TAG, "GIF绘制异常: " + e.getMessage());
                    }
                }
                
                @Override
                public void setAlpha(int alpha) {}
                
                @Override
                public void setColorFilter(ColorFilter colorFilter) {}
                
                @Override
                public int getOpacity() {
                    // Reported translucent because GIF frames can contain transparent pixels;
                    // alpha and colour filter requests are ignored.
                    return PixelFormat.TRANSLUCENT;
                }
            });
            // The first tick runs on the next main-thread pass, which starts the loop.
            gifHandler.post(gifRunnable);
        } catch (Exception e) {
            // If setup throws, the loop is torn down and the static default image replaces the
            // GIF.
            LogUtil.Info.e(TAG, "启动GIF动画失败: " + e.getMessage());
            stopGifAnimation();
            loadDefaultImage();
        }
    }

    /**
     * 停止GIF动画
     */
    private void stopGifAnimation() {
        // Nulling handler and runnable is what makes the rest of the class treat the image as
        // static, and a tick already running exits on its next check.
        if (gifHandler != null && gifRunnable != null) {
            gifHandler.removeCallbacks(gifRunnable);
        }
        gifHandler = null;
        gifRunnable = null;
        movieStart = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Window removal releases the timers, the GIF loop, pending loads and the image drawable;
        // unlike destroy it keeps the activity and rebateImg references.
        super.onDetachedFromWindow();
        stopGifAnimation();
        cancelAutoHideTimer();
        if (autoHideHandler != null){
            autoHideHandler.removeCallbacksAndMessages(null);
            autoHideHandler = null;
        }
        autoHideRunnable = null;
        
        if (imageLoader != null) {
            imageLoader.cancelAllTasks();
            imageLoader = null;
        }
        
        if (rebateImg != null) {
            // 避免持有Drawable造成泄漏
            rebateImg.setImageDrawable(null);
        }
        gifMovie = null;
        
        LogUtil.Info.i(TAG, "RebateFloatView资源已释放");
    }

    /**
     * 预加载图片 - 供外部调用
     */
    public void preloadImage(String url) {
        // Skipped once the loader has been released by detachment or destroy.
        if (imageLoader != null && url != null && !url.isEmpty()) {
            imageLoader.preloadImage(url);
        }
    }
    
    /**
     * dp到px转换：优先使用dimen资源，失败走displayMetrics
     */
    private int getDimenPx(String dimenName, int fallbackDp) {
        // Prefers a dimension resource found by name; if its id is 0, activity is null or lookup
        // throws, the fallback is treated as dp, e.g. 180 dp at density 3.0 becomes 540 px. The
        // cast truncates fractional pixels.
        try {
            int resId = ResourcesUtil.get().getDimen(dimenName);
            if (resId != 0 && activity != null) {
                return activity.getResources().getDimensionPixelSize(resId);
            }
        } catch (Exception ignored) {}
        float value = fallbackDp;
        android.util.DisplayMetrics dm = (activity != null) ? activity.getResources().getDisplayMetrics() : getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, dm);
    }

    /**
     * 根据当前状态应用容器尺寸
     */
    private void applyContainerSizeForFormat(boolean isGif) {
        // Three steps: size for the current state, clamp to the screen, then apply to the
        // container and the window.
        int[] dims = getContainerDimensionsForCurrentState();
        int containerWidth = dims[0];
        int containerHeight = dims[1];
        dims = applyScreenBounds(containerWidth, containerHeight);
        containerWidth = dims[0];
        containerHeight = dims[1];
        applyContainerDimensions(containerWidth, containerHeight);
    }

    /**
     * 根据当前状态计算容器尺寸
     */
    private int[] getContainerDimensionsForCurrentState() {
        int containerWidth, containerHeight;
        switch (currentState) {
            case LEFT_SIDE:
            case RIGHT_SIDE:
                // Edge states keep the fixed height but let the width wrap its content.
                containerWidth = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
                containerHeight = CONTAINER_SIZE_PX;
                break;
            default:
                containerWidth = CONTAINER_SIZE_PX;
                containerHeight = CONTAINER_SIZE_PX;
                break;
        }
        return new int[]{containerWidth, containerHeight};
    }

    /**
     * 应用屏幕边界限制
     */
    private int[] applyScreenBounds(int width, int height) {
        // Cached metrics are used unless they are zero or less, in which case fresh values are
        // fetched from the activity.
        int currentScreenWidth = screenWidth;
        int currentScreenHeight = screenHeight;
        int currentStatusBarHeight = statusBarHeight;
        
        if (currentScreenWidth <= 0) {
            currentScreenWidth = AndroidUtil.getScreenPixWidth(activity);
        }
        if (currentScreenHeight <= 0) {
            currentScreenHeight = AndroidUtil.getScreenPixHeight(activity);
        }
        if (currentStatusBarHeight <= 0) {
            currentStatusBarHeight = AndroidUtil.getStatusBarHeight(activity);
        }
        
        // One pixel is kept free on each axis and the height limit excludes the status bar, e.g.
        // 1920 - 60 - 1 = 1859; the floor of 1 keeps the limit positive.
        int maxAvailableWidth = Math.max(1, currentScreenWidth - 1);
        int maxAvailableHeight = Math.max(1, currentScreenHeight - currentStatusBarHeight - 1);
        
        // WRAP_CONTENT is a negative sentinel and is passed through unclamped; heights here are
        // always pixel values and are always clamped.
        if (width != android.widget.LinearLayout.LayoutParams.WRAP_CONTENT) {
            width = Math.min(width, maxAvailableWidth);
        }
        height = Math.min(height, maxAvailableHeight);
        
        return new int[]{width, height};
    }

    /**
     * 应用容器尺寸
     */
    private void applyContainerDimensions(int width, int height) {
        try {
            // Resizes the first child, the root of the inflated layout, not this view itself; a
            // missing child or missing params skips the update.
            View container = this.getChildAt(0);
            if (container == null) {
                LogUtil.Info.w(TAG, "容器View为空，无法应用尺寸");
                return;
            }
            
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            if (lp == null) {
                LogUtil.Info.w(TAG, "容器LayoutParams为空，无法应用尺寸");
                return;
            }
            
            lp.width = width;
            lp.height = height;
            container.setLayoutParams(lp);
            
            // 强制重新测量和布局，确保尺寸变化立即生效
            requestLayout();
            
            // 更新WindowManager以应用尺寸变化到实际窗口
            updateFloatWindowLayout();
            // The dot's corner is recomputed last, after the new size has been sent to the window.
            updateRedTipsPosition();
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "应用容器尺寸失败: " + e.getMessage());
        }
    }

    /**
     * 更新浮窗布局以应用尺寸变化
     */
    private void updateFloatWindowLayout() {
        try {
            // Re-sends the same params so the window picks up the new content size; errors,
            // including a view not yet added to the window manager, are logged and swallowed.
            if (wm != null && wmParams != null) {
                wm.updateViewLayout(this, wmParams);
            }
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "更新浮窗布局失败: " + e.getMessage());
        }
    }

    /**
     * 预加载所有状态图片以提升性能
     */
    private void preloadAllStateImages() {
        // Hands each non-empty state URL to the loader's preload; does nothing without a
        // floatIcon.
        if (floatIcon != null) {
            if (fullImageUrl != null && !fullImageUrl.isEmpty()) {
                preloadImage(fullImageUrl);
            }
            if (leftImageUrl != null && !leftImageUrl.isEmpty()) {
                preloadImage(leftImageUrl);
            }
            if (rightImageUrl != null && !rightImageUrl.isEmpty()) {
                preloadImage(rightImageUrl);
            }
        }
    }

    /**
     * 根据当前状态加载对应的图片，无URL时使用默认图片
     */
    private void loadImageForCurrentState() {
        // A state without a URL, e.g. LEFT_SIDE when the icon has no left image, shows the bundled
        // default instead.
        String targetImageUrl = getCurrentStateImageUrl();
        if (targetImageUrl != null && !targetImageUrl.isEmpty()) {
            this.imageUrl = targetImageUrl;
            loadNetworkImage(activity);
        } else {
            LogUtil.Info.w(TAG, "没有可用的图片URL，使用默认图片");
            loadDefaultImage();
        }
    }

    /**
     * 获取当前状态对应的图片URL
     */
    private String getCurrentStateImageUrl() {
        switch (currentState) {
            case FULL_DISPLAY:
                return fullImageUrl;
            case LEFT_SIDE:
                return leftImageUrl;
            case RIGHT_SIDE:
                return rightImageUrl;
            default:
                return fullImageUrl;
        }
    }

    /**
     * 切换到指定状态
     */
    private void switchToState(FloatState newState) {
        // Order matters: currentState is set first because the size, image and position steps all
        // read it, and the GIF flag is sampled before the new image load can change it.
        if (currentState == newState) {
            LogUtil.Info.i(TAG, "状态相同，无需切换: " + currentState);
            return;
        }
        
        LogUtil.Info.i(TAG, "切换状态: " + currentState + " -> " + newState);
        
        FloatState oldState = currentState;
        currentState = newState;
        
        // 立即更新容器尺寸
        boolean isGif = (gifHandler != null && gifRunnable != null);
        applyContainerSizeForFormat(isGif);
        
        // 立即加载对应状态的图片
        loadImageForCurrentState();
        
        // 立即更新位置
        updatePositionForCurrentState();
        
        LogUtil.Info.i(TAG, "状态切换完成: " + oldState + " -> " + currentState);
    }

    /**
     * 根据当前状态更新窗口位置
     */
    private void updatePositionForCurrentState() {
        LogUtil.Info.i(TAG, "float width:" + this.getWidth());
        // FULL_DISPLAY leaves x as is; LEFT_SIDE pins x to 0 and RIGHT_SIDE sets x to the full
        // screen width from a fresh lookup; y is never touched here.
        switch (currentState) {
            case FULL_DISPLAY:
                break;
            case LEFT_SIDE:
                wmParams.x = 0;
                isRight = false;
                break;
            case RIGHT_SIDE:
                wmParams.x = AndroidUtil.getScreenPixWidth(activity);
                isRight = true;
                break;
        }
        
        try {
            // Failures are only logged, leaving the new state in place while the window stays
            // where it was.
            wm.updateViewLayout(this, wmParams);
            updateRedTipsPosition();
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "更新悬浮窗位置失败: " + e.getMessage());
        }
    }

    /**
     * 启动自动隐藏定时器
     */
    private void startAutoHideTimer() {
        // Restarting cancels the previous task first so only one is ever pending, and expands the
        // ball so the countdown always starts from full display.
        cancelAutoHideTimer();
        
        // 重置为完全显示状态
        if (currentState != FloatState.FULL_DISPLAY) {
            switchToState(FloatState.FULL_DISPLAY);
        }
        
        autoHideRunnable = new Runnable() {
            @Override
            public void run() {
                // Fires once after 2000 ms and is not rescheduled, and does nothing mid-drag. The
                // side is chosen from the window's left edge against mid-screen, e.g. x = 600 on a
                // 1080 px screen gives RIGHT_SIDE, x = 0 gives LEFT_SIDE.
                if (!isDragging) {
                    int screenWidth = AndroidUtil.getScreenPixWidth(activity);
                    int floatX = wmParams.x;
                    int screenCenterX = screenWidth / 2;
                    
                    FloatState targetState = (floatX > screenCenterX) ? 
                        FloatState.RIGHT_SIDE : FloatState.LEFT_SIDE;
                    
                    switchToState(targetState);
                    LogUtil.Info.i(TAG, "自动隐藏定时器触发，切换到" + targetState + "状态");
                }
            }
        };
        // Requires autoHideHandler, which destroy and onDetachedFromWindow set to null; it runs on
        // the main looper, so the state switch happens on the UI thread.
        autoHideHandler.postDelayed(autoHideRunnable, AUTO_HIDE_DELAY);
        LogUtil.Info.i(TAG, "启动自动隐藏定时器，" + AUTO_HIDE_DELAY + "ms后隐藏");
    }

    // 当使用 GIF 时调整图片容器尺寸
    private void adjustImageViewSizeForGif() {
        if (rebateImg != null) {
            // GIFs get a fixed image box from fusion_px_139 by fusion_px_150 (dp fallbacks 139 and
            // 150), and the GIF Drawable then fits the animation inside it.
            int containerWidth = getDimenPx("fusion_px_139", 139);
            int containerHeight = getDimenPx("fusion_px_150", 150);
            
            ViewGroup.LayoutParams lp = rebateImg.getLayoutParams();
            if (lp != null) {
                lp.width = containerWidth;
                lp.height = containerHeight;
                rebateImg.setLayoutParams(lp);
            }
        }
    }

    // 切换为 PNG 时恢复图片容器尺寸
    private void adjustImageViewSizeForPng() {
        // Only the width changes: it wraps content in edge states and takes the full container
        // size otherwise, while the height keeps whatever was last set.
        if (rebateImg != null) {
            ViewGroup.LayoutParams lp = rebateImg.getLayoutParams();
            if (lp != null) {
                lp.width = (currentState == FloatState.LEFT_SIDE || currentState == FloatState.RIGHT_SIDE)
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : CONTAINER_SIZE_PX;
                rebateImg.setLayoutParams(lp);
            }
        }
    }

    /**
     * 取消自动隐藏定时器
     */
    private void cancelAutoHideTimer() {
        // Only removes the pending task; the runnable reference is kept until startAutoHideTimer
        // replaces it.
        if (autoHideHandler != null && autoHideRunnable != null) {
            autoHideHandler.removeCallbacks(autoHideRunnable);
        }
    }

    /**
     * 销毁方法 - 确保资源完全释放
     */
    public void destroy() {
        // Beyond what detachment does, this also drops rebateImg and activity, after which
        // onConfigurationChanged returns early. All steps share one try, so a failure in an
        // earlier step skips the later ones and is only logged.
        try {
            // 1. 停止GIF动画
            stopGifAnimation();
            
            // 2. 取消所有定时器
            cancelAutoHideTimer();
            if (autoHideHandler != null) {
                autoHideHandler.removeCallbacksAndMessages(null);
                autoHideHandler = null;
            }
            autoHideRunnable = null;
            
            // 3. 释放Handler资源
            if (gifHandler != null) {
                gifHandler.removeCallbacksAndMessages(null);
                gifHandler = null;
            }
            gifRunnable = null;
            
            // 4. 取消网络图片加载任务
            if (imageLoader != null) {
                imageLoader.cancelAllTasks();
                imageLoader = null;
            }
            
            // 5. 释放ImageView资源
            if (rebateImg != null) {
                rebateImg.setImageDrawable(null);
                rebateImg = null;
            }
            
            // 6. 释放GIF相关资源
            gifMovie = null;
            
            // 7. 释放其他引用
            activity = null;
            
            LogUtil.Info.i(TAG, "RebateFloatView已手动销毁");
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "销毁RebateFloatView时发生异常: " + e.getMessage());
        }
    }
    
    /**
     * 获取RebateFloatView实例
     * @return 返回自身实例，供外部调用
     */
    public RebateFloatView getRebateFloatView() {
        return this;
    }
}
