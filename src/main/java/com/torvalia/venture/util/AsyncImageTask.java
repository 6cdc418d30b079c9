package com.torvalia.venture.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageTask {

    //构造一个Map来缓存图片，key为URL，值为Drawable对象
    // Download threads write it while the caller's thread reads it, so every access is synchronized.
    private Map<String, Drawable> imageMap = Collections.synchronizedMap(new HashMap<String, Drawable>());
    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, int position);
    }

    /*
     * 通过url获取图片，若缓存中没有，立刻返回null，并开启一个新线程去下载图片，下载完成后回调
     */
    public Drawable loadImage(final int position, final String imageUrl, final ImageCallback callback){
        // A cached null from a failed download counts as a miss, so the download is tried again on
        // the next call.
        if (imageMap.containsKey(imageUrl)) {//缓存中是否有该图片
            Drawable imageDrawable = imageMap.get(imageUrl);
            if (imageDrawable != null) {
                return imageDrawable;
            }
        }

            //如果缓存中没有该图片，就进行下面的操作
        final Handler handler = new Handler() {
            // The Handler binds to the caller's Looper, so loadImage must be called on a thread
            // that has one. The callback then runs on that thread.
            @Override
            public void handleMessage(Message message) {
                callback.imageLoaded((Drawable) message.obj, position);
            }
        };

        new Thread() {
            @Override
            public void run() {
                super.run();
                Drawable drawable = loadImageByUrl(imageUrl);
                // A failed load stores null and still calls back with a null drawable.
                imageMap.put(imageUrl, drawable);//将新下载的图片引用放入缓存

                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        // null here means pending. The result comes later through callback with the same position.
        return null;
    }


    /*
     * 通过URL获取一个Drawable对象
     */
    public static Drawable loadImageByUrl(String imageUrl) {
        // Returns null on any failure, including a malformed URL.
        InputStream inputStream = null;
        try {
            URL url = new URL(imageUrl);
            inputStream = (InputStream) url.getContent();
            return Drawable.createFromStream(inputStream, "src");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
