/*
 * Renders MyMessageInfo messages as list rows with the alert text and send time, styled by read
 * state. Type 2 messages get a red-envelope icon, and the redValue in their exter JSON string is
 * shown as a '+N' amount. Other types get a system-notice icon. Unread messages show the title in
 * red; read ones (state 1) show it in black.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.framework.android.adapter.MellerexBaseAdapter;
import cn.mellerex.framework.android.utils.TimeUtil;

import com.mellerex.act.R;
import com.mellerex.act.bean.MyMessageInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageAdapter extends MellerexBaseAdapter<MyMessageInfo> {

	public MyMessageAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {

		Holder holder = null;
		if (v == null) {
			holder = new Holder();
			v = inflater.inflate(R.layout.item_my_message_listview, null);
			holder.vIcon = (ImageView) v.findViewById(R.id.imageview);
			holder.vTitle = (TextView) v.findViewById(R.id.textView);
			holder.vDesc = (TextView) v.findViewById(R.id.textView2);
			holder.vIntegal = (TextView) v.findViewById(R.id.textView3);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}
		// Reads straight from getData(), so pos must lie within the data size.
		MyMessageInfo mi = getData().get(pos);
		Date myDate = new Date();
		// sendTime is treated as epoch milliseconds, as Date.setTime expects.
		myDate.setTime(mi.sendTime);
		holder.vDesc.setText(TimeUtil.formatDate(myDate, "yyyy-MM-dd HH:mm:ss"));
		holder.vTitle.setText(mi.alert);
		if (mi.type == 2) {
			holder.vIcon.setImageResource(R.drawable.ic_red_envelop);
			JSONObject extr = null;
			try {
				// optInt gives 0 when redValue is absent or not numeric; for example,
				// {"redValue":50} shows '+50'. A malformed exter string throws JSONException,
				// which is only printed, so the rest of the row still renders.
				extr = new JSONObject(mi.exter);
				int redValue = extr.optInt("redValue");
				holder.vIntegal.setText("+" + redValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (mi.state == 1) { // 已读
				//首先字体改为黑色，红包图标隐藏，飞币总数显示
				holder.vTitle.setTextColor(Color.BLACK);
				holder.vIcon.setVisibility(View.GONE);
				holder.vIntegal.setVisibility(View.VISIBLE);
			} else {
				//首先字体改为红色，红包图标显示，飞币总数隐藏
				holder.vTitle.setTextColor(context.getResources().getColor(R.color.font_color_red_ef3112));
				holder.vIcon.setVisibility(View.VISIBLE);
				holder.vIntegal.setVisibility(View.GONE);
			}
		} else {
			// Non-envelope rows always show the notice icon and hide the amount, resetting views
			// that a recycled envelope row may have changed.
			if (mi.state == 1) {
				holder.vTitle.setTextColor(Color.BLACK);
			} else {
				holder.vTitle.setTextColor(context.getResources().getColor(R.color.font_color_red_ef3112));
			}
			holder.vIcon.setImageResource(R.drawable.ic_sys_notice);
			holder.vIcon.setVisibility(View.VISIBLE);
			holder.vIntegal.setVisibility(View.GONE);
		}
		return v;
	}

	private class Holder {
		public ImageView vIcon;
		public TextView vTitle;
		public TextView vDesc;
		public TextView vIntegal;
	}

}
