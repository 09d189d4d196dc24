/*
 * Shows events from a list of AdInfo as rows with an image, a title and a deadline line built from
 * the detail field. The list is held by reference, so changes made to it or through setAdInfos
 * appear after the caller triggers notifyDataSetChanged. Images load through the ImageLoader
 * singleton without per-call display options.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerex.act.R;
import com.mellerex.act.bean.AdInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EventListAdapter extends BaseAdapter {

	private Context context;
	private List<AdInfo> adInfos;
	private ImageLoader imageLoader;
	
	public EventListAdapter(Context context, List<AdInfo> adInfos) {
		this.context = context;
		this.adInfos = adInfos;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// The list must be non-null here, because size() is called on it directly.
		return adInfos.size();
	}

	@Override
	public AdInfo getItem(int position) {
		return adInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and looked up only for a new row; recycled rows get them back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_event_list, null);
			holder = new ViewHolder();
			holder.vImage = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.vTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.vDate = (TextView) convertView.findViewById(R.id.tv_date);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		AdInfo adInfo = getItem(position);
		holder.vTitle.setText(adInfo.name);
		// The detail text is followed by " 截止", so a detail of X is shown as "X 截止".
		holder.vDate.setText(adInfo.detail + " 截止");
		imageLoader.displayImage(adInfo.imgUrl, holder.vImage);
		
		return convertView;
	}

	public List<AdInfo> getAdInfos() {
		return adInfos;
	}

	public void setAdInfos(List<AdInfo> adInfos) {
		this.adInfos = adInfos;
	}

	static class ViewHolder {
		ImageView vImage;
		TextView vTitle,vDate;
	}
}
