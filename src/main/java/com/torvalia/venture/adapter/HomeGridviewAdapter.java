/*
 * Binds a list of Pion records to a grid cell that shows a logo and a name. The logo is loaded
 * asynchronously through Universal Image Loader. The constructor initialises the shared
 * ImageLoader singleton, builds display options with placeholder and failure drawables plus memory
 * and disk caching, and derives the image size from the screen width. getView applies that size
 * once per newly inflated cell, then on every bind passes the logo URI to the loader and sets the
 * name.
 */
package com.torvalia.venture.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalia.venture.R;
import com.torvalia.venture.item.Pion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 
 * 
 * 类名称：HomeGridviewAdapter
 * 
 */
public class HomeGridviewAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	Context context;
	List<Pion> pionList;

	/**
	 * Image cell height and width in pixels, computed once in the constructor from the screen
	 * width.
	 */
	double gvgao, gvkuan;

	public HomeGridviewAdapter(Context contexts, List<Pion> pionList) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(contexts));
		this.pionList = pionList;
		context = contexts;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ad)
				.showStubImage(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty)
				.cacheInMemory().cacheOnDisc().build();
		
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		WindowManager wm = ((Activity) context).getWindowManager();  
		  
        /* 屏幕宽度 */  
        double width = wm.getDefaultDisplay().getWidth();
        
        /* 屏幕高度 */  
        double height = wm.getDefaultDisplay().getHeight();
        
        
        // The values are derived from the screen width after 40 px is taken off: a 1080 px screen
        // gives a width of (1080-40)/2 = 520 and a height of round(1040/3.4) = 306.
        gvgao = Math.round((width-40)/3.4);
        gvkuan = Math.round((width-40)/2);
	}
	
	@Override
	public int getCount() {
		return pionList.size();
	}

	@Override
	public Object getItem(int position) {
		return pionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_gridview_item, null);
			holder = new Viewholder();
			holder.img = (ImageView) convertView.findViewById(R.id.home_gridview_item_img);
			
			// Sizing happens only when a cell is inflated, because recycled views keep the layout
			// params set here.
			ViewGroup.LayoutParams ivp1 = holder.img.getLayoutParams();
			ivp1.height = (int) gvgao;
			ivp1.width = (int) gvkuan;
			
			holder.title = (TextView) convertView.findViewById(R.id.home_gridview_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		
		// The ic_empty stub shows while loading and for an empty URI, and the ad drawable shows if
		// the load fails.
		imageLoader.displayImage(pionList.get(position).getPionLogo(), holder.img, options);
		holder.title.setText(pionList.get(position).getPionName());
		return convertView;
	}
	
	/**
	 * Field initialisers run before the constructor body, so this holds the same singleton that
	 * the constructor initialises.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;	
	
	public class Viewholder {
		private ImageView img;
		private TextView title;
	}
	
}
