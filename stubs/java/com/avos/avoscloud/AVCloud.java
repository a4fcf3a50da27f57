// Stand-in for the AVOS Cloud SDK, written from its caller MenuFragment; not the SDK's code.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * There is no cloud here: a function answers with the result a test or run gave it through
 * setFunctionResult, or with "not found".
 */
public class AVCloud {

	private static final Map<String, Object> RESULTS = new HashMap<String, Object>();

	/** For tests and runs: the result that function name answers with from now on; null removes it. */
	public static void setFunctionResult(String name, Object result) {
		synchronized (RESULTS) {
			if (result == null) RESULTS.remove(name);
			else RESULTS.put(name, result);
		}
	}

	/** Looks the result up now and hands it to the callback later, on the main thread. */
	public static <T> void callFunctionInBackground(final String name, Map<String, ?> params,
			final FunctionCallback<T> callback) {
		// The params are ignored here, while the SDK sends them to the named cloud function.
		final Object result;
		synchronized (RESULTS) {
			result = RESULTS.get(name);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				if (callback == null) return;
				if (result != null) callback.done((T) result, null);
				else callback.done(null, new AVException("Cloud function not found: " + name));
			}
		});
	}
}
