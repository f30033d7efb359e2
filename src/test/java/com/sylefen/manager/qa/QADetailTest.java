/*
 * Drives the question detail screen, QADetailActivity, entered from the Q&A list or from a class's
 * question list, or opened directly by id. Each test first waits for the answer list to load. It
 * then works the reply box: the reply head added by an answer's reply button, the face picker and
 * anonymous switch, the course recommendation round trip through SearchCourseActivity, and the
 * length rules on a draft. The helpers row and text build one list row from the adapter and read a
 * TextView in it. QAMainTest.tab is reused to reach the Q&A list.
 */
package com.sylefen.manager.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.AppTest;
import com.sylefen.classmanager.activity.QuestionActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SearchCourseActivity;
import com.sylefen.manager.imageview.ShowImgActivity;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.view.HeadStaticEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 问题详情（任务14），从问答列表和从班级两种进入方式 */
public class QADetailTest extends AppTest {

	/**
	 * The row is built fresh from the adapter with no recycled view, so it shows the adapter's
	 * current data. Because ListView's adapter wraps the header, position 0 is the question header
	 * and answers start at 1.
	 */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 等到问题头之后有n条回答（加载条已移除） */
	ListView answers(QADetailActivity d, final int n) throws Exception {
		final ListView lv = (ListView) d.findViewById(R.id.listView);
		// The count has to equal 1 + n exactly, so a list holding more answers than expected never
		// meets the condition.
		waitFor(() -> lv.getHeaderViewsCount() == 1 && lv.getAdapter().getCount() == 1 + n);
		return lv;
	}

	@Test
	public void fromListReplyAnonymouslyWithFace() throws Exception {
		final QAMainActivity a = start(QAMainActivity.class, new Intent());
		waitFor(() -> QAMainTest.tab(a, 0).getCount() > 2);
		// Position 1 holds the first question; position 0 is not a question row.
		QAMainTest.tab(a, 0).performItemClick(null, 1, 0);
		// The intent fired by the list is replayed into a real activity, so the detail screen gets
		// exactly the extras the list put in.
		QADetailActivity d = start(QADetailActivity.class, nextStarted());
		ListView lv = answers(d, 3);
		View head = row(lv, 0);
		assertEquals("如何快速熟悉公司的业务流程？", text(head, R.id.question).trim());
		assertEquals("提问者：李四", text(head, R.id.asker));
		assertEquals("王五", text(row(lv, 1), R.id.tv_name));
		// The third answer is anonymous, so its name is shown as 匿名 instead of the user's.
		assertEquals("匿名", text(row(lv, 3), R.id.tv_name));
		head.findViewById(R.id.contentImg).performClick();
		Intent img = nextStarted();
		// The question image's path is passed on as the server gave it, still relative.
		assertEquals("img/q1.png", img.getStringExtra("larg_img_url"));
		start(ShowImgActivity.class, img);

		// 回复王五，加一个表情，匿名
		row(lv, 1).findViewById(R.id.btn_reply).performClick();
		// The reply button puts the head 回复王五: in the box; HeadStaticEditText tracks that head
		// apart from the typed text.
		HeadStaticEditText mind = (HeadStaticEditText) d.findViewById(R.id.mind);
		assertEquals("回复王五:", mind.getText().toString());
		d.findViewById(R.id.extraBtn).performClick();
		d.findViewById(R.id.choseFace).performClick();
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((GridView) content.getChildAt(0)).performItemClick(null, 1, 1);
		d.findViewById(R.id.extraBtn).performClick();
		d.findViewById(R.id.niming).performClick();
		d.findViewById(R.id.submit).performClick();
		// After a successful submit the list reloads with a fourth answer, and the box is emptied
		// with its head removed.
		lv = answers(d, 4);
		assertEquals("匿名", text(row(lv, 4), R.id.tv_name));
		assertEquals("回复王五:[大笑]", text(row(lv, 4), R.id.tv_content));
		assertFalse(mind.isHaveHead());
		assertEquals("", mind.getText().toString());
	}

	@Test
	public void fromClassAnswersShowAndPickedCourseIsPosted() throws Exception {
		// From a class only classId is passed, and the detail is opened from the class's own
		// question list.
		QuestionActivity q = start(QuestionActivity.class, new Intent().putExtra("classId", "1"));
		final PullListView ql = (PullListView) q.findViewById(R.id.lv_qustion);
		waitFor(() -> ql.getCount() > 2);
		// The row view's own click listener opens the detail, so the row is built and clicked
		// directly instead of through performItemClick.
		ql.getAdapter().getView(1, null, ql).performClick();
		QADetailActivity d = start(QADetailActivity.class, nextStarted());
		ListView lv = answers(d, 1);
		assertEquals("主要考公司制度和业务常识。", text(row(lv, 1), R.id.tv_content));

		// 推荐课程：搜索、选中后回到详情，草稿合格即提交
		((EditText) d.findViewById(R.id.mind)).setText("可以先看看这门入门课程");
		d.findViewById(R.id.findCourse).performClick();
		// pick is kept so that the picker's result can be delivered back against the same request.
		Intent pick = nextStarted();
		SearchCourseActivity sc = start(SearchCourseActivity.class, pick);
		((EditText) sc.findViewById(R.id.et_keyword)).setText("手册");
		sc.findViewById(R.id.btn_search).performClick();
		final ListView cl = (ListView) sc.findViewById(R.id.lv_course);
		waitFor(() -> cl.getCount() == 1);
		assertEquals("员工手册", ((TextView) cl.getAdapter().getView(0, null, cl)).getText().toString());
		cl.performItemClick(null, 0, 0);
		assertTrue(sc.isFinishing());
		// The picker finishes with result code 0 and courseID 3, and the detail screen is expected
		// to accept that.
		assertEquals(0, shadowOf(sc).getResultCode());
		assertEquals("3", shadowOf(sc).getResultIntent().getStringExtra("courseID"));
		// Robolectric does not pass results between activities here, so receiveResult hands the
		// picker's intent to the detail screen, which then posts the draft.
		shadowOf(d).receiveResult(pick, 0, shadowOf(sc).getResultIntent());
		lv = answers(d, 2);
		// The posted content is the draft, a line break and 推荐课程：; the course name does not appear
		// in the text.
		assertEquals("可以先看看这门入门课程\n推荐课程：", text(row(lv, 2), R.id.tv_content));
	}

	@Test
	public void answerLengthRules() throws Exception {
		// Opening with only Mindsid skips the list; question 2 is expected to have two answers.
		QADetailActivity d = start(QADetailActivity.class, new Intent().putExtra("Mindsid", "2"));
		ListView lv = answers(d, 2);
		HeadStaticEditText mind = (HeadStaticEditText) d.findViewById(R.id.mind);
		View submit = d.findViewById(R.id.submit);
		// Each pair is a draft and the toast it must raise: a draft that is blank after trimming,
		// one shorter than ten characters, and 241 characters, one over the 240 limit.
		String[][] plain = { { "  ", "回答不能为空" }, { "九个字的回答内容", "回答字数要10个以上" },
				{ "长".repeat(241), "回答字数最多为240个" } };
		for (String[] c : plain) {
			mind.setText(c[0]);
			submit.performClick();
			assertEquals(c[1], lastToast());
		}
		// 有回复头时不计头部，也没有10字下限
		row(lv, 1).findViewById(R.id.btn_reply).performClick();
		// 回复赵六: is five characters, so the head length is 5, and the length rules count only what
		// follows it.
		assertEquals(5, mind.getHeadLength());
		submit.performClick();
		// With nothing after the head, the reply counts as empty.
		assertEquals("回复点什么吧", lastToast());
		mind.append("长".repeat(241));
		submit.performClick();
		// 241 characters after the head trip the 240 limit, which shows the head is not counted.
		assertEquals("回复字数最多为240个", lastToast());
		// Clicking reply again resets the box to just the head and drops the 241 characters. A
		// single added character then makes a valid reply, because replies have no ten-character
		// minimum.
		row(lv, 1).findViewById(R.id.btn_reply).performClick();
		mind.append("好");
		submit.performClick();
		assertEquals("回复赵六:好", text(row(answers(d, 3), 3), R.id.tv_content));
	}
}
