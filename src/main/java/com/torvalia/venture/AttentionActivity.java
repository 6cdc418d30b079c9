/*
 * Lets the user pick interest directions from a fixed grid of categories. The comma-separated
 * "pta" extra passes the earlier choices to the adapter. On save, every position the adapter marks
 * is joined with commas and written as "options" to the "info" preferences and to the static
 * options field, and then the screen closes.
 */
package com.torvalia.venture;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvalia.venture.adapter.GridViewAdapter;
import com.torvalia.venture.common.BaseActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AttentionActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so other screens can read the last saved string. It is cleared at the start of each
	 * save.
	 */
	public static String options = "";
	private ImageButton back;
	private TextView title;
	private Button save;
	private Context mContext;
	private SharedPreferences mySharedPreferences;
	private GridView gv;
	private List<String> sList;
	private GridViewAdapter adapter;
	String[] attention = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention);
		mContext = this;
		mySharedPreferences = getSharedPreferences("info", Context.MODE_PRIVATE);
		// The "pta" extra must be present. For example, "游戏,教育" splits into two entries.
		attention = this.getIntent().getStringExtra("pta").split(",");
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_mission_show_save:

			HashMap<Integer, Boolean> state = adapter.state;
			options = "";

			for (int j = 0; j < adapter.getCount(); j++) {
				System.out.println("state.get(" + j + ")=="
						+ String.valueOf(state.get(j)));
				// Any non-null entry counts as chosen, whatever its Boolean value. With entries at
				// 0 and 3, the result is "电子商务,移动应用".
				if (state.get(j) != null) {
					String username = (String) adapter.getItem(j);
					if (options.equals("")) {
						options = username;
					} else {
						options = options + "," + username;
					}
				}
			}
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("options", options);
			editor.commit();
			finish();
			break;
		default:
			break;
		}
	}

	public void initView() {
		title = (TextView) findViewById(R.id.title_center);
		title.setText("选择关注方向");

		back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(1);
		back.setOnClickListener(this);
		save = (Button) findViewById(R.id.btn_mission_show_save);
		save.setVisibility(1);
		save.setOnClickListener(this);
		gv = (GridView) findViewById(R.id.attention_gv);
		// The order of this list fixes the positions that adapter.state uses as keys.
		sList=Arrays.asList("电子商务","社交","O2O","移动应用","企业服务","游戏","文化艺术","教育","营销广告","媒体","视频娱乐","旅游","健康医疗","互联网金融","自能硬件");
		adapter = new GridViewAdapter(mContext, sList, attention);
		gv.setAdapter(adapter);
	}

}
