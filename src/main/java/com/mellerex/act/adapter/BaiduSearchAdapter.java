/*
 * Lays out a flat list of strings two to a row, in a left and a right text view. The row count is
 * rounded up, so an odd final string gets a row of its own. Both text views share one click
 * listener, set when the row is first inflated. setDataList must be called before the list is
 * shown, because getCount reads dataList directly.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellerex.act.R;

import java.util.List;

public class BaiduSearchAdapter extends BaseAdapter {
	private Context ctx;
	private List<String> dataList;
	private View.OnClickListener listenrer;

	public BaiduSearchAdapter(Context context, View.OnClickListener listener) {
		super();
		ctx = context;
		this.listenrer = listener;
	}

	public List<String> getDataList() {
		return dataList;
	}

	public void setDataList(List<String> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// Rows are half the number of strings, rounded up. For example, 5 strings give 5/2 + 1 = 3
		// rows, and 4 strings give 2.
		return dataList.size() % 2 == 0 ? dataList.size() / 2 : dataList.size()
				/ 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.baidu_search_listview_item, null);
			holder = new ViewHolder();
			holder.vTextView1 = (TextView) convertView
					.findViewById(R.id.textview1);
			holder.vTextView2 = (TextView) convertView
					.findViewById(R.id.textview2);
			// 为控件添加监听
			holder.vTextView1.setOnClickListener(listenrer);
			holder.vTextView2.setOnClickListener(listenrer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Row n shows strings 2n and 2n+1; with 5 strings, row 2 shows index 4 on the left and
		// nothing on the right.
		holder.vTextView1.setText(dataList.get(position * 2));
		if (position * 2 + 1 < dataList.size()) { // 判断如果不是最后一行显示正常显示两个meessage
			holder.vTextView2.setText(dataList.get(position * 2 + 1));
		} else {
			// The right cell is cleared so a recycled row doesn't show a stale string.
			holder.vTextView2.setText("");
		}
		return convertView;
	}

	static class ViewHolder {
		TextView vTextView1, vTextView2;
	}

}
