/*
 * Persists the SDK's app key and login flag in the private "userData" preferences file. getAppKey
 * creates a key with Encryption the first time it finds none and stores it, while resetAppKey
 * always replaces the key. Writes go through commit, so each is written synchronously before the
 * setter returns.
 */
package com.evvinex.playparksdk.internal.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.evvinex.playparksdk.internal.utils.security.Encryption;

public class SharedPreferencesManager {
	private static final String PREFS_USER_DATA = "userData";
	private static final String PREF_APP_KEY = "appKey";
	private static final String PREF_IS_LOGGED_IN = "isLoggedIn";
	private Context _context;

	public SharedPreferencesManager(Context context) {
		_context = context;
	}

	@SuppressLint("CommitPrefEdits")
	private SharedPreferences.Editor getEditor() {
		return getSharedPreferences().edit();
	}

	private SharedPreferences getSharedPreferences() {
		return _context.getSharedPreferences(PREFS_USER_DATA, Context.MODE_PRIVATE);
	}

	/**
	 * Storing "" instead of removing the entry makes the next getAppKey call treat the key as
	 * missing and generate a fresh one.
	 */
	public void clearAppKey() {
		setAppKey("");
	}

	public void clearIsLoggedIn() {
		setIsLoggedIn(false);
	}

	public String getAppKey() {
		String key = getSharedPreferences().getString(PREF_APP_KEY, "");
		if (key == null || key.equals("")) {
			key = new Encryption().generateAppKey();
			setAppKey(key);
		}
		return key;
	}

	public boolean isLoggedIn() {
		return getSharedPreferences().getBoolean(PREF_IS_LOGGED_IN, false);
	}

	public String resetAppKey() {
		String key = new Encryption().generateAppKey();
		setAppKey(key);
		return key;
	}

	public void setAppKey(String key) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PREF_APP_KEY, key);
		editor.commit();
	}

	public void setIsLoggedIn(boolean isLoggedIn) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(PREF_IS_LOGGED_IN, isLoggedIn);
		editor.commit();
	}
}
