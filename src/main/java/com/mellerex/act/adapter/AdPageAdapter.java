/*
 * Supplies ViewPager pages for a list of ads. instantiateItem inflates a fresh item_ad_page view
 * for each page and destroyItem removes it; that page view is itself the key object, which
 * isViewFromObject compares by identity. Each page shows the ad image in the plain or rounded view
 * according to imgStyle, plus an optional description. The page's tag holds its position as an
 * Integer, so the one shared click listener can tell which ad was tapped. setAds only replaces the
 * list reference, and the pager picks up the change after notifyDataSetChanged.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.framework.android.view.RoundImageView;

import com.mellerex.act.R;
import com.mellerex.act.bean.AdInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdPageAdapter extends PagerAdapter implements IconPagerAdapter {
	
	private final String TAG = this.getClass().getSimpleName();
	
	/**
	 * Starts empty, so getCount is 0 before setAds is called. setAds may replace it with null,
	 * which getCount treats as zero pages.
	 */
	private List<AdInfo> adInfos = new ArrayList<AdInfo>();
	private Context context;
	private LayoutInflater inflater;
	private OnClickListener onClickListener;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * 1 shows the plain ImageView and 2 the RoundImageView. The constructor always overwrites this
	 * default.
	 */
	private int imgStyle = 1; // 默认

	public AdPageAdapter(Context context, int imgStyle, OnClickListener onClickListener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.onClickListener = onClickListener;
		this.imgStyle = imgStyle;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_ad)
				.showImageForEmptyUri(R.drawable.default_ad)
				.showImageOnFail(R.drawable.default_ad)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (adInfos != null) {
			count = adInfos.size();
		}
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		AdInfo adInfo = adInfos.get(position);
		// No view is reused here: each call inflates a new page, which destroyItem later removes
		// from the container.
		View vAdItem = inflater.inflate(R.layout.item_ad_page, null);
		ImageView vAdImgNormal = (ImageView) vAdItem.findViewById(R.id.ad_img_normal);
		RoundImageView vAdImgRound = (RoundImageView) vAdItem.findViewById(R.id.ad_img_round);
		TextView vDesc = (TextView) vAdItem.findViewById(R.id.desc);
		
		// 设置数据
		switch (imgStyle) {
		case 1: // 普通图片
			imageLoader.displayImage(adInfo.imgUrl, vAdImgNormal, options);
			vAdImgNormal.setVisibility(View.VISIBLE);
			vAdImgRound.setVisibility(View.GONE);
			break;
		case 2: // 圆角图片
			imageLoader.displayImage(adInfo.imgUrl, vAdImgRound, options);
			vAdImgNormal.setVisibility(View.GONE);
			vAdImgRound.setVisibility(View.VISIBLE);
			break;
		}
		
		// 设置描述
		if (!Utils.isEmpty(adInfo.description)) {
			vDesc.setText(adInfo.description);
			vDesc.setVisibility(View.VISIBLE);
		} else {
			vDesc.setVisibility(View.GONE);
		}
		
		// The listener reads this tag back to get the index into the ad list; for example, the
		// third page carries Integer 2.
		vAdItem.setTag(Integer.valueOf(position));
		vAdItem.setOnClickListener(onClickListener);
		
		// PagerAdapter leaves it to instantiateItem to add the page to the container; returning
		// the view without adding it would leave that page empty.
		container.addView(vAdItem);
		
		return vAdItem;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity check works because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}

	@Override
	public void finishUpdate(View container) {}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	/**
	 * Returning null means the pager keeps no adapter state across restarts, and restoreState
	 * likewise ignores whatever it receives.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}
	
	public void setAds(List<AdInfo> adInfos) {
		this.adInfos = adInfos;
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.page_indicator;
	}
}
