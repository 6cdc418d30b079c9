package com.torvalia.venture.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torvalia.venture.Main;
import com.torvalia.venture.R;
import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.ui.fragment.AccountFragment;
import com.umeng.socialize.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CountShow {
	static Context mContext;
	static String accountId = "";// 登录ID
	public static String time="";//设置时间间隔（秒）
	public static String keyLogin;// 已经登陆
	private static Timer timer = null;
	public static TimerTask timerTask = null;// 设置定时轮询
	public static int i = 0;

	static Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String num = (String) msg.obj;

				// "" comes from any failed poll: a non-200 status, an exception, or a code other
				// than 10000. It is not only a timeout.
				if (num.equals("")) {
					ToastUtils.toast(mContext,R.string.err_timeout);
				} else if (num.equals("0")) {
					// Main.tv_num must already exist when a result arrives.
					Main.tv_num.setVisibility(View.GONE);//通知消失
				} else {
					Main.tv_num.setText(num);//显示消息的数量
					Main.tv_num.setVisibility(View.VISIBLE);//设置通知出现
					// "1" means logged in. reStart must have set keyLogin before the first result
					// arrives.
					if (keyLogin.equals("1")){//登陆状态
						AccountFragment.tv_dian.setVisibility(View.VISIBLE);
					}
				}   

			default:
				break;
			}
		}
	};

	/**
	 * 重新开始轮询消息数量
	 */
	public static void reStart(Context context, String id, String key) {
		// time must already hold a positive whole number of seconds. The period is time*1000 ms,
		// e.g. "30" gives 30000. A non-number or a zero throws in startTimer.
		mContext = context;
		accountId = id;
		keyLogin = key;
		Log.i("http_get", time+"--------time-----");
		startTimer();
	}
	public static void pause(){
		closeTimer();
	}
	// 启动定时器
	private static void startTimer() {
		// If the timer is already running, reStart only updates accountId and keyLogin, and the
		// next tick picks them up. The period is not changed.
		if (timerTask == null) {
			timerTask = new TimerTask() {
				public void run() {
					String serverMessage = getServerMessage();
					Log.i("http_get", serverMessage + "----------通知------------");
					Message msg = new Message();
					msg.what = 0;
					msg.obj = serverMessage;
					myHandler.sendMessage(msg);
				}
			};
			timer = new Timer();
			// The first poll runs at once (delay 0), and every poll runs on the Timer's own thread
			// rather than the UI thread.
			timer.schedule(timerTask, 0, Integer.parseInt(time)*1000);
			Log.i("http_get", Integer.parseInt(time)*1000+"------------------------------");
		}
	}

	/**
	 * 停止定时器
	 */
	private static void closeTimer() {
		// cancel stops future runs, but a run already in progress can still post one result.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
	}

	public static String getServerMessage() {

		// accountId is appended as it is, so COUNTCOMMENTLIST must end where a query parameter can
		// follow.
		HttpGet httpRequest = new HttpGet(AppConfig.COUNTCOMMENTLIST
				+ "accountId=" + accountId);
		String badge = "";
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity(), "UTF-8");

				Log.i("http_get", strResult + "+++++++++++++++strResult++++++++++++++++++++++");
				JSONObject jObject = new JSONObject(strResult);
				// Any other code leaves badge as "". A missing field throws and also leaves it "".
				if (jObject.getInt("code") == 10000) {
					badge = jObject.getString("rowCount");
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return badge;
	}

	Handler iHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	
}
