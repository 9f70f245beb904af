/*
 * Stand-in for xUtils 2's HttpUtils, which no registry serves: only the send call that the app
 * makes, doing real HTTP over java.net.HttpURLConnection on a background thread.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack);
        new Thread(handler, "HttpHandler").start();
        return handler;
    }
}
