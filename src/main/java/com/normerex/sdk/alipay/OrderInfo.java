/*
 * The fields are public and unannotated, so the JSON keys must match these names exactly,
 * including _input_charset.
 */
package com.normerex.sdk.alipay;

/** 支付宝订单参数, 由Gson从服务器的pay_params填充 */
public class OrderInfo {
	public String partner, out_trade_no, subject, body, total_fee, notify_url, service,
			_input_charset, return_url, payment_type, seller_id, it_b_pay, sign, sign_type;
}
