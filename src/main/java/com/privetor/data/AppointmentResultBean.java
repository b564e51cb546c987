/*
 * Holds the outcome of one appointment request as a success flag plus a message string; the flag
 * field stays null until setStatus runs.
 */
package com.privetor.data;

/** 预约结果 */
public class AppointmentResultBean {
    private Boolean status;
    private String message;

    /**
     * Reports false while status is still unset.
     */
    public boolean isStatus() {
        return Boolean.TRUE.equals(status);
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
