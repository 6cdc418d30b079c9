/*
 * Lists Review records as rows that show only each review's time text and content. Rows are reused
 * through a view holder stored in the view tag. No click handling or read marker is attached,
 * unlike the review list rows.
 */
package com.torvalia.venture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvalia.venture.R;
import com.torvalia.venture.item.Review;

import java.util.List;

/**
 * 
 * 
 * 类名称：ReviewInfoAdapter
 * 
 */
public class ReviewInfoAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	Context context;
	List<Review> reviewDialogList;

	public ReviewInfoAdapter(Context contexts,List<Review> reviewDialogList) {
		this.reviewDialogList = reviewDialogList;
		context = contexts;
		inflater = LayoutInflater.from(context);
		
	}
	
	@Override
	public int getCount() {
		return reviewDialogList.size();
	}

	@Override
	public Object getItem(int position) {
		return reviewDialogList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder;
		if (convertView == null) {
			// The review_info_item layout must contain views with these ids; otherwise
			// findViewById yields null and the setText calls below fail.
			convertView = inflater.inflate(R.layout.review_info_item, null);
			holder = new Viewholder();
			holder.time = (TextView) convertView.findViewById(R.id.review_item_time);
			holder.test = (TextView) convertView.findViewById(R.id.review_item_test);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		
		// Both text views are overwritten on every bind, so recycled rows never keep the previous
		// row's text.
		holder.time.setText(reviewDialogList.get(position).getCommentAttoString());
		
		holder.test.setText(reviewDialogList.get(position).getCommentContent());
		
		return convertView;
	}
	
	public class Viewholder {
		private TextView time;
		private TextView test;
	}

}
