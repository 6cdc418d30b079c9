/*
 * Shows Review records as rows with the author name, the time text, the content and a read marker.
 * Tapping a row opens ReviewInfoActivity. Each bind reads the review at the row's position. The
 * tap passes that position, not an identifier taken from the review, as the commentId extra.
 */
package com.torvalia.venture.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvalia.venture.R;
import com.torvalia.venture.ReviewInfoActivity;
import com.torvalia.venture.item.Review;
import com.umeng.socialize.utils.Log;

import java.util.List;

/**
 * 
 * 
 * 类名称：ReviewAdapter
 * 
 */
public class ReviewAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	Context context;
	List<Review> reviewList;

	public ReviewAdapter(Context contexts, List<Review> reviewList) {
		this.reviewList = reviewList;
		context = contexts;
		inflater = LayoutInflater.from(context);
		
	}
	
	@Override
	public int getCount() {
		return reviewList.size();
	}

	@Override
	public Object getItem(int position) {
		return reviewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Viewholder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.review_item, null);
			holder = new Viewholder();
			holder.time = (TextView) convertView.findViewById(R.id.review_item_time);
			holder.test = (TextView) convertView.findViewById(R.id.review_item_test);
			holder.name = (TextView) convertView.findViewById(R.id.review_item_name);
			holder.tv_dian = (TextView) convertView.findViewById(R.id.review_dian);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		
		holder.name.setText(reviewList.get(position).getAccountName());
		
		holder.time.setText(reviewList.get(position).getCommentAttoString());
		
		holder.test.setText(reviewList.get(position).getCommentContent());
		// A commentRead of exactly "1" shows a filled dot; any other value clears the text, which
		// matters on recycled rows that may still show the previous row's dot. A null value throws
		// here.
		if(reviewList.get(position).getCommentRead().equals("1")){
			holder.tv_dian.setText("●");
		}else{
			holder.tv_dian.setText("");
		}
		
		// A new listener is set on every bind, so a recycled row opens the review for its current
		// position, captured through the final parameter.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only logs the account id; it is not passed to the activity.
				Log.i("http_get", reviewList.get(position).getAccountId()+"-------------id-----------");
				Intent mIntent = new Intent(context, ReviewInfoActivity.class);
				// The extra carries the list index as an int, so it identifies the review only
				// relative to this list's current order.
				mIntent.putExtra("commentId", position);
				context.startActivity(mIntent);
			}
		});
		
		return convertView;
	}
	
	public class Viewholder {
		private TextView name;
		private TextView time;
		private TextView test;
		private TextView tv_dian;
	}

}
