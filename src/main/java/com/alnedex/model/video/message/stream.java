/*
 * One camera stream in a history message: device id and IP, channel, media type, stream type,
 * camera, play index and its streaminfo parameters. It only stores and returns them; the tests
 * reach it through HistoryResponse.getStream().
 */
package com.alnedex.model.video.message;

/**
 * One camera stream of a history request or reply.
 */
public class stream {

    /**
     * An int here, as in request, but a String in response.
     */
    private int devid;
    private String devip;
    private int channelid;
    private int mediatype;
    private int streamtype;
    private int cameraid;
    private int playindex;
    /**
     * The field shares its type's name, and the accessor is getStreaminfo, unlike getStreamInfo in
     * response.
     */
    private streaminfo streaminfo;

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

    public int getMediatype() {
        return mediatype;
    }

    public void setMediatype(int mediatype) {
        this.mediatype = mediatype;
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

    public int getPlayindex() {
        return playindex;
    }

    public void setPlayindex(int playindex) {
        this.playindex = playindex;
    }

    public streaminfo getStreaminfo() {
        return streaminfo;
    }

    public void setStreaminfo(streaminfo streaminfo) {
        this.streaminfo = streaminfo;
    }

}
