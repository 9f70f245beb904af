/*
 * Holds a parsed reply to a real-time command: status, the echoed command fields, the taskid and
 * the stream's parameters in streamInfo. The fields are only stored; HistoryExample reads the
 * status and taskid of a live reply, and toString gives a one-line summary for logs.
 */
package com.alnedex.model.video.message;

/**
 * The forwarder's reply to a real-time command.
 */
public class response {

    private String status;
    private int type;
    /**
     * A String here, while request and stream keep devid as an int.
     */
    private String devid;
    private String devip;
    private int channelid;
    private int streamtype;
    private int cameraid;
    private int taskid;
    private streaminfo streamInfo;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDevid() {
        return devid;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public String getDevip() {
        return devip;
    }

    public void setDevip(String devip) {
        this.devip = devip;
    }

    public int getChannelid() {
        return channelid;
    }

    public void setChannelid(int channelid) {
        this.channelid = channelid;
    }

    public int getStreamtype() {
        return streamtype;
    }

    public void setStreamtype(int streamtype) {
        this.streamtype = streamtype;
    }

    public int getCameraid() {
        return cameraid;
    }

    public void setCameraid(int cameraid) {
        this.cameraid = cameraid;
    }

    public int getTaskid() {
        return taskid;
    }

    public void setTaskid(int taskid) {
        this.taskid = taskid;
    }

    public streaminfo getStreamInfo() {
        return streamInfo;
    }

    public void setStreamInfo(streaminfo streamInfo) {
        this.streamInfo = streamInfo;
    }

    /**
     * Prints streamInfo only as width x height, for example 352x288, and prints "null" when the
     * reply had none, so the summary never throws on a missing stream info.
     */
    @Override
    public String toString() {
        return "response{status=" + status + ", type=" + type + ", devid=" + devid + ", devip=" + devip
                + ", channelid=" + channelid + ", streamtype=" + streamtype + ", cameraid=" + cameraid
                + ", taskid=" + taskid + ", streamInfo=" + (streamInfo == null ? "null"
                : streamInfo.getVideowidth() + "x" + streamInfo.getVideoheight()) + "}";
    }
}
