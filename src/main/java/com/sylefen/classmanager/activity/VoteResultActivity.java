/*
 * Shows the results of one vote. It reads an exam model and an exam id from the launching intent
 * and fetches that exam's history from the server. The questions from the response replace those
 * on the passed-in model. That model then feeds a VoteResultAdapter, and its first question
 * supplies the header title and the type icon. The view setup in initView must finish before
 * initData starts the request, because the request callbacks use the progress dialog and the
 * views.
 */
package com.sylefen.classmanager.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.classmanager.adapter.VoteResultAdapter;
import com.sylefen.classmanager.data.Vote;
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
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;

public class VoteResultActivity extends BaseActivity implements
		View.OnClickListener {

	private Button back;
	private TextView tv_title,txt_title;
	private ListView lv_list;
	private VoteResultAdapter adapter;
	private ArrayList<Vote> list = new ArrayList<Vote>();
	private SchoProgress sp;
	private LinearLayout bottom;

	/**
	 * Comes from the intent. Before the adapter is built, its question list is overwritten with
	 * the one parsed from the server response.
	 */
	private ExamModel examModel;
	private long courseItemId;
	/**
	 * Forms the path of the history request; it stays 0 if the intent lacks the extra.
	 */
	private int examId;
	private ImageView iv_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);

		// Order matters: getVoteResult, reached from initData, uses the dialog and views that
		// initView creates.
		initView();
		initData();
	}

	private void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("投票结果");
		
		iv_type = (ImageView) findViewById(R.id.vote_type);

		txt_title = (TextView) findViewById(R.id.txt_title);
		
		lv_list = (ListView) findViewById(R.id.lv_list);
		bottom = (LinearLayout) findViewById(R.id.bottom);
		bottom.setVisibility(View.GONE);
		// Shared with the request callbacks, which show it in onStart and dismiss it in onFinish.
		sp = SchoProgress.createDialog(VoteResultActivity.this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.back) {
			finish();

		}
	}

	private void initData() {

		// An exception while reading the extras is ignored, and the request below still runs with
		// whatever fields were set.
		try {
			examModel = (ExamModel) getIntent().getSerializableExtra("examModel");
			courseItemId = getIntent().getLongExtra("courseItemId", 0);
			examId = getIntent().getIntExtra("examId", 0);
		} catch (Exception e) {
		}
		getVoteResult();

	}
	
	/**
	 * Shows the first question's title; it is only called after the question list is known to be
	 * non-empty.
	 */
	private void setTitle(){
		ExamQuestionModel examQuestionModel = examModel.getQuestions().get(0);
		if(examQuestionModel!=null)
			txt_title.setText(examQuestionModel.getTitle());
	}
	

	private void getVoteResult() {
		sp.setMessage("获取数据中...");
		// With examId 12 this gives "exam/history/12/?userId=<id>&time=<millis>"; the current time
		// makes each request URL distinct.
		String url = "exam/history/" + examId + "/?userId=" + UserInfo.getUserId() + "&time="
				+ System.currentTimeMillis();
		HttpUtilsSingleton.getInstance().get(UrlUtil.preNewUrl(url),
				new RequestCallbackEx<String>() {

					@Override
					public void onStart() {
						super.onStart();
						sp.show();
					}

					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							if (TextUtils.isEmpty(result)) {
								ToastUtil.show(VoteResultActivity.this,
										"获取投票结果失败");
							} else {
								// The body is passed through StringUtil.decodeUtf8 before JSON
								// parsing.
								result = StringUtil.decodeUtf8(result);
								ExamModel detailExamModel = JSONObject
										.parseObject(result, ExamModel.class);
								// Only the questions are taken from the response; the other fields
								// of the passed-in model are kept.
								examModel.setQuestions(detailExamModel
										.getQuestions());
								// This check guards the get(0) calls in setTitle and in the type
								// check below.
								if (examModel.getQuestions() != null
										&& examModel.getQuestions().size() != 0) {
									setTitle();
									adapter = new VoteResultAdapter(
											VoteResultActivity.this, examModel);
									lv_list.setAdapter(adapter);
									// Question type 1 selects rush_title01; any other value
									// selects rush_title02.
									if(examModel.getQuestions().get(0).getQuestionType()==1){
										iv_type.setImageResource(R.drawable.rush_title01);
									}else{
										iv_type.setImageResource(R.drawable.rush_title02);
									}
								} else {
									// The server's message that comes with the empty result.
									ToastUtil.show(VoteResultActivity.this,
											detailExamModel.getMessage());
								}
							}
						} catch (Exception e) {
							// Any parse or render exception shows the same failure toast as an
							// empty body.
							ToastUtil.show(VoteResultActivity.this, "获取投票结果失败");
						}
					}

					@Override
					public void onNo(HttpException error, String msg) {
						// A request failure shows the same message as a bad response.
						ToastUtil.show(VoteResultActivity.this, "获取投票结果失败");
					}

					@Override
					public void onFinish() {
						sp.dismiss();
					}
				});
	}

}
