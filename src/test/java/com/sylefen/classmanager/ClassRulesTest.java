package com.sylefen.classmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.sylefen.classmanager.activity.VoteActivity;
import com.sylefen.classmanager.adapter.CourseExpandableAdapter;
import com.sylefen.classmanager.data.CourseItem;
import com.sylefen.classmanager.data.CouseGroupInfo;
import com.sylefen.manager.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** ClassUtil 的规则与课程列表适配器的行数、类型分派。 */
public class ClassRulesTest extends ClassTestBase {

	private static CourseItem item(long courseId, String compulsory, int state, int type) {
		CourseItem c = new CourseItem();
		c.courseId = courseId;
		c.isCompulsory = compulsory;
		c.state = state;
		c.resourceType = type;
		c.resourceId = 4;
		return c;
	}

	private static List<CourseItem> group(CourseItem... items) {
		return new ArrayList<CourseItem>(Arrays.asList(items));
	}

	@Test
	public void classStateFollowsItsTimes() {
		long now = System.currentTimeMillis();
		assertEquals(3, ClassUtil.getClassState(now + 60000, now + 120000));
		assertEquals(4, ClassUtil.getClassState(now - 60000, now + 60000));
		assertEquals(5, ClassUtil.getClassState(now - 120000, now - 60000));
	}

	@Test
	public void onlyUnfinishedCompulsoryCourseOfThePreviousGroupLocks() {
		List<List<CourseItem>> all = Arrays.asList(group(item(11, "Y", 1, 1), item(12, "N", 0, 1)),
				group(item(11, "N", 0, 1)), group(item(11, "N", 0, 1)));
		assertFalse(ClassUtil.isCoursenable(11, 1, all));
		assertTrue(ClassUtil.isCoursenable(12, 1, all));// 前一组的选修课
		assertTrue(ClassUtil.isCoursenable(11, 0, all));// 第一组从不锁定
		assertTrue(ClassUtil.isCoursenable(11, 2, all));// 只看紧挨着的前一组
		all.get(0).get(0).state = 2;
		assertTrue(ClassUtil.isCoursenable(11, 1, all));
	}

	@Test
	public void noticeAndQuestionCountsAreKeptPerUserAndClass() {
		Activity ctx = Robolectric.buildActivity(Activity.class).get();
		ClassUtil.set(ctx, "1", "7_1", 5);
		ClassUtil.set(ctx, "1", "7_2", 3);
		assertEquals(5, ClassUtil.getNoticeNum("1", "7"));
		assertEquals(3, ClassUtil.getQuesitionNum("1", "7"));
		assertEquals(0, ClassUtil.getNoticeNum("2", "7"));
		assertEquals(0, ClassUtil.getQuesitionNum("1", "8"));
	}

	@Test
	public void threeCoursesThenMoreRowAndUnnamedTypeOpensAsVote() throws Exception {
		Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
		List<CouseGroupInfo> infos = Arrays.asList(new CouseGroupInfo(), new CouseGroupInfo());
		List<List<CourseItem>> all = Arrays.asList(group(item(1, "N", 0, 6), item(2, "N", 0, 1), item(3, "N", 0, 1)),
				group(item(4, "N", 0, 1), item(5, "N", 0, 1), item(6, "N", 0, 1), item(7, "N", 0, 1)));
		CourseExpandableAdapter ad = new CourseExpandableAdapter(ctx, infos, all);
		ad.initGroupExpandState(2);
		ExpandableListView parent = new ExpandableListView(ctx);
		// 正好 3 门：没有加载更多
		assertEquals(3, ad.getChildrenCount(0));
		assertEquals(4, ad.getChildrenCount(1));
		Button more = (Button) ad.getChildView(1, 3, true, null, parent).findViewById(R.id.course_more);
		assertEquals("加载更多（1）", more.getText().toString());
		more.performClick();
		assertEquals(4, ad.getChildrenCount(1));
		assertTrue(ad.getChildView(1, 3, true, null, parent).findViewById(R.id.course_title) != null);

		// 未列出的类型按投票打开
		ad.getChildView(0, 0, false, null, parent).performClick();
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = nextStarted()) != null);
		assertEquals(VoteActivity.class.getName(), i[0].getComponent().getClassName());
	}
}
