package com.pribevel.wechatrestore.http.response;

public class PayData {
    private String payorderno;
    /**
     * The order the pay app takes: Alipay's order string, or WeChat's order as JSON.
     */
    private String payorder;

    public String getPayorderno() {
        return payorderno;
    }

    public String getPayorder() {
        return payorder;
    }
}
