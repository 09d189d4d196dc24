/*
 * Binds GameInfo items into game-list rows, reusing inflated rows through a Holder kept in each
 * row's tag. getView fills the icon and text from the item, then uses the item's state code to
 * choose between showing the progress bar or the button and to set the remark text. The progress
 * bar and the button in every row share the one click listener passed to the constructor. The view
 * tags set in getView give that listener the row's GameInfo under the keys R.id.progress and
 * R.id.install, and the progress bar's plain tag holds the app URL.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.framework.android.adapter.MellerexBaseAdapter;

import com.mellerex.act.R;
import com.mellerex.act.bean.GameInfo;
import com.mellerex.act.view.DownloadProgressBar;

public class GameListAdapter extends MellerexBaseAdapter<GameInfo>
{
    private Context m_context;
    /**
     * Attached to both clickable views of every row, so it receives clicks from progress bars and
     * buttons alike.
     */
    private View.OnClickListener m_listener;

    public GameListAdapter ( Context context,View.OnClickListener listener )
    {
        super( context );
        this.m_context = context;
        this.m_listener = listener;
    }

    @Override
    public View getView( final int postion, View convertView, ViewGroup parent )
    {
        Holder holder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are looked up once and cached in a Holder. A recycled row brings that Holder
        // back from its tag.
        if ( convertView == null )
        {
            holder = new Holder( );
            convertView = inflater.inflate( R.layout.item_game_listview, null );
            holder.vIcon = (ImageView) convertView.findViewById( R.id.icon );
            holder.vTitle = (TextView) convertView.findViewById( R.id.title );
            holder.vDesc = (TextView) convertView.findViewById( R.id.desc );
            holder.vRemark = (TextView) convertView.findViewById( R.id.remark );
            holder.vIntegal = (TextView) convertView.findViewById( R.id.integal );
            holder.progressBar = (DownloadProgressBar) convertView.findViewById( R.id.progress );
            holder.vButton = (Button) convertView.findViewById( R.id.install );
            convertView.setTag( holder );
        }
        else
        {
            holder = (Holder) convertView.getTag( );
        }

        // Listeners and tags are set again on every call, because a recycled row may last have
        // shown a different item.
        holder.progressBar.setOnClickListener( m_listener );
        holder.vButton.setOnClickListener( m_listener );
        GameInfo gi = getItem( postion );
        // The plain tag holds the download URL and the keyed tag holds the whole GameInfo, so the
        // progress bar carries both at once.
        holder.progressBar.setTag( gi.appUrl );
        holder.progressBar.setTag(R.id.progress, gi );
        holder.vButton.setTag(R.id.install,gi );
        imageLoader.displayImage( gi.picUrl, holder.vIcon );
        holder.vTitle.setText( gi.gameName );
        holder.vDesc.setText( gi.desc );
        holder.vIntegal.setText(gi.shortDescript);
        // The remark size is forced to 16sp on every bind, whatever the state.
        holder.vRemark.setTextSize( TypedValue.COMPLEX_UNIT_SP, 16 );
        // State 1 (download) and state 3 (downloading) show the progress bar. States 2, 4 and 5
        // show the button with install, open or upgrade artwork. For any other value this method
        // leaves visibility and remark text as they were on this row view.
        if ( gi.state == 1 )
        { //需要下载
            holder.progressBar.setVisibility( View.VISIBLE );
            holder.vButton.setVisibility( View.GONE );
            holder.vRemark.setText( "下载" );
        }
        else if ( gi.state == 2 )
        {
            holder.progressBar.setVisibility( View.GONE );
            holder.vButton.setVisibility( View.VISIBLE );
            holder.vButton.setBackgroundResource( R.drawable.btn_install );
            holder.vRemark.setText( "安装" );
        }
        else if ( gi.state == 3 )
        { //下载中
            holder.progressBar.setVisibility( View.VISIBLE );
            holder.vButton.setVisibility( View.GONE );
            holder.vRemark.setText( "下载中" );
        }
        else if ( gi.state == 4 )
        {
            holder.progressBar.setVisibility( View.GONE );
            holder.vButton.setVisibility( View.VISIBLE );
            holder.vButton.setBackgroundResource( R.drawable.btn_entry );
            holder.vRemark.setText( "打开" );
        }
        else if ( gi.state == 5 )
        {
            holder.progressBar.setVisibility( View.GONE );
            holder.vButton.setVisibility( View.VISIBLE );
            holder.vButton.setBackgroundResource( R.drawable.btn_update );
            holder.vRemark.setText( "升级" );
        }
        return convertView;
    }

    /**
     * Child views of one row, cached in the row's tag so findViewById runs only when a row is
     * inflated.
     */
    private class Holder
    {
        public ImageView vIcon;
        public TextView vTitle;
        public TextView vDesc;
        public TextView vIntegal;
        public TextView vRemark;
        public DownloadProgressBar progressBar;
        public Button vButton;
    }

}
