/*
 * Guards a leading prefix with an input filter and a delete-key override. setHead only records the
 * prefix, and the filter checks nothing but its length, so the text itself must already start with
 * it.
 */
package com.sylefen.manager.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 带固定头部（如“回复张三:”）的输入框：头部不能被部分删改，
 * 光标在头部末尾时按删除键会整段删去头部。
 */
public class HeadStaticEditText extends EditText {
	private String head = null;

	public HeadStaticEditText(Context context) {
		this(context, null);
	}

	public HeadStaticEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		// Appended after the existing filters, so any already set, such as a length limit, still
		// apply.
		filters[old.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// 改动落在头部内时保留原文
				if (isHaveHead() && dstart < head.length())
					return dest.subSequence(dstart, dend);
				// Example with head "回复张三:" (length 5): typing at offset 3 is replaced by the
				// empty original and nothing is inserted, while typing at offset 5 reaches this
				// line and is accepted.
				return null;
			}
		};
		setFilters(filters);
	}

	public void setHead(String head) {
		this.head = head;
	}

	public void clearHead() {
		head = null;
	}

	public boolean isHaveHead() {
		return head != null && head.length() > 0;
	}

	public int getHeadLength() {
		return isHaveHead() ? head.length() : 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL && isHaveHead()
				&& getSelectionStart() == head.length() && getSelectionEnd() == head.length()) {
			int len = head.length();
			// The head is cleared before the delete; otherwise the filter would put the removed
			// prefix back.
			clearHead();
			getText().delete(0, len);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
