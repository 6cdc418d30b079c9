/*
 * Checks a server endpoint for a newer app version and, when the remote major number exceeds the
 * installed versionCode, shows a dialog or a reminder toast. executeCheckUpdateTask stores the
 * context in the static mContext and starts GetUpdateInfoAsyncTask. Its handleResult parses the
 * reply, fills the static updateFileName and updateFileUrl, then calls isUpdate and
 * showNoticeDialog. Two download paths read the same statics: downFile streams over HTTP on a
 * plain thread and hands back through the handler via down or downFailed, while downloadApk queues
 * the file with DownloadManager and installs it from CompleteReceiver. All state is static, so the
 * last context passed in is the one every later call uses.
 */
package com.torvalia.venture.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.torvalia.venture.R;
import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.common.Constants;
import com.torvalia.venture.util.async.AsyncTaskResult;
import com.torvalia.venture.util.async.MyAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

	private static String updateFileName;
	private static String updateFileUrl;
	/**
	 * Shared by every static method; each constructor or executeCheckUpdateTask call replaces it,
	 * and dialogs, toasts and startActivity all use the latest value.
	 */
	private static Context mContext;
	private static boolean justRemind = false;// 是否只是提醒更新,不中断用户
	private static String updateTempPath;
	/**
	 * The caller must create and assign this before downFile runs, since downFile shows it and
	 * down and downFailed cancel it.
	 */
	public static ProgressDialog pBar;
	private static DownloadManager downloadManager;

	/**
	 * Bound to the Looper of the thread that first loads this class; down and downFailed post
	 * through it so the dialog and toast calls leave the download thread.
	 */
	public static Handler handler = new Handler();

	public UpdateManager(Context context) {
		mContext = context;
	}

	public static void executeCheckUpdateTask(Context context) {
		mContext = context;
		new GetUpdateInfoAsyncTask(mContext).execute();
	}

	/**
	 * 判断是否需要更新版本
	 * 
	 * @param versionCode
	 *            服务器version
	 * @return
	 */
	private static boolean isUpdate(int versionCode) {
		// Example: a server version of 3 against an installed versionCode of 2 returns true, and
		// equal values return false. If the package lookup fails the local code is 0, so any
		// positive server version counts as newer.
		int localVersionCode = getVersionCode(mContext);
		return versionCode > localVersionCode ? true : false;
	}

	/**
	 * 获取软件版本号
	 * 
	 * @param context
	 * @return
	 */
	private static int getVersionCode(Context context) {
		int versionCode = 0;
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
	 * 显示更新程序对话框，使用dialog的方式提醒用户。
	 */
	private static void showNoticeDialog() {

		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The update button opens a fixed web page in whatever app handles the
						// view intent, rather than starting downFile or downloadApk.
						Uri uri = Uri.parse("http://www.pgyer.com/chuangyehui_android");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// 激活Android系统中匹配的Activity
						mContext.startActivity(intent);
					}
				});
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

	static void downFile(final String url) {
		// Precondition: pBar and updateFileName are already set; a null pBar throws here on the
		// caller's thread before the worker starts.
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					int length = (int) entity.getContentLength(); // 获取文件大小
					is = entity.getContent();
					if (is != null) {
						// The same file under external storage that update() installs.
						File file = new File(FileUtils.createDir(Constants.UPDATE_TEMP_PATH), updateFileName);
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[2048];
						int ch;
						int down = 0;
						// Copies in 2048-byte chunks until read returns -1; the file is only
						// created when the entity supplies a content stream.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch); // 将获取到的流写入文件中
							down += ch;
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// Success is reported only after the output is flushed and closed, so the
					// installer is handed a fully written file.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					// Any network or write failure ends in downFailed, which cancels the progress
					// dialog and shows a toast on the handler's thread.
					downFailed();
				} finally {
					// Closes both streams on every path, including when an exception left the
					// output open.
					FileUtils.close(is);
					FileUtils.close(fileOutputStream);
				}
			}
		}.start();
	}

	static void downFailed() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				Toast.makeText(mContext, R.string.download_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	static void down() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	public static void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Builds the path from the external storage root plus UPDATE_TEMP_PATH and updateFileName,
		// then asks an activity that handles the APK MIME type to open it.
		File file1 = new File(Environment.getExternalStorageDirectory() + Constants.UPDATE_TEMP_PATH,
                updateFileName);
		intent.setDataAndType(Uri.fromFile(file1), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
	
	private static void downloadApk() {
		
		// 得到downloadManager对象。
		downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		
		// 指定下载地址
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateFileUrl));
		
		// 指定下载在目录
		request.setDestinationInExternalPublicDir(Constants.UPDATE_TEMP_PATH, updateFileName);
		
		// 设置文件名
		request.setTitle(updateFileName);
		
		// 设置描述
		request.setDescription(" 下载中");
		CompleteReceiver completeReceiver = new CompleteReceiver();
		// The path is kept relative to external storage: CompleteReceiver checks it as is and
		// prepends the storage root before installing, so temp path P and name a.apk give P/a.apk.
		completeReceiver.downloadFileLocalPath = Constants.UPDATE_TEMP_PATH + "/" + updateFileName;
		// enqueue returns the id the receiver later matches, and the receiver is registered on
		// mContext only after the request is queued.
		completeReceiver.downloadId = downloadManager.enqueue(request);
		
		mContext.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	/**
	 * 利用BroadcastReceiver接收下载完成事件
	 */
	static class CompleteReceiver extends BroadcastReceiver {

		private Long downloadId;
		private String downloadFileLocalPath;

		public CompleteReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// get complete download id
			long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			// Every finished download broadcasts this action; only the id returned by enqueue
			// passes. The Long field is unboxed for the comparison.
			if (completeDownloadId == downloadId) {
				// if download successful, install apk
				if (FileUtils.isExist(downloadFileLocalPath)) {
					installApk(Environment.getExternalStorageDirectory() + "/" + downloadFileLocalPath);
				} else {
					Toast.makeText(mContext, R.string.download_failed, Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	/**
	 * 获取更新信息
	 */
	public static class GetUpdateInfoAsyncTask extends MyAsyncTask {

		/**
		 * Shadows the outer static mContext; isUpdate and showNoticeDialog still use the static
		 * one, which only executeCheckUpdateTask or the UpdateManager constructor set.
		 */
		private Context mContext;
		
		public GetUpdateInfoAsyncTask(Context context) {
			super(context);
			this.mContext = context;
		}

		@Override
		protected AsyncTaskResult doWhatInBackground(Object... params) {

			AsyncTaskResult atr = null;
			try {
				MyHttpRequest myHttpRequest = new MyHttpRequest(mContext);
				// Any failure here, whether from the network or from a reply that is not a JSON
				// object, is caught below and returned as an error result rather than thrown.
				String resultString = myHttpRequest.doGet(AppConfig.GET_UPDATE_INFO);

				JSONObject resultObject = new JSONObject(resultString);
				atr = new AsyncTaskResult(resultObject);
			} catch (Exception e) {
				atr = new AsyncTaskResult(e);
			}

			return atr;
		}

		@Override
		protected void handleResult(AsyncTaskResult atr) {

			if (atr.getError() != null) {
				ToastUtils.toast(this.mContext, "网络请求失败");
			} else {
				JSONObject resultJO = (JSONObject) atr.getResult();
				try {
					// Only code 10000 with a non-null result object is treated as update info;
					// every other reply shows the server's info text as a toast.
					if (resultJO.getInt("code") == 10000 && !resultJO.isNull("result")) {
						// The context must be an Activity; otherwise the cast throws
						// ClassCastException, which this handler does not catch, and
						// MyAsyncTask.onPostExecute only prints the trace.
						Activity myActivity = (Activity) mContext;

						// Only the part before the first dot is compared, e.g. "3.1.2" yields 3. A
						// non-numeric part throws NumberFormatException, which escapes the
						// JSONException handler the same way.
						Integer updateFileVersion = Integer.parseInt(resultJO.getJSONObject("result").getString("version").split("\\.")[0]);
						String fileName = resultJO.getJSONObject("result").getString("name");
						if (!isPlainFileName(fileName)) {
							// A rejected name goes to the JSONException handler below, so
							// updateFileName and updateFileUrl keep their earlier values and no
							// dialog appears.
							throw new JSONException("Invalid update file name: " + fileName);
						}
						updateFileName = fileName;
						updateFileUrl = resultJO.getJSONObject("result").getString("url");
						
						Log.i("test", updateFileName);
						Log.i("test", updateFileUrl);
						
						
						if (isUpdate(updateFileVersion)) {
							if (!justRemind)
								showNoticeDialog();
							else
								ToastUtils.toast(this.mContext,
										R.string.remind_update);
						}

					} else
						ToastUtils.toast(this.mContext, resultJO.getString("info"));
				} catch (JSONException e) {
					Log.i("error", e.getMessage());
					// Malformed replies, missing keys and rejected file names are all reported
					// through AppException's toast.
					AppException.json(e).toast(this.mContext);
				}
			}
		}

		@Override
		protected void doWhatPreExecute() {

		}

		@Override
		protected void handleCancel() {

		}

	}
	
	/**
	 * Example: "app.apk" passes, while "", "..", "../app.apk" and "dir\app.apk" fail, so the name
	 * can only point at an entry directly inside the download directory.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	private static void installApk(String downloadFileLocalPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + downloadFileLocalPath), "application/vnd.android.package-archive");

		mContext.startActivity(intent);
	}

}
