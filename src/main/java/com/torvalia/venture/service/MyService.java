package com.torvalia.venture.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.torvalia.venture.R;
import com.torvalia.venture.common.AppConfig;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MyService extends Service {
	public static MessageThread messageThread = null;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private NotificationManager messageNotificationManager = null;
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("http_get", "onBind");
		return null;
	}
	@Override
	public void onCreate() {
		Log.i("http_get", "onCreate");
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		Log.i("http_get", "onDestroy");
		messageThread.isRunning = false;
		messageThread.interrupt();
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("http_get", "onStartCommand");
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.ic_launcher;
		messageNotification.tickerText = "新消息";
		messageNotification.defaults = Notification.DEFAULT_SOUND;
		messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
		messageNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		try {
			messageIntent = new Intent(MyService.this, Class.forName("com.torvalia.venture.Main"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		messagePendingIntent = PendingIntent.getActivity(MyService.this, 0, messageIntent, 0);
		if (messageThread != null) {
			messageThread.isRunning = false;
			messageThread.interrupt();
		}
		messageThread = new MessageThread();
		messageThread.isRunning = true;
		messageThread.start();
		return super.onStartCommand(intent, flags, startId);
	}
	public String getServerMessage() {
		HttpGet httpRequest = new HttpGet(AppConfig.MESSAGECOUNT + "accountId="
			+ getSharedPreferences("login", MODE_PRIVATE).getString("accountId", ""));
		String num="";
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(
					httpResponse.getEntity(), "UTF-8"
				);
				Log.i("http_get", strResult + "+++++++++++++++strResult++++++++++++++++++++++");
				JSONObject jsonResult = new JSONObject(strResult);
				int code = jsonResult.getInt("code");
				if(code == 10000) {
					if (!jsonResult.isNull("result")) {
						JSONObject mresult = jsonResult.getJSONObject("result");
						num = mresult.getString("badge");
					}
				}
				return num;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	public class MessageThread extends Thread {
		public volatile boolean isRunning = true;
		@Override
		public void run() {
			while(isRunning) {
				try {
					String strResult = getServerMessage();
					if(!(strResult == null || "".equals(strResult))) {
						
							MyService.this.messageNotification.setLatestEventInfo(
								MyService.this,
								"新消息",
								"您有" + strResult + "条评论消息,请查收！",
								messagePendingIntent
							);
							messageNotificationManager.notify(messageNotificationID, messageNotification);
							messageNotificationID++;
						
					}
					Thread.sleep(10000);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
