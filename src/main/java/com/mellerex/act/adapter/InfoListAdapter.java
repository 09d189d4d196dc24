/*
 * Renders InfoInfo items as list rows with a title, content, an image and a reward label. It works
 * on the List supplied by the caller and keeps that reference. setInfoList swaps the reference,
 * and the list redraws only after notifyDataSetChanged. Images load through the shared ImageLoader
 * singleton.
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
import com.mellerex.act.bean.InfoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InfoListAdapter extends BaseAdapter {
	private Context context;
	private List<InfoInfo> infoList;
	private ImageLoader imageLoader;

	public InfoListAdapter(Context context, List<InfoInfo> infoList) {
		this.context = context;
		this.infoList = infoList;
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// infoList must be non-null, or the size call throws.
		return infoList.size();
	}

	@Override
	public InfoInfo getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not distinguish items.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_information_list, null);
			holder = new ViewHolder();
			holder.vTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.vContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.vFeibi = (TextView) convertView.findViewById(R.id.tv_feibi);
			holder.vImage = (ImageView) convertView.findViewById(R.id.iv_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		InfoInfo item = getItem(position);
		holder.vTitle.setText(item.title);
		holder.vContent.setText(item.content);
		// isOnClick switches between the claimed label ('已获得N飞币', gray, no icon) and the offer
		// label ('+N', red, with the ic_mini_feibi icon on the right). For example, integral 20
		// shows '+20' when unclaimed. Both branches set text, color and drawables, so a recycled
		// row does not keep the other state's styling.
		if (item.isOnClick) {
			holder.vFeibi.setText("已获得" + item.integral + "飞币");
			holder.vFeibi.setTextColor(context.getResources().getColor(R.color.font_color_gray_6b6b6b));
			holder.vFeibi.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			holder.vFeibi.setText("+" + item.integral);
			holder.vFeibi.setTextColor(context.getResources().getColor(R.color.font_color_red_ef3112));
			holder.vFeibi.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_mini_feibi), null);
		}

		imageLoader.displayImage(item.img, holder.vImage);

		return convertView;
	}

	/**
	 * Row child views cached in the row's tag; it is static because it needs nothing from the
	 * adapter instance.
	 */
	static class ViewHolder {
		TextView vTitle;
		TextView vContent;
		TextView vFeibi;
		ImageView vImage;
	}

	public List<InfoInfo> getInfoList() {
		return infoList;
	}

	/**
	 * Replaces the backing list without notifying; the view updates only once the caller calls
	 * notifyDataSetChanged.
	 */
	public void setInfoList(List<InfoInfo> aInfoList) {
		this.infoList = aInfoList;
	}

}
