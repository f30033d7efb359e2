// 替身：代替 ShareSDK 的一键分享界面，改用 Android 系统的分享面板（ACTION_SEND）。
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 一键分享。标题和正文交给系统分享面板；用户在面板里选中应用时，面板把选中的组件告诉这里，再向回调报告分享完成，
 * 平台名是那个应用的名字。没有选就退出时不报告。
 * 通知图标、链接、图片、地址和对话框模式是原分享界面的选项，系统面板没有对应的设置，这里不用。
 */
public class OnekeyShare {
	/** 回调里的动作：分享 */
	private static final int ACTION_SHARE = 9;
	/** 面板报告选中应用的广播 */
	private static final String ACTION_PICKED = "cn.sharesdk.onekeyshare.PICKED";
	/** 最近一次打开的面板在等的接收者 */
	private static BroadcastReceiver picked;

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
		final Context app = context.getApplicationContext();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		picked = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				app.unregisterReceiver(this);
				// 之前打开过、没有选就退出的面板，它的接收者只注销，不报告
				if (picked != this || callback == null) {
					return;
				}
				ComponentName target = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
				PackageManager pm = app.getPackageManager();
				try {
					String name = pm.getApplicationLabel(pm.getApplicationInfo(target.getPackageName(), 0)).toString();
					callback.onComplete(Platform.named(name), ACTION_SHARE, new HashMap<String, Object>());
				} catch (Exception e) {
					// On a failure the callback gets a bare Platform rather than a platform named
					// after the chosen app.
					callback.onError(new Platform(), ACTION_SHARE, e);
				}
			}
		};
		app.registerReceiver(picked, new IntentFilter(ACTION_PICKED));
		// 可变的 PendingIntent：面板把 EXTRA_CHOSEN_COMPONENT 填进去再发出
		PendingIntent pi = PendingIntent.getBroadcast(app, 0, new Intent(ACTION_PICKED).setPackage(app.getPackageName()),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		Intent chooser = Intent.createChooser(send, title, pi.getIntentSender());
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
