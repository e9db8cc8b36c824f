/*
 * Fetches the device OAID through the MSA MdidSdkHelper SDK and lets concurrent callers share one
 * fetch that is in progress. init loads the native library and names the certificate asset.
 * request and requestSync then check the certificate, register a callback or wait on a latch under
 * mRequestLock, and only the caller that finds no active fetch starts getDeviceIds. Results arrive
 * in onSupport, which normalizes the OAID and calls finishRequest to cache it, release the latch
 * and notify the queued callbacks. Empty results are retried on later calls until MAX_FETCH_COUNT
 * attempts, after which the empty value is cached as final.
 */
package com.valrovan.sdk.deviceinfo.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.valrovan.sdk.deviceinfo.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A single shared INSTANCE keeps one cache and one pending queue for all callers, and the instance
 * itself is passed to InitSdk as the identifier listener.
 */
public class OaidHelper implements IIdentifierListener {
    private static final String TAG = "OaidHelper";
    /**
     * Each getDeviceIds call counts as one attempt, whether it succeeds, fails or throws.
     */
    private static final int MAX_FETCH_COUNT = 3;
    private static final OaidHelper INSTANCE = new OaidHelper();
    public static long startTimeNanos, endTimeNanos;
    /**
     * Set by init to the package name plus ".cert.pem" and read by isCertInit and getDeviceIds, so
     * init must run before any request.
     */
    public static String ASSET_FILE_NAME_CERT = "";
    /**
     * Guards the pending callbacks, hasResult, isRequestActive, mCachedOaid, the attempt counter
     * and the latch; callbacks themselves are run after the lock is released.
     */
    private final Object mRequestLock = new Object();
    private final List<AppIdsUpdater> mPendingCallbacks = new ArrayList<>();
    private boolean isCertInit = false;
    private boolean isSDKLogOn = false;
    private boolean isInit = false;
    /**
     * When true, mCachedOaid is final and returned without fetching; an empty result below the
     * attempt limit leaves it false so the next call fetches again.
     */
    private boolean hasResult = false;
    /**
     * True while a fetch is in flight; only the caller that flips it from false starts
     * getDeviceIds, and every later caller joins that fetch.
     */
    private boolean isRequestActive = false;
    private String mCachedOaid = "";
    private int mFetchAttemptCount = 0;
    /**
     * Created by whoever starts a fetch, then counted down and cleared by finishRequest; sync
     * callers wait on it.
     */
    private CountDownLatch mPendingLatch;

    public static OaidHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化，仅执行一次
     */
    public void init(Context appContext) {
        // The log flag is refreshed on every call, even after the one-time setup has run.
        isSDKLogOn = LogUtils.isDebug;
        if (isInit) return;
        LogUtils.d("信通院SDK 初始化");
        ASSET_FILE_NAME_CERT = appContext.getPackageName() + ".cert.pem";
        try {
            System.loadLibrary("msaoaidsec");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        isInit = true;
    }

    /**
     * 异步方式调用, 结果在callback里返回
     */
    public void request(final Context context, AppIdsUpdater callback) {
        LogUtils.i("[MSA][ASYNC] request start");
        // A failed certificate check answers the callback with "" without counting an attempt or
        // touching the cache.
        if (!isCertInit(context)) {
            if(null != callback) {
                LogUtils.w("[MSA][ASYNC] cert init failed, return empty");
                callback.onIdsValid("");
            }
            return;
        }
        if(null == callback) {
            LogUtils.w("[MSA][ASYNC] callback is null, ignore request");
            return;
        }
        boolean shouldStartRequest = false;
        synchronized (mRequestLock) {
            if (hasResult) {
                LogUtils.i("[MSA][ASYNC] return cached result immediately, attempt="
                        + mFetchAttemptCount + ", value=" + mCachedOaid);
                callback.onIdsValid(mCachedOaid);
                return;
            }
            if (mFetchAttemptCount >= MAX_FETCH_COUNT) {
                hasResult = true;
                mCachedOaid = "";
                LogUtils.w("[MSA][ASYNC] reach max fetch count(" + MAX_FETCH_COUNT
                        + "), stop fetching and return empty");
                callback.onIdsValid(mCachedOaid);
                return;
            }
            // The callback is queued before deciding who starts the fetch, so the starter and the
            // joiners are all notified by the same finishRequest.
            mPendingCallbacks.add(callback);
            if (!isRequestActive) {
                shouldStartRequest = true;
                isRequestActive = true;
                mPendingLatch = new CountDownLatch(1);
                LogUtils.i("[MSA][ASYNC] become first requester, create latch and start real fetch");
            } else {
                LogUtils.w("[MSA][ASYNC] request already in progress, join queue, pendingCallbacks="
                        + mPendingCallbacks.size() + ", attempt=" + mFetchAttemptCount);
            }
        }

        // The fetch runs outside the lock so that other callers can queue while the SDK works;
        // async mode passes false for isSyncMode, which sets a 5000 ms global timeout.
        if (shouldStartRequest) {
            getDeviceIds(context, true, true, true, false);
        }
    }

    /**
     * 外部调用
     * 同步返回OAID
     */
    public String requestSync(Context context) {
        LogUtils.i("[MSA][SYNC] request start");
        if (!isCertInit(context)) {
            LogUtils.w("[MSA][SYNC] cert init failed, return empty");
            return "";
        }
        return getDeviceIdsSync(context, true, true, true);
    }

    /**
     * A success is cached, but a failure is not, so each later call retries InitCert.
     */
    public boolean isCertInit(Context context){
        if(isCertInit) return true;
        try {
            isCertInit = MdidSdkHelper.InitCert(context, loadPemFromAssetFile(context, ASSET_FILE_NAME_CERT));
        } catch (Error error) {
            error.printStackTrace();
            return false;
        }
        if(!isCertInit){
            LogUtils.w("OaidHelper isCertInit: cert init failed");
        }
        return isCertInit;
    }

    /**
     * 内部调用
     * @param context: 上下文
     * @param getOAID: 获取OAID
     * @param getVAID: 获取VAID
     * @param getAAID: 获取AAID
     * @param isSyncMode: 同步模式，不设置全局超时
     */
    public void getDeviceIds(Context context, boolean getOAID, boolean getVAID, boolean getAAID, boolean isSyncMode) {
        // Example: the first two fetches return empty, leaving the count at 1 and then 2 with
        // nothing cached; the third empty fetch reaches 3, so shouldKeepResult caches "" for good.
        synchronized (mRequestLock) {
            mFetchAttemptCount++;
            LogUtils.d("[MSA][REAL_FETCH] start attempt " + mFetchAttemptCount + "/" + MAX_FETCH_COUNT);
        }
        // 【*】记录开始时刻
        startTimeNanos = System.nanoTime();
        if(!isCertInit){
            try {
                startTimeNanos = System.nanoTime();
                //【*】证书初始化
                isCertInit = MdidSdkHelper.InitCert(context, loadPemFromAssetFile(context, ASSET_FILE_NAME_CERT));
            } catch (Error e){
                e.printStackTrace();
            }
            //【*】若证书初始化失败，打印警告
            if(!isCertInit){
                LogUtils.w("OaidHelper getDeviceIds: cert init failed");
            }
        }
        // Sync mode skips the SDK timeout because getDeviceIdsSync limits its own wait to 3000 ms.
        if (!isSyncMode) {
            try {
                MdidSdkHelper.setGlobalTimeout(5000);
            }
            catch(Error e) {
                e.printStackTrace();
            }
        }
        int errCode = 0;
        try {
            // 【*】直接调用sdk获取
            errCode = MdidSdkHelper.InitSdk(context, isSDKLogOn, getOAID, getVAID, getAAID, this);
        } catch (Error e) {
            LogUtils.e("OaidHelper MdidSdkHelper x86 throws error:" + e.getMessage());
            e.printStackTrace();
            // After an Error, errCode stays 0 and the else branch calls finishRequest again; that
            // second call returns early because the first has already cleared isRequestActive.
            finishRequest("", shouldKeepResult(""));
        }finally {
            LogUtils.d("OaidHelper Time Consume:" + (endTimeNanos - startTimeNanos));
        }
        // 【*】错误码处理
        //1008611: 不支持的设备厂商
        //1008612: 不支持的设备
        //1008613: 加载配置文件失败
        //1008614: 获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
        //1008615: 反射调用出错
        //1008616: 证书未初始化或校验未通过
        //1008610: 获取接口调用成功
        IdSupplierImpl unsupportedIdSupplier = new IdSupplierImpl();
        if (errCode == 1008616) {
            LogUtils.w("[MSA][REAL_FETCH] cert not init or check not pass");
            onSupport(unsupportedIdSupplier);
        } else if (errCode == 1008612) {
            LogUtils.w("[MSA][REAL_FETCH] device not supported");
            onSupport(unsupportedIdSupplier);
        } else if (errCode == 1008613) {
            LogUtils.w("[MSA][REAL_FETCH] failed to load config file");
            onSupport(unsupportedIdSupplier);
        } else if (errCode == 1008611) {
            LogUtils.w("[MSA][REAL_FETCH] manufacturer not supported");
            onSupport(unsupportedIdSupplier);
        } else if (errCode == 1008614) {
            // Nothing is finished here; the request stays active until the SDK calls onSupport.
            LogUtils.i("[MSA][REAL_FETCH] result delay (async)");
        }  else if (errCode == 1008615) {
            LogUtils.w("[MSA][REAL_FETCH] sdk call error");
            onSupport(unsupportedIdSupplier);
        } else if (errCode == 1008610){
            LogUtils.i("[MSA][REAL_FETCH] result ok (sync)");
        } else {
            LogUtils.w("[MSA][REAL_FETCH] unknown code: " + errCode);
            finishRequest("", shouldKeepResult(""));
        }
    }

    /**
     * Shares state with request: a cached final result returns at once, a running fetch is joined
     * through its latch, and otherwise this caller starts the fetch in sync mode.
     */
    private String getDeviceIdsSync(Context context, boolean getOAID, boolean getVAID, boolean getAAID) {
        CountDownLatch latch = null;
        boolean shouldStartRequest = false;
        synchronized (mRequestLock) {
            if (hasResult) {
                LogUtils.i("[MSA][SYNC] return cached result immediately, attempt="
                        + mFetchAttemptCount + ", value=" + mCachedOaid);
                return mCachedOaid;
            }
            if (mFetchAttemptCount >= MAX_FETCH_COUNT) {
                hasResult = true;
                mCachedOaid = "";
                LogUtils.w("[MSA][SYNC] reach max fetch count(" + MAX_FETCH_COUNT
                        + "), stop fetching and return empty");
                return mCachedOaid;
            }
            if (!isRequestActive) {
                shouldStartRequest = true;
                isRequestActive = true;
                mPendingLatch = new CountDownLatch(1);
                LogUtils.i("[MSA][SYNC] no active request, create latch and start real fetch");
            } else {
                LogUtils.w("[MSA][SYNC] request already in progress, wait current latch, attempt="
                        + mFetchAttemptCount);
            }
            latch = mPendingLatch;
        }

        if (shouldStartRequest) {
            // If the SDK answers inline, finishRequest counts the latch down before the await, so
            // the await returns immediately.
            getDeviceIds(context, getOAID, getVAID, getAAID, true);
        }
        try {
            // The timeout result is ignored; after 3000 ms the current mCachedOaid is returned
            // while the fetch stays active and may still finish later for queued callbacks.
            latch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            // On interrupt the shared fetch ends with "" for every waiter and queued callback, and
            // whether "" is kept depends on the attempt count.
            finishRequest("", shouldKeepResult(""));
        }
        LogUtils.i("[MSA][SYNC] request finish, finalValue=" + mCachedOaid
                + ", attempt=" + mFetchAttemptCount);
        return mCachedOaid;
    }

    /**
     *  API callback，见IIdentifierListener
     */
    @Override
    public void onSupport(IdSupplier supplier) {
        if (null == supplier) {
            LogUtils.w("[MSA][CALLBACK] supplier is null");
            finishRequest("", shouldKeepResult(""));
            return;
        }
        // endTimeNanos is written only here, so the timing in the message covers the span from the
        // last fetch start to this callback.
        endTimeNanos = System.nanoTime();
        boolean isSupport = supplier.isSupported();
        boolean isLimited = supplier.isLimited();
        String oaid = supplier.getOAID();
        String vaid = supplier.getVAID();
        String aaid = supplier.getAAID();
        String msg = "support: " + (isSupport? "true" : "false") + "\n" +
                "limit: " + (isLimited? "true" : "false") + "\n" +
                "OAID: " + oaid + "\n" +
                "VAID: " + vaid + "\n" +
                "AAID: " + aaid + "\n" +
                "Time Consume: " + (endTimeNanos-startTimeNanos)/1e6f + "ms\n";
        LogUtils.d("OaidHelper onSupport: ids: \n" + msg);
        // Null or empty OAIDs become "", so the cached value and the callback argument are never
        // null.
        if(TextUtils.isEmpty(oaid) || "".equalsIgnoreCase(oaid)){
            oaid = "";
        }
        boolean keepResult = shouldKeepResult(oaid);
        LogUtils.i("[MSA][CALLBACK] normalizedValue=" + oaid + ", keepResult=" + keepResult);
        finishRequest(oaid, keepResult);
    }

    private boolean shouldKeepResult(String oaid) {
        // A non-empty OAID is always kept; an empty one is kept only once the attempt limit is
        // reached, which makes it the final answer.
        return !TextUtils.isEmpty(oaid) || mFetchAttemptCount >= MAX_FETCH_COUNT;
    }

    private void finishRequest(String oaid, boolean keepResult) {
        List<AppIdsUpdater> callbacks;
        CountDownLatch latch;
        synchronized (mRequestLock) {
            // Ignores completions that arrive when no fetch is active, such as the duplicate call
            // after an Error in getDeviceIds.
            if (!isRequestActive) {
                return;
            }
            mCachedOaid = oaid != null ? oaid : "";
            hasResult = keepResult;
            isRequestActive = false;
            // The callbacks are copied and the queue cleared under the lock, so they run outside
            // it; a callback that calls request again starts or joins a new fetch rather than the
            // finished one.
            callbacks = new ArrayList<>(mPendingCallbacks);
            mPendingCallbacks.clear();
            latch = mPendingLatch;
            mPendingLatch = null;
        }
        LogUtils.i("[MSA][FINISH] cachedValue=" + mCachedOaid + ", keepResult=" + keepResult
                + ", callbackCount=" + callbacks.size() + ", attempt=" + mFetchAttemptCount);
        // The latch is released before the callbacks run, so sync waiters are not held up by slow
        // callbacks.
        if (latch != null && latch.getCount() > 0) {
            latch.countDown();
        }
        for (AppIdsUpdater callback : callbacks) {
            if (null != callback) {
                callback.onIdsValid(mCachedOaid);
            }
        }
    }

    public interface AppIdsUpdater {
        void onIdsValid(String ids);
    }

    /**
     * Reads the asset line by line and rebuilds the text with a '\n' after every line, so the
     * result always ends in a newline.
     */
    public static String loadPemFromAssetFile(Context context, String assetsFileName) {
        try (InputStream is = context.getAssets().open(assetsFileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            LogUtils.e("OaidHelper loadPemFromAssetFile failed");
            // The IOException is only logged, and the returned text is passed to InitCert by
            // isCertInit and getDeviceIds.
            return "";
        }
    }
}
