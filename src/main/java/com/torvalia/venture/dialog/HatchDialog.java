/*
 * Fills the inherited icons and names arrays with five entries each, in matching order, for the
 * legend that FinancingDialog shows.
 */
package com.torvalia.venture.dialog;

import android.content.Context;

import com.torvalia.venture.R;

/** 孵化地图的图例 */
public class HatchDialog extends FinancingDialog {

	public HatchDialog(Context context, int theme) {
		super(context, theme);
		icons = new int[] { R.drawable.fh1, R.drawable.fh2, R.drawable.fh3, R.drawable.fh4, R.drawable.fh5 };
		names = new String[] { "孵化器", "国家级孵化器", "大学科技园", "众创空间", "创业导师" };
	}
}
