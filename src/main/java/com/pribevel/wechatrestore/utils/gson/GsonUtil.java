/*
 * JSON helpers over one shared Gson instance with default settings.
 */
package com.pribevel.wechatrestore.utils.gson;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {
    /**
     * Gson instances are thread-safe, so one static instance serves every caller.
     */
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Takes a Type instead of a Class, so generic targets such as DataResponse<LoginData> keep
     * their type argument.
     */
    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
