// Stand-in for ShareSDK, written from its caller ArticleDetailActivity; not the SDK's code.
package cn.sharesdk.framework;

import android.content.Context;

/** There is no WeChat or Weibo here: platforms only log what they would share. */
public class ShareSDK {

	public static void initSDK(Context context) {
		// Nothing to set up.
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
