package com.torvalia.venture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;

public class HomeStartTest extends AppTestBase {

	@Test
	public void guideOpensHomeWithBannersAndGrid() {
		Main main = startApp();
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(main.findViewById(R.id.indicator) instanceof CirclePageIndicator);
		GridView grid = (GridView) main.findViewById(R.id.fragment_gridview);
		assertEquals(6, grid.getAdapter().getCount());
		for (int id : new int[] { R.id.iv_new, R.id.iv_community, R.id.iv_account, R.id.iv_more }) {
			assertTrue(main.findViewById(id) instanceof ImageView);
		}
	}
}
