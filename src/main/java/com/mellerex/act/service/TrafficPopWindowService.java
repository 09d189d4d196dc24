/*
 * Shows a small draggable system-alert overlay with the monthly contract traffic, the monthly used
 * traffic and today's mobile traffic. onCreate builds the window and registers a receiver for
 * REFRESH_DATA_FLOW. showWindow starts a thread that calls reloadTrafficData every minute while
 * windowVisable is true, and the broadcast triggers extra reloads. Each reload recomputes the
 * total from preferences and queries today's stats asynchronously; onDataResponse sums received
 * and sent bytes and pushes the three values to the view. onDestroy calls stopService, which
 * removes the window, clears the statics, stops the polling loop's condition and unregisters the
 * receiver.
 */
package com.mellerex.act.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.service.MellerexBaseService;

import com.mellerex.act.bean.TrafficStatsByDay;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.QueryTrafficStatsByDayDataProvider;
import com.mellerex.act.utils.SharedPreferencesUtil;
import com.mellerex.act.view.TrafficPopWindow;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 该类负责悬浮框的展现
 * 
 */
public class TrafficPopWindowService extends MellerexBaseService implements View.OnTouchListener, View.OnClickListener
{
    /**
     * Static, like the view below, so both outlive an instance until stopService nulls them.
     */
    private static WindowManager wm = null;
    private WindowManager.LayoutParams wmParams = null;
    private static TrafficPopWindow vTrafficPopWindow = null;
    private final int trafficPopWindowId = 1000;
    private boolean windowVisable = true;
    private boolean windowShowing = false;
    private SharedPreferencesUtil spu;

    // 点击移动相关标志
    private float lastX;
    private float lastY;
    private float x;
    private float y;

    // 月契约流量
    private long total;
    // 月已使用流量
    private long used;
    // 当天使用流量
    private long today;

    private DateFormat monthDf = new SimpleDateFormat("yyyy-MM");
    /**
     * Formats the current date as the yyyy-MM-dd day key sent to the stats query.
     */
    private DateFormat dayDf = new SimpleDateFormat("yyyy-MM-dd");

    private Receiver receiver = new Receiver();

    @Override
    public void onCreate()
    {
        spu = SharedPreferencesUtil.getInstance(this);
        initUI();
        super.onCreate();
    }

    /**
     * 创建UI
     */
    private void initUI()
    {
        if (wm == null) {
            wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        // Rebuilt on each initUI call, which runs once per instance from onCreate.
        wmParams = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        if (vTrafficPopWindow == null) {
            Log.d(TAG, "vTrafficPopWindow is null");
            vTrafficPopWindow = new TrafficPopWindow(this);
            vTrafficPopWindow.setId(trafficPopWindowId);
        }

        // 为窗体添加触摸侦听
        vTrafficPopWindow.setOnTouchListener(this);
        showWindow();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Consts.Action.REFRESH_DATA_FLOW);
        registerReceiver(receiver, filter);
    }

    /**
     * 显示通知窗体
     */
    private void showWindow()
    {
        if (windowVisable) {
            if (!windowShowing) {
                // 系统级别
                wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
                wmParams.format = PixelFormat.TRANSPARENT;

                wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;

                wmParams.width = LayoutParams.WRAP_CONTENT;
                wmParams.height = LayoutParams.WRAP_CONTENT;

                wmParams.x = Float.valueOf(spu.getTrafficPopWindowX()).intValue();
                wmParams.y = Float.valueOf(spu.getTrafficPopWindowY()).intValue();
                // With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner of the
                // screen.
                wmParams.gravity = Gravity.TOP | Gravity.LEFT;

                wm.addView(vTrafficPopWindow, wmParams);

                windowShowing = true;
            }
            // A Thread can be started only once; showWindow is reached only through initUI in
            // onCreate, so this runs once per instance.
            queryTrafficStatsThread.start();
        }
    }

    private Thread queryTrafficStatsThread = new Thread()
    {
        public void run()
        {
            // Looper.prepare gives this thread its own Looper. The loop below polls until
            // stopService sets windowVisable to false; the Looper is then quit so the thread ends.
            Looper.prepare();
            while (windowVisable) {
                // The first reload happens immediately, and later ones follow every 60 seconds.
                reloadTrafficData();
                try {
                    Thread.sleep(60 * 1000); // 睡眠1分钟
                }
                catch (InterruptedException e) {
                }
            }
            Looper.myLooper().quit();
            Looper.loop();
        }
    };

    private void reloadTrafficData()
    {
        // The cast to long happens before multiplying, so large plans do not overflow int; for
        // example, 3072 MB gives 3,221,225,472 bytes.
        total = (long) spu.getTotalDataFlow() * 1024 * 1024;
        Date currentTime = new Date();
        // Called from the polling thread and from the receiver; the result comes back through
        // onDataResponse because this is passed as the callback.
        new QueryTrafficStatsByDayDataProvider(this).queryTrafficStats(dayDf.format(currentTime), this);
    }

    // 流量数据响应
    @Override
    public void onDataResponse(String dataKey, int result, Object object)
    {
        switch (dataKey) {
            case QueryTrafficStatsByDayDataProvider.DATA_KEY_QUERY_TRAFFIC_STATS_BY_DAY:
                // On any other result, today keeps its previous value (0 at first) and the window
                // is still refreshed.
                if (result == 1) {
                    today = ((TrafficStatsByDay) ((Result<?>) object).data).mobileRxBytes
                            + ((TrafficStatsByDay) ((Result<?>) object).data).mobileTxBytes;
                }
                // Used traffic is read from preferences on every response and scaled by 1024*1024
                // like total.
                // A response that arrives after stopService finds no window to refresh.
                if (vTrafficPopWindow != null) {
                    vTrafficPopWindow.setData(total, (long) spu.getUsedDataFlow() * 1024 * 1024, today);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgress(String dataKey, String progressKey, int contentLen, int readLen)
    {
    }

    @Override
    public void onError(String dataKey, Throwable error)
    {
        Log.e(TAG, error.getMessage(), error);
    }

    /**
     * 隐藏一个通知窗体
     */
    private void dismissWindow()
    {
        try {
            if (windowVisable && windowShowing) {
                wm.removeView(vTrafficPopWindow);

                windowShowing = false;
            }
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    // 窗体触摸监听
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 当窗体处于收缩状态时，以中心点为拖动基准
                if (!vTrafficPopWindow.isExpanded) {
                    x = (int) (event.getRawX() - v.getWidth() / 2);
                    y = (int) (event.getRawY() - v.getHeight());
                } else {// 当窗体处于展开状态时，以左上角为拖动基准
                    x = (int) event.getRawX();
                    y = (int) (event.getRawY() - v.getHeight());
                }
                updateViewPosition();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!vTrafficPopWindow.isExpanded) {
                    x = (int) (event.getRawX() - v.getWidth() / 2);
                    y = (int) (event.getRawY() - v.getHeight());
                } else {
                    x = (int) event.getRawX();
                    y = (int) (event.getRawY() - v.getHeight());
                }
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // 判断是不是点击操作，是则交给窗体处理点击，不移动窗口
                if (Math.abs(x - lastX) < 50 && Math.abs(y - lastY) < 50) {
                    Log.d(TAG, "ACTION_UP");

                    vTrafficPopWindow.clickHandler();
                }
                lastX = x;
                lastY = y;
                spu.setTrafficPopWindowX(x);
                spu.setTrafficPopWindowY(y);
                break;
        }
        // Returning false leaves the event unconsumed for the view's own handlers.
        return false;
    }

    @Override
    public void onClick(View v)
    {
        // For the window's id, this reattaches the touch listener, removes the click listener and
        // then runs the window's click handling.
        switch (v.getId()) {
            case trafficPopWindowId:
                Log.d(TAG, "onClick");

                vTrafficPopWindow.setOnTouchListener(this);
                vTrafficPopWindow.setOnClickListener(null);// 去掉点击标志
                vTrafficPopWindow.clickHandler();
                break;
            default:
                break;
        }
    }

    // 窗体重定位
    private void updateViewPosition()
    {
        wmParams.x = (int) x;
        wmParams.y = (int) y;

        wm.updateViewLayout(vTrafficPopWindow, wmParams);
    }

    public void stopService()
    {
        // dismissWindow runs before windowVisable is cleared because it checks that flag; clearing
        // the flag is also what the polling loop tests.
        dismissWindow();
        vTrafficPopWindow = null;
        wm = null;
        windowVisable = false;
        // Balances the registration made in initUI.
        unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy()
    {
        Log.i(TAG, "Destroy");
        stopService();
        super.onDestroy();
    }

    private class Receiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Only REFRESH_DATA_FLOW triggers a reload; the query goes through the same path as
            // the minute poll.
            switch (action) {
                case Consts.Action.REFRESH_DATA_FLOW:
                    // 刷新流量
                    reloadTrafficData();
                    break;

                default:
                    break;
            }
        }
    }
}
