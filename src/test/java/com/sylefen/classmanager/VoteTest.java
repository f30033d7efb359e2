/*
 * Covers votes, exams, surveys and course completion, all reached from the expanded first group of
 * class 1's content. A test opens a course row, starts the intent that row produced, works the
 * choice lists, and submits. It then checks the result percentages, record(id) for that course,
 * and that the course shows disabled when the content is reopened. Tests that call answer with a
 * fixed body check how a screen handles a reply that is not the expected data.
 */
package com.sylefen.classmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.sylefen.classmanager.activity.ClassContentActivity;
import com.sylefen.classmanager.activity.VoteActivity;
import com.sylefen.classmanager.activity.VoteResultActivity;
import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.ExamStartActivity;
import com.sylefen.manager.exam.SurveyStartActivity;
import com.sylefen.manager.exam.entity.ExamModel;

import java.time.Duration;

import org.junit.Test;

/** 投票、考试与问卷、课程学习记录（工作 10-12）。 */
public class VoteTest extends ClassTestBase {

	private boolean chosen(ListView lv, int pos) {
		// Choice state is read from the selected flag of tv_choose on a freshly built row.
		return row(lv, pos).findViewById(R.id.tv_choose).isSelected();
	}

	/** 提交投票，打开结果页，等各选项的比例出来 */
	private ListView submit(VoteActivity v) throws Exception {
		// Submitting finishes the vote screen and starts the result screen. The result's adapter
		// is set only once its data arrives, hence the wait.
		v.findViewById(R.id.sure).performClick();
		waitFor(() -> v.isFinishing());
		Intent r = nextStarted();
		assertEquals(VoteResultActivity.class.getName(), r.getComponent().getClassName());
		ListView lv = (ListView) start(VoteResultActivity.class, r).findViewById(R.id.lv_list);
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	@Test
	public void singleVoteKeepsLastChoiceAndIsRecorded() throws Exception {
		ClassContentActivity a = expanded();
		VoteActivity v = start(VoteActivity.class, open(a, 0, 4));
		ListView lv = (ListView) v.findViewById(R.id.lv_list);
		// In single-choice mode, picking option 2 after option 0 must leave only option 2 chosen.
		assertEquals(ListView.CHOICE_MODE_SINGLE, lv.getChoiceMode());
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 2, 2);
		assertFalse(chosen(lv, 0));
		assertTrue(chosen(lv, 2));

		// 原有 411 两票、412 一票，加上这一票 413
		ListView res = submit(v);
		// Existing votes are 411 twice and 412 once; this vote adds 413, for 4 in total. Option 0
		// gets 2/4 = 50.0% and option 2 gets 1/4 = 25.0%.
		assertEquals("50.0%", text(row(res, 0), R.id.speed));
		assertEquals("25.0%", text(row(res, 2), R.id.speed));

		// 投过的课程记为完成，再进班级时置灰
		waitFor(() -> record(105) == 2);
		// A voted course is recorded as done (record 2), and its title is disabled when class
		// content is opened again.
		assertFalse(child(expanded(), 0, 4).findViewById(R.id.course_title).isEnabled());
	}

	@Test
	public void multipleVoteTogglesAndEmptySubmitIsIgnored() throws Exception {
		ClassContentActivity a = expanded();
		VoteActivity v = start(VoteActivity.class, open(a, 0, 5));
		ListView lv = (ListView) v.findViewById(R.id.lv_list);
		assertEquals(ListView.CHOICE_MODE_MULTIPLE, lv.getChoiceMode());
		// Submitting with nothing chosen must do nothing: the screen stays open and no intent is
		// started.
		v.findViewById(R.id.sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(v.isFinishing());
		assertNull(nextStarted());

		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 1, 1);
		lv.performItemClick(null, 3, 3);
		// Option 0 is clicked twice, so in multiple mode it ends unchosen while 1 and 3 stay
		// chosen.
		lv.performItemClick(null, 0, 0);
		assertFalse(chosen(lv, 0));
		assertTrue(chosen(lv, 1));
		assertTrue(chosen(lv, 3));

		// 原有 511、513、512 各一票，加上 512、514
		ListView res = submit(v);
		// Existing votes are 511, 512 and 513 once each; this adds 512 and 514, for 5 in total.
		// That gives option 0 1/5 = 20%, option 1 2/5 = 40% and option 3 1/5 = 20%.
		assertEquals("20.0%", text(row(res, 0), R.id.speed));
		assertEquals("40.0%", text(row(res, 1), R.id.speed));
		assertEquals("20.0%", text(row(res, 3), R.id.speed));
	}

	/** 考试第 i 题的选项列表 */
	private ListView question(ExamStartActivity e, int i) {
		// Each question is a child of the exam_questions container, holding its own choice list.
		return (ListView) ((ViewGroup) e.findViewById(R.id.exam_questions)).getChildAt(i).findViewById(R.id.exam_choices);
	}

	@Test
	public void examIsAnsweredSubmittedAndRecorded() throws Exception {
		Intent i = open(expanded(), 0, 1);
		assertEquals(ExamStartActivity.class.getName(), i.getComponent().getClassName());
		ExamStartActivity e = start(ExamStartActivity.class, i);
		// Opening the exam sets course 102's record to 1; completing it later raises it to 2.
		waitFor(() -> record(102) == 1);
		assertEquals(ListView.CHOICE_MODE_SINGLE, question(e, 0).getChoiceMode());
		assertEquals(ListView.CHOICE_MODE_MULTIPLE, question(e, 1).getChoiceMode());
		question(e, 0).performItemClick(null, 1, 1);
		assertTrue(chosen(question(e, 0), 1));
		// With question 2 unanswered, submitting names that question in a toast and keeps the exam
		// open.
		e.findViewById(R.id.exam_submit).performClick();
		assertEquals("第2题还没有作答", lastToast());
		assertFalse(e.isFinishing());

		question(e, 1).performItemClick(null, 0, 0);
		question(e, 1).performItemClick(null, 1, 1);
		e.findViewById(R.id.exam_submit).performClick();
		waitFor(() -> e.isFinishing());
		assertEquals("提交成功", lastToast());
		waitFor(() -> record(102) == 2);
		// 两题的答案都交上去了：第 1 题 112，第 2 题 121、122
		JSONArray qs = api("api/exam/history/1").getJSONArray("questions");
		// The history rates show the chosen options were stored: choice 2 of question 1 and choice
		// 2 of question 2 both carry votes.
		assertEquals(1.0, qs.getJSONObject(0).getJSONArray("choices").getJSONObject(1).getDoubleValue("rate"), 0);
		assertEquals(0.5, qs.getJSONObject(1).getJSONArray("choices").getJSONObject(1).getDoubleValue("rate"), 0);
		assertFalse(child(expanded(), 0, 1).findViewById(R.id.course_title).isEnabled());
	}

	@Test
	public void examSurveyAndUsedUpVoteOpenTheirScreens() throws Exception {
		ClassContentActivity a = expanded();
		// Child 2 is another exam and child 3 a survey; the survey screen numbers its first
		// question from 1.
		assertEquals(ExamStartActivity.class.getName(), open(a, 0, 2).getComponent().getClassName());
		Intent s = open(a, 0, 3);
		assertEquals(SurveyStartActivity.class.getName(), s.getComponent().getClassName());
		assertEquals("1.你对本次培训满意吗？", text(start(SurveyStartActivity.class, s), R.id.exam_question_title));

		// 已投过、次数用完：直接看结果
		Intent r = open(a, 0, 6);
		// Vote child 6 has no attempts left, so it opens the results directly and explains why in
		// a toast.
		assertEquals(VoteResultActivity.class.getName(), r.getComponent().getClassName());
		assertEquals("您已经参加过本次投票了，不能再参加！", lastToast());

		// 投票接口回的不是投票（如错误页）：提示，不打开界面
		answer("<html><body>502 Bad Gateway</body></html>");
		// The vote request now gets an HTML error body, which must produce a failure toast and
		// start no screen.
		child(a, 0, 4).performClick();
		waitFor(() -> "获取投票信息失败".equals(lastToast()));
		assertNull(nextStarted());
	}

	@Test
	public void resultOfAQuestionWithoutChoicesIsAnEmptyList() throws Exception {
		// The only question has no choices field at all.
		answer("{\"examId\":4,\"questions\":[{\"questionId\":41,\"title\":\"你最喜欢哪门课程？\",\"questionType\":1}]}");
		VoteResultActivity r = start(VoteResultActivity.class,
				new Intent().putExtra("examModel", new ExamModel()).putExtra("examId", 4));
		waitFor(() -> "你最喜欢哪门课程？".equals(text(r, R.id.txt_title)));
		// A question with no choices gives an adapter with zero rows, while the title is still
		// shown.
		assertEquals(0, ((ListView) r.findViewById(R.id.lv_list)).getAdapter().getCount());
	}

	@Test
	public void finishedNoteIsGreyAndUnlocksTheNextGroup() throws Exception {
		// Only unexpanded groups are needed here: child 0 of group 0, and group 1, which unlocks.
		ClassContentActivity a = content();
		NoteActivity n = start(NoteActivity.class, open(a, 0, 0));
		waitFor(() -> record(101) == 1);
		// 看满 15 秒后退出，不再提示
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		// After more than 15 seconds, leaving shows no warning and marks course 101 done (record
		// 2).
		n.onBackPressed();
		waitFor(() -> record(101) == 2);

		ClassContentActivity b = content();
		assertFalse(child(b, 0, 0).findViewById(R.id.course_title).isEnabled());
		// Finishing group 0's note unlocks group 1, whose first course now opens a note screen.
		assertEquals(NoteActivity.class.getName(), open(b, 1, 0).getComponent().getClassName());
	}
}
