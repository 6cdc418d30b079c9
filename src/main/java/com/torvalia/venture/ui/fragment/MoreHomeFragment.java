/*
 * Builds the "more" settings page, where five text entries each open their own activity and a
 * logout button is shown or hidden from the login_key value in the "login" preferences. initView
 * finds the views, registers this fragment as their click listener and sets the button's first
 * visibility. onResume repeats the check, so the button follows logins or logouts made on other
 * screens. Logging out clears the stored account fields, opens Main and finishes the host
 * activity.
 */
package com.torvalia.venture.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvalia.venture.AboutActivity;
import com.torvalia.venture.FeedbackActivity;
import com.torvalia.venture.Main;
import com.torvalia.venture.ModifyPasswordActivity;
import com.torvalia.venture.MoreShareActivity;
import com.torvalia.venture.R;
import com.torvalia.venture.UpdateActivity;
import com.torvalia.venture.util.CountShow;

/**
 * 主页更多
 * 
 */
@SuppressLint("NewApi")
public class MoreHomeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Inflated root; initView looks up every child through it, so it must be assigned before
	 * initView runs.
	 */
	private View view;
	private TextView tv_share;// 分享创业汇
	private TextView tv_about;// 关于;
	private TextView tv_updata;// 版本更新;
	private TextView tv_modify_password;// 修改密码;
	private TextView tv_feedback;// 意见反馈;
	/**
	 * Static, so every instance shares it and onResume toggles whichever button initView found
	 * last.
	 */
	private static Button btn_login_;// 退出登录;
	/**
	 * Host activity captured in onCreateView and reused by onResume for preference reads.
	 */
	private Context mContext;
	/**
	 * Cached login state, where "0" means logged out.
	 */
	String login_key;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_more_home, container, false);
		mContext = getActivity();
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so that returning from another screen updates the button without
		// recreating the view.
		SharedPreferences User_Info_SP = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
		login_key = User_Info_SP.getString("login_key", "");
		// An absent or empty key is treated as "0", so a fresh install counts as logged out.
		if (login_key.equals("")) {
			login_key = "0";
		}
		if (login_key.equals("0")) {//未登录状态
			btn_login_.setVisibility(View.GONE);
		} else {//已登录状态
			btn_login_.setVisibility(View.VISIBLE);
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		switch (v.getId()) {

		case R.id.more_feedback:// 意见反馈
			mIntent = new Intent(MoreHomeFragment.this.getActivity(), FeedbackActivity.class)
					.putExtra("title", "意见反馈");
			MoreHomeFragment.this.startActivity(mIntent);
			break;
		case R.id.more_updata:// 版本更新;
			mIntent = new Intent(MoreHomeFragment.this.getActivity(), UpdateActivity.class)
					.putExtra("title", "版本更新");
			MoreHomeFragment.this.startActivity(mIntent);
			break;
		case R.id.more_password_modify:// 修改密码;
			mIntent = new Intent(MoreHomeFragment.this.getActivity(), ModifyPasswordActivity.class);
			MoreHomeFragment.this.startActivity(mIntent);
			break;
		case R.id.more_about:// 关于
			mIntent = new Intent(MoreHomeFragment.this.getActivity(), AboutActivity.class)
					.putExtra("title", "关于");
			MoreHomeFragment.this.startActivity(mIntent);
			break;

		case R.id.more_share:// 分享创业汇
			mIntent = new Intent(MoreHomeFragment.this.getActivity(), MoreShareActivity.class)
					.putExtra("title", "分享创业汇");
			MoreHomeFragment.this.startActivity(mIntent);
			break;
		case R.id.more_btn_login_:// 退出登录
			// Overwrites each stored account field with an empty string and sets login_key to "0"
			// and bar to 0, which is the state initView and onResume read as logged out.
			SharedPreferences User_Info_SP = MoreHomeFragment.this.getActivity().getSharedPreferences("login",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = User_Info_SP.edit();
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
			// commit() writes synchronously, so the cleared values are stored before Main is
			// started below.
			editor.commit();
			
			// After Main starts, CountShow.pause() runs and the host activity is finished, so
			// pressing back from Main does not return to it.
			Intent intent = new Intent(MoreHomeFragment.this.getActivity(),	Main.class);
			MoreHomeFragment.this.startActivity(intent);
			CountShow.pause();
			MoreHomeFragment.this.getActivity().finish();

			break;
		}

	}

	/**
	 * Puts a new AccountFragment in place of whatever fragment sits in R.id.home_page_layout; the
	 * FragmentManager applies the committed transaction later, not at once.
	 */
	public void showAccountFragment() {
		AccountFragment mAccountInformationFragment = new AccountFragment();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.home_page_layout, mAccountInformationFragment);
		transaction.commit();

	}

	/**
	 * 
	 * 初始化
	 */
	public void initView() {

		// Unlike onResume, an empty key is not mapped to "0" here, so the button starts visible;
		// onResume runs after onCreateView and hides it again.
		SharedPreferences User_Info_SP = mContext.getSharedPreferences("login",Context.MODE_PRIVATE);
		login_key = User_Info_SP.getString("login_key", "");
		// 分享创业汇
		tv_share = (TextView) view.findViewById(R.id.more_share);
		tv_share.setOnClickListener(this);
		// 关于
		tv_about = (TextView) view.findViewById(R.id.more_about);
		tv_about.setOnClickListener(this);
		// 修改密码
		tv_modify_password = (TextView) view.findViewById(R.id.more_password_modify);
		tv_modify_password.setOnClickListener(this);
		// 意见反馈
		tv_feedback = (TextView) view.findViewById(R.id.more_feedback);
		tv_feedback.setOnClickListener(this);
		tv_updata = (TextView) view.findViewById(R.id.more_updata);
		tv_updata.setOnClickListener(this);
		// 退出登录
		btn_login_ = (Button) view.findViewById(R.id.more_btn_login_);
		btn_login_.setOnClickListener(this);

		if (login_key.equals("0")) {//无登录状态
			
			btn_login_.setVisibility(View.GONE);

		} else {//已登录状态
			
			btn_login_.setVisibility(View.VISIBLE);
		}

	}
}
