/*
 * Receives a request's outcome: the result on success, or an exception on error.
 */
package com.alnedex.abstractcode.net;

public interface OnResultByteLisenter<T> {

    void onResultBytes(T result);

    void onResultError(T result, Exception e);
}
