// Stand-in for Umeng's social share SDK (the share service is not available here): its log, handed on to android.util.Log.
package com.umeng.socialize.utils;

public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}
