// 替身：代替 ShareSDK 的一键分享界面，改用 Android 系统的分享面板（ACTION_SEND）。
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 一键分享。标题和正文交给系统分享面板，面板打开后向回调报告分享完成。
 * 通知图标、链接、图片、地址和对话框模式是原分享界面的选项，系统面板没有对应的设置，这里不用。
 */
public class OnekeyShare {
	/** 回调里的动作：分享 */
	private static final int ACTION_SHARE = 9;

	private String title;
	private String text;
	private PlatformActionListener callback;

	public void setNotification(int icon, String title) {
	}

	public void setUrl(String url) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setAddress(String address) {
	}

	public void setDialogMode() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
		if (callback != null) {
			callback.onComplete(new Platform(), ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
