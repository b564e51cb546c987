package com.privetor.data;

import com.privetor.data.home.HomeButton;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class NewCarDataInfo implements Serializable {

    public List<ButtonsBean> buttons;

    /**
     * 新车首页的入口按钮：标题、图标、链接（点击按链接跳转，need_login 时先登录）
     */
    public static class ButtonsBean extends HomeButton {
    }
}
