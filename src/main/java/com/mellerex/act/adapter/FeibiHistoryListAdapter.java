/*
 * Lists feibi history entries with a description, a formatted time and a signed amount. Each row
 * gets a background chosen by its place in the list, so the rows join into one continuous block.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mellerex.framework.android.adapter.MellerexBaseAdapter;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.R;
import com.mellerex.act.bean.FeibiHistoryInfo;

public class FeibiHistoryListAdapter extends MellerexBaseAdapter<FeibiHistoryInfo> {
	
	public FeibiHistoryListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_feibi_history, null);
			holder.vDesc = (TextView) convertView.findViewById(R.id.desc);
			holder.vTime = (TextView) convertView.findViewById(R.id.time);
			holder.vFeibi = (TextView) convertView.findViewById(R.id.feibi);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// 设置数据
		FeibiHistoryInfo item = getItem(position);
		holder.vDesc.setText(item.desc);
		// The time field is passed straight to the shared LONG_DATE_FORMATER, so it must be a
		// value that formatter accepts.
		holder.vTime.setText(Utils.LONG_DATE_FORMATER.format(item.time));
		// Positive amounts get a leading plus, so 5 shows as "+5". Zero and negative amounts show
		// as they are, so -3 stays "-3".
		holder.vFeibi.setText(String.valueOf(item.feibi > 0 ? "+" + item.feibi : item.feibi));
		// Only type 1 entries put the amount view in the selected state, which its state-dependent
		// styling can display differently.
		holder.vFeibi.setSelected(item.type == 1);
		// A lone row takes the single background. Otherwise the first, last and middle rows each
		// get their own; for example, 3 rows use first, middle and last.
		if (getCount() == 1) {
			convertView.setBackgroundResource(R.drawable.feibi_list_bg_single);
		} else if (position == 0) {
			convertView.setBackgroundResource(R.drawable.feibi_list_bg_first);
		} else if (position ==  getCount() - 1) {
			convertView.setBackgroundResource(R.drawable.feibi_list_bg_last);
		} else {
			convertView.setBackgroundResource(R.drawable.feibi_list_bg_middle);
		}
		return convertView;
	}

	private class Holder {
		public TextView vDesc;
		public TextView vTime;
		public TextView vFeibi;
	}
}
