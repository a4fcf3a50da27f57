// Stand-in for the AVOS Cloud SDK, written from its caller MenuFragment; not the SDK's code.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;

/** Settings kept in the SharedPreferences named by the zone. */
public class AVPersistenceUtils {

	private static final AVPersistenceUtils INSTANCE = new AVPersistenceUtils();

	public static AVPersistenceUtils sharedInstance() {
		return INSTANCE;
	}

	public Integer getPersistentSettingInteger(String zone, String key, Integer defaultValue) {
		SharedPreferences prefs = prefs(zone);
		return prefs.contains(key) ? Integer.valueOf(prefs.getInt(key, 0)) : defaultValue;
	}

	/** A null value removes the setting. */
	public void savePersistentSettingInteger(String zone, String key, Integer value) {
		SharedPreferences.Editor editor = prefs(zone).edit();
		if (value == null) editor.remove(key);
		else editor.putInt(key, value);
		editor.apply();
	}

	private SharedPreferences prefs(String zone) {
		if (AVOSCloud.applicationContext == null) {
			throw new IllegalStateException("AVOSCloud.initialize has not been called");
		}
		return AVOSCloud.applicationContext.getSharedPreferences(zone, Context.MODE_PRIVATE);
	}
}
