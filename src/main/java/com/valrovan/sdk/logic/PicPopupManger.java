/*
 * Fetches a server-configured list of picture popups for a game and role, then shows them one
 * after another as dialogs and reports each exposure and user choice back to the server.
 * getPicInfo starts the chain only when the response has is_popup 1 and a non-empty list.
 * showPopupList then walks the list by index, and each dialog's close callback recurses to the
 * next index, so at most one dialog is pending at a time. register must run first, because every
 * dialog is posted on the Handler it creates, and unRegisterOrStop drops posts not yet run.
 * mJumped carries state from a dialog's jump callback into its close callback.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.PicPopupBehaviorResponse;
import com.valrovan.sdk.dto.PicPopupResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.view.PicPopupDialog;

import java.util.List;

public class PicPopupManger {
    private static final String TAG = PicPopupManger.class.getSimpleName();
    /**
     * 跳转
     */
    public static final String BEHAVIOR_JUMP = "0";
    /**
     * 今日不再显示点击的
     */
    public static final String BEHAVIOR_NOT_TODAY = "1";
    /**
     * 本次不再显示点击的
     */
    public static final String BEHAVIOR_NOT_THIS_EVENT = "2";
    /**
     * 关闭
     */
    public static final String BEHAVIOR_CLOSE = "3";
    /**
     * 曝光
     */
    public static final String BEHAVIOR_EXPOSURE = "4";

    /**
     * Created lazily by getInstance and kept for the process lifetime.
     */
    private static PicPopupManger mInstance = null;
    /**
     * Set by a dialog's jump callback, then read and cleared by that dialog's close callback so
     * the next dialog starts unset.
     */
    private boolean mJumped;
    /**
     * Null until register runs; while null, showPopupList ends the chain at once without showing
     * anything.
     */
    private Handler mHandler;

    public static PicPopupManger getInstance() {
        if (null == mInstance) {
            mInstance = new PicPopupManger();
        }

        return mInstance;
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so the delayed dialogs are
     * later created and shown on that thread.
     */
    public void register() {
        mHandler = new Handler();
    }

    /**
     * Failure is only logged, and an empty or disabled result shows nothing, so in those cases
     * showCallback.close is never called.
     */
    public void getPicInfo(final Activity activity, String gameInfo, String roleInfo, final ShowCallback showCallback) {
        OkHttpAsyncTask<PicPopupResponse> okHttpAsyncTask = new OkHttpAsyncTask<>(new IResponse<PicPopupResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(PicPopupResponse response) {
                Log.d(TAG, "getPicInfo.onComplete");
                // The chain starts at index 0 only for is_popup 1 with a non-empty list.
                if (response.data.getIs_popup() == 1) {
                    List<PicPopupResponse.PopupItem> list = response.data.getList();
                    if (list != null && !list.isEmpty()) {
                        showPopupList(activity, list, 0, showCallback);
                    }
                }
            }

            @Override
            public void onError(ValroVanFusionException error) {
                Log.d(TAG, "getPicInfo.onError");
            }
        }, PicPopupResponse.class, activity, false);
        okHttpAsyncTask.setCancelAble(false);
        okHttpAsyncTask.execute(NetMsgHandler.createPicPopupRequest(gameInfo, roleInfo));
    }

    /**
     * Takes the current time once so that every push_node delay in the chain is measured from the
     * same start.
     */
    private void showPopupList(Activity activity, List<PicPopupResponse.PopupItem> list, int index, ShowCallback showCallback) {
        showPopupList(activity, list, index, showCallback, System.currentTimeMillis());
    }

    /**
     * Each item waits push_node seconds after the chain start, less the time already spent.
     * Example: push_node "10" with 4 s elapsed gives 10000 - 4000 = 6000 ms. If an earlier dialog
     * stayed open for 12 s, the remainder is negative and the delay is clamped to 0. A push_node
     * that does not parse as an integer counts as 0.
     */
    private void showPopupList(final Activity activity, final List<PicPopupResponse.PopupItem> list, final int index, final ShowCallback showCallback, final long startTimeMillis) {
        // Ends the chain by calling showCallback.close exactly once, either past the last index or
        // when register never ran.
        if ((null == mHandler) || (index >= list.size())) {
            if (null != showCallback) {
                showCallback.close();
            }

            return;
        }
        final PicPopupResponse.PopupItem item = list.get(index);
        int pushNode;
        try {
            pushNode = Integer.parseInt(item.getPush_node());
        } catch (NumberFormatException e) {
            pushNode = 0;
        }
        // The long cast keeps the seconds-to-milliseconds product from overflowing int.
        long remaining = (((long) pushNode) * 1000) - (System.currentTimeMillis() - startTimeMillis);
        long time = remaining < 0 ? 0 : remaining;
        boolean hasHorizontalPic = item.getPic_url_h() != null && !item.getPic_url_h().isEmpty();
        boolean hasVerticalPic = item.getPic_url_v() != null && !item.getPic_url_v().isEmpty();
        // An item with no picture is skipped, and the chain goes on with the next one.
        if (!hasHorizontalPic && !hasVerticalPic) {
            showPopupList(activity, list, index + 1, showCallback, startTimeMillis);
            return;
        }

        if (null != mHandler) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Exposure is reported as the dialog is about to show, before any user choice.
                    reportBehavior(activity, BEHAVIOR_EXPOSURE, item.getRule_id());
                    new PicPopupDialog(activity, item, new PicPopupDialog.BehaviorCallback() {
                        @Override
                        public void close(String behavior, String ruleId, boolean isToday) {
                            // After a jump, the close reports the given behavior only when isToday
                            // holds and never reports BEHAVIOR_CLOSE.
                            if (mJumped) {
                                if (isToday) {
                                    reportBehavior(activity, behavior, ruleId);
                                }

                                mJumped = false;
                            } else {
                                // Without a jump, isToday reports the behavior passed in; any
                                // other close is reported as BEHAVIOR_CLOSE, whatever behavior was
                                // given.
                                if (isToday) {
                                    reportBehavior(activity, behavior, ruleId);
                                } else {
                                    reportBehavior(activity, BEHAVIOR_CLOSE, ruleId);
                                }
                            }

                            // The next item is scheduled only after this dialog closes, still
                            // timed from the original start.
                            showPopupList(activity, list, index + 1, showCallback, startTimeMillis);
                        }

                        @Override
                        public void jump(String behavior, String ruleId) {
                            // The behavior argument is ignored; a jump is always reported as
                            // BEHAVIOR_JUMP.
                            mJumped = true;
                            reportBehavior(activity, BEHAVIOR_JUMP, ruleId);
                        }
                    }).show();
                }
            }, time);
        }
    }

    /**
     * Fire-and-forget: the response is ignored and errors are only logged.
     */
    public void reportBehavior(Activity activity, String behavior, String ruleId) {
        OkHttpAsyncTask<PicPopupBehaviorResponse> okHttpAsyncTask = new OkHttpAsyncTask<>(new IResponse<PicPopupBehaviorResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(PicPopupBehaviorResponse response) {
            }

            @Override
            public void onError(ValroVanFusionException error) {
                Log.d(TAG, "reportBehavior.onError");
            }
        }, PicPopupBehaviorResponse.class, activity, false);
        okHttpAsyncTask.setCancelAble(false);
        okHttpAsyncTask.execute(NetMsgHandler.createPicPopupBehaviorRequest(behavior, ruleId));
    }

    /**
     * Drops every pending post, so dialogs not yet shown never appear and their chain never calls
     * showCallback.close. mHandler is kept, so register need not run again.
     */
    public void unRegisterOrStop() {
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public interface ShowCallback {
        void close();
    }
}
