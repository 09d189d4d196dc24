/*
 * Lists TrafficCode entries showing the code, its size and a use date formatted as yyyy-MM-dd. The
 * date field is read as epoch milliseconds and formatted in the device's default time zone.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mellerex.framework.android.adapter.MellerexBaseAdapter;

import com.mellerex.act.R;
import com.mellerex.act.bean.TrafficCode;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TrafficCodeListAdapter extends MellerexBaseAdapter<TrafficCode> {
	
	public TrafficCodeListAdapter(Context context) 
	{
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();

			convertView = inflater.inflate(R.layout.item_traffic_code, null);
			holder.vCode = (TextView) convertView.findViewById(R.id.code);
			holder.vSize = (TextView) convertView.findViewById(R.id.size);
			holder.vDate = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		TrafficCode code = getItem(position);
		holder.vCode.setText(code.code);
		holder.vSize.setText(code.size);
		// A new formatter is built on each call, so no formatter state is shared between rows.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// For example, userDate 0 renders as 1970-01-01 when the default zone is UTC.
		holder.vDate.setText(sdf.format(new Date(code.userDate)));
		return convertView;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class Holder {
		public TextView vCode;
		public TextView vSize;
		public TextView vDate;
	}

}
