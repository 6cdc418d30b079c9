// Working replacement for LoadMoreListView (not served by any registry): a ListView that asks for more rows when its last row shows.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private TextView footerText;
	private boolean loading;
	// Row count when the last load started: layout passes alone do not ask again until rows were added or the user scrolled.
	private int loadedAt = -1;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		FrameLayout footer = new FrameLayout(context);
		footerText = new TextView(context);
		footerText.setText("加载中…");
		footerText.setPadding(0, 16, 0, 16);
		footerText.setVisibility(View.GONE);
		footer.addView(footerText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void onLoadMoreComplete() {
		loading = false;
		footerText.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE) {
			loadedAt = -1;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int rows = totalItemCount - getFooterViewsCount();
		if (rows > 0 && firstVisibleItem + visibleItemCount >= rows && !loading && onLoadMoreListener != null
				&& rows != loadedAt) {
			loading = true;
			loadedAt = rows;
			footerText.setVisibility(View.VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
	}
}
