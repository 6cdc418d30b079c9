/*
 * Hosts four tab fragments in one container and drives the shared title bar. A tab click first
 * resets and marks the icons in updateTabStatus, then a show method hides every existing fragment
 * and adds, shows or rebuilds the chosen one in one transaction. Title-bar views live in static
 * fields set by initView, so static helpers like ImageViewBackGone and barGone work only after
 * initView has run. At start it fetches update info in the background, offers a newer build, and
 * hands the server's polling time to CountShow, which is paused on the home key and on exit.
 */
package com.torvalia.venture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvalia.venture.broadcastreceiver.HomeWatcherReceiver;
import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.common.BaseActivity;
import com.torvalia.venture.dialog.addssDialog;
import com.torvalia.venture.ui.fragment.AccountFragment;
import com.torvalia.venture.ui.fragment.CommunityHomeFragment;
import com.torvalia.venture.ui.fragment.MoreHomeFragment;
import com.torvalia.venture.ui.fragment.NewHomeFragment;
import com.torvalia.venture.util.ActivityRegister;
import com.torvalia.venture.util.AppException;
import com.torvalia.venture.util.CountShow;
import com.torvalia.venture.util.MyHttpRequest;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.Share;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.async.AsyncTaskResult;
import com.torvalia.venture.util.async.MyAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Main extends BaseActivity implements View.OnClickListener {
	private ImageView tabNew, tabCommunity, tabMore, tabAccount, iv_title;
	/**
	 * Static so the static helpers below can reach it; each new Main overwrites it in initView.
	 */
	private static ImageView iv_back;
	private static ImageButton iv_share;
	private TextView title;
	private static TextView tv_address;
	public static TextView tv_num;
	/**
	 * Nothing in this class sets it, so handleResult takes the dialog branch while it stays false.
	 */
	private static boolean justRemind = false;
	private static ProgressBar bar;
	/**
	 * Static and set by handleResult before showNoticeDialog opens, whose update button reads it.
	 */
	private static String updateFileUrl;
	String updateFileVersion;
	private String build, PollingTIME;
	/**
	 * Starts true, so every visit to the news tab rebuilds its fragment until barGone clears it;
	 * nothing here sets it back.
	 */
	static boolean commHome = true;
	/**
	 * Set by login(); once true, each visit to the more tab rebuilds that fragment.
	 */
	static boolean missionHelper = false;
	/**
	 * Read by the share button as the title and link to share; both start empty.
	 */
	public static String WebViewUrl = "", WebViewTitle = "";

	private Context mContext;
	// 声明Fragment对象
	AccountFragment mAccountInformationFragment;
	NewHomeFragment mNewCoupleHomeFragment;
	CommunityHomeFragment mMissionHomeFragment;
	MoreHomeFragment mMissionHelperFragment;
	// 声明一个FragmentManager对象
	FragmentManager fragmentManager;
	/**
	 * Registered anew on each resume and removed on pause; static, so it is shared by all Main
	 * instances.
	 */
	private static HomeWatcherReceiver mHomeKeyReceiver = null;

	String login_key, accountId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		// Registered for the activity's whole life and paired with the unregister in onDestroy,
		// separate from the receiver swapped on resume and pause.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		mContext = Main.this;
		sendRequestForTopBanner();
		initView();
		// Must be set before showNewCoupleHomeFragment below, which begins a transaction on it.
		fragmentManager = getFragmentManager();
		title.setText("");
		iv_title.setVisibility(1);
		// 新创业界面
		showNewCoupleHomeFragment();
	}

	/**
	 * 登録Ｈｏｍｅ按钮监听事件
	 * 
	 * @param context
	 */
	private static void registerHomeKeyReceiver(Context context) {
		Log.i("http_get", "-------------registerHomeKeyReceiver-------------------");
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	/**
	 * 取消登録Ｈｏｍｅ按钮监听事件
	 * 
	 * @param context
	 */
	private static void unregisterHomeKeyReceiver(Context context) {
		Log.i("http_get", "----------------unregisterHomeKeyReceiver------------------");
		// The field is left set after unregistering; each onResume replaces it before the next
		// pause.
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mHomeKeyEventReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		unregisterHomeKeyReceiver(this);
		Log.i("http_get", "---------------------------onPause----------------");
		super.onPause();
	}

	@Override
	protected void onResume() {
		registerHomeKeyReceiver(this);
		// login_key is "1" only when logged in, read again here since the account tab may have
		// logged in. Polling restarts only if no timer is running and the update response has
		// already supplied a polling time.
		login_key = getSharedPreferences("login", MODE_PRIVATE).getString("login_key", "0");
		accountId = getSharedPreferences("login", MODE_PRIVATE).getString("accountId", "");
		if (login_key.equals("1") && CountShow.timerTask == null && !CountShow.time.equals("")) {
			CountShow.reStart(mContext, accountId, "0");
			Log.i("http_get", "--------youkiahile------------------------------------------");
		}
		super.onResume();
	}

	/*
	 * 监听Tab
	 */
	@Override
	public void onClick(View view) {
		// Runs for every clicked id, so for the back and share buttons, which no case there
		// matches, it only resets all four icons to unpressed; those cases below then re-mark the
		// news icon.
		updateTabStatus(view.getId());
		switch (view.getId()) {
		case R.id.iv_new:
			// 新创业界面
			showNewCoupleHomeFragment();
			break;
		case R.id.iv_community:
			// 资讯
			showMissionHomeFragment();
			break;
		case R.id.iv_account:
			// 账户
			showAccountFragment();
			break;
		case R.id.iv_more:
			// 更多
			showHelperHomeFragment();
			break;
		case R.id.btn_return:
			// 返回
			CommunityHomeFragment.goBack();
			ImageViewBackGone();
			tabCommunity.setImageResource(R.drawable.community_pressed);
			break;
		case R.id.btn_to_send_share_:
			// 分享
			Share.CommunityShare(mContext, WebViewTitle, WebViewUrl);
			Log.i("http_get", WebViewUrl + "--------------------webview------url------------");
			Log.i("http_get", WebViewTitle + "--------------------webview------title------------");
			tabCommunity.setImageResource(R.drawable.community_pressed);
			break;
		}
	}

	/**
	 * 账户
	 */
	public void showAccountFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		// Built once and afterwards only shown, so the account fragment keeps its state between
		// visits.
		if (mAccountInformationFragment == null) {
			mAccountInformationFragment = new AccountFragment();
			transaction.add(R.id.home_page_layout, mAccountInformationFragment);
		} else {
			transaction.show(mAccountInformationFragment);
		}
		transaction.commit();
	}

	/**
	 * 新创业
	 */
	public void showNewCoupleHomeFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		if (mNewCoupleHomeFragment == null) {
			Log.i("http_get", "------------main zhuye--------------------");
			mNewCoupleHomeFragment = new NewHomeFragment();
			transaction.add(R.id.home_page_layout, mNewCoupleHomeFragment);
		} else if (NewHomeFragment.topBanners.size() == 0) {

			// Reached when the static topBanners list of the home fragment is empty: the old
			// instance is removed and a fresh one added in the same transaction instead of being
			// shown.
			transaction.remove(mNewCoupleHomeFragment);
			mNewCoupleHomeFragment = new NewHomeFragment();
			transaction.add(R.id.home_page_layout, mNewCoupleHomeFragment);
		} else {
			transaction.show(mNewCoupleHomeFragment);
		}
		transaction.commit();
	}

	/**
	 * 资讯
	 */
	public void showMissionHomeFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		if (mMissionHomeFragment == null) {
			mMissionHomeFragment = new CommunityHomeFragment();
			transaction.add(R.id.home_page_layout, mMissionHomeFragment);
		} else if (commHome) {
			// While commHome is true the news fragment is replaced on every visit; after barGone
			// sets it false the existing one is shown with its state.
			transaction.remove(mMissionHomeFragment);
			mMissionHomeFragment = new CommunityHomeFragment();
			transaction.add(R.id.home_page_layout, mMissionHomeFragment);
		} else {
			transaction.show(mMissionHomeFragment);
		}

		transaction.commit();
	}

	/**
	 * 更多
	 */
	public void showHelperHomeFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		if (mMissionHelperFragment == null) {
			mMissionHelperFragment = new MoreHomeFragment();
			transaction.add(R.id.home_page_layout, mMissionHelperFragment);
		} else if (missionHelper) {
			// After login() sets missionHelper, the more fragment is rebuilt on each visit instead
			// of being shown.
			transaction.remove(mMissionHelperFragment);
			mMissionHelperFragment = new MoreHomeFragment();
			transaction.add(R.id.home_page_layout, mMissionHelperFragment);
		} else {
			transaction.show(mMissionHelperFragment);
		}
		Log.i("http_get", missionHelper + "----------------***********---------------");
		transaction.commit();
	}

	/**
	 * Hides every fragment created so far so that only the one the caller adds or shows is visible
	 * once the transaction commits.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mAccountInformationFragment != null) {
			transaction.hide(mAccountInformationFragment);
		}
		if (mNewCoupleHomeFragment != null) {
			transaction.hide(mNewCoupleHomeFragment);
		}
		if (mMissionHomeFragment != null) {
			transaction.hide(mMissionHomeFragment);
		}
		if (mMissionHelperFragment != null) {
			transaction.hide(mMissionHelperFragment);
		}

	}

	/*
	 * 点击按钮修改图标
	 */
	public void updateTabStatus(int tab) {
		// All four icons are reset first so that at most one is marked pressed afterwards; an id
		// with no case leaves all unpressed.
		tabNew.setImageResource(R.drawable.home);
		tabCommunity.setImageResource(R.drawable.community);
		tabAccount.setImageResource(R.drawable.account);
		tabMore.setImageResource(R.drawable.more);
		switch (tab) {
		case R.id.iv_new:
			tabNew.setImageResource(R.drawable.home_pressed);
			iv_title.setVisibility(1);
			title.setText("");
			tv_address.setVisibility(1);
			iv_back.setVisibility(View.GONE);
			iv_share.setVisibility(View.GONE);
			bar.setVisibility(View.GONE);
			break;
		case R.id.iv_community:
			tabCommunity.setImageResource(R.drawable.community_pressed);
			title.setText("资讯");
			iv_title.setVisibility(View.GONE);
			tv_address.setVisibility(View.GONE);
			break;
		case R.id.iv_account:
			tabAccount.setImageResource(R.drawable.account_pressed);
			iv_title.setVisibility(View.GONE);
			iv_back.setVisibility(View.GONE);
			iv_share.setVisibility(View.GONE);
			bar.setVisibility(View.GONE);
			// Read again here because logging in on the account tab changes it; the default "0"
			// selects the second title.
			login_key = getSharedPreferences("login", MODE_PRIVATE).getString("login_key", "0");
			if (login_key.equals("1")) {
				title.setText("我的信息");
			} else {
				title.setText("登录/注册");
			}
			tv_address.setVisibility(View.GONE);
			break;
		case R.id.iv_more:
			tabMore.setImageResource(R.drawable.more_pressed);
			title.setText("更多");
			tv_address.setVisibility(View.GONE);
			iv_title.setVisibility(View.GONE);
			iv_back.setVisibility(View.GONE);
			iv_share.setVisibility(View.GONE);
			bar.setVisibility(View.GONE);
			break;
		// The address text shares this listener; tapping it marks the home icon and shows the
		// server chooser.
		case R.id.tv_address:
			tabNew.setImageResource(R.drawable.home_pressed);
			new addssDialog(this).show();
			break;
		// Uses the cached login_key without rereading preferences, and opens the account fragment
		// directly instead of going through onClick.
		case R.id.btn_home_show_login:
			showAccountFragment();
			tabAccount.setImageResource(R.drawable.account_pressed);
			if (login_key.equals("1")) {
				title.setText("我的信息");
			} else {
				title.setText("登录/注册");
			}
			iv_title.setVisibility(View.GONE);
			iv_back.setVisibility(View.GONE);
			iv_share.setVisibility(View.GONE);
			tv_address.setVisibility(View.GONE);
			bar.setVisibility(View.GONE);
			break;
		case R.id.btn_home_show_photo:
			showAccountFragment();
			tabAccount.setImageResource(R.drawable.account_pressed);
			tv_address.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Static, so it can be called without a Main reference; tv_address is null until initView
	 * runs.
	 */
	public static void addressTitle(String name) {
		tv_address.setText(name);
	}

	// 控件ID
	public void initView() {
		SharedPreferences sharedPreferences = getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// An absent login_key is normalised to "0" below, the same default onResume and
		// updateTabStatus use.
		login_key = sharedPreferences.getString("login_key", "");
		accountId = sharedPreferences.getString("accountId", "");
		if (login_key.equals("")) {
			login_key = "0";
		}
		tv_num = (TextView) findViewById(R.id.iv_account_num);

		tabNew = (ImageView) findViewById(R.id.iv_new);
		tabCommunity = (ImageView) findViewById(R.id.iv_community);
		tabMore = (ImageView) findViewById(R.id.iv_more);
		tabAccount = (ImageView) findViewById(R.id.iv_account);
		title = (TextView) findViewById(R.id.title_center);
		iv_title = (ImageView) findViewById(R.id.title_titleName);
		tv_address = (TextView) findViewById(R.id.tv_address);
		// The server name addssDialog saved with its address, if one was chosen.
		addressTitle(getSharedPreferences("banben", MODE_PRIVATE).getString("title", tv_address.getText().toString()));
		tv_address.setOnClickListener(this);
		tabNew.setOnClickListener(this);
		tabCommunity.setOnClickListener(this);
		tabMore.setOnClickListener(this);
		tabAccount.setOnClickListener(this);
		tv_address.setVisibility(1);
		// bar, iv_back and iv_share are assigned here before any tab click can reach
		// updateTabStatus, which sets their visibility.
		bar = (ProgressBar) findViewById(R.id.title_progressbar);
		bar.setVisibility(View.GONE);
		iv_back = (ImageView) findViewById(R.id.btn_return);
		iv_back.setOnClickListener(this);
		iv_share = (ImageButton) findViewById(R.id.btn_to_send_share_);
		iv_share.setOnClickListener(this);

	}

	public static void ImageViewBackGone() {
		iv_back.setVisibility(View.GONE);
		iv_share.setVisibility(View.GONE);
	}

	public static void ImageViewBackVISIBLE() {
		iv_back.setVisibility(View.VISIBLE);
		iv_share.setVisibility(View.VISIBLE);
	}

	public static void barGone() {
		bar.setVisibility(View.GONE);
		// Also clears commHome, so showMissionHomeFragment stops rebuilding the news fragment and
		// shows the existing one.
		commHome = false;
	}

	public static void barVisible() {
		bar.setVisibility(View.VISIBLE);
	}

	public static void login() {
		missionHelper = true;
	}

	/**
	 * Listens for the system-dialogs-closing broadcast: the "homekey" reason pauses CountShow,
	 * while the "recentapps" reason does nothing.
	 */
	private final BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// 表示按了home键,程序到了后台
					CountShow.pause();
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// 表示长按home键,显示最近使用的程序列表

				}
			}
		}
	};

	/**
	 * Back presses closer together than waitTime milliseconds exit the app. Example: a press at
	 * 10000 shows the toast and stores 10000; a press at 11500 is 1500 apart, under 2000, so
	 * CountShow pauses and ActivityRegister exits; a press at 12500 instead is 2500 apart and only
	 * toasts again. Since touchTime starts at 0, the first press always toasts.
	 */
	private long waitTime = 2000;
	private long touchTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - touchTime) >= waitTime) {
				ToastUtils.toast(this, "再按一次退出");
				touchTime = currentTime;
				return false;
			} else {
				CountShow.pause();
				ActivityRegister.getInstance().exit();
				return true;
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	// ///////////////////////////////////////
	// 请求更新信息

	private GetUpdateInfoAsyncTask task;

	private void sendRequestForTopBanner() {
		// Skips the request with a toast when NetworkUtils reports no connection, so no update
		// check or polling time arrives on this launch.
		if (NetworkUtils.isConnectionAvailable(mContext)) {
			task = new GetUpdateInfoAsyncTask(mContext);
			task.execute();

		} else {
			ToastUtils.toast(mContext, "请检查网络连接");
		}
	}

	public class GetUpdateInfoAsyncTask extends MyAsyncTask {
		private Context mContext;

		public GetUpdateInfoAsyncTask(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected void doWhatPreExecute() {
		}

		@Override
		protected AsyncTaskResult doWhatInBackground(Object... params) {

			// Any failure, from the request or from parsing the body as JSON, is wrapped into the
			// result and reported by handleResult.
			try {
				MyHttpRequest request = new MyHttpRequest(mContext);
				String result = request.doGet(AppConfig.GET_UPDATE_INFO);
				Log.i("http_get", result + "---------------更新返回值----------");
				JSONObject mresult = new JSONObject(result);
				return new AsyncTaskResult<JSONObject>(mresult);
			} catch (Exception e) {
				return new AsyncTaskResult<JSONObject>(e);
			}
		}

		@Override
		protected void handleResult(AsyncTaskResult result) {
			if (result.getError() != null) {
				ToastUtils.toast(mContext, "网络请求失败");
				return;
			}
			JSONObject jsonResult = (JSONObject) result.getResult();
			try {
				// 判断code是否为10000，如果不是为错误信息
				if (jsonResult.getInt("code") == 10000
						&& !jsonResult.isNull("result")) {
					// The cast requires the task to be built with an Activity;
					// sendRequestForTopBanner passes Main.
					Activity mContext = (Activity) this.mContext;
					// Each getString throws JSONException when its key is absent, so a missing
					// field skips the update check and polling setup and goes to the catch below.
					updateFileVersion = jsonResult.getJSONObject("result")
							.getString("version");// 更新版本号
					updateFileUrl = jsonResult.getJSONObject("result")
							.getString("url");// 更新url
					build = jsonResult.getJSONObject("result").getString(
							"build");
					PollingTIME = jsonResult.getJSONObject("result").getString(
							"pollingTime");
					Log.i("http_get", updateFileUrl + "---------------更新url----------");
					Log.i("http_get", updateFileVersion + "----------版本号-------------");
					// A newer build opens the update dialog unless justRemind is set, in which
					// case only a toast reminds.
					if (isUpdate(build)) {
						if (!justRemind) {
							showNoticeDialog();
						} else {
							ToastUtils.toast(mContext, R.string.remind_update);
						}
					}
					// The polling time is stored in CountShow even when logged out, which lets
					// onResume start polling after a later login.
					if (!PollingTIME.equals("")) {
						CountShow.time = PollingTIME;
						if (login_key.equals("1")) {
							CountShow.reStart(mContext, accountId, "0");
						}
					}

				} else {// 获取错误信息
					// Any other code, or a null result, shows the server's info text.
					ToastUtils.toast(mContext, jsonResult.getString("info"));
				}
			} catch (JSONException e) {
				Log.i("error", e.getMessage());
				AppException.json(e).toast(mContext);
			}

		}

		@Override
		protected void handleCancel() {

		}

	}

	/**
	 * Compares the server build with the installed versionCode as doubles; only a strictly larger
	 * build counts. Example: build "12" against versionCode 11 gives 1 > 0, true; "11" against 11
	 * gives 0, false.
	 */
	private boolean isUpdate(String value) {
		double versionCode = getVersionCode(mContext);
		double sv = Double.valueOf(value);
		Log.i("http_get", sv + "-" + versionCode + "(sv - versionCode)");
		return sv - versionCode > 0;
	}

	private double getVersionCode(Context context) {
		double versionCode = 0;
		try {
			// Looks up the fixed package name; if it is not found the code stays 0, so any
			// positive server build counts as newer.
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"com.torvalia.venture", 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/* 提示是否要更新 */
	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage("检测到新版本V" + updateFileVersion + "，立即更新吗？");
		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Opens the server's url with ACTION_VIEW, handing the download to
						// whatever app handles that link.
						Uri uri = Uri.parse(updateFileUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						mContext.startActivity(intent);
					}
				});
		// 稍后更新
		builder.setNegativeButton(R.string.soft_update_later,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
}
