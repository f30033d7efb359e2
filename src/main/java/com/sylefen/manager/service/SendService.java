/*
 * Posts URL-encoded form fields to the address UrlUtil.preUrl builds from the action and returns
 * the response body decoded as UTF-8.
 */
package com.sylefen.manager.service;

import android.content.Context;

import com.sylefen.manager.util.UrlUtil;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 同步的表单请求，须在子线程里调用。
 */
public class SendService {

	/** 向 action 提交表单，返回响应内容；失败时返回 null */
	public static String receiveData(Context context, String action, List<NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				// Joins the pairs with '&': name "a b" and id "3" become name=a+b&id=3.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(UrlUtil.preUrl(action)).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status outside 200–299 returns null, just as an exception does, so callers
			// cannot tell the two apart.
			if (conn.getResponseCode() / 100 != 2) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			// The whole body is buffered before decoding, so multibyte characters split across
			// reads still decode correctly.
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
