/*
 * Shows the user's feibi records for a chosen period: today, this week, this month or last month.
 * Each period button goes through onClick, which marks it selected, computes start and end with
 * Calendar and requests the list for the stored mobile number. The reply arrives in onDataResponse
 * or onError under DATA_KEY_GET_FEIBI_HISTORY_LIST and switches between the list and the tips
 * text. initUI runs the today query once the adapter and provider exist.
 */
package com.mellerex.act.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.PageResult;

import com.mellerex.act.R;
import com.mellerex.act.adapter.FeibiHistoryListAdapter;
import com.mellerex.act.bean.FeibiHistoryInfo;
import com.mellerex.act.data.provider.FeibiDataProvider;

import java.util.Calendar;
import java.util.List;

/**菲币记录
 * @ClassName: FeibiHistoryActivity
 */
public class FeibiHistoryActivity extends BaseActionBarActivity<PageResult<List<FeibiHistoryInfo>>> implements View.OnClickListener{
    @ViewItem(id = R.id.feibi_history_list)
    private ListView vFeibiHistoryList; //菲币记录列表
    @ViewItem(id = R.id.tips)
    private TextView vTips; //提示信息tv
    @ViewItem(clickable = true, id = R.id.today)
    private View vToday; //今天
    @ViewItem(clickable = true, id = R.id.this_week)
    private View vThisWeek; //本周
    @ViewItem(clickable = true, id = R.id.this_month)
    private View vThisMonth; //本月
    @ViewItem(clickable = true, id = R.id.last_month)
    private View vLastMonth; //上月
    
    private FeibiHistoryListAdapter feibiHistoryListAdapter;
    
    private FeibiDataProvider feibiDataProvider;
    
    /**
     * Fixed request window: only the first page of up to 100 records is ever requested.
     */
    private int page = 1;
    private int pageSize = 100;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_feibi_history);
    }
    
    @Override
    public void initUI() {
        feibiHistoryListAdapter = new FeibiHistoryListAdapter(this);
        vFeibiHistoryList.setAdapter(feibiHistoryListAdapter);
        
        feibiDataProvider = new FeibiDataProvider(this);
        
        // Must come after the provider is created, since onClick uses feibiDataProvider
        // immediately.
        onClick(vToday);
    }
    
    @Override
    public void onClick(View view) {
        vToday.setSelected(false);
        vThisWeek.setSelected(false);
        vThisMonth.setSelected(false);
        vLastMonth.setSelected(false);
        // Both calendars start at the current moment, and no branch resets the time of day, so
        // every bound keeps the current hour and minute.
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        switch (view.getId()) {
            //今天 
            case R.id.today:
                vToday.setSelected(true);

                // Today sends the current moment as both start and end.
                feibiDataProvider.getFeibiHistoryList(spu.getMobile(), startTime.getTime(), endTime.getTime(), page, pageSize, this);
                break;
            //本周    
            case R.id.this_week:
                vThisWeek.setSelected(true);
                
                // DAY_OF_WEEK 2 is Monday and 1 is Sunday within the calendar's current week. With
                // a Sunday-first week, start becomes this Monday, and end first becomes the Sunday
                // that opens the week, then moves one week ahead to the Sunday after this
                // Saturday.
                startTime.set(Calendar.DAY_OF_WEEK, 2);
                endTime.set(Calendar.DAY_OF_WEEK, 1);
                endTime.add(Calendar.WEEK_OF_YEAR, 1);
                feibiDataProvider.getFeibiHistoryList(spu.getMobile(), startTime.getTime(), endTime.getTime(), page, pageSize, this);
                break;
            //本月    
            case R.id.this_month:
                vThisMonth.setSelected(true);
                
                // Start moves to day 1 and end to the month's last day, for example day 30 in a
                // 30-day month.
                startTime.set(Calendar.DAY_OF_MONTH, startTime.getActualMinimum(Calendar.DAY_OF_MONTH));
                endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH));
                feibiDataProvider.getFeibiHistoryList(spu.getMobile(), startTime.getTime(), endTime.getTime(), page, pageSize, this);
                break;
            //上月    
            case R.id.last_month:
                vLastMonth.setSelected(true);
                
                // Stepping back a month first clamps the day. From day 31 of a month that follows
                // a 30-day month, both land on day 30, and the next two lines widen the range to
                // day 1 through day 30 of that month.
                startTime.add(Calendar.MONTH, -1);
                endTime.add(Calendar.MONTH, -1);
                startTime.set(Calendar.DAY_OF_MONTH, startTime.getActualMinimum(Calendar.DAY_OF_MONTH));
                endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH));
                feibiDataProvider.getFeibiHistoryList(spu.getMobile(), startTime.getTime(), endTime.getTime(), page, pageSize, this);
                break;

            default:
                break;
        }
    }
    
    @Override
    public void onDataResponse(String key, int result, PageResult<List<FeibiHistoryInfo>> data) {
        switch (key) {
            case FeibiDataProvider.DATA_KEY_GET_FEIBI_HISTORY_LIST:
                Log.d(TAG, "result=" + result);
                // Result 1 fills the list and -3 means no records. Other codes leave the screen as
                // it was.
                switch (result) {
                    case 1:
                        feibiHistoryListAdapter.setData(data.data);
                        feibiHistoryListAdapter.notifyDataSetChanged();
                        
                        vTips.setVisibility(View.GONE);
                        vFeibiHistoryList.setVisibility(View.VISIBLE);
                        break;
                    case -3:
                        vTips.setText("暂无数据");
                        vTips.setVisibility(View.VISIBLE);
                        vFeibiHistoryList.setVisibility(View.GONE);
                        break;
                        
                    default:
                        break;
                }
                
                break;

            default:
                break;
        }
    }
    
    @Override
    public void onError(String key, Throwable error) {
        switch (key) {
            case FeibiDataProvider.DATA_KEY_GET_FEIBI_HISTORY_LIST:
                // A failed load hides the list and shows a load-failure message in the tips view.
                vTips.setText("数据加载失败");
                vTips.setVisibility(View.VISIBLE);
                vFeibiHistoryList.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }
}
