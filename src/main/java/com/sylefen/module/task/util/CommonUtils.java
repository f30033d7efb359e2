/*
 * Reads an asset file fully into memory and decodes it as UTF-8.
 */
package com.sylefen.module.task.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommonUtils {
	/** 读取 assets 中文件的文本 */
	public static String getFromAssets(Context ctx, String name) throws IOException {
		InputStream in = ctx.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The finally block closes the stream even when a read throws; a missing asset fails
			// earlier, at open, with IOException.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
