/*
 * Sends user feedback: a free-text opinion and a star rating, sent to the server with the account
 * id. The login state and account id come from the "login" preferences and are read once in
 * initView. The send button requires login_key to be "1" and the text to be non-empty before
 * GetTask sends a GET request; on server code 10000 the screen shows the message and closes.
 */
package com.torvalia.venture;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.common.BaseActivity;
import com.torvalia.venture.util.MyHttpRequest;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.async.AsyncTaskResult;
import com.torvalia.venture.util.async.MyAsyncTask;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reuses the activity_more layout and shows only its feedback section and the send button.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout view;
	private ImageButton back;
	private TextView title;
	private LinearLayout layout;
	private EditText ed_opinionContent;
	private String accountId;
	/**
	 * Read once when the screen is created, so logging in elsewhere while this screen is open has
	 * no effect here.
	 */
	private String login_key;
	private String opinionContent;
	/**
	 * Default grade used when the rating bar is never touched.
	 */
	private String opinionGrade="5";
	private String title_;
	private Button btn_send;
	private Context mContext;
	private GetTask task;
	private RatingBar mratingbar;
	
	
	/**
	 * title_ is read from the intent before initView, which puts it into the title bar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		mContext=this;
		title_=getIntent().getStringExtra("title");
		initView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:

			finish();
			break;
			
		case R.id.btn_wedding_show_send:
			
			try {
				// Reads the text's UTF-8 bytes as ISO-8859-1, so each byte becomes one char; a
				// three-byte character becomes three chars, and an empty field stays "".
				opinionContent= new String(ed_opinionContent.getText().toString().getBytes("utf-8"),"ISO-8859-1");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Log.i("http_get", opinionContent+"-------------评论内容---------------");
			Log.i("http_get", opinionGrade+"-------------评星数---------------");
			
			// Only "1" is logged in: "0" (logged out) and "" (never logged in) both stop here.
			if(!login_key.equals("1")){
				//未登录
				ToastUtils.toast(mContext, "请登录后再意见反馈");
				return;
			}
			
			// Empty text is checked only after login, so a logged-out user sees the login message
			// first.
			if(opinionContent.equals("")){
				ToastUtils.toast(mContext, "请填写意见信息");
				return;
			}
			
			sendRequestForTopBanner();
		
			
			break;
	    default:
		      break;
		}
		
	}

	/**
	 * Runs GetTask only when a connection is available; otherwise it only shows a toast and the
	 * screen stays open.
	 */
	private void sendRequestForTopBanner() {
	if (NetworkUtils.isConnectionAvailable(mContext)){
			task=new GetTask(mContext, R.string.msg_loading);
			task.execute();
		}else {
			ToastUtils.toast(mContext, "请检查网络连接");
		}
	    
	}
	
	public void initView() {
		
		SharedPreferences mySharedPreferences = getSharedPreferences("login",Activity.MODE_PRIVATE);
		// A missing accountId or login_key becomes "", which the send check treats as not logged
		// in.
		accountId = mySharedPreferences.getString("accountId", "");
		login_key = mySharedPreferences.getString("login_key", "");
	
		view = (RelativeLayout) findViewById(R.id.more_feedback);
		layout = (LinearLayout) findViewById(R.id.more_updata);
		
		back = (ImageButton) findViewById(R.id.btn_return);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		
		title = (TextView) findViewById(R.id.title_center);
		title.setText(title_);

		btn_send = (Button) findViewById(R.id.btn_wedding_show_send);
		btn_send.setText("提交");
		btn_send.setOnClickListener(this);
		
		view.setVisibility(View.VISIBLE);
		btn_send.setVisibility(View.VISIBLE);
		ed_opinionContent=(EditText) findViewById(R.id.more_opinionContent);
		
		mratingbar=(RatingBar) findViewById(R.id.ratingBar);
		mratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {   
            @Override   
            public void onRatingChanged(RatingBar ratingBar, final float rating,  
                    boolean fromUser) {  
            	// The float rating becomes the grade string, e.g. 3.5 gives "3.5" and 4 gives
            	// "4.0".
            	opinionGrade=String.valueOf(rating);
            }

		});
		
	}

	
	
	 /**
	  * Sends accountId, opinionGrade and opinionContent as query parameters and reports the
	  * server's answer.
	  */
	 class GetTask extends MyAsyncTask {

			private int loadingMsg;
			private Context mContext;

			public GetTask(Context context, int loadingMsg) {
				super(context);
				this.mContext = context;
				this.loadingMsg = loadingMsg;
			}
			@Override
			protected AsyncTaskResult doWhatInBackground(Object... objects) {
				AsyncTaskResult result;
				try {
					MyHttpRequest requester = new MyHttpRequest(mContext);
					// Only the content is URL-encoded; accountId and the grade are appended as
					// they are.
					String result1 =requester.doGet(AppConfig.INSERTOPINION+"accountId="+accountId+"&opinionGrade="+opinionGrade+"&opinionContent="+URLEncoder.encode(opinionContent,"UTF-8"));
					JSONObject jsonObject = new JSONObject(result1);
					result = new AsyncTaskResult<JSONObject>(jsonObject);
				} catch (Exception e) {
					result = new AsyncTaskResult<JSONObject>(e);
				}
				return result;
			}

			@Override
			protected void handleResult(
					AsyncTaskResult<JSONObject> result) {
				if (result.getError() != null) {
					ToastUtils.toast(mContext, "网络请求失败");

				} else {
					JSONObject jsonResult = result
							.getResult();
					try {
						if (jsonResult.getInt("code") == 10000) {
							ToastUtils.toast(mContext, jsonResult.getString("message"));
							// Code 10000 closes the screen after the toast; any other code keeps
							// it open so the user can try again.
							FeedbackActivity.this.finish();
						} else {
							ToastUtils.toast(mContext, jsonResult.getString("message"));
							
						}
					} catch (JSONException e) {
						Log.i("error", e.getMessage());
					}
				}
				
			}
			/**
			 * Shows a toast if there is no network, but still shows the loading dialog, whose text
			 * comes from loadingMsg.
			 */
			@Override
			protected void doWhatPreExecute() {
				if (!NetworkUtils.isConnectionAvailable(mContext))
					ToastUtils.toast(mContext, "请检查网络连接");
				Activity mActivity = (Activity) mContext;
				showLoadingDialog(mActivity.getString(loadingMsg));
			}
			
			@Override
			protected void handleCancel() {
				Log.i("network", "onCancelled() called");
			}
		}
	
	
}
