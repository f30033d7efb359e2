/*
 * Sends JSON requests through one shared Volley queue and passes the outcome to an IData callback:
 * success gets the parsed object and fail gets the error text.
 */
package com.sylefen.manager.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * Volley 请求，回调在主线程
 */
public class VolleyUtil {
	private static RequestQueue queue;

	public interface IData {
		void success(JSONObject json);

		void fail(String msg);
	}

	/** 全应用共用的请求队列 */
	public static synchronized RequestQueue getQueue(Context ctx) {
		if (queue == null) {
			// The application context keeps the long-lived queue from holding on to an activity.
			queue = Volley.newRequestQueue(ctx.getApplicationContext());
		}
		return queue;
	}

	/** method: 0 GET, 1 POST */
	public static void requestJSONObject(Context ctx, String url, JSONObject body, int method, final IData iData) {
		JsonObjectRequest request = new JsonObjectRequest(method, url, body,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						iData.success(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// getMessage can be null, and String.valueOf then passes the text "null".
						iData.fail(String.valueOf(error.getMessage()));
					}
				});
		// Replies are never cached, so every call reaches the server.
		request.setShouldCache(false);
		getQueue(ctx).add(request);
	}
}
