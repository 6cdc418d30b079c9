// Stand-in for Umeng's social share SDK (the share service is not available here): something that can be shared.
package com.umeng.socialize.media;

public interface UMediaObject {
}
