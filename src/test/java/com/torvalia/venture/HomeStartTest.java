/*
 * Drives the home screen right after startApp, advancing time by idling the Robolectric main
 * looper instead of waiting. The banner pager is checked for its timed step, its wrap from the
 * last page to the first, the indicator moving it, and the longer hold after a touch. Then come
 * the six-tile grid, its first tile's text and server-loaded logo, and the four bottom-bar
 * buttons.
 */
package com.torvalia.venture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;

import java.time.Duration;

public class HomeStartTest extends AppTestBase {

	@Test
	public void guideOpensHomeWithBannersAndGrid() {
		Main main = startApp();
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// Advancing the looper clock by 5 s runs the pending banner step once, so page 0 becomes
		// 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());
		CirclePageIndicator indicator = (CirclePageIndicator) main.findViewById(R.id.indicator);
		indicator.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
		// With three pages, the step after page 2 wraps to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, pager.getCurrentItem());
		// a tap holds the page for 10 s, with no earlier loop left running
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// These two idles bracket the hold: no step after 9 s, then one step to page 1 after the
		// tenth second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, pager.getCurrentItem());

		GridView grid = (GridView) main.findViewById(R.id.fragment_gridview);
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("智能供暖温控器",
				((TextView) grid.getChildAt(0).findViewById(R.id.home_gridview_item_tv)).getText().toString());
		ImageView logo = (ImageView) grid.getChildAt(0).findViewById(R.id.home_gridview_item_img);
		// the server replacement's logos are 16 px squares
		waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 16);
		// Only the type of each bottom-bar view is checked, not its image.
		for (int id : new int[] { R.id.iv_new, R.id.iv_community, R.id.iv_account, R.id.iv_more }) {
			assertTrue(main.findViewById(id) instanceof ImageView);
		}
	}
}
