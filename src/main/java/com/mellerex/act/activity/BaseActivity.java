/*
 * Gives subclasses a shared preferences helper, assigned before super.onCreate so it is already
 * set while the parent's onCreate runs.
 */
package com.mellerex.act.activity;

import android.os.Bundle;

import cn.mellerex.framework.android.activity.MellerexBaseActivity;

import com.mellerex.act.utils.SharedPreferencesUtil;

public abstract class BaseActivity<T> extends MellerexBaseActivity<T>
{
	protected SharedPreferencesUtil spu;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		spu = SharedPreferencesUtil.getInstance(this);
		super.onCreate(savedInstanceState);
	}
}
