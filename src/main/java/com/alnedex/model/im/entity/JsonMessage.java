package com.alnedex.model.im.entity;

/**
 * The app server's reply: success is "true" or "false", rows the data.
 */
public class JsonMessage {

    /**
     * A string, not a boolean, so compare it with "true" rather than testing it directly.
     */
    private String success;
    private Object rows;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public Object getRows() {
        return rows;
    }

    public void setRows(Object rows) {
        this.rows = rows;
    }
}
