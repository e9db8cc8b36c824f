package com.valrovan.sdk.oknet;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.ln.Gson;
import com.google.gson.ln.JsonParseException;
import com.valrovan.official.common.BaseAsyncTask;
import com.valrovan.official.util.Md5Util;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.util.LogUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's one HTTP helper: posts a request form-encoded and signed to the SDK server and parses the
 * JSON answer into T. onComplete gets every answer that parsed, whatever its ret; onError a network
 * or parse failure.
 */
public class OkHttpAsyncTask<T> extends BaseAsyncTask<BaseRequest, Void, T> {
    private static final String TAG = "OkHttpAsyncTask";
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private final IResponse<T> mResponse;
    private final Class<T> mResponseClass;
    /** True for a request the player waits on (an order); kept for the callers that pass it. */
    private final boolean mForeground;
    private ValroVanFusionException mError;

    public OkHttpAsyncTask(IResponse<T> response, Class<T> responseClass, Context context) {
        this(response, responseClass, context, false);
    }

    public OkHttpAsyncTask(IResponse<T> response, Class<T> responseClass, Context context, boolean foreground) {
        super(context);
        mResponse = response;
        mResponseClass = responseClass;
        mForeground = foreground;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mResponse != null) {
            mResponse.onStart();
        }
    }

    /**
     * Sends one request. Callers holding a raw OkHttpAsyncTask (GooglePlatform) land here too, so the
     * task always gets a BaseRequest array rather than an Object array.
     */
    public AsyncTask<BaseRequest, Void, T> execute(BaseRequest request) {
        return executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, request);
    }

    @Override
    protected T doInBackground(BaseRequest... params) {
        try {
            return post(NetMsgHandler.getBaseUrl() + params[0].getApiUrl(), params[0], mResponseClass);
        } catch (IOException e) {
            mError = new ValroVanFusionException(ValroVanFusionException.NETWORK_ERROR, "network error: " + e.getMessage());
        } catch (JsonParseException e) {
            mError = new ValroVanFusionException(ValroVanFusionException.PARSE_ERROR, "bad answer: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        if (mResponse == null) {
            return;
        }
        if (mError != null) {
            mResponse.onError(mError);
        } else {
            mResponse.onComplete(result);
        }
    }

    /** Posts a report in the background (no progress dialog); a refusal or a failure is only logged. */
    public static void report(Context context, final BaseRequest request) {
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(BaseResponse response) {
                if (response.ret != 0) {
                    LogUtil.Info.w(TAG, request.getApiUrl() + " refused: " + response.msg);
                }
            }

            @Override
            public void onError(ValroVanFusionException exception) {
                LogUtil.Info.w(TAG, request.getApiUrl() + " failed: " + exception.getMessage());
            }
        }, BaseResponse.class, context);
        task.setCancelAble(false);
        task.execute(request);
    }

    /**
     * Posts the request to url and parses the answer. Throws IOException when the server can't be
     * reached or answers an HTTP error, JsonParseException when the answer is not the expected JSON.
     */
    public static <R> R post(String url, BaseRequest request, Class<R> responseClass) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : fields(request).entrySet()) {
            form.add(field.getKey(), field.getValue());
        }
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            R parsed = new Gson().fromJson(response.body().string(), responseClass);
            if (parsed == null) {
                throw new JsonParseException("empty answer");
            }
            return parsed;
        }
    }

    /** The posted fields, sorted by name, with sign = MD5 of "k=v&k=v" followed by the app secret. */
    static Map<String, String> fields(BaseRequest request) {
        TreeMap<String, String> fields = new TreeMap<>();
        for (Class<?> c = request.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() != String.class || Modifier.isStatic(f.getModifiers())
                        || f.getName().equals("apiUrl") || f.getName().equals("appsecret")) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object value = f.get(request);
                    if (value != null) {
                        fields.put(f.getName(), (String) value);
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        if (request.getAppsecret() != null) {
            StringBuilder plain = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                plain.append(plain.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
            }
            fields.put("sign", Md5Util.getMd5(plain + request.getAppsecret()));
        }
        return fields;
    }
}
