/*
 * Sends an image file to the handwriting OCR endpoint on App.ip and returns the raw reply body.
 * The file is read whole, Base64-encoded and posted as a form field, with the access token in the
 * query string.
 */
package com.cylanor.myword.util;

import android.util.Base64;

import com.cylanor.myword.base.App;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class BusinessCardOCR {
    /**
     * 手写文字识别接口，服务器地址为 App.ip
     */
    public static final String HANDWRITING_URL = "/rest/2.0/ocr/v1/handwriting";

    /**
     * 手写文字识别：图片转base64后提交，返回识别结果json；失败返回""
     */
    public static String handwriting(String imagePath, String token) {
        HttpURLConnection conn = null;
        try {
            // NO_WRAP keeps the Base64 on one line; URL encoding is still needed because '+', '/'
            // and '=' have meaning in a form body.
            String param = "image=" + URLEncoder.encode(Base64.encodeToString(read(new FileInputStream(imagePath)), Base64.NO_WRAP), "UTF-8");
            // token must be non-null, since URLEncoder.encode throws on null.
            conn = (HttpURLConnection) new URL("http://" + App.ip + HANDWRITING_URL + "?access_token=" + URLEncoder.encode(token, "UTF-8")).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(param.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 gives "" without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "";
            return new String(read(conn.getInputStream()), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on every path, including early returns and exceptions.
            if (conn != null)
                conn.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        // The stream is closed here, so callers must not reuse it.
        in.close();
        return bos.toByteArray();
    }
}
