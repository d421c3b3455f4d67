/*
 * Gives the Date that lies count units after now, in milliseconds: for example, 3 units of 1000 ms
 * each give now plus 3000 ms; a negative count lies in the past.
 */
package com.pribevel.wechatrestore.utils;

import com.pribevel.wechatrestore.constants.TimeUnitEnum;

import java.util.Date;

public class TimeUtils {
    public static Date getTimeAfterNow(int count, TimeUnitEnum unit) {
        return new Date(System.currentTimeMillis() + count * unit.getMillis());
    }
}
