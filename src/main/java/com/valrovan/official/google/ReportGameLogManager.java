package com.valrovan.official.google;

import android.content.Context;

import com.google.gson.ln.JsonParseException;
import com.valrovan.official.exception.HttpAccessException;
import com.valrovan.official.exception.ParseJsonException;
import com.valrovan.official.util.LogUtil;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

import java.io.IOException;

/**
 * Game-log steps (login shown, e-mail login, ...): report() hands a step to the callback the
 * platform set with init(), which sends it to the log centre with reportLog().
 */
public class ReportGameLogManager {
    private static final String TAG = "ReportGameLogManager";
    private static ReportGameLogManager sInstance;

    private ReportGameLogCallback mCallback;

    /** Sends one step to the log centre. */
    public interface ReportGameLogCallback {
        void report(int index, String name);
    }

    public static synchronized ReportGameLogManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReportGameLogManager();
        }
        return sInstance;
    }

    public void init(ReportGameLogCallback callback) {
        mCallback = callback;
    }

    /** Hands the step to the callback; dropped while none is set. */
    public void report(int step, String name) {
        if (mCallback != null) {
            mCallback.report(step, name);
        }
    }

    /**
     * Posts the step to the log centre at url and waits for its answer (call it off the main
     * thread). A refused step is only logged.
     */
    public void reportLog(Context context, String url, ReportLogRequest request)
            throws HttpAccessException, ParseJsonException {
        BaseResponse response;
        try {
            response = OkHttpAsyncTask.post(url, request, BaseResponse.class);
        } catch (IOException e) {
            throw new HttpAccessException("log centre unreachable: " + e.getMessage(), e);
        } catch (JsonParseException e) {
            throw new ParseJsonException("log centre answer is not JSON: " + e.getMessage(), e);
        }
        if (response.ret != 0) {
            LogUtil.Info.w(TAG, "step refused: " + response.msg);
        }
    }

    /**
     * One step for the log centre. It carries its own sign (MD5 of "time=..&key=<log_key>"), so
     * it is not signed with the app secret and carries no app id.
     */
    public static class ReportLogRequest extends BaseRequest {
        private String channel_sign;
        private String game_id;
        private String game_name;
        private String model;
        private String net;
        private String rd_device_id;
        private String sign;
        private String step_name;
        private String step;

        public ReportLogRequest() {
            setAppsecret(null);
            setApp_id(null);
        }

        public void setChannel_sign(String channel_sign) {
            this.channel_sign = channel_sign;
        }

        public void setGame_id(String game_id) {
            this.game_id = game_id;
        }

        public void setGame_name(String game_name) {
            this.game_name = game_name;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setNet(String net) {
            this.net = net;
        }

        public void setRd_device_id(String rd_device_id) {
            this.rd_device_id = rd_device_id;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setStep_name(String step_name) {
            this.step_name = step_name;
        }

        public void setStep(String step) {
            this.step = step;
        }
    }
}
