package com.alnedex.model.video.client;

/**
 * 代表socket发生异常的回调函数
 */
public interface OnSocketErrorListener {
	/**
	 *
	 * @param whichsocket
	 * @param message
	 * @param exception
	 */
	void OnSocketError(String whichsocket,String message, Exception exception);
}
