/*
 * Shared helpers for the class-manager tests, built on AppTest. They read rows and the footer of
 * PullListView lists, trigger load-more, open class 1's content, and reach course rows in its
 * expandable adapter. List positions count the refresh header at 0 and the footer as the last
 * adapter item, so data rows run from 1 to count - 2.
 */
package com.sylefen.classmanager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.AppTest;
import com.sylefen.classmanager.activity.ClassContentActivity;
import com.sylefen.classmanager.adapter.CourseExpandableAdapter;
import com.sylefen.manager.activity.R;

/** 班级管理测试的公共操作：列表的行、页脚、加载更多，课程列表。 */
public abstract class ClassTestBase extends AppTest {

	/** 列表第 pos 行（PullListView 的第 0 行是刷新头） */
	protected View row(ListView lv, int pos) {
		// The row is built fresh from the adapter with no convertView, so it reflects the
		// adapter's data at call time whether or not the row is on screen.
		return lv.getAdapter().getView(pos, null, lv);
	}

	protected String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** 数据行数（去掉刷新头和页脚） */
	protected int rows(ListView lv) {
		// Takes off the refresh header and the footer; for a list with no data this gives 0.
		return lv.getAdapter().getCount() - 2;
	}

	protected String footer(ListView lv) {
		// The footer is the last adapter item, and is expected to be a TextView itself.
		return ((TextView) row(lv, lv.getAdapter().getCount() - 1)).getText().toString();
	}

	protected void more(ListView lv) {
		// Load-more is a click on the footer position; a null view is enough for the list's
		// item-click handling.
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
	}

	/** 断网时取更多，等它失败，再联网取更多 */
	protected void moreAfterAFailedMore(ListView lv) throws Exception {
		offline();
		more(lv);
		// Waiting for the footer to read "加载更多" again shows the failed request has finished and
		// paging can be retried.
		waitFor(() -> "加载更多".equals(footer(lv)));
		online();
		more(lv);
	}

	/** 打开班级 1 的班级内容，等课程组加载完 */
	protected ClassContentActivity content() throws Exception {
		// Class 1 is opened with its title, as the class list would open it; its content has three
		// course groups.
		ClassContentActivity a = start(ClassContentActivity.class,
				new Intent().putExtra("classId", "1").putExtra("classTitle", "新员工入职培训班"));
		waitFor(() -> courses(a).getGroupCount() == 3);
		return a;
	}

	/** 同上，并展开第一组的全部课程 */
	protected ClassContentActivity expanded() throws Exception {
		ClassContentActivity a = content();
		// Child 3 of group 0 carries the "more" button; clicking it makes the later children of
		// group 0, such as the votes at 4 to 6, reachable.
		child(a, 0, 3).findViewById(R.id.course_more).performClick();
		return a;
	}

	protected CourseExpandableAdapter courses(ClassContentActivity a) {
		return (CourseExpandableAdapter) ((ExpandableListView) a.findViewById(R.id.course_exlistview))
				.getExpandableListAdapter();
	}

	protected View child(ClassContentActivity a, int g, int c) {
		// Built with no convertView and isLastChild false; the result is a fresh view bound to the
		// adapter's current data.
		return courses(a).getChildView(g, c, false, null, (ExpandableListView) a.findViewById(R.id.course_exlistview));
	}

	/** 点课程，等它打开的界面 */
	protected Intent open(ClassContentActivity a, int g, int c) throws Exception {
		child(a, g, c).performClick();
		// A one-element array lets the lambda store the intent it finds; the click may fetch data
		// before it starts anything, so the test waits for the intent.
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = nextStarted()) != null);
		return i[0];
	}
}
