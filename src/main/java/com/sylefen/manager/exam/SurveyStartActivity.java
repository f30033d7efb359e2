package com.sylefen.manager.exam;

/**
 * 问卷开始页：与考试开始页相同，作答各题后提交。
 */
public class SurveyStartActivity extends ExamStartActivity {
}
