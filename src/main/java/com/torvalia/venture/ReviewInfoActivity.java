/*
 * Shows one comment chosen from ReviewActivity.reviewList, lists the reply dialog under it, and
 * posts new replies. onCreate copies the chosen Review by the index passed in the intent and fills
 * the header views through initView. When commentRead is "1", it starts GetCommentAdTask, which
 * swaps that list entry for the server's copy and updates the count views on Main and
 * AccountFragment. onResume loads the dialog with GetSelectDialogListTask while reviewDialogList
 * is empty, and a reply sent from the input box is appended to that list at once and then posted
 * by GetCallBackTask. The three tasks are inner classes that read the activity's fields and views:
 * each makes its HTTP call in the background and parses the JSON in handleResult.
 */
package com.torvalia.venture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvalia.venture.adapter.ReviewInfoAdapter;
import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.common.BaseActivity;
import com.torvalia.venture.item.Review;
import com.torvalia.venture.ui.fragment.AccountFragment;
import com.torvalia.venture.util.MyHttpRequest;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.async.AsyncTaskResult;
import com.torvalia.venture.util.async.MyAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves the back button, the web link button, the keyboard icon and the send
 * button, telling them apart by view id.
 */
public class ReviewInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_test;
	private TextView tv_callbackcommentContent;
	private EditText et_test;
	private ImageView iv_p;
	private TextView tv_p;
	private Button btn_send;
	private ListView listView;
	private ReviewInfoAdapter adapter;
	private Context mContext;
	/**
	 * Both lists are public static and replaced with new empty lists in every onCreate, so a
	 * reference taken before that point no longer sees items added afterwards.
	 */
	public static List<Review> reviewCommentList;
	/**
	 * Backs the ListView through ReviewInfoAdapter; the dialog fetch and the send handler both
	 * append to this same list instance.
	 */
	public static List<Review> reviewDialogList;
	private String accountName;
	private String commentAttoString;
	private String commentContent;
	private String commentId;
	private String callbackcommentContent;
	private String tzId;
	private String oldcommentId;
	private String commentDel;
	private String targetaccountId;
	private String commentAt;
	private String commentRead;
	private String commentType;
	private String infoName;//保存原评论内容
	/**
	 * Reply text being sent; set in onClick just before GetCallBackTask starts and read by that
	 * task's background step.
	 */
	private String callBackContent;
	private GetCommentAdTask taskCommentAd;
	private String commentSharetypeURL;
	private TextView title;
	private ImageButton back;
	private ImageButton reviewInfo;
	private String commentSharetype;
	
	/**
	 * Preferences file "login"; accountId is the signed-in user's id, an empty string when none is
	 * stored, and is sent as myaccountId and as the replying accountId.
	 */
	private SharedPreferences mySharedPreferences;
	private String accountId;
	
	private int position; // 接收列表页传过来的位置索引
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_info);
		mContext=this;
		reviewCommentList=new ArrayList<Review>();
		reviewDialogList=new ArrayList<Review>();
		reviewDialogList_=new ArrayList<Review>();
		// The "commentId" extra is read as an int and used only as an index into
		// ReviewActivity.reviewList, defaulting to 0; the list must already hold that index, or
		// every get below throws IndexOutOfBoundsException.
		position=getIntent().getIntExtra("commentId", 0);
		mySharedPreferences = this.getSharedPreferences("login", MODE_PRIVATE);
		accountId = mySharedPreferences.getString("accountId", "");
		// Each field is copied once from the same Review, so when GetCommentAdTask later replaces
		// the list entry, neither these fields nor the views change.
		accountName=ReviewActivity.reviewList.get(position).getAccountName();
		commentAttoString=ReviewActivity.reviewList.get(position).getCommentAttoString();
		commentContent=ReviewActivity.reviewList.get(position).getCommentContent();
		commentId=ReviewActivity.reviewList.get(position).getCommentId();
		callbackcommentContent=ReviewActivity.reviewList.get(position).getCallbackcommentContent();
		tzId=ReviewActivity.reviewList.get(position).getTzId();
		oldcommentId=ReviewActivity.reviewList.get(position).getOldcommentId();
		commentDel=ReviewActivity.reviewList.get(position).getCommentDel();
		// The comment author's account id, sent as targetaccountId when a reply is posted.
		targetaccountId=ReviewActivity.reviewList.get(position).getAccountId();
		commentAt=ReviewActivity.reviewList.get(position).getCommentAt();
		commentRead=ReviewActivity.reviewList.get(position).getCommentRead();
		commentType=ReviewActivity.reviewList.get(position).getCommentType();
		infoName=ReviewActivity.reviewList.get(position).getInfoName();
		commentSharetypeURL=ReviewActivity.reviewList.get(position).getCommentSharetypeURL();
		commentSharetype=ReviewActivity.reviewList.get(position).getCommentSharetype();
		// initView writes the fields above into views, so it must run after they are filled.
		initView();
		
		// Only the exact string "1" starts the task; any other value, including an empty one,
		// leaves the entry untouched.
		if(commentRead.equals("1")){
			//调用修改已读的方法
			sendGetCommentAdTask();
		}
	}
	
	@Override
	protected void onResume() {
		// onCreate always leaves reviewDialogList empty, so the first onResume always fetches;
		// later resumes fetch again only when nothing was added, otherwise they redraw through the
		// adapter if one exists.
		if(reviewDialogList.size()==0){
			sendSelectDialogListTask();
		}else if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		super.onResume();
		
	}
	/**
	 * With no connection only a toast is shown and no request is made; the caller does not retry.
	 */
	private void sendGetCommentAdTask(){
		if(NetworkUtils.isConnectionAvailable(mContext)){
				taskCommentAd=new GetCommentAdTask(mContext, R.string.msg_loading);
				taskCommentAd.execute();
			}else{
				ToastUtils.toast(mContext, "请检查网络连接");
			}
	}

	/*=====================获取回复对话列表数据=======================*/
    GetSelectDialogListTask taskDialogList;
	/**
	 * Same connection check as above; the task itself fills reviewDialogList and decides whether
	 * the list is shown.
	 */
	private void sendSelectDialogListTask(){
		if(NetworkUtils.isConnectionAvailable(mContext)){
				taskDialogList=new GetSelectDialogListTask(mContext, R.string.msg_loading);
				taskDialogList.execute();
			}else{
				ToastUtils.toast(mContext, "请检查网络连接");
			}
	}

	/*=====================发布回复内容=======================*/
    GetCallBackTask taskCallBack;
	/**
	 * Called only from the send branch of onClick, after the reply is already in the displayed
	 * list.
	 */
	private void sendCallBackTask(){
		if(NetworkUtils.isConnectionAvailable(mContext)){
				taskCallBack=new GetCallBackTask(mContext, R.string.msg_loading);
				taskCallBack.execute();
			}else{
				ToastUtils.toast(mContext, "请检查网络连接");
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_to_send_review:
			// Opens Web with the original item's name and share URL, both taken from the Review in
			// onCreate.
			Intent mIntent=new Intent(mContext,Web.class);
			mIntent.putExtra("name", infoName);
			mIntent.putExtra("url", commentSharetypeURL);
			startActivity(mIntent);
			break;
		case R.id.review_info_btn_p:
			keyBoard();
			break;
		case R.id.review_info_send:
			// An empty string is rejected with a toast below, but text made only of spaces passes
			// the check and is sent.
			callBackContent=et_test.getText().toString();
			String time=currentTime();
			if(!callBackContent.equals("")){
				// The row shown at once carries only the content and a local timestamp; the
				// server's parsed copy goes to reviewDialogList_ instead.
				Review review=new Review();
				review.setCommentContent(callBackContent);
				review.setCommentAttoString(time);
				// The first reply while no adapter is set (an empty list, or one left hidden)
				// creates the adapter and reveals the header and the list. Later replies reuse the
				// existing adapter.
				if(adapter==null){
					reviewDialogList.add(review);
					tv_p.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					adapter = new ReviewInfoAdapter(mContext,reviewDialogList);
					listView.setAdapter(adapter);
				}else{
					reviewDialogList.add(review);
					adapter.notifyDataSetChanged();
				}
				// The list is updated before the POST finishes, so the reply stays on screen even
				// if the request fails.
				sendCallBackTask();
				// Clearing the box after starting the task is harmless because callBackContent
				// already holds the text.
				et_test.setText("");
				keyBoard();
			}else{
				ToastUtils.toast(mContext, "请输入评论信息");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * toggleSoftInput flips the keyboard: it shows it when hidden and hides it when shown, so the
	 * icon click and the post-send call rely on its current state.
	 */
	public void keyBoard(){
		InputMethodManager m = (InputMethodManager)this.getSystemService(this.INPUT_METHOD_SERVICE);   
		m.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);//切换软键盘
	}
	/**
	 * Builds a fresh formatter on each call, so no SimpleDateFormat instance is shared; the result
	 * uses the 24-hour clock, zero padding and the device's default time zone.
	 */
	public String currentTime(){
		SimpleDateFormat   formatter   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
		Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间     
		return formatter.format(curDate);
	}
	/**
	 * Reads the fields copied in onCreate, so calling it earlier would show nulls or throw on
	 * callbackcommentContent.
	 */
	public void initView(){
		tv_title=(TextView)findViewById(R.id.review_info_title);
		tv_title.setText(accountName);
		
		tv_time=(TextView)findViewById(R.id.review_info_time);
		tv_time.setText(commentAttoString);
		
		tv_test=(TextView)findViewById(R.id.review_info_test);
		tv_test.setText(commentContent);
		
		tv_callbackcommentContent=(TextView)findViewById(R.id.review_info_callbackcommentContent);
		//回复的评论为空，原评论为infoname
		if(callbackcommentContent.equals("")){
			tv_callbackcommentContent.setText("原评论："+infoName);
		}else{
			tv_callbackcommentContent.setText("原评论："+callbackcommentContent);
		}
		
		iv_p=(ImageView)findViewById(R.id.review_info_btn_p);
		iv_p.setOnClickListener(this);
		
		// Starts with the visibility set in the layout; it is shown either by a dialog fetch that
		// passes its check or by the first sent reply.
		tv_p=(TextView)findViewById(R.id.review_info_p);
		
		title = (TextView) findViewById(R.id.title_center);
		back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		reviewInfo = (ImageButton) findViewById(R.id.btn_to_send_review);
		reviewInfo.setVisibility(View.VISIBLE);
		reviewInfo.setOnClickListener(this);
		title.setText("评论详情");
		
		listView=(ListView)findViewById(R.id.public_listview);
		listView.setFocusable(false);
		
		btn_send=(Button)findViewById(R.id.review_info_send);
		btn_send.setOnClickListener(this);
		
		// onClick reads this box when send is pressed, so it must be bound before any click can
		// arrive.
		et_test=(EditText)findViewById(R.id.review_info_et);
	}
	/*=======================修改已读状态内部类=========================*/
	 class GetCommentAdTask extends MyAsyncTask {
			private int loadingMsg;
			/**
			 * Shadows the activity's mContext; it holds the context passed in, which every caller
			 * gives as the activity.
			 */
			private Context mContext;

			public GetCommentAdTask(Context context, int loadingMsg) {
				super(context);
				this.mContext = context;
				this.loadingMsg = loadingMsg;
			};
			@Override
			protected void handleCancel() {
				Log.i("network", "onCancelled() called");
			}
			@Override
			protected void doWhatPreExecute() {
				// The connection is checked again here, and the loading dialog is shown whether or
				// not it is available.
				if (!NetworkUtils.isConnectionAvailable(mContext)) {
					ToastUtils.toast(mContext, "请检查网络连接");
				}
				// The cast needs the context to be an Activity to load the message string.
				Activity mActivity=(Activity)mContext;
				showLoadingDialog(mActivity.getString(loadingMsg));
			}
			@Override
			protected AsyncTaskResult doWhatInBackground(Object... params) {
				AsyncTaskResult asyncTaskResult;
				try {
					MyHttpRequest myHttpRequest = new MyHttpRequest(mContext);
					// Parameters are appended straight onto AppConfig.COMMENTREAD without URL
					// encoding, so the constant must already end where a query parameter can
					// start.
					String result = myHttpRequest.doGet(AppConfig.COMMENTREAD+
							"commentId="+commentId+
							"&myaccountId="+accountId);
					JSONObject jsonResult = new JSONObject(result);
					Log.i("http_get", result+"---------------返回修改已读------------");
					asyncTaskResult = new AsyncTaskResult(jsonResult);
				} catch (Exception e) {
					// Any exception, whether a network error or a body that is not JSON, becomes
					// the error of the result, which handleResult checks first.
					asyncTaskResult = new AsyncTaskResult(e);
				}
				return asyncTaskResult;
			}


			@Override
			protected void handleResult(AsyncTaskResult<JSONObject> asyncTaskResult) {
				if (asyncTaskResult.getError() != null) {
					ToastUtils.toast(mContext, "网络请求失败");
					return;
				}
				JSONObject jsonResult = asyncTaskResult.getResult();
				try {
					// The payload is parsed only when code is 10000 and result is non-null;
					// otherwise the server's message field is toasted.
					if (jsonResult.getInt("code") == 10000 && !jsonResult.isNull("result")) {
								// rowCount is read from the top level, not from result; if it is
								// missing the JSONException is only logged and nothing below runs.
								String rowCount = jsonResult.getString("rowCount");
								// With "0" both the Main count and the AccountFragment dot are
								// hidden; with "3" the count shows "3" and both become visible.
								// Both static views must already exist.
								if(rowCount.equals("0")){
									Main.tv_num.setVisibility(View.GONE);
									AccountFragment.tv_dian.setVisibility(View.GONE);
								}else{
									Main.tv_num.setText(rowCount);
									Main.tv_num.setVisibility(View.VISIBLE);
									AccountFragment.tv_dian.setVisibility(View.VISIBLE);
								}
								JSONObject jsonObject = jsonResult.getJSONObject("result");
								// These locals shadow the activity fields of the same names, so
								// parsing here leaves the activity's fields unchanged; a missing
								// or JSON-null key keeps its "" default.
								String callbackcommentContent="";
								String commentAttoString="";
								String accountName="";
								String tzId="";
								String oldcommentId="";
								String commentDel="";
								String accountId="";
								String commentAt="";
								String commentContent="";
								String commentRead="";
								String commentType="";
								String commentId="";
								String infoName="";
								String commentSharetypeURL="";
								String commentSharetype="";
								if(!jsonObject.isNull("commentSharetypeURL"))
									commentSharetypeURL=jsonObject.getString("commentSharetypeURL");
								if(!jsonObject.isNull("commentSharetype"))
									commentSharetype=jsonObject.getString("commentSharetype");
								if(!jsonObject.isNull("callbackcommentContent"))
									callbackcommentContent = jsonObject.getString("callbackcommentContent");
								if(!jsonObject.isNull("commentAttoString"))
									commentAttoString = jsonObject.getString("commentAttoString");
								if(!jsonObject.isNull("accountName"))
									accountName = jsonObject.getString("accountName");
								if(!jsonObject.isNull("tzId"))
									tzId = jsonObject.getString("tzId");
								if(!jsonObject.isNull("oldcommentId"))
									oldcommentId = jsonObject.getString("oldcommentId");
								if(!jsonObject.isNull("commentDel"))
									commentDel = jsonObject.getString("commentDel");
								if(!jsonObject.isNull("accountId"))
									accountId = jsonObject.getString("accountId");
								if(!jsonObject.isNull("commentAt"))
									commentAt = jsonObject.getString("commentAt");
								if(!jsonObject.isNull("commentContent"))
									commentContent = jsonObject.getString("commentContent");
								if(!jsonObject.isNull("commentRead"))
									commentRead = jsonObject.getString("commentRead");
								if(!jsonObject.isNull("commentType"))
									commentType = jsonObject.getString("commentType");
								if(!jsonObject.isNull("commentId"))
									commentId = jsonObject.getString("commentId");
								if(!jsonObject.isNull("infoName"))
									infoName = jsonObject.getString("infoName");
								// The Review constructor takes fifteen Strings by position, so the
								// argument order must match it exactly.
								Review review=new Review(callbackcommentContent,commentAttoString,accountName,tzId,oldcommentId,
										commentDel,accountId,commentAt,commentContent,commentRead,commentType,commentId,infoName,commentSharetypeURL,commentSharetype);	
								reviewCommentList.add(review);
								// The list has just received a review, so this test holds whenever
								// the code gets here.
								if(asyncTaskResult != null && reviewCommentList != null && reviewCommentList.size() != 0){
									// Remove then add at the same index replaces the entry in
									// place, keeping the other items' positions; position must
									// still be valid in reviewList.
									ReviewActivity.reviewList.remove(position);
									ReviewActivity.reviewList.add(position, review);
									Log.i("http_get", ReviewActivity.reviewList.get(position)+"");
								}
					} else {
						ToastUtils.toast(mContext, jsonResult.getString("message"));
					}
				} catch (JSONException e) {
					Log.i("error", e.getMessage());
				}
			}

		}
	/*=======================对话内容列表内部类===========================*/
	 public static List<Review> reviewDialogList_;
	 /**
	  * Fetches the reply dialog for commentId from AppConfig.SELECTDIALOGLIST, appends each entry
	  * to reviewDialogList, and shows the list when its first entry passes a check.
	  */
	 class GetSelectDialogListTask extends MyAsyncTask {
			private int loadingMsg;
			private Context mContext;

			public GetSelectDialogListTask(Context context, int loadingMsg) {
				super(context);
				this.mContext = context;
				this.loadingMsg = loadingMsg;
			};
			@Override
			protected void handleCancel() {
				Log.i("network", "onCancelled() called");
			}
			@Override
			protected void doWhatPreExecute() {
				if (!NetworkUtils.isConnectionAvailable(mContext)) {
					ToastUtils.toast(mContext, "请检查网络连接");
				}
				Activity mActivity=(Activity)mContext;
				showLoadingDialog(mActivity.getString(loadingMsg));
			}
			@Override
			protected AsyncTaskResult doWhatInBackground(Object... params) {
				AsyncTaskResult asyncTaskResult;
				try {
					MyHttpRequest myHttpRequest = new MyHttpRequest(mContext);
					// Here commentId is the activity field, since no local in this method shadows
					// it.
					String result = myHttpRequest.doGet(AppConfig.SELECTDIALOGLIST+
							"commentId="+commentId);
					JSONObject jsonResult = new JSONObject(result);
					asyncTaskResult = new AsyncTaskResult(jsonResult);
				} catch (Exception e) {
					asyncTaskResult = new AsyncTaskResult(e);
				}
				return asyncTaskResult;
			}


			@Override
			protected void handleResult(AsyncTaskResult<JSONObject> asyncTaskResult) {
				if (asyncTaskResult.getError() != null) {
					ToastUtils.toast(mContext, "网络请求失败");
					return;
				}
				JSONObject jsonResult = asyncTaskResult.getResult();
				try {
					if (jsonResult.getInt("code") == 10000 && !jsonResult.isNull("result")) {
								JSONObject jsonObject = jsonResult.getJSONObject("result");
								// The entries are read from result.maplist; if that key is missing
								// the JSONException is logged and the list stays hidden.
								JSONArray jsonList=jsonObject.getJSONArray("maplist");
								// Each item is appended, never replacing earlier ones, and fields
								// missing or null in the JSON stay "".
								for(int i=0;i<jsonList.length();i++){
									String callbackcommentContent="";
									String commentAttoString="";
									String accountName="";
									String tzId="";
									String oldcommentId="";
									String commentDel="";
									String accountId="";
									String commentAt="";
									String commentContent="";
									String commentRead="";
									String commentType="";
									String commentId="";
									String infoName="";
									String commentSharetypeURL="";
									String commentSharetype="";
									if(!jsonList.getJSONObject(i).isNull("commentSharetypeURL"))
										commentSharetypeURL=jsonList.getJSONObject(i).getString("commentSharetypeURL");
									if(!jsonList.getJSONObject(i).isNull("commentSharetype"))
										commentSharetype=jsonList.getJSONObject(i).getString("commentSharetype");
									if(!jsonList.getJSONObject(i).isNull("callbackcommentContent"))
										  callbackcommentContent=jsonList.getJSONObject(i).getString("callbackcommentContent");
									if(!jsonList.getJSONObject(i).isNull("commentAttoString"))
										commentAttoString=jsonList.getJSONObject(i).getString("commentAttoString");
									if(!jsonList.getJSONObject(i).isNull("accountName"))
										accountName=jsonList.getJSONObject(i).getString("accountName");
									if(!jsonList.getJSONObject(i).isNull("tzId"))
										tzId=jsonList.getJSONObject(i).getString("tzId");
									if(!jsonList.getJSONObject(i).isNull("oldcommentId"))
										oldcommentId=jsonList.getJSONObject(i).getString("oldcommentId");
									if(!jsonList.getJSONObject(i).isNull("commentDel"))
										commentDel=jsonList.getJSONObject(i).getString("commentDel");
									if(!jsonList.getJSONObject(i).isNull("accountId"))
										accountId=jsonList.getJSONObject(i).getString("accountId");
									if(!jsonList.getJSONObject(i).isNull("commentAt"))
										commentAt=jsonList.getJSONObject(i).getString("commentAt");
									if(!jsonList.getJSONObject(i).isNull("commentContent"))
										commentContent=jsonList.getJSONObject(i).getString("commentContent");
									if(!jsonList.getJSONObject(i).isNull("commentRead"))
										commentRead=jsonList.getJSONObject(i).getString("commentRead");
									if(!jsonList.getJSONObject(i).isNull("commentType"))
										commentType=jsonList.getJSONObject(i).getString("commentType");
									if(!jsonList.getJSONObject(i).isNull("commentId"))
										commentId=jsonList.getJSONObject(i).getString("commentId");
									if(!jsonList.getJSONObject(i).isNull("infoName"))
										infoName=jsonList.getJSONObject(i).getString("infoName");
									Review review=new Review(callbackcommentContent,commentAttoString,accountName,tzId,oldcommentId,
											commentDel,accountId,commentAt,commentContent,commentRead,commentType,commentId,infoName,commentSharetypeURL,commentSharetype);	
									reviewDialogList.add(review);
								}
							// The list is shown only if its first entry has a non-blank
							// callbackcommentContent. If that value is "  ", it trims to "", the
							// list stays hidden and adapter stays null, and the next send then
							// creates an adapter over every fetched item plus the new reply.
							if(asyncTaskResult != null && reviewDialogList != null && reviewDialogList.size() != 0&&!(reviewDialogList.get(0).getCallbackcommentContent().toString().trim()).equals("")){
								tv_p.setVisibility(View.VISIBLE);
								listView.setVisibility(View.VISIBLE);
								// Each passing fetch binds a new adapter over the same
								// reviewDialogList instance.
								adapter = new ReviewInfoAdapter(mContext,reviewDialogList);
								listView.setAdapter(adapter);
							}
					} else {
						ToastUtils.toast(mContext, jsonResult.getString("message"));
					}
				} catch (JSONException e) {
					Log.i("error", e.getMessage());
				}
			}

		}

	/*=======================评论回复内部类=========================*/
	 class GetCallBackTask extends MyAsyncTask {
			private int loadingMsg;
			private Context mContext;

			public GetCallBackTask(Context context, int loadingMsg) {
				super(context);
				this.mContext = context;
				this.loadingMsg = loadingMsg;
			};
			@Override
			protected void handleCancel() {
				Log.i("network", "onCancelled() called");
			}
			@Override
			protected void doWhatPreExecute() {
				if (!NetworkUtils.isConnectionAvailable(mContext)) {
					ToastUtils.toast(mContext, "请检查网络连接");
				}
				Activity mActivity=(Activity)mContext;
				showLoadingDialog(mActivity.getString(loadingMsg));
			}
			@Override
			protected AsyncTaskResult doWhatInBackground(Object... params) {
				AsyncTaskResult asyncTaskResult;
				try {
					// LinkedHashMap keeps the fields in insertion order when doPost builds the
					// request.
					Map<String, String> map = new LinkedHashMap<String, String>();
					map.put("accountId", accountId);
					map.put("tzId", tzId);
					// The open comment's own commentId goes out as oldcommentId, so the new reply
					// points at the comment shown on this screen.
					map.put("oldcommentId", commentId);
					// Read when the background step runs, so it holds the text from the latest
					// send click.
					map.put("commentContent", callBackContent);
					map.put("targetaccountId", targetaccountId);
					map.put("commentSharetype", commentSharetype);
					MyHttpRequest myHttpRequest = new MyHttpRequest(mContext);
					String result = myHttpRequest.doPost(AppConfig.CALLBACKCOMMENT,map);
					JSONObject jsonResult = new JSONObject(result);
					asyncTaskResult = new AsyncTaskResult(jsonResult);
				} catch (Exception e) {
					asyncTaskResult = new AsyncTaskResult(e);
				}
				return asyncTaskResult;
			}


			@Override
			protected void handleResult(AsyncTaskResult<JSONObject> asyncTaskResult) {
				if (asyncTaskResult.getError() != null) {
					ToastUtils.toast(mContext, "网络请求失败");
					return;
				}
				JSONObject jsonResult = asyncTaskResult.getResult();
				try {
					// Same test as the other tasks: the payload is parsed only when code is 10000
					// and result is non-null; otherwise the server's message is toasted.
					if (jsonResult.getInt("code") == 10000 && !jsonResult.isNull("result")) {
								JSONObject jsonObject = jsonResult.getJSONObject("result");
								// These locals shadow the activity fields, so the reply's returned
								// ids do not overwrite commentId, tzId or accountId.
								String callbackcommentContent="";
								String commentAttoString="";
								String accountName="";
								String tzId="";
								String oldcommentId="";
								String commentDel="";
								String accountId="";
								String commentAt="";
								String commentContent="";
								String commentRead="";
								String commentType="";
								String commentId="";
								String infoName="";
								String commentSharetypeURL="";
								String commentSharetype="";
								if(!jsonObject.isNull("commentSharetypeURL"))
									commentSharetypeURL=jsonObject.getString("commentSharetypeURL");
								if(!jsonObject.isNull("commentSharetype"))
									commentSharetype=jsonObject.getString("commentSharetype");
								if(!jsonObject.isNull("callbackcommentContent"))
									callbackcommentContent = jsonObject.getString("callbackcommentContent");
								if(!jsonObject.isNull("commentAttoString"))
									commentAttoString = jsonObject.getString("commentAttoString");
								if(!jsonObject.isNull("accountName"))
									accountName = jsonObject.getString("accountName");
								if(!jsonObject.isNull("tzId"))
									tzId = jsonObject.getString("tzId");
								if(!jsonObject.isNull("oldcommentId"))
									oldcommentId = jsonObject.getString("oldcommentId");
								if(!jsonObject.isNull("commentDel"))
									commentDel = jsonObject.getString("commentDel");
								if(!jsonObject.isNull("accountId"))
									accountId = jsonObject.getString("accountId");
								if(!jsonObject.isNull("commentAt"))
									commentAt = jsonObject.getString("commentAt");
								if(!jsonObject.isNull("commentContent"))
									commentContent = jsonObject.getString("commentContent");
								if(!jsonObject.isNull("commentRead"))
									commentRead = jsonObject.getString("commentRead");
								if(!jsonObject.isNull("commentType"))
									commentType = jsonObject.getString("commentType");
								if(!jsonObject.isNull("commentId"))
									commentId = jsonObject.getString("commentId");
								if(!jsonObject.isNull("infoName"))
									infoName = jsonObject.getString("infoName");
								Review review=new Review(callbackcommentContent,commentAttoString,accountName,tzId,oldcommentId,
										commentDel,accountId,commentAt,commentContent,commentRead,commentType,commentId,infoName,commentSharetypeURL,commentSharetype);	
								// This copy does not reach the displayed list; the row the user
								// sees is the local one added in onClick.
								reviewDialogList_.add(review);
							if(asyncTaskResult != null && reviewDialogList_ != null && reviewDialogList_.size() != 0){
							}
					} else {
						ToastUtils.toast(mContext, jsonResult.getString("message"));
					}
				} catch (JSONException e) {
					Log.i("error", e.getMessage());
				}
			}

		}


}
