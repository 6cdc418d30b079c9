/*
 * Builds a fixed about screen. The version label comes from the installed package's versionName, a
 * set HTML paragraph describes the app, and the header text comes from the "title" intent extra.
 * Only the return button reacts to clicks, and it closes the screen.
 */
package com.torvalia.venture;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvalia.venture.common.BaseActivity;

public class AboutActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_version;
	private ImageButton back;
	private TextView title;
	private String title_;
	private TextView tv_about;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreabout);
		initView();
	}

	private void initView(){
		tv_version=(TextView)findViewById(R.id.moreabout_tv_version);
		try {
			PackageManager pm=getPackageManager();
			// The lookup uses the literal package name. If that name is not found, the exception
			// is only logged and the version label keeps its layout text.
			PackageInfo pi=pm.getPackageInfo("com.torvalia.venture", 0);
			tv_version.setText("(V" + pi.versionName + ")");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
		title_=getIntent().getStringExtra("title");
		tv_about=(TextView)findViewById(R.id.about_tv);
		// Html.fromHtml turns the leading &nbsp; entities and the <p> tags into styled text, and
		// the entities indent the first line.
		tv_about.setText(Html.fromHtml("<p>&nbsp; &nbsp; &nbsp; &nbsp; 创业汇是一款手机APP应用，利用移动互联网技术连接创业者、创业企业、孵化器、众创空间、投资机构、中介服务机构、政府主管部门和政府服务机构，实现政策信息直通、创业资源整合、创业服务共享，是一个创业者社群与创业生态系统。</p><p><br/></p>"));
		// 返回键
		back = (ImageButton) findViewById(R.id.btn_return);
		back.setOnClickListener(this);
		back.setVisibility(1);
		title = (TextView) findViewById(R.id.title_center);
		title.setText(title_);
	
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		default:
			break;
		}
	}


}
