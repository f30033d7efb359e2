// 替身：代替 ShareSDK 社会化分享服务（本机拿不到该库，也连不上它的服务器）。
package cn.sharesdk.framework;

import android.content.Context;

/**
 * 分享服务入口。替身的分享交给 Android 系统的分享面板，它不需要初始化。
 */
public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
