/*
 * Each constant pairs the key name the server uses with a string default, readable as text, int or
 * boolean.
 */
package com.pribevel.wechatrestore.constants;

/**
 * Server config keys with the value used when the server sends none.
 */
public enum SysConfigEnum {
    DISABLE_ALIPAY("disable_alipay", "false"),
    WX_APPID("wx_appid", ""),
    IS_CHARGE("is_charge", "true"),
    SYSTEM_AUTO_LOGIN("system_auto_login", "true");

    private String keyName;
    private String value;

    SysConfigEnum(String keyName, String value) {
        this.keyName = keyName;
        this.value = value;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getValue() {
        return value;
    }

    public int getValueInt() {
        // Throws NumberFormatException unless the value is an integer string.
        return Integer.parseInt(value);
    }

    public boolean getValueBoolean() {
        // True only for "true" in any letter case; anything else, including the empty string,
        // gives false.
        return Boolean.parseBoolean(value);
    }
}
