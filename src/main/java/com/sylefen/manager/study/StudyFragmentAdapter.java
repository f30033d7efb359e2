/*
 * Pages through a fixed list of fragments supplied by the caller; the pager calls getItem only for
 * positions it has not created yet, and the page count is the list size.
 */
package com.sylefen.manager.study;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 页面适配器：每页一个 Fragment。
 */
public class StudyFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public StudyFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
