/*
 * Base for action-bar screens: it loads the shared preferences helper and replaces the action bar
 * content with a custom layout that has its own title text and a back button wired to
 * onBackPressed. Both setTitle overloads write into that layout's title view, so they work only
 * after onCreate has set the custom view, which is why onCreate itself calls setTitle(getTitle())
 * to copy the screen's label.
 */
package com.mellerex.act.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.framework.android.activity.MellerexBaseActionBarActivity;

import com.mellerex.act.R;
import com.mellerex.act.utils.SharedPreferencesUtil;

public abstract class BaseActionBarActivity<T> extends MellerexBaseActionBarActivity<T>
{
	protected SharedPreferencesUtil spu;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		spu = SharedPreferencesUtil.getInstance(this);
		// 设置actionbar
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setIcon(R.drawable.transparent);
		actionBar.setCustomView(R.layout.layout_action_bar);
		setTitle(getTitle());
		actionBar.getCustomView().findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	}

	@Override
	public void setTitle(CharSequence title)
	{
		TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(android.R.id.title);
		tvTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId)
	{
		TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(android.R.id.title);
		tvTitle.setText(titleId);
	}
}
