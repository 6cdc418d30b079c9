/*
 * Hosts the app's four-tab shell: a TabHost holds the home, news, account and more screens, and
 * four image views act as the tab bar instead of the TabHost's own indicators. On create it reads
 * login state from the "login" preferences, wires the bar, starts an update check and then adds
 * the tabs. The update task's result can show an upgrade dialog, and it hands the server's polling
 * interval to CountShow, whose timer is restarted for logged-in users both there and in onResume.
 * CountShow is paused when a Home-key broadcast arrives and on a double-back exit. Because the tab
 * images are static, other screens can repaint the bar through the static helpers.
 */
package com.torvalia.venture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.ui.activity.AccountHomeActivity;
import com.torvalia.venture.ui.activity.CommunityHomeActivity;
import com.torvalia.venture.ui.activity.MoreHomeActivity;
import com.torvalia.venture.ui.activity.NewHomeActivity;
import com.torvalia.venture.util.ActivityRegister;
import com.torvalia.venture.util.AppException;
import com.torvalia.venture.util.CountShow;
import com.torvalia.venture.util.MyHttpRequest;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.async.AsyncTaskResult;
import com.torvalia.venture.util.async.MyAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity implements View.OnClickListener {
	private TabHost tabHost;
	/**
	 * Static so that newHome, communityHome, accountHome and moreHome can reach them; they hold
	 * the views of the most recently created instance.
	 */
	private static ImageView tabNew, tabCommunity, tabMore, tabAccount;
	/**
	 * Pressed (imgN) and normal (imgN_) tab drawables loaded in initView; onClick and the static
	 * helpers set images by resource id rather than through these.
	 */
	Drawable img0, img1, img2, img3, img0_, img1_, img2_, img3_;
	/**
	 * Public static badge view (iv_account_num), set in initView so other classes can update it.
	 */
	public static TextView tv_num;
	Context mContext;
	private String login_key, accountId;
	/**
	 * Only ever false in the shown code, so a newer build always leads to the dialog rather than
	 * the remind_update toast.
	 */
	private static boolean justRemind = false;
	private String updateFileVersion;
	/**
	 * Static, and read later by the dialog's positive button when the user accepts the update.
	 */
	private static String updateFileUrl;

	private GetUpdateInfoAsyncTask task;
	RadioButton rBtn0, rBtn1, rBtn2, rBtn3;
	/**
	 * build is the server version code passed to isUpdate; PollingTIME is copied into
	 * CountShow.time when it is non-empty.
	 */
	private String build, PollingTIME;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mContext = this;
		// Registered first so that Home presses pause CountShow for the whole life of this
		// activity; onDestroy unregisters it.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		// initView must run before the update request, because the task's result reads login_key
		// and accountId, and onResume relies on login_key being set.
		initView();
		// 检查软件更新
		sendRequestForTopBanner();

		// onClick looks tabs up by these tag strings, so each tag here must match its
		// setCurrentTabByTag call exactly; the first tab added becomes the current one.
		tabHost = this.getTabHost();
		Intent new_Intent = new Intent().setClass(this, NewHomeActivity.class);
		TabHost.TabSpec tab0 = tabHost.newTabSpec("首页").setIndicator("首页")
				.setContent(new_Intent);
		tabHost.addTab(tab0);
		Intent community_Intent = new Intent().setClass(this,
				CommunityHomeActivity.class);
		TabHost.TabSpec tab1 = tabHost.newTabSpec("资讯").setIndicator("资讯")
				.setContent(community_Intent);
		tabHost.addTab(tab1);

		Intent account_Intent = new Intent().setClass(this,
				AccountHomeActivity.class);
		TabHost.TabSpec tab2 = tabHost.newTabSpec("我的").setIndicator("我的")
				.setContent(account_Intent);
		tabHost.addTab(tab2);

		Intent more_Intent = new Intent().setClass(this,
				MoreHomeActivity.class);
		TabHost.TabSpec tab3 = tabHost.newTabSpec("更多").setIndicator("更多")
				.setContent(more_Intent);
		tabHost.addTab(tab3);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mHomeKeyEventReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		// Restarts the polling counter only when the user is logged in (login_key "1"), no timer
		// is running and an interval has already been stored, e.g. on returning to the app after
		// the timer has stopped.
		if (login_key.equals("1") && CountShow.timerTask==null&&!CountShow.time.equals("")) {
			CountShow.reStart(mContext, accountId, "0");
			Log.i("http_get", "--------youkiahile------------------------------------------");
		}
		super.onResume();
	}

	public void initView() {
		// -------登录信息-------------------------------
		SharedPreferences sharedPreference = getSharedPreferences("login", MODE_PRIVATE);
		// Missing values come back as empty strings; an empty login_key is normalised to "0" so
		// later equals("1") checks read it as logged out.
		login_key = sharedPreference.getString("login_key", "");
		accountId = sharedPreference.getString("accountId", "");
		if (login_key.equals("")) {
			login_key = "0";
		}

		// ----------tabhost图片----------------------------------------------------
		img0 = getResources().getDrawable(R.drawable.home_pressed);
		img1 = getResources().getDrawable(R.drawable.community_pressed);
		img2 = getResources().getDrawable(R.drawable.account_pressed);
		img3 = getResources().getDrawable(R.drawable.more_pressed);

		img0_ = getResources().getDrawable(R.drawable.home);
		img1_ = getResources().getDrawable(R.drawable.community);
		img2_ = getResources().getDrawable(R.drawable.account);
		img3_ = getResources().getDrawable(R.drawable.more);

		img0.setBounds(0, 0, img0.getMinimumWidth(), img0.getMinimumHeight());
		img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
		img2.setBounds(0, 0, img2.getMinimumWidth(), img2.getMinimumHeight());
		img3.setBounds(0, 0, img3.getMinimumWidth(), img3.getMinimumHeight());

		// Normal icons take the bounds of their pressed counterparts, so both states share one
		// size.
		img0_.setBounds(0, 0, img0.getMinimumWidth(), img0.getMinimumHeight());
		img1_.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
		img2_.setBounds(0, 0, img2.getMinimumWidth(), img2.getMinimumHeight());
		img3_.setBounds(0, 0, img3.getMinimumWidth(), img3.getMinimumHeight());

		tabNew = (ImageView) findViewById(R.id.iv_new);

		tabCommunity = (ImageView) findViewById(R.id.iv_community);

		tabMore = (ImageView) findViewById(R.id.iv_more);

		tabAccount = (ImageView) findViewById(R.id.iv_account);

		tabNew.setOnClickListener(this);
		tabCommunity.setOnClickListener(this);
		tabMore.setOnClickListener(this);
		tabAccount.setOnClickListener(this);

		tv_num = (TextView) findViewById(R.id.iv_account_num);
	}

	// --------------------tab------------------------
	@Override
	public void onClick(View v) {
		// ---------------图片-------------------------------
		tabNew.setImageResource(R.drawable.home);
		tabCommunity.setImageResource(R.drawable.community);
		tabAccount.setImageResource(R.drawable.account);
		tabMore.setImageResource(R.drawable.more);

		switch (v.getId()) {
		case R.id.iv_new:
			tabHost.setCurrentTabByTag("首页");

			tabNew.setImageResource(R.drawable.home_pressed);

			break;
		case R.id.iv_community:
			tabHost.setCurrentTabByTag("资讯");

			tabCommunity.setImageResource(R.drawable.community_pressed);
			break;
		case R.id.iv_account:
			tabHost.setCurrentTabByTag("我的");

			tabAccount.setImageResource(R.drawable.account_pressed);
			break;
		case R.id.iv_more:
			tabHost.setCurrentTabByTag("更多");

			tabMore.setImageResource(R.drawable.more_pressed);
			break;
		// Any other view switches to the home tab without highlighting it, leaving all four icons
		// normal.
		default:
			tabHost.setCurrentTabByTag("首页");

			break;
		}
	}

	/**
	 * Highlights the home icon and resets the other three without changing the current tab; it
	 * must only be called after initView has set the static views.
	 */
	public static void newHome() {
		tabNew.setImageResource(R.drawable.home_pressed);

		tabCommunity.setImageResource(R.drawable.community);
		tabAccount.setImageResource(R.drawable.account);
		tabMore.setImageResource(R.drawable.more);

	}

	/**
	 * Same pattern as newHome, for the news icon.
	 */
	public static void communityHome() {
		tabCommunity.setImageResource(R.drawable.community_pressed);

		tabNew.setImageResource(R.drawable.home);
		tabAccount.setImageResource(R.drawable.account);
		tabMore.setImageResource(R.drawable.more);

	}

	/**
	 * Same pattern as newHome, for the account icon.
	 */
	public static void accountHome() {
		tabAccount.setImageResource(R.drawable.account_pressed);

		tabNew.setImageResource(R.drawable.home);
		tabCommunity.setImageResource(R.drawable.community);
		tabMore.setImageResource(R.drawable.more);

	}

	/**
	 * Same pattern as newHome, for the more icon.
	 */
	public static void moreHome() {
		tabMore.setImageResource(R.drawable.more_pressed);
		tabNew.setImageResource(R.drawable.home);
		tabCommunity.setImageResource(R.drawable.community);
		tabAccount.setImageResource(R.drawable.account);

	}

	// ---------------------------------------------------广播监听home键

	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		// Keys for the ACTION_CLOSE_SYSTEM_DIALOGS broadcast: the "reason" extra is "homekey" for
		// a Home press and "recentapps" for the recent-apps list.
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";// home key
		String SYSTEM_HOME_KEY_LONG = "recentapps";// long home key
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// TextUtils.equals accepts null, so a broadcast without a reason matches neither
				// branch and is ignored.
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
	 * Back must be pressed twice within waitTime milliseconds to exit; touchTime holds the time of
	 * the first press.
	 */
	private long waitTime = 2000;
	private long touchTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean _flag = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTime = System.currentTimeMillis();
			// E.g. presses at 10000 and 11500 ms: the first shows the toast and stores 10000, and
			// the second is 1500 < 2000 ms later, so the app exits. A press 2000 ms or more after
			// the stored one only restarts the window.
			if ((currentTime - touchTime) >= waitTime) {
				ToastUtils.toast(this, "再按一次退出");
				touchTime = currentTime;
				Log.i("http_get", "******************退出*****************");
				return _flag;
			} else {
				// Pauses the counter before ActivityRegister's exit is called; the key is then
				// reported as handled.
				CountShow.pause();
				ActivityRegister.getInstance().exit();
				_flag = true;
			}
		} else {
			// Keys other than a Back press get the default TabActivity handling.
			_flag = super.onKeyDown(keyCode, event);

		}
		return _flag;
	}

	// -------------检查软件更新-------------------------------------------------------------------------------

	private void sendRequestForTopBanner() {
		// Without a connection the update check is skipped entirely, so no polling interval
		// reaches CountShow on this launch.
		if (!NetworkUtils.isConnectionAvailable(mContext)) {
			ToastUtils.toast(mContext, "请检查网络连接");

		} else {
			task = new GetUpdateInfoAsyncTask(mContext);
			task.execute();// 异步加载处理部分
		}
	}

	/**
	 * 检查软件是否有更新版本
	 */
	private boolean isUpdate(String serverVersionCode) {
		// 获取当前软件版本
		double versionCode = getVersionCode(mContext);

		// Compares as doubles, e.g. server build "12" against installed versionCode 11 gives 1 > 0
		// and returns true; an equal or lower build returns false.
		double sv = Double.valueOf(serverVersionCode);
		Log.i("http_get", sv + "-" + versionCode + "(sv - versionCode)");
		// 版本判断
		if (sv - versionCode > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 获取软件版本号
	 */
	private double getVersionCode(Context context) {
		// Stays 0 if the package lookup fails, so any positive server build then counts as newer.
		double versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					"com.torvalia.venture", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		// The message shows updateFileVersion, while the update decision in handleResult uses
		// build.
		builder.setMessage("检测到新版本V" + updateFileVersion + "，立即更新吗？");
		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Opens updateFileUrl with ACTION_VIEW, leaving the download to whichever
						// app handles that URI.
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

	/**
	 * 获取软件更新信息
	 */
	@SuppressWarnings("unchecked")
	public class GetUpdateInfoAsyncTask extends MyAsyncTask {

		/**
		 * Shadows the outer activity's mContext; toasts and the Activity cast use the context
		 * passed to the constructor.
		 */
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
			try {
				MyHttpRequest httpRequest = new MyHttpRequest(mContext);
				// Any failure, in the request or in JSON parsing, is wrapped into the result
				// instead of thrown, so handleResult sees it through getError.
				String result = httpRequest.doGet(AppConfig.GET_UPDATE_INFO);
				Log.i("http_get", result + "---------------更新返回值----------");
				JSONObject mresult = new JSONObject(result);
				return new AsyncTaskResult<Object>(mresult);
			} catch (Exception e) {
				return new AsyncTaskResult<Object>(e);
			}
		}

		@Override
		protected void handleResult(AsyncTaskResult result) {
			if (result.getError() != null) {
				ToastUtils.toast(mContext, "网络请求失败");

			} else {
				JSONObject jsonResult = (JSONObject) result.getResult();
				try {
					// Only code 10000 with a non-null result object is processed; any other reply
					// shows the server's info text. A missing version, url, build or pollingTime
					// field throws JSONException, which the catch below turns into a toast.
					int code = jsonResult.getInt("code");
					if (code == 10000 && !jsonResult.isNull("result")) {
						Activity mContext = (Activity) this.mContext;
						updateFileVersion = jsonResult.getJSONObject(
								"result").getString("version");

						updateFileUrl = jsonResult
								.getJSONObject("result").getString("url");
						build = jsonResult.getJSONObject("result")
								.getString("build");
						PollingTIME = jsonResult.getJSONObject("result")
								.getString("pollingTime");


						Log.i("http_get", updateFileUrl + "---------------更新url----------");
						Log.i("http_get", updateFileVersion + "----------版本号-------------");
						// The dialog appears only when the server build is greater than the
						// installed versionCode.
						if (isUpdate(build)) {
							if (justRemind == false) {
								// 显示提示对话框
								showNoticeDialog();
							} else {
								ToastUtils.toast(mContext,
										R.string.remind_update);
							}

						}

						// An empty pollingTime leaves CountShow.time unchanged; otherwise the
						// value is stored and, for a logged-in user, the counter is restarted with
						// it.
						if (!PollingTIME.equals("")) {
							CountShow.time =PollingTIME;
							if (login_key.equals("1")) {
								CountShow.reStart(mContext, accountId, "0");
							}

						}
					} else {
						ToastUtils.toast(mContext, jsonResult.getString("info"));

						return;
					}
					return;
				} catch (JSONException e) {
					Log.i("error", e.getMessage());
					AppException.json(e).toast(mContext);
				}
			}
		}

		@Override
		protected void handleCancel() {
		}
	}
}
