/*
 * Posts name/value pairs to an old-style action and turns the reply, a URL-encoded JSON array,
 * into maps that keep only the requested keys. The caller's list is filled in place. The handler
 * gets message what after success and after failure alike, so the receiver should redraw from the
 * list rather than assume that new rows arrived.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 向旧接口提交参数，把返回的JSON数组按给定字段逐条放进列表，完成后（成败都）向handler发送what。
 */
public class HttpGetData {
	private Context mContext;
	private Handler mHandler;

	public HttpGetData(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	public void FillData(List<NameValuePair> params, String action,
			final List<Map<String, Object>> list, final String[] keys, final int what) {
		RequestParams rp = new RequestParams();
		for (NameValuePair p : params)
			rp.addBodyParameter(p.getName(), p.getValue());
		// 请求在后台线程执行，回调在主线程
		HttpUtilsSingleton.getInstance().post(UrlUtil.preUrl(action), rp,
				new RequestCallbackEx<String>() {
					@Override
					public void onYes(ResponseInfo<String> info) {
						// Rows are appended to whatever the list already holds, so a fresh load
						// needs the list cleared first.
						JSONArray array = JSONArray.parseArray(StringUtil.decodeUtf8(info.result));
						for (int i = 0; i < array.size(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							for (String key : keys)
								map.put(key, obj.getString(key)); // 缺少的字段为null
							list.add(map);
						}
					}

					@Override
					public void onNo(HttpException e, String msg) {
						ToastUtil.show(mContext, "网络请求失败");
					}

					@Override
					public void onFinish() {
						mHandler.sendEmptyMessage(what);
					}
				});
	}
}
