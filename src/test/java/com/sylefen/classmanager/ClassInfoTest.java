/*
 * Exercises the class detail screen, enrolment and the student list against the test server. Each
 * test starts an activity with a crafted intent, then checks rendered views, toasts and the next
 * intent that was started. class4 builds the ClassInfo passed as the "classInfo" extra, and its
 * state together with the "from" extra decides whether the enrol area shows. The enrolment checks
 * depend on server state carrying over within a test: the first attempt succeeds and a repeat with
 * the same intent is refused.
 */
package com.sylefen.classmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sylefen.classmanager.activity.ClassInfoActivity;
import com.sylefen.classmanager.activity.StudentsListActivity;
import com.sylefen.classmanager.data.ClassInfo;
import com.sylefen.classmanager.data.CourseInfo;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.UserInfoActivity;

import java.util.ArrayList;

import org.junit.Test;

/** 班级详情、报名、学员列表、学员资料（工作 4、5）。 */
public class ClassInfoTest extends ClassTestBase {

	/**
	 * Only name and teacherName are set, because those are the only course fields the detail
	 * screen is checked for here.
	 */
	private static CourseInfo course(String name, String teacher) {
		CourseInfo c = new CourseInfo();
		c.name = name;
		c.teacherName = teacher;
		return c;
	}

	/** 服务器上的班级 4（用户 1 未参加） */
	private static ClassInfo class4(int state) {
		// Three courses share two teachers, so the teacher line is expected to list each distinct
		// name once, in first-seen order.
		ClassInfo c = new ClassInfo();
		c.id = "4";
		c.className = "产品知识培训班";
		c.usergroup = "全体员工";
		c.joinedUserCount = 2;
		c.userCounts = 20;
		c.state = state;
		c.courses = new ArrayList<CourseInfo>();
		c.courses.add(course("产品概览", "刘老师"));
		c.courses.add(course("产品演示", "陈老师"));
		c.courses.add(course("竞品分析", "刘老师"));
		return c;
	}

	@Test
	public void infoShowsClassAndAttendJoinsOnce() throws Exception {
		// State 2 combined with FROM_TAB is the path for a class not yet joined, opened from the
		// joinable-classes tab.
		Intent i = new Intent().putExtra("classInfo", class4(2)).putExtra("from", ClassInfoActivity.FROM_TAB);
		ClassInfoActivity a = start(ClassInfoActivity.class, i);
		assertEquals("产品知识培训班", text(a, R.id.title));
		// Courses are numbered from 1, and every line ends in a newline, including the last.
		assertEquals("1.产品概览\n2.产品演示\n3.竞品分析\n", text(a, R.id.course_list));
		assertEquals("刘老师、陈老师", text(a, R.id.teachre));
		// Shown as joinedUserCount/userCounts, so 2 and 20 give "2/20".
		assertEquals("2/20", text(a, R.id.count));
		assertFalse(a.findViewById(R.id.ib_to_student_list).isShown());// 按钮和它上面的“学员”

		a.findViewById(R.id.btn_to_attend).performClick();
		waitFor(() -> "报名成功".equals(lastToast()));
		// After a successful enrolment the whole enrol area is GONE, not only the button.
		assertEquals(View.GONE, a.findViewById(R.id.rl_attend).getVisibility());

		// 再报一次，服务器拒绝，报名区仍在
		ClassInfoActivity b = start(ClassInfoActivity.class, i);
		// Intent i still carries state 2, so the refusal here comes from the server remembering
		// the first enrolment, not from the client.
		b.findViewById(R.id.btn_to_attend).performClick();
		waitFor(() -> "您已报名该班级".equals(lastToast()));
		assertEquals(View.VISIBLE, b.findViewById(R.id.rl_attend).getVisibility());

		// 从班级内容进入：已参加，无报名区，可看学员列表
		ClassInfoActivity c = start(ClassInfoActivity.class, new Intent().putExtra("classInfo", class4(1)));
		// No "from" extra and state 1 means the class was opened from class content, so there is
		// no enrol area.
		assertEquals(View.GONE, c.findViewById(R.id.rl_attend).getVisibility());
		c.findViewById(R.id.ib_to_student_list).performClick();
		Intent s = nextStarted();
		assertEquals(StudentsListActivity.class.getName(), s.getComponent().getClassName());
		// The student list takes the class id under the capitalised key "ClassId".
		assertEquals("4", s.getStringExtra("ClassId"));
	}

	@Test
	public void studentsPageAndOpenProfile() throws Exception {
		StudentsListActivity a = start(StudentsListActivity.class, new Intent().putExtra("ClassId", "1"));
		ListView lv = (ListView) a.findViewById(R.id.lv_announcement);
		// rows() excludes the refresh header and the footer, so 10 means one full first page.
		waitFor(() -> rows(lv) == 10);
		// Position 1 is the first data row, because position 0 is the refresh header.
		assertEquals("张三", text(row(lv, 1), R.id.std_name));
		// 取更多失败后再取，取到的是第 2 页
		moreAfterAFailedMore(lv);
		// 12 means the second page added two students, so the failed request did not skip ahead to
		// a later page.
		waitFor(() -> rows(lv) == 12);
		assertEquals("褚四", text(row(lv, 12), R.id.std_name));

		// The click position counts the header, so position 2 is the second student, whose id is
		// "2".
		lv.performItemClick(row(lv, 2), 2, 0);
		Intent i = nextStarted();
		assertEquals(UserInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("userID"));
		UserInfoActivity u = start(UserInfoActivity.class, i);
		// The profile fills in asynchronously from the server, so the test waits for the name
		// before checking the company.
		waitFor(() -> "李四".equals(text(u, R.id.user_info_name)));
		assertEquals("示例科技有限公司", text(u, R.id.user_info_company));
	}
}
