package com.privetor.callback;

/**
 * Pairs success and failure; success delivers the raw response string.
 */
public interface ResultCallback {
	/***
	 * 成功时，将拿到的字符串回调给调用者
	 * @param json
	 */
	void onSuccess(String json);

	/***
	 * 失败时回调错误和异常
	 * @param errorCode 错误码
	 * @param msg       错误信息
	 * @param t       错误对象
	 */
	void onError(int errorCode, String msg, Throwable t);
}
