package com.torvalia.venture.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	static Toast toast;
	boolean isToastShow = false;

	/**
	 * Text toasts are short. Toasts made from a resource id are long.
	 */
	public static void toast(Context con, CharSequence msg) {
		Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Overloads are chosen by argument type, so a number meant to be shown as text must go through
	 * toastInt. Passed here, it is read as a resource id.
	 */
	public static void toast(Context con, int resId) {
		Toast.makeText(con, resId, Toast.LENGTH_LONG).show();
	}

	public static void toastInt(Context context, int a) {
		Toast.makeText(context, Integer.toString(a), Toast.LENGTH_SHORT).show();
	}

}
