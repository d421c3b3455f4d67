/*
 * A recognized string with the left, top, width and height of its box, all set through setters.
 */
package com.cylanor.myword.bean;

/**
 * 文字及其坐标
 */
public class RectWord {
    private int left;
    private int top;
    private int width;
    private int height;
    private String word;

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
