/*
 * Lists the document conversions, each with a display label and the file type it accepts as input.
 */
package com.pribevel.wechatrestore.constants;

public enum AbilityEnum {
    WORD_TO_PDF("word转pdf", FileTypeEnum.WORD),
    EXCEL_TO_PDF("excel转pdf", FileTypeEnum.EXCEL),
    PPT_TO_PDF("ppt转pdf", FileTypeEnum.PPT),
    IMAGE_TO_PDF("图片转pdf", FileTypeEnum.IMAGE),
    PDF_TO_WORD("pdf转word", FileTypeEnum.PDF),
    PDF_TO_EXCEL("pdf转excel", FileTypeEnum.PDF),
    PDF_TO_PPT("pdf转ppt", FileTypeEnum.PDF),
    PDF_TO_IMAGE("pdf转图片", FileTypeEnum.PDF);

    private String desc;
    /**
     * The input side only; PDF_TO_WORD, for example, takes FileTypeEnum.PDF.
     */
    private FileTypeEnum srcFileType;

    AbilityEnum(String desc, FileTypeEnum srcFileType) {
        this.desc = desc;
        this.srcFileType = srcFileType;
    }

    public String getDesc() {
        return desc;
    }

    public FileTypeEnum getSrcFileType() {
        return srcFileType;
    }

    //文档互转换都属于文档转换会员
    public ProductTypeEnum getProductType() {
        // The same product for every constant, whatever the source type.
        return ProductTypeEnum.TYPE_DOC_CONVERT_VIP;
    }
}
