/*
 * Shows one vote question taken from the ExamModel in the intent, lets the user pick one or
 * several choices, and posts the answer to the exam endpoint. Unless state is 2, initData records
 * the item through ClassUtil.recordCourse with code 1. initViewData then fills in the title, type
 * icon, choice mode and the choices list that the adapter renders. Row taps update userAnswerList,
 * and the confirm button submits it when it is non-empty. A successful post sets isRecord, records
 * code 2 (skipped for state 2) and replaces this screen with the result screen; without one,
 * onDestroy records code 1 again.
 */
package com.sylefen.classmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.sylefen.manager.exam.entity.ExamChoiceModel;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.entity.ExamQuestionModel;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoProgress;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class VoteActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private String userId;
	private ListView lv_list;
	private VoteAdapter adapter;
	private Button back;
	private TextView txt_title;
	private ImageView iv_type;
	private ExamQuestionModel voteItem;
	private Button btn_sure;
	private ExamModel voteInfo;
	private int examId;
	private int state;
	private long courseItemId;
	/**
	 * Choices of the shown question, filled once in initViewData and shared with VoteAdapter;
	 * indexed by list position.
	 */
	private List<ExamChoiceModel> choices = new ArrayList<ExamChoiceModel>();
	/**
	 * Selected choice ids as strings; single mode keeps at most one, and multiple mode toggles
	 * each id in or out.
	 */
	private List<String> userAnswerList = new ArrayList<String>();
	private SchoProgress sp;
	/**
	 * Set after a successful submit so that onDestroy skips its recordCourse call.
	 */
	private boolean isRecord = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);
		// initData must run first because initViewData reads voteInfo, and initView must run
		// before initViewData because it creates the views and the adapter.
		initData();
		initView();
		initViewData();
	}

	private void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);

		iv_type = (ImageView) findViewById(R.id.vote_type);

		lv_list = (ListView) findViewById(R.id.lv_list);
		adapter = new VoteAdapter(this, choices);

		btn_sure = (Button) findViewById(R.id.sure);
		btn_sure.setOnClickListener(this);

		lv_list.setOnItemClickListener(this);
		sp = SchoProgress.createDialog(this);
		sp.setCancelable(true);
		sp.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.sure) {
			// Nothing is sent until at least one choice is selected.
			if (userAnswerList.size() > 0) {
				submit();
			}
		}
	}

	private void initData() {

		userId = UserInfo.getUserId();
		try {
			state = getIntent().getIntExtra("state", 0);
			voteInfo = (ExamModel) getIntent().getSerializableExtra("examModel");
			courseItemId = getIntent().getLongExtra("courseItemId", 0);
			examId = getIntent().getIntExtra("examId", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// State 2 skips each recordCourse call in this screen; on entry, code 1 is sent with the
		// model's exam id.
		if (voteInfo != null && state != 2) {
			ClassUtil.recordCourse(courseItemId + "", 1, "", voteInfo.getExamId());
		}
	}

	private void initViewData() {
		if (voteInfo != null) {
			// Only the first question of the model is shown, and it is the only one answered in
			// submit.
			voteItem = voteInfo.getQuestions().get(0);
			txt_title.setText(voteItem.getTitle());

			// Question type 1 selects single-choice mode; any other value is treated as multiple
			// choice.
			if (voteItem.getQuestionType() == 1) {
				// 单选
				iv_type.setImageResource(R.drawable.rush_title01);
				lv_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			} else {
				// 多选
				iv_type.setImageResource(R.drawable.rush_title02);
				lv_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			}
			choices.addAll(voteItem.getChoices());
			// -1 means no row is highlighted when the screen opens.
			adapter.setCurPos(-1);
			lv_list.setAdapter(adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		itemCheck(position);
		adapter.notifyDataSetChanged();
	}

	private void itemCheck(int position) {
		// Branches on the mode set in initViewData; in multiple mode, tapping the row with choice
		// id 5 twice adds "5" and then removes it.
		if (ListView.CHOICE_MODE_SINGLE == lv_list.getChoiceMode()) {
			userAnswerList.clear();
			userAnswerList.add(String.valueOf(choices.get(position).getChoiceId()));
			adapter.setCurPos(position);
		} else if (ListView.CHOICE_MODE_MULTIPLE == lv_list.getChoiceMode()) {
			if (userAnswerList.contains(String.valueOf(choices.get(position).getChoiceId()))) {
				userAnswerList.remove(String.valueOf(choices.get(position).getChoiceId()));
			} else {
				userAnswerList.add(String.valueOf(choices.get(position).getChoiceId()));
			}
			adapter.setCurPos(position);
		}
	}

	private void submit() {

		// Relative path carrying the exam id and user id; UrlUtil.preNewUrl prefixes it at the
		// post call.
		String url = "exam/" + examId + "/?userId=" + userId;

		// Body shape is {id, doneSeconds, questions:[{id, choices:[{id}]}]}, with doneSeconds
		// fixed at 22 and a single question entry.
		JSONObject answerJsonObject = new JSONObject();
		answerJsonObject.put("id", examId);
		answerJsonObject.put("doneSeconds", 22);

		JSONArray questionArray = new JSONArray();
		JSONObject questionJsonObject = new JSONObject();
		questionJsonObject.put("id", voteItem.getQuestionId());

		JSONArray choiceArray = new JSONArray();
		for (int j = 0; j < userAnswerList.size(); j++) {
			JSONObject choiceJsonObject = new JSONObject();
			// Ids were stored via String.valueOf, so they are parsed back to integers for the
			// body.
			choiceJsonObject.put("id", Integer.parseInt(userAnswerList.get(j)));
			choiceArray.add(choiceJsonObject);
		}
		questionJsonObject.put("choices", choiceArray);
		questionArray.add(questionJsonObject);
		answerJsonObject.put("questions", questionArray);

		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(answerJsonObject.toJSONString(), "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.setContentType("application/json;charset=UTF-8");

		HttpUtilsSingleton.getInstance().post(UrlUtil.preNewUrl(url), params, new RequestCallbackEx<String>() {
			@Override
			public void onStart() {
				super.onStart();
				sp.show();
			}

			@Override
			public void onFinish() {
				sp.dismiss();
			}

			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
				ToastUtil.show(VoteActivity.this, "提交失败，请重试");
			}

			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					if (TextUtils.isEmpty(result)) {
						ToastUtil.show(VoteActivity.this, "提交失败，请重试");
					} else {
						result = StringUtil.decodeUtf8(result);
						// The parse result is discarded; a body that is not valid JSON throws, and
						// the catch shows the failure toast instead of moving on.
						JSONObject.parseObject(result);

						isRecord = true;
						if (state != 2) {
							ClassUtil.recordCourse(courseItemId + "", 2, "", voteInfo.getExamId());
						}

						// Forwards the same model, course item id and exam id; finish() then
						// closes this screen so back does not return to the vote.
						Intent intent = new Intent(VoteActivity.this, VoteResultActivity.class);
						intent.putExtra("examModel", voteInfo);
						intent.putExtra("courseItemId", courseItemId);
						intent.putExtra("examId", examId);
						startActivity(intent);
						finish();
					}

				} catch (Exception e) {
					ToastUtil.show(VoteActivity.this, "提交失败，请重试");
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Leaving without a successful submit records code 1 again, under the same null and state
		// checks as initData.
		if (!isRecord && voteInfo != null && state != 2) {
			ClassUtil.recordCourse(courseItemId + "", 1, "", voteInfo.getExamId());
		}
	}

}
