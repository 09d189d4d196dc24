/*
 * Backs a two-tab pager, with the apps list at position 0 and the games list at position 1. Each
 * tab is an AppsListPageFragment built once in the constructor with the same click and item-click
 * listeners. getItem returns those same instances every time instead of creating new ones.
 */
package com.mellerex.act.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.mellerex.act.activity.AppsListPageFragment;
import com.mellerex.act.bean.AppInfo;

import java.util.List;

public class DownloadAppsListPagerAdapter extends FragmentStatePagerAdapter {
	private AppsListPageFragment appsFragment;
	private AppsListPageFragment gamesFragment;

	public DownloadAppsListPagerAdapter(FragmentManager fm, List<AppInfo> appsList, List<AppInfo> gamesList, View.OnClickListener onClickListener, AdapterView.OnItemClickListener onItemClickListener) {
		super(fm);
		appsFragment = new AppsListPageFragment(appsList, onClickListener, onItemClickListener);
		gamesFragment = new AppsListPageFragment(gamesList, onClickListener, onItemClickListener);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Any position other than 0 or 1 returns null; getCount limits the pager to those two.
		switch (position) {
		case 0: // 应用
			fragment = appsFragment;
			break;
		case 1: // 游戏
			fragment = gamesFragment;
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
