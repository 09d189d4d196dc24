/*
 * Binds AdInfo items to grid cells inflated from item_ad_grid and loads each ad image through the
 * inherited imageLoader with one shared set of DisplayImageOptions. The imgStyle given at
 * construction decides whether the plain ImageView or the RoundImageView shows the image, and the
 * other view is hidden. Cells are recycled through a Holder kept in the view's tag.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.framework.android.adapter.MellerexBaseAdapter;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.framework.android.view.RoundImageView;

import com.mellerex.act.R;
import com.mellerex.act.bean.AdInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AdGridListAdapter extends MellerexBaseAdapter<AdInfo> {

	/**
	 * Built once in the constructor. The default_ad drawable shows while loading, for an empty URL
	 * and on failure, and results are cached both in memory and on disk.
	 */
	private DisplayImageOptions options;
	/**
	 * 1 selects the plain image view and 2 the rounded one. Any other value loads no image and
	 * leaves both views' visibility as the cell already had it.
	 */
	private int imgStyle;
	
	public AdGridListAdapter(Context context, int imgStyle) {
		super(context);
		this.imgStyle = imgStyle;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_ad)
				.showImageForEmptyUri(R.drawable.default_ad)
				.showImageOnFail(R.drawable.default_ad)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Child views are looked up only once per inflated cell; a recycled convertView brings
		// them back through its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_ad_grid, null);
			holder.vAdImgNormal = (ImageView) convertView.findViewById(R.id.ad_img_normal);
			holder.vAdImgRound = (RoundImageView) convertView.findViewById(R.id.ad_img_round);
			holder.vDesc = (TextView) convertView.findViewById(R.id.desc);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// 设置数据
		AdInfo ad = getItem(position);
		switch (imgStyle) {
		case 1: // 普通图片
			imageLoader.displayImage(ad.imgUrl, holder.vAdImgNormal, options);
			holder.vAdImgNormal.setVisibility(View.VISIBLE);
			holder.vAdImgRound.setVisibility(View.GONE);
			break;
		case 2: // 圆角图片
			imageLoader.displayImage(ad.imgUrl, holder.vAdImgRound, options);
			holder.vAdImgNormal.setVisibility(View.GONE);
			holder.vAdImgRound.setVisibility(View.VISIBLE);
			break;
		}
		
		// 设置描述
		if (!Utils.isEmpty(ad.description)) {
			holder.vDesc.setText(ad.description);
			holder.vDesc.setVisibility(View.VISIBLE);
		} else {
			holder.vDesc.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class Holder {
		public ImageView vAdImgNormal;
		public RoundImageView vAdImgRound;
		public TextView vDesc;
	}
}
