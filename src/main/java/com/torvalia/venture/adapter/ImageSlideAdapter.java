/*
 * Pager adapter for the home banner carousel. It builds one ImageView per page, loads the banner
 * image into it through the shared Universal Image Loader, and opens AdvInfoActivity with that
 * banner's name and id when the image is tapped. Each page's view is also its key, which ties
 * instantiateItem, destroyItem and isViewFromObject together.
 */
package com.torvalia.venture.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torvalia.venture.AdvInfoActivity;
import com.torvalia.venture.R;
import com.torvalia.venture.item.Banner;

import java.util.ArrayList;

/** 首页轮播广告 */
public class ImageSlideAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<Banner> banners;
	/**
	 * Process-wide singleton; it must be initialised before displayImage is called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ImageSlideAdapter(Context context, ArrayList<Banner> banners, int mark) {
		this.context = context;
		this.banners = banners;
		// Initialises with the default configuration only if nothing else has, so a setup made
		// elsewhere earlier is kept.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		// A failed load or an empty address shows ic_empty. Loaded images are kept in memory for
		// the next pass.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_empty).cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Banner banner = banners.get(position);
		// A new view is built for every page and never reused; destroyItem removes it from the
		// pager.
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(banner.getUrl(), imageView, options);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, AdvInfoActivity.class);
				// AdvInfoActivity receives the fixed "0" in "name" plus the banner's title and id.
				mIntent.putExtra("name", "0");
				mIntent.putExtra("title", banner.getName());
				mIntent.putExtra("Id", banner.getId());
				context.startActivity(mIntent);
			}
		});
		container.addView(imageView);
		// The view itself is returned as the page key, and isViewFromObject compares it by
		// identity.
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
