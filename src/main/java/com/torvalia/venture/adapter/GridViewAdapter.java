/*
 * Adapts a list of strings to a grid of checkboxes and tracks which positions are checked in the
 * public state map, keyed by list position. Entries named in the attention array are marked as
 * checked during the first getView call. The array is then emptied, so later rebinds keep whatever
 * the user has changed.
 */
package com.torvalia.venture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.torvalia.venture.R;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 
 * 类名称：GridViewAdapter
 * 
 */
public class GridViewAdapter extends BaseAdapter {

	public GridViewAdapter(Context contexts, List<String> sList,
			String[] attention) {
		this.sList = sList;
		context = contexts;
		inflater = LayoutInflater.from(context);
		this.state = state;
		this.attention = attention;

	}

	/**
	 * Holds only checked positions; a missing key means unchecked, which is why the final
	 * setChecked treats a null lookup as false.
	 */
	public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	LayoutInflater inflater;
	List<String> sList;
	Context context;
	String[] attention;

	@Override
	public int getCount() {
		return sList.size();
	}

	@Override
	public Object getItem(int position) {
		return sList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Viewholder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_check, null);
			holder = new Viewholder();
			holder.name = (CheckBox) convertView
					.findViewById(R.id.adapter_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}

		holder.name.setText(sList.get(position).toString());

		// Mark every item that appears in the attention list as checked, on the first draw only
		for (int i = 0; i < attention.length; i++) {
			for (int j = 0; j < sList.size(); j++) {

				// Matching is exact string equality against every item, so a repeated label marks
				// all of its positions; for example, attention {"A"} over the list [A, B, A]
				// checks positions 0 and 2.
				if (attention[i].equals(sList.get(j).toString())) {

					state.put(j, true);

				}

			}
		}
		// An empty array rather than null keeps the loops above valid on every later call while
		// making them do nothing.
		attention = new String[0];

		// The listener is replaced on every bind before setChecked runs, so a recycled checkbox
		// writes to its current position and not to the row it showed before.
		holder.name
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							state.put(position, isChecked);

						} else {
							// Unchecking removes the key instead of storing false, keeping the map
							// limited to checked positions.
							state.remove(position);

						}

					}
				});

		holder.name.setChecked(state.get(position) == null ? false : true);

		return convertView;
	}

	public class Viewholder {
		CheckBox name;
	}
}
