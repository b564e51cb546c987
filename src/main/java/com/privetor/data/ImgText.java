/*
 * Holds an int image and a text label in public fields.
 */
package com.privetor.data;

/**
 * Description：图片+文字
 */
public class ImgText {
    public String  text;
    public int img;
    public ImgText() {
    }

    public ImgText(int img,String text) {
        this.img = img;
        this.text = text;
    }
}
