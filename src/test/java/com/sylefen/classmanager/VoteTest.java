package com.sylefen.classmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sylefen.classmanager.activity.ClassContentActivity;
import com.sylefen.classmanager.activity.VoteActivity;
import com.sylefen.classmanager.activity.VoteResultActivity;
import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.ExamStartActivity;
import com.sylefen.manager.exam.SurveyStartActivity;

import java.time.Duration;

import org.junit.Test;

/** 投票、考试与问卷、课程学习记录（工作 10-12）。 */
public class VoteTest extends ClassTestBase {

	private boolean chosen(ListView lv, int pos) {
		return row(lv, pos).findViewById(R.id.tv_choose).isSelected();
	}

	/** 提交投票，打开结果页，等各选项的比例出来 */
	private ListView submit(VoteActivity v) throws Exception {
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
		assertEquals(ListView.CHOICE_MODE_SINGLE, lv.getChoiceMode());
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 2, 2);
		assertFalse(chosen(lv, 0));
		assertTrue(chosen(lv, 2));

		// 原有 411 两票、412 一票，加上这一票 413
		ListView res = submit(v);
		assertEquals("50.0%", text(row(res, 0), R.id.speed));
		assertEquals("25.0%", text(row(res, 2), R.id.speed));

		// 投过的课程记为完成，再进班级时置灰
		waitFor(() -> record(105) == 2);
		assertFalse(child(expanded(), 0, 4).findViewById(R.id.course_title).isEnabled());
	}

	@Test
	public void multipleVoteTogglesAndEmptySubmitIsIgnored() throws Exception {
		ClassContentActivity a = expanded();
		VoteActivity v = start(VoteActivity.class, open(a, 0, 5));
		ListView lv = (ListView) v.findViewById(R.id.lv_list);
		assertEquals(ListView.CHOICE_MODE_MULTIPLE, lv.getChoiceMode());
		v.findViewById(R.id.sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(v.isFinishing());
		assertNull(nextStarted());

		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 1, 1);
		lv.performItemClick(null, 3, 3);
		lv.performItemClick(null, 0, 0);
		assertFalse(chosen(lv, 0));
		assertTrue(chosen(lv, 1));
		assertTrue(chosen(lv, 3));

		// 原有 511、513、512 各一票，加上 512、514
		ListView res = submit(v);
		assertEquals("20.0%", text(row(res, 0), R.id.speed));
		assertEquals("40.0%", text(row(res, 1), R.id.speed));
		assertEquals("20.0%", text(row(res, 3), R.id.speed));
	}

	@Test
	public void examSurveyAndUsedUpVoteOpenTheirScreens() throws Exception {
		ClassContentActivity a = expanded();
		Intent e = open(a, 0, 1);
		assertEquals(ExamStartActivity.class.getName(), e.getComponent().getClassName());
		assertEquals("1.公司成立于哪一年？\n2.以下哪些是公司的核心价值观？\n",
				text(start(ExamStartActivity.class, e), R.id.exam_questions));

		assertEquals(ExamStartActivity.class.getName(), open(a, 0, 2).getComponent().getClassName());
		Intent s = open(a, 0, 3);
		assertEquals(SurveyStartActivity.class.getName(), s.getComponent().getClassName());
		assertTrue(text(start(SurveyStartActivity.class, s), R.id.exam_questions).startsWith("1.你对本次培训满意吗？"));

		// 已投过、次数用完：直接看结果
		Intent r = open(a, 0, 6);
		assertEquals(VoteResultActivity.class.getName(), r.getComponent().getClassName());
		assertEquals("您已经参加过本次投票了，不能再参加！", lastToast());
	}

	@Test
	public void finishedNoteIsGreyAndUnlocksTheNextGroup() throws Exception {
		ClassContentActivity a = content();
		NoteActivity n = start(NoteActivity.class, open(a, 0, 0));
		waitFor(() -> record(101) == 1);
		// 看满 15 秒后退出，不再提示
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		n.onBackPressed();
		waitFor(() -> record(101) == 2);

		ClassContentActivity b = content();
		assertFalse(child(b, 0, 0).findViewById(R.id.course_title).isEnabled());
		assertEquals(NoteActivity.class.getName(), open(b, 1, 0).getComponent().getClassName());
	}
}
