/*
 * Turns the xUtils callback into overridable hooks onYes and onNo; onSuccess and onFailure are
 * final, so a subclass cannot skip the onFinish call that follows either hook.
 */
package com.sylefen.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 请求回调：onYes 成功，onNo 失败，之后都会调用 onFinish
 */
public class RequestCallbackEx<T> extends RequestCallBack<T> {

	@Override
	public void onStart() {
	}

	public void onYes(ResponseInfo<T> responseInfo) {
	}

	public void onNo(HttpException error, String msg) {
	}

	public void onFinish() {
	}

	@Override
	public final void onSuccess(ResponseInfo<T> responseInfo) {
		// The finally block runs onFinish even when onYes throws; the exception still propagates
		// afterwards.
		try {
			onYes(responseInfo);
		} finally {
			onFinish();
		}
	}

	@Override
	public final void onFailure(HttpException error, String msg) {
		try {
			onNo(error, msg);
		} finally {
			onFinish();
		}
	}
}
