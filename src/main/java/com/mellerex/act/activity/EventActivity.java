/*
 * Lists event ads from a local cache and opens an event's page in a web view while the event is
 * still current. The adapter starts on an empty list and is switched to the cached list at the end
 * of onCreate. The click listener reads the adInfos field at click time, so it sees that cached
 * list.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.utils.ACache;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.R;
import com.mellerex.act.adapter.EventListAdapter;
import com.mellerex.act.bean.AdInfo;
import com.mellerex.act.common.Consts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventActivity extends BaseActionBarActivity implements View.OnClickListener {

    @ViewItem(id=R.id.lv_event)
    private ListView vListView;
    private List<AdInfo> adInfos=new ArrayList<AdInfo>();
    private EventListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_event);
        adapter = new EventListAdapter(this, adInfos);
        vListView.setAdapter(adapter);
        vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // detail holds the event date as yyyy-MM-dd, which parses to local midnight at
                    // the start of that day. Adding 24 hours keeps the event open until the end of
                    // that day.
                    AdInfo adInfo = adInfos.get(position);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date adInfoDate =sdf.parse(adInfo.detail);
                    Date date = new Date();
                    if (date.getTime() < adInfoDate.getTime() + 24 * 3600 * 1000) {
                        Intent intent = new Intent(EventActivity.this, WebViewHolderAcitvity.class);
                        intent.putExtra(Consts.ParamKey.URL, adInfo.toUrl);
                        intent.putExtra("title", "缤纷活动");
                        startActivity(intent);
                    } else {
                        showToast("活动已过期");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });
        //从缓存读取数据
        adInfos = (ArrayList<AdInfo>) ACache.get(this).getAsObject("getAdInfos_1001");
        if (!Utils.collectionIsNullOrEmpty(adInfos)) {
            adapter.setAdInfos(adInfos);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initUI() {
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            
        }
    }

}
