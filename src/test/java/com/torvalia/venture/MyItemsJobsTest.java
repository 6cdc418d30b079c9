/*
 * Covers the account and more screens: collections, comments with their unread badge, feedback,
 * version update, about, sharing the app, the startup list and the attention choices. Tests log in
 * where a screen needs an account, open screens by clicks, and check toasts, started intents and
 * list rows. They often re-read the server's pages afterwards to confirm a change was stored.
 * Lists are read through their adapters. Where a list must reload on resume, its
 * ActivityController is kept so the test can pause and resume it.
 */
package com.torvalia.venture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torvalia.venture.ui.fragment.AccountFragment;
import com.torvalia.venture.util.CountShow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** My collections, my comments, feedback, update, about, share the app and my startup list. */
public class MyItemsJobsTest extends AppTestBase {

	@Test
	public void collectionsPageOpenCallMapRouteAndCancel() throws Exception {
		Main main = startApp();
		login(main, "zhangsan", "123456");
		main.findViewById(R.id.account_collection).performClick();
		// The controller is kept so that pause and resume can be driven later, once an entry has
		// been deleted.
		ActivityController<? extends Activity> listCtl = controller(main, CollentionActivity.class).setup();
		ListActivity coll = (ListActivity) listCtl.get();
		loadAll(coll, 10, 11);

		// The first row's title is kept, to check at the end that it has left the list.
		String name = text(coll, 0, R.id.lv_item_title);
		ListView list = coll.getListView();
		list.performItemClick(row(list, 0), 0, 0);
		CollentionInfoActivity info = (CollentionInfoActivity) follow(coll, CollentionInfoActivity.class);
		WebView web = (WebView) info.findViewById(R.id.info_webview);
		String page = server.base() + "financingInfoWeb.do?infoMark=1&accountId=113";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		String html = get(page);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// Every expected value here, the number and the coordinates alike, is read from the served
		// page, so the test follows the server's data.
		String tel = link(html, "tel:");
		client.shouldOverrideUrlLoading(web, tel);
		Intent dial = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(tel, dial.getDataString());

		String address = link(html, "address:");
		// The address link carries its coordinates as infoX=...,infoY=.... The two captured
		// numbers are then expected both in the map extras and in the route's destination=latlng.
		Matcher xy = Pattern.compile("infoX=([\\d.]+),infoY=([\\d.]+)").matcher(address);
		assertTrue(xy.find());
		client.shouldOverrideUrlLoading(web, address);
		View menu = info.findViewById(R.id.ventureinfo_layout);
		assertEquals(View.VISIBLE, menu.getVisibility());
		info.findViewById(R.id.ventureinfo_tv_map).performClick();
		Activity map = follow(info, MapActivity.class);
		assertEquals(Double.parseDouble(xy.group(1)), map.getIntent().getDoubleExtra("infoX", 0), 0);
		assertEquals(Double.parseDouble(xy.group(2)), map.getIntent().getDoubleExtra("infoY", 0), 0);
		assertEquals(View.GONE, menu.getVisibility());

		// Without a com.baidu.BaiduMap package, the route item only toasts. Installing a package
		// of that name makes the same item start an intent aimed at it.
		client.shouldOverrideUrlLoading(web, address);
		info.findViewById(R.id.ventureinfo_tv_1).performClick();
		assertEquals("请安装百度地图客户端", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, menu.getVisibility());
		PackageInfo baiduMap = new PackageInfo();
		baiduMap.packageName = "com.baidu.BaiduMap";
		shadowOf(info.getPackageManager()).installPackage(baiduMap);
		client.shouldOverrideUrlLoading(web, address);
		info.findViewById(R.id.ventureinfo_tv_1).performClick();
		Intent route = shadowOf(info).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", route.getPackage());
		assertTrue(route.getDataString().contains("destination=latlng:" + xy.group(1) + "," + xy.group(2)));
		assertEquals(View.GONE, menu.getVisibility());

		// btn_to_edit_share deletes the collection, and the screen finishes with a success toast.
		info.findViewById(R.id.btn_to_edit_share).performClick();
		waitUntil(info::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After the resume the list holds 11 rows less the deleted one, giving 10, and none of
		// them carries the removed title. The server's page 2 is now empty.
		listCtl.pause().resume();
		assertEquals(10, coll.getListAdapter().getCount());
		for (int i = 0; i < 10; i++) {
			assertFalse(name.equals(text(coll, i, R.id.lv_item_title)));
		}
		assertTrue(get(server.base() + "collectionList.do?accountId=1&page=2").contains("\"maplist\":[]"));
	}

	@Test
	public void commentsMarkReadAndBadge() {
		Main main = startApp();
		login(main, "zhangsan", "123456");
		CountShow.pause(); // only the screen's own badge writes are checked, not the 5 s poll racing them
		main.findViewById(R.id.account_review).performClick();
		ActivityController<? extends Activity> listCtl = controller(main, ReviewActivity.class).setup();
		ListActivity rev = (ListActivity) listCtl.get();
		waitUntil(() -> rev.getListAdapter() != null && rev.getListAdapter().getCount() == 10);
		// marks gives one character per row, a dash when review_dian is empty; here rows 1 to 4 of
		// the first page are unread.
		assertEquals("-●●●●-----", marks(rev));
		loadAll(rev, 10, 14);
		assertEquals("-●●●●---------", marks(rev));

		// Opening each unread comment lowers Main.tv_num through 3, 2 and 1, and hides it at 0.
		// AccountFragment.tv_dian stays visible until the last one. The list is paused during each
		// visit and resumed after it, and at the end every row shows a dash.
		for (int pos = 1; pos <= 4; pos++) {
			listCtl.pause();
			row(rev.getListView(), pos).performClick();
			ReviewInfoActivity info = (ReviewInfoActivity) follow(rev, ReviewInfoActivity.class);
			if (pos == 1) {
				assertEquals("王五", text(info, R.id.review_info_title));
				assertEquals("明白了，谢谢", text(info, R.id.review_info_test));
				assertEquals("原评论：请问需要担保吗？", text(info, R.id.review_info_callbackcommentContent));
			}
			int left = 4 - pos;
			waitUntil(() -> left == 0 ? Main.tv_num.getVisibility() == View.GONE
					: String.valueOf(left).equals(Main.tv_num.getText().toString()));
			assertEquals(left == 0 ? View.GONE : View.VISIBLE, AccountFragment.tv_dian.getVisibility());
			info.findViewById(R.id.btn_return).performClick();
			listCtl.resume();
		}
		assertEquals("--------------", marks(rev));
	}

	@Test
	public void commentThreadReplyAndItemPage() {
		Main main = startApp();
		login(main, "zhangsan", "123456");
		main.findViewById(R.id.account_review).performClick();
		ListActivity rev = (ListActivity) follow(main, ReviewActivity.class);
		loadAll(rev, 10, 14);
		int pos = 12; // comment 2, answered twice
		assertEquals("请问需要担保吗？", text(rev, pos, R.id.review_item_test));

		row(rev.getListView(), pos).performClick();
		ReviewInfoActivity info = (ReviewInfoActivity) follow(rev, ReviewInfoActivity.class);
		ListView thread = (ListView) info.findViewById(R.id.public_listview);
		waitUntil(() -> thread.getVisibility() == View.VISIBLE);
		assertEquals(2, thread.getAdapter().getCount());
		// An empty send only toasts. A filled send adds the reply to the thread at once, from 2 to
		// 3, and the server's dialog list for comment 2 then contains it.
		info.findViewById(R.id.review_info_send).performClick();
		assertEquals("请输入评论信息", ShadowToast.getTextOfLatestToast());
		((EditText) info.findViewById(R.id.review_info_et)).setText("欢迎来园区详谈");
		info.findViewById(R.id.review_info_send).performClick();
		assertEquals(3, thread.getAdapter().getCount());
		waitUntil(() -> get(server.base() + "selectDialogList.do?commentId=2").contains("欢迎来园区详谈"));

		info.findViewById(R.id.btn_to_send_review).performClick();
		Activity web = follow(info, Web.class);
		assertEquals("初创团队如何申请创业贷款", text(web, R.id.title_center));
		assertEquals(server.base() + "selectCommunity.do?tzId=1&accountId=",
				shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl());

		// Opening the comment again loads its thread from the server, which now holds 3 replies.
		row(rev.getListView(), pos).performClick();
		ReviewInfoActivity again = (ReviewInfoActivity) follow(rev, ReviewInfoActivity.class);
		ListView thread2 = (ListView) again.findViewById(R.id.public_listview);
		waitUntil(() -> thread2.getVisibility() == View.VISIBLE);
		assertEquals(3, thread2.getAdapter().getCount());
	}

	@Test
	public void feedbackNeedsLoginAndTextThenIsStored() {
		Main main = startApp();
		FeedbackActivity fb = (FeedbackActivity) more(main, R.id.more_feedback, FeedbackActivity.class);
		((EditText) fb.findViewById(R.id.more_opinionContent)).setText("很好");
		fb.findViewById(R.id.btn_wedding_show_send).performClick();
		assertEquals("请登录后再意见反馈", ShadowToast.getTextOfLatestToast());

		login(main, "zhangsan", "123456");
		fb = (FeedbackActivity) more(main, R.id.more_feedback, FeedbackActivity.class);
		fb.findViewById(R.id.btn_wedding_show_send).performClick();
		assertEquals("请填写意见信息", ShadowToast.getTextOfLatestToast());
		((RatingBar) fb.findViewById(R.id.ratingBar)).setRating(3);
		((EditText) fb.findViewById(R.id.more_opinionContent)).setText("希望增加夜间模式 & 深色主题 #2，谢谢！");
		fb.findViewById(R.id.btn_wedding_show_send).performClick();
		waitUntil(fb::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The rating 3 reaches the server as "3.0". The text, with &, # and full-width
		// punctuation, arrives unchanged.
		assertEquals(1, server.opinions().size());
		assertEquals("1", server.opinions().get(0).optString("accountId"));
		assertEquals("3.0", server.opinions().get(0).optString("opinionGrade"));
		assertEquals("希望增加夜间模式 & 深色主题 #2，谢谢！", server.opinions().get(0).optString("opinionContent"));
	}

	@Test
	public void updateSaysLatestThenOffersNewerBuild() throws Exception {
		Main main = startApp();
		Activity up = more(main, R.id.more_updata, UpdateActivity.class);
		assertEquals("当前版本为：V1.0", text(up, R.id.versionName));
		TextView latest = (TextView) up.findViewById(R.id.updatelayout_v);
		waitUntil(() -> latest.getVisibility() == View.VISIBLE);
		assertEquals("已是最新版本!", latest.getText().toString());

		// This server call makes 1.1 the version on offer, with this apk address; its answer is
		// checked only for containing 10000.
		String apk = "http://127.0.0.1/venture-1.1.apk";
		assertTrue(get(server.base() + "versionAndNew.do?type=1&version=1.1&url=" + apk
				+ "&versionBuild=2&pollingTime=5").contains("10000"));
		Activity up2 = more(main, R.id.more_updata, UpdateActivity.class);
		// ProgressDialog is itself an AlertDialog, so the wait skips past any progress dialog to
		// the version prompt.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本V1.1，立即更新吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the positive button posted, after which the apk address is opened with
		// ACTION_VIEW.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(up2).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(apk, view.getDataString());
	}

	@Test
	public void updateFailureToastsServerInfo() {
		Main main = startApp();
		// The canned failure's info field is what the toast must show.
		server.fail("getUpdateInfo.do", "info", "暂无版本信息");
		more(main, R.id.more_updata, UpdateActivity.class);
		waitUntil(() -> "暂无版本信息".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aboutShowsVersionAndText() {
		Activity about = more(startApp(), R.id.more_about, AboutActivity.class);
		assertEquals("关于", text(about, R.id.title_center));
		assertEquals("(V1.0)", text(about, R.id.moreabout_tv_version));
		assertTrue(text(about, R.id.about_tv).contains("创业汇是一款手机APP应用"));
	}

	@Test
	public void shareOpensChooserWithDownloadAddress() {
		Activity share = more(startApp(), R.id.more_share, MoreShareActivity.class);
		waitUntil(share::isFinishing);
		// The screen finishes by itself; the share text is a prefix, a colon and the download
		// address.
		assertEquals("分享创业汇:http://127.0.0.1/app.apk", shared(share));
	}

	@Test
	public void startupListPagesAndOpensProject() {
		Main main = startApp();
		main.findViewById(R.id.fragment_more).performClick();
		ListActivity vmore = (ListActivity) follow(main, VMoreActivity.class);
		assertEquals("我的创业", text(vmore, R.id.title_center));
		// The list pages as 10 rows, then 12; row 11, the last, opens its page with pionId=12.
		loadAll(vmore, 10, 12);
		assertEquals("江畔骑行租车", text(vmore, 11, R.id.lv_item_title));
		ListView list = vmore.getListView();
		list.performItemClick(row(list, 11), 11, 11);
		Activity adv = follow(vmore, AdvInfoActivity.class);
		assertEquals("江畔骑行租车", text(adv, R.id.title_center));
		assertEquals(server.base() + "pionOne.do?pionId=12",
				shadowOf((WebView) adv.findViewById(R.id.advinfo_Detaile)).getLastLoadedUrl());
	}

	@Test
	public void myListsLoadAgainAfterRefusedPageAndPastPage50() throws Exception {
		Main main = startApp();
		login(main, "zhangsan", "123456");
		main.findViewById(R.id.account_collection).performClick();
		ListActivity coll = (ListActivity) follow(main, CollentionActivity.class);
		// Each list gets its first 10 rows, then loadMoreRecovers runs with that list's own
		// request path.
		waitUntil(() -> coll.getListAdapter() != null && coll.getListAdapter().getCount() == 10);
		loadMoreRecovers(coll, "collectionList.do");
		main.findViewById(R.id.account_review).performClick();
		ListActivity rev = (ListActivity) follow(main, ReviewActivity.class);
		waitUntil(() -> rev.getListAdapter() != null && rev.getListAdapter().getCount() == 10);
		loadMoreRecovers(rev, "accountCommentList.do");
		main.findViewById(R.id.fragment_more).performClick();
		ListActivity vmore = (ListActivity) follow(main, VMoreActivity.class);
		waitUntil(() -> vmore.getListAdapter() != null && vmore.getListAdapter().getCount() == 10);
		loadMoreRecovers(vmore, "pionList.do");
	}

	@Test
	public void attentionUncheckStaysWhenRowIsDrawnAgain() {
		// Both choices from the pta extra start checked. Unchecking the first and then building
		// its row again must not re-check it, so saving stores only O2O under options in the info
		// preferences.
		Intent pta = new Intent(context(), AttentionActivity.class).putExtra("pta", "电子商务,O2O");
		Activity attention = Robolectric.buildActivity(AttentionActivity.class, pta).setup().get();
		GridView grid = (GridView) attention.findViewById(R.id.attention_gv);
		((CheckBox) grid.getChildAt(0).findViewById(R.id.adapter_checkbox)).performClick();
		grid.getAdapter().getView(0, null, grid);
		attention.findViewById(R.id.btn_mission_show_save).performClick();
		assertEquals("O2O", attention.getSharedPreferences("info", 0).getString("options", null));
	}

	// ---- helpers ----

	private Activity more(Main main, int item, Class<? extends Activity> expected) {
		// Idling lets the more page open before its item is looked up among main's views.
		main.findViewById(R.id.iv_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(item).performClick();
		return follow(main, expected);
	}

	/** Waits for the first page, then scrolls to the end until all rows and 无更多数据 have come. */
	private static void loadAll(ListActivity a, int first, int all) {
		waitUntil(() -> a.getListAdapter() != null && a.getListAdapter().getCount() == first);
		// Each poll scrolls to the last row, which asks for the next page. Polling ends only when
		// the count equals all and the no-more-data toast has come, so both the row count and the
		// end of paging are confirmed.
		waitUntil(() -> {
			row(a.getListView(), a.getListAdapter().getCount() - 1);
			return a.getListAdapter().getCount() == all && "无更多数据".equals(ShadowToast.getTextOfLatestToast());
		});
	}

	/** Scrolls the row into view and returns the row's view. */
	private static View row(ListView list, int pos) {
		// setSelection moves the list and idling lets it lay out. The child index is the position
		// less the first visible one; for example, position 12 with row 9 first on screen is child
		// 3.
		list.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private static String text(ListActivity a, int pos, int id) {
		// The view comes from the adapter, not from the screen, so any position can be read.
		return ((TextView) a.getListAdapter().getView(pos, null, a.getListView()).findViewById(id)).getText().toString();
	}

	private static String marks(ListActivity a) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.getListAdapter().getCount(); i++) {
			b.append(text(a, i, R.id.review_dian).isEmpty() ? "-" : text(a, i, R.id.review_dian));
		}
		return b.toString();
	}

	private static String link(String html, String scheme) {
		// The scheme goes into the pattern as it is, so it must hold no regex metacharacters; tel:
		// and address: hold none. The first matching href is returned, and a missing one fails the
		// test.
		Matcher m = Pattern.compile("href=\"(" + scheme + "[^\"]*)\"").matcher(html);
		assertTrue(m.find());
		return m.group(1);
	}
}
