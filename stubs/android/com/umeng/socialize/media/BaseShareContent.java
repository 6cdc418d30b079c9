// Stand-in for Umeng's social share SDK (the share service is not available here): the content one platform shares.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
	String title;
	String shareContent;
	String targetUrl;
	UMediaObject media;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String text) {
		shareContent = text;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public void setShareImage(UMImage image) {
		media = image;
	}

	public void setShareMedia(UMediaObject object) {
		media = object;
	}
}
