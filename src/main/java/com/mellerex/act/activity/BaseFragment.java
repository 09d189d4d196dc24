/*
 * Fragment counterpart of BaseActivity: the preferences helper comes from the host activity and is
 * set before super.onCreate runs.
 */
package com.mellerex.act.activity;

import android.os.Bundle;

import cn.mellerex.framework.android.activity.MellerexBaseFragment;

import com.mellerex.act.utils.SharedPreferencesUtil;

public abstract class BaseFragment<T> extends MellerexBaseFragment<T>
{
	protected SharedPreferencesUtil spu;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		spu = SharedPreferencesUtil.getInstance(getActivity());
		super.onCreate(savedInstanceState);
	}
}
