// Stand-in for ShareSDK's entry point: nothing to start; lists the three sign-in platforms.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform[] getPlatformList(Context context) {
		return new Platform[] { new Wechat(context), new QQ(context), new SinaWeibo(context) };
	}
}
