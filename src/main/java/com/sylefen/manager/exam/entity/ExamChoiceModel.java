/*
 * Serializable so it can travel inside ExamModel in an intent extra; the fields are public and
 * also have getters.
 */
package com.sylefen.manager.exam.entity;

import java.io.Serializable;

/**
 * 一个选项；rate 为该选项占全部投票的比例（0 到 1）。
 */
public class ExamChoiceModel implements Serializable {
	public int choiceId;
	public String content;
	public double rate;

	public int getChoiceId() {
		return choiceId;
	}

	public String getContent() {
		return content;
	}

	public double getRate() {
		return rate;
	}
}
