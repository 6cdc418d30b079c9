/*
 * Loads an image synchronously off the UI thread through the shared ImageLoader, cuts a
 * width-by-height thumbnail with ThumbnailUtils.extractThumbnail, and sets it on the target
 * ImageView in onPostExecute.
 */
package com.torvalia.venture.util.async;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ThumbnailLoaderAsyncTask extends AsyncTask<Void, Integer, Bitmap> {
	private ImageLoader mImageLoader;
	private ImageView mImageView;
	private String url;
	private int width, height;
	
	public ThumbnailLoaderAsyncTask(String url, ImageView dest, int width, int height) {
		mImageView = dest;
		this.url = url;
		// The shared ImageLoader needs its configuration set before loadImageSync runs in
		// doInBackground.
		this.mImageLoader = ImageLoader.getInstance();
		this.width = width;
		this.height = height;
	}
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		
		Bitmap source = mImageLoader.loadImageSync(this.url);		
		// extractThumbnail scales the source and crops its center to exactly width by height.
		return ThumbnailUtils.extractThumbnail(source, this.width, this.height);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		mImageView.setImageBitmap(result);
	}

}
