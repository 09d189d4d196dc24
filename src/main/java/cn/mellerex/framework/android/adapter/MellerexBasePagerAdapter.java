/*
 * Serves a FragmentPagerAdapter from a list: page i is the i-th fragment added and the count is
 * the list size, so fragments added after the pager is set need notifyDataSetChanged.
 */
package cn.mellerex.framework.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter whose pages are the fragments added, in the order they were added.
 */
public class MellerexBasePagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	public MellerexBasePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addFragment(Fragment fragment) {
		fragmentList.add(fragment);
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
