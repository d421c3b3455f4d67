/*
 * Order payment states with their numbers and Chinese labels: 0 is awaiting payment, 1 is paid and
 * 2 is closed.
 */
package com.pribevel.wechatrestore.http.response;

public enum PayStateEnum {
    PAY_STATE_WAIT(0, "待支付"),
    PAY_STATE_SUCCESS(1, "支付成功"),
    PAY_STATE_CLOSE(2, "订单已关闭");

    private int payStateNo;
    private String desc;

    PayStateEnum(int payStateNo, String desc) {
        this.payStateNo = payStateNo;
        this.desc = desc;
    }

    public int getPayStateNo() {
        return payStateNo;
    }

    /**
     * Linear search by number; a number with no state, for example 5, gives the unknown-state
     * label.
     */
    public static String getDesc(int payStateNo) {
        for (PayStateEnum state : values()) {
            if (state.payStateNo == payStateNo) {
                return state.desc;
            }
        }
        return "未知状态";
    }
}
