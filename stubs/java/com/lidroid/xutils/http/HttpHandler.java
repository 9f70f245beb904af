/*
 * Stand-in for xUtils 2's HttpHandler: one request over java.net.HttpURLConnection, run on the
 * thread that HttpUtils starts. A cancelled request calls no callback.
 */
package com.lidroid.xutils.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params,
                       RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST && params != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(params.toFormBody().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (status >= 300) {
                throw new HttpException(status, connection.getResponseMessage(), null);
            }
            InputStream in = connection.getInputStream();
            body = new String(in.readAllBytes(), "UTF-8");
            in.close();
        } catch (Exception e) {
            if (!cancelled) {
                HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(0, e.getMessage(), e);
                // onFailure here, and onSuccess below, run on this worker thread, unlike xUtils 2,
                // which delivers its callbacks on the Android main thread.
                callBack.onFailure(error, error.getMessage());
            }
            return;
        }
        if (!cancelled) {
            callBack.onSuccess(new ResponseInfo<T>((T) body));
        }
    }
}
