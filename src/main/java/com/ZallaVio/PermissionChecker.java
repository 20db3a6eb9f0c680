/*
 * Acts as a start-up screen that shows a splash image and makes sure each permission in
 * m_permissions is granted on Android 6.0 and later. It then starts the activity named by this
 * activity's "next_intent_uri" meta-data and finishes itself. checkPermission collects the missing
 * permissions and opens a tips dialog whose button requests them. The system answers through
 * onRequestPermissionsResult, which either launches or shows a second dialog that asks again or
 * sends the user to the app's settings page. m_isLaunchAndroidPermissionSetting marks that trip so
 * onResume repeats the check when the user returns.
 */
package com.ZallaVio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.lenovo.banner_2;

public class PermissionChecker extends Activity {
	/**
	 * Permissions that must be granted before the game is launched.
	 */
	static final String m_permissions[] = {
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};
	
	static final String TAG = "PermissionChecker";
	ImageView imgView;
	RelativeLayout layout;
	Activity m_activity;
	boolean m_allGranted = false;
	/**
	 * Set just before the settings page opens and cleared in onResume, so only a return from that
	 * page re-runs checkPermission; other resumes leave the flow alone.
	 */
	boolean m_isLaunchAndroidPermissionSetting = false;


	/**
	 * A permission whose checkSelfPermission result is not PERMISSION_GRANTED goes into renewList,
	 * so only missing ones are requested. With storage already granted the list stays empty and
	 * the game launches at once.
	 */
	void checkPermission() {
		List<String> renewList = new ArrayList<String>();
		 for (int i = 0; i < m_permissions.length; i++) {
			 int hasPermission = ContextCompat.checkSelfPermission(this,m_permissions[i]);
			 if (hasPermission != PackageManager.PERMISSION_GRANTED) {
				 renewList.add(m_permissions[i]);			 
			 }
		 }
		 
		 if (renewList.size() == 0) {//granted!
			Log.d(TAG, "all permission granted");
			launchGame();
		 } else {//some permissions are not granted!
			showTips(renewList);
		 }

	}


	/**
	 * getIdentifier returns 0 when no resource has that name; initView checks for this, but the
	 * dialog strings pass the id to getString unchecked.
	 */
	int getResId(String type, String resName) {
		return getResources().getIdentifier(resName, type, getPackageName());
	}


	/**
	 * A black full-screen layout holding "splash2", scaled to fit, stays behind the dialogs while
	 * permissions are settled; a missing image is only logged.
	 */
	void initView() {
		Log.d("MainActivity", "initView");

		int resid = getResId("drawable", "splash2");
		if (resid == 0) {
			Log.e("MainActivity", "failed to find splash2 image!");
		}

		layout = new RelativeLayout(this);
		layout.setBackgroundColor(0xFF000000);
		layout.setVisibility(RelativeLayout.VISIBLE);

		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		imgView = new ImageView(this);
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgView.setImageResource(resid);
		imgView.setVisibility(ImageView.VISIBLE);
		layout.addView(imgView, rllp);

		addContentView(layout, rllp);
		Log.d("MainActivity", "initView - done!");
	}


	/**
	 * Opens the system details page for this package, where the user can grant permissions by
	 * hand; the flag is set first so onResume knows to check again.
	 */
	void launchAndroidPermissionSetting() {
		Log.d(TAG, "launch android permission setting");
		m_isLaunchAndroidPermissionSetting = true;

		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", this.getPackageName(), null);
		intent.setData(uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  
                | Intent.FLAG_ACTIVITY_NEW_TASK );

		startActivity(intent);
	}


	/**
	 * The next activity's class name comes from this activity's manifest meta-data. It is started
	 * in a new task before this screen finishes. An exception, for example from a missing
	 * meta-data bundle, is caught and only logged, which leaves this screen showing.
	 */
	void launchGame() {
		Log.d(TAG, "launch game");
		try {
			PackageManager pm = getPackageManager();
			ActivityInfo ai = pm.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			String nextActivity = ai.metaData.getString("next_intent_uri");
			Log.d(TAG, "try launch: " + nextActivity);
			Intent intent = new Intent();
			intent.setClassName(m_activity, nextActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			this.finish();
		} catch (Exception e) {
			Log.e(TAG, "launchGame failed: " + e.getMessage());
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		banner_2.lenovo(this);
		
		
		super.onCreate(savedInstanceState);
		
		initView();


		Log.d(TAG, "PermissionChecker running...");
		m_activity = this;

		// Runtime permission requests exist only from API 23; on older releases the manifest
		// permissions are granted at install, so the game starts directly.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			checkPermission();

		} else {
			launchGame();

		}
	}

	

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult -> " + requestCode + "\nPermission: " + Arrays.toString(permissions) + "->" + Arrays.toString(grantResults));
		// A single denial is enough to fail. An empty grantResults array never enters the loop, so
		// allGranted stays true and the game launches.
		boolean allGranted = true;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
				break;
			}
		}

		if (allGranted) {
			launchGame();
		} else {
			showPermissionDialog(permissions);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		if (m_isLaunchAndroidPermissionSetting) {
			m_isLaunchAndroidPermissionSetting = false;

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				checkPermission();
			}
		}
	}


	void showPermissionDialog(final String[] permissions) {
		Log.d(TAG, "showPermissionDialog");

		// The flag is ORed over all requested permissions, so it is true if the system would still
		// show its prompt for any of them. When it is false for all, a new request would be
		// refused without any prompt.
		boolean shouldShowPermissionRationale = false;
		for (String perm : permissions) {
			shouldShowPermissionRationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
		}
		Log.d(TAG, "shouldShowPermissionRationale = " + shouldShowPermissionRationale);

		String title = getString(getResId("string", "pchecker_tips_title"));
		Log.d(TAG, "title=" + title);
		String msg = getString(getResId("string", "pchecker_tips_open_settings"));
		Log.d(TAG, "msg=" + msg);
		String negbtn = getString(getResId("string", "pchecker_cancel"));
		Log.d(TAG, "negbtn=" + negbtn);

		String posbtn;
		DialogInterface.OnClickListener listener;
		// ask for the permissions again
		DialogInterface.OnClickListener lsn_ok = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityCompat.requestPermissions(m_activity, permissions, 0);
			}
		};
		// open the system settings page of this app
		DialogInterface.OnClickListener lsn_cancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				launchAndroidPermissionSetting();
			}
		};

		// When the prompt can still appear, the positive button requests the permissions again;
		// otherwise it opens the app settings page instead.
		if (shouldShowPermissionRationale) {
			listener = lsn_ok;
			posbtn = getString(getResId("string", "pchecker_resetting"));
			Log.d(TAG, "posbtn=" + posbtn);

		} else {
			listener = lsn_cancel;
			posbtn = getString(getResId("string", "pchecker_app_setting"));
			Log.d(TAG, "posbtn=" + posbtn);
		}

		// The dialog cannot be cancelled by the back key or by outside touches, so the user has to
		// pick a button. The negative button ends the whole process with exit code 1.
		AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(title)
				.setMessage(msg)
				.setNegativeButton(negbtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(1);
					}
				})

				.setPositiveButton(posbtn, listener)
				.setCancelable(false)
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}


	/**
	 * Its only button requests exactly the permissions in renewList with request code 0, and the
	 * answer arrives in onRequestPermissionsResult. The message string names the storage
	 * permission whatever the list holds.
	 */
	void showTips(final List<String> renewList) {
		DialogInterface.OnClickListener lsn_resetting = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityCompat.requestPermissions(m_activity, renewList.toArray(new String[0]), 0);
			}
		};

		String title = getString(getResId("string", "pchecker_permission_deny_title"));
		String msg = getString(getResId("string", "pchecker_permission_deny_write_external"));
		String confirm = getString(getResId("string", "pchecker_confirm"));

		AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(confirm, lsn_resetting)
				.setCancelable(false)
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
