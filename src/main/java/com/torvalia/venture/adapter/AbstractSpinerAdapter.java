/*
 * Adapter for the filter drop-down list. It shows each item's toString and colours the one
 * selected row differently. Callers pass a new list with refreshData and can move the highlight by
 * text with reSelect.
 */
package com.torvalia.venture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvalia.venture.R;

import java.util.ArrayList;
import java.util.List;

/** 下拉筛选列表 */
public class AbstractSpinerAdapter<T> extends BaseAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private LayoutInflater inflater;
	private List<T> list = new ArrayList<T>();
	/**
	 * -1 means no row is highlighted.
	 */
	private int selectItem = -1;

	public AbstractSpinerAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void refreshData(List<T> objects, int selIndex) {
		// The given list itself is kept, not copied, so later changes to it show after the next
		// notify.
		list = objects;
		selectItem = selIndex;
		notifyDataSetChanged();
	}

	public void reSelect(String text) {
		for (int i = 0; i < list.size(); i++) {
			// The first item whose toString equals the text wins. With no match, the selection and
			// the view stay as they were.
			if (list.get(i).toString().equals(text)) {
				selectItem = i;
				notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spiner_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.spiner_item_text);
		text.setText(list.get(pos).toString());
		// The colour is set on every bind, because a reused row may still carry the highlight of
		// another position.
		text.setTextColor(pos == selectItem ? 0xFF2A8CE0 : 0xFF333333);
		return convertView;
	}
}
