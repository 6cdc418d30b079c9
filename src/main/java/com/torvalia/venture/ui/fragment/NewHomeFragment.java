/*
 * Shows the home page: a banner pager that slides on its own and is sized from the screen width,
 * three category images, a grid of items, and a Baidu map whose location fixes are saved to
 * preferences. onCreateView sizes and wires the views, starts the location client and creates
 * empty banner and grid lists. onResume then fetches banners and grid items through
 * GetBannersTask, or rebinds the banners it already holds. runnable builds the timer step that
 * advances the pager, which onResume, handleResult and the touch listener post on the handler;
 * onPause cancels both the task and the timer.
 */
package com.torvalia.venture.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.torvalia.venture.R;
import com.torvalia.venture.ServiceActivity;
import com.torvalia.venture.VMoreActivity;
import com.torvalia.venture.adapter.HomeGridviewAdapter;
import com.torvalia.venture.adapter.ImageSlideAdapter;
import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.item.Banner;
import com.torvalia.venture.item.Pion;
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
 * 主页
 * 
 */
@SuppressLint("NewApi")
public class NewHomeFragment extends Fragment implements View.OnClickListener {

	private View view;

	/**
	 * Delay between automatic page turns, in milliseconds.
	 */
	private static final long ANIM_VIEWPAGER_DELAY = 5000;
	/**
	 * Longer pause after the user lifts a finger, so a page they swiped to stays in view before
	 * sliding resumes.
	 */
	private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 10000;

	private Context mContext;
	private ViewPager mViewPager;
	private PageIndicator mIndicator;
	/**
	 * Static and public, but onCreateView replaces it with an empty list, so each new view fetches
	 * again; onResume uses its size to choose between fetching and rebinding.
	 */
	public static ArrayList<Banner> topBanners;
	private GetBannersTask task;
	/**
	 * Recreated on each runnable call; the current instance is the one that onPause and the touch
	 * listener clear.
	 */
	private Handler handler;
	/**
	 * Self-reposting slide step built by runnable for the current banner count.
	 */
	private Runnable animateViewPager;
	/**
	 * Set while the user drags the pager; a queued step that runs while it is true does nothing
	 * and does not repost, which ends the cycle.
	 */
	private boolean stopSliding = false;
	MapView mMapView = null;
	private BaiduMap mBaiduMap;
	/**
	 * Backing list for the grid adapter; grid clicks index into it by position.
	 */
	private List<Pion> pionList;
	/**
	 * Banner pager height in pixels, set in onCreateView.
	 */
	double gao;
	private TextView tv_more;
	private ImageView service;
	private ImageView financing;
	private ImageView hatch;
	private GridView gridview;
	private HomeGridviewAdapter adapter;
	/**
	 * Height shared by the three category images.
	 */
	double ivgao;
	LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Last latitude and longitude from the location listener, 0.0 until a fix arrives.
     */
    private double infoX = 0.0;
	private double infoY = 0.0;
	/**
	 * The "local" preferences that each location fix is written to.
	 */
	private SharedPreferences sp_local;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		//获取窗口尺寸
		WindowManager wm = ((Activity)mContext).getWindowManager();
		double width = wm.getDefaultDisplay().getWidth();
		double h = wm.getDefaultDisplay().getHeight();
		// Both heights come from the width alone; a width of 1080 gives a pager 600 px tall
		// (1080/1.8) and category images 300 px tall (1080/3.6).
		gao=Math.round((width/1.8));
		ivgao = Math.round((width/3.6));
		Log.i("http_get", "-----------------NewHomeFragment-zhuye------------");
		view = inflater.inflate(R.layout.fragment_new_home, container, false);
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Location updates begin when the view is created and end when it is destroyed. Each fix
		// is written to the "local" preferences by MyLocationListenner.
		mLocClient = new LocationClient(mContext);
        mLocClient.registerLocationListener(myListener);
        mLocClient.start();
        sp_local = mContext.getSharedPreferences("local",Context.MODE_PRIVATE);
		// initView needs view and the size fields set above, and must run before gridview is used
		// below.
		initView();
		topBanners = new ArrayList<Banner>();
		pionList = new ArrayList<Pion>();

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Opens the detail activity for the tapped item with a fixed name extra of "1"
				// plus the item's name and id; position matches pionList because the grid adapter
				// is built from that list.
				Intent mIntent = new Intent(NewHomeFragment.this.getActivity(), AdvInfoActivity.class);
				mIntent.putExtra("name", "1");
				mIntent.putExtra("title", pionList.get(position).getPionName());
				mIntent.putExtra("Id", pionList.get(position).getPionId());
				NewHomeFragment.this.startActivity(mIntent);
			}
		});
		return view;
		
	}

	@Override
	public void onResume() {

		// An empty list means there is no data yet, so it fetches; otherwise the held banners are
		// rebound and sliding restarts, because onPause removed the pending step.
		if(topBanners.size() == 0){
			Log.i("http_get", "---------------------back0-------------------");
			sendRequestForTopBanner();
		} else {
			mViewPager.setAdapter(new ImageSlideAdapter(mContext, topBanners,0));	
			mIndicator.setViewPager(mViewPager);
			runnable(topBanners.size());
			handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
		}

		super.onResume();
	}
	private void sendRequestForTopBanner() {
		// Starts GetBannersTask only when a connection is available; offline it shows a toast, and
		// the pager stays empty until the next resume.
		if (NetworkUtils.isConnectionAvailable(mContext)) {
			task = new GetBannersTask(mContext, R.string.msg_loading);
			task.execute();
		} else {
			ToastUtils.toast(mContext,"请检查网络连接");
		}
	}

	@Override
	public void onDestroyView() {
		// Stops the client started in onCreateView, so no more fixes arrive once the map view is
		// gone.
		mLocClient.stop();
		super.onDestroyView();
	}

	@Override
	public void onPause() {

		// Cancels a banner request still in flight and removes the pending slide step, so nothing
		// fires while paused; onResume starts sliding again.
		if (task != null) task.cancel(true);
		if (handler != null) handler.removeCallbacks(animateViewPager);
		super.onPause();
	}


	/**
	 * Builds a new handler and a slide step bound to size but does not post it; callers post it.
	 * With size 3, pages advance 0, 1, 2 and then wrap to 0 through the one-argument
	 * setCurrentItem, each step reposting itself after ANIM_VIEWPAGER_DELAY.
	 */
	public void runnable(final int size) {

		handler = new Handler();
		animateViewPager = new Runnable() {
			public void run() {
				// While the user drags, the step neither moves nor reposts, so the cycle stops
				// until ACTION_UP posts a fresh one.
				if (!stopSliding) {
					if (mViewPager.getCurrentItem() == size - 1) {
						mViewPager.setCurrentItem(0);
					} else {
						mViewPager.setCurrentItem(
								mViewPager.getCurrentItem() + 1, true);
					}
					handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
				}				
			}
		};

	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		// Each category image or the "more" text opens its own activity with a title extra; other
		// ids are ignored.
		switch (v.getId()) {
		
		case R.id.fragment_service:			// 服务
			mIntent = new Intent(NewHomeFragment.this.getActivity(), ServiceActivity.class).putExtra("title",	"服务");
			NewHomeFragment.this.startActivity(mIntent);
			break;
		case R.id.fragment_financing:// 融资
			mIntent = new Intent(NewHomeFragment.this.getActivity(),FinancingActivity.class).putExtra("title","融资");
			NewHomeFragment.this.startActivity(mIntent);
			break;
		case R.id.fragment_hatch:// 孵化
			mIntent = new Intent(NewHomeFragment.this.getActivity(),HatchActivity.class).putExtra("title", "孵化");
			NewHomeFragment.this.startActivity(mIntent);
			break;
		case R.id.fragment_more:// 查看更多-我的创业
			mIntent = new Intent(NewHomeFragment.this.getActivity(),VMoreActivity.class).putExtra("title", "我的创业");
			NewHomeFragment.this.startActivity(mIntent);
			break;
		
		}

	}

	/**
	 * 
	 * 初始化
	 */
	public void initView() {

		gridview = (GridView) view.findViewById(R.id.fragment_gridview);
		gridview.setFocusable(false);
		// 查看更多-我的创业
		tv_more = (TextView) view.findViewById(R.id.fragment_more);
		tv_more.setOnClickListener(this);
		// 服务
		service = (ImageView) view.findViewById(R.id.fragment_service);
		service.setOnClickListener(this);
		// 融资
		financing = (ImageView) view.findViewById(R.id.fragment_financing);
		financing.setOnClickListener(this);
		//孵化
		hatch = (ImageView) view.findViewById(R.id.fragment_hatch);
		hatch.setOnClickListener(this);
		
		// The category images take the ivgao height; their params are changed in place before the
		// views are first laid out.
		ViewGroup.LayoutParams ivp1 = service.getLayoutParams();
	    ivp1.height = (int) ivgao;
		ViewGroup.LayoutParams ivp2= financing.getLayoutParams();
	    ivp2.height = (int) ivgao;
		ViewGroup.LayoutParams ivp3= hatch.getLayoutParams();
		ivp3.height = (int) ivgao;
		//广告栏
		mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
		//取控件当前的布局参数
		ViewGroup.LayoutParams params =mViewPager.getLayoutParams();
	    params.height = (int) gao; 
	    mViewPager.setLayoutParams(params);
		mIndicator.setOnPageChangeListener(new PageChangeListener());
		mViewPager.setOnPageChangeListener(new PageChangeListener());
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 阻止父容器拦截触摸事件
				v.getParent()
						.requestDisallowInterceptTouchEvent(true);
				// A drag (ACTION_MOVE) sets stopSliding and removes the pending step; lifting the
				// finger (ACTION_UP) clears the flag, rebuilds the step and posts it after 10
				// seconds, but only once banners exist.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (topBanners != null && topBanners.size() != 0) {
						stopSliding = false;
						if (handler != null) handler.removeCallbacks(animateViewPager);
						runnable(topBanners.size());
						handler.postDelayed(animateViewPager,
								ANIM_VIEWPAGER_DELAY_USER_VIEW);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (handler != null && !stopSliding) {
						stopSliding = true;
						handler.removeCallbacks(animateViewPager);
					}
					break;
				default:
					break;

				}
				// Returning false leaves the event unconsumed, so the ViewPager still handles its
				// own swipe.
				return false;
			}
		});

	}
	/**
	 * 广告栏
	 *
	 */
	class GetBannersTask extends MyAsyncTask {
		
		/**
		 * Context passed in; it is cast to Activity for the loading dialog and the pager adapter,
		 * so it must be an Activity.
		 */
		private Context mContext;
		/**
		 * String resource id shown in the loading dialog.
		 */
		private int loadingMsg;

		public GetBannersTask(Context context, int loadingMsg) {
			super(context);
			this.mContext = context;
			this.loadingMsg = loadingMsg;
		}

		@Override
		protected AsyncTaskResult doWhatInBackground(Object... params) {
			// Any failure, from the request or from parsing the body as JSON, is wrapped in the
			// result instead of thrown, and handleResult treats it as an error.
			try {
				MyHttpRequest request = new MyHttpRequest(mContext);
				String result = request.doGet(AppConfig.API_DO_ADS_INDEX);
				Log.i("http_get", "---------------------back01-------------------");
				JSONObject mresult = new JSONObject(result);
				return new AsyncTaskResult<JSONObject>(mresult);
				
			} catch (Exception e) {
				return new AsyncTaskResult<JSONObject>(e);
			}
		}

		@Override 
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			// On error it only shows a toast and leaves both lists and views unchanged.
			if (result.getError() != null) {
				ToastUtils.toast(this.mContext, "网络请求失败");
				return;
			} else {
				JSONObject jsonResult = result.getResult();
				try {
					// Only code 10000 with a non-null result object is parsed; any other code
					// shows the server's message field as a toast.
					if (jsonResult.getInt("code") == 10000 &&
							!jsonResult.isNull("result")) {
						Activity mContext = (Activity) this.mContext;
						JSONArray banners = jsonResult.getJSONObject(
								"result").getJSONArray("maplist");
						int i =0;
						for (i=0; i<banners.length(); i++) {
							// Each maplist entry becomes a Banner from adsId, adsLogo and adsName;
							// a missing key throws JSONException, which the catch below only logs,
							// leaving the views unbound.
							String bannerId = banners.getJSONObject(i).getString("adsId");
							String url = banners.getJSONObject(i).getString("adsLogo");
							String adsName = banners.getJSONObject(i).getString("adsName");
							Banner banner = new Banner(bannerId,null, url,adsName);
							// Banners are appended without clearing, as onResume requests only when
							// topBanners is empty; the grid list is cleared before its items.
							topBanners.add(banner);
						}
						
						JSONArray pion = jsonResult.getJSONObject("result").getJSONArray(
								"pionlist");
						
						pionList.clear();
						for(i=0; i<pion.length(); i++){
							// Each pionlist entry must carry pionName, pionBrief, pionId and
							// pionLogo.
							String pionName = pion.getJSONObject(i).getString("pionName");
							String pionBrief = pion.getJSONObject(i).getString("pionBrief");
							String pionId = pion.getJSONObject(i).getString("pionId");
							String pionLogo = pion.getJSONObject(i).getString("pionLogo");
							Pion pions = new Pion(pionName,pionBrief,pionId,pionLogo);
							pionList.add(pions);
						}
						
						//banner的数据
						if (result != null) {
							// Binding happens only for non-empty lists; with banners, sliding
							// starts after ANIM_VIEWPAGER_DELAY just as it does in onResume.
							if (topBanners != null && topBanners.size() != 0) {
								mViewPager.setAdapter(new ImageSlideAdapter(mContext, topBanners,0));
								Log.i("http_get", "---------------------back1-------------------");
								mIndicator.setViewPager(mViewPager);
								runnable(topBanners.size());
								handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
							}
							//网格列表适配器
							if(pionList!=null&&pionList.size()!=0){
								Log.i("http_get", "---------------------back2-------------------");
								// A new adapter is built on each successful load, over the same
								// pionList instance that the grid click handler reads.
								adapter = new HomeGridviewAdapter(this.mContext,pionList);
								gridview.setAdapter(adapter);
							}
						}
					} else {

						ToastUtils.toast(mContext, jsonResult.getString("message"));
					}
				} catch (JSONException e) {
					// Parse errors are only logged, with no toast.
					Log.i("error", e.getMessage());
				}

			}
		}

		@Override
		protected void doWhatPreExecute() {

			// Being offline only adds a toast; the loading dialog below is still shown.
			if (!NetworkUtils.isConnectionAvailable(mContext)) {
				ToastUtils.toast(mContext, "请检查网络连接");
			}
			Activity mActivity = (Activity) mContext;
			showLoadingDialog(mActivity.getString(loadingMsg));

		}

		@Override
		protected void handleCancel() {
			Log.i("network", "onCancelled() called");
		}
	}
	
	/**
	 * 百度地图定位
	 *
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 为空时不处理新接收的位置
			if (location == null || NewHomeFragment.this.mMapView == null)
				return;
			// Each fix becomes MyLocationData with a fixed direction; its latitude is stored as
			// local_X and its longitude as local_Y, both as decimal strings.
			MyLocationData locData = new MyLocationData.Builder()

					.accuracy(location.getRadius())
					// 方向固定为100
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			infoX = locData.latitude;
			infoY = locData.longitude;
			SharedPreferences.Editor editor = sp_local.edit();
			editor.putString("local_X", infoX+"");
			editor.putString("local_Y", infoY+"");
			// commit() writes synchronously, so the "local" preferences hold the new fix once this
			// returns.
			editor.commit();
		}

		/**
		 * Left empty, so POI results are not handled.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	/**
	 * Every callback is empty, so registering it on the indicator and the pager adds no
	 * page-change behavior.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

}
