// Stand-in for ShareSDK, written from its caller ArticleDetailActivity; not the SDK's code.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
