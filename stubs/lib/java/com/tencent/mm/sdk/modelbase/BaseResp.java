// Stand-in for the WeChat SDK's BaseResp: WeChat's answer (type 5 is a pay result).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();
}
