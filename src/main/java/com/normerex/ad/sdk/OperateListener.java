package com.normerex.ad.sdk;

/**
 * Result of an OperateManager report: the server's reply text, or a failure.
 */
public interface OperateListener {

	void onSuccess(String content);

	void onFail();

}
