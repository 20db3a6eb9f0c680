/*
 * Answers connectivity questions for the SDK: a non-loopback local IP address read from the
 * network interfaces, a coarse mobile-or-wifi type from ConnectivityManager, and whether the
 * active network is usable. Each call queries the system again, and only the Context is kept
 * between calls.
 */
package com.evvinex.playparksdk.internal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.evvinex.playparksdk.internal.PPSConstants;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

public class NetworkManager {
	public final static int TYPE_MOBILE = 1;
	public final static int TYPE_WIFI = 2;
	private Context _context;

	public NetworkManager(Context context) {
		_context = context;
	}

	public String getLocalIPAddress(boolean useIPv4) {
		String result = "";
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			// Walks every interface and every address, and each matching address overwrites
			// result, so the last match in enumeration order wins; "" is returned when nothing
			// matches or the enumeration throws.
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf
						.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress().toUpperCase(
								Locale.ENGLISH);
						boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
						if (useIPv4) {
							if (isIPv4) {
								result = sAddr;
							}
						} else {
							if (!isIPv4) {
								int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
								result = delim < 0 ? sAddr : sAddr.substring(0,
										delim);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e(PPSConstants.LOG_TAG, "Exception error: ", ex);
		}

		return result;
	}

	public int getNetworkType() {
		// 0 means neither mobile nor wifi is connected or connecting, or the lookup threw.
		int result = 0;
		ConnectivityManager cm = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// A device without a mobile radio (or wifi) has no info of that type.
			NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
			NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();
			// Mobile is checked first, so a device with both radios up reports TYPE_MOBILE (1),
			// not TYPE_WIFI (2).
			if (mobileState == NetworkInfo.State.CONNECTED
					|| mobileState == NetworkInfo.State.CONNECTING) {
				result = TYPE_MOBILE;
			} else if (wifiState == NetworkInfo.State.CONNECTED
					|| wifiState == NetworkInfo.State.CONNECTING) {
				result = TYPE_WIFI;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Null info means there is no active network; both connected and available must hold for
		// the method to return true.
		return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
	}

}
