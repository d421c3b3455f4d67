/*
 * Payload of a login reply: the session token, string config values by key, and the user's
 * products, each of which reports through UserProduct.isValid whether its membership is still
 * running. Configs and products have setters; the token has only a getter.
 */
package com.pribevel.wechatrestore.http.response;

import java.util.List;
import java.util.Map;

public class LoginData {
    private String token;
    private Map<String, String> configs;
    private List<UserProduct> userProducts;

    public String getToken() {
        return token;
    }

    public Map<String, String> getConfigs() {
        return configs;
    }

    public void setConfigs(Map<String, String> configs) {
        this.configs = configs;
    }

    public List<UserProduct> getUserProducts() {
        return userProducts;
    }

    public void setUserProducts(List<UserProduct> userProducts) {
        this.userProducts = userProducts;
    }
}
