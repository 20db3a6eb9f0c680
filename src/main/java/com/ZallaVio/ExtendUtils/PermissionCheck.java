/*
 * Bridges Android runtime permission checks and installed-package lookups to Unity, answering each
 * query by sending a "code|value" string to the Unity object and method stored by
 * SetRequestCallBack. SetRequestCallBack must run first so the replies have a target, and it
 * answers with code 0 itself. OnCheck only reports (code 1). OnCall either reports a grant
 * (2|true) or starts a request, answering 3|true when a rationale should be shown first and
 * 3|false when the system dialog was opened; OnRationale then opens the dialog and answers
 * 2|false. OnCheckapk answers with code 99.
 */
package com.ZallaVio.ExtendUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PermissionCheck {
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	private static final String TAG = "com.ZallaVio.permissionchecker";
	String _caller, _func;
	boolean isOnCall = false;
	boolean isOnRationale = false;
	Context _context;

	/**
	 * Treats the package as installed when getPackageInfo succeeds, and as absent only when it
	 * throws NameNotFoundException.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	public void OnCall(String[] permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Sums the checkSelfPermission results; granted is 0 and denied is -1, so the sum
			// stays 0 only if every permission is granted, e.g. three permissions with one denied
			// give -1.
			int checker = 0;
			for (int i = 0; i < permission.length; i++) {
				checker += ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permission[i]);
			}
			if (checker != PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "CallPermission" + permission);
				isOnCall = true;
				isOnRationale = false;
				boolean should_request_permision_rationale = false;
				// ORs the per-permission rationale flags, so a single permission needing an
				// explanation sends the whole set down the rationale path.
				for (int i = 0; i < permission.length; i++) {
					should_request_permision_rationale |= ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permission[i]);
				}
				if (should_request_permision_rationale) {
					isOnRationale = true;
					Log.d(TAG, "shouldShowRequestPermissionRationale: ");
					UnityPlayer.UnitySendMessage(_caller, _func, "3|true");
				} else {
					ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permission, REQUEST_CODE_ASK_PERMISSIONS);
					UnityPlayer.UnitySendMessage(_caller, _func, "3|false");
				}
			} else {
				Log.d(TAG, "checkSelfPermission" + permission + " granted ");
				UnityPlayer.UnitySendMessage(_caller, _func, "2|true");
			}
		} else {
			// Below API 23 permissions are granted at install time, so a grant is reported without
			// checking.
			Log.d(TAG, "checkSelfPermission SDK to old to get requestPermission need upper than 23 ");
			UnityPlayer.UnitySendMessage(_caller, _func, "2|true");
		}

	}

	public void OnCheck(String[] permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int checker = 0;
			for (int i = 0; i < permission.length; i++) {
				checker += ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permission[i]);
			}

			if (checker != PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "Check Fail");
				UnityPlayer.UnitySendMessage(_caller, _func, "1|false");
			} else {
				UnityPlayer.UnitySendMessage(_caller, _func, "1|true");
			}
		} else {
			Log.d(TAG, "checkSelfPermission SDK to old to get requestPermission need upper than 23 ");
			UnityPlayer.UnitySendMessage(_caller, _func, "1|true");
		}

	}

	public void OnCheckapk(String apkname) {
		boolean chk = appInstalledOrNot(apkname);
		Log.d(TAG, "OnCheckapk => " + apkname + " result = " + chk);
		UnityPlayer.UnitySendMessage(_caller, _func, "99|" + chk);
	}

	/**
	 * Below API 23 nothing is requested and no message is sent.
	 */
	public void OnRationale(String[] permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permission, REQUEST_CODE_ASK_PERMISSIONS);
			UnityPlayer.UnitySendMessage(_caller, _func, "2|false");
		}
	}

	public void SetRequestCallBack(String object, String func) {
		_caller = object;
		_func = func;
		Log.d(TAG, "Set  Object = " + object + " function = " + func);
		UnityPlayer.UnitySendMessage(_caller, _func, "0|true|RequestCallBack OK");
	}
}
