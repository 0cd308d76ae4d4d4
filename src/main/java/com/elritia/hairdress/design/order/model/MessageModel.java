/*
 * Holds one message's time, text, sender id, name and portrait as plain strings, with getters and
 * setters and no validation.
 */
package com.elritia.hairdress.design.order.model;

public class MessageModel {
    /**
     * The time stays a string, and no parsing is done here.
     */
    String c_time;
    String content;
    /**
     * The sender id is a string, so comparisons with other ids must use equals rather than ==.
     */
    String send_id;
    String name;
    String portrait;

    public String getC_time() {
        return c_time;
    }

    public void setC_time(String c_time) {
        this.c_time = c_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSend_id() {
        return send_id;
    }

    public void setSend_id(String send_id) {
        this.send_id = send_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
