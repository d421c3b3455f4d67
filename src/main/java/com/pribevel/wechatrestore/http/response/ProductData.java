/*
 * A product offered for sale: its SKU, which VipListAdapter matches on, its name, and its current
 * price, which the screens show with a ￥ sign.
 */
package com.pribevel.wechatrestore.http.response;

public class ProductData {
    private String productSku;
    private String name;
    private float currentprice;

    public String getProductSku() {
        return productSku;
    }

    public String getName() {
        return name;
    }

    public float getCurrentprice() {
        return currentprice;
    }
}
