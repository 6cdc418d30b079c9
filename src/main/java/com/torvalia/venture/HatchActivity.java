/*
 * Shows a grid of six incubation entries and opens a screen for the one tapped. onCreate builds a
 * Banner per index from the parallel id, name and image arrays, hands the list to ServiceAdapter,
 * then routes each click by entry name to one of three activities, always passing the name. The
 * header shows the "title" extra, and the back button finishes the activity.
 */
package com.torvalia.venture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvalia.venture.adapter.ServiceAdapter;
import com.torvalia.venture.common.BaseActivity;
import com.torvalia.venture.item.Banner;

import java.util.ArrayList;
import java.util.List;

public class HatchActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton back;
	private TextView title;
	private Context mContext;
	private String title_;
	private GridView gridview;// 导航条
	private List<Banner> banList;
	private ServiceAdapter adapter;// 导航条adapter
	/**
	 * Read in parallel by index: the loop runs over id.length and reads name[i] and image[i], so
	 * all three arrays must stay the same length and order.
	 */
	private String[] id = { "0", "1", "2", "3", "5", "16" };
	private String[] name = { "孵化地图", "大学科技园", "孵化器", "众创空间", "虚拟孵化器", "孵化器联盟" };
	private int[] image = { R.drawable.map, R.drawable.uspack, R.drawable.incubator, R.drawable.space, R.drawable.gincubator, R.drawable.fhqlm };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		// Read before initView, which puts it in the header; it is null when the extra is absent.
		title_ = getIntent().getStringExtra("title");
		mContext = HatchActivity.this;
		initView();
		banList = new ArrayList<Banner>();

		for (int i = 0; i < id.length; i++) {
			Banner banner = new Banner();
			banner.setId(id[i]);
			banner.setName(name[i]);
			banner.setImage(image[i]);
			banList.add(banner);
		}
		adapter = new ServiceAdapter(HatchActivity.this, banList);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// arg2 is the tapped position, which indexes banList because the adapter was
					// built from it; routing matches on the name text, so editing a name in the
					// array changes where that entry goes.
					String str = banList.get(arg2).getName();
					if (str.equals("孵化地图")) {
						Intent mIntent = new Intent(mContext, HMapActivity.class);
						mIntent.putExtra("name", str);
						startActivity(mIntent);
					} else if(str.equals("虚拟孵化器") ||str.equals("孵化器联盟")){
						Intent mIntent = new Intent(mContext, ServiceViewActivity.class);
						mIntent.putExtra("name", str);
						// Only these two entries pass their id, as "infoBreak"; the fifth entry
						// sends "5" and the sixth "16".
						mIntent.putExtra("infoBreak", banList.get(arg2).getId());
						startActivity(mIntent);
					}else {
						Intent mIntent = new Intent(mContext, HatchBoxActivity.class);
						mIntent.putExtra("name", str);
						startActivity(mIntent);
					}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			this.finish();
			break;
		}
	}

	public void initView() {
		title = (TextView) findViewById(R.id.title_center);
		title.setText(title_);
		back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(1);
		back.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.service_gridview);

	}

}
