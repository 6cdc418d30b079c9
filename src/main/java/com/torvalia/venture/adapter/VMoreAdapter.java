/*
 * Lists Pion records as rows with a logo loaded through Universal Image Loader, the name as a
 * title and the brief text below it. The constructor initialises the shared ImageLoader and builds
 * display options with stub, failure and empty-URI drawables plus memory and disk caching. On each
 * bind, getView reads the record at the row's position, gives its logo URI to the loader and sets
 * both text views.
 */
package com.torvalia.venture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 类名称：VMoreAdapter
 * 
 */
public class VMoreAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	List<Pion> pionList;

	public VMoreAdapter(Context contexts, List<Pion> pionList) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader needs initialising before displayImage is used; doing it here means
		// constructing this adapter is enough, using the default configuration for the given
		// context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(contexts));
		this.pionList = pionList;
		context = contexts;
		inflater = LayoutInflater.from(context);
		// ic_empty shows while loading and for an empty URI, and the cy drawable replaces it if
		// the load fails.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.cy)
				.showStubImage(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_empty).cacheInMemory()
				.cacheOnDisc().build();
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
			convertView = inflater.inflate(R.layout.lv_item, null);
			holder = new Viewholder();
			holder.img = (ImageView) convertView.findViewById(R.id.lv_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.lv_item_title);
			holder.name = (TextView) convertView.findViewById(R.id.lv_item_name);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}

		// This runs on every bind, recycled views included, so the image always follows the row's
		// current position.
		imageLoader.displayImage(pionList.get(position).getPionLogo(),
				holder.img, options);
		holder.title.setText(pionList.get(position).getPionName());

		holder.name.setText(pionList.get(position).getPionBrief());
		return convertView;
	}

	/**
	 * Field initialisers run before the constructor body, so this is the same singleton that the
	 * constructor initialises.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public class Viewholder {
		private ImageView img;
		private TextView title;
		private TextView name;
		private TextView num;
	}

}
