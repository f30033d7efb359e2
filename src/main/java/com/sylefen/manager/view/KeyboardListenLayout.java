/*
 * The listener is optional and is called from onSizeChanged during layout passes.
 */
package com.sylefen.manager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 根据自身高度的变化判断软键盘的弹出和收起：变矮是弹出，变高是收起。
 */
public class KeyboardListenLayout extends LinearLayout {

	public interface OnKeyboardStateChangedListener {
		void onKeyboardStateChanged(boolean isKeybordShow);
	}

	private OnKeyboardStateChangedListener mListener;

	public KeyboardListenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 第一次布局（oldh 为 0）和宽度变化（转屏）不是键盘引起的
		if (mListener != null && oldh > 0 && w == oldw && h != oldh) {
			// Example: height 1800 to 1000 at the same width reports true (shown); 1000 back to
			// 1800 reports false.
			mListener.onKeyboardStateChanged(h < oldh);
		}
	}
}
