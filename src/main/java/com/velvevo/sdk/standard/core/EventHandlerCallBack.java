package com.velvevo.sdk.standard.core;

import android.os.Handler;

import com.sdkkit.gameplatform.statistic.util.RequestCallBack;

/**
 * Hands each reply of the statistics SDK to the handler as a Message: what = the request it
 * answers, arg1 = the result code (0 on success), obj = the reply's JSON text.
 */
public class EventHandlerCallBack implements RequestCallBack {

	private final Handler handler;

	public EventHandlerCallBack(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onResult(int what, int result, String json) {
		handler.obtainMessage(what, result, 0, json).sendToTarget();
	}
}
