package com.privetor.data;

/** 预约结果 */
public class AppointmentResultBean {
    private Boolean status;
    private String message;

    /**
     * Unboxes the Boolean field, so this throws NullPointerException while status is still unset.
     */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
