// Stand-in for Umeng's social share SDK (the share service is not available here): the QZONE handler.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler {
	/**
	 * The activity, appId and appKey are dropped and only the platform is kept, whereas Umeng's
	 * handler needs them to reach QQ.
	 */
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(SHARE_MEDIA.QZONE);
	}
}
