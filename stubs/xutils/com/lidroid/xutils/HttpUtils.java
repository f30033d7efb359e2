/*
 * Stand-in for xUtils 2's HttpUtils (no registry serves xUtils 2): sends one request with
 * HttpURLConnection on a background thread; onStart, then the reply, reach the callback on the main
 * thread, so onStart runs after the caller's current main-thread work.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** method is "GET" or "POST"; params may be null. */
	public void send(final String method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onStart();
						}
					});
				}
				ResponseInfo<String> info = null;
				HttpException error = null;
				// Only one attempt is made, with no retry, whereas xUtils 2 retries a failed
				// request by default.
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod(method);
					if (params != null && "POST".equals(method)) {
						byte[] body = params.getBody();
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", params.getContentType());
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					int code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					if (in != null) {
						byte[] b = new byte[4096];
						int n;
						while ((n = in.read(b)) > 0) {
							buf.write(b, 0, n);
						}
						in.close();
					}
					if (code >= 200 && code < 300) {
						info = new ResponseInfo<String>(buf.toString("UTF-8"), code);
					} else {
						error = new HttpException(code, conn.getResponseMessage(), null);
					}
				} catch (Exception e) {
					error = new HttpException(0, String.valueOf(e.getMessage()), e);
				}
				if (callBack == null) {
					return;
				}
				final ResponseInfo<String> result = info;
				final HttpException failure = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onSuccess(result);
						} else {
							callBack.onFailure(failure, failure.getMessage());
						}
					}
				});
			}
		});
	}
}
