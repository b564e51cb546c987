/*
 * Holds a loan rate as text and whether answers have been submitted; the flag is a primitive and
 * reads false until set.
 */
package com.privetor.data;

public class InstallmentIsRequestBean {
    private String loan_rate;
    private boolean has_submit_answers;

    public boolean isHas_submit_answers() {
        return has_submit_answers;
    }

    public void setHas_submit_answers(boolean has_submit_answers) {
        this.has_submit_answers = has_submit_answers;
    }

    public String getLoan_rate() {
        return loan_rate;
    }

    public void setLoan_rate(String loan_rate) {
        this.loan_rate = loan_rate;
    }
}
