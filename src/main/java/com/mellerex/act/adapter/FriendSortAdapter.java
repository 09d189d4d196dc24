/*
 * Shows friends sorted by a sort letter. A letter header appears above the first row of each
 * letter, a coloured square holds the last name, and a checkbox can be shown. Sections are
 * character codes: getSectionForPosition returns the first char of a row's sort letters, and
 * getPositionForSection finds the first row whose uppercased first char equals that code. Checkbox
 * clicks go to the listener given at construction, with the SortModel and the position stored in
 * tags. canCheck decides whether unchecked boxes can be ticked.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.mellerex.framework.android.adapter.MellerexBaseAdapter;

import com.mellerex.act.R;
import com.mellerex.act.bean.SortModel;

public class FriendSortAdapter extends MellerexBaseAdapter<SortModel> implements SectionIndexer  {
	/**
	 * Square backgrounds cycle by position, so row 6 uses square_bg_2 (6 % 5 = 1).
	 */
	public int[] buttonBgs = {
			R.drawable.square_bg_1, 
			R.drawable.square_bg_2, 
			R.drawable.square_bg_3, 
			R.drawable.square_bg_4, 
			R.drawable.square_bg_5,
	};
	private OnClickListener checkChangeListener;
	/**
	 * Read on every bind, so a change takes effect the next time the rows are bound.
	 */
	public boolean showCheckBox;
	/**
	 * When false, unchecked boxes are disabled while checked ones stay enabled, so a selection can
	 * be removed but not extended.
	 */
	public boolean canCheck;
	
	public FriendSortAdapter(Context context, OnClickListener listener, boolean showCheckBox) {
		super(context);
		checkChangeListener = listener;
		this.showCheckBox = showCheckBox;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_friends_select_list, null);
			holder.vLetter = (TextView) convertView.findViewById(R.id.sort_letter);
			holder.vLastName = (TextView) convertView.findViewById(R.id.name_last);
			holder.vName = (TextView) convertView.findViewById(R.id.name);
			holder.vPhone = (TextView) convertView.findViewById(R.id.phone);
			holder.vCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

	
		final int section = getSectionForPosition(position);
		SortModel model = getData().get(position);
		// The header shows only on the first row of its section. For example, with Amy, Anna and
		// Bob, rows 0 and 2 get "A" and "B".
		if (position == getPositionForSection(section)) {
			holder.vLetter.setVisibility(View.VISIBLE);
			holder.vLetter.setText(model.getSortLetters());
		} else {
			holder.vLetter.setVisibility(View.GONE);
		}
		
		holder.vLastName.setBackgroundResource(buttonBgs[position % buttonBgs.length]);
		holder.vLastName.setText(model.getFriend().lastName);
		holder.vName.setText(model.getFriend().name);
		holder.vPhone.setText(model.getFriend().phone);
		if (showCheckBox) {
			holder.vCheckBox.setVisibility(View.VISIBLE);
		} else {
			holder.vCheckBox.setVisibility(View.GONE);
		}
		// The box holds two tags: the model under R.id.checkbox and the position in the plain tag.
		// Both are refreshed on every bind because rows are recycled.
		holder.vCheckBox.setTag(R.id.checkbox, model);
		holder.vCheckBox.setTag(Integer.valueOf(position));
		holder.vCheckBox.setOnClickListener(checkChangeListener);
		// The checked state comes from the model's isSelect, not from whatever the recycled view
		// last showed.
		holder.vCheckBox.setChecked(model.getFriend().isSelect);
		if (!holder.vCheckBox.isChecked()) {
			holder.vCheckBox.setEnabled(canCheck);
		} else {
			holder.vCheckBox.setEnabled(true);
		}

		return convertView;
	}


	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code, so 'B' gives 66, which is the int section that
		// getPositionForSection compares against.
		return getData().get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// A linear scan over all rows; it returns -1 when no row starts with that section.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = getData().get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	private String getAlpha(String str) {
		// Takes the first non-space character in upper case and keeps it only if it is A to Z,
		// otherwise returns "#". For example, "  bob" gives "B" and "张" gives "#".
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		// No section objects are supplied; only the position and section lookups are implemented.
		return null;
	}

	
	private class Holder {
		public TextView vLetter;
		public TextView vLastName;
		public TextView vName;
		public TextView vPhone;
		public CheckBox vCheckBox;
	}
}
