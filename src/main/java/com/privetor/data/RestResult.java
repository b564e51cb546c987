/*
 * Wraps a call outcome as a success flag, an untyped payload and a message; callers cast getData
 * to the expected type.
 */
package com.privetor.data;

public class RestResult {
    private Object data_;
    private String message_;
    /**
     * Starts false, so a new instance reports failure until setSuccess(true) is called.
     */
    private boolean success_ = false;

    public boolean isSuccess() {
        return this.success_;
    }

    public void setSuccess(boolean success) {
        this.success_ = success;
    }

    public Object getData() {
        return this.data_;
    }

    public void setData(Object data) {
        this.data_ = data;
    }

    public String getMessage() {
        return this.message_;
    }

    public void setMessage(String message) {
        this.message_ = message;
    }
}
