// Stand-in for Umeng's social share SDK (the share service is not available here): keeps the share text and media; openShare starts Android's share chooser with the text.
package com.umeng.socialize.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {
	private String shareContent;
	private final List<UMediaObject> media = new ArrayList<UMediaObject>();
	private final Map<SHARE_MEDIA, String> webSites = new HashMap<SHARE_MEDIA, String>();

	public void setShareContent(String text) {
		shareContent = text;
	}

	public void setShareMedia(UMediaObject object) {
		media.add(object);
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
		webSites.put(platform, url);
	}

	public void openShare(Activity activity, boolean forceLogin) {
		// Only the text is shared, and the media, web sites and forceLogin are ignored, unlike
		// Umeng's panel of platforms.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(send, "分享到"));
	}
}
