package com.pribevel.wechatrestore.ui.beans;

/**
 * WeChat's pay result, posted on EventBus to the screen that asked for the payment.
 */
public class WxPayResultEvent {
    private boolean success;
    private WxPayExtraData payExtraData;
    private String errorMsg;

    public WxPayResultEvent(boolean success, WxPayExtraData payExtraData, String errorMsg) {
        this.success = success;
        this.payExtraData = payExtraData;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public WxPayExtraData getPayExtraData() {
        return payExtraData;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
