/*
 * Shows either a login form or the signed-in user's profile panel, choosing between them from
 * values in the "login" SharedPreferences. A tap on the login button validates the input and then
 * runs GetTask, which fetches the account JSON in the background. On success it stores the profile
 * fields and a completeness percentage in those preferences, swaps the panels and fills the views.
 * onResume rebuilds the same panel from the stored values, so the profile survives restarts and
 * edits made by other screens. initview must run before onResume or any click, because it binds
 * every view field, including the static tv_dian.
 */
package com.torvalia.venture.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvalia.venture.CollentionActivity;
import com.torvalia.venture.Main;
import com.torvalia.venture.PeopleInfoActivity;
import com.torvalia.venture.R;
import com.torvalia.venture.RegisterActivity;
import com.torvalia.venture.Release;
import com.torvalia.venture.ReviewActivity;
import com.torvalia.venture.VersionAndNew;
import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.item.Login;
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

@SuppressLint("NewApi")
public class AccountFragment extends Fragment implements View.OnClickListener {
	/**
	 * Gets one Login appended per successful login and is never cleared here, so it grows with
	 * repeated logins during one view lifetime.
	 */
	private List<Login> loginList;
	private SharedPreferences mySharedPreferences;
	private EditText et_username;
	private EditText et_password;
	/**
	 * These hold the trimmed form input between the click and GetTask's background request, which
	 * reads them from the enclosing fragment.
	 */
	private String accountLoginid;
	private String accountPassword;
	private Button btn_login;
	private ImageView iv_user;
	private TextView tv_name;
	private TextView tv_account_web;
	private TextView tv_bartext;
	private ProgressBar bar;
	private LinearLayout layout_web;
	private LinearLayout layout_me;
	private LinearLayout layout_login;
	private LinearLayout layout_p;
	private LinearLayout layout_collection;
	private RelativeLayout relative_review;
	/**
	 * A new GetTask is created on every login attempt; this field holds only the most recent one.
	 */
	private GetTask task;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private RelativeLayout rLayout;
	private Context mContext;
	/**
	 * Counts how many of the six counted profile fields came back non-empty; handleResult resets
	 * it to zero before each count so repeated logins do not add up.
	 */
	private Float barkey = 0f;
	private TextView register_password;
	private TextView register_username;
	/**
	 * Static so dianV and onResume can show the dot; it stays null until initview has bound it.
	 */
	public static TextView tv_dian;
	private String weburl;

	DisplayImageOptions options;
	private View view;
	boolean isMessagePush = true;
	private TextView title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_account, container, false);
		mContext = getActivity();
		// The same "login" preferences are written by handleResult, which supplies every key read
		// in onResume.
		mySharedPreferences = getActivity().getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		title = (TextView) view.findViewById(R.id.title_center);
		// Initialises the shared ImageLoader singleton with default settings before any
		// displayImage call made by this fragment.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

		// A failed load shows the user drawable, while loading and empty URIs show ic_empty;
		// images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.user).showStubImage(R.drawable.ic_empty)
		.showImageForEmptyUri(R.drawable.ic_empty).cacheInMemory()
		.cacheOnDisc().build();
		loginList = new ArrayList<Login>();
		initview();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// All keys default to empty or 0, so on first run nothing matches and the login form is
		// shown.
		String login_key = mySharedPreferences.getString("login_key", "");
		String name = mySharedPreferences.getString("accountName", "");
		String head = mySharedPreferences.getString("accountHead", "");
		weburl = mySharedPreferences.getString("weburl", "");
		int su = mySharedPreferences.getInt("bar", 0);

		// --------------------- 个人信息 -
		if (login_key.equals("1")) {
			bar.setProgress(su);
			tv_bartext.setText("资料完整度  " + su + "%");
			// Empty stored values leave the view's previous text or image in place rather than
			// clearing it.
			if (!name.equals("")) {
				tv_name.setText(name);
			}
			if (!head.equals("")) {
				imageLoader.displayImage(head, iv_user, options);
			}
			if (!weburl.equals("")) {
				tv_account_web.setText(weburl);
			}
			layout_login.setVisibility(View.GONE);
			layout_me.setVisibility(View.VISIBLE);
		} else {
			layout_login.setVisibility(View.VISIBLE);
			layout_me.setVisibility(View.GONE);
		}
		CountShow.keyLogin = "1";
		// The dot follows the main screen's badge: it is shown whenever Main.tv_num is not GONE,
		// and it is never hidden here.
		if (Main.tv_num.getVisibility() != View.GONE) {
			tv_dian.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_username:// 注册
			// Registration and password recovery open the same RegisterActivity, distinguished by
			// the "key" extra: "0" for registration and "1" for recovery.
			Intent mIntent = new Intent(mContext, RegisterActivity.class);
			mIntent.putExtra("title", "注册");
			mIntent.putExtra("key", "0");
			startActivity(mIntent);
			break;
		case R.id.register_password:// 忘记密码
			Intent mIntent1 = new Intent(mContext, RegisterActivity.class);
			mIntent1.putExtra("title", "找回密码");
			mIntent1.putExtra("key", "1");
			startActivity(mIntent1);
			break;
		// --------------------- 登陆验证 -
		case R.id.account_btn_login:
			accountLoginid = et_username.getText().toString().trim();
			accountPassword = et_password.getText().toString().trim();
			// An empty field stops with a toast before any request is made; since both values are
			// trimmed, whitespace-only input also counts as empty.
			if (accountLoginid.equals("")) {
				ToastUtils.toast(getActivity(), "请输入用户名");
			} else if (accountPassword.equals("")) {
				ToastUtils.toast(getActivity(), "请输入密码");
			} else {
				if (accountLoginid.equals("version")) {
					if (accountPassword.equals("123*")) {
						Intent mIntent3 = new Intent(mContext,
								VersionAndNew.class);
						startActivity(mIntent3);
					}
				} else {
					// Starts the login request, not a banner fetch.
					sendRequestForTopBanner();
				}
			}
			break;
		// --------------------- 个人信息 -
		case R.id.account_rl_info:
			Intent mIntent1s = new Intent(mContext, PeopleInfoActivity.class);
			startActivity(mIntent1s);
			break;
		case R.id.account_p:// 我的发布
			Intent mIntentRelease = new Intent(getActivity(), Release.class)
					.putExtra("title", "我的发布");
			startActivity(mIntentRelease);
			break;
		case R.id.account_collection:// 我的收藏
			Intent mIntent2 = new Intent(getActivity(),
					CollentionActivity.class).putExtra("title", "我的收藏");
			startActivity(mIntent2);
			break;
		case R.id.account_review:// 我的评论
			Intent mIntent3 = new Intent(getActivity(), ReviewActivity.class)
					.putExtra("title", "我的评论");
			startActivity(mIntent3);
			break;
		case R.id.account_web:// 去个人网站
			try {
				// Opens whatever text the web field shows as a URI with ACTION_VIEW; if no app can
				// handle it, the exception from startActivity is only logged.
				Uri uri = Uri.parse(tv_account_web.getText().toString());
				mIntent3 = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(mIntent3);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("http_get", e.getMessage());
			}
			break;
		}
	}

	/**
	 * Requires initview to have bound tv_dian first.
	 */
	public static void dianV() {
		tv_dian.setVisibility(View.VISIBLE);
	}

	/**
	 * Checks connectivity before creating the task; GetTask's pre-execute step checks it again.
	 */
	private void sendRequestForTopBanner() {
		if (NetworkUtils.isConnectionAvailable(mContext)) {
			task = new GetTask(mContext, R.string.msg_loading);
			task.execute();
		} else {
			ToastUtils.toast(mContext, "请检查网络连接");
		}
	}

	public void initview() {
		// Binds nothing unless onCreateView has already inflated the layout.
		if (view != null) {
			relative_review = (RelativeLayout) view
					.findViewById(R.id.account_review);
			relative_review.setOnClickListener(this);
			tv_account_web = (TextView) view.findViewById(R.id.account_web_tv);
			layout_web = (LinearLayout) view.findViewById(R.id.account_web);
			layout_web.setOnClickListener(this);
			layout_collection = (LinearLayout) view
					.findViewById(R.id.account_collection);
			layout_collection.setOnClickListener(this);
			iv_user = (ImageView) view.findViewById(R.id.account_iv_photo);
			tv_name = (TextView) view.findViewById(R.id.account_tv_name);
			bar = (ProgressBar) view.findViewById(R.id.account_progress);
			tv_bartext = (TextView) view.findViewById(R.id.account_tv_progress);

			layout_p = (LinearLayout) view.findViewById(R.id.account_p);
			layout_p.setOnClickListener(this);

			register_password = (TextView) view
					.findViewById(R.id.register_password);
			register_password.setOnClickListener(this);
			register_username = (TextView) view
					.findViewById(R.id.register_username);
			register_username.setOnClickListener(this);

			layout_me = (LinearLayout) view.findViewById(R.id.account_layout_me);
			layout_login = (LinearLayout) view
					.findViewById(R.id.account_layout_login);
			et_username = (EditText) view.findViewById(R.id.account_username);
			et_password = (EditText) view.findViewById(R.id.account_password);
			btn_login = (Button) view.findViewById(R.id.account_btn_login);
			btn_login.setOnClickListener(this);

			rLayout = (RelativeLayout) view.findViewById(R.id.account_rl_info);
			rLayout.setOnClickListener(this);

			// Assigning the static here means the most recently created AccountFragment's dot is
			// the one dianV affects.
			tv_dian = (TextView) view.findViewById(R.id.faccount_dian);

		}
	}

	class GetTask extends MyAsyncTask {

		/**
		 * The task's own mContext shadows the fragment's field, so the task's toasts use this
		 * context; it must be an Activity because doWhatPreExecute casts it.
		 */
		public GetTask(Context context, int loadingMessage) {
			super(context);
			mContext = context;
			this.loadingMsg = loadingMessage;
		}

		private int loadingMsg;
		private Context mContext;

		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(
				Object... params) {
			AsyncTaskResult<JSONObject> result;
			try {

				// The credentials are URL-encoded as UTF-8 and appended as query parameters to
				// AppConfig.API_DO_LOGIN; the whole response body is then parsed as one JSON
				// object.
				String json = new MyHttpRequest(mContext).doGet(AppConfig.API_DO_LOGIN
						+ "accountLoginid=" + URLEncoder.encode(accountLoginid, "UTF-8")
						+ "&accountPassword=" + URLEncoder.encode(accountPassword, "UTF-8"));
				JSONObject mresult = new JSONObject(json);
				result = new AsyncTaskResult<JSONObject>(mresult);
			} catch (Exception e) {
				result = new AsyncTaskResult<JSONObject>(e);
			}

			return result;
		}

		@Override
		protected void doWhatPreExecute() {
			// This only warns: the loading dialog is still shown and the request still runs.
			if (!NetworkUtils.isConnectionAvailable(mContext)) {
				// 网络连接错误
				ToastUtils.toast(mContext, "请检查网络连接");
			}
			Activity mActivity = (Activity) mContext;
			this.showLoadingDialog(mActivity.getString(loadingMsg));
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			if (result.getError() != null) {
				ToastUtils.toast(mContext, "网络请求失败");
			} else {
				JSONObject jsonResult = result.getResult();

				try {
					// Only code 10000 with a non-null "result" counts as success. Any other code,
					// or 10000 with a null result, toasts the server's "message". A missing code
					// or message throws JSONException, which is caught below.
					if (jsonResult.getInt("code") == 10000) {
						if (!jsonResult.isNull("result")) {
							JSONObject banners = jsonResult
									.getJSONObject("result");
							Log.i("http_get", banners + "");
							barkey = 0f;

							String accountId = "";
							String accountHead = "";
							String accountName = "";
							String accountSex = "";
							String accountHaunt = "";
							String accountThe = "";
							String accountWay = "";
							String accountPart = "";
							String accountWeburl = "";

							// accountPart, accountId and weburl are stored but do not count
							// towards completeness; only the six fields that follow do, each when
							// it is present and non-empty.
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
								accountHaunt = banners
										.getString("accountHaunt");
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
								accountWeburl = banners.getString("weburl");
							}

							Login login = new Login(accountId, accountPart,
									accountHead, accountName, accountSex,
									accountHaunt, accountThe, accountWay,
									accountWeburl);
							loginList.add(login);

							// Example: four filled fields give 4f/6*100, about 66.67 as a float;
							// BigDecimal rounds this to 66.67 at two places and intValue drops the
							// fraction, giving 66. Six fields give 100 and none give 0.
							BigDecimal b = new BigDecimal(barkey / 6 * 100);
							int su = b.setScale(2, BigDecimal.ROUND_HALF_UP)
									.intValue();

							// Writes every key onResume reads, plus login_key "1", so later
							// resumes show the profile panel; commit writes synchronously before
							// the UI updates.
							SharedPreferences.Editor editor = mySharedPreferences
									.edit();
							editor.putString("accountId", accountId);
							editor.putString("accountPart", accountPart);
							editor.putString("accountLoginid", accountLoginid);
							editor.putString("login_key", "1");
							editor.putInt("bar", su);
							// The head image URL is stored under both image_path and accountHead.
							editor.putString("image_path", accountHead);
							editor.putString("accountHead", accountHead);
							editor.putString("accountName", accountName);
							editor.putString("accountSex", accountSex);
							editor.putString("accountHaunt", accountHaunt);
							editor.putString("accountThe", accountThe);
							editor.putString("accountWay", accountWay);
							editor.putString("weburl", accountWeburl);
							editor.commit();
							ToastUtils.toast(getActivity(), "登录成功");
							Main.login();
							layout_login.setVisibility(View.GONE);
							layout_me.setVisibility(View.VISIBLE);
							// Passes the fragment's mContext explicitly, not the task's shadowing
							// field.
							CountShow.reStart(AccountFragment.this.mContext,
									accountId, "1");
							System.out.println("-------------------" + barkey);
							bar.setProgress(su);
							tv_bartext.setText("资料完整度  " + su + "%");
							// result is non-null and loginList has just been appended to, so this
							// block runs on every successful login.
							if (result != null && loginList != null
									&& loginList.size() != 0) {
								if (!accountName.equals("")) {
									tv_name.setText(accountName);
								}
								if (!accountHead.equals("")) {
									imageLoader.displayImage(accountHead,
											iv_user, options);
								}

								// Also updates the fragment's weburl field so it matches the
								// displayed link.
								if (!accountWeburl.equals("")) {
									weburl = accountWeburl;
									tv_account_web.setText(accountWeburl);
								}
							}
						} else {
							ToastUtils.toast(mContext,
									jsonResult.getString("message"));
						}

					} else {
						ToastUtils.toast(mContext,
								jsonResult.getString("message"));
					}

				} catch (JSONException e) {
					// A malformed success body is logged and reported through AppException's toast
					// instead of crashing.
					Log.i("error", e.getMessage());
					AppException.json(e).toast(mContext);
				}
			}
		}

		@Override
		protected void handleCancel() {
			// Cancellation only logs; no view or preference state changes.
			Log.i("network", "onCancelled() called");
		}
	}
}
