/*
 * Plain holder of seven public String fields filled by name from JSON.
 */
package com.normerex.sdk.alipay;

/** 微信支付参数, 由Gson从服务器的pay_params填充 */
public class WXModel {
	public String appid, partnerid, prepayid, noncestr, timestamp, package_value, sign;
}
