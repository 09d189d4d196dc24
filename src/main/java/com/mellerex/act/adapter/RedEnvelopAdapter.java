/*
 * Shows a grid of Integer amounts with single selection. The selected index lives in the adapter
 * and is only drawn in getView, so after setSelectedItem the caller must refresh the grid, for
 * example with notifyDataSetChanged, before the check mark moves.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.framework.android.adapter.MellerexBaseAdapter;

import com.mellerex.act.R;

public class RedEnvelopAdapter extends MellerexBaseAdapter<Integer> {
	
	/**
	 * -1 means nothing is selected, since no position equals it.
	 */
	private int selectedItem = -1;
	
	public RedEnvelopAdapter(Context context) {
		super(context);
	}
	
	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_envelop_gridview, null);
			holder.vTitle = (TextView) convertView.findViewById(R.id.textView);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.image_selected);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.vTitle.setText("" + String.valueOf(getData().get(position)));
		// Only the selected cell shows the check icon. Other cells use INVISIBLE rather than GONE,
		// so every cell keeps the same layout space.
		if(position==selectedItem){
			holder.selectedIcon.setVisibility(View.VISIBLE);
			holder.selectedIcon.setImageResource(R.drawable.check_box_circle);
		}else{
			holder.selectedIcon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class Holder {
		public TextView vTitle;
		public ImageView selectedIcon;
	}

}
