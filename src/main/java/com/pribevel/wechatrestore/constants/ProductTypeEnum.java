/*
 * Product categories with their numeric type codes, from 0 for UNKOWN to 2.
 */
package com.pribevel.wechatrestore.constants;

public enum ProductTypeEnum {
    UNKOWN(0),
    TYPE_OCR_COMMON(1),
    TYPE_DOC_CONVERT_VIP(2);

    private int typeno;

    ProductTypeEnum(int typeno) {
        this.typeno = typeno;
    }

    public int getTypeno() {
        return typeno;
    }
}
