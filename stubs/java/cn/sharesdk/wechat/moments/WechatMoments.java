// Stand-in for ShareSDK, written from its caller ArticleDetailActivity; not the SDK's code.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
