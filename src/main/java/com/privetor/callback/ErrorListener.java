package com.privetor.callback;

/**
 * Single-method listener that reports failures only, with no success path.
 */
public interface ErrorListener{
	/**
	 * 出错时回调
	 *
	 * @param errorCode 错误码
	 * @param msg       错误信息
	 * @param t       错误对象
	 */
	void onError(int errorCode, String msg, Throwable t);
}
