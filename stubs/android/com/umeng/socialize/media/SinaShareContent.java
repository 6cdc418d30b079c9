// Stand-in for Umeng's social share SDK (the share service is not available here): content for one platform.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
