// Stand-in for Umeng's social share SDK (the share service is not available here): an image to share, from a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
	final int resId;

	/**
	 * Only the resource id is kept and the context goes unused, so no image is loaded; Umeng's
	 * UMImage reads the drawable through the context.
	 */
	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
