// Stand-in for Umeng's social share SDK (the share service is not available here): the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SMS, EMAIL, RENREN
}
