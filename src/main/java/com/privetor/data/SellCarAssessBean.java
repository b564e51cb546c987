/*
 * Holds the display data for a valuation entry: a background image, a flag choosing between paid
 * and free valuation, and the free option's title plus two description lines, all behind plain
 * accessors.
 */
package com.privetor.data;

/**
 * 估值入口
 */

public class SellCarAssessBean {
    private String bg_image;  // 背景图
    private int show_free_eval;  // 0显示收费估值 1显示免费估值
    private String free_eval_title;  // 免费估值字符
    private String free_eval_desc_1;
    private String free_eval_desc_2;


    public String getBg_image() {
        return bg_image;
    }

    public void setBg_image(String bg_image) {
        this.bg_image = bg_image;
    }

    /**
     * Returns the raw int; nothing here limits it to 0 or 1, so any other value reaches callers as
     * is.
     */
    public int getShow_free_eval() {
        return show_free_eval;
    }

    public void setShow_free_eval(int show_free_eval) {
        this.show_free_eval = show_free_eval;
    }

    public String getFree_eval_title() {
        return free_eval_title;
    }

    public void setFree_eval_title(String free_eval_title) {
        this.free_eval_title = free_eval_title;
    }

    public String getFree_eval_desc_1() {
        return free_eval_desc_1;
    }

    public void setFree_eval_desc_1(String free_eval_desc_1) {
        this.free_eval_desc_1 = free_eval_desc_1;
    }

    public String getFree_eval_desc_2() {
        return free_eval_desc_2;
    }

    public void setFree_eval_desc_2(String free_eval_desc_2) {
        this.free_eval_desc_2 = free_eval_desc_2;
    }
}
