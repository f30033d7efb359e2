package com.sylefen.manager.exam;

/**
 * 问卷开始页：与考试开始页相同，显示各题的题目。
 */
public class SurveyStartActivity extends ExamStartActivity {
}
