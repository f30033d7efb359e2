/*
 * Lets the user type a class sign-in code, sends it with the logged-in user's id and the class id
 * as a GET request, and reports the outcome in a toast. The class id arrives as the "classId"
 * extra and is reused both for the sign-in call and as the extra handed to the attendance history
 * page. A reply whose "flag" is true sets RESULT_OK and closes the page; any other reply, a parse
 * error or a network failure leaves the page open with a message.
 */
package com.sylefen.classmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;

import java.net.URLEncoder;

/**
 * 班级签到。
 * 原本扫描签到二维码；本机没有摄像头，所以二维码里的签到码改为在输入框中手动输入。
 * 签到成功返回 RESULT_OK，班级内容页随之刷新。
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_code;
	private String mClassId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		mClassId = getIntent().getStringExtra("classId");
		et_code = (EditText) findViewById(R.id.capture_code);
		((Button) findViewById(R.id.capture_back)).setOnClickListener(this);
		((Button) findViewById(R.id.capture_sign)).setOnClickListener(this);
		((Button) findViewById(R.id.capture_history)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.capture_back) {
			finish();
		} else if (id == R.id.capture_sign) {
			// Trimmed so input made only of spaces counts as empty and shows the prompt instead of
			// sending a request.
			String code = et_code.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				ToastUtil.show(this, "请输入签到码");
			} else {
				signIn(code);
			}
		} else if (id == R.id.capture_history) {
			// 签到记录
			Intent intent = new Intent(this, AttenHistoryActivity.class);
			// Forwards the same class id, under the same "classId" key this page was started with.
			intent.putExtra("classId", mClassId);
			startActivity(intent);
		}
	}

	/** 提交签到码 */
	private void signIn(String code) {
		String url;
		try {
			// Only the typed code is URL-encoded, so characters such as "&" or spaces in it cannot
			// split the query string.
			url = UrlUtil.preNewUrl("classes/signIn") + "?userId=" + UserInfo.getUserId()
					+ "&classId=" + mClassId + "&code=" + URLEncoder.encode(code, "UTF-8");
		} catch (Exception e) {
			// URLEncoder declares a checked exception; if it is thrown the method returns without
			// sending anything or showing a message.
			return;
		}
		HttpUtilsSingleton.getInstance().get(url, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					// The body passes through StringUtil.decodeUtf8 before fastjson parses it; a
					// body that cannot be decoded or parsed lands in the catch below.
					JSONObject json = JSONObject.parseObject(StringUtil.decodeUtf8(responseInfo.result));
					if (json.getBooleanValue("flag")) {
						ToastUtil.show(CaptureActivity.this, "签到成功");
						// Set before finish so the starting page receives RESULT_OK in
						// onActivityResult.
						setResult(RESULT_OK);
						finish();
					} else {
						ToastUtil.show(CaptureActivity.this, json.getString("msg"));
					}
				} catch (Exception e) {
					ToastUtil.show(CaptureActivity.this, "签到失败");
				}
			}

			@Override
			public void onNo(HttpException error, String msg) {
				ToastUtil.show(CaptureActivity.this, "签到失败");
			}
		});
	}
}
