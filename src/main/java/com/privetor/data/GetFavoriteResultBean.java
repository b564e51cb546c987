/*
 * Holds a server reply about a favorite: a success flag, a payload of any type, an error message
 * and an "exist" string. Callers fill it through the setters and then check isSuccess before
 * reading the rest.
 */
package com.privetor.data;

public class GetFavoriteResultBean {
    /**
     * true is success
     */
    private boolean success_ = false;
    /**
     * Kept as Object, so readers must cast it to the type they expect.
     */
    private Object data_;
    private String message_;
    /**
     * This is a String, not a boolean, so callers compare its text.
     */
    private String exist;

    public boolean isSuccess() {
        return success_;
    }

    public void setSuccess(boolean success_) {
        this.success_ = success_;
    }

    public Object getData() {
        return data_;
    }

    public void setData(Object data_) {
        this.data_ = data_;
    }

    /**
     *
     * @return Error msg
     */
    public String getMessage() {
        return message_;
    }

    /**
     *
     * @param message_ Error msg
     */
    public void setMessage(String message_) {
        this.message_ = message_;
    }

    public String getExist() {
        return exist;
    }

    public void setExist(String exist) {
        this.exist = exist;
    }
}
