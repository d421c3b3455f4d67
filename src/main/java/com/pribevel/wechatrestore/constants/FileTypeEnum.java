/*
 * File types with the extensions each one accepts.
 */
package com.pribevel.wechatrestore.constants;

public enum FileTypeEnum {
    PDF(".pdf"),
    /**
     * Several extensions in one comma-separated string, each with its leading dot.
     */
    WORD(".doc,.docx"),
    EXCEL(".xls,.xlsx"),
    PPT(".ppt,.pptx"),
    IMAGE(".jpg,.jpeg,.png,.bmp");

    private String fileExtensionWithDot;

    FileTypeEnum(String fileExtensionWithDot) {
        this.fileExtensionWithDot = fileExtensionWithDot;
    }

    public String getFileExtensionWithDot() {
        return fileExtensionWithDot;
    }
}
