/*
 * Shares one lazily created xUtils HttpUtils client and adapts its string responses to app
 * callbacks keyed by an int api id. StringCallback parses each response into the type that ApiInt
 * gives for that id, and SampleCallback folds the outcome into a single onApiResult call.
 */
package com.cylanor.myword.http;

import com.cylanor.myword.util.JsonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Type;

public class BaseApi {

	private static final int TIMEOUT = 20000;

	private static HttpUtils httpUtils;

	/**
	 * The client is built on the first call and reused afterwards, so the timeout and cache
	 * setting apply to every request sent through getHttp.
	 */
	protected static HttpUtils getHttp() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
			httpUtils.configTimeout(TIMEOUT);
			// A cache expiry of 0 keeps responses from being served out of the xUtils HTTP cache.
			httpUtils.configCurrentHttpCacheExpiry(0L);
		}
		return httpUtils;
	}

	public static interface Callback {
		public void onFailure(HttpException he, int api, Object params);

		public void onSuccess(Object data, int api, Object params);
	}

	public static interface AdvancedCallback extends Callback {
		public void onLoading(long total, long current, int api, Object params);

		public void onStart(int api, Object params);
	}

	public static abstract class SampleCallback implements AdvancedCallback {

		@Override
		public void onStart(int api, Object params) {
		}

		@Override
		public void onLoading(long total, long current, int api, Object params) {
		}

		@Override
		public void onFailure(HttpException he, int api, Object params) {
			onApiResult(false, he.getMessage(), api, null, params);
		}

		@Override
		public void onSuccess(Object data, int api, Object params) {
			// A ReturnBean whose success is exactly "true" succeeds, other non-null data fails
			// with its error message, and null fails with "Json Error".
			if (isSuccessResult(data)) {
				ReturnBean<?> ret = (ReturnBean<?>) data;
				onApiResult(true, ret.getErrMsg(), api, ret, params);
			} else if (data != null) {
				ReturnBean<?> ret = (ReturnBean<?>) data;
				onApiResult(false, ret.getErrMsg(), api, ret, params);
			} else {
				onApiResult(false, "Json Error", api, (ReturnBean<?>) data, params);
			}
		}

		abstract public void onApiResult(boolean isSucceed, String message,
				int api, ReturnBean<?> data, Object params);
	}

	protected static class StringCallback extends RequestCallBack<String> {
		private Callback callback;
		private int apiInt;
		private Object tag;

		public StringCallback(Callback callback, int apiInt) {
			this.callback = callback;
			this.apiInt = apiInt;
		}

		public StringCallback(Callback callback, int apiInt, Object tag) {
			this(callback, apiInt);
			this.tag = tag;
		}

		@Override
		public void onFailure(HttpException he, String msg) {
			LogUtils.i("Api:" + apiInt + ",Failed:" + he.getExceptionCode()
					+ ",Msg:" + msg);
			callback.onFailure(he, apiInt, tag);
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			Type t = ApiInt.getApiType(apiInt);
			LogUtils.i("Type:" + t + ",result:" + info.result);
			// String.class prints as "class java.lang.String", so an api with no type or a String
			// type gets the raw body, and every other api gets JsonUtil.toBean's result.
			if (t != null && !t.toString().equals("class java.lang.String")) {
				callback.onSuccess(JsonUtil.toBean(info.result, t), apiInt, tag);
			} else {
				callback.onSuccess(info.result, apiInt, tag);
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Progress and start events reach only an AdvancedCallback; a plain Callback never
			// receives them.
			if (callback instanceof AdvancedCallback) {
				((AdvancedCallback) callback).onLoading(total, current, apiInt,
						tag);
			}
		}

		@Override
		public void onStart() {
			if (callback instanceof AdvancedCallback) {
				((AdvancedCallback) callback).onStart(apiInt, tag);
			}
		}
	}

	public static boolean isSuccessResult(Object result) {
		// The comparison is case-sensitive and null-safe, so a success value of "True" or null
		// counts as failure.
		return result instanceof ReturnBean
				&& "true".equals(
						((ReturnBean<?>) result).getSuccess());
	}

}
