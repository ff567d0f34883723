/*
 * Result callback for the SDK: onSuccess must be implemented, while fail, progress and dismiss
 * default to doing nothing.
 */
package com.normerex.sdk;

public abstract class NGListener {

	public abstract void onSuccess(String result);

	public void onFail(String result) {

	}

	public void onProcess(String json) {
	}

	public void onDismiss() {
	}

}
