/*
 * Builds the form body for an app server POST and sends it on the xUtils HttpUtils client.
 * packRequestParams makes the params that sendPacket then posts, and the listener gets exactly one
 * of its two calls, the response on success or the exception on failure.
 */
package com.alnedex.abstractcode.net;

import com.alnedex.model.im.entity.DataKeyValue;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Posts requests to the app server.
 */
public class HttpNetRequest {

    /** The logged-in user's id, under the key that the app server reads; none when there is no user. */
    public RequestParams packRequestParams(String uuid) {
        // A new RequestParams each call, so no fields carry over from an earlier request.
        RequestParams params = new RequestParams();
        if (uuid != null) {
            params.addBodyParameter(DataKeyValue.KEY_USER_ID, uuid);
        }
        return params;
    }

    /**
     * Returns the HttpHandler from HttpUtils.send; the result reaches the caller only through
     * listener.
     */
    public HttpHandler<Object> sendPacket(String url, RequestParams params,
                                          final OnResultByteLisenter<ResponseInfo<Object>> listener) {
        return new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                listener.onResultBytes(responseInfo);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure has no response, so the result argument is null and only the exception
                // carries the cause; msg is not passed on.
                listener.onResultError(null, error);
            }
        });
    }
}
