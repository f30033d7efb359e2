/*
 * Drives the class screens against the stub server's data. It covers expandable course groups with
 * load-more rows and locks, badge counts for notices and questions, sign-in by code and its
 * history, folding notices, and asking a class question. Tests that call answer() replace every
 * reply with one fixed body, which reaches data shapes the stub does not serve.
 */
package com.sylefen.classmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.classmanager.activity.AnnouncementActivity;
import com.sylefen.classmanager.activity.AttenHistoryActivity;
import com.sylefen.classmanager.activity.CaptureActivity;
import com.sylefen.classmanager.activity.ClassContentActivity;
import com.sylefen.classmanager.activity.QuestionActivity;
import com.sylefen.classmanager.activity.VoteActivity;
import com.sylefen.classmanager.adapter.CourseExpandableAdapter;
import com.sylefen.classmanager.data.CourseItem;
import com.sylefen.classmanager.data.CouseGroupInfo;
import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SubmitQAActivity;
import com.sylefen.manager.qa.QADetailActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 班级内容：课程组、角标、签到、通知、问答（工作 6-9）。 */
public class ClassContentTest extends ClassTestBase {

	@Test
	public void courseGroupsBadgesAndOpeningByType() throws Exception {
		ClassContentActivity a = content();
		CourseExpandableAdapter ad = courses(a);
		assertTrue(((ExpandableListView) a.findViewById(R.id.course_exlistview)).isGroupExpanded(0));
		// 7 门、4 门的组收起时 3 门加一行加载更多；1 门的组只有 1 行
		assertEquals(4, ad.getChildrenCount(0));
		assertEquals(4, ad.getChildrenCount(1));
		assertEquals(1, ad.getChildrenCount(2));
		// 正好 3 门的组没有加载更多
		CourseExpandableAdapter three = new CourseExpandableAdapter(a, Arrays.asList(new CouseGroupInfo()),
				Arrays.asList(Arrays.asList(new CourseItem(), new CourseItem(), new CourseItem())));
		three.initGroupExpandState(1);
		// With exactly three items nothing is hidden, so no load-more row is added: 3 children,
		// not 4.
		assertEquals(3, three.getChildrenCount(0));
		Button more = (Button) child(a, 0, 3).findViewById(R.id.course_more);
		// The label counts the hidden items: 7 minus the 3 shown is 4. The click expands the group
		// to all 7, with no load-more row left.
		assertEquals("加载更多（4）", more.getText().toString());
		more.performClick();
		assertEquals(7, ad.getChildrenCount(0));

		// 自上次查看以来的新通知、新问答（从未看过：全部）
		assertEquals("12", text(a, R.id.notice_num));
		assertEquals("11", text(a, R.id.qa_num));

		// 已完成的课程置灰
		assertFalse(child(a, 0, 6).findViewById(R.id.course_title).isEnabled());
		// Child 6 is the seventh course, which is visible only after the expand above.
		assertTrue(child(a, 0, 0).findViewById(R.id.course_title).isEnabled());

		Intent i = open(a, 0, 0);// 图文
		// A picture-and-text course opens NoteActivity with the class flag and the ids of both the
		// course item and its content.
		assertEquals(NoteActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("classmanager", i.getStringExtra("flag"));
		assertEquals(101L, i.getLongExtra("courseItemId", 0));
		assertEquals(1, i.getIntExtra("contentId", 0));
		i = open(a, 0, 4);// 投票
		// A vote course opens VoteActivity, with examId taken from the item.
		assertEquals(VoteActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(4, i.getIntExtra("examId", 0));

		// 前一组的必修课未完成：锁定，只提示
		child(a, 1, 0).performClick();
		assertEquals("您前面还有未完成的必修课，请先完成再继续", lastToast());
		assertNull(nextStarted());
	}

	@Test
	public void groupWithoutCoursesKeepsTheLaterGroupsInPlace() throws Exception {
		// The first stage has no courseItems key at all. The test checks that it becomes an empty
		// group rather than pulling the next stage's course into group 0.
		answer("{\"flag\":true,\"result\":{\"stages\":[{\"courseStageName\":\"课前预习\"},"
				+ "{\"courseStageName\":\"课中强化\",\"courseItems\":[{\"id\":201,\"resourceType\":1,\"resourceName\":\"企业文化深入解读\"}]}]}}");
		ClassContentActivity a = start(ClassContentActivity.class, new Intent().putExtra("classId", "1"));
		waitFor(() -> courses(a).getGroupCount() == 2);
		assertEquals(0, courses(a).getChildrenCount(0));
		assertEquals("企业文化深入解读", text(child(a, 1, 0), R.id.course_title));
	}

	@Test
	public void signInByCodeThenHistory() throws Exception {
		ClassContentActivity a = content();
		a.findViewById(R.id.ll_class_qiandao).performClick();
		Intent i = nextStarted();
		assertEquals(CaptureActivity.class.getName(), i.getComponent().getClassName());
		CaptureActivity c = start(CaptureActivity.class, i);
		EditText code = (EditText) c.findViewById(R.id.capture_code);
		// The empty-code toast is checked at once, without waitFor, while the server's answer to a
		// wrong code has to be waited for.
		c.findViewById(R.id.capture_sign).performClick();
		assertEquals("请输入签到码", lastToast());
		code.setText("XX99");
		c.findViewById(R.id.capture_sign).performClick();
		waitFor(() -> "签到码无效".equals(lastToast()));

		c.findViewById(R.id.capture_history).performClick();
		Intent h = nextStarted();
		assertEquals(AttenHistoryActivity.class.getName(), h.getComponent().getClassName());
		assertEquals("1", h.getStringExtra("classId"));

		// A valid code finishes the capture screen with RESULT_OK, and the content screen takes
		// that result as a cue to reload.
		code.setText("QD02");
		c.findViewById(R.id.capture_sign).performClick();
		waitFor(() -> c.isFinishing());
		assertEquals("签到成功", lastToast());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// 班级内容随之重新加载
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		// The progress dialog shows right after the result and then hides, so a reload ran and
		// completed.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// 签到记录：新的在前，10 条一页；第 2 次签到现已签到
		AttenHistoryActivity ha = start(AttenHistoryActivity.class, h);
		ListView lv = (ListView) ha.findViewById(R.id.lv_attendance_history);
		waitFor(() -> rows(lv) == 10);
		assertEquals("未签到", text(row(lv, 9), R.id.item_tv_attendanceTime));// 第 4 次
		more(lv);
		waitFor(() -> rows(lv) == 12);
		assertEquals("第2次签到", text(row(lv, 11), R.id.item_tv_title));
		// After more, the list holds 12 rows. The last is the second sign-in, which now carries a
		// time instead of 未签到 because of the QD02 sign-in above.
		assertFalse("未签到".equals(text(row(lv, 11), R.id.item_tv_attendanceTime)));
	}

	@Test
	public void noticesFoldAndRecordTheBadgeCount() throws Exception {
		ClassContentActivity a = content();
		a.findViewById(R.id.ll_class_notice).performClick();
		Intent i = nextStarted();
		assertEquals(AnnouncementActivity.class.getName(), i.getComponent().getClassName());
		AnnouncementActivity n = start(AnnouncementActivity.class, i);
		ListView lv = (ListView) n.findViewById(R.id.lv_announcement);
		waitFor(() -> rows(lv) == 10);
		more(lv);
		waitFor(() -> rows(lv) == 12);

		// 100 字以上的通知可展开、收起
		View r = row(lv, 1);
		TextView body = (TextView) r.findViewById(R.id.tv_announcement2);
		assertEquals(View.VISIBLE, r.findViewById(R.id.bt_expand).getVisibility());
		assertEquals(4, body.getMaxLines());
		r.findViewById(R.id.bt_expand).performClick();
		assertEquals(200, body.getMaxLines());
		r.findViewById(R.id.bt_expand).performClick();
		assertEquals(4, body.getMaxLines());
		// Row 2's notice is short, so its button stays INVISIBLE and keeps its space.
		assertEquals(View.INVISIBLE, row(lv, 2).findViewById(R.id.bt_expand).getVisibility());

		// 看过之后角标消失
		n.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(n).getResultCode());
		assertEquals(12, ClassUtil.getNoticeNum("1", "1"));
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		waitFor(() -> a.findViewById(R.id.notice_num).getVisibility() == View.INVISIBLE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.qa_num).getVisibility());
	}

	@Test
	public void noticeRowsFoldOnTheirOwnAndReusedRowsShowTheirNotice() throws Exception {
		// The sentence is 25 characters, so five copies make 125, which is over the 100-character
		// fold threshold, and both long notices get a fold button.
		String longText = "本周五下午两点举行培训总结会，请全体学员准时参加。".repeat(5);
		answer("{\"flag\":true,\"result\":[{\"title\":\"总结会\",\"content\":\"" + longText + "\"},"
				+ "{\"title\":\"考试安排\",\"content\":\"" + longText + "\"},{\"title\":\"只有标题\"}]}");
		AnnouncementActivity n = start(AnnouncementActivity.class, new Intent().putExtra("classId", "1"));
		ListView lv = (ListView) n.findViewById(R.id.lv_announcement);
		waitFor(() -> rows(lv) == 3);
		View first = row(lv, 1), second = row(lv, 2);
		first.findViewById(R.id.bt_expand).performClick();
		second.findViewById(R.id.bt_expand).performClick();
		// Each row keeps its own state, so unfolding the second row did not fold the first again.
		assertEquals(200, ((TextView) first.findViewById(R.id.tv_announcement2)).getMaxLines());
		assertEquals(200, ((TextView) second.findViewById(R.id.tv_announcement2)).getMaxLines());

		// 展开的行拿去显示别的通知：收起，图标也是收起的；没有内容的通知不留上一条的内容和按钮
		assertEquals(second, lv.getAdapter().getView(1, second, lv));
		assertEquals(4, ((TextView) second.findViewById(R.id.tv_announcement2)).getMaxLines());
		assertEquals(R.drawable.btn_unfold02_f, shadowOf(second.findViewById(R.id.bt_expand).getBackground()).getCreatedFromResId());
		lv.getAdapter().getView(3, first, lv);
		assertEquals("只有标题", text(first, R.id.tv_announcement));
		// A notice without content shows an empty body and hides the button, so nothing carries
		// over from the long notice this row showed before.
		assertEquals("", text(first, R.id.tv_announcement2));
		assertEquals(View.INVISIBLE, first.findViewById(R.id.bt_expand).getVisibility());
	}

	@Test
	public void classQuestionsAskAndReload() throws Exception {
		ClassContentActivity a = content();
		a.findViewById(R.id.ll_class_quesion).performClick();
		QuestionActivity q = start(QuestionActivity.class, nextStarted());
		ListView lv = (ListView) q.findViewById(R.id.lv_qustion);
		waitFor(() -> rows(lv) == 10);
		// Opening the list stores 11, the question total, as seen.
		assertEquals(11, ClassUtil.getQuestionNum("1", "1"));
		// 取更多失败后再取，取到的是第 2 页
		moreAfterAFailedMore(lv);
		// Eleven rows means page 2 added a single question, which matches the total of 11; it sits
		// at row 11.
		waitFor(() -> rows(lv) == 11);
		assertEquals("学习心得有字数要求吗？", text(row(lv, 11), R.id.tv_qustion));

		q.findViewById(R.id.btn_to_question).performClick();
		Intent i = nextStarted();
		assertEquals(SubmitQAActivity.class.getName(), i.getComponent().getClassName());
		SubmitQAActivity s = start(SubmitQAActivity.class, i);
		s.findViewById(R.id.submit_qa_send).performClick();
		assertEquals("请输入问题内容", lastToast());
		((EditText) s.findViewById(R.id.submit_qa_content)).setText("网址里的 %20 是空格，+ 也是吗？");
		s.findViewById(R.id.submit_qa_send).performClick();
		waitFor(() -> s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

		shadowOf(q).receiveResult(i, Activity.RESULT_OK, null);
		// After the reload the list is back to one page of 10, with the new question first.
		waitFor(() -> rows(lv) == 10 && "网址里的 %20 是空格，+ 也是吗？".equals(text(row(lv, 1), R.id.tv_qustion)));

		row(lv, 1).performClick();
		Intent d = nextStarted();
		assertEquals(QADetailActivity.class.getName(), d.getComponent().getClassName());
		// Opening a question from a class list marks the detail screen with isFromClass.
		assertTrue(d.getBooleanExtra("isFromClass", false));
	}
}
