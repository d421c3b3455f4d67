/*
 * Posts form bodies to the send-to-computer endpoints on App.ip and parses the reply with
 * fastjson. Both public calls go through request, which turns any I/O failure into an object whose
 * Result is "0".
 */
package com.cylanor.myword.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cylanor.myword.base.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Network {

    /**
     * 发送到电脑：formBody 为 id=...&content=...&remark=
     */
    public static JSONObject InsertSmwContent(String formBody) {
        // formBody must already be URL-encoded, since it is written as is.
        return request("/smwinsert", formBody);
    }

    /**
     * 从电脑端删除
     */
    public static JSONObject delSmwContent(String id) {
        // This encode overload uses the platform default charset.
        return request("/smwdel", "id=" + URLEncoder.encode(id));
    }

    /**
     * POST 表单，返回服务器的 JSON；连接失败时 Result 为 0
     */
    private static JSONObject request(String path, String formBody) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://" + App.ip + path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(formBody.getBytes("UTF-8"));
            out.close();
            // For an HTTP error status this throws IOException, so such replies also end in the
            // catch below.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            in.close();
            conn.disconnect();
            return JSON.parseObject(bos.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            JSONObject json = new JSONObject();
            // Stored as the string "0", not a number.
            json.put("Result", "0");
            return json;
        }
    }
}
