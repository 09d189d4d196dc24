/*
 * Lists DataFlowInfo entries as rows showing a name, a total and a used amount, with both amounts
 * formatted to two decimal places.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mellerex.framework.android.adapter.MellerexBaseAdapter;

import com.mellerex.act.R;
import com.mellerex.act.bean.DataFlowInfo;

import java.text.DecimalFormat;

public class SubDataFlowListAdapter extends MellerexBaseAdapter<DataFlowInfo> {
	/**
	 * The pattern '0.00' keeps at least one integer digit and exactly two decimals: 3.456 becomes
	 * '3.46' and 0.5 becomes '0.50'.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	public SubDataFlowListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_sub_data_flow, null);
			holder.vName = (TextView) convertView.findViewById(R.id.name);
			holder.vTotal = (TextView) convertView.findViewById(R.id.total);
			holder.vUsed = (TextView) convertView.findViewById(R.id.used);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		DataFlowInfo subDataFlowInfo = getItem(position);
		holder.vName.setText(subDataFlowInfo.name);

		holder.vTotal.setText(df.format(subDataFlowInfo.totalFlow));

		holder.vUsed.setText(df.format(subDataFlowInfo.useFlow));
		return convertView;
	}

	private class Holder {
		public TextView vName;
		public TextView vTotal;
		public TextView vUsed;
	}

}
