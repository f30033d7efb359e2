/*
 * Shows one image full screen on a black background, scaled to fit and loaded from the
 * "larg_img_url" extra with no placeholder; a tap finishes the activity.
 */
package com.sylefen.manager.imageview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * 查看大图：显示 "larg_img_url" 指向的图片，点击关闭。
 */
public class ShowImgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView iv = new ImageView(this);
		iv.setBackgroundColor(Color.BLACK);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(iv);
		// A null or empty extra leaves the view black.
		ImageLoaderUtil.displayImage(getIntent().getStringExtra("larg_img_url"), iv);
	}
}
