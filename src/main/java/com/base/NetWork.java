/*
 * A shared OkHttp client runs each call on a worker thread. There the body is read and the
 * listener's onResult parses it, then deliver posts onRequestSuccess to the main looper. Each
 * listener is called twice: once off the main thread to parse, and once on it with the outcome.
 */
package com.base;

import android.os.Handler;
import android.os.Looper;

import com.base.bean.BaseJsonResult;
import com.base.net.OnHttpbackListener;
import com.base.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求: runs a request asynchronously and hands the parsed reply to the listener on the main
 * thread. A network failure gives code 0; the result is never null.
 */
public class NetWork {
    /**
     * One client for all calls, so connections and threads are pooled across requests.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static <T> void request(Request request, final OnHttpbackListener<T> listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("print", "request failed " + e);
                deliver(listener, 0, new BaseJsonResult<T>());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing body becomes an empty string, so onResult always receives a non-null
                // string.
                String body = response.body() == null ? "" : response.body().string();
                BaseJsonResult<T> result = null;
                // onResult runs here on the background thread, not the main thread. Any exception
                // it throws is logged and replaced by an empty result, while the real HTTP code is
                // still delivered.
                try {
                    result = listener.onResult(body);
                } catch (Exception e) {
                    LogUtils.e("print", "parse failed " + e);
                }
                deliver(listener, response.code(), result == null ? new BaseJsonResult<T>() : result);
            }
        });
    }

    private static <T> void deliver(final OnHttpbackListener<T> listener, final int code, final BaseJsonResult<T> result) {
        // Posting to the main-looper handler lets listeners touch views; the HTTP code, such as
        // 404, passes through unchanged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestSuccess(code, result);
            }
        });
    }
}
