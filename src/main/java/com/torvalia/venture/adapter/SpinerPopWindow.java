/*
 * Popup window that holds the filter list. A caller sets an AbstractSpinerAdapter and an item
 * listener; a tap on a row closes the window and reports that row's position.
 */
package com.torvalia.venture.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torvalia.venture.R;

/** 筛选条件下拉窗口 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private ListView listView;
	private AbstractSpinerAdapter.IOnItemSelectListener itemListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable with a transparent background, so the window takes input
		// and a tap outside it closes it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		listView = (ListView) view.findViewById(R.id.spiner_listview);
		listView.setOnItemClickListener(this);
	}

	public void setAdapter(AbstractSpinerAdapter<?> adapter) {
		listView.setAdapter(adapter);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		itemListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Dismisses before calling back, so the listener runs with the popup already closed.
		dismiss();
		// With no listener set, a tap only closes the window.
		if (itemListener != null) {
			itemListener.onItemClick(pos);
		}
	}
}
