/*
 * Each public call names an API path and its parameters and hands them to post. post sends them as
 * JSON to App.ip under /api/ and uses Gson to turn the reply into a DataResponse of the given
 * type. Failures never throw to the caller: post logs them and returns a response with code "-1"
 * and null data, so callers check the code instead of catching.
 */
package com.pribevel.wechatrestore.http;

import com.cylanor.myword.base.App;
import com.google.gson.reflect.TypeToken;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.OrderStatusData;
import com.pribevel.wechatrestore.http.response.PayData;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.http.response.ProductData;
import com.pribevel.wechatrestore.http.response.RecoverHistoryData;
import com.pribevel.wechatrestore.http.response.UserProduct;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.LogUtils;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend calls. Each one blocks, so call them off the UI thread. Every request is a POST of
 * a JSON object with the login token in the "token" header.
 */
public class HttpManager {
    /**
     * Used for both connect and read, so one call can wait up to about 20 seconds in total.
     */
    private static final int TIMEOUT = 10000;

    private static String getBaseUrl() {
        return "http://" + App.ip + "/api/";
    }

    public static DataResponse<Map<String, String>> configs() {
        // The anonymous TypeToken subclass keeps the full generic type, which Gson needs to build
        // the nested data object.
        return post("configs", params(), new TypeToken<DataResponse<Map<String, String>>>(){}.getType());
    }

    public static DataResponse<LoginData> login(String userName, String password) {
        return post("login", params("username", userName, "password", password), new TypeToken<DataResponse<LoginData>>(){}.getType());
    }

    //没有该用户时先注册再登录
    public static DataResponse<LoginData> registerLogin(String userName, String password) {
        return post("registerLogin", params("username", userName, "password", password), new TypeToken<DataResponse<LoginData>>(){}.getType());
    }

    public static DataResponse<List<ProductData>> getProducts(int producttypeno) {
        // Sent as a number in the JSON body.
        return post("products", params("producttypeno", producttypeno), new TypeToken<DataResponse<List<ProductData>>>(){}.getType());
    }

    public static DataResponse<PayData> pay(String productSku, String contactPhone, PayEnum payEnum, String paydesc) {
        // The enum is sent as its paytype value, not its name.
        return post("pay", params("productSku", productSku, "contactPhone", contactPhone, "paytype", payEnum.getPaytype(), "paydesc", paydesc),
                new TypeToken<DataResponse<PayData>>(){}.getType());
    }

    public static DataResponse<OrderStatusData> orderStatus(String payorderno) {
        return post("orderStatus", params("payorderno", payorderno), new TypeToken<DataResponse<OrderStatusData>>(){}.getType());
    }

    public static DataResponse<List<UserProduct>> getUserProducts() {
        return post("userProducts", params(), new TypeToken<DataResponse<List<UserProduct>>>(){}.getType());
    }

    public static DataResponse<List<RecoverHistoryData>> getRecoveryHistory() {
        return post("recoveryHistory", params(), new TypeToken<DataResponse<List<RecoverHistoryData>>>(){}.getType());
    }

    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        // Arguments alternate key and value: params("a", 1, "b", 2) gives {a=1, b=2}. An odd count
        // throws ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a
        // repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private static <T> DataResponse<T> post(String path, Map<String, Object> params, Type type) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The token is read from CacheUtil on every request, so a new login applies to the
            // next call.
            conn.setRequestProperty("token", CacheUtil.getToken());
            // try-with-resources closes the body stream before the reply is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(GsonUtil.toJson(params).getBytes("utf-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // For an HTTP error status getInputStream throws, which lands in the catch and gives
            // the -1 response.
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return GsonUtil.fromJson(body.toString("utf-8"), type);
        } catch (Exception e) {
            LogUtils.d("request " + path + " failed: " + e);
            // The response code is "-1", the message is shown text, and data is null.
            return new DataResponse<>("-1", "连接服务器失败，请检查网络。", null);
        }
    }
}
