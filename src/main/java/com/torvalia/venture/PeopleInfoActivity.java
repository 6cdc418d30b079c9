/*
 * Lets the user view and edit a personal profile (name, sex, two free-text fields, a selection
 * text and a head photo) and upload it. onCreate reads the saved values from the "login"
 * preferences into fields, and initView copies them into the widgets. onRestart picks up a
 * selection text and a photo path from the "info" preferences when the screen returns to the
 * foreground. Saving checks the name, then GetTask posts the fields in the background. Its result
 * handler counts the non-empty fields the server returns to get a completion percentage, stores
 * everything back to "login" and closes the screen.
 */
package com.torvalia.venture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.common.BaseActivity;
import com.torvalia.venture.util.MyHttpRequest;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.RegularExpressions;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.async.AsyncTaskResult;
import com.torvalia.venture.util.async.MyAsyncTask;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click on the screen and in the sex dialog through one onClick, switching on the
 * view id.
 */
public class PeopleInfoActivity extends BaseActivity implements
		OnClickListener {
	private TextView title;
	private ImageButton back;
	private Button btn_save;
	private ImageView img_photo ;
	private TextView identity;
	private TextView attention;
	private TextView tv_sex;
	private EditText et_name;
	private EditText et_the;
	private EditText et_haunt;
	/**
	 * Count of non-empty profile fields in the last server reply, from 0 to 6. It is static, so it
	 * is shared by all instances; the save click resets it before each upload.
	 */
	public static Float barkey=(float) 0.0;
	private AlertDialog dialog;
	private Button btn_dialog_m;
	private Button btn_dialog_w;
    private GetTask task;
    /**
     * Used for the stored head in initView with the options below. initImageLoader sets up a
     * separate loader that onRestart uses for local photo files.
     */
    ImageLoader  imageLoader1=ImageLoader.getInstance();
    DisplayImageOptions options;
	private String accountId;
	private String haunt;
	private String the;
	private String name;
	private String way;
    private String sex;
    /**
     * Holds either the stored head address or, after a photo is picked, Base64 JPEG data. GetTask
     * tells the two apart by an "http" prefix.
     */
    private String accountHead="";
    
	private Context mContext;
	private int su;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_peopleinfo);
		  mContext = this;
	 	 	// The preferences must be read before initView, which fills the widgets from these
	 	 	// fields; an absent key gives "", which initView treats as nothing to show.
	 	 	SharedPreferences mySharedPreferences = getSharedPreferences("login",
			Activity.MODE_PRIVATE);
	 	    accountId=mySharedPreferences.getString("accountId", "");
	 	   accountHead=mySharedPreferences.getString("accountHead", "");
	 	    name=mySharedPreferences.getString("accountName", "");
	 	    Log.i("http_get", accountHead+"-------------------参数--------------------");
	 	    sex=mySharedPreferences.getString("accountSex", "");
	 	    haunt=mySharedPreferences.getString("accountHaunt", "");
	 	    the=mySharedPreferences.getString("accountThe", "");
	 	  way=mySharedPreferences.getString("accountWay", "");
	 	   imageLoader1.init(ImageLoaderConfiguration.createDefault(mContext));
	 		// Built before initView because initView passes it to displayImage: the user drawable
	 		// is shown when loading fails, and ic_empty while loading or when the address is
	 		// empty.
	 		options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.user)
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
	 	  initView();
	 	  // Must run in onCreate so imageLoader is set before onRestart uses it.
	 	  initImageLoader();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.peopleinfo_iv_photo:
			// 个人头像
			Intent mIntent = new Intent(this, PhotoActivity.class);
			startActivity(mIntent);
			break;
		case R.id.peopleinfo_tv_sex:
			// 性别
			showDialog();
			break;
		case R.id.peopleinfo_tv_identity:
			// 身份
			Intent itIdentity = new Intent(this, IdentityActivity.class);
			startActivity(itIdentity);
			break;
		case R.id.peopleinfo_tv_attention:
			// 关注
			Intent itAttention = new Intent(this, AttentionActivity.class);
			itAttention.putExtra("pta", attention.getText().toString());
			startActivity(itAttention);
			break;
		// Clears the photo path and selection text in "info" so they are not applied when this
		// screen is opened again.
		case R.id.btn_return:
			SharedPreferences sp = getSharedPreferences("info",Activity.MODE_PRIVATE); 
		    Editor spEditor = sp.edit(); 
		    spEditor.putString("options", ""); 
		    spEditor.putString("image_path", "");
		    spEditor.commit();
			finish();
			break;
		case R.id.btn_mission_show_save:
			// The current widget text replaces the loaded values, because GetTask reads these
			// fields on its background thread.
			name=et_name.getText().toString().trim();
            sex=tv_sex.getText().toString().trim();
            haunt=et_haunt.getText().toString().trim();
            the=et_the.getText().toString().trim();
            way=attention.getText().toString().trim();
            // Reset because handleResult only increments the static counter; without it, counts
            // from an earlier save would add to the new percentage.
            barkey=(float) 0.0;
            // The upload starts only when the name passes the Chinese-name check; otherwise a
            // toast asks for a Chinese name.
            if(RegularExpressions.checkNameChinese(name)){
           sendRequestForTopBanner();
            }else{
	        ToastUtils.toast(mContext, "请输入中文姓名。");
	        }
			break;
		case R.id.dialog_btn_m:
			dialog.dismiss();
			tv_sex.setText("男");
			break;
		case R.id.dialog_btn_w:
			dialog.dismiss();
			tv_sex.setText("女");
			break;
		default:
			break;
		}
	}
	 /**
	  * Starts GetTask only when a connection is available; otherwise it shows a toast and sends
	  * nothing.
	  */
	 private void sendRequestForTopBanner() {
		 // 判断是否连接网络
        if (NetworkUtils.isConnectionAvailable(mContext)) {
	        task = new GetTask(mContext,R.string.msg_loading);
	        task.execute();
        } else {
        	ToastUtils.toast(mContext, "请检查网络连接");
        }
	    }
	 
/**
 * Builds a new dialog on each call. Its two buttons use this activity as listener, so onClick sets
 * the sex text and dismisses the dialog.
 */
private void showDialog() {
		dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.zdialog, null);
		btn_dialog_m = (Button) view.findViewById(R.id.dialog_btn_m);
		btn_dialog_m.setOnClickListener(this);
		btn_dialog_w = (Button) view.findViewById(R.id.dialog_btn_w);
		btn_dialog_w.setOnClickListener(this);
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		Window window = dialog.getWindow();
		
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog takes five sixths of the screen width, e.g. a 720-pixel display gives 720 -
		// 120 = 600 pixels, with height fitted to content.
		lp.width = width - width/6;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);
	}
/**
 * Runs when the stopped activity comes back, e.g. after the photo or selection screen. Values
 * found in "info" replace what is shown.
 */
protected void onRestart() {
	SharedPreferences sp = getSharedPreferences("info", Activity.MODE_PRIVATE); 
	 String options = sp.getString("options", "");//通过key取值，这里是string类型
	  String image_path = sp.getString("image_path", "");
	  // An empty string means no new selection, so the text from the stored profile stays.
	  if(!options.equals("")){
		  attention.setText("");
		  attention.setText(options);  
	  }
	  if(!image_path.equals("")){
		 
		  // Shows the picked file right away through the loader set up in initImageLoader.
		  imageLoader.displayImage("file://" + image_path, img_photo);
		  // From here accountHead holds Base64 image data instead of an address, so the upload
		  // sends it without re-encoding. A file that cannot be decoded leaves the head as it was.
		  String image = getImageString(image_path);
		  if (image != null) {
			  accountHead = image;
		  }
	  }
	super.onRestart();
}
	  /**
	   * Decodes the file, scales it to exactly 150 by 150 pixels, encodes it as JPEG at quality
	   * 100, and returns the bytes as Base64. Width and height are scaled separately, so a 600 by
	   * 300 image gets factors 0.25 and 0.5 and its aspect ratio changes. It returns null when the
	   * file cannot be decoded.
	   */
	  public static String getImageString(String imgFilePath) {
		String imageString = null;
		Bitmap mBitmap = BitmapFactory.decodeFile(imgFilePath);
		if (mBitmap != null) {
			Matrix matrix = new Matrix();
			int mWidth   = mBitmap.getWidth();
			int mHeight  = mBitmap.getHeight();
			float scaleWidth = (float)150/mWidth;
			float scaleHeight = (float)150/mHeight;
			Log.i("scale", scaleWidth+"++++++++++++"+scaleHeight);
			matrix.postScale(scaleWidth, scaleHeight);
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
					mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			mBitmap.compress(CompressFormat.JPEG, 100, out);
			byte[] bytes = out.toByteArray();
			imageString = Base64.encodeToString(bytes, Base64.DEFAULT);
		}
		return imageString;
	}
 private ImageLoader imageLoader;
 /**
  * Gives the shared loader a disk cache, a weak-reference memory cache, RGB_565 bitmaps and
  * EXACTLY_STRETCHED scaling for images without their own options.
  */
 private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(options).memoryCache(
				new WeakMemoryCache());
		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		//初始化图片加载器
		imageLoader.init(config);
	}
 /**
  * Finds each widget, registers this activity as its click listener, and fills it only where the
  * loaded value is non-empty, so the layout's default text stays otherwise.
  */
 public void initView() {
		et_the = (EditText) findViewById(R.id.people_the);
		if(!the.equals("")){
			et_the.setText(the);
		}
		et_name = (EditText) findViewById(R.id.peopleinfo_name);
		if(!name.equals("")){
			et_name.setText(name);
		}
		et_haunt =(EditText) findViewById(R.id.people_haunt);
		if(!haunt.equals("")){
			et_haunt.setText(haunt);
		}
		title = (TextView) findViewById(R.id.title_center);
		// Title text reads "complete information".
		title.setText("完善信息");
		back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		img_photo = (ImageView) findViewById(R.id.peopleinfo_iv_photo);
		img_photo.setOnClickListener(this);
		if(!img_photo.equals("")){
			// Loads the stored head address with the placeholder options built in onCreate.
			imageLoader1.displayImage(accountHead,img_photo,options);
		}
		identity = (TextView) findViewById(R.id.peopleinfo_tv_identity);
		identity.setOnClickListener(this);
		attention = (TextView) findViewById(R.id.peopleinfo_tv_attention);
		attention.setOnClickListener(this);
		if(!way.equals("")){
			attention.setText(way);
		}
		btn_save = (Button) findViewById(R.id.btn_mission_show_save);
		btn_save.setOnClickListener(this);
		btn_save.setVisibility(View.VISIBLE);
		tv_sex = (TextView) findViewById(R.id.peopleinfo_tv_sex);
		tv_sex.setOnClickListener(this);
		if(!sex.equals("")){
			tv_sex.setText(sex);
		}
	}
 
	/** 提交个人信息，成功后保存资料完整度并关闭页面 */
	class GetTask extends MyAsyncTask {
		private Context mContext;
		private int loadingMsg;
		/**
		 * Snapshot of the displayed head, taken on the UI thread in doWhatPreExecute for use in
		 * the background.
		 */
		private Bitmap photo;

		/**
		 * loadingMsg is a string resource id, such as R.string.msg_loading, shown while the
		 * request runs.
		 */
		public GetTask(Context context,int loadingMsg) {
			super(context);
			this.mContext = context;
			this.loadingMsg = loadingMsg;
		}

		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(Object... params) {
			AsyncTaskResult<JSONObject> result = null;
			try {
				Map<String, String> requestParams = new LinkedHashMap<String, String>();
				requestParams.put("accountId", accountId);
				// An empty head is sent as an empty string.
				if(accountHead.equals("")){
				  requestParams.put("accountHead", accountHead);
				}else{
					// An address starting with "http" is the unchanged remote head, so the shown
					// photo is re-encoded like getImageString does. A missing snapshot sends null
					// for the head.
					if(accountHead.substring(0,4).equals("http")){
						String image = null;
						  Bitmap mBitmap = photo;
						  if (mBitmap != null) {
								Matrix matrix = new Matrix();
								int mWidth   = mBitmap.getWidth();
								int mHeight  = mBitmap.getHeight();
								float scaleWidth = (float)150/mWidth;
								float scaleHeight = (float)150/mHeight;
								Log.i("scale", scaleWidth+"++++++++++++"+scaleHeight);
								matrix.postScale(scaleWidth, scaleHeight);
								mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
										mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
								ByteArrayOutputStream out = new ByteArrayOutputStream();
								mBitmap.compress(CompressFormat.JPEG, 100, out);
								byte[] bytes = out.toByteArray();
								image = Base64.encodeToString(bytes, Base64.DEFAULT);
							}
						  requestParams.put("accountHead", image);
					}else{
						// Any other value is taken to be Base64 data from onRestart and is sent as
						// is.
						requestParams.put("accountHead", accountHead);
						}	
				}
				Log.i("http_get", accountHead+"-------------上传--------------");
				requestParams.put("accountName", name);
				requestParams.put("accountSex", sex);
				requestParams.put("accountThe", the);
				requestParams.put("accountHaunt", haunt);
				requestParams.put("accountWay", way);
				String data = new MyHttpRequest(mContext).doPost(AppConfig.API_DO_UPDATEACCOUNT, requestParams);
				Log.i("http_get", data+"--------------返回参数--------------");
				JSONObject mresult=new JSONObject(data);
				result = new AsyncTaskResult<JSONObject>(mresult);
			} catch (Exception e) {
				result = new AsyncTaskResult<JSONObject>(e);
			}
			return result;
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			if (result.getError() != null) {
				//做出提示信息或异常报错
				ToastUtils.toast(mContext, "网络请求失败");
			} else {
				JSONObject jsonResult = result.getResult();
				try{
				     if (jsonResult.getInt("code")==10000&&!jsonResult.isNull("result")) {
					     JSONObject banners = jsonResult.getJSONObject("result");
					      String accountHead_ =null;
				        String accountName_ =null;
                        String accountSex_ =null;
                       String accountHaunt_ =null;
                      String accountThe_ =null;
                     String accountWay_ =null;
                   
					// The id is read but not kept.
					if (!banners.isNull("accountId")) {
						banners.getString("accountId");
			        }
                   // Each of the six returned fields adds one to barkey when present and
                   // non-empty. A missing field stays null and is stored as null below.
                   if (!banners.isNull("accountHead")) {
                     	accountHead_ = banners.getString("accountHead");
                     	if(!accountHead_.equals("")){
					 	 barkey++;
					    }
			       }
                   if (!banners.isNull("accountName")) {
                	    accountName_ = banners.getString("accountName");
                	    if(!accountName_.equals("")){
	                	barkey++;
		               }
		          }
                  if (!banners.isNull("accountSex")) {
                	    accountSex_ = banners.getString("accountSex");
                	    if(!accountSex_.equals("")){
		                barkey++;
		                }
		          }
                  if (!banners.isNull("accountHaunt")) {
		               accountHaunt_ = banners.getString("accountHaunt");
		               if(!accountHaunt_.equals("")){
		                barkey++;
                      }
                  }
                  if (!banners.isNull("accountThe")) {
		                accountThe_ = banners.getString("accountThe");
		                if(!accountThe_.equals("")){
	                    barkey++;
		                }
                   }
                  if (!banners.isNull("accountWay")) {
		                accountWay_ = banners.getString("accountWay");
		                 if(!accountWay_.equals("")){
		                barkey++;
		                }
                   }
         // 资料完整度百分比（6项）
         float f=barkey/6*100;
	      BigDecimal bigDecimal = new BigDecimal(f);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        int su = bigDecimal.intValue();
        // Clears the picked photo path so onRestart does not apply it again.
        SharedPreferences sp = getSharedPreferences("info",Activity.MODE_PRIVATE); 
	    Editor seditor = sp.edit(); 
	    seditor.putString("image_path", "");
	    seditor.commit();
	    // The server's values, not the typed ones, become the stored profile, along with the
	    // percentage under "bar". The screen then closes.
	    SharedPreferences mySharedPreferences = getSharedPreferences("login",Activity.MODE_PRIVATE); 
	    Editor editor = mySharedPreferences.edit();
		editor.putString("accountHead", accountHead_);
		editor.putString("accountName", accountName_);
		editor.putString("accountSex", accountSex_);
		editor.putString("accountHaunt", accountHaunt_);
		editor.putString("accountThe", accountThe_);
		editor.putString("accountWay", accountWay_);
		editor.putInt("bar", su);
		editor.commit();
		PeopleInfoActivity.this.finish();
				     }else {
				    	 ToastUtils.toast(mContext,jsonResult.getString("message"));
						}
					}catch (JSONException e) {
					Log.i("error", e.getMessage());
					}
			    }
		}

		@Override
		protected void doWhatPreExecute() {
	        // 判断是否连接网络
	        if (!NetworkUtils.isConnectionAvailable(mContext)) {
	        	 ToastUtils.toast(mContext, "请检查网络连接");
	        }
	        // The photo shown is read here, on the UI thread, for an upload of a remote head.
	        img_photo.setDrawingCacheEnabled(true);
	        photo = img_photo.getDrawingCache();
	        // 显示进度动画
			Activity mActivity = (Activity) mContext;
			showLoadingDialog(mActivity.getString(loadingMsg));
		}

		@Override
		protected void handleCancel() {
			Log.i("network", "onCancelled() called");
		}
	}
}
