package com.torvalia.venture.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalia.venture.R;

/** 孵化地图的图例 */
public class HatchDialog extends Dialog {

	private int[] icons = { R.drawable.fh1, R.drawable.fh2, R.drawable.fh3, R.drawable.fh4, R.drawable.fh5 };
	private String[] names = { "孵化器", "国家级孵化器", "大学科技园", "众创空间", "创业导师" };

	public HatchDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_legend);
		LinearLayout list = (LinearLayout) findViewById(R.id.legend_list);
		for (int i = 0; i < icons.length; i++) {
			LinearLayout row = new LinearLayout(getContext());
			row.setGravity(Gravity.CENTER_VERTICAL);
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(icons[i]);
			TextView name = new TextView(getContext());
			name.setText(names[i]);
			name.setPadding(12, 8, 12, 8);
			row.addView(icon);
			row.addView(name);
			list.addView(row);
		}
	}
}
