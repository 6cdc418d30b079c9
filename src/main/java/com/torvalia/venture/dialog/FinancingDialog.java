/*
 * Legend dialog for the investment map. Its onCreate fills the legend list with one row per entry,
 * an icon beside a name, taken pairwise from the icons and names arrays.
 */
package com.torvalia.venture.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalia.venture.R;

/** 投资地图的图例 */
public class FinancingDialog extends Dialog {

	/**
	 * Parallel to names. The loop runs over icons.length, so names must have at least as many
	 * entries. Both are protected so a subclass can supply its own rows.
	 */
	protected int[] icons = { R.drawable.fh2, R.drawable.fh2 };
	protected String[] names = { "投资机构", "创业项目" };

	public FinancingDialog(Context context, int theme) {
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
			// Padding values are in pixels.
			name.setPadding(12, 8, 12, 8);
			row.addView(icon);
			row.addView(name);
			list.addView(row);
		}
	}
}
