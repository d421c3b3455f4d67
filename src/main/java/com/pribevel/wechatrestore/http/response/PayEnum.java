/*
 * Payment channels with their paytype numbers: 1 for Alipay, 2 for WeChat Pay.
 */
package com.pribevel.wechatrestore.http.response;

public enum PayEnum {
    ALIPAY(1),
    WEIXINPAY(2);

    private int paytype;

    PayEnum(int paytype) {
        this.paytype = paytype;
    }

    public int getPaytype() {
        return paytype;
    }
}
