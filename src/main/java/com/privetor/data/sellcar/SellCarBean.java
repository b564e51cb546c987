/*
 * Mutable holder of six independent values: two booleans (status, is_repeat_submit) and four
 * Strings (error, sell_car_id, message, sell_car_success_url); no method checks or links them.
 */
package com.privetor.data.sellcar;

public class SellCarBean {

    private String error;
    /**
     * A primitive boolean, so it reads false until set and can never be null.
     */
    private boolean status;
    private String sell_car_id;
    private String message;
    private boolean is_repeat_submit;
    private String sell_car_success_url;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getSell_car_id() {
        return sell_car_id;
    }

    public void setSell_car_id(String sell_car_id) {
        this.sell_car_id = sell_car_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Boolean getters put the is prefix before the field name, which for is_repeat_submit yields
     * isIs_repeat_submit.
     */
    public boolean isIs_repeat_submit() {
        return is_repeat_submit;
    }

    public void setIs_repeat_submit(boolean is_repeat_submit) {
        this.is_repeat_submit = is_repeat_submit;
    }

    public String getSell_car_success_url() {
        return sell_car_success_url;
    }

    public void setSell_car_success_url(String sell_car_success_url) {
        this.sell_car_success_url = sell_car_success_url;
    }
}
