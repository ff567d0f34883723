// Stand-in for the Heepay SDK's ReturnValue: a message text and a return object (MessageUtil).
package com.calnolor.heepaysdk.common;

public class ReturnValue {
	private final String message;
	private final Object returnObject;

	public ReturnValue(String message, Object returnObject) {
		this.message = message;
		this.returnObject = returnObject;
	}

	public String getMessage() {
		return message;
	}

	public Object getReturnObject() {
		return returnObject;
	}
}
