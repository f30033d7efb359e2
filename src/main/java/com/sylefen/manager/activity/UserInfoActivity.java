/*
 * Shows a user's name, company and avatar for the id passed as the "userID" extra. One GET request
 * to user/info runs on creation; a reply whose "flag" is true fills the three views from its
 * "result" object, and anything else shows a toast while the views keep their layout defaults.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;

/**
 * 用户资料：显示 "userID" 对应用户的姓名、公司和头像。
 */
public class UserInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		((Button) findViewById(R.id.user_info_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The extra key is "userID" with a capital ID; a starter using another key gives a null id
		// here.
		getUserInfo(getIntent().getStringExtra("userID"));
	}

	/** 获取用户资料 */
	private void getUserInfo(String userId) {
		String url = UrlUtil.preNewUrl("user/info") + "?userId=" + userId;
		HttpUtilsSingleton.getInstance().get(url, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					// The body goes through StringUtil.decodeUtf8 before fastjson parses it, as on
					// the sign-in and question pages.
					JSONObject json = JSONObject.parseObject(StringUtil.decodeUtf8(responseInfo.result));
					if (json.getBooleanValue("flag")) {
						// A missing "result" comes back null, so the calls below throw and the
						// catch shows the failure toast.
						JSONObject user = json.getJSONObject("result");
						((TextView) findViewById(R.id.user_info_name)).setText(user.getString("name"));
						((TextView) findViewById(R.id.user_info_company)).setText(user.getString("company"));
						ImageLoaderUtil.displayImage(user.getString("headurl"),
								(ImageView) findViewById(R.id.user_info_head));
					} else {
						ToastUtil.show(UserInfoActivity.this, json.getString("msg"));
					}
				} catch (Exception e) {
					ToastUtil.show(UserInfoActivity.this, "获取用户信息失败");
				}
			}

			@Override
			public void onNo(HttpException error, String msg) {
				ToastUtil.show(UserInfoActivity.this, "获取用户信息失败");
			}
		});
	}
}
