package com.gartazo.cue.bean;

/**
 * The server's answer: whether the call succeeded, and what it sends back (a text, or a list).
 */
public class AjaxResponseBean {

    private boolean result;
    private Object message;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }
}
