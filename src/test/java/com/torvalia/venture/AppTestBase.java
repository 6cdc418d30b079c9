/*
 * Common base for the app tests. Before each test it starts the stub VentureServer, resets its
 * data, and writes the server's base into the "banben" preferences under "addss" so the app's
 * requests go there. After each test it pauses the CountShow poll so no timer outlives the test.
 * Tests move between screens by taking the intent an activity started and building the activity it
 * names, because Robolectric does not launch them itself. waitUntil and settle alternate idling
 * the main looper with short sleeps, so real HTTP calls on background threads can deliver their
 * results.
 */
package com.torvalia.venture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.ListActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.costum.android.widget.LoadMoreListView;

import com.torvalia.venture.ui.fragment.NewHomeFragment;
import com.torvalia.venture.util.CountShow;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.VentureServer;

/** Starts the server replacement, points the app at it and follows the app's own intents. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Every request and expected address in the tests is built from base() of this handle.
	 */
	protected VentureServer server;

	@Before
	public void pointAppAtServer() {
		server = VentureServer.start();
		// Restores the seed data, so each test sees the same accounts and entries whatever earlier
		// tests wrote.
		server.reset();
		// commit writes synchronously, so the address is in place before the first activity reads
		// it.
		context().getSharedPreferences("banben", Context.MODE_PRIVATE).edit()
				.putString("addss", server.base()).commit();
	}

	/**
	 * Runs even when a test fails, so a running poll cannot spill into the next test.
	 */
	@After
	public void stopPoll() {
		CountShow.pause();
	}

	/** Logs in through the account tab, as a user does, and waits for the profile panel. */
	protected void login(Main main, String loginId, String password) {
		main.findViewById(R.id.iv_account).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) main.findViewById(R.id.account_username)).setText(loginId);
		((EditText) main.findViewById(R.id.account_password)).setText(password);
		main.findViewById(R.id.account_btn_login).performClick();
		// Waits for the profile panel rather than a toast, since it becomes visible only after the
		// server accepted the login.
		waitUntil(() -> main.findViewById(R.id.account_layout_me).getVisibility() == View.VISIBLE);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app from its launcher and returns the home it opens, with the home loaded. */
	protected Main startApp() {
		Activity guide = Robolectric.buildActivity(Guide.class).setup().get();
		Main main = (Main) follow(guide, Main.class);
		// Waiting until the static topBanners list is non-empty means the home's banner data has
		// arrived.
		waitUntil(() -> !NewHomeFragment.topBanners.isEmpty());
		return main;
	}

	/** Builds the activity that {@code from} started last, checking its class. */
	protected Activity follow(Activity from, Class<? extends Activity> expected) {
		return controller(from, expected).setup().get();
	}

	protected ActivityController<? extends Activity> controller(Activity from,
			Class<? extends Activity> expected) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		// Compares class names, so a wrong screen fails with the name of what was actually
		// started.
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName());
		}
		// Built from the app's own intent, so the extras it set reach the new activity.
		return Robolectric.buildActivity(expected, intent);
	}

	/** Lets background requests finish and runs the main looper until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) {
		// Ten-second limit: a condition that never holds fails with "timed out" instead of hanging
		// the run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before checking, so results already queued count without a sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for a while, for results that must not arrive. */
	protected static void settle(long millis) {
		// Unlike waitUntil, this always runs for the full time, which gives an unwanted result the
		// chance to show up.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last idle catches anything posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A page or answer of the server replacement, fetched as any client would. */
	protected static String get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			// Decodes as UTF-8, which the Chinese text checks in the tests depend on.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * On a list showing its first page: a load-more that the server refuses, then one past page 50,
	 * each end in 无更多数据, and the next scroll still loads page 2.
	 */
	protected void loadMoreRecovers(ListActivity a, String path) throws Exception {
		// The row count before any load-more is the baseline for the final check.
		int rows = a.getListAdapter().getCount();
		// Makes the list endpoint answer with an error message in its "message" field until the
		// reset below.
		server.fail(path, "message", "服务维护中");
		loadMoreToast(a, "无更多数据");
		server.reset();
		// Found with getDeclaredField, so the ListActivity passed in must declare an int
		// currentPage itself; superclasses are not searched.
		Field page = a.getClass().getDeclaredField("currentPage");
		page.setAccessible(true);
		page.setInt(a, 50);
		loadMoreToast(a, "无更多数据");
		// Back to 1, so the next fling asks for page 2. A higher row count then shows that loading
		// still works after both failures.
		page.setInt(a, 1);
		flingToEnd(a);
		waitUntil(() -> a.getListAdapter().getCount() > rows);
	}

	/**
	 * Counts toasts before the fling, like toastOf, so only the toast that this load-more caused
	 * is checked.
	 */
	private static void loadMoreToast(ListActivity a, String toast) {
		int shown = ShadowToast.shownToastCount();
		flingToEnd(a);
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** The user flings the list to its last row again. */
	private static void flingToEnd(ListActivity a) {
		LoadMoreListView l = (LoadMoreListView) a.getListView();
		// The fling state is reported before the jump to the last row, as a user's fling would.
		l.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		l.setSelection(a.getListAdapter().getCount() - 1);
	}

	/**
	 * Fails with ClassCastException if the view is not a TextView.
	 */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text that {@code a} handed to the share chooser it opened last. */
	protected static String shared(Activity a) {
		// Consumes the next started activity, which must be the share chooser.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text is the EXTRA_TEXT of the intent wrapped inside the chooser.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}
}
