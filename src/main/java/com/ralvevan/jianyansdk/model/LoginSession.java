package com.ralvevan.jianyansdk.model;

/**
 * A pre-fetched number with its access code and the time (ms, as text) until which it may be used,
 * and the outcome of the last login.
 */
public class LoginSession {
    private String time;
    private String number;
    private String accessCode;
    private String result;
    private String operatorType;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }
}
