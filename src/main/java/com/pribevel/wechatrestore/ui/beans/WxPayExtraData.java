package com.pribevel.wechatrestore.ui.beans;

/**
 * Goes to WeChat in the pay request's extData and comes back with its result.
 */
public class WxPayExtraData {
    private String payOrderNo;
    private String name;
    private float price;

    public WxPayExtraData(String payOrderNo, String name, float price) {
        this.payOrderNo = payOrderNo;
        this.name = name;
        this.price = price;
    }

    public String getPayOrderNo() {
        return payOrderNo;
    }
}
