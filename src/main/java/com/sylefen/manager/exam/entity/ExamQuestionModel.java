/*
 * One question with its id, title, type and ordered choices; the start page uses type 1 for single
 * choice and the order of choices as list positions.
 */
package com.sylefen.manager.exam.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一道题；questionType 1 为单选，其它为多选。
 */
public class ExamQuestionModel implements Serializable {
	public int questionId;
	public String title;
	public int questionType;
	public List<ExamChoiceModel> choices;

	public int getQuestionId() {
		return questionId;
	}

	public String getTitle() {
		return title;
	}

	public int getQuestionType() {
		return questionType;
	}

	public List<ExamChoiceModel> getChoices() {
		return choices;
	}
}
