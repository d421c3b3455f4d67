/*
 * Time units with their length in milliseconds.
 */
package com.pribevel.wechatrestore.constants;

public enum TimeUnitEnum {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000; the L keeps the product a long.
     */
    DAY(24 * 60 * 60 * 1000L);

    private long millis;

    TimeUnitEnum(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }
}
