/*
 * Prepends a fixed marker and two spaces to a WebView's existing user agent string.
 */
package com.torvalia.venture.util;

import android.webkit.WebView;

public class WebViewUtil {
	
	public static void Web(WebView web){
        /**
         * 获取原来的useragent 在原有的基础上添加
         */
        String ua = web.getSettings().getUserAgentString();
        // Each call adds the prefix again, so calling twice on one WebView yields it twice.
        String newuseragent = "sampleco  " + ua;

        // 设置 WebView 使用此 userAgent 字符串。
        web.getSettings().setUserAgentString(newuseragent);			
	}
	
}
