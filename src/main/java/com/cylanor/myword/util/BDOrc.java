/*
 * Reads the words_result array of an OCR reply and joins the words field of each entry.
 */
package com.cylanor.myword.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BDOrc {

    /**
     * 文字识别返回的json转成文字，每个识别结果一行；出错或无法解析时返回""
     */
    public static String getStringByBDjson(String json) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("words_result");
            for (int i = 0; i < words.length(); i++) {
                // The separator goes only between entries: ["ab","cd"] gives "ab\ncd" with no
                // trailing newline. An empty array gives "".
                if (i > 0)
                    sb.append("\n");
                sb.append(words.getJSONObject(i).getString("words"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return sb.toString();
    }
}
