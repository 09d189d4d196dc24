/*
 * Settings screen with a switch for the calling-ad preference and rows that open the traffic
 * settings, about and help screens. initUI loads the switch state from spu, and onCheckedChanged
 * writes each toggle back, so the preference always matches the switch.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.view.SwitchButton;

import com.mellerex.act.R;
import com.mellerex.act.common.Consts;

public class SystemSettingActivity extends BaseActionBarActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener
{
    @ViewItem(checkChangeable = true, id = R.id.calling_ad)
    private SwitchButton vCallingAd;

    @ViewItem(clickable = true, id = R.id.tv_about)
    private View vAbout;
    
    @ViewItem(clickable = true, id = R.id.traffic_setting)
    private View vTrafficSetting;
    
    @ViewItem(clickable = true, id = R.id.tv_help)
    private TextView vHelp;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_system_setting);
    }

    @Override
    public void initUI()
    {
        // The stored preference decides the switch's starting state each time the screen is built.
        vCallingAd.setChecked(spu.getIsShowCallingAd());
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Each row just starts its screen; nothing is returned to this activity.
            case R.id.traffic_setting:
            {
            	Intent intent = new Intent(SystemSettingActivity.this, TrafficSettingActivity.class);
            	startActivity(intent);
            }
            	break;
            case R.id.tv_about:
            {
                Intent intent = new Intent(SystemSettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
                break;
            case R.id.tv_help:
            {
            	// The help page is opened in WebViewHolderAcitvity, with its address passed under
            	// Consts.ParamKey.URL and the page title under "title".
            	Intent intentHelp = new Intent(SystemSettingActivity.this,WebViewHolderAcitvity.class);
            	intentHelp.putExtra(Consts.ParamKey.URL, "http://m.portal.example/MasterSP-Wap/act/newhelp/index.html");
            	intentHelp.putExtra("title", "新手帮助");
            	startActivity(intentHelp);
            	
            }
          
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked)
    {
        switch (view.getId())
        {
            case R.id.calling_ad:
                // The new state is saved at once, with no confirm step.
                spu.setIsShowCallingAd(isChecked);
                break;

            default:
                break;
        }
    }
}
