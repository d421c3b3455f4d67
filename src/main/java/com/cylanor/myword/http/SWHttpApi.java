/*
 * Builds and sends requests for news classes, news lists, news details and image text through the
 * shared client from BaseApi. Each request uses one int api id both to pick its URL from ApiInt
 * and to choose, inside StringCallback, how the response is parsed. The two uses must therefore
 * match.
 */
package com.cylanor.myword.http;

import com.cylanor.myword.util.Utility;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class SWHttpApi extends BaseApi{
	
	//新闻分类
	public static void getNewClass(Callback callback, String apikey) {
		RequestParams params = new RequestParams();
		params.addHeader("apikey", apikey);
		getHttp().send(HttpMethod.POST,
				ApiInt.getUrl(10001),
				params,
				new StringCallback(callback, 10001));
	}
	
	//新闻列表
	public static void getNewList(Callback callback,String apikey,int page,int limit,int id){
		Map<String, String> param = new HashMap<String, String>();
		param.put("apikey", apikey);
		param.put("page", String.valueOf(page));
		param.put("limit", String.valueOf(limit));
		// The literal string "id" goes in type, while the numeric value goes in its own id field.
		param.put("type", "id");
		param.put("id", String.valueOf(id));
		// The encoded query is appended directly to the 10002 base URL. Because the parameters sit
		// in a HashMap, their order in that query is not fixed.
		String  Url = new StringBuilder(ApiInt.getUrl(10002))
		.append(Utility.encodeUrl(param)).toString();
		RequestParams params = new RequestParams();
		params.addHeader("apikey", apikey);
		getHttp().send(HttpMethod.GET,
				Url,
				params,
				new StringCallback(callback, 10002));
	}
	
	//新闻详情
	public static void getNewInfo(Callback callback,String apikey,long id){
		Map<String, String> param = new HashMap<String, String>();
		// Only id goes in the query here; the apikey is sent only as a header.
		param.put("id", String.valueOf(id));
		String Url = new StringBuilder(ApiInt.getUrl(10003))
		.append(Utility.encodeUrl(param)).toString();
		RequestParams params = new RequestParams();
		params.addHeader("apikey", apikey);
		getHttp().send(HttpMethod.GET,
				Url,
				params,
				new StringCallback(callback, 10003));
	}
	
	/**
     * 获取精细版图片文字
     * @param callback
     * @param apikey
     * @param bImageurl
     */
	public static void jxImage(Callback callback, String apikey,
			String bImageurl) {
		RequestParams params = new RequestParams();
		params.addHeader("apikey", apikey);
		// Content-Type is added as a form body field, not as a header, and the apikey is sent both
		// as a header and as a body field.
		params.addBodyParameter("Content-Type",
				"application/x-www-form-urlencoded");
		params.addBodyParameter("fromdevice", "android");
		params.addBodyParameter("apikey", apikey);
		params.addBodyParameter("clientip", "10.10.10.0");
		params.addBodyParameter("detecttype", "LocateRecognize");//OCR
		params.addBodyParameter("languagetype", "CHN_ENG");
		params.addBodyParameter("imagetype", "1");
		params.addBodyParameter("image", bImageurl);
		getHttp().send(HttpMethod.POST,
				ApiInt.getUrl(10004),
				params,
				new BaseApi.StringCallback(callback, 10004));
	}
}
