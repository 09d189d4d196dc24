/*
 * Fills grid cells from ParkIndex items with an image, a red count badge and a 'new' marker, each
 * set on every bind so recycled cells match their item.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.framework.android.adapter.MellerexBaseAdapter;

import com.mellerex.act.R;
import com.mellerex.act.bean.ParkIndex;

public class TrafficParkIndexGridAdapter extends MellerexBaseAdapter<ParkIndex> {

	public TrafficParkIndexGridAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ParkIndex data = getItem(position);
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_traffic_park_index, null);
			holder = new Holder();
			holder.vIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.vTips = (TextView) convertView.findViewById(R.id.tips);
			holder.vNewTips = convertView.findViewById(R.id.new_tips);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		imageLoader.displayImage(data.imgUrl, holder.vIcon);

		// Counts above 99 collapse to 'n', and a count of zero or less hides the badge. For
		// example, 5 shows '5', 150 shows 'n' and 0 hides it.
		holder.vTips.setText(String.valueOf(data.redNum > 99 ? "n" : data.redNum));
		holder.vTips.setVisibility(data.redNum > 0 ? View.VISIBLE : View.GONE);

		// Only isNew equal to 1 shows the marker; any other value hides it.
		holder.vNewTips.setVisibility(data.isNew == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}
	
	public class Holder {
		ImageView vIcon;
		TextView vTips;
		View vNewTips;
	}

}
