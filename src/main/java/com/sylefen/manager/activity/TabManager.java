/*
 * Home page with two buttons, one opening ClassManagerActivity and one opening QAMainActivity with
 * the "haveBack" extra set to true; it also calls CheckNewMsg.check once each time the activity is
 * created.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sylefen.classmanager.activity.ClassManagerActivity;
import com.sylefen.manager.qa.QAMainActivity;
import com.sylefen.manager.util.CheckNewMsg;

/**
 * 首页：班级管理、你问我答
 */
public class TabManager extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_manager);
        findViewById(R.id.btn_class_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TabManager.this, ClassManagerActivity.class));
            }
        });
        findViewById(R.id.btn_qa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabManager.this, QAMainActivity.class);
                intent.putExtra("haveBack", true);
                startActivity(intent);
            }
        });
        // 取问答新动态数
        CheckNewMsg.check(this);
    }
}
