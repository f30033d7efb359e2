/*
 * Loads a network image with a Volley ImageRequest and sets the bitmap on the view when it
 * arrives.
 */
package com.sylefen.manager.imageview;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.util.VolleyUtil;

/**
 * 在后台加载网络图片；加载失败时图片保持原样
 */
public class ImageLoaderUtil {

	public static void displayImage(String url, ImageView imageView) {
		// Integer.MIN_VALUE marks "no placeholder", so the view keeps its current image until
		// loading ends.
		displayImage(url, imageView, Integer.MIN_VALUE);
	}

	/** placeholder 为 Integer.MIN_VALUE 时不设置占位图 */
	public static void displayImage(String url, final ImageView imageView, int placeholder) {
		if (placeholder != Integer.MIN_VALUE) {
			imageView.setImageResource(placeholder);
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Relative paths are completed by UrlUtil.preUrl; anything starting with "http" is used as
		// it is.
		if (!url.startsWith("http")) {
			url = UrlUtil.preUrl(url);
		}
		// A max width and height of 0 decode the bitmap at full size; the error listener is empty,
		// so a failed load changes nothing.
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		VolleyUtil.getQueue(imageView.getContext()).add(request);
	}
}
