/*
 * One saved scan record: title, recognized text, time, image paths, remark and a collection flag,
 * read and written through the xUtils database in HelpUtils.
 */
package com.cylanor.myword.bean;

import java.io.Serializable;

/**
 * 扫描记录（数据库表）
 */
public class HistoryWord implements Serializable {
    private int id;
    private String name;
    private String word;
    /**
     * HelpUtils finds records by this value, so it serves as the lookup key; if two records share
     * it, only one is changed.
     */
    private String time;
    private String cropperImage;
    private String originalImage;
    private String remark;
    /**
     * HelpUtils.collectionWords writes 1 to collect and 0 to uncollect.
     */
    private int collection;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCropperImage() {
        return cropperImage;
    }

    public void setCropperImage(String cropperImage) {
        this.cropperImage = cropperImage;
    }

    public void setOriginalImage(String originalImage) {
        this.originalImage = originalImage;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getCollection() {
        return collection;
    }

    public void setCollection(int collection) {
        this.collection = collection;
    }
}
