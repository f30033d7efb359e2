/*
 * Covers the Q&A home screen, QAMainActivity, whose ViewPager holds one list fragment per tab. The
 * helpers find a tab's PullListView through its fragment tag, read one field from a row's map, and
 * open the screen once the first tab has loaded. The tests walk the hot list and its load-more,
 * keyword search into the detail, and asking a question that then tops the latest tab. They also
 * check the new-answer mark after another user answers, the blank-keyword refusal, the remembered
 * last tab, and dropping the refresh receiver once the screen is destroyed.
 */
package com.sylefen.manager.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.AppTest;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SubmitQAActivity;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.ContextUtil;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.SchoSet;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 问答主界面（任务13） */
public class QAMainTest extends AppTest {

	/**
	 * "android:switcher:" + pager id + ":" + position is the tag FragmentPagerAdapter gives its
	 * pages. This only finds the list if the pager uses that adapter and the page's fragment has
	 * already been created.
	 */
	static PullListView tab(QAMainActivity a, int i) {
		return (PullListView) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_main + ":" + i).getView().findViewById(R.id.plv_qa);
	}

	/**
	 * Each list item is a Map of the question's fields as received, such as Mindsid and Mind.
	 */
	static Object field(PullListView plv, int position, String key) {
		return ((Map<?, ?>) plv.getItemAtPosition(position)).get(key);
	}

	QAMainActivity openMain() throws Exception {
		final QAMainActivity a = start(QAMainActivity.class, new Intent());
		// The count includes rows around the questions (twelve for ten questions below), so more
		// than two means data has arrived.
		waitFor(() -> tab(a, 0).getCount() > 2);
		return a;
	}

	@Test
	public void tabsListsSearchMenuRefreshAndNewMark() throws Exception {
		// newQACount is static and outlives a single test, so it is zeroed before the screen
		// starts; a count left behind could otherwise show the new mark.
		CheckNewMsg.newQACount = 0;
		final QAMainActivity a = openMain();
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_main);
		assertEquals("热门", vp.getAdapter().getPageTitle(0));
		assertEquals(View.GONE, a.findViewById(R.id.iv_new_action).getVisibility());
		// 热门：回答最多的在前，每页10条，加载更多取到其余3条
		final PullListView hot = tab(a, 0);
		assertEquals("1", field(hot, 1, "Mindsid"));
		assertEquals(12, hot.getCount());
		// The last position is the footer row; an item click there asks for the next page instead
		// of opening a question.
		hot.performItemClick(null, hot.getCount() - 1, 0);
		waitFor(() -> hot.getCount() == 15);

		// 搜索
		((EditText) a.findViewById(R.id.et_search)).setText(" 流程 ");
		// The padded keyword reaches the search screen trimmed, as the next assertions expect.
		a.findViewById(R.id.btn_search).performClick();
		Intent search = nextStarted();
		assertEquals(QASearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("流程", search.getStringExtra("keyword"));
		QASearchResultActivity s = start(QASearchResultActivity.class, search);
		final PullListView result = (PullListView) s.findViewById(R.id.plv_qa);
		waitFor(() -> result.getCount() == 4);
		// Position 2 of the results is expected to be question 3, and its id and text travel as
		// the Mindsid and Mind extras.
		result.performItemClick(null, 2, 0);
		Intent detail = nextStarted();
		assertEquals(QADetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("Mindsid"));
		assertEquals("请问差旅报销流程怎么走？", detail.getStringExtra("Mind"));

		// 菜单 → 提问；提问成功后刷新并切到“最新”
		a.findViewById(R.id.btn_menu).performClick();
		// The menu opens a dialog, and its ask entry starts SubmitQAActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ask).performClick();
		Intent ask = nextStarted();
		assertEquals(SubmitQAActivity.class.getName(), ask.getComponent().getClassName());
		SubmitQAActivity submit = start(SubmitQAActivity.class, ask);
		((EditText) submit.findViewById(R.id.submit_qa_content)).setText("新人如何申请工位？");
		submit.findViewById(R.id.submit_qa_send).performClick();
		final PullListView latest = tab(a, 1);
		// No result is delivered back to the main screen, yet it must switch to tab 1 and reload
		// by itself, with the new question as the first row.
		waitFor(() -> vp.getCurrentItem() == 1 && latest.getCount() > 2
				&& "新人如何申请工位？".equals(field(latest, 1, "Mind")));

		// 别人回答了我的问题（问题3属于用户1），检查后出现新动态标记
		final boolean[] saved = { false };
		RequestParams p = new RequestParams();
		p.addBodyParameter("comment.mindid", "3");
		p.addBodyParameter("comment.userid", "2");
		p.addBodyParameter("comment.content", "报销单先给部门经理签字");
		// The answer is posted straight to the server as user 2, someone other than the question's
		// owner, through the app's HTTP singleton.
		HttpUtilsSingleton.getInstance().post("SaveComment.action", p, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> r) {
				saved[0] = true;
			}
		});
		// waitFor holds until onYes confirms the save, so the check below is sure to find the
		// answer.
		waitFor(() -> saved[0]);
		// check asks for new answers to this user's questions; the one answer from user 2 should
		// give a count of 1 and show the mark.
		CheckNewMsg.check(a);
		waitFor(() -> a.findViewById(R.id.iv_new_action).getVisibility() == View.VISIBLE);
		assertEquals(1, CheckNewMsg.newQACount);
	}

	@Test
	public void emptyKeywordIsRefused() throws Exception {
		QAMainActivity a = openMain();
		((EditText) a.findViewById(R.id.et_search)).setText("   ");
		a.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入关键字", lastToast());
		// After the refusal no activity may have been started.
		assertNull(nextStarted());
	}

	@Test
	public void lastTabIsSavedAndOpenedAgain() throws Exception {
		QAMainActivity a = openMain();
		((ViewPager) a.findViewById(R.id.vp_main)).setCurrentItem(2);// 待回答
		// Turning to tab 2 stores that tab's type name, Rubbish, under QAtab at once, and a
		// freshly opened screen starts on that tab.
		assertEquals("Rubbish", SchoSet.get(ContextUtil.getInstance(), "QAtab", ""));
		assertEquals(2, ((ViewPager) openMain().findViewById(R.id.vp_main)).getCurrentItem());
	}

	@Test
	public void closedScreenStopsTakingBroadcasts() throws Exception {
		Intent refresh = new Intent(ConstValue.PACKAGE_NAME + ".refreshQA");
		ActivityController<QAMainActivity> c = Robolectric.buildActivity(QAMainActivity.class, new Intent()).setup();
		// setup registers a receiver for the refreshQA action, and the full pause, stop and
		// destroy sequence must unregister it again.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(refresh));
		c.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(refresh));
	}
}
