/*
 * One past recovery record from the backend: a contact phone, a description and a time held as a
 * long.
 */
package com.pribevel.wechatrestore.http.response;

public class RecoverHistoryData {
    private String contactPhone;
    private String recoverDesc;
    private long time;

    public String getContactPhone() {
        return contactPhone;
    }

    public String getRecoverDesc() {
        return recoverDesc;
    }

    public long getTime() {
        return time;
    }
}
