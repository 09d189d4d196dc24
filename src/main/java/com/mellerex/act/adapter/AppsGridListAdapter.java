/*
 * Binds AppInfo items to grid cells, each with a round icon loaded by imageLoader and a name. Rows
 * are recycled through a Holder kept in the view tag. getItemId reports the app's own id, so click
 * handlers get the app id directly.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mellerex.framework.android.adapter.MellerexBaseAdapter;
import cn.mellerex.framework.android.view.RoundImageView;

import com.mellerex.act.R;
import com.mellerex.act.bean.AppInfo;

/**
 * 猜你喜欢的应用宫格，每格显示图标和名称
 */
public class AppsGridListAdapter extends MellerexBaseAdapter<AppInfo> {

	public AppsGridListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new cell is inflated once and its views are cached in a Holder. A recycled cell reuses
		// that Holder instead of looking the views up again.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_apps_grid, null);
			holder.vIcon = (RoundImageView) convertView.findViewById(R.id.icon);
			holder.vName = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// 设置数据
		AppInfo app = getItem(position);
		imageLoader.displayImage(app.icon, holder.vIcon);
		holder.vName.setText(app.name);

		return convertView;
	}

	/**
	 * 点击时以id作为应用id，所以返回AppInfo.id而不是位置
	 */
	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}

	/**
	 * Holds the looked-up child views of one cell, stored as that cell's tag.
	 */
	private class Holder {
		public RoundImageView vIcon;
		public TextView vName;
	}
}
