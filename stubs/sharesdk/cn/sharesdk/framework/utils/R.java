// 替身：代替 ShareSDK 社会化分享服务的资源查找工具。
package cn.sharesdk.framework.utils;

import android.content.Context;

public class R {
	/** 按名字找应用的字符串资源 id，没有时为 0。 */
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
