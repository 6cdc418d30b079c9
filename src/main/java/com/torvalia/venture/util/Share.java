package com.torvalia.venture.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.torvalia.venture.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class Share {
	/**
	 * context must be an Activity. It is cast for the QQ handlers, the QZone image and openShare,
	 * so any other Context throws ClassCastException.
	 */
	public static void CommunityShare(Context context, String title, String url) {
		umengShare(context, title, url);
	}

	private static void umengShare(Context context, String title, String url) {
		String appID;
		String appSecret;
		appID = "YOUR_WEIXIN_APP_ID";
		appSecret = "YOUR_WEIXIN_APP_SECRET";
		// Two handlers with the same credentials: the first shares to WeChat friends, the second
		// is switched to Moments by setToCircle(true).
		UMWXHandler wxHandler = new UMWXHandler(context, appID, appSecret);
		wxHandler.addToSocialSDK();

		UMWXHandler wxCircleHandler = new UMWXHandler(context, appID, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		final UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		// This default text and image are used by platforms that get no content object of their
		// own below, such as email.
		mController.setShareContent(title + ":" + url);
		mController.setShareMedia(new UMImage(context, R.drawable.share_));
		// Renren gets no content object, only this site link.
		mController.setAppWebSite(SHARE_MEDIA.RENREN, url);

		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(title);
		Log.i("http_get", title + "------------title------------");
		circleMedia.setShareContent(title);
		circleMedia.setShareImage((new UMImage(context, R.drawable.share_)));
		circleMedia.setTargetUrl(url);
		mController.setShareMedia(circleMedia);

		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置分享文字
		weixinContent.setShareContent(title);
		// 设置title
		weixinContent.setTitle(" ");
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(url);
		// 设置分享图片
		weixinContent.setShareImage(new UMImage(context, R.drawable.share_));
		mController.setShareMedia(weixinContent);

		// 设置新浪微博分享内容
		SinaShareContent sinaWeiboContent = new SinaShareContent();
		sinaWeiboContent.setShareContent(title + ":" + url);
		// Sina and QZone posts carry ic_launcher, while WeChat and Moments use share_.
		sinaWeiboContent.setTitle("创业汇");
		sinaWeiboContent.setTargetUrl(url);
		sinaWeiboContent
				.setShareImage(new UMImage(context, R.drawable.ic_launcher));
		mController.setShareMedia(sinaWeiboContent);

		// QQ / QQ空间
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context,
				appId, appKey);
		qqSsoHandler.addToSocialSDK();

		// 添加QQ空间SSO授权支持
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				(Activity) context, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
		// 设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(title);
		qzone.setTargetUrl(url);
		qzone.setTitle(" ");
		// This one image object is shared by the QZone and QQ content.
		UMImage urlImage = new UMImage((Activity) context, R.drawable.ic_launcher);
		qzone.setShareMedia(urlImage);
		mController.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(title);
		qqShareContent.setTitle(" ");
		qqShareContent.setShareImage(urlImage);
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);
		// 添加短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
		// 设置短信分享内容
		SmsShareContent smsShareContent = new SmsShareContent();
		smsShareContent.setShareContent(title +":"+url);
		mController.setShareMedia(smsShareContent);
		// 添加邮件
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
		// All handlers and content objects must be registered before the panel opens.
		mController.openShare((Activity) context, false);
	}
}
