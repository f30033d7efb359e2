/*
 * Supplies one QAListFragment per tab config, built with that tab's type and titled with its
 * title. fragments holds the instance actually attached at each position, filled in
 * instantiateItem, so refreshList can reach a page.
 */
package com.sylefen.manager.qa.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.sylefen.cfg.QATabConfig;
import com.sylefen.manager.qa.QAListFragment;

import java.util.List;

/**
 * 问答页签：每个页签一页问题列表，标题取自页签配置。
 */
public class QAPagerAdapter extends FragmentPagerAdapter {
	private List<QATabConfig> tabs;
	private QAListFragment[] fragments;

	public QAPagerAdapter(FragmentManager fm, List<QATabConfig> tabs) {
		super(fm);
		this.tabs = tabs;
		this.fragments = new QAListFragment[tabs.size()];
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment exists yet for the position, so it
		// always builds a new one.
		return QAListFragment.newInstance("type", tabs.get(position).type);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 记下实际显示的页（可能是恢复出来的），供 refreshList 使用
		fragments[position] = (QAListFragment) super.instantiateItem(container, position);
		return fragments[position];
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabs.get(position).title;
	}

	/** 重新加载第position页的列表 */
	public void refreshList(int position) {
		// Positions not instantiated yet are skipped.
		if (fragments[position] != null)
			fragments[position].refreshList();
	}
}
