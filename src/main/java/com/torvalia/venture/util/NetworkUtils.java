/*
 * Reports whether the device has an active network that is connected. isOnline is the same check
 * under another name.
 */
package com.torvalia.venture.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean isConnectionAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and that case counts
		// as offline.
		return info != null && info.isConnected();
	}

	public static boolean isOnline(Context context) {
		return isConnectionAvailable(context);
	}
}
