/*
 * A product the user owns: its type number and the end of its membership.
 */
package com.pribevel.wechatrestore.http.response;

public class UserProduct {
    private int productTypeNo;
    /**
     * End of the membership, in milliseconds.
     */
    private long expiry;

    public int getProductTypeNo() {
        return productTypeNo;
    }

    public boolean isValid() {
        // Valid only while the expiry is still ahead of the device clock; an expiry equal to now
        // counts as expired.
        return expiry > System.currentTimeMillis();
    }
}
