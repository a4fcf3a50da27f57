// Stand-in for the AVOS Cloud SDK, written from its callers MyApplication and RequestClient; not the SDK's code.
package com.avos.avoscloud;

import android.content.Context;

/** There is no cloud here: initialize only keeps the context. */
public class AVOSCloud {

	public static Context applicationContext;

	public static void initialize(Context context, String appId, String appKey) {
		Context app = context.getApplicationContext();
		applicationContext = app != null ? app : context;
	}
}
