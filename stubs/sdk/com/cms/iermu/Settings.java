// Stand-in for the iermu camera SDK (com.cms.iermu), which can't be had here: the SDK's settings, kept in the
// preferences the app hands it.
package com.cms.iermu;

import android.content.SharedPreferences;

public class Settings {

	/** The SDK screen that opens first. */
	public enum START_ACTIVITY {
		MAIN_VIEW
	}

	private START_ACTIVITY mStartActivity;
	private String mAccessToken;

	public static Settings createFromSharedPreferences(SharedPreferences prefs) {
		Settings settings = new Settings();
		String start = prefs.getString("start_activity", null);
		settings.mStartActivity = start != null ? START_ACTIVITY.valueOf(start) : null;
		settings.mAccessToken = prefs.getString("access_token", null);
		return settings;
	}

	public void saveToSharedPreferences(SharedPreferences prefs) {
		prefs.edit()
				.putString("start_activity", mStartActivity != null ? mStartActivity.name() : null)
				.putString("access_token", mAccessToken)
				.commit();
	}

	public START_ACTIVITY getStartActivity() {
		return mStartActivity;
	}

	public void setStartActivity(START_ACTIVITY startActivity) {
		mStartActivity = startActivity;
	}

	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}
}
