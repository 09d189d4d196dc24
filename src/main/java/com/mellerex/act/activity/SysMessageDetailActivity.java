/*
 * Shows one system message from the intent extras: its title, its content and its send time,
 * formatted by TimeUtil as yyyy-MM-dd HH:mm.
 */
package com.mellerex.act.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.utils.TimeUtil;

import com.mellerex.act.R;
import com.mellerex.act.common.Consts;

import java.util.Date;

public class SysMessageDetailActivity extends BaseActionBarActivity
{
    @ViewItem(id = R.id.title)
    private TextView vTitle;

    @ViewItem(id = R.id.content)
    private TextView vContent;

    @ViewItem(id = R.id.time)
    private TextView vTime;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sys_msg_detail);
    }

    @Override
    public void initUI()
    {
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra(Consts.ParamKey.CONTENT);
        // sendTime is read as epoch milliseconds. When the extra is missing it is 0, which
        // displays the epoch start.
        long sendTime = getIntent().getLongExtra("sendTime", 0);
        Date date = new Date(sendTime);
        vTitle.setText(title);
        vContent.setText(content);
        vTime.setText(TimeUtil.formatDate(date, "yyyy-MM-dd HH:mm"));
    }
}
