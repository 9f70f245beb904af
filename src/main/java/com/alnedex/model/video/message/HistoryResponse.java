/*
 * Holds a parsed reply to a history command: status and describe text, type, playtaskid and the
 * stream with its parameters. The fields are only stored; the tests treat status "0" as a good
 * reply and read the video height through getStream().getStreaminfo().
 */
package com.alnedex.model.video.message;

/**
 * The forwarder's reply to a history command; playtaskid names the recording's play task.
 */
public class HistoryResponse {

    private String status;
    private String describe;
    private int type;
    private int playtaskid;
    private stream stream;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPlaytaskid() {
        return playtaskid;
    }

    public void setPlaytaskid(int playtaskid) {
        this.playtaskid = playtaskid;
    }

    public stream getStream() {
        return stream;
    }

    public void setStream(stream stream) {
        this.stream = stream;
    }

}
