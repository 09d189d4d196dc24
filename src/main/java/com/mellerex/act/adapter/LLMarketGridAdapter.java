/*
 * Binds LLMarketItem entries to grid cells and evens out the heights of paired cells. On every
 * bind, each cell's image view is tagged with its position and its title view with the cell's root
 * view. A global-layout listener, installed once per inflated cell, reads those tags after each
 * layout. The GridView passed to the constructor is kept so that the listener can reach the
 * neighbouring child.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.framework.android.adapter.MellerexBaseAdapter;

import com.mellerex.act.R;
import com.mellerex.act.bean.LLMarketItem;

public class LLMarketGridAdapter extends MellerexBaseAdapter<LLMarketItem> {
    /**
     * Grid whose children are looked up by index when heights are equalised.
     */
    private GridView gridView;

    public LLMarketGridAdapter(Context context, GridView gridView) {
        super(context);
        this.gridView = gridView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ll_market_grid, null);
            holder = new ViewHolder();
            holder.vImage = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.vTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.vFeibi = (TextView) convertView.findViewById(R.id.tv_feibi);

            convertView.setTag(holder);
            // The listener is registered only when a cell is first inflated. Recycled cells keep
            // the listener already attached, and it reads the tags refreshed below.
            holder.update();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LLMarketItem llMarketItem = getItem(position);
        imageLoader.displayImage(llMarketItem.img, holder.vImage);
        holder.vTitle.setText(llMarketItem.name);
        holder.vFeibi.setText("+" + llMarketItem.integral);
        // These tags are rewritten on every bind so the layout listener sees the current position
        // and root view.
        holder.vImage.setTag(position);
        holder.vTitle.setTag(convertView);
        return convertView;
    }

    public class ViewHolder {
        ImageView vImage;
        TextView vTitle;
        TextView vFeibi;

        // Evens out the heights of the two cells in a grid row
        public void update() {
            ViewTreeObserver vto = vTitle.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Only odd positions act, comparing their root view with grid child
                    // position-1, and the shorter of the two is raised. For example, cell 3 at
                    // 120px beside child 2 at 100px sets child 2 to 120px. If cell 3 were 90px
                    // instead, it would be raised to 100px. Equal heights change nothing.
                    int position = (Integer) vImage.getTag();
                    if (position > 0 && position % 2 == 1) {
                        View v = (View) vTitle.getTag();
                        int height = v.getHeight();
                        View view = gridView.getChildAt(position - 1);
                        int lastheight = view.getHeight();
                        if (height > lastheight) {
                            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                        } else if (height < lastheight) {
                            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lastheight));
                        }
                    }
                }
            });
        }
    }
}
