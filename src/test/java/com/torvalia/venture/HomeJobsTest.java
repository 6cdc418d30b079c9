/*
 * Exercises the home screen and app-wide behavior against the stub server. It covers the update
 * offer, error toasts, tab switching, banner and grid pages, the server chooser, double-back exit,
 * the unread badge and its poll, the news web tab, the notification service and the
 * uncaught-exception handler. Server state is set by calling its endpoints directly with get
 * before the app starts. The app's reaction is read from dialogs, toasts, intents, notifications
 * and CountShow's static fields. Tests that start the app more than once reset ShadowDialog, so
 * the next update dialog is found instead of the previous one.
 */
package com.torvalia.venture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalia.venture.dialog.addssDialog;
import com.torvalia.venture.service.MyService;
import com.torvalia.venture.util.CountShow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeJobsTest extends AppTestBase {

	/**
	 * Publishes build 2 with polling time 7 before starting, so the app offers the update.
	 * Accepting opens the apk address and declining starts nothing. Publishing build 1 must then
	 * bring no offer at all.
	 */
	@Test
	public void newerBuildOffersUpdateEqualBuildDoesNot() {
		get(server.base() + "versionAndNew.do?type=1&version=2.0&versionBuild=2&pollingTime=7&url=http://127.0.0.1/v2.apk");
		Main main = startApp();
		AlertDialog dialog = updateDialog();
		// CountShow.time taking the published 7 shows that the polling time from the update info
		// was applied.
		assertEquals("7", CountShow.time);
		// Accepting must open the apk address in a browser through ACTION_VIEW.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/v2.apk", view.getDataString());

		ShadowDialog.reset();
		main = startApp();
		dialog = updateDialog();
		// Declining only closes the dialog.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		get(server.base() + "versionAndNew.do?type=1&version=1.0&versionBuild=1&pollingTime=9&url=http://127.0.0.1/v1.apk");
		// Waiting for polling time 9 proves the new update info was read, so the dialog check
		// below cannot run too early.
		ShadowDialog.reset();
		startApp();
		waitUntil(() -> "9".equals(CountShow.time));
		// Scans every dialog shown during this start, not only the latest.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith("检测到新版本"));
		}
	}

	/**
	 * Two home requests fail with server messages under different keys: info for the update check
	 * and message for the ads. Both must be toasted. The same start with no network must toast the
	 * connection notice instead.
	 */
	@Test
	public void serverErrorsAndNoNetworkAreToasted() {
		server.fail("getUpdateInfo.do", "info", "版本信息维护中");
		server.fail("adsIndex.do", "message", "广告维护中");
		follow(Robolectric.buildActivity(Guide.class).setup().get(), Main.class);
		waitUntil(() -> ShadowToast.showedToast("版本信息维护中") && ShadowToast.showedToast("广告维护中"));

		ShadowToast.reset();
		// A null active network is what NetworkUtils treats as offline.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		follow(Robolectric.buildActivity(Guide.class).setup().get(), Main.class);
		settle(200);
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		// Counted after the reset, so this pins how many offline toasts a single start raises.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	/**
	 * Each tab click must swap the fragment, set the title and switch the tapped icon to its
	 * pressed drawable. The account tab's title changes from login/register to my information once
	 * logged in, and the home tab clears the title.
	 */
	@Test
	public void tabsShowTheirFragmentTitleAndPressedIcon() {
		Main main = startApp();
		TextView title = (TextView) main.findViewById(R.id.title_center);
		tab(main, R.id.iv_community, R.drawable.community_pressed);
		assertEquals("资讯", title.getText().toString());
		assertTrue(main.findViewById(R.id.community_webview).isShown());
		assertFalse(main.findViewById(R.id.view_pager).isShown());
		tab(main, R.id.iv_more, R.drawable.more_pressed);
		assertEquals("更多", title.getText().toString());
		assertTrue(main.findViewById(R.id.more_feedback).isShown());
		tab(main, R.id.iv_account, R.drawable.account_pressed);
		assertEquals("登录/注册", title.getText().toString());
		assertTrue(main.findViewById(R.id.account_layout_login).isShown());
		login(main, "zhangsan", "123456");
		tab(main, R.id.iv_account, R.drawable.account_pressed);
		assertEquals("我的信息", title.getText().toString());
		tab(main, R.id.iv_new, R.drawable.home_pressed);
		assertEquals("", title.getText().toString());
		assertTrue(main.findViewById(R.id.view_pager).isShown());
		assertTrue(main.findViewById(R.id.tv_address).isShown());
	}

	/**
	 * The first banner page opens AdvInfoActivity with name "0" and the ad page; the second grid
	 * item opens it with "1" and that item's page. Sharing sends the page title, a colon and the
	 * url.
	 */
	@Test
	public void bannerAndGridOpenTheirPagesWhichShare() {
		Main main = startApp();
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		pager.getChildAt(0).performClick();
		Activity ad = follow(main, AdvInfoActivity.class);
		assertEquals("0", ad.getIntent().getStringExtra("name"));
		String adUrl = server.base() + "adsOne.do?infoMark=1&adsId=1";
		assertEquals(adUrl, shadowOf((WebView) ad.findViewById(R.id.advinfo_Detaile)).getLastLoadedUrl());
		assertTrue(get(adUrl).contains("2024冰城创业大赛报名开始"));
		ad.findViewById(R.id.btn_to_send_share_).performClick();
		assertEquals("2024冰城创业大赛报名开始:" + adUrl, shared(ad));

		GridView grid = (GridView) main.findViewById(R.id.fragment_gridview);
		// Position 1 and id 1 pick the grid's second item, whose page is requested with pionId=2.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity pion = follow(main, AdvInfoActivity.class);
		assertEquals("1", pion.getIntent().getStringExtra("name"));
		assertEquals("寒地蔬菜大棚", text(pion, R.id.title_center));
		assertEquals(server.base() + "pionOne.do?pionId=2",
				shadowOf((WebView) pion.findViewById(R.id.advinfo_Detaile)).getLastLoadedUrl());
		assertTrue(get(server.base() + "pionOne.do?pionId=2").contains("冬季可运行的太阳能保温大棚"));
	}

	/**
	 * Each home tile must open its own screen, checked by class and title, in the order of the
	 * three parallel arrays.
	 */
	@Test
	public void tilesOpenTheirScreensWithTitles() {
		Main main = startApp();
		int[] tiles = { R.id.fragment_service, R.id.fragment_financing, R.id.fragment_hatch, R.id.fragment_more };
		Class<?>[] screens = { ServiceActivity.class, FinancingActivity.class, HatchActivity.class, VMoreActivity.class };
		String[] titles = { "服务", "融资", "孵化", "我的创业" };
		// follow takes each started intent off the queue, so one Main serves all four taps.
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			Activity screen = follow(main, screens[i].asSubclass(Activity.class));
			assertEquals(titles[i], text(screen, R.id.title_center));
		}
	}

	/**
	 * Picking a server in the chooser must store its fixed address and label in "banben", show the
	 * label on the home, and restart the app through Guide.
	 */
	@Test
	public void serverChooserSavesChoiceAndRestarts() {
		Main main = startApp();
		main.findViewById(R.id.tv_address).performClick();
		addssDialog dialog = (addssDialog) ShadowDialog.getLatestDialog();
		TextView choice = (TextView) dialog.findViewById(R.id.btn_financing_zx);
		choice.performClick();
		SharedPreferences banben = context().getSharedPreferences("banben", Context.MODE_PRIVATE);
		assertEquals("http://203.0.113.98:8080/VenExcange/api/", banben.getString("addss", ""));
		assertEquals(choice.getText().toString(), banben.getString("title", ""));
		assertEquals(choice.getText().toString(), text(main, R.id.tv_address));
		// Restarting through Guide and finishing Main makes the new address take effect from the
		// first screen.
		assertEquals(Guide.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// The next home keeps the chosen name (built without Guide, so the chosen address is not called).
		Main next = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(choice.getText().toString(), text(next, R.id.tv_address));
	}

	/**
	 * Sets login first so the unread poll runs and can be seen stopping on exit. The first back
	 * only toasts. After 2.1 seconds the window has passed, so the next back toasts again (count
	 * 2). An immediate third back exits, stopping the poll and finishing every open screen,
	 * including the ServiceActivity opened above.
	 */
	@Test
	public void backTwiceWithinTwoSecondsExits() {
		loggedIn();
		Main main = startApp();
		waitUntil(() -> CountShow.timerTask != null);
		main.findViewById(R.id.fragment_service).performClick();
		Activity service = follow(main, ServiceActivity.class);
		back(main);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		settle(2100);
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// Within two seconds of the last toast, so no new toast and the app exits.
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(CountShow.timerTask);
		assertTrue(main.isFinishing());
		assertTrue(service.isFinishing());
	}

	/**
	 * Polling time 1 makes the badge refresh quickly. After login it must show 4, and once the
	 * server marks comments 1 to 30 read for account 1 it must hide. A Home-key broadcast must
	 * stop the timer, and returning to the screen restarts it.
	 */
	@Test
	public void unreadBadgeFollowsServerAndHomeKeyPausesPoll() {
		get(server.base() + "versionAndNew.do?type=1&version=1.0&versionBuild=1&pollingTime=1&url=http://127.0.0.1/v1.apk");
		Activity guide = Robolectric.buildActivity(Guide.class).setup().get();
		// The controller is kept so the lifecycle can be driven later in the test.
		ActivityController<? extends Activity> home = controller(guide, Main.class).setup();
		Main main = (Main) home.get();
		waitUntil(() -> "1".equals(CountShow.time));
		login(main, "zhangsan", "123456");
		TextView badge = (TextView) main.findViewById(R.id.iv_account_num);
		waitUntil(() -> "4".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.faccount_dian).getVisibility());
		for (int id = 1; id <= 30; id++) {
			get(server.base() + "commentRead.do?myaccountId=1&commentId=" + id);
		}
		waitUntil(() -> badge.getVisibility() == View.GONE);

		// Imitates the system's close-dialogs broadcast with reason "homekey", as sent when Home
		// is pressed.
		main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(CountShow.timerTask);
		// Going through pause, stop, restart and resume must restart the poll timer.
		home.pause().stop().restart().resume();
		assertNotNull(CountShow.timerTask);
	}

	/**
	 * The WebView does not really load pages under Robolectric, so the test plays the navigation
	 * itself. It pushes history entries and calls the app's client callbacks in the order a real
	 * load would, then checks the progress bar, the back and share buttons, the shared text and
	 * going back.
	 */
	@Test
	public void newsTabFollowsPostsSharesAndGoesBack() {
		Main main = startApp();
		main.findViewById(R.id.iv_community).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = (WebView) main.findViewById(R.id.community_webview);
		String list = server.base() + "selectAllCommunityType.do?communityType=0";
		assertEquals(list, shadowOf(web).getLastLoadedUrl());
		// The first link containing tzId in the server's list page is the post to follow.
		Matcher link = Pattern.compile("href=\"([^\"]*tzId=[^\"]*)\"").matcher(get(list));
		assertTrue(link.find());
		String post = link.group(1);
		View back = main.findViewById(R.id.btn_return), share = main.findViewById(R.id.btn_to_send_share_),
				bar = main.findViewById(R.id.title_progressbar);

		shadowOf(web).pushEntryToHistory(list);
		// Handing the post to the app's WebViewClient as a tapped link would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, post);
		shadowOf(web).pushEntryToHistory(post);
		shadowOf(web).getWebViewClient().onPageStarted(web, post, null);
		assertEquals(View.VISIBLE, bar.getVisibility());
		Matcher title = Pattern.compile("<title>([^<]*)</title>").matcher(get(post));
		assertTrue(title.find());
		// The title received here is what the share below must carry.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.group(1));
		shadowOf(web).getWebViewClient().onPageFinished(web, post);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(post, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(View.VISIBLE, share.getVisibility());

		share.performClick();
		assertEquals(title.group(1) + ":" + post, shared(main));
		// Back returns to the list in history and hides both buttons again.
		back.performClick();
		assertEquals(list, web.getUrl());
		assertEquals(View.GONE, back.getVisibility());
		assertEquals(View.GONE, share.getVisibility());
	}

	/**
	 * Takes the MyService start intent from Main, fakes a login, and runs the service by hand. It
	 * expects one notification with the four-comment text, whose tap opens Main, and checks that a
	 * restart and a destroy each end the polling thread.
	 */
	@Test
	public void serviceNotifiesUnreadComments() {
		Main main = startApp();
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(MyService.class.getName(), start.getComponent().getClassName());
		// Login is faked only after the start intent is taken, so the service sees an account when
		// it runs.
		loggedIn();
		ServiceController<MyService> service = Robolectric.buildService(MyService.class, start).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
			MyService.MessageThread first = MyService.messageThread;
			service.startCommand(0, 2); // a second start replaces the polling thread
			waitUntil(() -> !first.isAlive());
			service.destroy(); // stops the poll and leaves the process running
			waitUntil(() -> !MyService.messageThread.isAlive());
		} finally {
			// Clears isRunning even if a wait above fails, so the polling thread cannot leak into
			// later tests.
			MyService.messageThread.isRunning = false;
		}
		// The first notification is the one checked, and it must name 4 comments.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您有4条评论消息,请查收！", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void uncaughtExceptionIsToasted() throws InterruptedException {
		// The thread has no handler of its own, so its exception goes to the default
		// uncaught-exception handler.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crash.start();
		waitUntil(() -> context().getString(R.string.err_uncaught).equals(ShadowToast.getTextOfLatestToast()));
		crash.join(); // the handler keeps the toast up for 3 s before it ends the process
	}

	/**
	 * Fakes a login by writing only login_key "1" and accountId "1", without going through the
	 * server.
	 */
	private void loggedIn() {
		context().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("login_key", "1")
				.putString("accountId", "1").commit();
	}

	private void tab(Main main, int id, int pressed) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getCreatedFromResId tells which drawable resource the icon now shows.
		assertEquals(pressed, shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Sends only a key-down event for Back.
	 */
	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static AlertDialog updateDialog() {
		// Matches on the message prefix, so dialogs with other messages, such as error dialogs,
		// are skipped while waiting.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).startsWith("检测到新版本"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The full message must name version 2.0 from the published update info.
		assertEquals("检测到新版本V2.0，立即更新吗？", shadowOf(dialog).getMessage().toString());
		return dialog;
	}
}
