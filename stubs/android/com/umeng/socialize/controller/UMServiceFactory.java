// Stand-in for Umeng's social share SDK (the share service is not available here): hands out the share service and keeps the registered platforms.
package com.umeng.socialize.controller;

import java.util.LinkedHashSet;
import java.util.Set;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMServiceFactory {
	private static final Set<SHARE_MEDIA> platforms = new LinkedHashSet<SHARE_MEDIA>();

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}

	public static void register(SHARE_MEDIA platform) {
		platforms.add(platform);
	}
}
