/*
 * Posts a question typed by the user to one of two endpoints chosen by the boolean "isFromClass"
 * extra. The class path sends userId, classId and mind to the UrlUtil.preNewUrl address and
 * answers RESULT_OK; the other path sends the mind.* fields with the app's channel id to the
 * relative "SaveMind.action" and broadcasts a refresh action instead. Both paths close the page
 * only on a reply whose "flag" is true.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;

/**
 * 提问。从班级问答进入（isFromClass）时提交班级问题并返回 RESULT_OK；
 * 从你问我答进入时提交问答问题，并发送 refreshQA 广播刷新列表。
 */
public class SubmitQAActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_content;
	private boolean isFromClass;
	private String mClassId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_qa);
		isFromClass = getIntent().getBooleanExtra("isFromClass", false);
		// The class id is read from the "mClassId" extra, not "classId" as on the sign-in page, so
		// callers must use this key.
		mClassId = getIntent().getStringExtra("mClassId");
		et_content = (EditText) findViewById(R.id.submit_qa_content);
		((Button) findViewById(R.id.submit_qa_back)).setOnClickListener(this);
		((Button) findViewById(R.id.submit_qa_send)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click other than the back button is treated as send.
		if (v.getId() == R.id.submit_qa_back) {
			finish();
			return;
		}
		String content = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.show(this, "请输入问题内容");
			return;
		}
		RequestParams params = new RequestParams();
		String url;
		if (isFromClass) {
			url = UrlUtil.preNewUrl("courseitem/saveClassMind");
			params.addBodyParameter("userId", UserInfo.getUserId());
			params.addBodyParameter("classId", mClassId);
			params.addBodyParameter("mind", content);
		} else {
			// A relative path, so HttpUtilsSingleton prefixes it through UrlUtil.preUrl.
			url = "SaveMind.action";
			params.addBodyParameter("mind.userid", UserInfo.getUserId());
			params.addBodyParameter("mind.content", content);
			params.addBodyParameter("mind.channelid", ConstValue.CHANNEL_ID);
		}
		HttpUtilsSingleton.getInstance().post(url, params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					// A body that cannot be decoded or parsed ends in the catch and shows the
					// failure toast.
					JSONObject json = JSONObject.parseObject(StringUtil.decodeUtf8(responseInfo.result));
					if (json.getBooleanValue("flag")) {
						ToastUtil.show(SubmitQAActivity.this, "提问成功");
						if (isFromClass) {
							setResult(RESULT_OK);
						} else {
							// The action is PACKAGE_NAME plus ".refreshQA", that is
							// "com.sylefen.manager.activity.refreshQA"; receivers must register
							// that exact string.
							sendBroadcast(new Intent(ConstValue.PACKAGE_NAME + ".refreshQA"));
						}
						finish();
					} else {
						ToastUtil.show(SubmitQAActivity.this, json.getString("msg"));
					}
				} catch (Exception e) {
					ToastUtil.show(SubmitQAActivity.this, "提问失败");
				}
			}

			@Override
			public void onNo(HttpException error, String msg) {
				ToastUtil.show(SubmitQAActivity.this, "提问失败");
			}
		});
	}
}
