/*
 * A Dialog whose only behavior is to show the loading_dialog layout once created. The theme passed
 * in controls its look.
 */
package com.torvalia.venture.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.torvalia.venture.R;

/** 加载中对话框 */
public class DialogSubClass extends Dialog {

	public DialogSubClass(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dialog);
	}
}
