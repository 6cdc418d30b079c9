/*
 * Home screen that shows an auto-advancing image carousel and a grid, both filled from one HTTP
 * request. It also shows three menu images and a "more" link that open other screens, and runs a
 * location client that saves latitude and longitude to the "local" SharedPreferences file.
 * onCreate sizes the views from the screen width, starts location updates and wires the views in
 * initView. onResume either starts GetBannersTask or, if topBanners already holds data,
 * re-attaches it and restarts rotation. handleResult fills the lists, sets the adapters and starts
 * the rotation that runnable builds; touch, onPause and the stopSliding flag pause or cancel it.
 */
package com.torvalia.venture.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.torvalia.venture.AdvInfoActivity;
import com.torvalia.venture.FinancingActivity;
import com.torvalia.venture.HatchActivity;
import com.torvalia.venture.MainActivity;
import com.torvalia.venture.R;
import com.torvalia.venture.ServiceActivity;
import com.torvalia.venture.VMoreActivity;
import com.torvalia.venture.adapter.HomeGridviewAdapter;
import com.torvalia.venture.adapter.ImageSlideAdapter;
import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.common.BaseActivity;
import com.torvalia.venture.item.Banner;
import com.torvalia.venture.item.Pion;
import com.torvalia.venture.util.ActivityRegister;
import com.torvalia.venture.util.CountShow;
import com.torvalia.venture.util.MyHttpRequest;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.async.AsyncTaskResult;
import com.torvalia.venture.util.async.MyAsyncTask;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
@SuppressLint("NewApi")
public class NewHomeActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager mViewPager; // 顶部广告容器
	private PageIndicator mIndicator; // 滚动圆点
	private TextView tv_more; // 热门创业者显示更多
	/**
	 * Static so addressTitle can reach it without an instance; onDestroy clears it only when it
	 * still points at this activity's view.
	 */
	private static TextView tv_address; // 标题地址
	/**
	 * Milliseconds between automatic carousel advances.
	 */
	private static final long ANIM_VIEWPAGER_DELAY = 5000;
	/**
	 * Longer first delay used after the user lifts a finger from the carousel.
	 */
	private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 10000;
	private HomeGridviewAdapter adapter;
	private Runnable animateViewPager;
	private Handler handler;
	/**
	 * Kept so onPause can cancel a fetch still in flight.
	 */
	private GetBannersTask task;
	/**
	 * Set true by a drag and false on release; the rotation runnable checks it before advancing
	 * and rescheduling itself.
	 */
	private boolean stopSliding = false;
	private ImageView service, financing, hatch; // 菜单图
	private Context mContext;
	private GridView gridview;
	private List<Pion> pionList;
	// 获取布局和地址经纬度
	MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private SharedPreferences sp_local;
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	/**
	 * Static, so its contents outlive this activity instance; onCreate replaces it with an empty
	 * list and handleResult appends to it.
	 */
	public static ArrayList<Banner> topBanners; // 顶部最新轮播广告数据
	double gao, ivgao;
	/**
	 * Receive the latitude and longitude from the location listener, in that order.
	 */
	private double infoX = 0, infoY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		WindowManager wm = ((Activity) mContext).getWindowManager();
		double width = wm.getDefaultDisplay().getWidth();
		double height = wm.getDefaultDisplay().getHeight();
		// Both are pixel heights derived from the screen width, e.g. width 1080 gives gao 600 and
		// ivgao 300; they must be set before initView reads them.
		gao = Math.round(width / 1.8);
		ivgao = Math.round(width / 3.6);
		Log.i("http_get", "-----------------NewHomeFragment-zhuye------------");
		setContentView(R.layout.fragment_new_home);
		mMapView = (MapView) findViewById(R.id.bmapView);
//百度地图
		mBaiduMap = mMapView.getMap();
		// Location updates go to myListener until onDestroy stops the client.
		mLocClient = new LocationClient(mContext);
		mLocClient.registerLocationListener(myListener);
		mLocClient.start();
		sp_local = mContext.getSharedPreferences("local", Context.MODE_PRIVATE);		
		initView();
		// Created after initView but before onResume, which calls size() on topBanners.
		topBanners = new ArrayList<Banner>();
		pionList = new ArrayList<Pion>();

		// position indexes pionList, the same list handed to the grid adapter, so the clicked cell
		// and its data line up.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent mIntent = new Intent(mContext,AdvInfoActivity.class);				
			    mIntent.putExtra("name", "1");
			    mIntent.putExtra("title", pionList.get(position).getPionName());
			    mIntent.putExtra("Id", pionList.get(position).getPionId());
				startActivity(mIntent);				
			}
		});
	}

	@Override
	public void onResume() {
		MainActivity.newHome();		
		// An empty list means nothing has loaded yet for this instance, so it fetches; otherwise
		// it reuses the loaded banners with a new adapter.
		if (topBanners.size() == 0) {
			Log.i("http_get",
					"---------------------back0-------------------");
			sendRequestForTopBanner();
		} else {
			mViewPager
					.setAdapter(new ImageSlideAdapter(mContext, topBanners, 0));
			mIndicator.setViewPager(mViewPager);
			// runnable must run before postDelayed because it creates both the handler and
			// animateViewPager.
			runnable(topBanners.size());
			handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
		}
		super.onResume();
	}

	/**
	 * 顶部滑动广告数据
	 */
	private void sendRequestForTopBanner() {
		// With no connection, no task is created and the carousel stays empty until the next
		// resume.
		if (NetworkUtils.isConnectionAvailable(mContext)) {
			task = new GetBannersTask(mContext, R.string.msg_loading);
			task.execute();
		} else {
			ToastUtils.toast(mContext, "请检查网络连接");
		}
	}

	@Override
	protected void onDestroy() {
		mLocClient.stop();
		// Drops this screen's title view, unless a newer screen has already set its own.
		if (tv_address == findViewById(R.id.tv_address)) {
			tv_address = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Stops a pending fetch while the screen is hidden.
		if (task != null) {
			task.cancel(true);
		}
		// handler stays null until runnable has run once.
		if (handler != null) {
			handler.removeCallbacks(animateViewPager);
		}
		super.onPause();
	}

	// 实现ViewPager滑动的循环
	public void runnable(final int size) {
		// Each call builds a new handler and runnable around size. With size 3 the pages go 0, 1,
		// 2, 0, and each step reposts itself after ANIM_VIEWPAGER_DELAY. Once stopSliding is true
		// the chain ends and must be posted again.
		handler = new Handler();
		animateViewPager = new Runnable() {
			public void run() {
				if (!stopSliding) {
					if (mViewPager.getCurrentItem() == size - 1) {
						mViewPager.setCurrentItem(0);
					} else {
						mViewPager.setCurrentItem(
								(mViewPager.getCurrentItem() + 1), true);
					}
					handler.postDelayed(animateViewPager,
							ANIM_VIEWPAGER_DELAY);
				}
			}
		};
	}

	/*
	 * 几个按钮的跳转事件
	 */
	@Override
	public void onClick(View v) {
		Intent mIntent;
		// Each known view opens its screen with a "title" extra; any other id, such as tv_address,
		// hits default and does nothing.
		switch (v.getId()) {
		case R.id.fragment_service: // 服务
			mIntent = new Intent(mContext, ServiceActivity.class).putExtra(
					"title", "服务");
			startActivity(mIntent);
			break;
		case R.id.fragment_financing: // 融资
			mIntent = new Intent(mContext, FinancingActivity.class).putExtra(
					"title", "融资");
			startActivity(mIntent);

			break;
		case R.id.fragment_hatch: // 孵化
			mIntent = new Intent(mContext, HatchActivity.class).putExtra(
					"title", "孵化");
			startActivity(mIntent);

			break;
		case R.id.fragment_more: // 更多
			mIntent = new Intent(mContext, VMoreActivity.class).putExtra(
					"title", "我的创业");
			startActivity(mIntent);

			break;	
		default:
			break;
		}
	}

//设置标题栏显示的地址
	public static void addressTitle(String name) {
		// Writes to the view set by the latest initView, so it needs initView to have run and
		// onDestroy not to have cleared it.
		tv_address.setText(name);
	}

	public void initView() {
		ImageView iv_title = (ImageView) findViewById(R.id.title_titleName);
		iv_title.setVisibility(1);
		tv_address = (TextView) findViewById(R.id.tv_address); // 设置标题的地址
		tv_address.setOnClickListener(this);
		tv_address.setVisibility(1);
		gridview = (GridView) findViewById(R.id.fragment_gridview);//九宫格
		// 解决选项菜单和滑动栏异步显示
		gridview.setFocusable(false);
		tv_more = (TextView) findViewById(R.id.fragment_more);
		tv_more.setOnClickListener(this);
		service = (ImageView) findViewById(R.id.fragment_service);
		service.setOnClickListener(this);
		financing = (ImageView) findViewById(R.id.fragment_financing);
		financing.setOnClickListener(this);
		hatch = (ImageView) findViewById(R.id.fragment_hatch);
		hatch.setOnClickListener(this);
		// 动态调整图片大小
		ViewGroup.LayoutParams ivp1 = service.getLayoutParams();
		// The three menu images take the ivgao height.
		ivp1.height = (int) ivgao;
		ViewGroup.LayoutParams ivp2 = financing.getLayoutParams();
		ivp2.height = (int) ivgao;
		ViewGroup.LayoutParams ivp3 = hatch.getLayoutParams();
		ivp3.height = (int) ivgao;
		// 滚动圆点
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// 顶部广告
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		// 动态调整ViewPage的高度
		ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
		// The carousel takes the gao height.
		params.height = (int) gao;
		mViewPager.setLayoutParams(params);
		// 滚动圆点改变监听
		mIndicator.setOnPageChangeListener(new PageChangeListener());
		mViewPager.setOnPageChangeListener(new PageChangeListener());
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击和滑动都不再对父控件进行处理
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE: // 手指移动
					// The first move event stops rotation; later moves skip this because
					// stopSliding is already true.
					if (handler != null && !stopSliding) {
						stopSliding = true;
						handler.removeCallbacks(animateViewPager);
					}
					break;
				case MotionEvent.ACTION_UP: // 手指松开
					// Old callbacks are removed before runnable replaces handler, because once the
					// handler is replaced the old one can no longer be reached. This leaves a
					// single rotation chain, restarted after ANIM_VIEWPAGER_DELAY_USER_VIEW.
					if (topBanners != null && topBanners.size() != 0) {
						stopSliding = false;
						if (handler != null) {
							handler.removeCallbacks(animateViewPager);
						}
						runnable(topBanners.size());
						handler.postDelayed(animateViewPager,
								ANIM_VIEWPAGER_DELAY_USER_VIEW);
					}
					break;
				default:
					break;
				}
				// Returning false lets the ViewPager still process the swipe itself.
				return false;
			}
		});
	}

	/**
	 * 点击"返回键"按钮后会执行的方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				long currentTime = System.currentTimeMillis();
				// A press arriving waitTime or more after touchTime only records the time. A
				// second press sooner exits: presses at t=0 and t=1500 exit, but t=2500 starts a
				// new window.
				if ((currentTime - touchTime) >= waitTime) {
					touchTime = currentTime;
					Log.i("http_get", "******************退出*****************");
				} else {
					CountShow.pause();
					ActivityRegister.getInstance().exit();
					consumed = true;
				}

				break;
			}

			default:
				consumed = super.onKeyDown(keyCode, event);
				break;
			}
		} else {
			// Key-up and other actions go to the default handling.
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	/**
	 * Window in milliseconds for the double back press.
	 */
	private long waitTime = 2000;
	private long touchTime = 0;

	/********************************************************
	 * 顶部滑动图片及九宫格数据接口
	 ********************************************************/
	class GetBannersTask extends MyAsyncTask {
		private Context mContext;
		private int loadingMsg;

		public GetBannersTask(Context context, int loadingMsg) {
			super(context);
			this.mContext = context;
			this.loadingMsg = loadingMsg;
		}

		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(Object... params) {
			try {
				MyHttpRequest http = new MyHttpRequest(mContext);
				String result = http.doGet(AppConfig.API_DO_ADS_INDEX);
				Log.i("http_get",
						"---------------------back01-------------------");
				// Network and JSON parse failures alike are wrapped as an error result instead of
				// being thrown.
				JSONObject mresult = new JSONObject(result);
				return new AsyncTaskResult<JSONObject>(mresult);
			} catch (Exception e) {
				return new AsyncTaskResult<JSONObject>(e);
			}
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			// On error only a toast is shown; the lists and views are left unchanged.
			if (result.getError() != null) {
				ToastUtils.toast(mContext, "网络请求失败");
				return;
			}

			JSONObject jsonResult = result.getResult();
			try {
				int code = jsonResult.getInt("code");
				// Only code 10000 with a non-null "result" is used. Banners are appended to
				// topBanners while pionList is cleared first. A missing field throws JSONException
				// partway through, leaving the items added so far.
				if (code == 10000 && !jsonResult.isNull("result")) {
					Activity mContext = (Activity) this.mContext;
					JSONArray topBanners1 = jsonResult.getJSONObject("result").getJSONArray("maplist");
					for (int i = 0; i < topBanners1.length(); i++) {
						String bannerId = topBanners1.getJSONObject(i).getString("adsId");
						String url = topBanners1.getJSONObject(i).getString("adsLogo");
						String adsName= topBanners1.getJSONObject(i).getString("adsName");
						// The second Banner argument is always null here.
						Banner banner = new Banner(bannerId, null, url,adsName);
						topBanners.add(banner);
					}
					JSONArray pion = jsonResult.getJSONObject("result").getJSONArray("pionlist");
					pionList.clear();
					for (int i = 0; i < pion.length(); i++) {
						String pionName = pion.getJSONObject(i).getString("pionName");
						String pionBrief = pion.getJSONObject(i).getString("pionBrief");
						String pionId = pion.getJSONObject(i).getString("pionId");
						String pionLogo = pion.getJSONObject(i).getString("pionLogo");
						Pion pions = new Pion(pionName, pionBrief, pionId, pionLogo);
						pionList.add(pions);
					}
					if (result != null) {
						// 顶部轮播广告
						if (topBanners != null && topBanners.size() != 0) {
							mViewPager.setAdapter(new ImageSlideAdapter(mContext,topBanners, 0));
							Log.i("http_get","---------------------back1-------------------");
							mIndicator.setViewPager(mViewPager);
							runnable(topBanners.size());
							handler.postDelayed(animateViewPager,ANIM_VIEWPAGER_DELAY);
						}
						// 下边的九宫格
						if (pionList != null && pionList.size() != 0) {
							Log.i("http_get","---------------------back2-------------------");
							adapter = new HomeGridviewAdapter(mContext,pionList);
							gridview.setAdapter(adapter);
						}
					}
				} else {
					// For other codes the server's "message" text is shown.
					ToastUtils.toast(mContext, jsonResult.getString("message"));
				}

			} catch (JSONException e) {
				// JSON errors are only logged, so the screen stays as it was.
				Log.i("error", e.getMessage());
			}
		}

		@Override
		protected void doWhatPreExecute() {
			// Without a connection it still shows the loading dialog after the toast.
			if (!NetworkUtils.isConnectionAvailable(mContext)) {
				ToastUtils.toast(mContext, "请检查网络连接");
			}
			Activity mActivity = (Activity) mContext;
			// loadingMsg is a string resource id resolved here.
			showLoadingDialog(mActivity.getString(loadingMsg));
		}

		@Override
		protected void handleCancel() {
			Log.i("network", "onCancelled() called");
		}
	}

	// 实现实位回调监听
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Only latitude and longitude are read back from this object; radius and direction are
			// just set on it.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			infoX = locData.latitude;
			infoY = locData.longitude;
			// 共享经纬度
			SharedPreferences.Editor editor = sp_local.edit();
			// Values are stored as strings built by concatenation; commit writes them
			// synchronously.
			editor.putString("local_X", infoX + ""); 
			editor.putString("local_Y", infoY + "");
			editor.commit();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	// 页面切换监听（空实现）
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	}
}
