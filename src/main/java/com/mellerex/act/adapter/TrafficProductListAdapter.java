/*
 * Lists TrafficProduct entries with a name and a buy control. Each buy view carries its product as
 * a tag and shares the click listener given to the constructor, so that listener can read the tag
 * to tell which product was chosen.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.framework.android.adapter.MellerexBaseAdapter;

import com.mellerex.act.R;
import com.mellerex.act.bean.TrafficProduct;

public class TrafficProductListAdapter extends MellerexBaseAdapter<TrafficProduct> {
	private View.OnClickListener onClickListener;

	public TrafficProductListAdapter(Context context, View.OnClickListener onClickListener) {
		super(context);
		this.onClickListener = onClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_traffic_product, null);
			holder.vIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.vTitle = (TextView) convertView.findViewById(R.id.title);
			holder.vBuy = convertView.findViewById(R.id.buy);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		TrafficProduct trafficProduct = getItem(position);
		holder.vTitle.setText(trafficProduct.name);

		// The tag is reset on every bind so a recycled row's buy view refers to the current
		// product.
		holder.vBuy.setTag(trafficProduct);
		holder.vBuy.setOnClickListener(onClickListener);
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The row id comes from the product's own id, so it follows the item rather than its
		// position; position must be in range.
		return getItem(position).id;
	}

	private class Holder {
		public ImageView vIcon;
		public TextView vTitle;
		public View vBuy;
	}
}
