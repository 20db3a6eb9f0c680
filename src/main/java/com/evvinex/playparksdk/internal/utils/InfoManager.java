/*
 * Reports device facts from Android's Build constants and system settings: the Android id, a
 * readable device name and the OS release string.
 */
package com.evvinex.playparksdk.internal.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class InfoManager {
	private Context _context;

	public InfoManager(Context context) {
		_context = context;
	}

	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public String getDeviceId() {
		return Settings.System.getString(_context.getContentResolver(),
				Settings.System.ANDROID_ID);
	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The prefix test is case-sensitive and avoids repeating the maker, e.g. manufacturer
		// "abc" with model "abc X1" gives "Abc X1", and model "X1" also gives "Abc X1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

}
