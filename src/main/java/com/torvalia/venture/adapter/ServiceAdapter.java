/*
 * Fills a grid with Banner entries, each shown as a name label and a square icon taken from a
 * drawable resource id. The constructor computes the icon side once from the screen width and logs
 * that width. getView applies the size only when a cell is first inflated, and rebinds the name
 * and icon on every call.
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
import com.torvalia.venture.item.Banner;
import com.umeng.socialize.utils.Log;

import java.util.List;

/**
 * 
 * 
 * 类名称：ServiceAdapter
 * 
 */
public class ServiceAdapter extends BaseAdapter {

	Context context;
	List<Banner> banList;

	LayoutInflater inflater;
	double gvkuan;

	public ServiceAdapter(Context contexts, List<Banner> banList) {
		this.context = contexts;
		this.banList = banList;
		inflater = LayoutInflater.from(context);

		// The cast requires an Activity context; any other Context throws ClassCastException.
		WindowManager wm = ((Activity) context).getWindowManager();

		/* 屏幕宽度 */
		double width = wm.getDefaultDisplay().getWidth();

		// Sized so that about four and a half icons span the screen: a 1080 px width gives
		// round(1080/4.5) = 240 px.
		gvkuan = Math.round(width / 4.5);
	
		Log.i("http_get",width+"---------width----------------");
	}

	@Override
	public int getCount() {
		return banList.size();
	}

	@Override
	public Object getItem(int position) {
		return banList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.service_item, null);
			holder = new Viewholder();
			holder.name = (TextView) convertView.findViewById(R.id.grid_name);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.grid_icon);

			// Width and height both take gvkuan, which keeps the icon square; recycled cells keep
			// these params, so this runs only on inflation.
			ViewGroup.LayoutParams ivp1 = holder.imageView.getLayoutParams();
			ivp1.height = (int) gvkuan;
			ivp1.width = (int) gvkuan;
			
			Log.i("http_get",ivp1.width+"---------gvkuan----------------");

			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}

		holder.name.setText(banList.get(position).getName());
		// getImage is used as a resource id and set as the view background rather than the image
		// source.
		holder.imageView.setBackgroundResource(banList.get(position).getImage());

		return convertView;
	}

	public class Viewholder {
		TextView name;
		ImageView imageView;

	}
}
