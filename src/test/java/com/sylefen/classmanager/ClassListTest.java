/*
 * Drives the class manager home screen, where a ViewPager holds two fragment pages: my classes and
 * joinable classes. Each page has a PullListView. The helpers reach through the pager's adapter to
 * a page's list, and read the checked segment button. Which tab opens first depends on whether the
 * current user has joined any class, and on the server being reachable. Lists page with a footer
 * that switches from "加载更多" to "没有更多了" on a short page. A pull-down refresh restarts at page one.
 * Item clicks open either the class content or the class info screen, depending on the list and
 * the row's state.
 */
package com.sylefen.classmanager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.sylefen.classmanager.activity.ClassContentActivity;
import com.sylefen.classmanager.activity.ClassInfoActivity;
import com.sylefen.classmanager.activity.ClassManagerActivity;
import com.sylefen.classmanager.data.ClassInfo;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.study.StudyFragmentAdapter;
import com.sylefen.manager.util.ContextUtil;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.SchoSet;

import org.junit.Test;

/** 班级管理首页：两个页签、我的班级、可参加班级（工作 1-3）。 */
public class ClassListTest extends ClassTestBase {

	private ViewPager pager(ClassManagerActivity a) {
		return (ViewPager) a.findViewById(R.id.class_mViewPager);
	}

	/**
	 * Reads the fragment's own view from the adapter, so it only works after the activity has
	 * started and the fragment view exists.
	 */
	private PullListView list(ClassManagerActivity a, int page) {
		return (PullListView) ((StudyFragmentAdapter) pager(a).getAdapter()).getItem(page).getView()
				.findViewById(R.id.class_pull_listview);
	}

	/**
	 * The tests compare the checked button id directly with 0 and 1, alongside the pager index
	 * they expect.
	 */
	private int tab(ClassManagerActivity a) {
		return ((RadioGroup) a.findViewById(R.id.class_segmented)).getCheckedRadioButtonId();
	}

	@Test
	public void opensOnMyClassesOnlyWhenJoined() throws Exception {
		ClassManagerActivity a = start(ClassManagerActivity.class, new Intent());
		// User 1 has joined classes, so the screen stays on the first tab.
		waitFor(() -> tab(a) == 0);
		assertEquals(0, pager(a).getCurrentItem());

		// 没有参加任何班级的用户
		SchoSet.set(ContextUtil.getInstance(), "userId", "99");
		// User 99 has joined no class, so the screen switches to the joinable-classes tab.
		ClassManagerActivity b = start(ClassManagerActivity.class, new Intent());
		waitFor(() -> tab(b) == 1);
		assertEquals(1, pager(b).getCurrentItem());

		// 服务器不可达
		SchoSet.set(ContextUtil.getInstance(), "userId", "1");
		// Port 1 is unreachable, so the my-classes request fails, and the screen falls back to the
		// joinable tab as it does for a user with no classes.
		System.setProperty("sylefen.server", "http://localhost:1/");
		ClassManagerActivity c = start(ClassManagerActivity.class, new Intent());
		waitFor(() -> tab(c) == 1);
	}

	@Test
	public void myClassesPageByTimesAndOpenContent() throws Exception {
		ClassManagerActivity a = start(ClassManagerActivity.class, new Intent());
		PullListView lv = list(a, 0);
		// Pages here hold 5 rows, and a full first page leaves the footer offering more.
		waitFor(() -> rows(lv) == 5);
		// 状态由班级起止时间算出
		assertEquals("上课中", text(row(lv, 1), R.id.class_state));
		assertEquals("已结束", text(row(lv, 2), R.id.class_state));
		assertEquals("未开始", text(row(lv, 3), R.id.class_state));
		assertEquals("加载更多", footer(lv));

		// 第二页只有 1 个：不足一页，不再加载更多
		more(lv);
		// The second page has only 1 row, 6 in total; a page shorter than 5 ends paging.
		waitFor(() -> rows(lv) == 6);
		assertEquals("没有更多了", footer(lv));
		// Once paging has ended, another tap must not load anything or change the footer.
		more(lv);
		assertEquals("没有更多了", footer(lv));

		// 下拉刷新从第一页重来
		lv.performRefresh();
		// A refresh drops the extra row and reloads just the first page of 5.
		waitFor(() -> rows(lv) == 5);

		// Position 2 is the second class; its id and title are passed to the content screen as
		// separate string extras.
		lv.performItemClick(row(lv, 2), 2, 0);
		Intent i = nextStarted();
		assertEquals(ClassContentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("classId"));
		assertEquals("销售技巧提升班", i.getStringExtra("classTitle"));
	}

	@Test
	public void allClassesOpenInfoOnlyForUnjoined() throws Exception {
		ClassManagerActivity a = start(ClassManagerActivity.class, new Intent());
		PullListView lv = list(a, 1);
		// The joinable list also pages in fives.
		waitFor(() -> rows(lv) == 5);
		// 状态取服务器给的：1 已参加，2 未参加
		assertEquals("已参加", text(row(lv, 1), R.id.class_state));
		assertEquals("未参加", text(row(lv, 4), R.id.class_state));

		// An unjoined class opens the info screen with the whole ClassInfo serialized and FROM_TAB
		// as a byte extra.
		lv.performItemClick(row(lv, 4), 4, 0);
		Intent i = nextStarted();
		assertEquals(ClassInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(ClassInfoActivity.FROM_TAB, i.getByteExtra("from", (byte) 0));
		assertEquals("4", ((ClassInfo) i.getSerializableExtra("classInfo")).getId());

		// A class already joined skips the info screen and goes straight to its content.
		lv.performItemClick(row(lv, 1), 1, 0);
		i = nextStarted();
		assertEquals(ClassContentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("classId"));

		more(lv);
		// The second page is full (5 more, 10 in total), so the footer still offers more.
		waitFor(() -> rows(lv) == 10);
		assertEquals("加载更多", footer(lv));
		more(lv);
		// The third page has 1 row, giving 11 in total, and ends paging.
		waitFor(() -> rows(lv) == 11);
		assertEquals("没有更多了", footer(lv));
	}
}
