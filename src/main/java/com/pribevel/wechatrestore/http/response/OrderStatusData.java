/*
 * Order-status payload; paystate is the number that PayStateEnum.getDesc turns into text.
 */
package com.pribevel.wechatrestore.http.response;

public class OrderStatusData {
    private int paystate;

    public int getPaystate() {
        return paystate;
    }
}
