/*
 * Renders discovery menu rows with an icon, a title and a description. A top divider marks the
 * start of each group, and a bottom divider appears under the final row. Groups are detected by
 * comparing each row with the one before it, so rows of one group must sit next to each other in
 * the data.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.framework.android.adapter.MellerexBaseAdapter;

import com.mellerex.act.R;
import com.mellerex.act.bean.DiscoveryItemInfo;

public class DiscoveryListAdapter extends MellerexBaseAdapter<DiscoveryItemInfo> {
	
	public DiscoveryListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_discovery, null);
			holder.vDivider = convertView.findViewById(R.id.divider);
			holder.vIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.vTitle = (TextView) convertView.findViewById(R.id.title);
			holder.vDesc = (TextView) convertView.findViewById(R.id.desc);
			holder.vBottomDivider = convertView.findViewById(R.id.bottom_divider);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// 设置数据
		DiscoveryItemInfo item = getItem(position);
		// For row 0 this fetches the item itself; the position != 0 check below still makes that
		// row show its divider.
		DiscoveryItemInfo preItem = getItem(position == 0 ? 0 : position - 1);
		// The divider shows wherever the group changes from the previous row. For example, groups
		// 1, 1, 2 show it on rows 0 and 2.
		holder.vDivider.setVisibility((item.group == preItem.group) && (position != 0) ? View.GONE : View.VISIBLE);
		holder.vIcon.setImageResource(item.icon);
		holder.vTitle.setText(item.title);
		holder.vDesc.setText(item.desc);
		// Only the final row gets the bottom divider; with 3 rows, that is position 2.
		holder.vBottomDivider.setVisibility(position != getCount() - 1 ? View.GONE : View.VISIBLE);
		return convertView;
	}

	private class Holder {
		public View vDivider;
		public ImageView vIcon;
		public TextView vTitle;
		public TextView vDesc;
		public View vBottomDivider;
	}
}
