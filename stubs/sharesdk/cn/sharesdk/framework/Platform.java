// 替身：代替 ShareSDK 社会化分享服务的分享平台类。
package cn.sharesdk.framework;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;

/**
 * 分享平台。原库每个平台一个子类，回调里上报的平台名就是子类的类名。替身的平台是用户在 Android 系统分享面板里
 * 选中的应用，named() 按应用名现做一个子类：在 JVM 上加载改了类名的类文件，所以只能用在 Robolectric 这样的宿主里。
 */
public class Platform {

	/** 类名为 name 的平台：把模板 Picked 的类文件里的类名换成 name，用一个新的类加载器加载 */
	public static Platform named(String name) throws Exception {
		byte[] b;
		try (InputStream in = Platform.class.getResourceAsStream("Picked.class")) {
			b = in.readAllBytes();
		}
		final byte[] k = new String(b, ISO_8859_1).replace(utf8("Picked"), utf8(name)).getBytes(ISO_8859_1);
		Constructor<?> init = new ClassLoader(Platform.class.getClassLoader()) {
			Class<?> define() {
				return defineClass(null, k, 0, k.length);
			}
		}.define().getDeclaredConstructor();
		init.setAccessible(true);
		return (Platform) init.newInstance();
	}

	/** 类文件常量池里本包类 simpleName 的类名项：标记 1、长度和改良 UTF-8 的内部名 */
	private static String utf8(String simpleName) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.writeByte(1);
		d.writeUTF("cn/sharesdk/framework/" + simpleName);
		return new String(out.toByteArray(), ISO_8859_1);
	}
}

/** named() 做平台子类用的模板 */
class Picked extends Platform {
}
