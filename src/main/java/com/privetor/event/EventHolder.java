/*
 * Defines event kinds as enum constants that also carry a payload through setValue and getValue,
 * so one constant can be passed around as an event with data attached. Each constant is a single
 * instance for the whole process, so its payload is one shared field: a later setValue replaces
 * what any earlier caller stored.
 */
package com.privetor.event;

public interface EventHolder {
    /**
     * Implements EventHolder itself, so a constant can be passed wherever an EventHolder is
     * expected.
     */
    public enum EventType implements EventHolder {
        VIN_ORDER_LIST_REFRESH, //vin订单列表刷新
        REPORT_TO_ASSESS,//开始评估
        FAVORITE_REMARK_REFRESH,
        NEW_CAR_SELECTED_BRAND,
        NEWWORK_RECOVER_4HOMEFRAGMENT,
        FINISH_SELL_CAR,
        JUMP_TO_ASSESS,
        LOGIN_SUCCESSS,
        LOGIN_OUT,
        MY_CAR_CHANGE,
        REFRESH_CAR_LIST,
        REFRESH_USER_INFO,
        REFRESH_USE_CAR,
        REFRESH_CAR_FRIEND_BANNER,
        MESSAGE_COUNT,
        HISTORY_TO_ACCURATE,
        HISTORY_TO_CAR_HIS_ASSESS,
        INITLOCATION,
        FINISH_VIN_DISCERN, //关闭查车型页面
        NEW_CAR_HISTORY,
        SHOW_VIDEO_SELL_CAR, //显示车视频SELL_CAR
        VIDEO_SELL_CAR_VISIBLE,
        REFRESH_VIDEO_LIST,
        SCROLL_HOME_MIDDLE_VIDEO, //滑动到车视频模块
        WX_PAY_RESULT,//微信支付结果
        PAY_SUCCESS_RESULT,//支付成功结果
        REFRESH_VIN_RESULT;

        private Object value;

        @Override
        public void setValue(Object obj) {
            value = obj;
        }

        @Override
        public Object getValue() {
            return value;
        }
    }

    void setValue(Object obj);

    Object getValue();
}
