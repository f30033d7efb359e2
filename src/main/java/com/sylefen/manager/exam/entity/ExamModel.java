/*
 * Serializable exam, survey or vote passed whole as the "examModel" intent extra; the start page
 * reads examId and the questions in order, and the question list can be replaced through
 * setQuestions.
 */
package com.sylefen.manager.exam.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 考试、问卷或投票；doneRetry 达到 maxRetry 后不能再参加。
 */
public class ExamModel implements Serializable {
	public int examId;
	public int maxRetry;// 可参加次数
	public int doneRetry;// 已参加次数
	public String message;
	public List<ExamQuestionModel> questions;

	public int getExamId() {
		return examId;
	}

	public int getMaxRetry() {
		return maxRetry;
	}

	public int getDoneRetry() {
		return doneRetry;
	}

	public String getMessage() {
		return message;
	}

	public List<ExamQuestionModel> getQuestions() {
		return questions;
	}

	public void setQuestions(List<ExamQuestionModel> questions) {
		this.questions = questions;
	}
}
