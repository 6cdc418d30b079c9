/*
 * Shows the "more" menu, where each row starts its own screen, most of them with a title extra. A
 * logout button is shown only while the stored login_key is not "0". Logout wipes the "login"
 * preferences, resets CommunityHomeActivity.chfKey, opens Main and finishes this activity.
 * initView wires the listeners once from onCreate, and onResume re-checks login state on every
 * return, so values saved while this screen was hidden take effect.
 */
package com.torvalia.venture.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvalia.venture.AboutActivity;
import com.torvalia.venture.FeedbackActivity;
import com.torvalia.venture.Main;
import com.torvalia.venture.MainActivity;
import com.torvalia.venture.ModifyPasswordActivity;
import com.torvalia.venture.MoreShareActivity;
import com.torvalia.venture.R;
import com.torvalia.venture.UpdateActivity;
import com.torvalia.venture.common.BaseActivity;
import com.torvalia.venture.util.ActivityRegister;
import com.torvalia.venture.util.CountShow;

@SuppressLint("NewApi") public class MoreHomeActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private TextView tv_share;
	private TextView tv_about;
	/**
	 * Static, so it holds the button from the most recently created instance.
	 */
	private static Button btn_login_;
	private TextView tv_feedback;
	private TextView tv_modify_password;
	private TextView tv_updata;
	String login_key;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_more_home);
		mContext = MoreHomeActivity.this;
		initView();
	}

	@Override public void onResume() {
		super.onResume();
		MainActivity.moreHome();

		// An empty or missing login_key counts as "0", so the button stays hidden for a user who
		// never logged in. onResume runs after onCreate, so this check, not the one in initView,
		// decides the visibility the user first sees.
		login_key = mContext.getSharedPreferences("login", Activity.MODE_PRIVATE).getString("login_key", "");
		if (login_key.equals(""))
			login_key = "0";
		if (login_key.equals("0")) {
			btn_login_.setVisibility(View.GONE);
		} else {
			btn_login_.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * All row clicks arrive here and are routed by view id. ModifyPasswordActivity is the only
	 * screen started without a title extra.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.more_feedback: {
				Intent mIntent = new Intent(mContext, FeedbackActivity.class).putExtra("title", "意见反馈");
				startActivity(mIntent);
				break;
			}
			case R.id.more_updata: {
				Intent mIntent = new Intent(mContext, UpdateActivity.class).putExtra("title", "版本更新");
				startActivity(mIntent);
				break;
			}
			case R.id.more_password_modify: {
				Intent mIntent = new Intent(mContext, ModifyPasswordActivity.class);
				startActivity(mIntent);
				break;
			}
			case R.id.more_about: {
				Intent mIntent = new Intent(mContext, AboutActivity.class).putExtra("title", "关于");
				startActivity(mIntent);
				break;
			}
			case R.id.more_share: {
				Intent mIntent = new Intent(mContext, MoreShareActivity.class).putExtra("title", "分享创业汇");
				startActivity(mIntent);
				break;
			}
			case R.id.more_btn_login_:
				// Logout blanks every stored account field and sets login_key to "0". commit()
				// writes synchronously, so Main, started next, reads the cleared values.
				SharedPreferences mySharedPreferences = getSharedPreferences("login", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("accountId", "");
				editor.putString("accountLoginid", "");
				editor.putString("accountPassword", "");
				editor.putString("login_key", "0");
				editor.putInt("bar", 0);
				editor.putString("accountHead", "");
				editor.putString("accountName", "");
				editor.putString("accountSex", "");
				editor.putString("accountHaunt", "");
				editor.putString("accountThe", "");
				editor.putString("accountWay", "");
				editor.commit();
				// Resets the flag that CommunityHomeActivity sets to 1 after each finished page.
				CommunityHomeActivity.chfKey = 0;
				// Main is started before finish(), so a screen is already on its way when this one
				// closes. CountShow is paused before this activity ends.
				Intent mIntent = new Intent(mContext, Main.class);
				startActivity(mIntent);
				CountShow.pause();
				finish();
				break;
		}
	}

	/** 初始化控件 **/
	public void initView() {

		TextView title_center = (TextView) findViewById(R.id.title_center); // 标题
		title_center.setText("更多");
		// 读取登录标识，未登录（"0"）时隐藏退出登录按钮
		login_key = mContext.getSharedPreferences("login", Activity.MODE_PRIVATE).getString("login_key", "");

		tv_share = (TextView) findViewById(R.id.more_share);
		tv_share.setOnClickListener(this);
		tv_about = (TextView) findViewById(R.id.more_about);
		tv_about.setOnClickListener(this);
		tv_modify_password = (TextView) findViewById(R.id.more_password_modify);
        tv_modify_password.setOnClickListener(this);
        tv_feedback = (TextView) findViewById(R.id.more_feedback);
        tv_feedback.setOnClickListener(this);
        tv_updata = (TextView) findViewById(R.id.more_updata);
        tv_updata.setOnClickListener(this);

        // Listener and visibility are set on the same static button that onResume later updates.
        btn_login_ = (Button) findViewById(R.id.more_btn_login_);
        btn_login_.setOnClickListener(this);

		if (login_key.equals("0")) {
			btn_login_.setVisibility(View.GONE);
		} else {
			btn_login_.setVisibility(View.VISIBLE);
		}
	}
	 private long waitTime = 2000;  
	 private long touchTime = 0;  
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		  // Uses the same double-press exit as CommunityHomeActivity. A second back press within
		  // 2000 ms of the last recorded one pauses CountShow and exits through ActivityRegister.
		  // Any other back press records its time and returns false without calling super.
		  if(event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode){  
	            long currentTime = System.currentTimeMillis();  
	            if((currentTime-touchTime)>=waitTime) { 
	                touchTime = currentTime;  
	          Log.i("http_get", "******************退出*****************");
	                return false;  
	            }else{  
	                // 	按2次退出应用程序
	                CountShow.pause();
	                ActivityRegister.getInstance().exit(); // 调用退出程序！
	                return true;  
	            }  
	        }  
			return super.onKeyDown(keyCode, event);  
    }  
}
