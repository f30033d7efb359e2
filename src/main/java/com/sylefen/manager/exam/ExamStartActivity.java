package com.sylefen.manager.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.entity.ExamQuestionModel;

/**
 * 考试开始页：显示 "examModel" 中各题的题目。
 */
public class ExamStartActivity extends BaseActivity {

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
		ExamModel examModel = (ExamModel) getIntent().getSerializableExtra("examModel");
		StringBuilder sb = new StringBuilder();
		if (examModel.getQuestions() != null) {
			int i = 1;
			for (ExamQuestionModel question : examModel.getQuestions()) {
				sb.append(i++).append(".").append(question.getTitle()).append("\n");
			}
		}
		((TextView) findViewById(R.id.exam_questions)).setText(sb.toString());
	}
}
