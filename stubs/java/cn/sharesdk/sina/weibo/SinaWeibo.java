// Stand-in for ShareSDK, written from its caller ArticleDetailActivity; not the SDK's code.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
