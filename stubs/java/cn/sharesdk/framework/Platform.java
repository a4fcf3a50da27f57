// Stand-in for ShareSDK, written from its caller ArticleDetailActivity; not the SDK's code.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

/** A share target that logs what it is given and reports success. */
public class Platform {

	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Logs under tag "ShareSDK", then calls the listener's onComplete on the main thread. */
	public void share(ShareParams params) {
		String image = params.imageUrl != null ? params.imageUrl : params.imagePath;
		Log.i("ShareSDK", name + " share: text=" + params.text + " title=" + params.title
				+ " url=" + params.url + " image=" + image + " shareType=" + params.shareType);
		// Only onComplete is ever called here, with an empty map; the SDK's share sends to the
		// platform and can end in onError or onCancel.
		final PlatformActionListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			});
		}
	}

	public static class ShareParams {

		private String text, title, url, imageUrl, imagePath;
		private int shareType;

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
