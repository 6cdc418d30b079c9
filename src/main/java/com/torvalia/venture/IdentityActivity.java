/*
 * Shows what kind of account is logged in by turning the stored account-part code into a label
 * from a fixed table.
 */
package com.torvalia.venture;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvalia.venture.common.BaseActivity;

/**
 * 显示账号的身份（登录信息中的 accountPart）。
 */
public class IdentityActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Indexed by code minus one, so code "1" is the first label and "8" the last.
	 */
	private static final String[] KINDS = { "创业项目", "投资机构", "投资人", "孵化器", "国家级孵化器", "大学科技园", "众创空间", "创业导师" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identity);
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText("身份");
		ImageButton back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		String part = getSharedPreferences("login", MODE_PRIVATE).getString("accountPart", "");
		String kind = "未设置";
		// Compares text, so "3" gives KINDS[2], 投资人. An empty, missing or unknown code such as "9"
		// or "03" keeps 未设置.
		for (int i = 0; i < KINDS.length; i++) {
			if (part.equals(String.valueOf(i + 1))) {
				kind = KINDS[i];
			}
		}
		((TextView) findViewById(R.id.identity_kind)).setText("身份：" + kind);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		}
	}
}
