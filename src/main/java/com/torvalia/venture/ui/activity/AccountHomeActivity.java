package com.torvalia.venture.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvalia.venture.CollentionActivity;
import com.torvalia.venture.MainActivity;
import com.torvalia.venture.PeopleInfoActivity;
import com.torvalia.venture.R;
import com.torvalia.venture.RegisterActivity;
import com.torvalia.venture.Release;
import com.torvalia.venture.ReviewActivity;
import com.torvalia.venture.VersionAndNew;
import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.common.BaseActivity;
import com.torvalia.venture.item.Login;
import com.torvalia.venture.util.ActivityRegister;
import com.torvalia.venture.util.AppException;
import com.torvalia.venture.util.CountShow;
import com.torvalia.venture.util.MyHttpRequest;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.async.AsyncTaskResult;
import com.torvalia.venture.util.async.MyAsyncTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义个人中心
 * 
 */
@SuppressLint("NewApi")
public class AccountHomeActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_login;// 登陆
	private EditText et_username, et_password;
	private RelativeLayout rLayout;

	private LinearLayout layout_web;// 官网
	private LinearLayout layout_collection;// 收藏

	private LinearLayout layout_login, layout_me, layout_p;
	private ImageView iv_user;
	private TextView tv_name, tv_account_web, tv_bartext;// 用户昵称
	private String accountLoginid, accountPassword, weburl;

	private ProgressBar bar;

	ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton
															// instance
	DisplayImageOptions options;
	private TextView register_password, register_username, tvTitle;
	private RelativeLayout relative_review;// 评论
	private List<Login> loginList;
	private GetTask task;
	private Context mContext;
	public static TextView tv_dian;
	private SharedPreferences mySharedPreferences;

	private Float barkey = 0F;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_account);
		mContext = this;
		mySharedPreferences =getSharedPreferences("login", MODE_PRIVATE);
		tvTitle = (TextView) findViewById(R.id.title_center);
		String login_key = mySharedPreferences.getString("login_key", "");
		
		if (login_key.equals("1")) {
			tvTitle.setText("我的信息");
		} else {
			tvTitle.setText("登录/注册");
		}

		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.user)
				.showStubImage(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_empty).cacheInMemory()
				.cacheOnDisc().build();

		loginList = new ArrayList<Login>();

		initview();

	}

	@Override
	public void onResume() {
		super.onResume();

		MainActivity.accountHome();

		String login_key = mySharedPreferences.getString("login_key", "");
		String name = mySharedPreferences.getString("accountName", "");
		String head = mySharedPreferences.getString("accountHead", "");
		 weburl = mySharedPreferences.getString("weburl", "");
		int su = mySharedPreferences.getInt("bar", 0);
		
		if (login_key.equals("1")) {
			bar.setProgress(su);
			tv_bartext.setText("资料完整度  " + su + "%");
			if (!name.equals("")) {
				tv_name.setText(name);
			}
			if (!head.equals("")) {
				imageLoader.displayImage(head,iv_user,options);
			}
			if(!weburl.equals("")){
				tv_account_web.setText(weburl);
			}

			layout_login.setVisibility(View.GONE);
			layout_me.setVisibility(View.VISIBLE);
			
		} else {
			layout_login.setVisibility(View.VISIBLE);
			layout_me.setVisibility(View.GONE);
		}
		CountShow.keyLogin="1";
		
		if (MainActivity.tv_num.getVisibility()!=View.GONE){
			 tv_dian.setVisibility(View.VISIBLE);
		 }

	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_btn_login:

			accountLoginid = et_username.getText().toString().trim();
			accountPassword = et_password.getText().toString().trim();
			if (accountLoginid.equals("")) {
				ToastUtils.toast(mContext, "请输入用户名");
			} else if (accountPassword.equals("")) {
				ToastUtils.toast(mContext, "请输入密码");
			} else {
				if (accountLoginid.equals("version")) {
					if (accountPassword.equals("123*")) {
						Intent mIntent = new Intent(mContext,
								VersionAndNew.class);
						startActivity(mIntent);
					}
				} else {

					sendRequestForTopBanner();
				}
			}

			break;
		case R.id.account_web:
		    try {
		        Uri uri = Uri.parse(tv_account_web.getText().toString());
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(intent);

		    } catch (Exception e){
		        e.printStackTrace();
		        Log.i("http_get",e.getMessage());
		    }
			break;
		case R.id.register_username:// 注册
			Intent mIntent = new Intent(mContext, RegisterActivity.class);
			mIntent.putExtra("title", "注册");
			mIntent.putExtra("key", "0");
			startActivity(mIntent);

			break;
		case R.id.register_password:// 找回密码
			Intent mIntent1 = new Intent(mContext, RegisterActivity.class);
			mIntent1.putExtra("title", "找回密码");
			mIntent1.putExtra("key", "1");
			startActivity(mIntent1);
			break;
		case R.id.account_collection:// 收藏
			Intent mIntent2 = new Intent(mContext, CollentionActivity.class)
					.putExtra("title", "我的收藏");
			startActivity(mIntent2);

			break;
		case R.id.account_review:// 评论
			Intent mIntent3 = new Intent(mContext, ReviewActivity.class)
			.putExtra("title", "我的评论");
					startActivity(mIntent3);

			break;
		case R.id.account_p:// 发布
			Intent mIntent4 = new Intent(mContext, Release.class).putExtra(
					"title", "我的发布");
			startActivity(mIntent4);

			break;
		case R.id.account_rl_info:

			Intent mIntent5 = new Intent(mContext, PeopleInfoActivity.class);
			startActivity(mIntent5);
			break;

		default:
			break;
		}

	}
	
	public static void dianV() {
		tv_dian.setVisibility(View.VISIBLE);

	}
	


	/*------------------------------获取信息------------------------------------------*/

	private void sendRequestForTopBanner() {
		if (NetworkUtils.isConnectionAvailable(mContext)) {
			task = new GetTask(mContext, R.string.msg_loading);
			task.execute();
		} else {
			ToastUtils.toast(mContext, "请检查网络连接");

		}

	}


	/**
	 * 初始化控件
	 * */
	public void initview() {
		relative_review=(RelativeLayout)findViewById(R.id.account_review);
		relative_review.setOnClickListener(this);
		
		tv_account_web=(TextView)findViewById(R.id.account_web_tv);
		layout_web = (LinearLayout) findViewById(R.id.account_web);
		layout_web.setOnClickListener(this);

		layout_collection = (LinearLayout) findViewById(R.id.account_collection);
		layout_collection.setOnClickListener(this);
		iv_user = (ImageView) findViewById(R.id.account_iv_photo);
		tv_name = (TextView) findViewById(R.id.account_tv_name);
	
		// 进度条
		bar = (ProgressBar) findViewById(R.id.account_progress);
		tv_bartext = (TextView) findViewById(R.id.account_tv_progress);

		layout_p = (LinearLayout) findViewById(R.id.account_p);
		layout_p.setOnClickListener(this);

		register_password = (TextView) findViewById(R.id.register_password);
		register_password.setOnClickListener(this);
		register_username = (TextView) findViewById(R.id.register_username);
		register_username.setOnClickListener(this);

		layout_me = (LinearLayout) findViewById(R.id.account_layout_me);
		layout_login = (LinearLayout) findViewById(R.id.account_layout_login);
		et_username = (EditText) findViewById(R.id.account_username);
		et_password = (EditText) findViewById(R.id.account_password);
		btn_login = (Button) findViewById(R.id.account_btn_login);
		btn_login.setOnClickListener(this);
		rLayout = (RelativeLayout) findViewById(R.id.account_rl_info);
		rLayout.setOnClickListener(this);
		tv_dian = (TextView) findViewById(R.id.faccount_dian);
	}


	
	boolean isMessagePush = true;
	private long waitTime = 2000;
	private long touchTime = 0;

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {

			long currentTime = System.currentTimeMillis();
			if ((currentTime - touchTime) >= waitTime) {
				isExit = false;
				touchTime = currentTime;
				Log.i("http_get", "******************退出*****************");

			} else {
				CountShow.pause();
				ActivityRegister.getInstance().exit();
				isExit = true;
			}

		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	/*------------------登录-----------------------*/
	class GetTask extends MyAsyncTask {
		private Context mContext;
		private int loadingMsg;

		public GetTask(Context context, int loadingMsg) {
			super(context);
			this.mContext = context;
			this.loadingMsg = loadingMsg;
		}

		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(Object... param) {
			AsyncTaskResult<JSONObject> result = null;
			try {
				String url = AppConfig.API_DO_LOGIN + "accountLoginid="
						+ URLEncoder.encode(accountLoginid, "UTF-8") + "&accountPassword="
						+ URLEncoder.encode(accountPassword, "UTF-8");

				String rstr = new MyHttpRequest(mContext).doGet(url);
				JSONObject mresult = new JSONObject(rstr);
				result = new AsyncTaskResult<JSONObject>(mresult);
			} catch (Exception e) {
				result = new AsyncTaskResult<JSONObject>(e);
			}
			return result;
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			if (result.getError() != null) {
				ToastUtils.toast(mContext, "网络请求失败");
			} else {
				JSONObject jsonResult = result.getResult();
				try {
					int code = jsonResult.getInt("code");
					if (code == 10000) {
						if (!jsonResult.isNull("result")) {
							JSONObject banners = jsonResult
									.getJSONObject("result");
							Log.i("http_get", banners + "");
							barkey = 0F;
							String accountId = "", accountPart = "", accountHead = "", accountName = "", accountSex = "", accountHaunt = "", accountThe = "", accountWay = "",weburl = "";

							if (!banners.isNull("accountPart")) {
								accountPart = banners.getString("accountPart");
							}
							if (!banners.isNull("accountId")) {
								accountId = banners.getString("accountId");
							}
							if (!banners.isNull("accountHead")) {
								accountHead = banners.getString("accountHead");
								if (!accountHead.equals("")) {
									barkey++;
								}
							}
							if (!banners.isNull("accountName")) {
								accountName = banners.getString("accountName");
								if (!accountName.equals("")) {
									barkey++;
								}
							}
							if (!banners.isNull("accountSex")) {
								accountSex = banners.getString("accountSex");
								if (!accountSex.equals("")) {
									barkey++;
								}
							}
							if (!banners.isNull("accountHaunt")) {
								accountHaunt = banners.getString("accountHaunt");
								if (!accountHaunt.equals("")) {
									barkey++;
								}
							}
							if (!banners.isNull("accountThe")) {
								accountThe = banners.getString("accountThe");
								if (!accountThe.equals("")) {
									barkey++;
								}
							}
							if (!banners.isNull("accountWay")) {
								accountWay = banners.getString("accountWay");
								if (!accountWay.equals("")) {
									barkey++;
								}
							}
							if (!banners.isNull("weburl")) {
								 weburl = banners.getString("weburl");

							}
							Login login = new Login(accountId, accountPart,accountHead,
									accountName, accountSex, accountHaunt,
									accountThe, accountWay,weburl);
							loginList.add(login);
							BigDecimal b = new BigDecimal(barkey / 6 * 100);
							int su = b.setScale(2, BigDecimal.ROUND_HALF_UP).intValue();

							SharedPreferences.Editor mEditor = mySharedPreferences.edit(); // 获取编辑器

							mEditor.putString("accountId", accountId);// 用户id
							mEditor.putString("accountPart", accountPart);
							mEditor.putString("accountLoginid", accountLoginid);// 帐号
							mEditor.putString("login_key", "1");

							mEditor.putInt("bar", su);// 进度

							mEditor.putString("image_path", accountHead);
							mEditor.putString("accountHead", accountHead);
							mEditor.putString("accountName", accountName);
							mEditor.putString("accountSex", accountSex);
							mEditor.putString("accountHaunt", accountHaunt);
							mEditor.putString("accountThe", accountThe);
							mEditor.putString("accountWay", accountWay);
							mEditor.putString("weburl", weburl);
							
							mEditor.commit();
							ToastUtils.toast(mContext, "登录成功");
							tvTitle.setText("我的信息");
							layout_login.setVisibility(View.GONE);
							layout_me.setVisibility(View.VISIBLE);
							
							CountShow.reStart(AccountHomeActivity.this.mContext,accountId,"1");// 统计
							
							if(CommunityHomeActivity.chfKey==1){
								CommunityHomeActivity.showWebView();
							}

							System.out.println("-------------------"+barkey+"");

							bar.setProgress(su);
							tv_bartext.setText("资料完整度  " + su + "%");

							if (result != null && loginList != null
									&& loginList.size() != 0) {

								if (!accountName.equals("")) {
									tv_name.setText(accountName);
								}
								if (!accountHead.equals("")) {
									imageLoader.displayImage(accountHead,iv_user,options);

								}
								if(!weburl.equals("")){
									AccountHomeActivity.this.weburl=weburl;
									tv_account_web.setText(weburl);
								}

							}

							

						}
					} else {
						ToastUtils.toast(mContext,
								jsonResult.getString("message"));
					}
				} catch (JSONException e) {
					Log.i("error", e.getMessage());
					AppException.json(e).toast(mContext);
				}

			}
		}

		@Override
		protected void doWhatPreExecute() {
			if (!NetworkUtils.isConnectionAvailable(mContext)) {
				ToastUtils.toast(mContext, "请检查网络连接");
			}
			Activity mActivity = ((Activity) mContext);
			showLoadingDialog(mActivity.getString(loadingMsg));
		}

		@Override
		protected void handleCancel() {
			Log.i("network", "onCancelled() called");
		}

	}

}
