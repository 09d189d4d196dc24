/*
 * Fills download-list rows from AppInfo items: icon, name, description, size, download count and
 * feibi reward. Each row also shows either a progress bar or an install view, depending on the
 * app's status. Both action views share one click listener and carry the AppInfo under
 * R.id.app_info, so the listener gets the row's app directly from the clicked view. Row ids come
 * from each app's own id.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mellerex.framework.android.adapter.MellerexBaseAdapter;
import cn.mellerex.framework.android.view.RoundImageView;

import com.mellerex.act.R;
import com.mellerex.act.bean.AppInfo;
import com.mellerex.act.view.DownloadProgressBar;

public class AppsDownloadListAdapter extends MellerexBaseAdapter<AppInfo> {
	
	private OnClickListener onClickListener;
	
	public AppsDownloadListAdapter(Context context, OnClickListener onClickListener) {
		super(context);
		this.onClickListener = onClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_download_app, null);
			holder.vIcon = (RoundImageView) convertView.findViewById(R.id.icon);
			holder.vName = (TextView) convertView.findViewById(R.id.name);
			holder.vDesc = (TextView) convertView.findViewById(R.id.desc);
			holder.vSize = (TextView) convertView.findViewById(R.id.size);
			holder.vCount = (TextView) convertView.findViewById(R.id.count);
			holder.vFeibi = (TextView) convertView.findViewById(R.id.feibi);
			holder.vProgress = (DownloadProgressBar) convertView.findViewById(R.id.progress);
			holder.vInstall = convertView.findViewById(R.id.install);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// 设置数据
		AppInfo app = getItem(position);
		imageLoader.displayImage(app.icon, holder.vIcon);
		holder.vName.setText(app.name);
		holder.vDesc.setText(app.desc);
		holder.vSize.setText(app.size);
		// The count is shown with the 次 suffix; for example, a count of 120 becomes "120次".
		holder.vCount.setText(app.count + "次");
		holder.vFeibi.setText("+" + app.feibi);
		// Status 2 shows the install view, and any status below 2 shows the progress bar instead.
		// A status above 2 hides both.
		holder.vInstall.setVisibility(app.status == 2 ? View.VISIBLE : View.GONE);
		holder.vInstall.setTag(R.id.app_info, app);
		holder.vInstall.setOnClickListener(onClickListener);
		holder.vProgress.setVisibility(app.status < 2 ? View.VISIBLE : View.GONE);
		holder.vProgress.setProgress(app.downloadProgress);
		// The progress bar carries two tags: the plain tag holds the download URL and
		// R.id.app_info holds the AppInfo. Both are rewritten on every bind because the row may be
		// a recycled one.
		holder.vProgress.setTag(app.url);
		holder.vProgress.setTag(R.id.app_info, app);
		holder.vProgress.setOnClickListener(onClickListener);

		return convertView;
	}
	
	@Override
	public long getItemId(int position) {
		// Uses the app's own id rather than the position, so an id follows its app when the list
		// order changes.
		return getItem(position).id;
	}

	private class Holder {
		public RoundImageView vIcon;
		public TextView vName;
		public TextView vDesc;
		public TextView vSize;
		public TextView vCount;
		public TextView vFeibi;
		public DownloadProgressBar vProgress;
		public View vInstall;
	}
}
