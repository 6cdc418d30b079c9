/*
 * Drives the account features end to end under Robolectric against the stub server from
 * AppTestBase: login, registration, password recovery and change, profile editing, the user's own
 * entries, logout and the version admin screen. Each test starts the app through Guide and acts by
 * clicking real views. It reads outcomes from toasts, the "login" preferences, started intents and
 * the server's own answers. The submit helpers fill a form and use toastOf, which waits for a
 * toast newer than the click. Each submission therefore returns the message that click produced
 * rather than an earlier one.
 */
package com.torvalia.venture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.torvalia.venture.item.Pion;
import com.torvalia.venture.service.MyService;
import com.torvalia.venture.util.CountShow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class AccountJobsTest extends AppTestBase {

	/**
	 * Submits four logins in order so each verdict is checked separately: empty name, empty
	 * password, wrong password, then the seeded zhangsan/123456 account. After success, the login
	 * panel hides and the profile shows name, completeness, photo and website address.
	 */
	@Test
	public void loginChecksFieldsThenShowsProfileAndStartsPoll() throws Exception {
		Main main = startApp();
		tab(main, R.id.iv_account);
		assertEquals("请输入用户名", submitLogin(main, "", "123456"));
		assertEquals("请输入密码", submitLogin(main, "zhangsan", ""));
		assertEquals("账号或密码错误", submitLogin(main, "zhangsan", "wrong"));
		assertEquals("登录成功", submitLogin(main, "zhangsan", "123456"));
		SharedPreferences login = prefs("login");
		assertEquals("1", login.getString("login_key", ""));
		assertEquals("1", login.getString("accountId", ""));
		// The password must not be stored locally: reading it back with an empty default still
		// gives empty.
		assertEquals("", login.getString("accountPassword", ""));
		assertEquals(View.GONE, main.findViewById(R.id.account_layout_login).getVisibility());
		assertEquals("张三", text(main, R.id.account_tv_name));
		assertEquals("资料完整度  50%", text(main, R.id.account_tv_progress));
		ImageView photo = (ImageView) main.findViewById(R.id.account_iv_photo);
		Bitmap served = image(server.base() + "logo/u1.png");
		// Compares one pixel of the shown bitmap with the served image, so a placeholder drawable
		// cannot satisfy the wait.
		waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0) == served.getPixel(0, 0));
		assertEquals(server.base() + "financingInfoWeb.do?infoMark=1&accountId=1", text(main, R.id.account_web_tv));
		// A non-null timer task shows that the unread-comment poll was started by the login.
		assertNotNull(CountShow.timerTask);
	}

	/**
	 * The website row must hand the account's info page to a browser through ACTION_VIEW. Fetching
	 * that address confirms the server serves this account's project page there.
	 */
	@Test
	public void websiteRowOpensTheAccountsAddress() {
		Main main = startApp();
		login(main, "zhangsan", "123456");
		main.findViewById(R.id.account_web).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.base() + "financingInfoWeb.do?infoMark=1&accountId=1", view.getDataString());
		assertTrue(get(view.getDataString()).contains("冰城智慧停车"));
	}

	/**
	 * The register_username link opens RegisterActivity in register mode, and the title tells it
	 * apart from the recovery mode that reuses the same screen. A taken id is refused and a new
	 * one is created.
	 */
	@Test
	public void registerRefusesKnownIdAndCreatesNewOne() {
		Main main = startApp();
		tab(main, R.id.iv_account);
		main.findViewById(R.id.register_username).performClick();
		Activity reg = follow(main, RegisterActivity.class);
		assertEquals("注册", text(reg, R.id.title_center));
		assertEquals("请输入用户名", submitRegister(reg, "", "abc123"));
		assertEquals("请输入密码", submitRegister(reg, "xiaoming", ""));
		assertEquals("该账号已被注册", submitRegister(reg, "zhangsan", "abc123"));
		// The password contains a space and an ampersand. The direct login request below sends it
		// form-encoded, with + for the space and %26 for &, so registration must have stored it
		// unchanged.
		assertEquals("注册成功", submitRegister(reg, "xiaoming", "abc 1&2"));
		assertTrue(reg.isFinishing());
		assertTrue(get(server.base() + "login.do?accountLoginid=xiaoming&accountPassword=abc+1%262").contains("10000"));
		assertEquals("登录成功", submitLogin(main, "xiaoming", "abc 1&2"));
	}

	/**
	 * Recovery mode of the same screen: an unknown id is refused, while a known id gets the new
	 * password. After that, the old password fails and the new one logs in.
	 */
	@Test
	public void forgotPasswordSetsNewPasswordForKnownIdOnly() {
		Main main = startApp();
		tab(main, R.id.iv_account);
		main.findViewById(R.id.register_password).performClick();
		Activity reg = follow(main, RegisterActivity.class);
		assertEquals("找回密码", text(reg, R.id.title_center));
		assertEquals("该账号不存在", submitRegister(reg, "nobody", "abc123"));
		assertEquals("密码设置成功", submitRegister(reg, "zhangsan", "abc123"));
		assertTrue(reg.isFinishing());
		assertEquals("账号或密码错误", submitLogin(main, "zhangsan", "123456"));
		assertEquals("登录成功", submitLogin(main, "zhangsan", "abc123"));
	}

	/**
	 * Opening the change screen while logged out must toast a login request and close at once.
	 * After login, the old password is checked before the new one is saved.
	 */
	@Test
	public void changePasswordAsksToLoginThenChecksOldPassword() {
		Main main = startApp();
		tab(main, R.id.iv_more);
		main.findViewById(R.id.more_password_modify).performClick();
		Activity loggedOut = follow(main, ModifyPasswordActivity.class);
		// The toast is read without waiting, so the refusal must happen while the screen is being
		// created.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(loggedOut.isFinishing());

		login(main, "zhangsan", "123456");
		tab(main, R.id.iv_more);
		main.findViewById(R.id.more_password_modify).performClick();
		Activity modify = follow(main, ModifyPasswordActivity.class);
		assertEquals("原密码错误", submitModify(modify, "000000", "abc123"));
		assertEquals("密码修改成功", submitModify(modify, "123456", "abc 1&2"));
		assertTrue(modify.isFinishing());
		// Changing the password must not write it into preferences either.
		assertEquals("", prefs("login").getString("accountPassword", ""));
		// Logging out and in again proves the server, not a local copy, now holds the new
		// password.
		Main fresh = logout(main);
		tab(fresh, R.id.iv_account);
		assertEquals("账号或密码错误", submitLogin(fresh, "zhangsan", "123456"));
		assertEquals("登录成功", submitLogin(fresh, "zhangsan", "abc 1&2"));
	}

	/**
	 * Checks three profile controls: a Latin name is refused on save, the sex dialog's second
	 * button switches to 女 and closes, and the identity row opens IdentityActivity with its kind
	 * label.
	 */
	@Test
	public void profileRefusesLatinNameAndOffersSexIdentityAttention() {
		Main main = startApp();
		login(main, "zhangsan", "123456");
		main.findViewById(R.id.account_rl_info).performClick();
		ActivityController<? extends Activity> ctl = controller(main, PeopleInfoActivity.class).setup();
		Activity info = ctl.get();
		assertEquals("张三", text(info, R.id.peopleinfo_name));
		assertEquals("男", text(info, R.id.peopleinfo_tv_sex));
		((EditText) info.findViewById(R.id.peopleinfo_name)).setText("Zhang San");
		// The toast is read straight after the click, so the name check must run before any
		// request is sent.
		info.findViewById(R.id.btn_mission_show_save).performClick();
		assertEquals("请输入中文姓名。", ShadowToast.getTextOfLatestToast());

		info.findViewById(R.id.peopleinfo_tv_sex).performClick();
		AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
		sex.findViewById(R.id.dialog_btn_w).performClick();
		assertEquals("女", text(info, R.id.peopleinfo_tv_sex));
		assertTrue(!sex.isShowing());

		info.findViewById(R.id.peopleinfo_tv_identity).performClick();
		assertEquals("身份：创业项目", text(follow(info, IdentityActivity.class), R.id.identity_kind));
	}

	/**
	 * Native graphics mode makes the JPEG written below really encode and decode, so image sizes
	 * can be checked.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void profileSaveSendsAttentionPhotoAndFieldsToServer() throws Exception {
		Main main = startApp();
		login(main, "zhangsan", "123456");
		main.findViewById(R.id.account_rl_info).performClick();
		ActivityController<? extends Activity> ctl = controller(main, PeopleInfoActivity.class).setup();
		Activity info = ctl.get();

		// Child screens open while the profile is paused and stopped, as Android would do. The
		// values they return are checked only after the profile is restarted and resumed.
		info.findViewById(R.id.peopleinfo_tv_attention).performClick();
		Activity attention = follow(info, AttentionActivity.class);
		ctl.pause().stop();
		GridView grid = (GridView) attention.findViewById(R.id.attention_gv);
		((CheckBox) grid.getChildAt(0).findViewById(R.id.adapter_checkbox)).performClick();
		((CheckBox) grid.getChildAt(2).findViewById(R.id.adapter_checkbox)).performClick();
		attention.findViewById(R.id.btn_mission_show_save).performClick();
		assertTrue(attention.isFinishing());
		ctl.restart().resume();
		// Ticking the first and third grid items gives their names joined by a comma, in grid
		// order.
		assertEquals("电子商务,O2O", text(info, R.id.peopleinfo_tv_attention));

		info.findViewById(R.id.peopleinfo_iv_photo).performClick();
		Activity photo = follow(info, PhotoActivity.class);
		ctl.pause().stop();
		// PhotoActivity must ask the system picker with ACTION_GET_CONTENT. The test answers with
		// a 40x30 JPEG from the cache directory, as if the user had picked it.
		Intent pick = shadowOf(photo).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picked = new File(context().getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(photo.isFinishing());
		ctl.restart().resume();
		ImageView shown = (ImageView) info.findViewById(R.id.peopleinfo_iv_photo);
		// A width of 40 identifies the picked image rather than any default drawable.
		waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40);

		((EditText) info.findViewById(R.id.peopleinfo_name)).setText("张小三");
		((EditText) info.findViewById(R.id.people_the)).setText("工程师");
		((EditText) info.findViewById(R.id.people_haunt)).setText("南岗区");
		// Saving waits for the screen to finish, which happens only after the server round trip.
		info.findViewById(R.id.btn_mission_show_save).performClick();
		waitUntil(info::isFinishing);
		SharedPreferences login = prefs("login");
		assertEquals("张小三", login.getString("accountName", ""));
		assertEquals("电子商务,O2O", login.getString("accountWay", ""));
		// Completeness reaches 100 once every field is filled, against 50 right after the first
		// login.
		assertEquals(100, login.getInt("bar", 0));
		String head = login.getString("accountHead", "");
		// The server files the head image under logo/head1_ plus a suffix. It comes back 150
		// pixels wide, not the picked 40.
		assertTrue(head, head.startsWith(server.base() + "logo/head1_"));
		assertEquals(150, image(head).getWidth());

		// A fresh login must show the saved name and completeness, proving they reached the server
		// rather than only the preferences.
		Main fresh = logout(main);
		login(fresh, "zhangsan", "123456");
		assertEquals("张小三", text(fresh, R.id.account_tv_name));
		assertEquals("资料完整度  100%", text(fresh, R.id.account_tv_progress));
		assertEquals("工程师", prefs("login").getString("accountThe", ""));
	}

	/**
	 * Logs in as the owner account, whose single entry must be listed. Tapping the entry opens its
	 * page under the entry's name.
	 */
	@Test
	public void myEntriesListTheAccountsEntryAndOpenItsPage() {
		Main main = startApp();
		login(main, "owner", "123456");
		main.findViewById(R.id.account_p).performClick();
		Release release = (Release) follow(main, Release.class);
		waitUntil(() -> release.getListAdapter() != null && release.getListAdapter().getCount() > 0);
		// Extra time after the first rows arrive, so a duplicate or late second load would show up
		// in the count of 1.
		settle(300);
		assertEquals(1, release.getListAdapter().getCount());
		assertEquals("冰城雪具租赁", ((Pion) release.getListAdapter().getItem(0)).getPionName());
		shadowOf(release.getListView()).performItemClick(0);
		Activity info = follow(release, VentureInfoActivity.class);
		assertEquals("冰城雪具租赁", text(info, R.id.title_center));
		String page = shadowOf((WebView) info.findViewById(R.id.info_webview)).getLastLoadedUrl();
		assertTrue(get(page).contains("<title>冰城雪具租赁</title>"));
	}

	/**
	 * Logs out twice and checks the second restarted Main. It must start MyService exactly once,
	 * clear the account and stop the poll, and show the login panel with the logout button hidden.
	 */
	@Test
	public void logoutClearsAccountAndRestartsMain() {
		Main main = startApp();
		login(main, "zhangsan", "123456");
		Main fresh = logout(main);
		login(fresh, "zhangsan", "123456");
		fresh = logout(fresh);
		assertEquals(MyService.class.getName(), shadowOf(fresh).getNextStartedService().getComponent().getClassName());
		// A second started service would make this non-null, so this check pins the start to one.
		assertNull(shadowOf(fresh).getNextStartedService());
		SharedPreferences login = prefs("login");
		assertEquals("0", login.getString("login_key", ""));
		// Using "x" as the default means the key must still be present and set to empty; a removed
		// key would return x.
		assertEquals("", login.getString("accountId", "x"));
		assertNull(CountShow.timerTask);
		tab(fresh, R.id.iv_account);
		assertEquals(View.VISIBLE, fresh.findViewById(R.id.account_layout_login).getVisibility());
		assertEquals(View.GONE, fresh.findViewById(R.id.account_layout_me).getVisibility());
		tab(fresh, R.id.iv_more);
		assertEquals(View.GONE, fresh.findViewById(R.id.more_btn_login_).getVisibility());
	}

	/**
	 * The fixed version/123* pair opens the version admin screen instead of a profile. There the
	 * offered build is edited and must be stored exactly as typed.
	 */
	@Test
	public void versionAdminChangesTheOfferedBuild() throws Exception {
		Main main = startApp();
		tab(main, R.id.iv_account);
		((EditText) main.findViewById(R.id.account_username)).setText("version");
		((EditText) main.findViewById(R.id.account_password)).setText("123*");
		main.findViewById(R.id.account_btn_login).performClick();
		Activity admin = follow(main, VersionAndNew.class);
		String[] values = { "1", "2.0", "http://127.0.0.1/app2.apk?channel=a&v=2", "2", "7" };
		int[] ids = { R.id.versionandnew_type, R.id.versionandnew_version, R.id.versionandnew_url,
				R.id.versionandnew_versionBuild, R.id.versionandnew_pollingTime };
		// The first save leaves the url (index 2) empty. The settle and check below show that
		// nothing reached the server, since build stays 1.
		for (int i = 0; i < ids.length; i++) {
			((EditText) admin.findViewById(ids[i])).setText(i == 2 ? "" : values[i]);
		}
		admin.findViewById(R.id.btn_mission_show_save).performClick();
		settle(300);
		assertEquals("1", update().getString("build"));
		((EditText) admin.findViewById(R.id.versionandnew_url)).setText(values[2]);
		// The second save includes a url with a query and &, which must come back from the server
		// verbatim.
		admin.findViewById(R.id.btn_mission_show_save).performClick();
		waitUntil(admin::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject stored = update();
		assertEquals("2.0", stored.getString("version"));
		assertEquals("2", stored.getString("build"));
		assertEquals(values[2], stored.getString("url"));
		assertEquals("7", stored.getString("pollingTime"));
	}

	// ---- helpers ----

	private static void tab(Main main, int id) {
		// Runs pending main-thread work so the tab's views exist before the caller reads them.
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Logout must finish this Main and start a new one. Callers continue with the returned
	 * instance, because the old one is finishing.
	 */
	private Main logout(Main main) {
		tab(main, R.id.iv_more);
		View button = main.findViewById(R.id.more_btn_login_);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertTrue(main.isFinishing());
		return (Main) follow(main, Main.class);
	}

	/**
	 * Each submit helper fills both fields every time, so a value left over from the previous
	 * submission never carries into the next.
	 */
	private String submitLogin(Main main, String id, String pw) {
		((EditText) main.findViewById(R.id.account_username)).setText(id);
		((EditText) main.findViewById(R.id.account_password)).setText(pw);
		return toastOf(main.findViewById(R.id.account_btn_login));
	}

	private String submitRegister(Activity reg, String id, String pw) {
		((EditText) reg.findViewById(R.id.register_loginid)).setText(id);
		((EditText) reg.findViewById(R.id.register_password)).setText(pw);
		return toastOf(reg.findViewById(R.id.register_submit));
	}

	private String submitModify(Activity modify, String old, String pw) {
		((EditText) modify.findViewById(R.id.modify_old_password)).setText(old);
		((EditText) modify.findViewById(R.id.modify_new_password)).setText(pw);
		return toastOf(modify.findViewById(R.id.modify_submit));
	}

	/** Clicks and waits for the toast the click leads to. */
	private static String toastOf(View button) {
		// Counting before the click means only a toast raised after it ends the wait; earlier
		// toasts are still in ShadowToast's record.
		int shown = ShadowToast.shownToastCount();
		button.performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static SharedPreferences prefs(String name) {
		return context().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * The version info the server now holds, read from the result object of its update endpoint.
	 */
	private JSONObject update() throws Exception {
		return new JSONObject(get(server.base() + "getUpdateInfo.do")).getJSONObject("result");
	}

	/**
	 * decodeStream returns null for a body that is not an image. Callers would then fail on the
	 * later pixel or width read.
	 */
	private static Bitmap image(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}
}
