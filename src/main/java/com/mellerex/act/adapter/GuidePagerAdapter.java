/*
 * Supplies four guide pages to a pager through FragmentPagerAdapter, building all four fragments
 * up front from the given Intent's action and one drawable each. Only the fourth page is built
 * with the true flag and given the Intent's extras as its arguments.
 */
package com.mellerex.act.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mellerex.act.R;
import com.mellerex.act.activity.GuidePageFragment;

public class GuidePagerAdapter extends FragmentPagerAdapter {
	private GuidePageFragment guidePageFragment1;
	private GuidePageFragment guidePageFragment2;
	private GuidePageFragment guidePageFragment3;
	private GuidePageFragment guidePageFragment4;
	
	/**
	 * targetIntent must be non-null; its action is passed to every page, while its extras go only
	 * to the last one.
	 */
	public GuidePagerAdapter(FragmentManager fragmentManager, Intent targetIntent) {
		super(fragmentManager);
		guidePageFragment1 = new GuidePageFragment(targetIntent.getAction(), R.drawable.guide_1, false);
		guidePageFragment2 = new GuidePageFragment(targetIntent.getAction(), R.drawable.guide_2, false);
		guidePageFragment3 = new GuidePageFragment(targetIntent.getAction(), R.drawable.guide_3, false);
		guidePageFragment4 = new GuidePageFragment(targetIntent.getAction(), R.drawable.guide_4, true);
		guidePageFragment4.setArguments(targetIntent.getExtras());
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		
		// Positions 0 to 3 return the prebuilt fragments. Any other position returns null, and the
		// fixed count of 4 keeps the pager from asking for one.
		switch (position) {
		case 0:
			fragment = guidePageFragment1;
			break;

		case 1:
			fragment = guidePageFragment2;
			break;
			
		case 2:
			fragment = guidePageFragment3;
			break;
			
		case 3:
			fragment = guidePageFragment4;
			break;
			
		default:
			break;
		}
		
		return fragment;
	}
	
	@Override
	public int getCount() {
		return 4;
	}
}
