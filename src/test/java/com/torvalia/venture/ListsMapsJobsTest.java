/*
 * Exercises the services, financing and incubation screens, from the home tiles through to their
 * detail pages, against the test server whose base URL builds every expected address. Each test
 * opens screens by clicking, then reads the outcome from started intents, list adapters, map
 * marker views, dialogs and toasts. It calls waitUntil wherever a network answer must arrive
 * first. The helpers at the end turn views into plain values, such as row titles, markers in add
 * order, legend names and the links a served page offers, so assertions compare lists of strings.
 */
package com.torvalia.venture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.dialog.FinancingDialog;
import com.torvalia.venture.dialog.HatchDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Services, financing and incubation: lists, filters, maps and detail pages, run from the home's tiles. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsMapsJobsTest extends AppTestBase {

	/** The text colour of the screens' rows, which the dialogs on white use too. */
	private static final int DARK = 0xFF333333;

	/**
	 * Runs before every test, so each one starts from the same last known GPS location; the
	 * expected distance strings and distance-filter results below, such as 3.78千米, depend on it.
	 */
	@Before
	public void deviceInHarbin() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(45.756);
		l.setLongitude(126.668);
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	@Test
	public void servicesListRowsByKindAndServicePageSharesLinksAndComments() throws Exception {
		Main main = startApp();
		login(main, "zhangsan", "123456");
		Activity service = home(main, R.id.fragment_service, ServiceActivity.class);
		assertEquals(12, ((GridView) service.findViewById(R.id.service_gridview)).getAdapter().getCount());
		// Tile 11 lists two rows, and scrolling to its end brings the no-more-data toast while the
		// rows stay at two. Tile 0 lists ten rows, then an eleventh after scrolling, which shows
		// that pages hold ten rows.
		ListActivity bang = (ListActivity) tile(service, 11, ServiceViewActivity.class);
		waitUntil(() -> rows(bang).size() == 2);
		scrollToEnd(bang);
		waitUntil(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("创业互助帮帮团", "大学生创业帮扶站"), rows(bang));
		ListActivity ip = (ListActivity) tile(service, 0, ServiceViewActivity.class);
		waitUntil(() -> rows(ip).size() == 10);
		scrollToEnd(ip);
		waitUntil(() -> rows(ip).size() == 11);
		assertEquals("知识产权", text(ip, R.id.title_center));

		clickRow(ip, 0);
		Activity info = follow(ip, ServiceInfoActivity.class);
		WebView web = info.findViewById(R.id.info_webview);
		// The share text checked next is a name, a colon and this address without its last
		// character, so it ends in accountId= rather than accountId=1.
		String url = server.base() + "financingInfoTowWeb.do?infoId=53&accountId=1";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		info.findViewById(R.id.btn_to_send_share_).performClick();
		assertEquals("冰城知识产权代理:" + url.substring(0, url.length() - 1), shared(info));
		// The links come from the page the server actually serves, so each
		// shouldOverrideUrlLoading call below passes a URL that the page offers, as a tap in the
		// WebView would.
		List<String> links = links(url);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, link(links, "tel:"));
		assertEquals("tel:0451-86419707", dialed(info));
		// The address: link is followed first; only then does the map button start an activity
		// whose infoX and infoY extras carry that address's coordinates.
		client.shouldOverrideUrlLoading(web, link(links, "address:"));
		info.findViewById(R.id.ventureinfo_tv_map).performClick();
		Intent map = shadowOf(info).getNextStartedActivity();
		assertEquals(45.7604, map.getDoubleExtra("infoX", 0), 0);
		assertEquals(126.6641, map.getDoubleExtra("infoY", 0), 0);
		// Following the comments link and finishing its load shows the back button. With no
		// setCanGoBack call here, back is expected to load the first address again, whereas the
		// later entry-page test sets canGoBack and expects goBack.
		String comments = link(links, "selecteallcomment");
		client.shouldOverrideUrlLoading(web, comments);
		client.onPageFinished(web, comments);
		View back = info.findViewById(R.id.ventureinfo_goback_);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void loanMentorAndAllianceTilesListTheirRows() {
		Main main = startApp();
		Activity fin = home(main, R.id.fragment_financing, FinancingActivity.class);
		// Financing tiles 3 and 5 each list two rows; incubation tile 5's second row opens the
		// detail page for account 152.
		assertEquals(9, ((GridView) fin.findViewById(R.id.service_gridview)).getAdapter().getCount());
		assertEquals(List.of("周文博", "吴晓梅"), rows(listed(fin, 3)));
		assertEquals(List.of("哈尔滨银行创业贷", "龙江银行小微贷"), rows(listed(fin, 5)));
		Activity hatch = home(main, R.id.fragment_hatch, HatchActivity.class);
		assertEquals(6, ((GridView) hatch.findViewById(R.id.service_gridview)).getAdapter().getCount());
		ListActivity union = listed(hatch, 5);
		assertEquals(List.of("哈尔滨孵化器联盟", "黑龙江众创空间联盟"), rows(union));
		clickRow(union, 1);
		assertEquals("152", follow(union, VentureInfoActivity.class).getIntent().getStringExtra("accountId"));
	}

	@Test
	public void projectListPagesFiltersAndOpensEntry() {
		ListActivity v = (ListActivity) tile(home(startApp(), R.id.fragment_financing, FinancingActivity.class), 4,
				ViewActivity.class);
		waitUntil(() -> rows(v).size() == 10);
		scrollToEnd(v);
		waitUntil(() -> rows(v).size() == 12);
		// Filters add up, and position 0 clears only its own header. Traced: 12 rows, field 1
		// leaves 3, amount 1 cuts that to 1. With field back at 0 and phase 3, the amount choice
		// still applies, leaving one row.
		choose(v, R.id.titlename_box_1_field, 1);
		assertEquals("互联网", text(v, R.id.titlename_box_1_field));
		assertEquals(List.of("冰城智慧停车", "雪乡民宿预订平台", "北疆冷链物流云"), rows(v));
		choose(v, R.id.titlename_box_1_amount, 1);
		assertEquals("50万以下", text(v, R.id.titlename_box_1_amount));
		assertEquals(List.of("雪乡民宿预订平台"), rows(v));
		choose(v, R.id.titlename_box_1_field, 0);
		choose(v, R.id.titlename_box_1_phase, 3);
		assertEquals("成长期", text(v, R.id.titlename_box_1_phase));
		assertEquals(List.of("龙江有机大米电商"), rows(v));
		clickRow(v, 0);
		assertEquals("102", follow(v, VentureInfoActivity.class).getIntent().getStringExtra("accountId"));
		// The map shows all 12 entries as markers, the count from before any filter, and hides the
		// list's container.
		v.findViewById(R.id.btn_to_send_map).performClick();
		waitUntil(() -> markers(v).size() == 12);
		assertEquals(View.GONE, v.findViewById(R.id.acctive_view_ll_listview).getVisibility());
	}

	@Test
	public void agencyMapNumberedMarkersPanelAndDistanceFilter() {
		Activity v = tile(home(startApp(), R.id.fragment_financing, FinancingActivity.class), 1, ViewActivity.class);
		// Six numbered markers appear. Clicking the second shows its panel, tapping the bare map
		// surface hides it, and clicking the panel itself opens the entry for account 114.
		waitUntil(() -> markers(v).size() == 6);
		assertTrue(numbered(markers(v)));
		markers(v).get(1).performClick();
		View panel = v.findViewById(R.id.activity_view_info);
		assertEquals("哈尔滨天使投资中心", text(v, R.id.activity_view_title));
		surface(v).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		markers(v).get(1).performClick();
		panel.performClick();
		assertEquals("114", follow(v, VentureInfoActivity.class).getIntent().getStringExtra("accountId"));
		// The 1千米 choice leaves a single marker, whose panel names a different entry from the one
		// picked before.
		choose(v, R.id.titlename_box_1_phase, 1);
		assertEquals("1千米", text(v, R.id.titlename_box_1_phase));
		waitUntil(() -> markers(v).size() == 1);
		markers(v).get(0).performClick();
		assertEquals("龙江创投基金", text(v, R.id.activity_view_title));
	}

	@Test
	public void incubatorMapThenListWithDistanceAndAreaFilters() {
		Activity hatch = home(startApp(), R.id.fragment_hatch, HatchActivity.class);
		// This screen opens as a map of 11 numbered markers; btn_to_send_box switches it to the
		// list, which pages as 10 rows, then 11.
		ListActivity box = (ListActivity) tile(hatch, 2, HatchBoxActivity.class);
		waitUntil(() -> markers(box).size() == 11);
		assertTrue(numbered(markers(box)));
		box.findViewById(R.id.btn_to_send_box).performClick();
		waitUntil(() -> rows(box).size() == 10);
		scrollToEnd(box);
		waitUntil(() -> rows(box).size() == 11);
		// Distance and area combine: of 11 rows, 5千米 leaves 6, and the third area row cuts those
		// to 2.
		choose(box, R.id.titlename_distance, 3);
		assertEquals("5千米", text(box, R.id.titlename_distance));
		assertEquals(6, rows(box).size());
		choose(box, R.id.titlename_area, 2);
		assertEquals("道里区", text(box, R.id.titlename_area));
		assertEquals(List.of("南岗创业孵化基地", "工大创业孵化中心"), rows(box));
	}

	@Test
	public void investmentMapMarkerPanelDistanceAndLegend() throws Exception {
		Activity map = tile(home(startApp(), R.id.fragment_financing, FinancingActivity.class), 0, FMapActivity.class);
		// The marker count is taken from the server's own maplist, so the test follows whatever
		// entries the server holds.
		int entries = maplist("financingMap.do").length();
		waitUntil(() -> markers(map).size() == entries);
		markers(map).get(1).performClick();
		View panel = map.findViewById(R.id.activity_view_info);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("龙江有机大米电商", text(map, R.id.activity_view_title));
		// The panel's second line is the distance, then " | ", then the address.
		assertEquals("3.78千米 | 哈尔滨市道里区靖宇街7号", text(map, R.id.activity_view_tv_info_distance));
		surface(map).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		markers(map).get(1).performClick();
		panel.performClick();
		assertEquals("102", follow(map, VentureInfoActivity.class).getIntent().getStringExtra("accountId"));
		map.findViewById(R.id.btn_all_show_types).performClick();
		Dialog legend = ShadowDialog.getLatestDialog();
		assertTrue(legend instanceof FinancingDialog);
		assertEquals(List.of("投资机构", "创业项目"), legend(legend));
	}

	@Test
	public void hatchMapIconPerKindAndLegend() throws Exception {
		Activity map = tile(home(startApp(), R.id.fragment_hatch, HatchActivity.class), 0, HMapActivity.class);
		JSONArray all = maplist("hatchMap.do");
		waitUntil(() -> markers(map).size() == all.length());
		int[] icon = { R.drawable.fh1, R.drawable.fh2, R.drawable.fh3, R.drawable.fh4, R.drawable.fh5 };
		for (int i = 0; i < all.length(); i++) {
			// The icon is chosen by accountPart, with 4 mapping to fh1 through 8 to fh5. For
			// example, accountPart 6 gives icon[2], which is fh3. The loop also expects markers to
			// be added in maplist order.
			Bitmap kind = BitmapFactory.decodeResource(map.getResources(), icon[all.getJSONObject(i).getInt("accountPart") - 4]);
			assertTrue(icon(markers(map).get(i)).sameAs(kind));
		}
		map.findViewById(R.id.btn_all_show_types).performClick();
		Dialog legend = ShadowDialog.getLatestDialog();
		assertTrue(legend instanceof HatchDialog);
		assertEquals(List.of("孵化器", "国家级孵化器", "大学科技园", "众创空间", "创业导师"), legend(legend));
	}

	@Test
	public void entryPageLinksMenuMapAndSecondPage() throws Exception {
		ListActivity v = (ListActivity) tile(home(startApp(), R.id.fragment_financing, FinancingActivity.class), 4,
				ViewActivity.class);
		waitUntil(() -> !rows(v).isEmpty());
		clickRow(v, 0);
		Activity info = follow(v, VentureInfoActivity.class);
		WebView web = info.findViewById(R.id.info_webview);
		String url = server.base() + "financingInfoWeb.do?accountId=1&infoMark=1";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		List<String> links = links(url);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, link(links, "tel:"));
		assertEquals("tel:0451-86007919", dialed(info));
		View menu = info.findViewById(R.id.ventureinfo_layout);
		client.shouldOverrideUrlLoading(web, link(links, "address:"));
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Without a package named com.baidu.BaiduMap, the route item only toasts and closes the
		// menu. After installPackage, the same item starts an intent aimed at that package, with
		// the entry's coordinates as its destination.
		info.findViewById(R.id.ventureinfo_tv_1).performClick();
		assertEquals("请安装百度地图客户端", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, menu.getVisibility());
		PackageInfo baiduMap = new PackageInfo();
		baiduMap.packageName = "com.baidu.BaiduMap";
		shadowOf(info.getPackageManager()).installPackage(baiduMap);
		client.shouldOverrideUrlLoading(web, link(links, "address:"));
		info.findViewById(R.id.ventureinfo_tv_1).performClick();
		Intent route = shadowOf(info).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", route.getPackage());
		assertTrue(route.getDataString().contains("destination=latlng:45.7527,126.6732"));
		assertEquals(View.GONE, menu.getVisibility());
		// Each menu item closes the menu, so the address: link is followed again before every item
		// to reopen it.
		client.shouldOverrideUrlLoading(web, link(links, "address:"));
		info.findViewById(R.id.ventureinfo_tv_2).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		client.shouldOverrideUrlLoading(web, link(links, "address:"));
		info.findViewById(R.id.ventureinfo_tv_map).performClick();
		Activity map = follow(info, MapActivity.class);
		assertEquals(45.7527, map.getIntent().getDoubleExtra("infoX", 0), 0);
		assertEquals(126.6732, map.getIntent().getDoubleExtra("infoY", 0), 0);
		waitUntil(() -> markers(map).size() == 1);
		markers(map).get(0).performClick();
		// The single marker is child 0 of the surface, so the view that its click adds, holding
		// the entry's name, is child 1.
		assertEquals("冰城智慧停车", ((TextView) surface(map).getChildAt(1)).getText().toString());

		// The second page loads in the same WebView; once setCanGoBack(true) is set, back calls
		// goBack exactly once and hides again.
		String second = link(links, "financingInfoTowWeb");
		client.shouldOverrideUrlLoading(web, second);
		assertEquals(second, shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, second);
		View back = info.findViewById(R.id.ventureinfo_goback_);
		assertEquals(View.VISIBLE, back.getVisibility());
		shadowOf(web).setCanGoBack(true);
		back.performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(View.GONE, back.getVisibility());
	}

	@Test
	public void entryMoreMenuSharesAndCollectsForTheAccount() {
		Main main = startApp();
		ListActivity v = (ListActivity) tile(home(main, R.id.fragment_financing, FinancingActivity.class), 4,
				ViewActivity.class);
		waitUntil(() -> !rows(v).isEmpty());
		clickRow(v, 1);
		Activity info = follow(v, VentureInfoActivity.class);
		// Row 1 is the entry of account 102, and its share text is the title, a colon and its page
		// address.
		more(info, R.id.dialog_more_share);
		assertEquals("龙江有机大米电商:" + server.base() + "financingInfoWeb.do?accountId=102&infoMark=1", shared(info));
		// Collecting first needs a login. After logging in on main, the same detail screen
		// collects, and the collection list then shows this entry first.
		more(info, R.id.dialog_more_collect);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		login(main, "zhangsan", "123456");
		more(info, R.id.dialog_more_collect);
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		main.findViewById(R.id.account_collection).performClick();
		ListActivity mine = (ListActivity) follow(main, CollentionActivity.class);
		waitUntil(() -> !rows(mine).isEmpty());
		assertEquals("龙江有机大米电商", rows(mine).get(0));
	}

	@Test
	public void listAnswerFailuresToastMessageOrNetworkError() {
		Activity service = home(startApp(), R.id.fragment_service, ServiceActivity.class);
		// The canned failure's message field is what the toast must show.
		server.fail("serviceProject.do", "message", "服务维护中");
		tile(service, 0, ServiceViewActivity.class);
		waitUntil(() -> "服务维护中".equals(ShadowToast.getTextOfLatestToast()));
		// Pointing the list URL at an address where the request cannot succeed exercises the
		// network-error toast instead of a server message.
		AppConfig.API_DO_SERVICEPROJECT = "http://127.0.0.1:1/VenExcange/api/serviceProject.do?";
		tile(service, 0, ServiceViewActivity.class);
		waitUntil(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void listsLoadAgainAfterRefusedPageAndPastPage50() throws Exception {
		Main main = startApp();
		// Each list is first brought to its first page of 10 rows, the state loadMoreRecovers
		// starts from, together with that list's request path. The incubation box must first be
		// switched from its map to its list.
		ListActivity ip = (ListActivity) tile(home(main, R.id.fragment_service, ServiceActivity.class), 0,
				ServiceViewActivity.class);
		waitUntil(() -> rows(ip).size() == 10);
		loadMoreRecovers(ip, "serviceProject.do");
		ListActivity v = (ListActivity) tile(home(main, R.id.fragment_financing, FinancingActivity.class), 4,
				ViewActivity.class);
		waitUntil(() -> rows(v).size() == 10);
		loadMoreRecovers(v, "financingList.do");
		ListActivity box = (ListActivity) tile(home(main, R.id.fragment_hatch, HatchActivity.class), 2,
				HatchBoxActivity.class);
		waitUntil(() -> markers(box).size() == 11);
		box.findViewById(R.id.btn_to_send_box).performClick();
		waitUntil(() -> rows(box).size() == 10);
		loadMoreRecovers(box, "hatchList.do");
	}

	// ---- helpers: the user's taps and what the screen shows ----

	private Activity home(Main main, int tile, Class<? extends Activity> opens) {
		// Clicks a home tile and passes the started screen to follow, along with the class it must
		// be.
		main.findViewById(tile).performClick();
		return follow(main, opens);
	}

	private Activity tile(Activity grid, int pos, Class<? extends Activity> opens) {
		GridView g = grid.findViewById(R.id.service_gridview);
		// The click gets a fresh view built by the adapter, so it does not depend on the grid
		// having laid the tile out; the position doubles as the item id.
		g.performItemClick(g.getAdapter().getView(pos, null, g), pos, pos);
		return follow(grid, opens);
	}

	private ListActivity listed(Activity grid, int pos) {
		ListActivity l = (ListActivity) tile(grid, pos, ServiceViewActivity.class);
		waitUntil(() -> !rows(l).isEmpty());
		return l;
	}

	private static List<String> rows(ListActivity a) {
		List<String> names = new ArrayList<>();
		ListAdapter ad = a.getListAdapter();
		// Each title comes from a row view built by the adapter, so rows off screen count too.
		// While the adapter is still null, before the first answer, the result is an empty list.
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			names.add(((TextView) ad.getView(i, null, a.getListView()).findViewById(R.id.lv_item_title)).getText().toString());
		return names;
	}

	private static void clickRow(ListActivity a, int pos) {
		ListView l = a.getListView();
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
	}

	private static void scrollToEnd(ListActivity a) {
		// Selecting the last row is what brings the next page. The adapter is read directly, so
		// callers wait for a first page before calling.
		a.getListView().setSelection(a.getListAdapter().getCount() - 1);
	}

	/** Opens a filter header's popup, picks a row and waits for the list request it sends. */
	private static void choose(Activity a, int header, int pos) {
		a.findViewById(header).performClick();
		// The popup is found as the application's latest popup window, so this must directly
		// follow the header click that opened it.
		ListView l = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.spiner_listview);
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The map surface; its children are the markers in the order they were added. */
	private static ViewGroup surface(Activity a) {
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.bmapView)).getChildAt(0);
	}

	private static List<View> markers(Activity a) {
		// Markers are read fresh on every call, in add order, so index i is the marker numbered i
		// + 1. Callers call again after each filter instead of keeping an old list.
		List<View> l = new ArrayList<>();
		for (int i = 0; i < surface(a).getChildCount(); i++)
			l.add(surface(a).getChildAt(i));
		return l;
	}

	private static Bitmap icon(View marker) {
		// Each marker is expected to be an ImageView showing a BitmapDrawable; any other view
		// throws a ClassCastException.
		return ((BitmapDrawable) ((ImageView) marker).getDrawable()).getBitmap();
	}

	/** Whether marker i shows the number i + 1, drawn as the app's marker_view draws it. */
	private static boolean numbered(List<View> markers) {
		for (int i = 0; i < markers.size(); i++) {
			// Each expected label is rendered as the marker would be. It is measured with 0 specs,
			// which are UNSPECIFIED, to get its natural size, laid out at that size and drawn into
			// an ARGB_8888 bitmap. sameAs then compares pixels, which is meaningful only because
			// the class runs in NATIVE graphics mode.
			View label = LayoutInflater.from(context()).inflate(R.layout.marker_view, null);
			((TextView) label.findViewById(R.id.marker_view_num)).setText(String.valueOf(i + 1));
			label.measure(0, 0);
			label.layout(0, 0, label.getMeasuredWidth(), label.getMeasuredHeight());
			Bitmap drawn = Bitmap.createBitmap(label.getWidth(), label.getHeight(), Bitmap.Config.ARGB_8888);
			label.draw(new Canvas(drawn));
			if (!icon(markers.get(i)).sameAs(drawn))
				return false;
		}
		return true;
	}

	private static List<String> legend(Dialog d) {
		ViewGroup list = d.findViewById(R.id.legend_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// The name is each legend row's second child, and each name's colour is asserted along
			// the way.
			TextView name = (TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(1);
			assertEquals(DARK, name.getCurrentTextColor());
			names.add(name.getText().toString());
		}
		return names;
	}

	private static void more(Activity info, int item) {
		// btn_to_send_share opens the menu, not the btn_to_send_share_ used on the service page.
		// The chosen item's colour is checked before it is clicked.
		info.findViewById(R.id.btn_to_send_share).performClick();
		TextView choice = ShadowDialog.getLatestDialog().findViewById(item);
		assertEquals(DARK, choice.getCurrentTextColor());
		choice.performClick();
	}

	private static String dialed(Activity a) {
		// The next started activity must be a dial intent; its data, such as tel:0451-86007919, is
		// returned.
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		return dial.getDataString();
	}

	private JSONArray maplist(String path) throws Exception {
		// The list is read straight from the server's JSON, under result and then maplist, so
		// tests can size and index their expectations by it.
		return new JSONObject(get(server.base() + path)).getJSONObject("result").getJSONArray("maplist");
	}


	/** The links of a page the server serves, as its WebView hands them on. */
	private static List<String> links(String url) throws Exception {
		List<String> l = new ArrayList<>();
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(get(url));
		while (m.find())
			l.add(m.group(1).replace("&amp;", "&"));
		return l;
	}

	private static String link(List<String> links, String part) {
		for (String s : links)
			if (s.contains(part))
				return s;
		// The first link containing the part wins; if none does, the test fails and every link is
		// listed.
		throw new AssertionError("no " + part + " link in " + links);
	}
}
