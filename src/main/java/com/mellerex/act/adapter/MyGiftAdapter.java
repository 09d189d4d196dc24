/*
 * Shows GiftInfo items as grid cells in one of two layouts, chosen by the flag given at
 * construction. Flag 0 centres the name, hides the points label and shows an activation badge. Any
 * other flag left-aligns the name and shows the points required.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.framework.android.adapter.MellerexBaseAdapter;

import com.mellerex.act.R;
import com.mellerex.act.bean.GiftInfo;

public class MyGiftAdapter extends MellerexBaseAdapter<GiftInfo>
{
	/**
	 * 0 selects the centred, badge-showing layout; the one-argument constructor leaves it at 0.
	 */
	private int flag = 0;

	public MyGiftAdapter ( Context context,int flag )
	{
		super( context );
		this.flag = flag;
	}
	public MyGiftAdapter ( Context context )
	{
		super( context );
		flag = 0;
	}

	@Override
	public View getView( final int postion, View convertView, ViewGroup parent )
	{
		Holder holder = null;
		if ( convertView == null )
		{
			holder = new Holder( );
			convertView = inflater.inflate( R.layout.item_gift_gridview, null );
			holder.vIcon = (ImageView) convertView.findViewById( R.id.gift_image );
			holder.vTitle = (TextView) convertView.findViewById( R.id.gift_name );
			holder.vIntegal = (TextView) convertView.findViewById( R.id.integal );
			holder.actIcon = (ImageView) convertView.findViewById( R.id.act_image );
			convertView.setTag( holder );
		}
		else
		{
			holder = (Holder) convertView.getTag( );
		}

		GiftInfo gi = getItem( postion );
		imageLoader.displayImage( gi.giftImage, holder.vIcon );
		holder.vTitle.setText( gi.giftName );
		if(flag == 0){
			holder.vTitle.setGravity(Gravity.CENTER);
			// setPadding takes raw pixels, so these values are not scaled by screen density.
			holder.vTitle.setPadding(0, 10, 0, 10);
			holder.vIntegal.setVisibility(View.GONE);
			// isActivation 3 and 2 each pick a badge image. Any other value clears the badge, so a
			// recycled cell drops an earlier one.
			if(gi.isActivation==3){
				holder.actIcon.setImageResource(R.drawable.gift_activation_ing);
			}else if(gi.isActivation==2){
				holder.actIcon.setImageResource(R.drawable.gift_activation);
			}else{
				holder.actIcon.setImageBitmap(null);
			}
		}else{
			holder.vTitle.setGravity(Gravity.LEFT);
			holder.vTitle.setPadding(0, 2, 0, 2);
			holder.vIntegal.setVisibility(View.VISIBLE);
			// For example, giftIntegral 500 shows '需要500'.
			holder.vIntegal.setText("需要" + gi.giftIntegral);
		}
		
		return convertView;
	}

	private class Holder
	{
		public ImageView vIcon;
		public ImageView actIcon;
		public TextView vTitle;
		public TextView vIntegal;
	}
}
