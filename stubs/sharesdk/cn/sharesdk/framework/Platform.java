// 替身：代替 ShareSDK 社会化分享服务的分享平台类。
package cn.sharesdk.framework;

/**
 * 分享平台。替身只有一个平台：Android 系统的分享面板，回调里上报的平台名就是本类的类名。
 */
public class Platform {
}
