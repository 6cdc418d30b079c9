/*
 * Base task for JSON network calls. onPreExecute cancels the task when offline, and doInBackground
 * wraps the subclass's doWhatInBackground so any exception becomes an error AsyncTaskResult.
 * onPostExecute closes any loading dialog before passing the result to handleResult. Subclasses
 * supply the four hooks, and a cancellation is routed to handleCancel instead of handleResult.
 */
package com.torvalia.venture.util.async;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.torvalia.venture.R;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.ToastUtils;

import org.json.JSONObject;

public abstract class MyAsyncTask extends
		AsyncTask<Object, String, AsyncTaskResult<JSONObject>> {

	private Dialog mDialog;
	private int mFailMsg = R.string.msg_loading_failed;
	private int mCancelMsg = R.string.msg_user_cancel;
	private int mLoadingMsg;
	private boolean mIsUserCanceled;
	private boolean mHasError;
	private ProgressDialog loadingDialog = null;
	Context context;

	public MyAsyncTask(Context context) {
		this.context = context;
	}

	public MyAsyncTask(Context context, int loadingMsg) {
		this.context = context;
		this.mLoadingMsg = loadingMsg;
	}

	public MyAsyncTask(Context context, int loadingMsg, int failMsg, int cancelMsg) {
		this.context = context;
		this.mFailMsg = failMsg;
		this.mCancelMsg = cancelMsg;
	}

	@Override
	protected void onPreExecute() {
		// When offline the task is cancelled, so AsyncTask calls onCancelled and handleCancel
		// rather than handleResult; doWhatPreExecute below still runs either way.
		if (!NetworkUtils.isOnline(context)) {
			ToastUtils.toast(context, context.getString(R.string.err_no_network_connection));
			cancel(true);
		}
		doWhatPreExecute();
		super.onPreExecute();
	}

	@Override
	protected AsyncTaskResult<JSONObject> doInBackground(Object... params) {
		AsyncTaskResult<JSONObject> atr;
		try {
			// A result is always produced here, so the worker thread never throws; String.valueOf
			// is used because the exception message may be null.
			atr = doWhatInBackground(params);
		} catch (Exception e) {
			Log.i("AsyncTask_error", String.valueOf(e.getMessage()));
			atr = new AsyncTaskResult<JSONObject>(e);
		}
		return atr;
	}

	protected abstract AsyncTaskResult<JSONObject> doWhatInBackground(
			Object... params);

	@Override
	protected void onPostExecute(AsyncTaskResult<JSONObject> result) {
		// The dialog is closed before handleResult runs, and anything handleResult throws is
		// printed and swallowed.
		hideLoadingDialog();
		try {
			handleResult(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}

	protected abstract void doWhatPreExecute();

	protected abstract void handleResult(AsyncTaskResult<JSONObject> result);

	protected abstract void handleCancel();

	@Override
	protected void onCancelled() {
		handleCancel();
		super.onCancelled();
	}

	public void showLoadingDialog(String mLoadingMsg) {
		// The dialog is indeterminate and cancelable; backing out of it cancels the task with
		// interruption and closes the dialog. The parameter shadows the mLoadingMsg field.
		loadingDialog = ProgressDialog

                .show(context,
                        "",
                        mLoadingMsg,
                        true,
                        true,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(
                                    DialogInterface dialog) {
                                cancel(true);
                                hideLoadingDialog();

                            }
                        });
	}

	public void hideLoadingDialog() {
		// Does nothing if showLoadingDialog was never called.
		if(loadingDialog != null){
			loadingDialog.hide();
			loadingDialog.dismiss();
		}		
	}

	
}
