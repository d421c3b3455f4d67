/*
 * Stores session, credentials and server configuration in the app's private SharedPreferences and
 * answers login and feature-access questions from them. init must be called with a Context first,
 * because every read and write goes through it. Login data is written as JSON, and the token and
 * the config map are also kept under their own keys. The logged-in state combines an in-memory
 * flag, set by setLoginData and cleared by logout, with an expiry check on the stored token. The
 * feature checks unlock everything whenever auto-login is switched off.
 */
package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.constants.SysConfigEnum;
import com.pribevel.wechatrestore.constants.TimeUnitEnum;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.UserProduct;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheUtil {
    private static final String KEY_TOKEN = "loginData.token";
    private static final String KEY_USER_PASSWORD = "login.userpasswrod";
    private static final String KEY_USER_PRODUCTS = "login.userproducts";
    private static final String KEY_CONFIGS = "login.configs";
    private static final String KEY_LOGIN_DATA = "loginData";
    private static Context context;
    /**
     * This flag lives only for the process, so after a restart isLogin is false until setLoginData
     * runs again, even if a valid token is still stored.
     */
    private static AtomicBoolean logined = new AtomicBoolean(false);

    public static void init(Context con){
        context = con;
    }
    private static SharedPreferences getSharedPreferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getAppPreferences() {
        return getSharedPreferences(context.getPackageName());
    }

    public static void setConfigs(Map<String, String> configs) {
        SharedPreferences.Editor ed = getAppPreferences().edit();
        ed.putString(KEY_CONFIGS, GsonUtil.toJson(configs));
        // commit() writes synchronously, so a read right after this sees the new value.
        ed.commit();
    }

    public static Map<String, String> getConfigs() {
        String config = getAppPreferences().getString(KEY_CONFIGS, "");
        // A stored text of "null" is treated like an absent value and yields an empty map instead
        // of a parse result.
        if(TextUtils.isEmpty(config) || config.equals("null")){
            return new HashMap<>();
        }
        return GsonUtil.fromJson(config,new TypeToken<Map<String,String>>(){}.getType());
    }

    public static void setLoginData(LoginData loginData) {
        String json = GsonUtil.toJson(loginData);
        getAppPreferences().edit()
                .putString(KEY_LOGIN_DATA,json)
                .putString(KEY_TOKEN, loginData.getToken())
                .commit();
        // getConfigs reads this separate key, and getLoginData copies it back onto the object it
        // returns, so this copy takes precedence over any configs inside the login JSON.
        setConfigs(loginData.getConfigs());
        logined.set(true);
    }

    public static LoginData getLoginData() {
        if(getAppPreferences().contains(KEY_LOGIN_DATA)){
            String json = getAppPreferences().getString(KEY_LOGIN_DATA,"");
            if(!TextUtils.isEmpty(json)){
                LoginData data = GsonUtil.fromJson(json,new TypeToken<LoginData>(){}.getType());
                data.setConfigs(getConfigs());
                return data;
            }
        }
        return null;
    }

    public static void setUserNamePassword(UserPassword userPassword) {
        String json = GsonUtil.toJson(userPassword);
        getAppPreferences().edit().putString(KEY_USER_PASSWORD,json).commit();
    }

    public static void setUserNamePassword(String userName, String password, boolean isRegistedUser) {
        UserPassword userPassword = new UserPassword(userName, password, isRegistedUser);
        setUserNamePassword(userPassword);
    }

    public static UserPassword getUserPassword() {
        SharedPreferences pref = getAppPreferences();
        if (pref.contains(KEY_USER_PASSWORD)) {
            String json = pref.getString(KEY_USER_PASSWORD,"");
            if (!TextUtils.isEmpty(json)) {
                return GsonUtil.fromJson(json,UserPassword.class);
            }
        }
        return null;
    }

    public static String getToken() {
        return getAppPreferences().getString(KEY_TOKEN, "");
    }

    public static boolean isLogin() {
        return logined.get()  && isTokenValid();
    }

    /**
     * Treats the token as three dot-separated parts and reads the middle one as base64url JSON,
     * mapping '-' and '_' to the standard alphabet before decoding. exp is in seconds, hence the
     * multiplication, and a 20-second grace applies: with exp 1000 the token counts as valid while
     * the clock is below 1,020,000 ms. A missing exp falls back to TimeUtils.getTimeAfterNow for
     * one day, and JSON that cannot be parsed counts as invalid.
     */
    private static boolean isTokenValid(){
        String token = getToken();
        if(TextUtils.isEmpty(token)){
            return false;
        }
        String[] parts = token.split("\\.");
        if(parts.length != 3){
            return false;
        }
        byte[] buffer = Base64.decode(parts[1].replace('-', '+').replace('_', '/'),Base64.DEFAULT);
        String contentJson = Charset.forName("utf-8")
                .decode(ByteBuffer.wrap(buffer)).toString();
        try {
            Log.d("lhp","token payload: "+contentJson);
            JSONObject content = new JSONObject(contentJson);
            long exp = content.optLong("exp",TimeUtils.getTimeAfterNow(1,TimeUnitEnum.DAY).getTime());
            return exp*1000 > System.currentTimeMillis()-20*1000;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void logout() {
        // clear() removes every key in the app preferences, including credentials and configs, so
        // getUserPassword returns null afterwards.
        getAppPreferences().edit().clear().commit();
        logined.set(false);
    }

    public static List<UserProduct> getUserProducts() {
        return getLoginData().getUserProducts();
    }

    /**
     * This is a read-modify-write of the stored login data. Because it goes through setLoginData,
     * it also sets the logged-in flag.
     */
    public static void setUserProducts(List<UserProduct> userProducts) {
        LoginData loginData = getLoginData();
        loginData.setUserProducts(userProducts);
        setLoginData(loginData);
    }

    /**
     * A product counts only if its type number matches and isValid() holds; a null result from
     * first means no such product.
     */
    public static boolean hasProduct(ProductTypeEnum productType) {
        UserProduct userProduct = Linq.of(getUserProducts())
                .first(p -> p.getProductTypeNo() == productType.getTypeno() && p.isValid());
        return userProduct != null;
    }

    //是否ocr文字识别功能vip用户
    public static boolean isOcrCommonVip(){
        // When auto-login is off, each check in this group returns true without looking at
        // products.
        return !isAutoLogin() || hasProduct(ProductTypeEnum.TYPE_OCR_COMMON);
    }
    //是否文档互转换vip用户
    public static boolean isDocConvertVip(){
        return !isAutoLogin() || hasProduct(ProductTypeEnum.TYPE_DOC_CONVERT_VIP);
    }

    //是否可以使用该功能
    public static boolean canUse(AbilityEnum abilityEnum){
        return !isAutoLogin() || hasProduct(abilityEnum.getProductType());
    }
    //是否免费
    public static boolean isFreeTime(){
        // The app counts as free when auto-login is off or the IS_CHARGE config is false.
        return !isAutoLogin() || !getConfigBoolean(SysConfigEnum.IS_CHARGE);
    }
    //是否自动登录
    public static boolean isAutoLogin(){
        // The default is true, so with no configs stored, for example before the first login or
        // after logout, the app is in auto-login mode.
        return getConfigBoolean(SysConfigEnum.SYSTEM_AUTO_LOGIN.getKeyName(),true);
    }

    public static boolean canRecoverImage(){
        return false;
    }
    public static boolean canRecoverVideo(){
        return false;
    }
    public static boolean canViewChat(){
        return false;
    }
    public static boolean canRecoverVoice(){
        return false;
    }
    public static boolean canRecoverFile(){
        return false;
    }
    public static boolean canExportChat(){
        return false;
    }
    public static String getConfig(String key,String def){
        Map<String,String> configs = getConfigs();
        return configs.containsKey(key) ? configs.get(key) : def;
    }
    public static String getConfig(SysConfigEnum key) {
        return getConfig(key.getKeyName(), key.getValue());
    }
    /**
     * A value that Integer.valueOf cannot parse, such as "abc", returns def instead of throwing.
     */
    public static int getConfigInt(String key,int def){
        Map<String,String> configs = getConfigs();
        if(configs.containsKey(key)){
            try {
                return Integer.valueOf(configs.get(key));
            } catch (Exception e) {
            }
        }
        return def;
    }
    public static int getConfigInt(SysConfigEnum key) {
        return getConfigInt(key.getKeyName(), key.getValueInt());
    }
    /**
     * Boolean.valueOf yields true only for "true" in any letter case, so any other stored text
     * reads as false, not as def.
     */
    public static boolean getConfigBoolean(String key,boolean def){
        Map<String,String> configs = getConfigs();
        if(configs.containsKey(key)){
            try {
                return Boolean.valueOf(configs.get(key));
            } catch (Exception e) {
            }
        }
        return def;
    }
    public static boolean getConfigBoolean(SysConfigEnum key) {
        return getConfigBoolean(key.getKeyName(), key.getValueBoolean());
    }
}
