/*
 * Carries the fields of a real-time or close command: type, device id and IP, channel, stream
 * type, camera, task id and gateway code. It only stores them, with no defaults beyond Java's, so
 * an unset int field reads back as 0 and an unset String as null.
 */
package com.alnedex.model.video.message;

/**
 * A real-time or close command as DataProcess writes it.
 */
public class request {

    private int type;
    /**
     * devid is an int here but a String in response, so a value copied between the two needs a
     * conversion.
     */
    private int devid;
    private String devip;
    private int channelid;
    private int streamtype;
    private int cameraid;
    private int taskid;
    private String gatewaycode;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDevid() {
        return devid;
    }

    public void setDevid(int devid) {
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

    public String getGatewaycode() {
        return gatewaycode;
    }

    public void setGatewaycode(String gatewaycode) {
        this.gatewaycode = gatewaycode;
    }

}
