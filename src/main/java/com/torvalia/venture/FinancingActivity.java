/*
 * Shows a grid of financing service entries built from three parallel arrays and opens a different
 * screen for each tapped entry. onCreate reads the bar title from the "title" extra. It then calls
 * initView, which turns the arrays into Banner items and binds the views. That call must come
 * before the adapter is created, because both banList and gridview are set there. The click
 * handler routes by the entry's display name and sends the entry id along only for the
 * ServiceViewActivity group.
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

/**
 * 融资服务
 */
public class FinancingActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton back;
	private ServiceAdapter adapter;
	private GridView gridview;
	private List<Banner> banList;
	private TextView title;
	private String title_;
	private Context mContext;

	/**
	 * Index i of id, name and image describes one grid entry, so all three arrays must keep the
	 * same length and order; initView loops over id.length and would index past a shorter name or
	 * image array.
	 */
	private String[] id = { "4", "1", "2", "8", "0","12","13","14","15" };
	private String[] name = { "投资地图", "投资机构","投资人", "创业导师", "创业项目", "创业贷款","项目众筹","天使投资联盟","余香基金" };
	private int[] image = new int[] { R.drawable.map, R.drawable.iagency,
			R.drawable.ipeople, R.drawable.mentors,R.drawable.fprojects, R.drawable.cydk, R.drawable.xmzc, R.drawable.tstz, R.drawable.yxjj};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);

		title_ = getIntent().getStringExtra("title");
		mContext = this;
		initView();
		adapter = new ServiceAdapter(this, banList);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
			
				// Routing compares the display text, so renaming an entry in the name array moves
				// it to the ViewActivity fallback unless the comparisons below are changed with
				// it.
				String name = banList.get(position).getName();
				if (name.equals("投资地图") ) {
					Intent mIntent = new Intent(mContext, FMapActivity.class);
					mIntent.putExtra("name", name);
					startActivity(mIntent);

				} else if (name.equals("创业导师")|| name.equals("创业贷款")
						|| name.equals("项目众筹")|| name.equals("天使投资联盟")|| name.equals("余香基金")) {
					
					Intent mIntent = new Intent(mContext,
							ServiceViewActivity.class);
					mIntent.putExtra("name", name);
					mIntent.putExtra("infoBreak", banList.get(position).getId());
					
					startActivity(mIntent);
				} else {
					Intent mIntent = new Intent(mContext, ViewActivity.class);
					mIntent.putExtra("name", name);
					startActivity(mIntent);
				}

			}
		});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		}

	}

	public void initView() {
		banList = new ArrayList<Banner>();
		for (int i = 0; i < id.length; i++) {
			Banner banner = new Banner();
			banner.setId(id[i]);
			banner.setName(name[i]);
			banner.setImage(image[i]);

			banList.add(banner);
		}
		title = (TextView) findViewById(R.id.title_center);
		title.setText(this.title_);
		back = (ImageButton) this.findViewById(R.id.btn_return);
		back.setVisibility(1);
		back.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.service_gridview);

	}

}
