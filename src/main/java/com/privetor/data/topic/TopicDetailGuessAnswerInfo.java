package com.privetor.data.topic;

import java.io.Serializable;

/**
 * An answer of a topic guessing game and whether the user picked it.
 */
public class TopicDetailGuessAnswerInfo implements Serializable {
    private String answer;
    private boolean checked;

    public TopicDetailGuessAnswerInfo() {
    }

    public TopicDetailGuessAnswerInfo(String answer, boolean checked) {
        this.answer = answer;
        this.checked = checked;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
