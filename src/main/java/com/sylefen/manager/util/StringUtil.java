/*
 * Decodes URL-encoded replies and turns emoticon codes into inline images. FACE_CODES and FACE_IDS
 * are parallel arrays shared with the emoticon picker, so an entry added to one needs its partner
 * at the same index.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.sylefen.manager.activity.R;

import java.net.URLDecoder;

public class StringUtil {
	/** 表情的文字代码，与 FACE_IDS 一一对应 */
	public static final String[] FACE_CODES = {"[微笑]", "[大笑]", "[流泪]", "[生气]", "[惊讶]", "[可爱]"};
	public static final int[] FACE_IDS = {R.drawable.face_01, R.drawable.face_02, R.drawable.face_03,
			R.drawable.face_04, R.drawable.face_05, R.drawable.face_06};

	/** 按 UTF-8 进行 URL 解码，无法解码的文本原样返回 */
	public static String decodeUtf8(String str) {
		try {
			// URLDecoder turns both "+" and "%20" into a space; a malformed escape throws, and
			// then the input comes back unchanged.
			return URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	/** 把文本中的表情代码显示为表情图片 */
	public static CharSequence getSpString(Context ctx, String str) {
		if (str == null) {
			return "";
		}
		SpannableString ss = new SpannableString(str);
		// 20 dp converted to pixels, for example 40 px at density 2.0.
		int size = (int) (20 * ctx.getResources().getDisplayMetrics().density);
		for (int i = 0; i < FACE_CODES.length; i++) {
			int start = str.indexOf(FACE_CODES[i]);
			while (start >= 0) {
				// Each match gets its own Drawable, and the search resumes after the match, so
				// "[微笑][微笑]" gets two spans.
				Drawable d = ctx.getResources().getDrawable(FACE_IDS[i]);
				d.setBounds(0, 0, size, size);
				ss.setSpan(new ImageSpan(d), start, start + FACE_CODES[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = str.indexOf(FACE_CODES[i], start + FACE_CODES[i].length());
			}
		}
		return ss;
	}
}
