/*
 * Shows a block of descriptive text read from the online config parameter
 * feibi_description_content through OnlineConfigAgent, filled into vContent during initUI.
 */
package com.mellerex.act.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;

import com.mellerex.act.R;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class FeibiDescriptionActivity extends BaseActionBarActivity {

    @ViewItem(id = R.id.content)
    private TextView vContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_feibi_description);
    }
    
    @Override
    public void initUI() {
        String content = OnlineConfigAgent.getInstance().getConfigParams(this,
                "feibi_description_content");
        vContent.setText(content);
    }

}
