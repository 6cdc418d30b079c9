/*
 * Startup screen with no layout. It applies a saved server base to every address in AppConfig, if
 * one was saved, then opens Main and closes itself.
 */
package com.torvalia.venture;

import android.content.Intent;
import android.os.Bundle;

import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.common.BaseActivity;

/**
 * 启动界面：使用 "banben" 中保存的服务器地址（如有），然后进入 Main。
 */
public class Guide extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String addss = getSharedPreferences("banben", MODE_PRIVATE).getString("addss", "");
		// The empty default means nothing was saved, so the built-in base stays.
		if (!addss.equals("")) {
			AppConfig.setBase(addss);
		}
		startActivity(new Intent(this, Main.class));
		finish();
	}
}
