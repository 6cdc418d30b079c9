/*
 * Shows a fixed grid of twelve service categories and opens the detail screen for the tapped one.
 * initView builds Banner items from three parallel arrays by index and finds the views. onCreate
 * then gives the list to the adapter and sends the chosen tile's name and id to
 * ServiceViewActivity.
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

public class ServiceActivity extends BaseActivity implements
		View.OnClickListener {
	private GridView gridview;
	private ServiceAdapter adapter;
	private List<Banner> banList;

	private TextView title;
	private ImageButton back;
	private Context mContext;
	private String title_;

	/**
	 * Parallel to name and image, where one index makes one tile. The loop runs to id.length, so
	 * all three arrays must keep the same length and order.
	 */
	private String[] id = { "1", "7", "4", "8", "6", "9", "10", "11", "3",
			"5", "2", "12" };
	private String[] name = { "知识产权", "科技查新", "高企认定", "基金申请", "技术合同", "检验检测",
			"管理咨询", "人力资源", "财税服务", "法律服务", "品牌推广", "帮帮帮" };
	private int[] image = new int[] { R.drawable.knowledge, R.drawable.kjcx,
			R.drawable.identified, R.drawable.fund, R.drawable.contract,
			R.drawable.inspection, R.drawable.management, R.drawable.human,
			R.drawable.finance, R.drawable.law, R.drawable.trademark,
			R.drawable.bang };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		mContext = this;
		
		// Must run before the adapter is built, because it creates banList and finds gridview.
		initView();

		adapter = new ServiceAdapter(this, banList);
		gridview.setAdapter(adapter);
		
		// 添加点击事件
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position and indexes banList directly, since the adapter is
				// given this same list.
				Intent mIntent = new Intent(mContext, ServiceViewActivity.class) ;
				mIntent.putExtra("name", banList.get(arg2).getName());
				// The tile id is sent under the "infoBreak" key.
				mIntent.putExtra("infoBreak", banList.get(arg2).getId());
				startActivity(mIntent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_return:
			finish();
			break;
		}
	}

	public void initView() {
		title_ = getIntent().getStringExtra("title");
		banList = new ArrayList<Banner>();
		for (int i = 0; i < id.length; i++) {
			Banner banner = new Banner();
			banner.setId(id[i]);
			banner.setName(name[i]);
			banner.setImage(image[i]);
			banList.add(banner);
		}
		// 标题相关
		title = (TextView) findViewById(R.id.title_center);
		title.setText(title_);
		back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		// Looked up last; onCreate reads this field only after initView returns.
		gridview = (GridView) findViewById(R.id.service_gridview);
		gridview.setVisibility(View.VISIBLE);
	}

}
