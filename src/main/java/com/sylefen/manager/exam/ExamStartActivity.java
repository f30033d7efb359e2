/*
 * Builds one choice list per question from the intent's "examModel", collects the user's picks and
 * posts them as JSON to the exam endpoint. Question views and ListViews are added in the same
 * order as the model's questions, so submit pairs lists.get(i) with question i. Unless the "state"
 * extra is 2, a course record with value 1 is written on open and one with value 2 after a
 * successful submit. The server's "flag" decides success; otherwise its "msg" is shown and the
 * page stays open.
 */
package com.sylefen.manager.exam;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.classmanager.ClassUtil;
import com.sylefen.classmanager.adapter.VoteAdapter;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.entity.ExamQuestionModel;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;

/**
 * 考试开始页：显示 "examModel" 中每道题和它的选项（questionType 1 单选，其它多选），
 * 每题都选了才能提交。与投票一样，打开时和提交成功后记下课程学习记录（state 为 2 时不记）。
 */
public class ExamStartActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ExamModel examModel;
	/**
	 * Intent extra, default 0; the value 2 turns off both course-record calls.
	 */
	private int state;
	private long courseItemId;
	/**
	 * One ListView per question, in question order; each ListView's checked items are what submit
	 * sends.
	 */
	private List<ListView> lists = new ArrayList<ListView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_start);
		((Button) findViewById(R.id.exam_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.exam_submit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		examModel = (ExamModel) getIntent().getSerializableExtra("examModel");
		state = getIntent().getIntExtra("state", 0);
		courseItemId = getIntent().getLongExtra("courseItemId", 0);
		if (state != 2) {
			// The id is sent as a string, so a missing extra sends "0".
			ClassUtil.recordCourse(courseItemId + "", 1, "", examModel.getExamId());
		}
		ViewGroup questions = (ViewGroup) findViewById(R.id.exam_questions);
		for (ExamQuestionModel question : examModel.getQuestions()) {
			View v = getLayoutInflater().inflate(R.layout.exam_question, questions, false);
			((TextView) v.findViewById(R.id.exam_question_title)).setText(lists.size() + 1 + "." + question.getTitle());
			ListView lv = (ListView) v.findViewById(R.id.exam_choices);
			// Type 1 allows one checked item; any other type allows many.
			lv.setChoiceMode(question.getQuestionType() == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
			lv.setAdapter(new VoteAdapter(this, question.getChoices()));
			lv.setOnItemClickListener(this);
			questions.addView(v);
			lists.add(lv);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 选中的项由 ListView 自己记着；单选时 VoteAdapter 按 curPos 高亮
		VoteAdapter adapter = (VoteAdapter) parent.getAdapter();
		adapter.setCurPos(position);
		// Redraws the list so the adapter's highlight follows the new curPos.
		adapter.notifyDataSetChanged();
	}

	/** 与投票相同的提交内容：{id, doneSeconds, questions: [{id, choices: [{id}, ...]}, ...]} */
	private void submit() {
		JSONArray questionArray = new JSONArray();
		for (int i = 0; i < lists.size(); i++) {
			// Stops at the first question with nothing checked and names it by its 1-based number,
			// so nothing is sent until every question has an answer.
			if (lists.get(i).getCheckedItemCount() == 0) {
				ToastUtil.show(this, "第" + (i + 1) + "题还没有作答");
				return;
			}
			ExamQuestionModel question = examModel.getQuestions().get(i);
			JSONArray choiceArray = new JSONArray();
			// Positions are checked against the same choices list the adapter was given, so index
			// j is choice j.
			for (int j = 0; j < question.getChoices().size(); j++) {
				if (lists.get(i).isItemChecked(j)) {
					choiceArray.add(new JSONObject().fluentPut("id", question.getChoices().get(j).getChoiceId()));
				}
			}
			questionArray.add(new JSONObject().fluentPut("id", question.getQuestionId()).fluentPut("choices", choiceArray));
		}
		JSONObject answer = new JSONObject().fluentPut("id", examModel.getExamId()).fluentPut("doneSeconds", 22)
				.fluentPut("questions", questionArray);

		RequestParams params = new RequestParams();
		// The JSON is sent as UTF-8 bytes, and the content type states the same charset.
		params.setBodyEntity(new ByteArrayEntity(answer.toJSONString().getBytes(Charset.forName("UTF-8"))));
		params.setContentType("application/json;charset=UTF-8");
		String url = "exam/" + examModel.getExamId() + "/?userId=" + UserInfo.getUserId();
		HttpUtilsSingleton.getInstance().post(UrlUtil.preNewUrl(url), params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				// The reply passes through StringUtil.decodeUtf8 before parsing; a missing "flag"
				// reads as false.
				JSONObject result = JSONObject.parseObject(StringUtil.decodeUtf8(responseInfo.result));
				if (result.getBooleanValue("flag")) {
					if (state != 2) {
						// The second record is written only after the server accepts the answers.
						ClassUtil.recordCourse(courseItemId + "", 2, "", examModel.getExamId());
					}
					ToastUtil.show(ExamStartActivity.this, "提交成功");
					finish();
				} else {
					ToastUtil.show(ExamStartActivity.this, result.getString("msg"));
				}
			}

			@Override
			public void onNo(HttpException error, String msg) {
				// The page stays open with its answers checked, so the user can submit again.
				ToastUtil.show(ExamStartActivity.this, "提交失败，请重试");
			}
		});
	}
}
